/*
 * Reports whether the device has a connected active network and passes connectivity broadcasts on
 * to registered listeners. The first addListener call registers one receiver with AppContext's
 * context. Every later broadcast re-reads the state through isConnected and hands it to each
 * listener.
 */
package mobi.oneway.sdk.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import mobi.oneway.sdk.common.AppContext;

/**
 * 网络状态与网络变化监听
 */
public class NetworkMonitor {
    public interface NetworkListener {
        void onChanged(boolean connected);
    }

    private static final List<NetworkListener> listeners = new ArrayList<>();
    private static BroadcastReceiver receiver;

    public static boolean isOnline() {
        return isConnected();
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) SystemServices.getService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static synchronized void addListener(NetworkListener listener) {
        // Duplicates are kept, so a listener added twice is called twice, and each removeListener
        // call drops only one occurrence.
        listeners.add(listener);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean connected = isConnected();
                    // Iterates over a copy, so a listener may add or remove listeners while it is
                    // being notified.
                    for (NetworkListener l : new ArrayList<>(listeners)) {
                        l.onChanged(connected);
                    }
                }
            };
            AppContext.getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }
}
