package evnovan;

import android.content.Context;

/**
 * The application context the hub's managers share.
 */
public class AppEnvironment {
    public Context context;

    public AppEnvironment(Context context) {
        this.context = context;
    }
}
