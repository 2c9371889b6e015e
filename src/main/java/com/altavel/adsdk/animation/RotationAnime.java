/*
 * Rotation effect for swapping ads: each animation spins the view one full turn about its own
 * centre over 1000 ms, with the pivot at half its width and half its height.
 */
package com.altavel.adsdk.animation;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

class RotationAnime extends SwitchAnime {

    @Override
    public Animation getInAnimation(int adSize) {
        RotateAnimation animation = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        return animation;
    }

    @Override
    public Animation getOutAnimation(int adSize) {
        // Runs from -360 to 0, so the outgoing view turns the same way as the incoming one and
        // ends at its rest angle.
        RotateAnimation animation = new RotateAnimation(-360.0f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        return animation;
    }
}
