package mobi.oneway.sdk.utils.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import mobi.oneway.sdk.common.download.FileChecker;
import mobi.oneway.sdk.common.util.StorageUtils;
import mobi.oneway.sdk.example.AdPage;
import mobi.oneway.stub.OnewayServer;
import mobi.oneway.sdk.webview.WebViewApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private final OnewayServer server = new OnewayServer();

    public DownloaderTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** O7: tapping the notification pauses the download, tapping again resumes it; the APK opens. */
    @Test
    public void pausedDownloadResumesFromItsOffsetAndOpensTheApk() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdPage page = new AdPage(activity);
        WebViewApp.create(page, "http://127.0.0.1/ad.html");
        ShadowStatFs.registerStats(StorageUtils.getDownloadDir(activity), 1000, 1000, 1000);
        server.apkChunkDelay = 100;
        page.call("Intent", "launchDownloader", new JSONObject().put("apkUrl", server.url("/app.apk"))
                .put("apkFileName", "game.apk").put("sessionId", "s1").put("campaignId", "c1")
                .put("dm", 1).put("isNeedConfirm", false));
        page.await("\"DOWNLOAD_APK_START\",\"s1\",\"c1\"");
        String dir = StorageUtils.getDownloadDir(activity).getAbsolutePath();
        long deadline = System.currentTimeMillis() + 10000;
        while (FileChecker.getFileInfo(server.url("/app.apk"), dir, "game.apk") == null
                || FileChecker.getFileInfo(server.url("/app.apk"), dir, "game.apk").getDownloaded() == 0) {
            assertTrue(System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        tapNotification();
        page.await("\"DOWNLOAD_APK_ERROR\",\"s1\",\"c1\",1");
        server.apkChunkDelay = 0;
        tapNotification();
        page.await("\"DOWNLOAD_APK_FINISH\",\"s1\",\"c1\"");

        assertArrayEquals(server.apk, Files.readAllBytes(new File(dir, "game.apk").toPath()));
        String resumed = server.received().get(server.received().size() - 1);
        assertTrue(resumed, resumed.matches("GET /app.apk bytes=[1-9][0-9]*-" + (server.apk.length - 1)));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", open.getType());
        assertEquals("content", open.getData().getScheme());
    }

    private void tapNotification() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        notification.contentIntent.send();
    }
}
