package evnovan;

import android.content.Context;

/**
 * The app environment the hub builds its managers with (from the application context).
 */
public class AppEnvironment {
    public AppEnvironment(Context context) {
    }
}
