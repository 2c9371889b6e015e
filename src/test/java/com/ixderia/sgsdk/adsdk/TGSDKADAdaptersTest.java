/*
 * Exercises each ad network adapter that TGSDKADSDKFactory returns by name, against a local
 * TGSDKServer. Setup starts the server with an empty config, initializes TGSDK and waits for its
 * "active" counter, so each test begins after initialization. One Events object serves as preload,
 * ad and monitor listener and writes each callback as a line of text. take returns and clears
 * those lines, so each assertion covers only what happened since the last one. Adapter loads
 * finish on the main looper, so couldShow turns true only after idle runs it.
 */
package com.ixderia.sgsdk.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKTestSupport;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stubs.tgsdk.TGSDKServer;

/** Each adapter, picked by name through TGSDKADSDKFactory, on its ad SDK's stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TGSDKADAdaptersTest {

    private final Events events = new Events();
    private Activity activity;
    private TGSDKAD ad;
    private TGSDKServer server;

    @Before
    public void setUp() throws Exception {
        server = TGSDKTestSupport.startServer("{}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TGSDK.initialize(activity, null);
        TGSDKTestSupport.await(() -> TGSDKTestSupport.counterIds(server).contains("active"));
        ad = TGSDKAD.getInstance();
    }

    @After
    public void stopServer() throws Exception {
        TGSDKTestSupport.stop(server);
    }

    @Test
    public void baiduShowsInterstitialAndBanner() throws Exception {
        ITGSDKAD baidu = adapter("baidu", TGSDKADBaidu.class);
        // In these tests type 1 is an interstitial scene, 2 a rewarded one and 8 a banner, as the
        // logged event names show.
        TGSDKADConfig cp = config("cp1", 1);
        TGSDKADConfig banner = config("bn1", 8);
        baidu.preload(activity, ad, cp, events);
        baidu.preload(activity, ad, banner, events);
        // The load is posted rather than done inside preload, so the scene cannot be shown before
        // the looper runs.
        assertFalse(baidu.couldShow(cp));
        idle();
        assertTrue(baidu.couldShow(cp) && baidu.couldShow(banner));

        baidu.show(activity, ad, cp);
        idle();
        baidu.show(activity, ad, banner);
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner appears as Baidu's AdView added as the newest child of the content view,
        // after which the banner scene can no longer be shown.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof com.baidu.mobads.AdView);
        assertFalse(baidu.couldShow(banner));
        baidu.closeBanner();
        // Closing an interstitial logs full as false and is followed by a fresh
        // interstitialLoaded, the adapter reloading after the close.
        assertEquals(Arrays.asList("interstitialLoaded baidu", "show cp1 baidu", "close cp1 baidu false",
                "interstitialLoaded baidu", "show bn1 baidu", "close bn1 baidu false"), events.take());
    }

    @Test
    public void guangdiantongShowsRewardedInterstitialAndBanner() throws Exception {
        ITGSDKAD gdt = adapter("guangdiantong", TGSDKADGuangdiantong.class);
        TGSDKADConfig award = config("aw1", 2);
        TGSDKADConfig cp = config("cp1", 1);
        TGSDKADConfig banner = config("bn1", 8);
        gdt.preload(activity, ad, award, events);
        gdt.preload(activity, ad, cp, events);
        idle();
        assertTrue(gdt.couldShow(award) && gdt.couldShow(cp));
        gdt.show(activity, ad, award);
        idle();
        gdt.show(activity, ad, cp);
        idle();
        // A rewarded close logs full as true after complete; each close is followed by a reload of
        // the same kind, so the interstitial reload lands last.
        assertEquals(Arrays.asList("awardVideoLoaded guangdiantong", "interstitialLoaded guangdiantong",
                "show aw1 guangdiantong", "complete aw1 guangdiantong", "close aw1 guangdiantong true",
                "awardVideoLoaded guangdiantong", "show cp1 guangdiantong", "close cp1 guangdiantong false",
                "interstitialLoaded guangdiantong"), events.take());

        // A banner before its preload fails under its own scene.
        gdt.show(activity, ad, banner);
        gdt.preload(activity, ad, banner, events);
        // This show follows the preload with no idle between and still succeeds, so the banner is
        // ready as soon as it is preloaded.
        gdt.show(activity, ad, banner);
        idle();
        gdt.closeBanner();
        assertEquals(Arrays.asList("showFailed bn1 guangdiantong Guangdiantong not ready",
                "show bn1 guangdiantong", "close bn1 guangdiantong false"), events.take());
    }

    @Test
    public void shenqiadInitsThenShowsRewardedAndInterstitial() throws Exception {
        ITGSDKAD shenqi = adapter("shenqiad", TGSDKADShenqiad.class);
        TGSDKADConfig award = config("aw1", 2);
        TGSDKADConfig cp = config("cp1", 1);
        shenqi.preload(activity, ad, award, events);
        // A single rewarded preload also yields two interstitial loads.
        idle();
        // the interstitial loads as it is built with its own key (the stand-in loads none for the app key)
        assertTrue(shenqi.couldShow(award) && shenqi.couldShow(cp));
        shenqi.show(activity, ad, award);
        idle();
        shenqi.show(activity, ad, cp);
        idle();
        // Only this adapter logs an award event, placed between show and complete.
        assertEquals(Arrays.asList("awardVideoLoaded shenqiad", "interstitialLoaded shenqiad", "interstitialLoaded shenqiad",
                "show aw1 shenqiad", "award true shenqiad", "complete aw1 shenqiad", "close aw1 shenqiad true",
                "awardVideoLoaded shenqiad", "show cp1 shenqiad", "close cp1 shenqiad false",
                "interstitialLoaded shenqiad"), events.take());
    }

    @Test
    public void sigmobShowsRewardedOnly() throws Exception {
        ITGSDKAD sigmob = adapter("sigmob", TGSDKADSigmob.class);
        TGSDKADConfig award = config("aw1", 2);
        TGSDKADConfig cp = config("cp1", 1);
        sigmob.preload(activity, ad, award, events);
        idle();
        assertTrue(sigmob.couldShow(award));
        sigmob.show(activity, ad, award);
        idle();
        // Sigmob has no interstitial here, so the cp1 show fails at once with NOT READY, before
        // any idle.
        sigmob.show(activity, ad, cp);
        assertEquals(Arrays.asList("awardVideoLoaded sigmob", "show aw1 sigmob", "complete aw1 sigmob",
                "close aw1 sigmob true", "awardVideoLoaded sigmob", "showFailed cp1 sigmob NOT READY"), events.take());
    }

    @Test
    public void yoadsShowsRewardedOncePerLoad() throws Exception {
        ITGSDKAD yoads = adapter("yoads", TGSDKADYoads.class);
        TGSDKADConfig award = config("aw1", 2);
        yoads.preload(activity, ad, award, events);
        idle();
        assertTrue(yoads.couldShow(award));
        yoads.show(activity, ad, award);
        // The second show is refused at once because the first already made couldShow false; that
        // failure is logged before the first show's callbacks, which arrive only on idle.
        yoads.show(activity, ad, award);
        idle();
        assertEquals(Arrays.asList("awardVideoLoaded yoads", "showFailed aw1 yoads Couldshow return false",
                "show aw1 yoads", "complete aw1 yoads", "close aw1 yoads true"), events.take());
    }

    @Test
    public void aFailedLoadReachesTheMonitorAndAFailedInitOrLoadIsRetried() throws Exception {
        ITGSDKAD baidu = adapter("baidu", TGSDKADBaidu.class);
        ITGSDKAD shenqi = adapter("shenqiad", TGSDKADShenqiad.class);
        ITGSDKAD sigmob = adapter("sigmob", TGSDKADSigmob.class);
        TGSDKADConfig cp = config("cp1", 1);
        TGSDKADConfig award = config("aw1", 2);
        // With blank keys the first round fails: Baidu reports a fetch failure naming the missing
        // ids, Shenqi logs nothing, and Sigmob reports a load error for its reward placement.
        TGSDK.setSDKConfig("BaiduInterstitialPlacementId", "");
        TGSDK.setSDKConfig("ShenqiKey", "");
        TGSDK.setSDKConfig("SigmobApiKey", "");
        baidu.preload(activity, ad, cp, events);
        shenqi.preload(activity, ad, award, events);
        sigmob.preload(activity, ad, award, events);
        idle();
        assertFalse(baidu.couldShow(cp) || shenqi.couldShow(award));

        // SigmobApiKey stays blank, so Sigmob fails the same way again while Baidu and Shenqi now
        // load.
        TGSDK.setSDKConfig("ShenqiKey", "sq-key");
        TGSDK.setSDKConfig("BaiduInterstitialPlacementId", "bd-interstitial");
        baidu.preload(activity, ad, cp, events);
        shenqi.preload(activity, ad, award, events);
        sigmob.preload(activity, ad, award, events);
        idle();
        assertTrue(shenqi.couldShow(award) && baidu.couldShow(cp));
        String sigmobFailed = "fetchFailed sigmob Sigmob onVideoAdLoadError: sm-reward : 1";
        assertEquals(Arrays.asList("fetchFailed baidu no app id or placement id", sigmobFailed, "interstitialLoaded baidu",
                sigmobFailed, "awardVideoLoaded shenqiad", "interstitialLoaded shenqiad", "interstitialLoaded shenqiad"), events.take());
    }

    @Test
    public void nameWithoutAdapterOrWithoutKeysGetsNullSDK() throws Exception {
        // No adapter exists for this name, so the returned object cannot show cp1 and reports AD
        // Plugin not found.
        ITGSDKAD vungle = TGSDKADSDKFactory.sdk(activity, "vungle");
        vungle.setADListener(events);
        TGSDKADConfig cp = config("cp1", 1);
        assertFalse(vungle.couldShow(cp));
        vungle.show(activity, ad, cp);
        assertEquals(Arrays.asList("showFailed cp1 vungle AD Plugin not found"), events.take());

        TGSDK.setSDKConfig("SigmobApiKey", "");
        // With the Sigmob key blank the factory returns an instance of itself rather than the
        // Sigmob adapter.
        assertTrue(TGSDKADSDKFactory.sdk(activity, "sigmob") instanceof TGSDKADSDKFactory);
    }

    /**
     * Fails the test if the name maps to another class; registering events for both roles puts ad
     * and monitor callbacks into one log.
     */
    private ITGSDKAD adapter(String name, Class<?> type) {
        ITGSDKAD sdk = TGSDKADSDKFactory.sdk(activity, name);
        assertEquals(type, sdk.getClass());
        sdk.setADListener(events);
        sdk.setADMonitorListener(events);
        return sdk;
    }

    /**
     * Builds a config from JSON holding only a scene and a type written as a string.
     */
    private static TGSDKADConfig config(String scene, int type) throws Exception {
        TGSDKADConfig config = new TGSDKADConfig();
        config.loadFromJSON(new JSONObject().put("scene", scene).put("type", String.valueOf(type)));
        return config;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One object for all three listener interfaces keeps preload, show and monitor events in a
     * single order.
     */
    private static class Events implements ITGPreloadListener, ITGADListener, ITGADMonitorListener {
        private final List<String> log = new ArrayList<>();

        /**
         * Copies and then clears, so the next assertion sees only events logged after this call.
         */
        List<String> take() {
            List<String> taken = new ArrayList<>(log);
            log.clear();
            return taken;
        }

        public void onPreloadSuccess(String sdk) { log.add("preloaded " + sdk); }
        public void onPreloadFailed(String sdk, String error) { log.add("preloadFailed " + sdk + " " + error); }
        public void onInterstitialLoaded(String sdk) { log.add("interstitialLoaded " + sdk); }
        public void onInterstitialVideoLoaded(String sdk) { log.add("interstitialVideoLoaded " + sdk); }
        public void onAwardVideoLoaded(String sdk) { log.add("awardVideoLoaded " + sdk); }
        public void onShowSuccess(String scene, String sdk) { log.add("show " + scene + " " + sdk); }
        public void onShowFailed(String scene, String sdk, String error) { log.add("showFailed " + scene + " " + sdk + " " + error); }
        public void onADClick(String scene, String sdk) { log.add("click " + scene + " " + sdk); }
        public void onADClose(String scene, String sdk, boolean full) { log.add("close " + scene + " " + sdk + " " + full); }
        public void onADFetchFailed(String sdk, String error) { log.add("fetchFailed " + sdk + " " + error); }
        public void onADAward(boolean withhold, String data) { log.add("award " + withhold + " " + data); }
        public void onADComplete(String scene, String sdk) { log.add("complete " + scene + " " + sdk); }
        public void onADSkip(String sdk) { log.add("skip " + sdk); }
    }
}
