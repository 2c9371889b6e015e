/*
 * Runs the SDK's init, banner, interstitial and video flows end to end under Robolectric, against
 * the AdServer started by StandInRun. The tests check the requests the server receives, the
 * listener events recorded in events and the activities that get started. They wait for background
 * work with StandInRun.await. Because Robolectric loads no pages and plays no media, they drive
 * the WebView and VideoView callbacks by hand.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.altavel.adsdk.animation.AnimeType;
import com.altavel.adsdk.animation.SwitchAnimeFactory;
import com.altavel.adsdk.imp.OnVideoAdStateListener;
import com.altavel.adsdk.utils.MD5;
import com.altavel.adsdk.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import altavelserver.AdServer;

/** Init, banner, interstitial and video through the SDK against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkJobsTest {
    private AdServer server;
    private Activity activity;
    /**
     * Listener callbacks as short strings in the order they arrive, compared as a whole by the
     * tests.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Each test starts from a freshly created activity and server, and stop shuts the server
        // down again.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StandInRun.start(activity);
        AdManager.lastCleanTime = 0; // a fresh app: no interstitial request in the last 6 s
    }

    @After
    public void stop() {
        server.stop();
    }

    /** What a device's WebView tells its client when a page given as data has loaded. */
    static void pageLoaded(WebView webView) {
        // Sends started and then finished, in the order a real load reports them.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "about:blank", null);
        client.onPageFinished(webView, "about:blank");
    }

    @Test
    public void initFetchesTheConfigHostsAndMakesTheFolders() throws Exception {
        // Points both hosts elsewhere, so the test can see init replace them with the server's
        // address.
        Constants.apiUrl = "https://api.adsdk.example";
        Constants.adUrl = "https://v.adsdk.example";
        // Cleared so the assertion below proves that init collected the device info again.
        DeviceInfo.deviceJson = null;
        AdManager.getInstance().init(activity, "app1");
        // Both hosts equal the server address only after init has handled the config reply.
        StandInRun.await(() -> server.url().equals(Constants.apiUrl) && server.url().equals(Constants.adUrl));
        assertTrue(server.received("/q/hq.php").get(0).contains("appid=app1"));
        // init must also create the download folder on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Altavel/Download").isDirectory());
        assertNotNull(DeviceInfo.deviceJson);
    }

    @Test
    public void bannerShowsItsAdWithPlaceholdersFilledAndReportsTheImpression() throws Exception {
        FrameLayout box = new FrameLayout(activity);
        final AdView banner = new AdView(activity, "app1");
        // The close value 7 and the logo URL must both appear in the banner page, filling its
        // placeholders.
        banner.setCloseTiem(7);
        banner.setAdLogo("http://logo.example/l.png");
        banner.setAdListener(new AdBannerListener() {
            public void onAdShow(AdView adView) {
                // Records whether the listener got this very banner back.
                events.add("show " + (adView == banner));
            }

            public void onAdError(String message) {
                events.add("error " + message);
            }
        });
        box.addView(banner);
        activity.setContentView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100));
        // Waits for both the page and the impression track, which arrive asynchronously.
        StandInRun.await(() -> banner.webView != null && !server.received("/track/imp").isEmpty());
        assertEquals("[show true]", events.toString());
        String page = shadowOf(banner.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<span>7</span>") && page.contains("http://logo.example/l.png"));
        assertTrue(server.received("/phone/get.php").get(0).contains("\"slotid\":\"banner\""));
        // Once the page reports that it has loaded, the switcher must hold exactly one child.
        pageLoaded(banner.webView);
        assertEquals(1, banner.switcher.getChildCount());
    }

    @Test
    public void interstitialIsReadyWhenItsPageLoadsAndShowsInItsActivity() throws Exception {
        final InterstitialAd ad = new InterstitialAd(activity, "app1");
        ad.setListener(new InterstitialAdListener() {
            public void onInterstitialAdReady() {
                events.add("ready");
            }

            public void onInterstitialAdShow() {
                events.add("show");
            }

            public void onInterstitialAdClick() {
                events.add("click");
            }

            public void onInterstitialAdClose() {
                events.add("close");
            }

            public void onInterstitialAdFailed(String message) {
                events.add("failed " + message);
            }
        });
        ad.requestAd();
        StandInRun.await(() -> ad.webView != null);
        // The interstitial request must ask for a 600 by 500 ad.
        assertTrue(server.received("/phone/get.php").get(0).contains("\"adw\":600,\"adh\":500"));
        // The ad is not ready until its page has loaded.
        assertFalse(ad.isAdReady());
        pageLoaded(ad.webView);
        assertTrue(ad.isAdReady());
        ad.show(activity);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), shown.getComponent().getClassName());
        // Builds the started screen from its intent, because Robolectric only records the start
        // and does not launch the screen.
        InterstitialAdActivity screen = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup().get();
        ((JavaScriptInterface) shadowOf(ad.webView).getJavascriptInterface("wzad")).close();
        // The page's close call through the wzad interface is handled through the main looper, so
        // the looper runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // No click happened, so none may be recorded.
        assertEquals("[ready, show, close]", events.toString());
    }

    /** A video listener that records ready, failed, start and complete. */
    private VideoAdListener videoEvents() {
        return new VideoAdListener() {
            public void onVideoAdReady() {
                events.add("ready");
            }

            public void onVideoAdFailed(String errMsg) {
                events.add("failed " + errMsg);
            }

            public void onVideoAdStart() {
                events.add("start");
            }

            public void onVideoAdProgress(int total, int progress) {
            }

            public void onVideoAdClose() {
                events.add("close");
            }

            public void onVideoAdComplete() {
                events.add("complete");
            }
        };
    }

    /** A file in the video cache, recorded as cached the given milliseconds ago. */
    private File cachedVideo(String tag, long age) throws Exception {
        // Tags are plain file names inside DownloadService.downloadDir.
        File file = new File(DownloadService.downloadDir + tag);
        file.getParentFile().mkdirs();
        file.createNewFile();
        PreferencesHelper.getInstance(activity).saveVideoCacheTag(tag);
        // Backdates the cache time, so the file's age decides whether loading removes it.
        PreferencesHelper.getInstance(activity).setVideoCacheTime(tag, System.currentTimeMillis() - age);
        return file;
    }

    @Test
    public void videoIsCachedThenPlaysInTheAdActivity() throws Exception {
        File hourOld = cachedVideo("hourold", 3600000L);
        // One file is an hour old and one is 25 hours old; loading must keep the first and delete
        // the second.
        File dayOld = cachedVideo("dayold", 25 * 3600000L);
        VideoAd video = VideoAd.getInstance().initAd(activity, "app1", videoEvents());
        video.loadVideo();
        StandInRun.await(() -> !events.isEmpty());
        assertEquals("[ready]", events.toString());
        assertTrue(video.isReady());
        assertTrue(hourOld.exists() && !dayOld.exists());
        String vurl = server.url() + "/media/video.mp4";
        // The video is saved under the MD5 of its URL, and the file must be 16384 bytes long.
        assertEquals(16384, new File(Environment.getExternalStorageDirectory(), "Altavel/Download/" + MD5.getMD5(vurl)).length());
        video.playVideo();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(vurl, play.getStringExtra("vurl"));
        // The intent must carry the video URL and hidedtip 1.
        assertEquals(1, play.getIntExtra("hidedtip", 0));
        // Playing uses up the loaded video, so it is no longer ready.
        assertFalse(video.isReady());
        InterstitialAdActivity screen = Robolectric.buildActivity(InterstitialAdActivity.class, play).setup().get();
        // The VideoView is the first child of the screen's private playerView, which the test
        // reads by reflection.
        VideoView player = (VideoView) ((ViewGroup) ReflectionHelpers.getField(screen, "playerView")).getChildAt(0);
        // The player is prepared by hand and moved to 1000 ms; then one second of main-looper time
        // lets the progress tracking run.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        player.seekTo(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandInRun.await(() -> !server.received("/track/vprogress").isEmpty());
        // Only checks that the first progress track has p=1 in its query.
        assertTrue(server.received("/track/vprogress").get(0).contains("&p=1&"));
    }

    @Test
    public void aVideoLoadedForAnotherAppReachesTheAppsStateListener() throws Exception {
        File dayOld = cachedVideo("dayold", 25 * 3600000L);
        VideoAd video = VideoAd.getInstance().initAd(activity, "app1", videoEvents());
        // A dynamic proxy records every call on the state listener as its method name followed by
        // its last argument.
        video.setStateListener((OnVideoAdStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnVideoAdStateListener.class}, (proxy, method, args) -> events.add(method.getName() + " " + args[args.length - 1])));
        video.loadVideoForApp("app9");
        StandInRun.await(() -> !events.isEmpty());
        // Loading for app9 must call onVideoPlay with app9 and must still delete the day-old file.
        assertEquals("[onVideoPlay app9]", events.toString());
        assertFalse(dayOld.exists());
    }

    @Test
    public void anH5VideoShowsAsAnInterstitialAndStarts() throws Exception {
        // With the app id h5-app, the server's reply leads to an interstitial screen instead of
        // the video player.
        VideoAd video = VideoAd.getInstance().initAd(activity, "h5-app", videoEvents());
        video.loadVideo();
        StandInRun.await(() -> !events.isEmpty());
        video.playVideo();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), shown.getComponent().getClassName());
        InterstitialAdActivity screen = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup().get();
        // Fifteen seconds of main-looper time run the screen's delayed tasks before close is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        screen.closeButton.performClick();
        assertEquals("[ready, start, close]", events.toString());
    }

    @Test
    public void anH5VideoOfAnSdkInitedWithTheApplicationContextShows() throws Exception {
        // Inits the SDK with the Application instead of an Activity.
        VideoAd video = VideoAd.getInstance().initAd(activity.getApplication(), "h5-app", videoEvents());
        video.loadVideo();
        StandInRun.await(() -> !events.isEmpty());
        video.playVideo();
        // start must already be reported when playVideo returns, before any screen is built.
        assertEquals("[ready, start]", events.toString());
        // The screen is started from the application, so the test finds it there rather than on
        // the activity.
        Intent shown = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void aBannerKeepsRefreshingWhenAnotherIsRemoved() throws Exception {
        FrameLayout box = new FrameLayout(activity);
        AdView first = new AdView(activity, "app1");
        AdView second = new AdView(activity, "app1");
        AdBannerListener answered = new AdBannerListener() {
            public void onAdShow(AdView adView) {
                events.add("show");
            }

            public void onAdError(String message) {
                events.add("error");
            }
        };
        first.setAdListener(answered);
        second.setAdListener(answered);
        box.addView(first);
        box.addView(second);
        activity.setContentView(box);
        // both requests answered: a banner's request that is still running drops an equal one
        StandInRun.await(() -> events.size() == 2);
        // Removing the second banner must not stop the first from loading; the first banner's new
        // request must be the third one.
        box.removeView(second);
        first.loadAd();
        StandInRun.await(() -> server.received("/phone/get.php").size() == 3);
    }

    @Test
    public void bannerSwitchAnimationsIncludeEveryType() {
        Set<Integer> types = new HashSet<>();
        // Collects the distinct results of 500 random draws.
        for (int i = 0; i < 500; i++) {
            types.add(SwitchAnimeFactory.randomAnimeType());
        }
        // The set must hold exactly these five types, no more and no fewer.
        assertEquals(new HashSet<>(Arrays.asList(AnimeType.ANIME_ROTATION, AnimeType.ANIME_T2B_TRANS,
                AnimeType.ANIME_L2R_TRANS, AnimeType.ANIME_FADE, AnimeType.ANIME_EYE)), types);
    }

    @Test
    public void aFailedAdRequestReachesTheBannerListener() throws Exception {
        // Port 1 on the loopback address, so the ad request fails.
        Constants.apiUrl = "http://127.0.0.1:1";
        FrameLayout box = new FrameLayout(activity);
        AdView banner = new AdView(activity, "app2");
        banner.setAdListener(new AdBannerListener() {
            public void onAdShow(AdView adView) {
                events.add("show");
            }

            public void onAdError(String message) {
                events.add("error");
            }
        });
        box.addView(banner);
        activity.setContentView(box);
        StandInRun.await(() -> !events.isEmpty());
        // Exactly one error and no show must be recorded.
        assertEquals("[error]", events.toString());
    }

    @Test
    public void aBannerTakenOutAndPutBackLoadsAgain() throws Exception {
        FrameLayout box = new FrameLayout(activity);
        AdView banner = new AdView(activity, "app1");
        box.addView(banner);
        activity.setContentView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100));
        StandInRun.await(() -> banner.webView != null);
        // Removing the banner and adding it back must trigger a second ad request.
        box.removeView(banner);
        box.addView(banner);
        StandInRun.await(() -> server.received("/phone/get.php").size() == 2);
    }

    @Test
    public void theSimIsSeenReadyWithoutTheRightToReadItsSubscriberId() throws Exception {
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The app has no permission to read the phone state, but the SIM is ready.
        shadowOf(phone).setReadPhoneStatePermission(false);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        // Reset so that the value can only come from collectDeviceInfo.
        DeviceInfo.simReady = false;
        DeviceInfo.collectDeviceInfo(activity);
        // si must be 1 even without the permission.
        assertEquals(1, DeviceInfo.deviceJson.getInt("si"));
    }

    @Test
    public void anInterstitialMadeOfflineLoadsOnceTheNetworkIsBack() throws Exception {
        // There is no active network when the ad is created.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        InterstitialAd ad = new InterstitialAd(activity, "app1");
        // The network comes back as Wi-Fi before the ad is requested.
        StandInRun.network(activity, ConnectivityManager.TYPE_WIFI, "WIFI");
        ad.requestAd();
        StandInRun.await(() -> ad.webView != null);
        assertTrue(server.received("/phone/get.php").get(0).contains("\"appid\":\"app1\""));
        pageLoaded(ad.webView);
        assertTrue(ad.isAdReady());
    }

    @Test
    public void anInterstitialShownWithoutListenerReleasesItsPageWhenClosed() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, "app1");
        ad.requestAd();
        StandInRun.await(() -> ad.webView != null);
        WebView page = ad.webView;
        pageLoaded(page);
        ad.show(activity);
        InterstitialAdActivity screen = Robolectric.buildActivity(InterstitialAdActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Closing without a listener must still finish the screen and destroy the ad's WebView.
        screen.closeButton.performClick();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    /** The video ad of the app, loaded and played: its screen, created. */
    private ActivityController<InterstitialAdActivity> playedVideo(String appId) throws Exception {
        VideoAd video = VideoAd.getInstance().initAd(activity, appId, videoEvents());
        video.loadVideo();
        StandInRun.await(() -> !events.isEmpty());
        video.playVideo();
        // Builds and sets up the screen from the intent that playVideo started.
        return Robolectric.buildActivity(InterstitialAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    @Test
    public void anH5VideosPageLoadedDuringTheCountdownReportsItsShowAndMayCloseBeforeTheCountdownEnds() throws Exception {
        ActivityController<InterstitialAdActivity> screen = playedVideo("h5-app");
        WebView page = ReflectionHelpers.getField(screen.get(), "webView");
        // Reporting full progress during the countdown makes the screen load the page's getShowUrl
        // script.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals("javascript:getShowUrl()", shadowOf(page).getLastLoadedUrl());
        ((JavaScriptInterface) shadowOf(page).getJavascriptInterface("wzad")).close();
        // Runs the close call that was posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        // Destroys the screen and then runs its delayed tasks, so any task that fires after
        // destroy and throws fails the test.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    @Test
    public void aVideoThatFailsToPlayTellsItsCloseOnce() throws Exception {
        ActivityController<InterstitialAdActivity> screen = playedVideo("app1");
        VideoView player = (VideoView) ((ViewGroup) ReflectionHelpers.getField(screen.get(), "playerView")).getChildAt(0);
        // A play error on the player must finish the screen.
        shadowOf(player).getOnErrorListener().onError(null, 1, 0);
        assertTrue(screen.get().isFinishing());
        // Destroying the screen afterwards must not report close a second time.
        screen.pause().stop().destroy();
        assertEquals("[ready, failed 播放失败, close]", events.toString());
    }

    @Test
    public void adPagesReadNoFilesAndTheLandingPageAsksTheUserBeforeItGetsTheLocation() throws Exception {
        // Both the WZAdWebView and the video screen's page must refuse file access.
        assertFalse(new WZAdWebView(activity).getSettings().getAllowFileAccess());
        WebView page = ReflectionHelpers.getField(playedVideo("app1").get(), "webView");
        assertFalse(page.getSettings().getAllowFileAccess());
        final List<Boolean> granted = new ArrayList<>();
        // A landing page that asks for the location gets no answer until the user decides.
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://lpg.example",
                (origin, allow, retain) -> granted.add(allow));
        assertTrue(granted.isEmpty());
        // Denying in the dialog must answer false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false), granted);
    }
}
