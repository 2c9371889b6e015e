/*
 * Runs the whole SDK in Robolectric. The ad page calls each bridge port in turn through
 * AdPage.call, while the host side plays the user and the system: it sends a broadcast, closes or
 * confirms dialogs, and registers installed apps so intents resolve. AdPage.call blocks until that
 * call's onCallback script arrives. Steps that start background work then wait for a named event
 * with page.await before the next step, so their order matters. Later calls reuse earlier results,
 * such as the cached file's path. At the end the local OnewayServer's request log is printed and
 * the server stopped.
 */
package mobi.oneway.sdk.example;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import mobi.oneway.sdk.common.util.StorageUtils;
import mobi.oneway.stub.OnewayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The web ad page's part. Its JS calls each port through the bridge; every callback and event
 * the page receives is printed ("page <-"), with what the host and the stand-in server saw.
 */
@RunWith(RobolectricTestRunner.class)
public class OnewayExample {
    /**
     * Robolectric's application, shared by every step: broadcasts, package manager, notifications
     * and started activities are all read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void host(String text) {
        System.out.println("host: " + text);
    }

    /**
     * Registers a ResolveInfo for the intent, so the package manager resolves it to that package
     * and activity; without it the SDK would find no app for the intent.
     */
    private void installed(String pkg, Intent intent, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = activity;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void run() throws Exception {
        // Serves /ad.html, /creative.png, /api, /app.apk and /landing.html to the SDK, and records
        // each request it gets for the closing printout.
        OnewayServer server = new OnewayServer();
        // Robolectric's file system reports no free space; the download engine checks it.
        ShadowStatFs.registerStats(StorageUtils.getDownloadDir(app), 100000, 100000, 100000);
        // Show creates the activity, makes the page its content and hands it to WebViewApp;
        // printing is turned on only afterwards.
        AdPage page = AdPage.show(server.url("/ad.html"));
        page.print = true;

        System.out.println("== AdPlacement");
        page.call("AdPlacement", "setPlacementState", "READY", "session1");
        page.call("AdPlacement", "setDefaultPlacement", 1, "session1");
        page.call("AdPlacement", "isFullVisible", "session1");

        System.out.println("== Broadcast");
        // The listener name "ping" is the handle for removing it later; the array lists the
        // actions it should receive.
        page.call("Broadcast", "addBroadcastListener", "ping", new JSONArray().put("mobi.oneway.example.PING"));
        host("sends broadcast mobi.oneway.example.PING");
        app.sendBroadcast(new Intent("mobi.oneway.example.PING").putExtra("from", "host"));
        // The broadcast is delivered through the main looper, so the event only shows up once
        // await idles it.
        page.await("\"BROADCAST\"");
        page.call("Broadcast", "removeBroadcastListener", "ping");

        System.out.println("== Buffer");
        // The download runs in the background; the file-info, hash and path calls below need
        // DOWNLOAD_END first.
        page.call("Buffer", "download", server.url("/creative.png"), "creative1");
        page.await("\"DOWNLOAD_END\"");
        page.call("Buffer", "getFileInfo", "creative1");
        page.call("Buffer", "getFiles");
        // Result turns the callback into ["OK", path], so index 1 is the file path that
        // getFileHash takes next.
        String path = AdPage.result(page.call("Buffer", "getFilePath", "creative1")).getString(1);
        page.call("Buffer", "getFileHash", path);
        page.call("Buffer", "getHash", "creative1");
        // Fetching the file info again right after the delete prints the Buffer port's answer for
        // an id that has no file.
        page.call("Buffer", "deleteFile", "creative1");
        page.call("Buffer", "getFileInfo", "creative1");
        // An id with a parent-directory part; the printed callback shows how the Buffer port
        // answers it.
        page.call("Buffer", "download", server.url("/creative.png"), "../outside");

        System.out.println("== Http");
        // Headers go as an array of [name, value] pairs. The request's id comes first, so the
        // await below can match its own event by that id.
        page.call("Http", "get", "get1", server.url("/api?placement=1"),
                new JSONArray().put(new JSONArray().put("X-Page").put("example")), 5000, 5000);
        page.await("\"get1\",\"http");
        page.call("Http", "head", "head1", server.url("/app.apk"), null, 5000, 5000);
        page.await("\"head1\",\"http");
        page.call("Http", "post", "post1", server.url("/api?getCampaign=1"), "{\"placement\":1}", null, 5000, 5000);
        page.await("\"post1\",\"http");
        // A path the server does not serve, so the printed event shows a failed request.
        page.call("Http", "get", "get2", server.url("/missing"), null, 5000, 5000);
        page.await("\"get2\",\"http");

        System.out.println("== Intent");
        // Without "outside" the page opens in the SDK, which shows a dialog; the host closes it,
        // and DOWNLOAD_CONFIRM_CLOSED must arrive before the next step.
        page.call("Intent", "launchWeb", new JSONObject().put("url", server.url("/landing.html")));
        page.await("DOWNLOAD_CONFIRM_SHOWN");
        host("shows " + ShadowDialog.getLatestDialog().getClass().getSimpleName() + "; the user closes it");
        ShadowDialog.getLatestDialog().dismiss();
        page.await("DOWNLOAD_CONFIRM_CLOSED");
        // With "outside" set, no dialog is awaited; the host reads the activity that was started
        // instead.
        page.call("Intent", "launchWeb", new JSONObject().put("url", server.url("/landing.html")).put("outside", true));
        host("started " + shadowOf(app).getNextStartedActivity());

        installed("com.example.shop", new Intent(Intent.ACTION_VIEW, Uri.parse("shop://item/7")), "com.example.shop.Main");
        page.call("Intent", "launchSchemes", new JSONArray().put("missing://x").put("shop://item/7"));
        host("started " + shadowOf(app).getNextStartedActivity());

        page.call("Intent", "launchDownloader", new JSONObject().put("apkUrl", server.url("/app.apk"))
                .put("downloadTitle", "Game").put("apkFileName", "game.apk").put("caseName", "Game")
                .put("sessionId", "session1").put("campaignId", "campaign1").put("dm", 1).put("threads", 1));
        // The download needs the user's consent: the latest alert dialog is the confirmation, and
        // its positive button starts the download.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        host("asks \"" + shadowOf(confirm).getMessage() + "\"; the user taps yes");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        page.await("DOWNLOAD_APK_FINISH");
        // Get(0) takes the first notification posted, and throws if the download posted none.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        host("notification \"" + notification.extras.get(Notification.EXTRA_TITLE) + "\": "
                + notification.extras.get(Notification.EXTRA_TEXT));
        host("started " + shadowOf(app).getNextStartedActivity());

        // Both the installed package and a resolvable main intent are registered, so launchApp can
        // find the game and start it.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(game);
        installed("com.example.game", new Intent(Intent.ACTION_MAIN).setPackage("com.example.game"), "com.example.game.Main");
        page.call("Intent", "launchApp", "com.example.game", "", "");
        host("started " + shadowOf(app).getNextStartedActivity());

        System.out.println("== the stand-in server received");
        // Printed only now, after every step has finished, so the log holds all requests.
        for (String request : server.received()) {
            System.out.println("server: " + request);
        }
        server.stop();
    }
}
