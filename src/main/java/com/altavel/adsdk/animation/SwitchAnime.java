/*
 * Each subclass supplies a paired enter and exit animation for an ad size code.
 */
package com.altavel.adsdk.animation;

import android.view.animation.Animation;

public abstract class SwitchAnime {

    SwitchAnime() {
    }

    abstract public Animation getInAnimation(int adSize);

    abstract public Animation getOutAnimation(int adSize);

}
