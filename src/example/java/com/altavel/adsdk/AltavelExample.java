/*
 * Drives the altavel ad SDK end to end under Robolectric in one JUnit test, with an AdServer
 * instance answering the SDK's requests. The single run method first points Constants.configUrl at
 * that server and inits AdManager. It then builds AppActivity and NewsActivity, whose onCreate
 * methods create every ad object and start its load. After that, run plays the device's and the
 * user's parts in a fixed order, pumping the main looper through waitFor, tap and idle calls so
 * that replies posted from the SDK's threads get delivered. Small helpers search the view tree,
 * pull DownloadService starts from the service queue and fire a WebView's page events.
 */
package com.altavel.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.calbetor.activity.AdVideoActivity;
import com.calbetor.builder.FeedSlot;
import com.calbetor.feed.LooadFeed;
import com.calbetor.imp.JMobFeedAd;
import com.calbetor.imp.JMobFeedVideoAd;
import com.calbetor.listener.OnFeedListener;
import com.calbetor.listener.OnFeedVideoListener;
import com.calbetor.video.jmvideoplay.JMMediaManager;
import com.calbetor.video.jmvideoplay.JMobVideoPlayer;
import com.calbetor.widget.MonitorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import altavelserver.AdServer;
import altavelserver.AppDownloads;

import java.time.Duration;
import java.util.List;

