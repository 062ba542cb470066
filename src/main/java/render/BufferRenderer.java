/*
 * Renders frames that native code writes into a texture. onSurfaceCreated creates the texture
 * through GCRender, wraps it in a SurfaceTexture and hands a Surface to GCGamePad. Each
 * onFrameAvailable asks the view to render, and onDrawFrame latches the newest image and draws it
 * with GCRender.drawTexture. setView must come before the first frame, since onFrameAvailable
 * calls the view, and ready reports whether setup has finished.
 */
package render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.ralretro.base.nativeInterface.GCGamePad;
import jp.co.ralretro.base.nativeInterface.GCRender;

import logging.AppLogger;
import util.RenderContext;

class BufferRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener
{
    private NativeBufferView view;
    private int textureId;
    private SurfaceTexture surfaceTexture;
    public boolean ready = false;

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        AppLogger.debug("gcclient", "Enter onSurfaceCreated");
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        textureId = GCRender.createTexture(RenderContext.get());
        // A texture id of 0 means creation failed. surfaceTexture then stays null, ready stays
        // false and onDrawFrame draws nothing.
        if (textureId == 0) return;

        surfaceTexture = new SurfaceTexture(textureId);
        // The listener is set before the Surface reaches native code, so the first frame already
        // triggers a redraw.
        surfaceTexture.setOnFrameAvailableListener(this);
        Surface surface;
        synchronized (this) {
            surface = new Surface(surfaceTexture);
        }

        // Hand the texture-backed surface to the native side
        GCGamePad.gc_set_Surface(surface);
        // Only the local Surface is released; surfaceTexture stays alive and is what onDrawFrame
        // reads.
        surface.release();
        // Set last, so ready is true only after every step above succeeded.
        ready = true;
    }

    public BufferRenderer() {
        AppLogger.debug("gcclient", "Enter GcRenderer of GcRenderer");
    }

    public void setView(NativeBufferView view) {
        this.view = view;
    }

    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            // Clearing happens before the null check, so the screen is cleared even when no
            // texture exists.
            GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT);
            GLES20.glFlush();
            if (surfaceTexture == null) return;
            // updateTexImage must run on the GL thread with the context current, as it does here
            // in onDrawFrame.
            surfaceTexture.updateTexImage();
            GCRender.drawTexture();
        }
    }

    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        // With render mode set to when dirty, this request is what causes each onDrawFrame.
        view.requestRender();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height){
        AppLogger.debug("gcclient", String.format("W %d H %d", width, height));
        AppLogger.debug("gcclient", "finished onSurfaceChanged");
        GCRender.resize(width, height);
    }
}
