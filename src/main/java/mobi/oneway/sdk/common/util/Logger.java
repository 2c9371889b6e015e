/*
 * Sends SDK messages to the Android log at error, warning, info or debug level, all under one tag
 * so they can be filtered together.
 */
package mobi.oneway.sdk.common.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "OnewaySdk";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * String.valueOf turns a null message into the text null instead of failing.
     */
    public static void debug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg, Throwable e) {
        Log.d(TAG, msg, e);
    }
}