/**
 * An app with the altavel ad SDK, against the ad server stand-in. The app inits the SDK, shows
 * a banner AdView in its layout, requests and shows an InterstitialAd, loads and plays a VideoAd,
 * and taps a native ad of an app to download (two-step click, download, install reports); the
 * system's part there (running the download service, the installer, the package-added broadcast)
 * is done here too.
 * The page's part (its load finishing, its wzad calls) and the video's (prepared, completed) are
 * done here. Prints each listener callback and what the stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class AltavelExample {
    /**
     * App id passed to AdManager.init and to the ad objects, except the download native ad, which
     * is given its own id.
     */
    static final String APP_ID = "demo-app";

    /** The app's activity: a banner in its layout, an interstitial and a video ad. */
    public static class AppActivity extends Activity {
        /**
         * Package-visible so that run can reach into them after setup, for example banner.webView,
         * interstitial.webView and downloadView.
         */
        AdView banner;
        InterstitialAd interstitial;
        AdNative downloadAd;
        TextView downloadView;

        /**
         * Builds the layout first, then starts the interstitial request, the video load and the
         * download ad load. All of these complete asynchronously, so nothing is shown until run
         * pumps the main looper.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            // The banner sits in its own FrameLayout, and that box is what gets the full-width,
            // 100-pixel-high slot in the vertical root.
            FrameLayout bannerBox = new FrameLayout(this);
            banner = new AdView(this, APP_ID);
            banner.setAdLogo("http://logo.example/ad.png");
            banner.setCloseTiem(5);
            banner.setAdListener(new AdBannerListener() {
                @Override
                public void onAdShow(AdView adView) {
                    print("banner onAdShow");
                }

                @Override
                public void onAdError(String message) {
                    print("banner onAdError: " + message);
                }
            });
            bannerBox.addView(banner);
            root.addView(bannerBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            // The banner is in the window's view tree before any of the ad requests below are
            // made.
            setContentView(root);

            interstitial = new InterstitialAd(this, APP_ID);
            // The ready callback shows the interstitial at once from this activity. This is the
            // activity start that run later takes with getNextStartedActivity on AppActivity.
            interstitial.setListener(new InterstitialAdListener() {
                public void onInterstitialAdReady() {
                    print("interstitial onInterstitialAdReady, isAdReady=" + interstitial.isAdReady());
                    interstitial.show(AppActivity.this);
                }

                public void onInterstitialAdShow() {
                    print("interstitial onInterstitialAdShow");
                }

                public void onInterstitialAdClick() {
                    print("interstitial onInterstitialAdClick");
                }

                public void onInterstitialAdClose() {
                    print("interstitial onInterstitialAdClose");
                }

                public void onInterstitialAdFailed(String message) {
                    print("interstitial onInterstitialAdFailed: " + message);
                }
            });
            // The request is made only after setListener, so the ready and failure callbacks have
            // a listener to reach.
            interstitial.requestAd();

            // VideoAd is a singleton: initAd registers this activity and listener, and loadVideo
            // starts the fetch. onVideoAdReady calls playVideo right away, which produces the
            // activity start that run waits for under "video".
            VideoAd.getInstance().initAd(this, APP_ID, new VideoAdListener() {
                public void onVideoAdReady() {
                    print("video onVideoAdReady, isReady=" + VideoAd.getInstance().isReady());
                    VideoAd.getInstance().playVideo();
                }

                public void onVideoAdFailed(String errMsg) {
                    print("video onVideoAdFailed: " + errMsg);
                }

                public void onVideoAdStart() {
                    print("video onVideoAdStart");
                }

                public void onVideoAdProgress(int total, int progress) {
                    print("video onVideoAdProgress " + total + " " + progress);
                }

                public void onVideoAdClose() {
                    print("video onVideoAdClose");
                }

                public void onVideoAdComplete() {
                    print("video onVideoAdComplete");
                }
            });
            VideoAd.getInstance().loadVideo();

            // a native ad of an app to download (the stand-in makes app ids "download..." download ads)
            downloadView = new TextView(this);
            root.addView(downloadView);
            // The listener reads the downloadAd field, so it relies on onSuccess arriving only
            // after this assignment has happened.
            downloadAd = new AdNative(this, "download-app", new AdNativeListener() {
                public void onSuccess(String msg, NativeAdInfo info) {
                    print("download ad onSuccess: " + info.getTitle());
                    downloadView.setText(info.getTitle());
                    // run treats hasOnClickListeners on downloadView as the sign that registerView
                    // has run, and only then taps it.
                    downloadAd.registerView(downloadView, info);
                }

                public void onFail(String msg) {
                    print("download ad onFail: " + msg);
                }
            });
            downloadAd.loadAd();
        }
    }

    /**
     * The app's news screen: a splash ad over it at start, a native ad row, and a feed list with a
     * text-and-image item and a video item.
     */
    public static class NewsActivity extends Activity {
        /**
         * Package-visible so that run can wait on them and drive them. feedItem, videoItem and
         * video stay null until their feed load replies.
         */
        SplashAdView splash;
        AdNative nativeAd;
        TextView nativeRow;
        LinearLayout list;
        MonitorView feedItem;
        FrameLayout videoItem;
        JMobVideoPlayer video;

        /**
         * The list is added before the splash box, so in the FrameLayout the splash box draws over
         * the list until onAdClosed sets it to GONE.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            list = new LinearLayout(this);
            list.setOrientation(LinearLayout.VERTICAL);
            root.addView(list);
            final FrameLayout splashBox = new FrameLayout(this);
            root.addView(splashBox);
            setContentView(root);

            splash = new SplashAdView(this, splashBox, APP_ID, new SplashAdListener() {
                public void onAdShown() {
                    print("splash onAdShown");
                }

                public void onAdFailed(String message) {
                    print("splash onAdFailed: " + message);
                }

                public void onAdClosed() {
                    print("splash onAdClosed");
                    splashBox.setVisibility(View.GONE);
                }

                public void onAdTimeout() {
                    print("splash onAdTimeout");
                }
            });
            splash.setCloseTime(3);

            nativeRow = new TextView(this);
            list.addView(nativeRow);
            // Same pattern as the download ad: the listener uses the nativeAd field, and run waits
            // for nativeRow to gain a click listener before tapping it.
            nativeAd = new AdNative(this, APP_ID, new AdNativeListener() {
                public void onSuccess(String msg, NativeAdInfo ad) {
                    print("native onSuccess: " + ad.getTitle() + ", " + ad.getText() + ", " + ad.getImageUrl());
                    nativeRow.setText(ad.getTitle());
                    nativeAd.registerView(nativeRow, ad);
                }

                public void onFail(String msg) {
                    print("native onFail: " + msg);
                }
            });
            nativeAd.loadAd();

            // Two separate LooadFeed loads, one for the default FeedSlot and one for slot id
            // "fvideo". Their replies may arrive in either order, so run waits until both feedItem
            // and video are set.
            new LooadFeed(this, APP_ID, new FeedSlot.Builder().build()).loadAd(new LooadFeed.LooadFeedListener() {
                public void onError2(String message) {
                    print("feed onError2: " + message);
                }

                public void onAdsLoaded(List<JMobFeedAd> ads) {
                    // Only the first ad is used. An empty list would throw
                    // IndexOutOfBoundsException here.
                    JMobFeedAd ad = ads.get(0);
                    print("feed onAdsLoaded: " + ads.size() + " item, " + ad.getTitle() + ", " + ad.getImageUrls());
                    FrameLayout item = new FrameLayout(NewsActivity.this);
                    TextView title = new TextView(NewsActivity.this);
                    title.setText(ad.getTitle());
                    item.addView(title);
                    // The ad's MonitorView is added after the title, so it lies over the title as
                    // an 80-pixel overlay. The listener prints the reported flag for each show and
                    // click, and run taps this view.
                    feedItem = ad.getMonitorView();
                    feedItem.setOnFeedListener(new OnFeedListener() {
                        public void onAdShow(boolean reported, JMobFeedAd shown) {
                            print("feed onAdShow " + reported);
                        }

                        public void onAdClick(boolean reported, JMobFeedAd clicked) {
                            print("feed onAdClick " + reported);
                        }
                    });
                    item.addView(feedItem, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
                    list.addView(item);
                }
            });

            new LooadFeed(this, APP_ID, new FeedSlot.Builder().setSlotId("fvideo").build())
                    .loadAd(new LooadFeed.LooadFeedListener() {
                        public void onError2(String message) {
                            print("feed video onError2: " + message);
                        }

                        public void onAdsLoaded(List<JMobFeedAd> ads) {
                            print("feed video onAdsLoaded: " + ads.get(0).getTitle() + ", material " + ads.get(0).getMaterialType());
                            // The cast assumes the "fvideo" slot returns a JMobFeedVideoAd. Any
                            // other type would throw ClassCastException.
                            video = ((JMobFeedVideoAd) ads.get(0)).getVideoPlayer();
                            video.setFeedVideoAdListenner(new OnFeedVideoListener() {
                                public void onVideoStart(boolean reported, JMobFeedAd ad) {
                                    print("feed video onVideoStart " + reported);
                                }

                                public void onVideoImpression(boolean reported, JMobFeedAd ad) {
                                    print("feed video onVideoImpression " + reported);
                                }

                                public void onVideoComplete(JMobFeedAd ad) {
                                    print("feed video onVideoComplete");
                                }

                                public void onVideoError(int what, int extra) {
                                    print("feed video onVideoError " + what + " " + extra);
                                }

                                public void onAdClicked(boolean reported, JMobFeedAd ad) {
                                    print("feed video onAdClicked " + reported);
                                }
                            });
                            // videoItem is kept in a field so that run can check whether the
                            // player returned to it after full screen.
                            videoItem = new FrameLayout(NewsActivity.this);
                            videoItem.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
                            list.addView(videoItem);
                        }
                    });
        }
    }

    /**
     * Sends a down at (10,20) and an up at (12,22) one millisecond later. The small move keeps it
     * a tap, and idling the looper runs the click that the view posts after the up event.
     */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 12, 22, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(String line) {
        System.out.println(line);
    }

    /**
     * One-method interface, so that waits can be written as lambdas or as anonymous classes.
     */
    interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds (replies come from the SDK's threads). */
    static void waitFor(String what, Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        if (!condition.met()) {
            print("(no " + what + ")");
        }
    }

    /** The next start of DownloadService that the SDK asked for (the system runs it). */
    static Intent nextDownloadServiceStart() {
        // getNextStartedService removes each intent it returns. Starts of other services are
        // therefore dropped while scanning, and the method returns null once the queue is empty.
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (start != null && !start.getComponent().getClassName().equals(DownloadService.class.getName()));
        return start;
    }

    /**
     * Depth-first, pre-order search: the view itself is checked first, then each child in index
     * order. It returns the first match, or null if none is found.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What a device's WebView tells its client when a page given as data has loaded. */
    static void pageLoaded(WebView webView) {
        // Robolectric's WebView renders nothing and fires no page events, so onPageStarted and
        // then onPageFinished are called on the client the SDK installed.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "about:blank", null);
        client.onPageFinished(webView, "about:blank");
    }

    @Test
    public void run() throws Exception {
        final AdServer server = new AdServer();
        // the device is on Wi-Fi
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // mTypeName is set by reflection so that code reading the network's type name sees "WIFI",
        // matching the TYPE_WIFI constant.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Set before init, so that the configuration request started by init goes to this server.
        Constants.configUrl = server.url() + "/q/hq.php?";
        AdManager.getInstance().init(RuntimeEnvironment.getApplication(), APP_ID);
        // Waits until Constants.apiUrl equals server.url(), the value the config reply is expected
        // to set.
        waitFor("config", new Condition() {
            public boolean met() {
                return Constants.apiUrl.equals(server.url());
            }
        });
        print("init: ad host " + Constants.adUrl + ", api host " + Constants.apiUrl);

        // setup runs create, start and resume, so AppActivity's onCreate starts all of its loads
        // here.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        final AppActivity app = controller.get();
        waitFor("banner page", new Condition() {
            public boolean met() {
                return app.banner.webView != null;
            }
        });
        // The banner step is skipped if its WebView never appeared. The print shows the HTML
        // passed to loadDataWithBaseURL, and after pageLoaded the switcher is expected to hold
        // exactly one child.
        if (app.banner.webView != null) {
            print("banner page: " + shadowOf(app.banner.webView).getLastLoadDataWithBaseURL().data);
            pageLoaded(app.banner.webView);
            print("banner shown in its switcher: " + (app.banner.switcher.getChildCount() == 1));
        }

        waitFor("interstitial page", new Condition() {
            public boolean met() {
                return app.interstitial.webView != null;
            }
        });
        // After the page events, the listener's show() is expected to have started an activity
        // from app. That intent is then brought up as InterstitialAdActivity.
        pageLoaded(app.interstitial.webView);
        Intent shown = shadowOf(app).getNextStartedActivity();
        ActivityController<InterstitialAdActivity> interstitialScreen =
                Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup();
        // Calls the object the SDK registered under the "wzad" JavaScript name, as the page's
        // script would, and then presses the screen's close button.
        JavaScriptInterface page = (JavaScriptInterface) shadowOf(app.interstitial.webView).getJavascriptInterface("wzad");
        page.click("");
        interstitialScreen.get().closeButton.performClick();
        print("interstitial screen finishing: " + interstitialScreen.get().isFinishing());
        // Taking the screen through pause, stop and destroy runs the activity's teardown before
        // the video step starts.
        interstitialScreen.pause().stop().destroy();

        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        waitFor("video", new Condition() {
            public boolean met() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent video = shadowOf(app).getNextStartedActivity();
        if (video != null) {
            // The video plays in the same InterstitialAdActivity class, started from the video
            // intent whose "vurl" extra is printed.
            ActivityController<InterstitialAdActivity> videoScreen = Robolectric.buildActivity(InterstitialAdActivity.class, video).setup();
            InterstitialAdActivity player = videoScreen.get();
            print("video screen plays " + video.getStringExtra("vurl"));
            VideoView videoView = find(player.getWindow().getDecorView(), VideoView.class);
            // Robolectric's VideoView plays nothing, so the prepared and completion listeners that
            // the screen registered are called by hand. Between them come a seek to 1000 ms and
            // one second of idle.
            shadowOf(videoView).getOnPreparedListener().onPrepared(null);
            shadowOf(Looper.getMainLooper()).idle();
            videoView.seekTo(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shadowOf(videoView).getOnCompletionListener().onCompletion(null);
            shadowOf(Looper.getMainLooper()).idle();
            player.closeButton.performClick();
            print("video screen finishing: " + player.isFinishing());
            videoScreen.pause().stop().destroy();
        }

        // the user taps the download ad: the click id comes first, then the system runs the download service
        waitFor("download ad", () -> app.downloadView.hasOnClickListeners());
        tap(app.downloadView);
        // The intent is only peeked here; nextDownloadServiceStart then skips any other services
        // started before DownloadService.
        waitFor("download start", () -> shadowOf(app.getApplication()).peekNextStartedService() != null);
        Intent start = nextDownloadServiceStart();
        // startCommand(0, 1) passes flags 0 and start id 1. The package-added restart later reuses
        // this same service instance with start id 2.
        ServiceController<DownloadService> downloads = Robolectric.buildService(DownloadService.class, start)
                .create().startCommand(0, 1);
        // Prints the "action" extra and the "id" extra, which shows -1 when the intent has none.
        print("download service: " + start.getStringExtra("action") + " record " + start.getLongExtra("id", -1));
        // The installer is expected as the next activity started on the application, and its data
        // URI is printed.
        waitFor("installer", () -> shadowOf(app.getApplication()).peekNextStartedActivity() != null);
        print("downloaded, installer opened for " + shadowOf(app.getApplication()).getNextStartedActivity().getData());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            print("notification: " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // the user installs the app; the system tells the SDK's receiver, which restarts the service
        ComponentName installed = new ComponentName(AppDownloads.PACKAGE, AppDownloads.PACKAGE + ".Main");
        // Registering a MAIN/LAUNCHER activity for the package lets a launch intent for it
        // resolve, which the installed-app open at the end depends on.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installed, launcher);
        // The broadcast carries the package name as a "package:" URI. Idling delivers it, and the
        // service start that follows is picked up next.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + AppDownloads.PACKAGE)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent added = nextDownloadServiceStart();
        print("package added: service " + added.getStringExtra("action") + " " + added.getBundleExtra("extra"));
        // Hands the new intent to the same ServiceController as start id 2. The 3 s idle runs
        // delayed work, after which an activity start for the installed app is expected.
        downloads.withIntent(added).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        print("installed app opened: " + shadowOf(app.getApplication()).getNextStartedActivity().getComponent());
        // Waits until the server has at least one "/track/appactive" request.
        waitFor("install reports", () -> !server.received("/track/appactive").isEmpty());
        // the news screen: splash, native ad, feed with a video item (the device decodes a 3 s video)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        final NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        waitFor("splash page", () -> news.splash.webView != null);
        // Fires the splash page's load events, then closes the splash through its "wzad"
        // interface.
        pageLoaded(news.splash.webView);
        ((JavaScriptInterface) shadowOf(news.splash.webView).getJavascriptInterface("wzad")).close();
        waitFor("native ad", () -> news.nativeRow.hasOnClickListeners());
        tap(news.nativeRow);
        // The started activity's "url" extra shows where the native ad click leads.
        print("native click opens " + shadowOf(news.getApplication()).getNextStartedActivity().getStringExtra("url"));
        // Both feed loads have to reply before either item is tapped.
        waitFor("feed item", () -> news.feedItem != null && news.video != null);
        tap(news.feedItem);
        print("feed click opens " + shadowOf(news.getApplication()).getNextStartedActivity().getStringExtra("url"));
        // 1100 ms of idle after the tap lets delayed player work run before its state is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        print("feed video auto play: state " + news.video.currentState);
        // Robolectric never creates a surface, so the player's TextureView listener is given a new
        // 320 by 200 SurfaceTexture by hand. 1200 ms of idle follow.
        JMMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // A click on the surface container starts a landing activity, which is then built as
        // AdVideoActivity from that intent.
        news.video.surfaceContainer.performClick();
        Intent landing = shadowOf(news.getApplication()).getNextStartedActivity();
        ActivityController<AdVideoActivity> videoPage = Robolectric.buildActivity(AdVideoActivity.class, landing).setup();
        print("feed video click opens " + landing.getComponent().getClassName() + ", screen type " + news.video.screenType);
        // The scale view click is followed by a landscape qualifier and configurationChange, which
        // rotate the landing page.
        news.video.getScaleView().performClick();
        RuntimeEnvironment.setQualifiers("+land");
        videoPage.configurationChange();
        print("feed video full screen: screen type " + news.video.screenType);
        // There is one back press in landscape and one after returning to portrait. The print then
        // checks whether the page is finishing, the screen type, whether the player is back in
        // videoItem, and the list's row count.
        videoPage.get().onBackPressed();
        RuntimeEnvironment.setQualifiers("+port");
        videoPage.configurationChange();
        videoPage.get().onBackPressed();
        print("video landing page closed: " + videoPage.get().isFinishing() + ", screen type " + news.video.screenType
                + ", player back in its feed item: " + (news.video.getParent() == news.videoItem) + ", news rows " + news.list.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        print("feed video state " + news.video.currentState);
        // The sleep lets requests still running on other threads reach the server before its list
        // is printed.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        print("stand-in received:");
        for (String r : server.received) {
            // Each entry longer than 160 characters is cut to 160 and followed by "...".
            print("  " + (r.length() > 160 ? r.substring(0, 160) + "..." : r));
        }
        server.stop();
    }
}
