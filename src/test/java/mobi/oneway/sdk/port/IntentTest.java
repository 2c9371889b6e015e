/*
 * Checks the intent port's web, scheme, downloader and app-launch calls, observed through the
 * shadow application's started activities, the latest shown dialog and the events the page
 * records. A scheme counts as launchable only when the shadow package manager has an activity
 * registered for its intent, which the activity helper builds.
 */
package mobi.oneway.sdk.port;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import mobi.oneway.sdk.example.AdPage;
import mobi.oneway.sdk.views.PopupWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a resolvable activity entry for the shadow package manager from a package and a class
     * name.
     */
    private ResolveInfo activity(String pkg, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void webPagesOpenInBrowserOrPopupAndSchemesOpenTheirApp() throws Exception {
        AdPage page = AdPage.show("http://127.0.0.1/ad.html");
        // With outside true the URL opens in an external VIEW activity; without it a PopupWebView
        // dialog opens, and its showing and dismissal are reported as DOWNLOAD_CONFIRM events.
        page.call("Intent", "launchWeb", new JSONObject().put("url", "http://127.0.0.1/land").put("outside", true));
        assertEquals(Uri.parse("http://127.0.0.1/land"), shadowOf(app).getNextStartedActivity().getData());

        page.call("Intent", "launchWeb", new JSONObject().put("url", "http://127.0.0.1/land"));
        page.await("DOWNLOAD_CONFIRM_SHOWN");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PopupWebView);
        ShadowDialog.getLatestDialog().dismiss();
        page.await("DOWNLOAD_CONFIRM_CLOSED");

        android.content.Intent shop = new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse("shop://item/1"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(shop, activity("com.example.shop", "Main"));
        assertTrue(page.call("Intent", "launchSchemes", new JSONArray().put("none://x").put("shop://item/1")).endsWith("[\"OK\",true])"));
        assertEquals(Uri.parse("shop://item/1"), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(page.call("Intent", "silentWakeup", new JSONArray().put("none://x")).endsWith("[\"OK\",false])"));
    }

    @Test
    public void downloaderAsksFirstThenStartsTheDownload() throws Exception {
        AdPage page = AdPage.show("http://127.0.0.1/ad.html");
        page.call("Intent", "launchDownloader", new JSONObject().put("apkUrl", "http://127.0.0.1/app.apk")
                .put("sessionId", "s1").put("campaignId", "c1").put("apkFileName", "game.apk"));
        page.await("DOWNLOAD_CONFIRM_SHOWN");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the dialog's positive button starts the APK download, reported with the session
        // and campaign ids and followed by the dialog's close event.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("window.onewayWebApp.onEvent([\"BUFFER\",\"DOWNLOAD_APK_START\",\"s1\",\"c1\"])", page.await("DOWNLOAD_APK_START"));
        page.await("DOWNLOAD_CONFIRM_CLOSED");
    }

    @Test
    public void launchAppStartsTheInstalledApp() {
        AdPage page = AdPage.show("http://127.0.0.1/ad.html");
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(game);
        // Registers a MAIN intent for the package so launchApp can resolve an entry activity; the
        // started component's class name is then checked.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new android.content.Intent(android.content.Intent.ACTION_MAIN).setPackage("com.example.game"),
                activity("com.example.game", "com.example.game.Main"));
        assertTrue(page.call("Intent", "launchApp", "com.example.game", "", "").endsWith("[\"OK\",true])"));
        assertEquals("com.example.game.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // an installed package without an activity to start
        PackageInfo service = new PackageInfo();
        service.packageName = "com.example.service";
        shadowOf(app.getPackageManager()).installPackage(service);
        assertTrue(page.call("Intent", "launchApp", "com.example.service", "", "").endsWith("[\"OK\",false])"));
    }
}
