package com.calbetor.video.jmvideoplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.calbetor.feed.FeedVideoFirstFrameManager;
import com.calbetor.feed.JMobFeedData;
import com.calbetor.video.jmvideoplay.AutoPlay.AutoPlayManager;
import com.calbetor.video.jmvideoplay.AutoPlay.AutoPlayObserver;
import com.altavel.adsdk.AdEntity;

/**
 * The feed video player LooadFeed creates: it plays the ad's video in the list (screen type 1),
 * shows the first frame until then, and auto-plays through AutoPlayManager while it is on screen.
 */
public class JMobVideoPlayer extends Jmvd implements AutoPlayObserver {
    private boolean mute;

    public JMobVideoPlayer(Context context) {
        super(context);
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * Gives the player its ad and item; mode 1 is the feed.
     */
    public void setAdData(AdEntity ad, JMobFeedData feedData, int mode) {
        adEntity = ad;
        feedAd = feedData;
        setMode(mode);
        setUpWithUrl(ad.videoUrl, 1);
        if (ad.videoUrl == null) {
            return;
        }
        FeedVideoFirstFrameManager.getInstance().loadFirstFrame(ad.videoUrl,
                new FeedVideoFirstFrameManager.OnLoadVideoImageListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            thumbImage.setImageBitmap(bitmap);
                        }
                    }
                });
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (JMMediaManager.instance().mediaInterface != null) {
            float volume = mute ? 0f : 1f;
            JMMediaManager.instance().mediaInterface.setVolume(volume, volume);
        }
    }

    @Override
    public void setUpLayout() {
        updateScaleImage();
        requestLayout();
    }

    @Override
    public JMobVideoNativeMode getJMobVideoNativeModel() {
        return JMobVideoNativeMode.VIDEO_TYPE_COVER;
    }

    @Override
    public JMobVideoNativeMode getJMobVideoNativeType() {
        return JMobVideoNativeMode.VIDEO_TYPE_COVER;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AutoPlayManager.getInstance().addObserver(this);
        AutoPlayManager.getInstance().startAutoPlay(isAutoPlayEnabled());
    }

    @Override
    protected void onDetachedFromWindow() {
        AutoPlayManager.getInstance().removeObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    public JMobVideoPlayer getJMobVideoPlayer() {
        return this;
    }

    /**
     * True while auto play is on and part of the player is on screen.
     */
    @Override
    public Boolean isAutoPlay() {
        return isAutoPlayEnabled() && isShown() && getShowHeight() > 0;
    }

    /**
     * AutoPlayManager's choice: a player not yet started starts.
     */
    @Override
    public void setAutoPlay(Boolean autoPlay) {
        if (autoPlay && currentState == 0) {
            startVideo();
        }
    }

    @Override
    public int getShowHeight() {
        Rect rect = new Rect();
        return getLocalVisibleRect(rect) ? rect.height() : 0;
    }

    @Override
    public int getPlayState() {
        return currentState;
    }
}
