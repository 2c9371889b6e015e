/*
 * Treats an activity as finished when it is finishing or already destroyed.
 */
package mobi.oneway.sdk.common.util;

import android.app.Activity;

public class ActivityUtils {
    public static boolean isFinished(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
