/*
 * Codes for the five switch animations, contiguous from 0x41 to 0x45 so randomAnimeType can pick
 * any one.
 */
package com.altavel.adsdk.animation;

public final class AnimeType {

    public final static int ANIME_FADE = 0x44; //'D'
    public final static int ANIME_L2R_TRANS = 0x43; //'C'
    public final static int ANIME_T2B_TRANS = 0x42; //'B'
    public final static int ANIME_EYE = 0x45; //'E'
    public final static int ANIME_ROTATION = 0x41; //'A'
}
