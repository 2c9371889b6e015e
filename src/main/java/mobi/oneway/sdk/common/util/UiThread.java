/*
 * Queues work on the main thread through a single Handler that is bound to the main looper.
 */
package mobi.oneway.sdk.common.util;

import android.os.Handler;
import android.os.Looper;

public class UiThread {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
