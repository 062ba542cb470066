package bootstrap;

import android.app.Application;

/**
 * Called once the application's base context is attached. The app needs nothing set up at that
 * point beyond what SharedApplication itself keeps, so this installs nothing further.
 */
public class ContextInstaller {
    private ContextInstaller() {
    }

    public static void install(Application application) {
    }
}
