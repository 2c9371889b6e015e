/*
 * Drives SplashAdView against a local AdServer and records each SplashAdListener callback as one
 * word in events, so a test can assert their exact order. The first test waits for the view's
 * request and WebView. It then fires the WebView callbacks by hand through Robolectric shadows:
 * page finished places the view, and the page's "wzad" JavaScript interface closes it. The second
 * test stops the server so the request fails. It then passes a reply straight to onResult and
 * advances main-looper time to reach the timeout.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.altavel.adsdk.net.TaskEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import altavelserver.AdServer;

/** A splash ad requested from the stand-in, shown in the app's container, closed by its page. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdViewTest {
    private AdServer server;
    private Activity activity;
    private FrameLayout container;
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends one fixed word, so the list holds callbacks in arrival order; failure
     * messages are not kept.
     */
    private final SplashAdListener listener = new SplashAdListener() {
        public void onAdShown() {
            events.add("shown");
        }

        public void onAdFailed(String message) {
            events.add("failed");
        }

        public void onAdClosed() {
            events.add("closed");
        }

        public void onAdTimeout() {
            events.add("timeout");
        }
    };

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StandInRun.start(activity);
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void splashIsShownInItsContainerAndClosedByItsPage() throws Exception {
        final SplashAdView splash = new SplashAdView(activity, container, "Demo App", listener);
        splash.setCloseTime(5);
        // The request and reply run off the main thread, so await idles the main looper until the
        // WebView exists, giving up after 200 tries about 20 ms apart.
        StandInRun.await(() -> splash.webView != null);
        assertTrue(server.received("/phone/get.php").get(0).contains("\"slotid\":\"splash\""));
        // The close time set above shows up in the loaded HTML as the counter's text, here 5.
        assertTrue(shadowOf(splash.webView).getLastLoadDataWithBaseURL().data.contains("<span>5</span>"));

        // Robolectric's WebView does not run the page, so the client callback is invoked directly;
        // only after it is the WebView the container's first child.
        shadowOf(splash.webView).getWebViewClient().onPageFinished(splash.webView, "");
        assertSame(splash.webView, container.getChildAt(0));
        ((JavaScriptInterface) shadowOf(splash.webView).getJavascriptInterface("wzad")).close();
        assertEquals(Arrays.asList("shown", "closed"), events);
    }

    @Test
    public void failedRequestIsReportedAndASplashOfType4TimesOutInsteadOfShowing() throws Exception {
        server.stop();
        final SplashAdView splash = new SplashAdView(activity, container, "demo-app", listener);
        StandInRun.await(() -> events.contains("failed"));

        TaskEntity reply = new TaskEntity();
        reply.type = 259;
        reply.extra = new AdParser().parse("{\"res\":0,\"adt\":4,\"html\":\"<p>splash</p>\"}");
        splash.onResult(reply);
        shadowOf(splash.webView).getWebViewClient().onPageFinished(splash.webView, "");
        // This is main-looper time, not wall time: the timeout has not fired at 4900 ms but has by
        // 5100 ms, and onAdShown never appears for this adt 4 reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(Arrays.asList("failed"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList("failed", "timeout"), events);
    }
}
