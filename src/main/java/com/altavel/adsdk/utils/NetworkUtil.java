/*
 * Wraps the system ConnectivityManager to tell whether the active network is connected, and
 * whether it is mobile data or Wi-Fi. getInstance builds a new wrapper on each call, so nothing is
 * cached between calls.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The active network's state. */
public class NetworkUtil {
    private final ConnectivityManager cm;

    private NetworkUtil(Context context) {
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkUtil getInstance(Context context) {
        return new NetworkUtil(context);
    }

    private NetworkInfo active() {
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected is treated as none, so all three checks then
        // return false.
        return info != null && info.isConnected() ? info : null;
    }

    public boolean isConnected() {
        return active() != null;
    }

    public boolean isMobileConnected() {
        NetworkInfo info = active();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isWifi() {
        NetworkInfo info = active();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
