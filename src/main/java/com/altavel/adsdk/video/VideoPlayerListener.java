package com.altavel.adsdk.video;

/** Events of a VideoPlayerView; progress comes each second while playing, in seconds. */
public interface VideoPlayerListener {
    void onVideoPrepared(Player player);

    void onVideoStart(Player player);

    void onVideoProgress(Player player, int current, int total);

    void onVideoComplete(Player player);

    void onVideoError(Player player);

    void onVideoStopped(Player player);
}
