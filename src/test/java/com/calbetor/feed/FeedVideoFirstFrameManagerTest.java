package com.calbetor.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A13: the first frame of a feed video, decoded once per URL (the device's decoder is Robolectric's
 * retriever, given the frame it would decode).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedVideoFirstFrameManagerTest {

    private Bitmap load(String url) throws InterruptedException {
        final List<Bitmap> got = new ArrayList<>();
        FeedVideoFirstFrameManager.getInstance().loadFirstFrame(url,
                new FeedVideoFirstFrameManager.OnLoadVideoImageListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        got.add(bitmap);
                    }
                });
        for (int i = 0; i < 200 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void firstFrameIsDecodedOnceThenServedFromTheCache() throws Exception {
        String url = "http://127.0.0.1:1/video/feed.mp4";
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(url, new HashMap<String, String>(), 1, frame);

        Bitmap first = load(url);
        assertEquals(16, first.getWidth());
        assertEquals(9, first.getHeight());
        ShadowMediaMetadataRetriever.reset();
        assertSame(first, load(url));
    }

    @Test
    public void aVideoWithoutFrameGivesNull() throws Exception {
        assertNull(load("/sdcard/missing.mp4"));
    }
}
