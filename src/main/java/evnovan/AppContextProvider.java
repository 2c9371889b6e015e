package evnovan;

import android.content.Context;

/**
 * The host app's context, set by AdManager.onCreate.
 */
public class AppContextProvider {
    public static Context context;

    public static Context getContext() {
        return context;
    }
}
