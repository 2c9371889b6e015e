/*
 * Tests the APK download flow of a clicked ad: AdWebClient and PackageAddReceiver enqueue starts
 * of DownloadService, and the tests pass those intents to ServiceControllers so the service runs.
 * Reports reach an AdServer that is started before each test and stopped after it. nextStart
 * drains the application's start queue until it finds a given component, and network switches the
 * connectivity type, broadcasts the change and runs the main looper so receivers react before the
 * test reads the queue. fetch drives DownloadManager directly and records its callbacks as
 * strings, so retries, waits and resumes can be compared as a list. Files are located through
 * DownloadManager.fileOf.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.altavel.adsdk.download.DownloadCallback;
import com.altavel.adsdk.download.DownloadManager;
import com.altavel.adsdk.download.DownloadRequest;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;

import altavelserver.AdServer;
import altavelserver.AppDownloads;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The APK of a clicked ad is downloaded, installed, and its install reports go out. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Package name used for the installed app in the package-added, launch and fallback tests.
     */
    private static final String PKG = AppDownloads.PACKAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = StandInRun.start(app);
        base = server.url();
        AppDownloads.apk();
        // A device has one storage; here DownloadService.downloadDir keeps the first test's.
        ShadowEnvironment.setExternalStorageDirectory(new File(DownloadService.downloadDir).getParentFile().getParentFile().toPath());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * True once the server has recorded at least one request for the path.
     */
    private boolean got(String path) {
        return !server.received(path).isEmpty();
    }

    /**
     * Reads the service queue when the class is a Service and the activity queue otherwise, and
     * drops every intent for another component on the way; returns null once the queue is empty,
     * so later calls no longer see the dropped intents.
     */
    private Intent nextStart(Class<?> component) {
        for (Intent i; (i = Service.class.isAssignableFrom(component) ? shadowOf(app).getNextStartedService()
                : shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(component.getName())) return i;
        }
        return null;
    }

    /**
     * The broadcast alone does not run receivers under Robolectric's paused main looper; idle()
     * runs them before the caller inspects started intents.
     */
    private void network(int type) {
        StandInRun.network(app, type, "");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void apkAdIsDownloadedInstalledAndReportedForItsPackage() throws Exception {
        AdEntity ad = new AdEntity(); // no pkg: the package comes from the APK
        ad.appName = "Demo App";
        ad.downSuccUrls.add(base + "/track/downsucc");
        ad.installSuccUrls.add(base + "/track/installsucc");
        ad.appActiveUrls.add(base + "/track/appactive");
        AdWebClient client = new AdWebClient(app);
        client.setAd(ad);
        // Starting a page load at the APK URL is what makes the client enqueue the DownloadService
        // start taken on the next line.
        client.onPageStarted(new WebView(app), base + AppDownloads.APK_PATH, null);

        // startId 1 is given here and startId 2 to the later package-added intent, both on this
        // same controller.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The queue was just emptied of the DownloadService intent, so null means no gdService
        // start was also enqueued.
        assertNull(shadowOf(app).getNextStartedService()); // no gdService beside a started DownloadService
        StandInRun.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the APK through a content URI of the SDK's file provider.
        assertEquals("com.altavel.adsdk.fileprovider", install.getData().getAuthority());
        // The saved file must match the server's APK byte for byte.
        assertArrayEquals(AppDownloads.apk(), Files.readAllBytes(DownloadManager.fileOf(base + AppDownloads.APK_PATH).toPath()));
        StandInRun.await(() -> got("/track/downsucc"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StandInRun.await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        // Turning wifi on after the download finished must not enqueue a new DownloadService
        // start.
        network(ConnectivityManager.TYPE_WIFI);
        assertNull(nextStart(DownloadService.class)); // the finished download is not started again

        // A MAIN/LAUNCHER activity is registered for PKG so the SDK can find something to launch
        // after the install.
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // Idling after the package-added broadcast lets the receiver enqueue the DownloadService
        // intent checked below.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent added = nextStart(DownloadService.class);
        assertEquals("d", added.getStringExtra("action"));
        service.withIntent(added).startCommand(0, 2);
        StandInRun.await(() -> got("/track/installsucc"));
        // Moves the main looper clock on by three seconds so that work posted to it within that
        // time runs, here the launch of the installed app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        StandInRun.await(() -> got("/track/appactive"));
    }

    @Test
    public void theFallbackServiceReportsTheInstallOfAnAdWithoutPackage() throws Exception {
        AdEntity ad = new AdEntity();
        ad.installSuccUrls.add(base + "/track/installsucc");
        Record downloaded = new Record();
        downloaded.setPackageName(PKG);
        // The record is created from the ad, then updated with PKG, so the fallback service can
        // match it by package.
        DatabaseUtils.updateRecord(app, downloaded, new AdWebClient(app).createDownloadRecord(app, ad));
        Bundle extra = new Bundle();
        extra.putString("pkg", PKG);
        // gdService is started directly with the same "d" action and a bundle holding the package.
        Robolectric.buildService(gdService.class, new Intent().putExtra("action", "d").putExtra("extra", extra))
                .create().startCommand(0, 1);
        StandInRun.await(() -> got("/track/installsucc"));
    }

    @Test
    public void downloadPausedOnMobileDataResumesWhenTheNetworkComesBack() throws Exception {
        AdEntity ad = new AdEntity();
        ad.landingPage = base + "/app/missing.apk"; // not finished: the server answers 404 for now
        long id = new AdWebClient(app).createDownloadRecord(app, ad);
        // hidedtip is passed as 1.
        Intent start = new Intent(app, DownloadService.class).putExtra("action", "b").putExtra("id", id)
                .putExtra("hidedtip", 1);
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);

        // On mobile data the service enqueues NetworkChangeActivity, and its dialog's positive
        // button must start DownloadService again for the same record id.
        network(ConnectivityManager.TYPE_MOBILE);
        Intent ask = nextStart(NetworkChangeActivity.class);
        NetworkChangeActivity activity = Robolectric.buildActivity(NetworkChangeActivity.class, ask).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id, nextStart(DownloadService.class).getLongExtra("id", -1));
        assertTrue(activity.isFinishing());

        // Back on wifi the same record is restarted with no dialog.
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(id, nextStart(DownloadService.class).getLongExtra("id", -1));

        // The part fetched before the pause (here 100 zero bytes) stays; only the rest is fetched.
        String url = base + AppDownloads.APK_PATH + "?resume";
        // Cloned so that zeroing its first bytes below leaves the array returned by
        // AppDownloads.apk() untouched.
        byte[] apk = AppDownloads.apk().clone();
        File file = DownloadManager.fileOf(url);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[100]);
        List<String> events = fetch(url, 0);
        StandInRun.await(() -> events.contains("complete " + file.getPath()));
        // Expected file: the APK with bytes 0 to 99 set to zero; had the whole file been fetched
        // again, those bytes would hold the APK's own first 100 bytes.
        System.arraycopy(new byte[100], 0, apk, 0, 100);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void serviceRestartedByTheAlarmResumesUnfinishedDownloads() throws Exception {
        AdEntity ad = new AdEntity();
        // The ?restart query gives this download its own URL and file, and lets the final check
        // find its request on the server.
        ad.landingPage = base + AppDownloads.APK_PATH + "?restart";
        ad.packageName = PKG;
        new AdWebClient(app).createDownloadRecord(app, ad);
        // The start-up action is sent straight to PackageAddReceiver, which must enqueue a
        // DownloadService start with no action extra.
        new PackageAddReceiver().onReceive(app, new Intent("altavel_action_start_up"));
        Intent restart = nextStart(DownloadService.class);
        assertNull(restart.getStringExtra("action"));
        Robolectric.buildService(DownloadService.class, restart).create().startCommand(0, 1);
        // The install activity appearing shows that the service, started without an action, picked
        // up the unfinished record.
        StandInRun.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        assertTrue(got(AppDownloads.APK_PATH + "?restart"));
    }

    @Test
    public void failedDownloadIsRetriedItsRetryTimesThenDropped() throws Exception {
        // With retryTime 1 the request is tried twice; each 404 gives a retry event, and between
        // them there is one wait.
        List<String> events = fetch(base + "/app/missing.apk", 1);
        StandInRun.await(() -> events.size() == 3);
        // After the third event, sleeping and idling gives any further event time to arrive, so
        // the exact list below also proves nothing came after it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("retry 1 HTTP 404", "waiting", "retry 2 HTTP 404"), events);
        // Two 404 requests reached the server: the first try and the single retry.
        assertEquals(2, server.received("/app/missing.apk").size());
    }

    /** Adds a request for the URL, retried retryTime times at once; its events are recorded. */
    private static List<String> fetch(String url, int retryTime) {
        // Each call builds its own DownloadManager with one worker thread; onProgress records
        // nothing, so events holds only waits, completions, cancels and retries.
        final List<String> events = new ArrayList<>();
        new DownloadManager.Builder().context(RuntimeEnvironment.getApplication()).threadPoolSize(1).build()
                .add(new DownloadRequest.Builder().url(url).retryTime(retryTime).downloadCallback(new DownloadCallback() {
                    public void onWaiting(int downloadId, long waitTime) {
                        events.add("waiting");
                    }

                    public void onProgress(int downloadId, long downloadedBytes, long totalBytes) {
                    }

                    public void onComplete(int downloadId, String filePath) {
                        events.add("complete " + filePath);
                    }

                    public void onCancel(int downloadId) {
                        events.add("cancel");
                    }

                    public void onRetry(int downloadId, int error, String errorMsg) {
                        events.add("retry " + error + " " + errorMsg);
                    }
                }).build());
        return events;
    }
}
