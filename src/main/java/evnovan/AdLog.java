/*
 * Static info, warn and error entry points taking a tag and message; each returns without doing
 * anything.
 */
package evnovan;

public class AdLog {


    public static void logInfo(String tag, String msg) {
    }

    public static void logWarn(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }

}
