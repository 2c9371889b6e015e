/*
 * Replays a Unity game's TGSDK calls under Robolectric in one JUnit test, against a TGSDKServer on
 * port 18643 that is loaded with the JSON in ad-config.json. Once TGSDKUnityActivity is set up,
 * unityGame calls the static TGSDKUnityMethods in game order. That order is GDPR flags and user
 * data before preloadAd, then the interstitial, rewarded and banner scenes, then counters and user
 * binding, and finally an activity stop and return. Each step that needs an asynchronous reply
 * blocks in await before the next call. The server's requests and counters are printed at the end.
 */
package com.ixderia.sgsdk.example;

import com.ixderia.sgsdk.tgsdklib.unity.TGSDKUnityActivity;
import com.ixderia.sgsdk.tgsdklib.unity.TGSDKUnityMethods;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.tgsdk.TGSDKServer;

/**
 * A Unity game. Robolectric runs TGSDKUnityActivity (the activity Unity launches); this class
 * makes the calls that the game's C# makes through TGSDKUnityMethods. The Unity player stand-in
 * prints every message sent to Unity; at the end the TGSDK server stand-in (127.0.0.1:18643, the
 * hosts in the manifest) prints what it received.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TGSDKUnityExample {

    @Test
    public void unityGame() throws Exception {
        // The path is resolved one directory above user.dir, so the test depends on the working
        // directory it runs in.
        File config = new File(System.getProperty("user.dir"), "../src/example/java/com/ixderia/sgsdk/example/ad-config.json");
        TGSDKServer server = new TGSDKServer("tg-game-app", new JSONObject(new String(Files.readAllBytes(config.toPath()), "UTF-8")));
        // The server is stopped in the finally block, so a timeout in await still releases the
        // port.
        server.start(18643);
        try {
            System.out.println("== Unity launches TGSDKUnityActivity (TGSDK_APPID from the manifest)");
            ActivityController<TGSDKUnityActivity> game = Robolectric.buildActivity(TGSDKUnityActivity.class).setup();
            // The "TGSDK.initSDK()" message reaching UnityPlayer.messages marks the SDK as
            // initialised.
            await(() -> UnityPlayer.messages.contains("TGSDK.initSDK()"));
            System.out.println("sdkVersion = " + TGSDKUnityMethods.sdkVersion() + ", isWIFI = " + TGSDKUnityMethods.isWIFI());

            System.out.println("== GDPR flags (the config's consent dialog is then not asked)");
            // The consent and age flags are set before preloadAd is called.
            TGSDKUnityMethods.setUserGDPRConsentStatus("yes");
            TGSDKUnityMethods.setIsAgeRestrictedUser("no");
            System.out.println("consent = " + TGSDKUnityMethods.getUserGDPRConsentStatus()
                    + ", age restricted = " + TGSDKUnityMethods.getIsAgeRestrictedUser());
            TGSDKUnityMethods.setCustomUserData("player-1:level-7");

            System.out.println("== preloadAd");
            TGSDKUnityMethods.preloadAd();
            // Both cp1 and award1 must be loaded before any show call is made.
            await(() -> TGSDKUnityMethods.couldShowAd("cp1") && TGSDKUnityMethods.couldShowAd("award1"));

            System.out.println("== interstitial scene cp1 (" + TGSDKUnityMethods.getSceneNameById("cp1") + ", coins = "
                    + TGSDKUnityMethods.getIntParameterFromAdScene("cp1", "coins") + ")");
            // showAdScene is given a scene name, not an id. The couldShowAd and getAdStatus values
            // printed afterwards show the state this left cp1 in.
            TGSDKUnityMethods.showAdScene("Level end");
            System.out.println("couldShowAd(cp1) = " + TGSDKUnityMethods.couldShowAd("cp1")
                    + ", getAdStatus(cp1) = " + TGSDKUnityMethods.getAdStatus("cp1"));
            TGSDKUnityMethods.showAd("cp1");
            // Close messages start with the scene id followed by "|", so this substring waits for
            // cp1's close specifically.
            await(() -> UnityPlayer.messages.toString().contains("onADClose(cp1|"));

            System.out.println("== rewarded scene award1");
            System.out.println("couldShowAd(award1) = " + TGSDKUnityMethods.couldShowAd("award1")
                    + ", getAdStatus(award1) = " + TGSDKUnityMethods.getAdStatus("award1"));
            TGSDKUnityMethods.showAd("award1");
            // Waits for a request whose "a" field is "reward", and only then reports the rewarded
            // ad as rejected.
            await(() -> server.requests.toString().contains("\"a\":\"reward\""));
            TGSDKUnityMethods.reportAdRejected("award1");

            System.out.println("== banner banner1");
            TGSDKUnityMethods.setBannerConfig("banner1", "TGBannerNormal", 0, 0, 320, 50, 30);
            TGSDKUnityMethods.showAd("banner1");
            await(() -> UnityPlayer.messages.contains("TGSDK.onADShowSuccess(banner1|baidu)"));
            TGSDKUnityMethods.closeBanner("banner1");

            System.out.println("== counter, payment, paying user, user bind");
            TGSDKUnityMethods.sendCounter("level_up", "{\"level\":7}");
            TGSDKUnityMethods.paymentCounter("gems_100", "card", "USD", "10035", 0.99f, 1, 0.99f, 100);
            TGSDKUnityMethods.tagPayingUser("small", "USD", 0.99f, 0.99f);
            TGSDKUnityMethods.userPartnerBind("player-1", "facebook");
            await(() -> UnityPlayer.messages.toString().contains("userPartnerBind"));

            System.out.println("== the game stops (counters waiting for their batch are queued) and comes back");
            // Takes the activity through pause and stop and then back through restart, start and
            // resume. Counters that were queued are expected to reach the server, shown by
            // "yomob_payment".
            game.pause().stop().restart().start().resume();
            await(() -> server.counters.toString().contains("yomob_payment"));

            System.out.println("== the TGSDK server received");
            // Holds each list's lock while iterating, so additions made under that lock cannot
            // interleave with the loop.
            synchronized (server.requests) {
                for (JSONObject request : server.requests) {
                    // Requests with no "a" field are labelled "adtest".
                    System.out.println("  " + (request.has("a") ? request.getString("a") : "adtest") + " "
                            + pick(request, "p_uid", "p_parter", "sceneid", "adname", "userdata", "adid", "success", "gdpr"));
                }
            }
            synchronized (server.counters) {
                for (JSONObject counter : server.counters) {
                    // The "metadata" field holds JSON as a string, so it is parsed again before
                    // picking keys.
                    System.out.println("  counter " + counter.getString("counterid") + " "
                            + pick(new JSONObject(counter.getString("metadata")), "scene", "level", "productId", "paymentAmount", "country_id"));
                }
            }
        } finally {
            server.stop();
        }
    }

    // Replies and SDK events arrive on the main looper, which Robolectric runs only when asked.
    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and pumps the looper each round. The count adds 20 per round
        // regardless of how long the condition takes, and past 30000 it throws
        // IllegalStateException.
        for (int waited = 0; !condition.call(); waited += 20) {
            if (waited > 30000) throw new IllegalStateException("no answer within 30 s");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Copies only the listed keys that are present into a new JSONObject, and skips any that are
     * missing.
     */
    private static String pick(JSONObject json, String... keys) throws Exception {
        JSONObject picked = new JSONObject();
        for (String key : keys) if (json.has(key)) picked.put(key, json.opt(key));
        return picked.toString();
    }
}
