/*
 * Fade effect for swapping ads: the outgoing ad goes from fully opaque to transparent, and the
 * incoming ad goes from transparent to opaque, each over 1000 ms.
 */
package com.altavel.adsdk.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class FadeAnime extends SwitchAnime {

    @Override
    public Animation getOutAnimation(int adSize) {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0);
        animation.setDuration(1000);
        return animation;
    }

    @Override
    public Animation getInAnimation(int adSize) {
        AlphaAnimation animation = new AlphaAnimation(0, 1.0f);
        animation.setDuration(1000);
        return animation;
    }
}
