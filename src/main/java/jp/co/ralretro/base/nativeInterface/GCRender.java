/*
 * Static Java entry points to the native renderer. Each public method forwards straight to a
 * private native method of the same role, with no checks or state kept on the Java side. init and
 * createTexture take a RenderContext. One built by RenderContext.get holds the EGL context current
 * on the thread that built it, so it belongs to the GL thread.
 */
package jp.co.ralretro.base.nativeInterface;

import app.nativelib.NativeLoader;
import util.RenderContext;

/**
 * ネイティブ描画クラス
 */
public class GCRender extends NativeLoader
{
    private GCRender() {
    }

    /**
     * 描画先テクスチャを生成する。0 は失敗。
     */
    public static int createTexture(RenderContext context) {
        return gc_render_create_texture(context);
    }

    /**
     * テクスチャを描画する。
     */
    public static void drawTexture() {
        gc_render_draw_texture();
    }

    /**
     * フレームを描画する。
     */
    public static void draw() {
        gc_render_draw();
    }

    /**
     * 描画初期化
     */
    public static void init(RenderContext context) {
        gc_render_init(context);
    }

    /**
     * 描画サイズ変更
     */
    public static void resize(int width, int height) {
        gc_render_resize(width, height);
    }

    private static native int gc_render_create_texture(RenderContext context);

    private static native void gc_render_draw_texture();

    private static native void gc_render_draw();

    private static native void gc_render_init(RenderContext context);

    private static native void gc_render_resize(int width, int height);
}
