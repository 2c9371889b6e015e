/*
 * Tests TGSDK.initialize against a local server that TGSDKTestSupport starts after resetting the
 * SDK singletons and pointing the SDK hosts at it. Each test builds an activity and may edit the
 * manifest meta-data in the shadow package info. It then calls initialize and uses await to idle
 * the paused main looper until the expected counter or callback has arrived. Results are checked
 * through the requests and counters the server recorded and the strings the shared callback
 * appends to results.
 */
package com.ixderia.sgsdk.tgsdklib;

import static com.ixderia.sgsdk.tgsdklib.TGSDKTestSupport.await;
import static com.ixderia.sgsdk.tgsdklib.TGSDKTestSupport.counterIds;
import static com.ixderia.sgsdk.tgsdklib.TGSDKTestSupport.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.ixderia.sgsdk.tgsdklib.counter.CounterQueue;
import com.ixderia.sgsdk.tgsdklib.request.CounterRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stubs.tgsdk.TGSDKServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TGSDKInitTest {

    private TGSDKServer server;
    /**
     * Outcome of each callback in arrival order, as "success" or "failure " plus the message;
     * tests compare its toString, so both order and count matter.
     */
    private final List<String> results = new ArrayList<>();
    private final TGSDKServiceResultCallBack callback = new TGSDKServiceResultCallBack() {
        @Override
        public void onSuccess(Object object, Map<String, String> params) {
            results.add("success");
        }

        @Override
        public void onFailure(Object object, String msg) {
            results.add("failure " + msg);
        }
    };

    @After
    public void stopServer() throws Exception {
        // server stays null if startServer threw, so the guard keeps a NullPointerException from
        // hiding the real failure.
        if (server != null) TGSDKTestSupport.stop(server);
    }

    @Test
    public void initializeFromManifestRegistersAndSendsTheFirstCounters() throws Exception {
        server = TGSDKTestSupport.startServer("{}");
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Mobile data is set connected before initialize; in that state the assertion below
        // expects connectionnetwork "1".
        shadowOf((android.telephony.TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setDataState(android.telephony.TelephonyManager.DATA_CONNECTED);

        TGSDK.initialize(activity, callback);
        // Once the active counter is recorded, the register request, the success callback and the
        // other first counters are expected to be present as well.
        await(() -> counterIds(server).contains("active"));

        assertEquals("[success]", results.toString());
        // counterIds keeps the order of server.counters, so its indexOf locates the infocollection
        // entry in the raw list; metadata is itself a JSON string.
        String info = server.counters.get(counterIds(server).indexOf("infocollection")).getString("metadata");
        assertEquals("1", new org.json.JSONObject(info).getString("connectionnetwork"));
        assertEquals("tg-game-app", request(server, "register").getString("appid"));
        assertEquals("10035", request(server, "register").getString("channelid"));
        // containsAll rather than equality, because the list also holds active; the message prints
        // the whole list on failure.
        assertTrue(counterIds(server).toString(), counterIds(server).containsAll(java.util.Arrays.asList("infocollection", "installedapk", "newplayer")));
        // tg1 must appear both on the instance and in the com.ixderia.tgsdk preferences.
        assertEquals("tg1", TGSDK.getInstance().tgid);
        assertEquals("tg1", activity.getSharedPreferences("com.ixderia.tgsdk", Context.MODE_PRIVATE).getString("tgid", ""));
    }

    @Test
    public void theManifestsCounterLimitAndPermissionSettingHoldAtTheFirstInit() throws Exception {
        server = TGSDKTestSupport.startServer("{}");
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The meta-data is edited after the activity exists but before initialize, since the
        // settings are to hold at this first init.
        android.os.Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData;
        meta.putString("TGSDK_disableCheckPermissions", "yes");
        meta.putString("TGSDK_counterLimit", "1");

        TGSDK.initialize(activity, callback);
        await(() -> counterIds(server).contains("active"));
        // With permission checks disabled, initialize requests no runtime permission.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        CounterQueue.getInstance().enqueue(new CounterRequest("first", new HashMap<String, String>()));
        CounterQueue.getInstance().enqueue(new CounterRequest("second", new HashMap<String, String>()));
        // With a limit of one, enqueuing second displaces first, so one dequeue returns second and
        // the next finds the queue empty.
        assertEquals("second", CounterQueue.getInstance().dequeue().getCounterId());
        assertNull(CounterQueue.getInstance().dequeue());
    }

    @Test
    public void initializeWithoutAppIdFailsAndCanBeTriedAgain() throws Exception {
        server = TGSDKTestSupport.startServer("{}");
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("TGSDK_APPID");

        // Fails because TGSDK_APPID was removed; the empty id on the next line fails with its own
        // message.
        TGSDK.initialize(activity, callback);
        TGSDK.initialize(activity, "", callback);
        // Ad calls made before a successful init must add nothing to results, which the exact
        // three-entry list below checks.
        TGSDK.closeBanner(activity, "banner1");
        TGSDK.showTestView(activity, "cp1");
        // The same SDK can still be initialized after failures when the id is given directly.
        TGSDK.initialize(activity, "tg-game-app", callback);
        // Waits for three outcomes; the expected list fixes their order as the calls were made.
        await(() -> results.size() == 3);

        assertEquals("[failure TGSDK_APPID not found in AndroidManifest, "
                + "failure Your appid is null or empty, TGSDK could not init!!!, success]", results.toString());
    }
}
