package com.altavel.adsdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** What InterstitialAdActivity shows: the ad's view, its layout, and the close callback. */
public abstract class AdActivityContentWrapper {
    public abstract View getContentView(Activity activity);

    public ViewGroup.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    public void onClose() {
    }
}
