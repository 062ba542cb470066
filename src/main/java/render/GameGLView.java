/*
 * GL view with a custom context factory, an RGBA 8888 config chooser and a translucent surface.
 * startRenderer attaches a NativeRenderer that draws only on request; stopRenderer waits until no
 * frame is drawing, then detaches it.
 */
package render;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

public class GameGLView extends GLSurfaceView {
    private NativeRenderer renderer = null;

    public void startRenderer() {
        renderer = new NativeRenderer(this);
        setRenderer(renderer);
        // Frames are drawn only when requested, so this first request draws the initial frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        if (renderer != null) {
            requestRender();
        }
    }

    public GameGLView(Context context) {
        super(context);
        setEGLContextFactory(new ContextFactory());
        setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 0, 0));
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        renderer = null;
    }

    public void stopRenderer() {
        if (this.renderer==null) return;
        // Wait for a frame in progress to finish
        while(renderer.drawing) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        // After detach every renderer callback returns at once, so dropping the reference leaves
        // no half-run frame.
        renderer.detach();
        renderer = null;
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }
}
