/*
 * Maps an AnimeType code to a new SwitchAnime and can also pick one of the codes at random.
 */
package com.altavel.adsdk.animation;

public class SwitchAnimeFactory {
    public static SwitchAnime createAnime(int type) {
        switch (type) {
            case AnimeType.ANIME_FADE:
                return new FadeAnime();
            case AnimeType.ANIME_T2B_TRANS:
                return new TranslateT2BAnime();
            case AnimeType.ANIME_L2R_TRANS:
                return new TranslateL2RAnime();
            case AnimeType.ANIME_ROTATION:
                return new RotationAnime();
            case AnimeType.ANIME_EYE:
                return new EyeAnime();
            // An unknown code falls back to a fade instead of failing.
            default:
                return new FadeAnime();
        }
    }

    public static int randomAnimeType() {
        // Math.random()*5 truncates to 0..4, so adding 0x41 gives 0x41..0x45, exactly the five
        // AnimeType codes.
        return (int) (Math.random() * 5) + AnimeType.ANIME_ROTATION;
    }


}
