package com.calbetor.video.jmvideoplay;

/**
 * Told of each user action on a player (codes listed at Jmvd.reportUserAction).
 */
public interface JMUserAction {
    void onEvent(int type, Object url, int screen);
}
