/*
 * Tests how ad clicks are handled under Robolectric against an AdServer: a loaded native ad is
 * clicked, AdWebClient sends page links to AdActivity, AdActivity decides what to open, and an APK
 * link starts DownloadService. Every test shares the RuntimeEnvironment application, and its
 * shadow keeps queues of started services and activities. Each getNextStarted call removes one
 * intent from such a queue, while peek leaves it in place. The helper handles makes a URL
 * resolvable, and open builds AdActivity with the extras it reads, so a test only has to vary the
 * URL and the deep link.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import altavelserver.AdServer;
import altavelserver.AppDownloads;

/**
 * A two-step click fetches the click id and the real URL; the landing page tries the deep link
 * first, then another scheme, then shows the page; APK links are downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickHandlingTest {
    /**
     * One application object for all tests; shadowOf(app) reads the services and activities the
     * code under test asked it to start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void twoStepClickFillsTheClickIdAndDownloadsTheRealUrl() throws Exception {
        // The AdServer answers the ad request and the click here, and server.url() is the prefix
        // expected in the record's URLs.
        AdServer server = StandInRun.start(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<NativeAdInfo> ads = new ArrayList<>();
        // The listener only collects loaded ads; onFail records nothing, so a failed load leaves
        // the list empty.
        AdNative adNative = new AdNative(activity, "download-app", new AdNativeListener() {
            public void onSuccess(String msg, NativeAdInfo ad) {
                ads.add(ad);
            }

            public void onFail(String msg) {
            }
        });
        adNative.loadAd();
        // Waiting for the list to be non-empty keeps ads.get(0) below from throwing on an empty
        // list.
        StandInRun.await(() -> !ads.isEmpty());
        View view = new View(activity);
        // The click is wired to this plain View, so performClick runs the SDK's click path.
        adNative.registerView(view, ads.get(0));
        view.performClick();

        // peekNextStartedService is used in the wait so the intent stays queued for
        // getNextStartedService on the next line.
        StandInRun.await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Record record = DatabaseUtils.getRecord(app, service.getLongExtra("id", -1));
        // The click id is what remains once the known prefix is cut from the download URL; for
        // example server.url() + APK_PATH + "?cid=CLK42" leaves "CLK42", which must match CLK
        // followed by digits.
        String clickId = record.getDownloadUrl().replace(server.url() + AppDownloads.APK_PATH + "?cid=", "");
        assertTrue(clickId.matches("CLK\\d+"));
        // Both report URLs must carry the same click id, which shows the id from the first step is
        // put into every URL of the record.
        assertEquals(server.url() + "/track/downsucc?cid=" + clickId, record.getDownloadedReportUrls());
        assertEquals(server.url() + "/track/installsucc?cid=" + clickId, record.getInstallSuccUrls());
        server.stop();
    }

    private void handles(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.other";
        info.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    /**
     * setup() runs the activity through create, start and resume, so by the time open returns
     * AdActivity has already picked a target and possibly finished; deepLink may be null.
     */
    private AdActivity open(String url, String deepLink) {
        Intent intent = new Intent(app, AdActivity.class).putExtra("url", url).putExtra("dplink", deepLink)
                .putExtra("pkg", "com.example.demoapp").putExtra("appname", "Demo")
                .putExtra("downsucc ", new ArrayList<>(Arrays.asList("http://t/ds")))
                .putExtra("installsucc", new ArrayList<>(Arrays.asList("http://t/is")));
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    @Test
    public void linkInTheAdsPageOpensTheLandingPageAndTheAdStays() {
        AdEntity ad = new AdEntity();
        ad.deepLink = "demo://open";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdWebClient client = new AdWebClient(activity);
        client.setAd(ad);
        // True means the client handles the link itself instead of loading it in the ad's WebView,
        // and opens it in AdActivity.
        assertTrue(client.shouldOverrideUrlLoading(new WebView(activity), "http://ads.example/page"));
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("http://ads.example/page", landing.getStringExtra("url"));
        // The deep link comes from the ad set on the client, not from the clicked URL.
        assertEquals("demo://open", landing.getStringExtra("dplink"));
    }

    @Test
    public void deepLinkFirstThenSchemeThenLandingPage() {
        // Both the deep link and the market URL are made resolvable, so the first open must prefer
        // the deep link.
        handles("demo://open");
        handles("market://details?id=x");
        AdActivity activity = open("market://details?id=x", "demo://open");
        ShadowActivity shadow = shadowOf(activity);
        // The started intent is read from the activity's own shadow, and finishing shows
        // AdActivity hands off instead of showing a page.
        assertEquals("demo://open", shadow.getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // With an unresolvable deep link, the second choice is the url extra itself when an app
        // can open it.
        activity = open("market://details?id=x", "none://x");
        assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        activity = open("http://ads.example/page", "none://x");
        assertFalse(activity.isFinishing());
        WebView page = (WebView) shadowOf(activity).getContentView();
        assertEquals("http://ads.example/page", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void apkLinkOnThePageStartsTheDownloadWithTheAdsReports() {
        // A null deep link goes straight to the page.
        AdActivity activity = open("http://ads.example/page", null);
        WebView page = (WebView) shadowOf(activity).getContentView();
        // The WebViewClient installed on the page's WebView must take over the .apk link.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://ads.example/app.apk"));

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("b", service.getStringExtra("action"));
        // The record looked up by the service's id extra holds the APK URL together with the
        // package and report URLs passed to open.
        Record record = DatabaseUtils.getRecord(app, service.getLongExtra("id", -1));
        assertEquals("http://ads.example/app.apk", record.getDownloadUrl());
        assertEquals("com.example.demoapp", record.getPackageName());
        assertEquals("http://t/ds", record.getDownloadedReportUrls());
        assertEquals("http://t/is", record.getInstallSuccUrls());
    }
}
