package com.altavel.adsdk.video;

/** A video player as its listener sees it. */
public interface Player {
    int getCurrentPosition();

    int getDuration();
}
