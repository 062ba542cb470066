package androidx.core.view;

import jp.ralrerio.app.R;
import jp.ralrerio.app.SharedApplication;

/**
 * The texts of the streaming screen's general error dialog: a() its message, b() its title.
 */
public class k_2 {
    private k_2() {
    }

    public static String a() {
        return SharedApplication.getInstance().getString(R.string.common_error_message);
    }

    public static String b() {
        return SharedApplication.getInstance().getString(R.string.app_title);
    }
}
