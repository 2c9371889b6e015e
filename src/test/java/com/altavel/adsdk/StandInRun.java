package com.altavel.adsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import altavelserver.AdServer;

/** Test support: the SDK pointed at a fresh ad server stand-in on Wi-Fi, and waiting for replies. */
public class StandInRun {

    public static AdServer start(Context context) throws Exception {
        AdServer server = new AdServer();
        Constants.configUrl = server.url() + "/q/hq.php?";
        Constants.apiUrl = server.url();
        Constants.adUrl = server.url();
        network(context, ConnectivityManager.TYPE_WIFI, "WIFI");
        return server;
    }

    /** The device's active network becomes connected Wi-Fi or mobile data. */
    public static void network(Context context, int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** Runs the main looper until done holds (replies come from the SDK's threads). */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }
}
