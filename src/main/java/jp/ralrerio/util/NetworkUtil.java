/*
 * Reports connectivity from the active network of the system ConnectivityManager. isOffline is its
 * exact negation.
 */
package jp.ralrerio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.ralrerio.app.SharedApplication;

/**
 * Whether the device has a network connection, from ConnectivityManager.
 */
public class NetworkUtil {
    private NetworkUtil() {
    }

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) SharedApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the absence of an active network both leave info null, so isOnline
        // returns false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOffline() {
        return !isOnline();
    }
}
