/*
 * Builds the two one-second scale animations of this switch effect, which change only a view's
 * height about its centre line and leave its width alone.
 */
package com.altavel.adsdk.animation;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/** Opens and closes vertically, like an eye. */
class EyeAnime extends SwitchAnime {

    @Override
    public Animation getInAnimation(int adSize) {
        // The Y scale goes from 0 to 1 around the middle, so the view opens out from a flat line
        // across its centre.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        return animation;
    }

    @Override
    public Animation getOutAnimation(int adSize) {
        // The reverse of the in animation: the height collapses back onto the centre line.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        return animation;
    }
}
