package util;

import android.opengl.EGL14;
import android.opengl.EGLContext;

/**
 * The GL context current on the calling (GL) thread, handed to the native renderer.
 */
public class RenderContext {
    public final EGLContext eglContext;

    private RenderContext(EGLContext eglContext) {
        this.eglContext = eglContext;
    }

    public static RenderContext get() {
        return new RenderContext(EGL14.eglGetCurrentContext());
    }
}
