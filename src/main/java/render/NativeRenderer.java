package render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.ralretro.base.nativeInterface.GCRender;

import logging.AppLogger;
import util.RenderContext;

/**
 * Draws through native GCRender calls on the GL thread. After detach(), every callback returns
 * without touching GL; detach() and the callbacks lock on this, so none runs half detached.
 */
class NativeRenderer implements GLSurfaceView.Renderer {
    public volatile boolean drawing = false;
    private GameGLView view = null;

    public NativeRenderer(GameGLView view) {
        this.view = view;
    }

    public synchronized void detach() {
        view = null;
    }

    public synchronized void onDrawFrame(GL10 gl) {
        if (view == null) return;

        // drawing brackets the frame so stopRenderer() can wait for it to finish before detaching.
        drawing = true;
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GCRender.draw();
        GLES20.glFlush();
        drawing = false;
    }

    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        if (view == null) return;

        AppLogger.log("Change");

        GCRender.resize(width, height);
    }

    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (view == null) return;

        // Runs whenever the surface and its GL context are created, so native render init repeats
        // after context loss.
        GCRender.init(RenderContext.get());
    }
}
