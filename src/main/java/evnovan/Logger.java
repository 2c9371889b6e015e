package evnovan;

import android.util.Log;

/**
 * Leveled log; the levels are android.util.Log priorities (2 verbose, 3 debug, 4 info, 6 error).
 */
public class Logger {

    public static void log(int level, String tag, String msg) {
        Log.println(level, tag, msg);
    }

    public static void logException(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
