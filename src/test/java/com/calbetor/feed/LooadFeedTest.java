/*
 * Loads feed ads through LooadFeed from the local AdServer and checks both the requests sent and
 * the ads handed back. The listener keeps each loaded list and each error message. MonitorView
 * callbacks are logged with their reported flag and with whether the ad passed back is the same
 * object. Touches on the view produce a click tracking hit whose URL carries the touch
 * coordinates. Tracking hits leave from SDK threads, so they are awaited rather than checked at
 * once.
 */
package com.calbetor.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.altavel.adsdk.AdActivity;
import com.altavel.adsdk.StandInRun;
import com.calbetor.builder.FeedSlot;
import com.calbetor.imp.JMobFeedAd;
import com.calbetor.listener.OnFeedListener;
import com.calbetor.widget.MonitorView;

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

/** Feed ads from the stand-in; an item's MonitorView reports its impression and click. */
@RunWith(RobolectricTestRunner.class)
public class LooadFeedTest {
    private AdServer server;
    private Activity activity;
    private final List<List<JMobFeedAd>> loads = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    /**
     * Errors keep their message so the request-limit text can be compared word for word.
     */
    private final LooadFeed.LooadFeedListener listener = new LooadFeed.LooadFeedListener() {
        public void onError2(String message) {
            events.add("error " + message);
        }

        public void onAdsLoaded(List<JMobFeedAd> ads) {
            loads.add(ads);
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
    public void feedItemsComeBackAndTheirViewReportsImpressionAndClick() throws Exception {
        // An ad count of 2 makes two requests to the get endpoint but one onAdsLoaded call holding
        // both ads.
        new LooadFeed(activity, "demo-app", new FeedSlot.Builder().setAdCount(2).build()).loadAd(listener);
        StandInRun.await(() -> !loads.isEmpty());
        assertEquals(2, server.received("/phone/get.php").size());
        List<JMobFeedAd> ads = loads.get(0);
        assertEquals(2, ads.size());
        JMobFeedAd ad = ads.get(0);
        assertEquals("Stand-in feed ad", ad.getTitle());
        assertEquals("Stand-in feed description", ad.getDesc());
        assertEquals(2, ad.getImageUrls().size());
        assertEquals(2, ad.getMaterialType());

        MonitorView view = ad.getMonitorView();
        view.setOnFeedListener(new OnFeedListener() {
            public void onAdShow(boolean reported, JMobFeedAd shown) {
                events.add("show " + reported + " " + (shown == ad));
            }

            public void onAdClick(boolean reported, JMobFeedAd clicked) {
                events.add("click " + reported + " " + (clicked == ad));
            }
        });
        FrameLayout item = new FrameLayout(activity);
        activity.setContentView(item);
        item.addView(view);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state: the press
        // is at (5, 6) and the release at (7, 8), which come back as dx, dy, ux and uy in the
        // click URL below.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 7, 8, 0));
        // Runs posted main-thread work so both listener callbacks and the landing activity start
        // have happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("show true true", "click true true"), events);
        Intent landing = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
        // Exactly one impression and one click hit must arrive, not merely at least one.
        StandInRun.await(() -> server.received("/track/imp").size() == 1 && server.received("/track/click").size() == 1);
        assertTrue(server.received("/track/click").get(0).contains("e=524&dx=5&dy=6&ux=7&uy=8"));
    }

    @Test
    public void aVideoAdWithoutVideoUrlIsStillAnswered() throws Exception {
        // Uses a different app key with slot fvideo; the await's own assertion is the whole check,
        // that onAdsLoaded is still called.
        new LooadFeed(activity, "h5-app", new FeedSlot.Builder().setSlotId("fvideo").build()).loadAd(listener);
        StandInRun.await(() -> !loads.isEmpty());
    }

    @Test
    public void requestsStopAtTheSlotsAdCount() throws Exception {
        LooadFeed feed = new LooadFeed(activity, "demo-app", new FeedSlot.Builder().build());
        feed.loadAd(listener);
        StandInRun.await(() -> !loads.isEmpty());
        // The default slot allows one load, so this second call fails at once through onError2,
        // needing no await and sending no second request.
        feed.loadAd(listener);
        assertEquals(Arrays.asList("error 请求次数限制!"), events);
        assertEquals(1, server.received("/phone/get.php").size());
    }
}
