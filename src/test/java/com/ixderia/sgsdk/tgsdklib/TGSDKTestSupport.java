package com.ixderia.sgsdk.tgsdklib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.counter.CounterQueue;
import com.ixderia.sgsdk.tgsdklib.database.TGDatabaseHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import stubs.tgsdk.TGSDKServer;

/**
 * For TGSDK tests: fresh SDK singletons, the server stand-in with hosts pointed at it, and waiting
 * for replies (which the SDK hands to the paused main looper).
 */
public class TGSDKTestSupport {

    public static final String APP_ID = "tg-game-app";

    public static TGSDKServer startServer(String adConfig) throws Exception {
        drain();
        for (Object[] single : new Object[][]{{TGSDK.class, "sInstance"}, {CounterQueue.class, "instance"},
                {TGDatabaseHelper.class, "_instance"}, {TGSDKAD.class, "instance"}}) {
            Field field = ((Class<?>) single[0]).getDeclaredField((String) single[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        TGSDKServer server = new TGSDKServer(APP_ID, new JSONObject(adConfig));
        int port = server.start(0);
        for (String host : new String[]{"tgPublicHost", "tgSocialHost", "tgCounterHost"}) {
            TGSDK.setSDKConfig(host, "127.0.0.1:" + port);
        }
        return server;
    }

    /** Lets replies under way arrive (so none fails into the next test), then stops the server. */
    public static void stop(TGSDKServer server) throws Exception {
        drain();
        server.stop();
    }

    private static void drain() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> counterIds(TGSDKServer server) {
        List<String> ids = new ArrayList<>();
        synchronized (server.counters) {
            for (JSONObject counter : server.counters) ids.add(counter.optString("counterid"));
        }
        return ids;
    }

    /** The first request of an action (a=...; "adtest" for ad test reports), or null. */
    public static JSONObject request(TGSDKServer server, String action) {
        synchronized (server.requests) {
            for (JSONObject request : server.requests) {
                if (action.equals(request.optString("a", request.has("event") ? "adtest" : ""))) return request;
            }
        }
        return null;
    }
}
