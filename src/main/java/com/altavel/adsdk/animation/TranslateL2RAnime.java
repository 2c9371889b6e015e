/*
 * Horizontal slide: the new ad enters from one ad width to the left of its place and the old ad
 * leaves to the right, each over 1000 ms; the width comes from AdSize for the given size code.
 */
package com.altavel.adsdk.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.altavel.adsdk.AdSize;

class TranslateL2RAnime extends SwitchAnime {

    @Override
    public Animation getOutAnimation(int adSize) {
        TranslateAnimation animation = new TranslateAnimation(0.0f, AdSize.getWidth(adSize), 0.0f, 0.0f);
        animation.setDuration(1000);
        return animation;
    }

    @Override
    public Animation getInAnimation(int adSize) {
        TranslateAnimation animation = new TranslateAnimation(AdSize.getWidth(adSize) * -1.0f, 0.0f, 0.0f, 0.0f);
        animation.setDuration(1000);
        return animation;
    }
}
