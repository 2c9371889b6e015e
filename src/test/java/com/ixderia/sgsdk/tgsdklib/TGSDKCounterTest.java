/*
 * Checks how TGSDK sends counters and related requests to a local TGSDKServer. Tests cover
 * parameters and payment fields in each counter's metadata, batching after preload, the batch size
 * set by the server's reply, and queueing and resending of failed sends. They also cover partner
 * bind, the consent flags and config lookups. Setup initializes TGSDK and waits for its "active"
 * counter, so later counters follow initialization. Sends run on SDK threads, so tests either poll
 * with await or sleep a fixed time before checking that something did not go out.
 */
package com.ixderia.sgsdk.tgsdklib;

import static com.ixderia.sgsdk.tgsdklib.TGSDKTestSupport.await;
import static com.ixderia.sgsdk.tgsdklib.TGSDKTestSupport.counterIds;
import static com.ixderia.sgsdk.tgsdklib.TGSDKTestSupport.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ixderia.sgsdk.tgsdklib.counter.CounterQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stubs.tgsdk.TGSDKServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TGSDKCounterTest {

    private TGSDKServer server;
    private Activity activity;

    @Before
    public void initialize() throws Exception {
        server = TGSDKTestSupport.startServer("{}");
        activity = Robolectric.buildActivity(Activity.class).create().get();
        TGSDK.initialize(activity, null);
        await(() -> counterIds(server).contains("active"));
    }

    @After
    public void stopServer() throws Exception {
        TGSDKTestSupport.stop(server);
    }

    /**
     * Returns the parsed metadata of the first counter with this id, or null; the list is locked
     * while read because requests may still be arriving.
     */
    private JSONObject counter(String id) throws Exception {
        synchronized (server.counters) {
            for (JSONObject counter : server.counters) {
                if (id.equals(counter.getString("counterid"))) return new JSONObject(counter.getString("metadata"));
            }
        }
        return null;
    }

    @Test
    public void countersGoOutWithTheirParametersAndPaymentsAsPayment() throws Exception {
        HashMap<String, String> param = new HashMap<>();
        param.put("level", "3");
        TGSDK.SendCounter("level_up", param);
        TGSDK.SendCounter("opened");
        // Per the asserts below, the payment counter carries productId gems and paymentAmount
        // 1.98, the total rather than the 0.99 unit price.
        TGSDK.PaymentCounter("gems", "card", "t-1", "USD", 0.99f, 2, 1.98f, 20);
        // Tagging a small-payment user sends a yomob_payment counter whose level is small.
        TGSDK.tagPayingUser(TGPayingUser.TGSmallPaymentUser, "USD", 0.99f, 1.98f);
        await(() -> counterIds(server).containsAll(java.util.Arrays.asList("level_up", "opened", "payment", "yomob_payment")));

        assertEquals("3", counter("level_up").getString("level"));
        assertEquals("gems", counter("payment").getString("productId"));
        assertEquals("1.98", counter("payment").getString("paymentAmount"));
        assertEquals("small", counter("yomob_payment").getString("level"));
    }

    @Test
    public void afterPreloadCountersWaitForABatchAndOnStopKeepsThemQueued() throws Exception {
        TGSDK.preloadAd(activity);
        TGSDK.SendCounter("first");
        TGSDK.SendCounter("second");
        // onStop does not flush the two held counters: 300 ms later the server still lacks first.
        TGSDK.onStop(activity);
        Thread.sleep(300);
        assertFalse(counterIds(server).contains("first"));

        // the next batch of three goes out, and its success sends the queued one
        TGSDK.SendCounter("third");
        TGSDK.SendCounter("fourth");
        TGSDK.SendCounter("fifth");
        // fifth completes the batch of three, and first and second follow once that batch
        // succeeds.
        await(() -> counterIds(server).containsAll(java.util.Arrays.asList("first", "second", "fifth")));
    }

    @Test
    public void theCounterReplySetsTheBatch() throws Exception {
        // The reply to the first counter sets a batch of 3 counters and 600 seconds.
        server.counterReply = new JSONObject().put("batch_counter_size", "3").put("batch_counter_seconds", "600");
        TGSDK.SendCounter("first");
        await(() -> counterIds(server).contains("first"));
        // About a second of polling lets the reply be applied on the main looper before the next
        // counter is sent.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TGSDK.SendCounter("second");
        // With one counter of three and far from 600 seconds, second stays unsent for at least 300
        // ms.
        Thread.sleep(300);
        assertFalse(counterIds(server).contains("second"));
    }

    @Test
    public void failedCountersAreQueuedAndResentAfterTheNextSuccess() throws Exception {
        String host = TGSDK.getSDKConfig("tgCounterHost");
        // Port 1 on the loopback address refuses the connection, so the send fails and lost is
        // queued.
        TGSDK.setSDKConfig("tgCounterHost", "127.0.0.1:1");
        TGSDK.SendCounter("lost");
        await(() -> queued("lost"));
        // a server that can't read the body (another app's key) answers 400
        TGSDKServer other = new TGSDKServer("other-app", new JSONObject());
        // start(0) returns the port the new server was given.
        TGSDK.setSDKConfig("tgCounterHost", "127.0.0.1:" + other.start(0));
        TGSDK.SendCounter("refused");
        await(() -> queued("refused"));
        other.stop();

        TGSDK.setSDKConfig("tgCounterHost", host);
        // A successful send also resends the queued counters.
        TGSDK.SendCounter("next");
        await(() -> counterIds(server).containsAll(java.util.Arrays.asList("lost", "refused")));
    }

    /**
     * Peeks at the queue by taking one request and putting it back, matching the id as a quoted
     * word either plain or escaped inside a JSON string; an empty queue gives false.
     */
    private boolean queued(String id) throws Exception {
        com.ixderia.sgsdk.tgsdklib.request.CounterRequest request = CounterQueue.getInstance().dequeue();
        if (request == null) return false;
        boolean found = request.getPayload().contains("\\\"" + id + "\\\"") || request.getPayload().contains("\"" + id + "\"");
        CounterQueue.getInstance().enqueue(request);
        return found;
    }

    @Test
    public void sceneReachedAndRejectedAdsAreCounted() throws Exception {
        TGSDK.showAdScene("Level end");
        TGSDK.reportAdRejected("cp1");
        await(() -> counterIds(server).containsAll(java.util.Arrays.asList("ad_scene", "ad_rejected")));

        assertEquals("Level end", counter("ad_scene").getString("scene"));
        assertEquals("cp1", counter("ad_rejected").getString("scene"));
    }

    @Test
    public void partnerBindReturnsTheUsersTgid() throws Exception {
        final Map<String, String> bound = new HashMap<>();
        TGSDK.userPartnerBind("player-9", "facebook", null, new TGSDKServiceResultCallBack() {
            public void onSuccess(Object tag, Map<String, String> response) { bound.putAll(response); }
            public void onFailure(Object tag, String msg) { bound.put("error", msg); }
        });
        await(() -> !bound.isEmpty());

        // The bind answers with the SDK's own tgid and is_new 0.
        assertEquals(TGSDK.getInstance().tgid, bound.get("id"));
        assertEquals("0", bound.get("is_new"));
        JSONObject bind = null;
        // The last request with this p_uid is the bind; its partner goes in the p_parter field as
        // spelled.
        for (JSONObject request : server.requests) if ("player-9".equals(request.optString("p_uid"))) bind = request;
        assertEquals("facebook", bind.getString("p_parter"));
    }

    @Test
    public void consentAndAgeFlagsAreKeptAndSent() throws Exception {
        TGSDK.setUserGDPRConsentStatus("yes");
        TGSDK.setIsAgeRestrictedUser("no");

        assertEquals("yes", TGSDK.getUserGDPRConsentStatus());
        assertEquals("no", TGSDK.getIsAgeRestrictedUser());
        // The consent value is also stored in the app's private preferences under this key.
        assertEquals("yes", activity.getSharedPreferences("com.ixderia.tgsdk", Context.MODE_PRIVATE)
                .getString("TGSDK_USER_GDPR_CONSENT_STATUS", ""));
        TGSDK.preloadAd(activity);
        await(() -> request(server, "config") != null);
        // Both flags go out with the config request that preloadAd makes.
        assertEquals("yes", request(server, "config").getString("gdpr"));
        assertEquals("no", request(server, "config").getString("agerestricted"));
    }

    @Test
    public void settingsFallBackToTheManifestAndVersionsCompare() throws Exception {
        TGSDK.setSDKConfig("counterLimit", "50");
        assertEquals("50", TGSDK.getSDKConfig("counterLimit"));
        // A key not set in code is read from the app's manifest; an unknown key gives null.
        assertEquals("bd-app", TGSDK.getSDKConfig("BaiduAppId"));
        assertEquals(null, TGSDK.getSDKConfig("NoSuchKey"));
        assertEquals("1.8.6", TGSDK.SDKVersion());
        // By these cases, a three-part version below 1.8.6 passes, and a higher or two-part one
        // does not.
        assertTrue(TGSDK.checkSDKVersion("1.8.5"));
        assertFalse(TGSDK.checkSDKVersion("1.9.0"));
        assertFalse(TGSDK.checkSDKVersion("1.8"));
        assertTrue(TGSDK.checkSDKVersion("0.9.0") && TGSDK.checkSDKVersion("1.7.9"));
        // Switches the counter host to the SDK's test host.
        TGSDK.enableTestServer();
        assertEquals("counter.testhost.example", TGSDK.getSDKConfig("tgCounterHost"));
    }
}
