/*
 * Loading this class loads the native library and then sets up audio. A missing-class error ending
 * in GCAudioThread is tolerated; any other is rethrown.
 */
package app.nativelib;

import util.AudioConfig;

public class NativeLoader {
    private static final String MODULE_NAME = "gcclient";

    protected NativeLoader() {
    }

    static {
        try {
            System.loadLibrary(MODULE_NAME);

            AudioConfig.initialize();
        } catch (NoClassDefFoundError e) {
            if (!e.getMessage().endsWith("GCAudioThread")) {
                throw e;
            }
        }
    }
}
