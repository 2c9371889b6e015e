package com.calbetor.imp;

import com.calbetor.video.jmvideoplay.JMobVideoPlayer;

/**
 * A feed ad with a video: the player view the app adds to the item.
 */
public interface JMobFeedVideoAd {
    JMobVideoPlayer getVideoPlayer();
}
