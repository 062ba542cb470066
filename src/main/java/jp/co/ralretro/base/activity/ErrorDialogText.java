/*
 * Reads both strings from the application's resources, so they can be fetched without an activity
 * and follow the app's current configuration.
 */
package jp.co.ralretro.base.activity;

import jp.ralrerio.app.R;
import jp.ralrerio.app.SharedApplication;

/**
 * The texts of the streaming screen's general error dialog.
 */
public class ErrorDialogText {
    private ErrorDialogText() {
    }

    public static String message() {
        return SharedApplication.getInstance().getString(R.string.common_error_message);
    }

    public static String title() {
        return SharedApplication.getInstance().getString(R.string.app_title);
    }
}
