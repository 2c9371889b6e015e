/*
 * Tests the APK downloader, started through the page's launchDownloader call against a local
 * server. It covers the notification actions that pause, resume and cancel, resuming from a byte
 * offset, and waiting while offline and restarting when connectivity returns. It also covers
 * picking up tasks saved in the oneway_downloader store when the web app starts. Each test first
 * resets static fields by reflection, and page() registers storage stats and creates the web app
 * on a fresh activity. Progress is seen through page events, the first notification's text and
 * actions, and the saved-task store, while idleUntil and networkChanged drive the main looper by
 * hand.
 */
package mobi.oneway.sdk.utils.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import com.liulishuo.okdownload.StatusUtil;

import mobi.oneway.sdk.common.AppContext;
import mobi.oneway.sdk.common.util.KeyValueStore;
import mobi.oneway.sdk.common.util.NetworkMonitor;
import mobi.oneway.sdk.common.util.StorageUtils;
import mobi.oneway.sdk.example.AdPage;
import mobi.oneway.stub.OnewayServer;
import mobi.oneway.sdk.webview.WebViewApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private final OnewayServer server = new OnewayServer();

    public DownloaderTest() throws Exception {
    }

    /** Robolectric gives each test a new application and folders; these statics would keep the last ones. */
    @Before
    public void forgetLastApplication() throws Exception {
        // The fields are looked up by name through reflection, so renaming any of these statics
        // makes every test here fail with NoSuchFieldException.
        forget(Downloader.class, "receiver");
        forget(WebViewApp.class, "instance");
        forget(NetworkMonitor.class, "receiver");
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    private static void forget(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AdPage page() {
        // Registers 1000 total, free and available blocks for the download folder so there is room
        // to write; startOfflineDownload replaces these with zero free blocks.
        ShadowStatFs.registerStats(StorageUtils.getDownloadDir(RuntimeEnvironment.getApplication()), 1000, 1000, 1000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdPage page = new AdPage(activity);
        // Creating the web app for the page is the step the saved-task test relies on to start the
        // stored download.
        WebViewApp.create(page, "http://127.0.0.1/ad.html");
        return page;
    }

    private void startDownload(AdPage page) throws Exception {
        page.call("Intent", "launchDownloader", new JSONObject().put("apkUrl", server.url("/app.apk"))
                .put("apkFileName", "game.apk").put("sessionId", "s1").put("campaignId", "c1")
                .put("dm", 1).put("isNeedConfirm", false));
        page.await("\"DOWNLOAD_APK_START\",\"s1\",\"c1\"");
    }

    /** Runs the main looper until done (10 s at most). */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            // Fails the test once ten seconds have passed; each round runs pending main-looper
            // work, then sleeps 20 ms so the background download threads can progress.
            assertTrue(System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private File startSlowDownload(AdPage page) throws Exception {
        // A 100 ms delay per chunk keeps the download in progress long enough to act on it.
        server.apkChunkDelay = 100;
        startDownload(page);
        String dir = StorageUtils.getDownloadDir(page.getContext()).getAbsolutePath();
        // Waits until the download library records a positive offset for this URL, folder and file
        // name, so some bytes are on disk and a later resume has an offset to continue from.
        idleUntil(() -> StatusUtil.getCurrentInfo(server.url("/app.apk"), dir, "game.apk") != null
                && StatusUtil.getCurrentInfo(server.url("/app.apk"), dir, "game.apk").getTotalOffset() > 0);
        return new File(dir, "game.apk");
    }

    /** A download fails while the device is offline (here for want of space): it waits for the network. */
    private NetworkInfo startOfflineDownload(AdPage page) throws Exception {
        // Keeps the current network info so the caller can restore it when the network returns.
        NetworkInfo online = connectivityManager().getActiveNetworkInfo();
        shadowOf(connectivityManager()).setActiveNetworkInfo(null);
        File dir = StorageUtils.getDownloadDir(page.getContext());
        // Zero free space makes the download fail while offline, which leaves it waiting for the
        // network as the notification text shows; space is restored before returning so the retry
        // can succeed.
        ShadowStatFs.registerStats(dir, 1000, 0, 0);
        startDownload(page);
        idleUntil(() -> text().endsWith("等待网络..."));
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
        return online;
    }

    /** The system's connectivity broadcast, delivered alone: what it starts runs at the next idle. */
    private static void networkChanged() {
        // Runs pending looper work first so that runOneTask handles only the broadcast.
        ShadowLooper.idleMainLooper();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** Tapping the notification pauses the download (a second ad page leaves it running), tapping again resumes (and saves) it; the APK opens. */
    @Test
    public void pausedDownloadResumesFromItsOffsetAndOpensTheApk() throws Exception {
        // The first page starts the download and a second page is created after it; the download
        // must keep running.
        File file = startSlowDownload(page());
        AdPage page = page();

        // The first tap pauses the download, reported as error code 1; the second resumes it,
        // leaving exactly one saved task until it finishes.
        notification().contentIntent.send();
        page.await("\"DOWNLOAD_APK_ERROR\",\"s1\",\"c1\",1");
        notification().contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(1, KeyValueStore.getInstance("oneway_downloader").getAll().size());
        // Removing the chunk delay lets the resumed download finish quickly.
        server.apkChunkDelay = 0;
        page.await("\"DOWNLOAD_APK_FINISH\",\"s1\",\"c1\"");

        assertArrayEquals(server.apk, Files.readAllBytes(file.toPath()));
        String resumed = server.received().get(server.received().size() - 1);
        // The last request must ask for a byte range starting at a nonzero offset and ending at
        // the final byte index, length minus one.
        assertTrue(resumed, resumed.matches("GET /app.apk bytes=[1-9][0-9]*-" + (server.apk.length - 1)));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // When finished, the APK opens through a content URI with the package-archive MIME type,
        // and the saved task is removed.
        assertEquals("application/vnd.android.package-archive", open.getType());
        assertEquals("content", open.getData().getScheme());
        assertTrue(KeyValueStore.getInstance("oneway_downloader").getAll().isEmpty());
    }

    @Test
    public void cancelFromTheNotificationDeletesTheFileAndTheSavedTask() throws Exception {
        AdPage page = page();
        File file = startSlowDownload(page);
        assertEquals(1, KeyValueStore.getInstance("oneway_downloader").getAll().size());

        // The first notification action cancels: it reports error code 0, deletes the partial
        // file, clears the saved task and removes the notification.
        notification().actions[0].actionIntent.send();
        page.await("\"DOWNLOAD_APK_ERROR\",\"s1\",\"c1\",0");

        assertFalse(file.exists());
        assertTrue(KeyValueStore.getInstance("oneway_downloader").getAll().isEmpty());
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    /** A download that waits for the network stays waiting while offline and restarts once when it is back. */
    @Test
    public void waitingDownloadRestartsOnceWhenTheNetworkIsBack() throws Exception {
        AdPage page = page();
        NetworkInfo online = startOfflineDownload(page);
        // A connectivity broadcast while still offline leaves the download waiting.
        networkChanged();
        assertTrue(text(), text().endsWith("等待网络..."));

        shadowOf(connectivityManager()).setActiveNetworkInfo(online);
        networkChanged();
        page.await("\"DOWNLOAD_APK_FINISH\",\"s1\",\"c1\"");
        // One more broadcast after the finish must not restart the download: the notification
        // keeps its completed text.
        networkChanged();
        assertEquals("下载完成", text());
    }

    /** "取消" cancels a download waiting for the network too, and the network's return leaves it cancelled. */
    @Test
    public void cancelWhileWaitingForTheNetworkIsKept() throws Exception {
        AdPage page = page();
        NetworkInfo online = startOfflineDownload(page);
        notification().actions[0].actionIntent.send();
        page.await("\"DOWNLOAD_APK_ERROR\",\"s1\",\"c1\",0");
        assertTrue(KeyValueStore.getInstance("oneway_downloader").getAll().isEmpty());
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());

        shadowOf(connectivityManager()).setActiveNetworkInfo(online);
        // The network's return posts no new notification for the cancelled task.
        networkChanged();
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void savedTaskIsDownloadedWhenTheWebAppStarts() throws Exception {
        AppContext.set(RuntimeEnvironment.getApplication());
        // The task is stored before page() creates the web app, which then downloads it under its
        // saved session and content ids, s2 and c2.
        KeyValueStore.getInstance("oneway_downloader").put(server.url("/app.apk"), new DownloadInfo()
                .setUrl(server.url("/app.apk")).setFileName("saved.apk").setSid("s2").setContentId("c2").toJson());

        AdPage page = page();
        page.await("\"DOWNLOAD_APK_FINISH\",\"s2\",\"c2\"");

        assertArrayEquals(server.apk, Files.readAllBytes(
                new File(StorageUtils.getDownloadDir(page.getContext()), "saved.apk").toPath()));
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ConnectivityManager connectivityManager() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static String text() {
        // valueOf turns missing text into the string "null" instead of throwing.
        return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static Notification notification() {
        // Reads the first posted notification, which throws if none is posted; only one download
        // runs at a time in these tests.
        return shadowOf(notificationManager()).getAllNotifications().get(0);
    }
}
