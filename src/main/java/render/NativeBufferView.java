/*
 * GL view for OpenGL ES 2 that owns a BufferRenderer. startRenderer creates it, links it back to
 * this view and draws only on request. isRendererReady is false until a renderer exists and has
 * finished onSurfaceCreated.
 */
package render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import logging.AppLogger;

public class NativeBufferView extends GLSurfaceView {
    BufferRenderer renderer = null;

    public boolean isRendererReady(){
        if(renderer != null)
            return renderer.ready;
        else
            return  false;
    }
    public void startRenderer() {
        AppLogger.debug("gcclient", "Enter startRenderer of GCClientNativeBufferView");
        renderer = new BufferRenderer();
        // Linked before setRenderer starts the GL thread, so the view is set before any frame
        // callback can arrive.
        renderer.setView(this);
        setRenderer(renderer);
        // Rendering then follows the renderer's onFrameAvailable requests rather than a continuous
        // loop.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        requestRender();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        AppLogger.debug("gcclient", "Enter surfaceDestroyed of GCClientNativeBufferView");
        super.surfaceDestroyed(holder);

    }
    public NativeBufferView(Context context) {
        super(context, null);
        AppLogger.debug("gcclient", "Enter init of GCClientNativeBufferView");
        // Must come before setRenderer, which startRenderer calls, for the ES 2 context to be
        // used.
        setEGLContextClientVersion(2);
    }
}
