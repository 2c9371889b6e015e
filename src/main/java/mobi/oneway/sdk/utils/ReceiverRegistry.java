/*
 * Keeps at most one broadcast receiver per event name in a static map and registers or unregisters
 * it on the SDK's application context. register drops any receiver already held under the same
 * name first, so calling it twice does not stack receivers.
 */
package mobi.oneway.sdk.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import mobi.oneway.sdk.common.AppContext;

/**
 * Registry for broadcast receivers.
 */

@SuppressWarnings("unused")
public class ReceiverRegistry {

    /**
     * Event name to the receiver registered for it; register puts entries and unregister removes
     * them.
     */
    private static final Map<String, BroadcastEventReceiver> receivers = new HashMap<>();

    public static void unregisterAll() {
        try {
            // If any unregister call throws, the catch skips clear(), so the remaining entries
            // stay in the map.
            for (String evt : receivers.keySet()) {
                AppContext.getContext().unregisterReceiver(receivers.get(evt));
            }

            receivers.clear();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public static void unregister(String eventName) {
        try {
            if (!receivers.containsKey(eventName)) {
                return;
            }

            AppContext.getContext().unregisterReceiver(receivers.get(eventName));
            receivers.remove(eventName);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public static void register(String eventName, String dataScheme, String[] actions) {
        unregister(eventName);
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        if (!TextUtils.isEmpty(dataScheme)) {
            filter.addDataScheme(dataScheme);
        }
        BroadcastEventReceiver receiver = new BroadcastEventReceiver(eventName);
        receivers.put(eventName, receiver);
        // API 33 and up take an explicit export flag on registerReceiver; older levels use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            AppContext.getContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            AppContext.getContext().registerReceiver(receiver, filter);
        }
    }
}
