/*
 * Plays a feed video ad end to end under Robolectric. Setup loads an fvideo ad from the local
 * AdServer and places its JMobVideoPlayer in a 200-pixel-high row. It lets auto play find the
 * player, then hands the static JMMediaManager texture view a surface so ShadowMediaPlayer plays a
 * 3000 ms clip. Tests check the thumbnail, the player's states over the clip, the move into
 * AdVideoActivity and back, click reports across landing pages, the loading ring's radius and the
 * landing WebView's settings. @After unregisters the player from the AutoPlayManager singleton and
 * releases all videos, so the next test starts without it.
 */
package com.calbetor.video.jmvideoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.altavel.adsdk.StandInRun;
import com.calbetor.activity.AdVideoActivity;
import com.calbetor.builder.FeedSlot;
import com.calbetor.feed.LooadFeed;
import com.calbetor.imp.JMobFeedAd;
import com.calbetor.imp.JMobFeedVideoAd;
import com.calbetor.listener.OnFeedVideoListener;
import com.calbetor.video.jmvideoplay.AutoPlay.AutoPlayManager;
import com.calbetor.widget.progress.LVCircularRing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import altavelserver.AdServer;

/**
 * A feed video from the stand-in auto-plays once on screen, reports start and completion, and
 * its click opens AdVideoActivity, where it goes full screen. The device's decoder is Robolectric's
 * media player (a 3 s video), its compositor the surface handed over here.
 */
