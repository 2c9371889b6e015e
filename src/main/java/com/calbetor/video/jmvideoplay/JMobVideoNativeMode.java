package com.calbetor.video.jmvideoplay;

/**
 * Layout of a feed video: AROUND shows title and ad strip around the video, COVER an ad icon on it.
 */
public enum JMobVideoNativeMode {
    VIDEO_TYPE_AROUND,
    VIDEO_TYPE_COVER
}
