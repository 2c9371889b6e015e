/*
 * Shows a short toast with AppContext's context; posting it through UiThread lets callers use this
 * from any thread.
 */
package mobi.oneway.sdk.common.util;

import android.widget.Toast;

import mobi.oneway.sdk.common.AppContext;

public class ToastUtils {
    public static void show(final String text) {
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
