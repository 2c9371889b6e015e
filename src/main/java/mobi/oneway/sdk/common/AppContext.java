/*
 * Holds one application context for static lookups; get and getContext return the same value, null
 * until set runs.
 */
package mobi.oneway.sdk.common;

import android.content.Context;

/**
 * SDK使用的应用Context
 */
public class AppContext {
    private static Context context;

    public static void set(Context ctx) {
        // Stores ctx's application context rather than ctx itself, so a passed-in activity is not
        // retained.
        context = ctx.getApplicationContext();
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return get();
    }
}
