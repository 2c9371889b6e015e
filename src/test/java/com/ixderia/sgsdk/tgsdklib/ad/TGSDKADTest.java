/*
 * Tests the ad side of TGSDK against a local server whose ad config JSON each test supplies:
 * preloading, choosing an SDK for a scene, showing, reporting, banners, the test view and the
 * consent dialog. Most tests go through preload, which starts the server, initializes, registers
 * the listeners and waits for the sigmob award video and the yoads interstitial. preloadAgain then
 * swaps in a second server for the public host, so a new config loads on the same SDK state. Every
 * listener callback appends a string to events, which the tests await and compare, and server
 * requests are looked up by action or field.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import static com.ixderia.sgsdk.tgsdklib.TGSDKTestSupport.await;
import static com.ixderia.sgsdk.tgsdklib.TGSDKTestSupport.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import com.ixderia.sgsdk.adsdk.ADPlatform;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKTestSupport;
import com.ixderia.sgsdk.tgsdklib.database.TGDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.tgsdk.TGSDKServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TGSDKADTest {

    /**
     * Six scenes shared by most tests; adcontent maps a third_ prefixed SDK to a weight, while
     * events name the SDK without the prefix. cp3's weights make shenqiad almost certain, cp2
     * weighs baidu, yoads and vungle equally (vungle has no adapter), award1 asks to withhold its
     * reward, and cp1 carries a coins parameter of 5.
     */
    static final String SCENES = "\"scenes\":["
            + "{\"name\":\"Level end\",\"scene\":\"cp1\",\"type\":\"1\",\"adcontent\":{\"third_yoads\":\"100\"},\"params_value\":{\"coins\":5}},"
            + "{\"name\":\"Bonus\",\"scene\":\"award1\",\"type\":\"2\",\"withhold_reward\":\"1\",\"adcontent\":{\"third_sigmob\":\"100\"}},"
            + "{\"name\":\"Bottom\",\"scene\":\"banner1\",\"type\":\"8\",\"adcontent\":{\"third_baidu\":\"100\"}},"
            + "{\"name\":\"Top\",\"scene\":\"banner2\",\"type\":\"8\",\"adcontent\":{\"third_guangdiantong\":\"100\"}},"
            + "{\"name\":\"Pause\",\"scene\":\"cp3\",\"type\":\"1\",\"adcontent\":{\"third_shenqiad\":\"100000000\",\"third_guangdiantong\":\"1\"}},"
            + "{\"name\":\"Shop\",\"scene\":\"cp2\",\"type\":\"1\",\"adcontent\":{\"third_baidu\":\"50\",\"third_yoads\":\"50\",\"third_vungle\":\"50\"}}]";

    private TGSDKServer server;
    /**
     * Set by preloadAgain or by a test; it serves tgPublicHost while the counter and social hosts
     * stay on server.
     */
    private TGSDKServer next;
    private Activity activity;
    /**
     * Each listener below appends a plain string here; the assertions match these exact wordings.
     */
    final List<String> events = new ArrayList<>();

    private final ITGPreloadListener preloadListener = new ITGPreloadListener() {
        public void onPreloadSuccess(String ad) { events.add("preloaded " + ad); }
        public void onPreloadFailed(String ad, String error) { events.add("preload failed " + ad + " " + error); }
        public void onInterstitialLoaded(String ad) { events.add("interstitial " + ad); }
        public void onInterstitialVideoLoaded(String ad) { events.add("interstitial video " + ad); }
        public void onAwardVideoLoaded(String ad) { events.add("award video " + ad); }
    };

    private final ITGADListener adListener = new ITGADListener() {
        public void onShowSuccess(String scene, String ad) { events.add("show " + scene + " " + ad); }
        public void onShowFailed(String scene, String ad, String error) { events.add("failed " + scene + " " + ad + " " + error); }
        public void onADClick(String scene, String ad) { events.add("click " + scene + " " + ad); }
        public void onADClose(String scene, String ad, boolean full) { events.add("close " + scene + " " + ad + " " + full); }
    };

    private final ITGADMonitorListener monitorListener = new ITGADMonitorListener() {
        public void onADFetchFailed(String scene, String ad) { events.add("fetch failed " + scene); }
        public void onADAward(boolean withhold, String data) { events.add("award " + withhold + " " + data); }
        public void onADComplete(String scene, String ad) { events.add("complete " + scene); }
        public void onADSkip(String ad) { events.add("skip " + ad); }
    };

    @After
    public void stopServer() throws Exception {
        if (server != null) TGSDKTestSupport.stop(server);
        if (next != null) next.stop();
    }

    /**
     * The await needs scenes that preload sigmob as an award video and yoads as an interstitial,
     * so every config passed here must contain both.
     */
    private void preload(String config) throws Exception {
        server = TGSDKTestSupport.startServer(config);
        activity = Robolectric.buildActivity(Activity.class).create().start().resume().get();
        // A null callback: these tests judge init only through later ad behaviour.
        TGSDK.initialize(activity, null);
        TGSDK.setADListener(adListener);
        TGSDK.setADMonitorListener(monitorListener);
        TGSDK.preloadAd(activity, preloadListener);
        await(() -> events.contains("award video sigmob") && events.contains("interstitial yoads"));
    }

    // Preloads again; a second server answers the config (and the reports after it).
    private void preloadAgain(String config) throws Exception {
        next = new TGSDKServer(TGSDKTestSupport.APP_ID, new org.json.JSONObject(config));
        TGSDK.setSDKConfig("tgPublicHost", "127.0.0.1:" + next.start(0));
        // Cleared so the wait below sees only this preload's first event, whether success or
        // failure.
        events.clear();
        TGSDK.preloadAd(activity, preloadListener);
        // The match on "preload" covers both preloaded and preload failed.
        await(() -> events.toString().contains("preload"));
    }

    @Test
    public void preloadFetchesTheScenesAndPreloadsTheirAdapters() throws Exception {
        preload("{" + SCENES + "}");

        // request returns the first recorded request with a=config, showing that the preload
        // fetched its config from the server.
        assertNotNull(request(server, "config"));
        // vungle appears in cp2 but has no adapter, so its preload fails while the others succeed;
        // baidu also reports an interstitial load.
        assertTrue(events.containsAll(java.util.Arrays.asList("preloaded yoads", "preloaded sigmob", "preloaded baidu",
                "preload failed vungle AD Plugin not found", "interstitial baidu")));
    }

    @Test
    public void aFailedConfigRequestOrAConfigWithoutScenesFailsThePreload() throws Exception {
        // Stopping the server at once makes the config request fail; the ad name in the message is
        // empty, hence the two spaces.
        server = TGSDKTestSupport.startServer("{}");
        server.stop();
        activity = Robolectric.buildActivity(Activity.class).create().get();
        TGSDK.initialize(activity, null);
        TGSDK.preloadAd(activity, preloadListener);
        await(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("preload failed  "));
        // With no config loaded, cp1 reports not preloaded rather than config not found.
        assertEquals(TGAdStatus.TGADNotPreload, TGSDK.getAdStatus("cp1"));

        preloadAgain("{}");
        // A reachable server whose config has no scenes gives its own failure message.
        assertEquals("[preload failed  AD config not found]", events.toString());

        // a server that can't read the request (another app's key) answers 400
        next.stop();
        next = new TGSDKServer("other-app", new org.json.JSONObject());
        TGSDK.setSDKConfig("tgPublicHost", "127.0.0.1:" + next.start(0));
        events.clear();
        TGSDK.preloadAd(activity, preloadListener);
        await(() -> !events.isEmpty());
        // A server keyed to another app cannot read the request and answers 400, and the failure
        // message ends with that status.
        assertTrue(events.get(0), events.get(0).endsWith("Statue = 400"));
    }

    @Test
    public void couldShowAndStatusFollowTheAdapters() throws Exception {
        preload("{" + SCENES + "}");

        // cp1 lists only yoads, so naming yoads succeeds and naming sigmob, which was preloaded
        // for award1, does not; an unknown scene is config not found and cannot show.
        assertTrue(TGSDK.couldShowAd("cp1"));
        assertTrue(TGSDK.couldShowAd("cp1", "yoads"));
        assertFalse(TGSDK.couldShowAd("cp1", "sigmob"));
        assertEquals(TGAdStatus.TGADIsOK, TGSDK.getAdStatus("award1"));
        assertEquals(TGAdStatus.TGADConfigNotFound, TGSDK.getAdStatus("nowhere"));
        assertFalse(TGSDK.couldShowAd("nowhere"));
    }

    @Test
    public void aRewardedShowReportsShowAndRewardAndPassesTheEvents() throws Exception {
        preload("{" + SCENES + "}");
        TGSDK.setCustomUserData("player-7");
        // Taken before the shows so the check at the end counts only the two shows made here.
        int shows = TGDatabaseHelper.getInstance().getShowADTimes();

        // the interstitial's show report is answered while the rewarded show runs
        TGSDK.showAd(activity, "cp1");
        // Idling runs the queued cp1 work on the main looper before award1 is shown.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        TGSDK.showAd(activity, "award1");
        await(() -> request(server, "reward") != null);

        // events also holds preload and cp1 entries, so the four award1 events are sliced from the
        // point where its show appears; the award carries true, matching award1's withhold_reward.
        int shown = events.indexOf("show award1 sigmob");
        assertEquals("[show award1 sigmob, complete award1, award true sigmob, close award1 sigmob true]",
                events.subList(shown, shown + 4).toString());
        List<String> reports = new ArrayList<>();
        // Scene reports in arrival order; the reward's adid is "ad" plus award1's 1-based position
        // among them, for example ad2 when cp1's show report came first.
        for (org.json.JSONObject report : server.requests) if (report.has("sceneid")) reports.add(report.getString("sceneid"));
        assertEquals("player-7", request(server, "show").getString("userdata"));
        assertEquals("ad" + (reports.indexOf("award1") + 1), request(server, "reward").getString("adid"));
        assertEquals("1", request(server, "reward").getString("success"));
        // Both shows, cp1 and award1, are counted.
        assertEquals(shows + 2, TGDatabaseHelper.getInstance().getShowADTimes());
    }

    @Test
    public void theDailyLimitStopsShows() throws Exception {
        // Setting up the database first lets the limit be computed from the current count before
        // the preload.
        TGDatabaseHelper.setup(org.robolectric.RuntimeEnvironment.getApplication());
        // The limit is one above the current count, so exactly one more show reaches it.
        preload("{" + SCENES + ",\"limit\":" + (TGDatabaseHelper.getInstance().getShowADTimes() + 1) + "}");
        assertTrue(TGSDK.couldShowAd("cp1"));
        // Recording one show directly reaches the limit without showing an ad.
        TGDatabaseHelper.getInstance().addNewShowAD("yoads");

        assertFalse(TGSDK.couldShowAd("cp1"));
        assertEquals(TGAdStatus.TGADNotReady, TGSDK.getAdStatus("cp1"));
        TGSDK.showAd(activity, "cp1");
        // A show refused by the limit fails with an empty ad name and AD not ready.
        await(() -> events.contains("failed cp1  AD not ready"));

        // a config without a limit lifts it
        preloadAgain("{" + SCENES + "}");
        // The config loaded by preloadAgain has no limit, so the same count no longer blocks cp1.
        assertTrue(TGSDK.couldShowAd("cp1"));
    }

    @Test
    public void theHighestPriceThenTheRotationListChooses() throws Exception {
        // the flow's highest price of the scene's type: yoads 2.5 over baidu 2.0 (its entry without a placement is dropped)
        preload("{" + SCENES + ",\"adflow\":{\"yoads\":[{\"placement\":\"p\",\"price\":\"1.0\",\"type\":\"1\"},"
                + "{\"placement\":\"p\",\"price\":\"2.5\",\"type\":\"1\"}],\"baidu\":[{\"placement\":\"\",\"price\":\"9\",\"type\":\"1\"},"
                + "{\"placement\":\"b\",\"price\":\"2.0\",\"type\":\"1\"}]},"
                + "\"level\":[\"third_baidu\",\"third_guangdiantong\"],\"lastTime\":\"t1\",\"duration\":1}");

        // The price choice wins over the rotation list, whose first entry is baidu; exactly one
        // show is counted.
        int shows = TGDatabaseHelper.getInstance().getShowADTimes();
        TGSDK.showAd(activity, "cp2");
        await(() -> events.contains("close cp2 yoads false"));
        assertEquals(shows + 1, TGDatabaseHelper.getInstance().getShowADTimes());

        // cp3's weights all but always draw shenqiad: the list's guangdiantong goes first until a show
        // uses it up, and again once the list is refilled after its duration (1 s)
        String[] expected = {"guangdiantong", "shenqiad", "guangdiantong"};
        for (int i = 0; i < expected.length; i++) {
            if (i == 2) Thread.sleep(1100);
            // Both adapters must be ready again before each show; otherwise the choice could fall
            // to whichever one happens to be loaded.
            await(() -> TGSDK.couldShowAd("cp3", "guangdiantong") && TGSDK.couldShowAd("cp3", "shenqiad"));
            events.clear();
            // events was just cleared, so get(0) is this show's first event.
            TGSDK.showAd(activity, "cp3");
            await(() -> !events.isEmpty());
            // The message carries the show number, so a failure tells which step diverged.
            assertEquals("show " + (i + 1), "show cp3 " + expected[i], events.get(0));
        }
    }

    @Test
    public void aUsedUpRotationListStaysUsedUpAfterARestartAndADecimalDurationIsRead() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // duration is the string 600.5, so it must be parsed as a decimal; the window is long
        // enough not to lapse during the test.
        org.json.JSONObject config = new org.json.JSONObject("{\"level\":[\"third_baidu\"],\"lastTime\":\"t1\",\"duration\":\"600.5\"}");
        AdShowRecord record = new AdShowRecord(context, config);
        // Removing the only entry uses up the list; a new record on the same context and config
        // reads that state back as null rather than a refilled list.
        record.removeShowAt(0);
        assertEquals(null, new AdShowRecord(context, config).getShowList());
    }

    @Test
    public void offWifiTheNoWifiWeightsChoose() throws Exception {
        // award1 is included only so that preload's wait for the sigmob award video is met; cp4
        // gets baidu off Wi-Fi and yoads on it.
        preload("{\"scenes\":[{\"scene\":\"cp4\",\"type\":\"1\",\"adcontent\":{\"third_yoads\":\"100\"},"
                + "\"adcontent_nowifi\":{\"third_baidu\":\"100\"}}, {\"scene\":\"award1\",\"type\":\"2\",\"adcontent\":{\"third_sigmob\":\"1\"}}]}");
        // The test's default network reads as not Wi-Fi.
        assertEquals(0, TGSDK.isWIFI());
        TGSDK.showAd(activity, "cp4");
        await(() -> events.contains("show cp4 baidu"));

        org.robolectric.shadows.ShadowConnectivityManager network = org.robolectric.Shadows.shadowOf(
                (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
        // Replacing all networks with one connected Wi-Fi network turns isWIFI to 1 without a new
        // preload, since the weights are chosen at each show.
        network.clearAllNetworks();
        network.addNetwork(org.robolectric.shadows.ShadowNetwork.newInstance(1), org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        assertEquals(1, TGSDK.isWIFI());
        TGSDK.showAd(activity, "cp4");
        await(() -> events.contains("show cp4 yoads"));
    }

    @Test
    public void anExplicitSdkWithoutAnAdapterOrInTheSelfHealingFilterFails() throws Exception {
        preload("{" + SCENES + "}");
        // vungle is named explicitly but has no adapter, so this show fails with Plugin not found.
        TGSDK.showAd(activity, "cp2", "vungle");
        await(() -> events.contains("failed cp2 vungle AD Plugin not found"));

        // baidu, preloaded before the config that filters it
        preloadAgain("{" + SCENES + ",\"self_healing\":[\"baidu\"]}");
        // self_healing lists baidu, so its adapter is filtered out even though it was preloaded
        // earlier: its preload fails, and neither cp2 through baidu nor banner1, whose only SDK is
        // baidu, can show.
        assertTrue(events.toString(), events.contains("preload failed baidu AD Plugin not found"));
        assertFalse(TGSDK.couldShowAd("cp2", "baidu"));
        assertFalse(TGSDK.couldShowAd("banner1"));
        TGSDK.showAd(activity, "cp2", "baidu");
        await(() -> events.contains("failed cp2 baidu AD Plugin not found"));
    }

    @Test
    public void aBannerShowsInItsContainerWithItsSettingsAndCloses() throws Exception {
        preload("{" + SCENES + "}");
        // The container is made the content view so the banner has an attached parent.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        // set up before the next config load
        TGSDK.setBannerConfig(container, "banner2", TGBannerType.TGBannerLarge, 0, 10, 320, 50, 12);
        preloadAgain("{" + SCENES + "}");
        TGSDK.showAd(activity, "banner2");
        // Showing is asynchronous; once the banner arrives it is the container's only child.
        await(() -> container.getChildCount() == 1);
        View banner = container.getChildAt(0);
        assertEquals(50, banner.getLayoutParams().height);
        // refresh is read from the BannerView that was created, confirming that the configured 12
        // reached it.
        assertEquals(12, ((com.qq.e.ads.banner.BannerView) banner).refresh);

        TGSDK.closeBanner(activity, "banner2");
        // closeBanner removes the view from the container.
        await(() -> container.getChildCount() == 0);
    }

    @Test
    public void sceneParametersAndNames() throws Exception {
        preload("{" + SCENES + "}");

        // coins comes back as an Integer equal to 5; a key the scene lacks gives null.
        assertEquals(5, TGSDK.parameterFromAdScene("cp1", "coins"));
        assertEquals(null, TGSDK.parameterFromAdScene("cp1", "gems"));
        // Scene names come from the config's name field.
        assertEquals("Bonus", TGSDK.getSceneNameById("award1"));
    }

    @Test
    public void theTestViewListsTheSceneSdksAndShowsOne() throws Exception {
        preload("{" + SCENES + "}");

        TGSDK.showTestView(activity, "cp2");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        android.widget.ListView list = findList(dialog.getWindow().getDecorView());
        // Three rows, one for each SDK in cp2's adcontent, vungle included.
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is a FrameLayout whose first child holds the SDK name; clicking the yoads
            // row starts a test show of that SDK.
            if (((android.widget.TextView) ((FrameLayout) row).getChildAt(0)).getText().toString().startsWith("yoads")) row.performClick();
        }
        // the show and close reports are sent on their own connections, so they may arrive in either order
        await(() -> adTestEvents().contains("show"));
        // Picking a row dismisses the dialog, and the show reaches the ad listener like a normal
        // show.
        assertTrue(events.contains("show cp2 yoads"));
        assertFalse(dialog.isShowing());

        // the test ends with its show's close, and a test view closed without a pick starts none
        await(() -> events.contains("close cp2 yoads false"));
        TGSDK.showAd(activity, "cp2");
        // The normal show must close and cp2 be ready again before the next test view opens.
        await(() -> events.contains("close cp2 baidu false") && TGSDK.couldShowAd("cp2"));
        TGSDK.showTestView(activity, "cp2");
        // Dismissed without a pick; the idle lets the dismissal run before the next show.
        ShadowDialog.getLatestDialog().dismiss();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        TGSDK.showAd(activity, "cp2");
        await(() -> events.lastIndexOf("close cp2 baidu false") > events.indexOf("close cp2 baidu false"));
        // Gives stray test reports time to arrive before they are counted.
        Thread.sleep(300);
        List<String> tests = adTestEvents();
        java.util.Collections.sort(tests);
        // Sorted because the two reports may arrive in either order; exactly one show and one
        // close means the normal shows and the dismissed view sent no test reports.
        assertEquals("[close, show]", tests.toString());

        // a dialog that was closed can be shown again
        com.ixderia.sgsdk.tgsdklib.suite.SuiteDialog again = new com.ixderia.sgsdk.tgsdklib.suite.SuiteDialog(activity, "cp2",
                new ArrayList<>(java.util.Arrays.asList(new com.ixderia.sgsdk.tgsdklib.suite.SuiteBean("yoads", true, true))));
        again.show().refresh();
        ShadowDialog.getLatestDialog().dismiss();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Showing again after a dismissal must open a dialog that is showing.
        again.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theManifestCanForceTheTestViewInPlaceOfShows() throws Exception {
        // There is no preloadAd here: the forced test view appears on showAd alone.
        server = TGSDKTestSupport.startServer("{" + SCENES + "}");
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // Set after the activity exists but before initialize reads the meta-data.
        org.robolectric.Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("TGSDK_FORCEUSETESTVIEW", "yes");
        TGSDK.initialize(activity, null);

        TGSDK.showAd(activity, "cp1");
        await(() -> ShadowDialog.getLatestDialog() != null);
        // The forced view lists every SDK name ADPlatform knows, not only those of cp1.
        assertEquals(ADPlatform.ADSDK_NAMES.length, findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getAdapter().getCount());
    }

    /**
     * Collects the event field of each ad test report, holding server.requests' lock while the
     * server thread may still be appending.
     */
    private List<String> adTestEvents() throws Exception {
        List<String> tests = new ArrayList<>();
        synchronized (server.requests) {
            for (org.json.JSONObject report : server.requests) if (report.has("event")) tests.add(report.getString("event"));
        }
        return tests;
    }

    /**
     * Depth-first search that returns the first ListView under view, or null when there is none.
     */
    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void theConsentDialogStoresTheAnswerAndThePreloadGoesOn() throws Exception {
        // The consent block in the config makes the preload wait on a dialog.
        server = TGSDKTestSupport.startServer("{" + SCENES + ",\"consent\":{\"title\":\"Ads\",\"message\":\"Personal ads?\",\"accept\":\"Yes\",\"deny\":\"No\"}}");
        activity = Robolectric.buildActivity(Activity.class).create().get();
        TGSDK.initialize(activity, null);
        TGSDK.preloadAd(activity, preloadListener);
        await(() -> ShadowDialog.getLatestDialog() != null);
        // No adapter is preloaded while the dialog is open.
        assertFalse(events.contains("preloaded yoads"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> events.contains("interstitial yoads"));
        // The answer is stored and read back as no.
        assertEquals("no", TGSDK.getUserGDPRConsentStatus());
    }

    @Test
    public void lifecycleCallsReachTheAdapters() throws Exception {
        preload("{" + SCENES + "}");
        // Waits for shenqiad first, so the false below comes from the lifecycle calls and not from
        // an unfinished preload.
        await(() -> TGSDK.couldShowAd("cp3", "shenqiad"));
        TGSDK.onPause(activity);
        TGSDK.onResume(activity);
        TGSDK.onDestroy(activity);
        // After onDestroy the adapter no longer reports that it can show.
        assertFalse(TGSDK.couldShowAd("cp3", "shenqiad"));
    }
}
