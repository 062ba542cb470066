package app.version;

import android.content.pm.PackageManager;

import jp.ralrerio.app.SharedApplication;

/**
 * The version shown in the settings screens, taken from the package's version name.
 */
public class VersionInfo {
    private VersionInfo() {
    }

    public static String current() {
        SharedApplication app = SharedApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String format(String version) {
        return "Ver. " + version;
    }
}
