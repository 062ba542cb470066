/*
 * Picks the EGL config for the game view in two passes of eglChooseConfig: one to count configs
 * with at least 4 bits per colour channel and ES 2 support, one to fetch them. It then returns the
 * first config whose red, green, blue and alpha sizes are all exactly 8. No candidate at all
 * throws IllegalArgumentException; candidates without such a match return null.
 */
package render;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * Attribute and value pairs ending in EGL_NONE; EGL treats the colour sizes as minimums, so
     * deeper configs also match.
     */
    private static int[] configAttribs =
            {
                    EGL10.EGL_RED_SIZE, 4,
                    EGL10.EGL_GREEN_SIZE, 4,
                    EGL10.EGL_BLUE_SIZE, 4,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };
    /**
     * Scratch array reused by every attribute query, each query overwriting it.
     */
    private int[] attribValue = new int[1];

    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Get the number of minimally matching EGL configurations
        int[] configNum = new int[1];

        // A null array with size 0 makes EGL report only the count, which sizes the array for the
        // second call.
        egl.eglChooseConfig(display, configAttribs, null, 0, configNum);

        int configSize = configNum[0];
        if (configSize <= 0) {
            throw new IllegalArgumentException("No matching specs");
        }

        // Allocate then read the array of minimally matching EGL configs
        EGLConfig[] configs = new EGLConfig[configSize];
        egl.eglChooseConfig(display, configAttribs, configs, configSize, configNum);

        // Find a config that matches all requirements
        for (int i = 0; i < configSize; ++i) {
            // Depth and stencil stay 0 when the query fails.
            int d = 0;
            int s = 0;
            if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_DEPTH_SIZE, attribValue)) {
                d = attribValue[0];
            }
            if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_STENCIL_SIZE, attribValue)) {
                s = attribValue[0];
            }

            if (d >= 0 && s >= 0) {
                int r = 0;
                int g = 0;
                int b = 0;
                int a = 0;

                // Each colour size stays 0 if its query fails, which rules the config out below.
                if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RED_SIZE, attribValue)) {
                    r = attribValue[0];
                }
                if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_GREEN_SIZE, attribValue)) {
                    g = attribValue[0];
                }
                if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_BLUE_SIZE, attribValue)) {
                    b = attribValue[0];
                }
                if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_ALPHA_SIZE, attribValue)) {
                    a = attribValue[0];
                }
                // An exact match is needed: a config with 8, 8, 8 and alpha 0, or with 10-bit
                // channels, is skipped.
                if (r == 8 && g == 8 && b == 8 && a == 8) {
                    return configs[i];
                }
            }
        }
        return null;
    }

    public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
    }
}
