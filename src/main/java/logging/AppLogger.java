/*
 * Thin wrapper over android.util.Log. Every variant without a tag uses the gcclient tag. The log,
 * print, logTagged and logWithTag aliases all write at debug level. The Throwable variants write
 * at error level with the stack trace.
 */
package logging;

import android.util.Log;

/**
 * The app's log, written to android.util.Log under the tag "gcclient" unless a tag is given.
 */
public class AppLogger {
    private static final String TAG = "gcclient";

    private AppLogger() {
    }

    public static void debug(String tag, String message) {
        // String.valueOf turns a null message into the text null, so Log always receives a
        // non-null string.
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void log(String message) {
        debug(TAG, message);
    }

    public static void logTagged(String tag, String message) {
        debug(tag, message);
    }

    public static void logWithTag(String tag, String message) {
        debug(tag, message);
    }

    public static void print(String message) {
        debug(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(Throwable throwable) {
        // A null getMessage is logged as the text null. The throwable itself must not be null,
        // since its message is read first.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void logException(Throwable throwable) {
        error(throwable);
    }

    public static void exception(Throwable throwable) {
        error(throwable);
    }
}
