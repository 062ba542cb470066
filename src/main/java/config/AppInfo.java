package config;

import jp.ralrerio.app.SharedApplication;

/**
 * The application's name, which prefixes its preference files.
 */
public class AppInfo {
    private AppInfo() {
    }

    public static String getName() {
        return SharedApplication.getInstance().getPackageName();
    }
}
