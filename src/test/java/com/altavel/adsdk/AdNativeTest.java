/*
 * Checks the native ad flow against the AdServer started by StandInRun. A loaded ad's fields reach
 * the listener, and a touch on its registered view starts AdActivity with the landing page and
 * sends a click track. Failed replies reach onFail instead.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.altavel.adsdk.net.TaskEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import altavelserver.AdServer;

/** A native ad reaches the app as NativeAdInfo; its view's click opens the landing page. */
@RunWith(RobolectricTestRunner.class)
public class AdNativeTest {
    private AdServer server;
    private Activity activity;
    private final List<NativeAdInfo> ads = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    /**
     * Collects each callback so the tests can wait on the results and inspect them.
     */
    private final AdNativeListener listener = new AdNativeListener() {
        public void onSuccess(String msg, NativeAdInfo ad) {
            ads.add(ad);
        }

        public void onFail(String msg) {
            failures.add(msg);
        }
    };

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StandInRun.start(activity);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void nativeAdReachesTheAppAndItsClickOpensTheLandingPage() throws Exception {
        AdNative adNative = new AdNative(activity, "demo-app", listener);
        adNative.loadAd();
        StandInRun.await(() -> !ads.isEmpty());
        NativeAdInfo info = ads.get(0);
        assertEquals("Stand-in feed ad", info.getTitle());
        assertEquals(server.url() + "/img/feed.png", info.getImageUrl());
        assertEquals(server.url() + "/img/feed2.png", info.getSecondImageUrl());
        assertEquals("Stand-in feed text", info.getText());

        View view = new View(activity);
        activity.setContentView(view);
        adNative.registerView(view, info);
        // The touch goes down at (10, 20) and up at (12, 22); the click track must send these
        // coordinates back as dx, dy, ux and uy.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 12, 22, 0));
        // Runs the click handling posted to the main thread before the test looks for the started
        // activity.
        shadowOf(Looper.getMainLooper()).idle();

        Intent landing = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(info.getLandingPage(), landing.getStringExtra("url"));
        StandInRun.await(() -> !server.received("/track/click").isEmpty());
        // The track request arrives asynchronously, so the test waits for it before checking its
        // query.
        assertTrue(server.received("/track/click").get(0).contains("e=524&dx=10&dy=20&ux=12&uy=22"));
    }

    @Test
    public void failedReplyGivesItsMessageOrTheErrorCode() {
        AdNative adNative = new AdNative(activity, "demo-app", listener);
        for (String body : new String[]{"{\"res\":1,\"msg\":\"no fill\"}", "{\"res\":2}"}) {
            TaskEntity reply = new TaskEntity();
            // Replies are fed straight to onResult as type 259 tasks, with no network involved.
            reply.type = 259;
            reply.extra = new AdParser().parse(body);
            adNative.onResult(reply);
        }
        // A reply with a msg gives that msg, and a reply without one gives the text 3001.
        assertEquals(Arrays.asList("no fill", "3001"), failures);
        // Neither reply may produce an ad.
        assertTrue(ads.isEmpty());
    }
}
