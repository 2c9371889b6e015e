/*
 * Holds the host's current Activity through a weak reference, so the Activity can be collected
 * once it is gone. When it is gone, the context falls back to the one in AppContext.
 */
package mobi.oneway.sdk.core;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import mobi.oneway.sdk.common.AppContext;

/**
 * 持有宿主当前的Activity
 */
public class ActivityHolder {
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    public static void set(Activity act) {
        activity = new WeakReference<>(act);
        // The activity also becomes the shared AppContext context.
        AppContext.set(act);
    }

    public static Activity getActivity() {
        return activity.get();
    }

    public static Context getContext() {
        Activity act = getActivity();
        return act != null ? act : AppContext.get();
    }
}
