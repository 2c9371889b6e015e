/*
 * Drives the Unity-facing static bridge against a local HTTP server seeded with scene JSON. It
 * checks that each call reaches the SDK and that its outcome comes back as a text message recorded
 * in UnityPlayer.messages. Each test starts the server, clears the recorded messages and builds
 * the Unity activity, whose setup starts initialization. Bridge calls are made only after the init
 * message has appeared, and in the first test also the server's "active" counter. The server is
 * stopped after every test.
 */
package com.ixderia.sgsdk.tgsdklib.unity;

import static com.ixderia.sgsdk.tgsdklib.TGSDKTestSupport.await;
import static com.ixderia.sgsdk.tgsdklib.TGSDKTestSupport.counterIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKTestSupport;
import com.ixderia.sgsdk.tgsdklib.counter.CounterQueue;
import com.ixderia.sgsdk.tgsdklib.request.CounterRequest;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import stubs.tgsdk.TGSDKServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TGSDKUnityMethodsTest {

    private TGSDKServer server;

    @After
    public void stopServer() throws Exception {
        TGSDKTestSupport.stop(server);
    }

    @Test
    public void unityCallsReachTheSdkAndTheResultsComeBackAsMessages() throws Exception {
        // One scene, cp1, with a single ad source weighted 100 and params_value coins 5; the later
        // parameter and scene-name assertions read back exactly these fields.
        server = TGSDKTestSupport.startServer("{\"scenes\":[{\"name\":\"Level end\",\"scene\":\"cp1\",\"type\":\"1\","
                + "\"adcontent\":{\"third_yoads\":\"100\"},\"params_value\":{\"coins\":5}}]}");
        // The message list is static and shared across tests, so it is cleared before setup to
        // keep an earlier test's init message from satisfying the wait.
        UnityPlayer.messages.clear();
        ActivityController<TGSDKUnityActivity> controller = Robolectric.buildActivity(TGSDKUnityActivity.class).setup();
        await(() -> UnityPlayer.messages.contains("TGSDK.initSDK()") && counterIds(server).contains("active"));

        TGSDKUnityMethods.preloadAd();
        await(() -> UnityPlayer.messages.contains("TGSDK.onInterstitialLoaded(yoads)"));
        assertTrue(TGSDKUnityMethods.couldShowAd("cp1"));
        assertEquals("TGADIsOK", TGSDKUnityMethods.getAdStatus("cp1"));
        assertEquals(5, TGSDKUnityMethods.getIntParameterFromAdScene("cp1", "coins"));
        assertEquals("Level end", TGSDKUnityMethods.getSceneNameById("cp1"));

        TGSDKUnityMethods.showAd("cp1");
        // The close message comes after the show message, so the test waits on close and then only
        // asserts that show success is already recorded.
        await(() -> UnityPlayer.messages.contains("TGSDK.onADClose(cp1|yoads|no)"));
        assertTrue(UnityPlayer.messages.contains("TGSDK.onADShowSuccess(cp1|yoads)"));

        TGSDKUnityMethods.userPartnerBind("player-9", "facebook");
        await(() -> UnityPlayer.messages.contains("TGSDK.userPartnerBindSuccess(tg1)"));

        // the counter waits for its batch (three after a preload); onStop keeps it in the queue
        TGSDKUnityMethods.sendCounter("level_up", "{\"level\":3}");
        controller.pause().stop();
        // The queue is drained in order, discarding entries until one whose payload carries
        // level_up; that entry must be queued under the batch counter id, not its own name.
        CounterRequest queued = CounterQueue.getInstance().dequeue();
        while (queued != null && !queued.getPayload().contains("level_up")) queued = CounterQueue.getInstance().dequeue();
        assertEquals("__batch_counter__", queued.getCounterId());
    }

    @Test
    public void aFailedBindReachesUnity() throws Exception {
        server = TGSDKTestSupport.startServer("{}");
        UnityPlayer.messages.clear();
        Robolectric.buildActivity(TGSDKUnityActivity.class).setup();
        await(() -> UnityPlayer.messages.contains("TGSDK.initSDK()"));
        // Loopback port 1 has no listener, so the bind request cannot connect and the failure
        // callback fires; the host is changed only after the init message arrived.
        TGSDK.setSDKConfig("tgSocialHost", "127.0.0.1:1");

        TGSDKUnityMethods.userPartnerBind("player-9", "facebook");
        // The whole message list is matched as a string because only the prefix up to "Fail:" is
        // fixed.
        await(() -> UnityPlayer.messages.toString().contains("TGSDK.userPartnerBindFailed(Fail:"));
    }
}