@RunWith(RobolectricTestRunner.class)
public class JMobVideoPlayerTest {
    private AdServer server;
    private Activity activity;
    private JMobVideoPlayer player;
    private final Bitmap firstFrame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
    /**
     * Only start, complete, error and click are logged; impressions are ignored.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StandInRun.start(activity);
        AutoPlayManager.getInstance().setEnabled(true); // a fresh process: auto play not yet started
        // Every data source gets a 3000 ms duration and no preparation delay, which is why 3100 ms
        // of looper time below reaches the end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Registers the bitmap as the frame at time 1 for this URL so the player's thumbnail
        // lookup returns it; the lookup only finds it if the URL matches the ad's video URL.
        ShadowMediaMetadataRetriever.addFrame(server.url() + "/media/fvideo.mp4", new HashMap<String, String>(), 1, firstFrame);
        final List<JMobFeedAd> ads = new ArrayList<>();
        new LooadFeed(activity, "demo-app", new FeedSlot.Builder().setSlotId("fvideo").build())
                .loadAd(new LooadFeed.LooadFeedListener() {
                    public void onError2(String message) {
                    }

                    public void onAdsLoaded(List<JMobFeedAd> loaded) {
                        ads.addAll(loaded);
                    }
                });
        StandInRun.await(() -> !ads.isEmpty());
        // The cast below relies on this slot returning material type 3.
        assertEquals(3, ads.get(0).getMaterialType());
        player = ((JMobFeedVideoAd) ads.get(0)).getVideoPlayer();
        player.setFeedVideoAdListenner(new OnFeedVideoListener() {
            public void onVideoStart(boolean reported, JMobFeedAd ad) {
                events.add("start");
            }

            public void onVideoImpression(boolean reported, JMobFeedAd ad) {
            }

            public void onVideoComplete(JMobFeedAd ad) {
                events.add("complete");
            }

            public void onVideoError(int what, int extra) {
                events.add("error");
            }

            public void onAdClicked(boolean reported, JMobFeedAd ad) {
                events.add("click");
            }
        });
        FrameLayout list = new FrameLayout(activity);
        activity.setContentView(list);
        list.addView(player, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200));
        // Gives auto play 1100 ms of looper time after layout; the player then sits in state 1
        // until the surface arrives below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, player.currentState);
        // Robolectric creates no surface on its own, so the listener is called directly with a 320
        // by 200 size to let playback begin.
        JMMediaManager.textureView.getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        AutoPlayManager.getInstance().removeObserver(player);
        Jmvd.releaseAllVideos();
        server.stop();
    }

    @Test
    public void theVideosFirstFrameIsItsThumbnail() throws Exception {
        // The thumbnail is set asynchronously, so await polls for a drawable; sameAs then compares
        // pixels, not identity.
        StandInRun.await(() -> player.thumbImage.getDrawable() != null);
        assertTrue(firstFrame.sameAs(((BitmapDrawable) player.thumbImage.getDrawable()).getBitmap()));
    }

    @Test
    public void visibleVideoPlaysByItselfAndReportsStartAndCompletion() throws Exception {
        // Setup's surface hand-off already started playback: state 3 and one start event.
        assertEquals(3, player.currentState);
        assertEquals("[start]", events.toString());
        // 3100 ms covers the 3000 ms clip, leaving the player in state 6 with complete logged
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(6, player.currentState);
        assertEquals("[start, complete]", events.toString());
        StandInRun.await(() -> server.received("/track/vstart").size() == 1
                && server.received("/track/vcomplete").size() == 1);
    }

    @Test
    public void clickOpensTheLandingPageWhereTheVideoGoesFullScreen() throws Exception {
        // Kept to check that the player returns to this same parent when the landing page
        // finishes.
        ViewParent feedItem = player.getParent();
        player.surfaceContainer.performClick();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AdVideoActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<AdVideoActivity> landing = Robolectric.buildActivity(AdVideoActivity.class, intent).setup();
        // The player now sits three levels below the landing page's content view, moved there from
        // the feed row.
        assertSame(landing.get().findViewById(android.R.id.content), player.getParent().getParent().getParent());
        assertEquals(0, player.screenType);
        // The scale control only requests landscape; screenType becomes 2 once the configuration
        // change arrives with landscape qualifiers.
        player.getScaleView().performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landing.get().getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        landing.configurationChange();
        assertEquals(2, player.screenType);

        // The first back press leaves full screen without finishing; only the second, after
        // portrait, finishes the activity and returns the player to the feed row with screenType
        // 1.
        landing.get().onBackPressed();
        assertEquals(0, player.screenType);
        RuntimeEnvironment.setQualifiers("+port");
        landing.configurationChange();
        landing.get().onBackPressed();
        assertTrue(landing.get().isFinishing());
        assertEquals(1, player.screenType);
        assertSame(feedItem, player.getParent());
        // Closing the landing page sends one lpgclose hit from an SDK thread.
        StandInRun.await(() -> server.received("/track/lpgclose").size() == 1);
    }

    @Test
    public void aClickReportedFromTheLandingPageIsNotReportedAgainFromTheNextOne() throws Exception {
        for (int i = 0; i < 2; i++) {
            player.surfaceContainer.performClick();
            Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
            ActivityController<AdVideoActivity> landing = Robolectric.buildActivity(AdVideoActivity.class, intent).setup();
            // Sends the click report; the 300 ms sleep and idle give any duplicate time to arrive
            // before the final count.
            landing.get().downloadlpg();
            StandInRun.await(() -> server.received("/track/click").size() == 1);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // Closes this landing page so the next iteration opens a fresh one from the same
            // player.
            landing.get().onBackPressed();
        }
        assertEquals(1, server.received("/track/click").size());
    }

    @Test
    public void theLoadingRingFitsATallViewOnItsFirstMeasure() {
        final List<Float> radii = new ArrayList<>();
        LVCircularRing ring = new LVCircularRing(activity);
        // An exact 50 wide by 100 tall measure; on this first draw the single circle must have
        // radius 20, so its 40-pixel diameter fits the width.
        ring.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // This Canvas records each drawCircle radius instead of drawing, so the list shows exactly
        // what draw asked for.
        ring.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                radii.add(radius);
            }
        });
        assertEquals(Arrays.asList(20f), radii);
    }

    @Test
    public void theLandingPageClosesAtOnceWithoutItsAdAndReadsNoFilesWithIt() {
        // An intent with no ad makes the landing page finish during setup.
        AdVideoActivity empty = Robolectric.buildActivity(AdVideoActivity.class,
                new Intent(activity, AdVideoActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
        player.surfaceContainer.performClick();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        AdVideoActivity landing = Robolectric.buildActivity(AdVideoActivity.class, intent).setup().get();
        // The private webView field is read by reflection to check that file access is off on a
        // landing page that did get its ad.
        assertFalse(((WebView) ReflectionHelpers.getField(landing, "webView")).getSettings().getAllowFileAccess());
    }
}
