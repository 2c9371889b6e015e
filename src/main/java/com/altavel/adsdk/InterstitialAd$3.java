package com.altavel.adsdk;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.altavel.adsdk.utils.ScreenUtil;

/**
 * A layout and close wrapper that reads size and context from its InterstitialAd, and reports
 * closing through stateListener rather than listener.
 */
class InterstitialAd$3 extends AdActivityContentWrapper {
    AdEntity ad;
    String slotId;
    InterstitialAd interstitialAd;

    @Override
    public View getContentView(Activity activity) {
        return interstitialAd.webView;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        try {
            int orientation = interstitialAd.context.getResources().getConfiguration().orientation;
            // 2 and 1 are Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT. Any other
            // value falls through to super.
            if (orientation == 2) {
                DisplayMetrics dm = interstitialAd.context.getResources().getDisplayMetrics();
                float fDensity = interstitialAd.context.getResources().getDisplayMetrics().density;
                int screenWidth = dm.widthPixels;
                int screenHeigh = dm.heightPixels;
                int adw;
                int adh;
                if (screenWidth >= screenHeigh) {
                    // The shorter side minus a fixed 55 px, scaled to the slot ratio. A 600x500
                    // slot on 1080 px gives 1025x854.
                    adw = screenHeigh - 55;
                    float adWidth = Float.valueOf(adw) / Float.valueOf(AdSize.getWidth(interstitialAd.sizeIndex));
                    adh = (int) (AdSize.getHeight(interstitialAd.sizeIndex) * adWidth);
                } else {
                    adw = screenWidth - 55;
                    float adWidth = Float.valueOf(adw) / Float.valueOf(AdSize.getWidth(interstitialAd.sizeIndex));
                    adh = (int) (AdSize.getHeight(interstitialAd.sizeIndex) * adWidth);
                }
                // 广告自带尺寸时按0.75倍缩放
                if (ad.adWidth > 0 && ad.adHeight > 0) {
                    // For example, an 800x600 ad becomes 600x450. The int cast truncates
                    // fractions.
                    adw = (int) (ad.adWidth * 0.75);
                    adh = (int) (ad.adHeight * 0.75);
                }
                // Applied last, so Constants.flag == 0 overrides both the computed and the server
                // size.
                if (Constants.flag == 0) {
                    adw = ScreenUtil.getScreenWidth(interstitialAd.context);
                    adh = ScreenUtil.getScreenHeight(interstitialAd.context);
                }
                return new FrameLayout.LayoutParams(adw, adh, Gravity.CENTER);
            }
            if (orientation == 1) {
                DisplayMetrics dm = interstitialAd.context.getResources().getDisplayMetrics();
                float fDensity = interstitialAd.context.getResources().getDisplayMetrics().density;
                int adw = (int) (AdSize.getWidth(interstitialAd.sizeIndex) * fDensity);
                int adh = (int) (AdSize.getHeight(interstitialAd.sizeIndex) * fDensity);
                if (adw > dm.widthPixels) {
                    float adWidth = Float.valueOf(dm.widthPixels - 10)
                            / Float.valueOf(AdSize.getWidth(interstitialAd.sizeIndex));
                    adw = dm.widthPixels - 10;
                    adh = (int) (AdSize.getHeight(interstitialAd.sizeIndex) * adWidth);
                }
                if (ad.adWidth > 0 && ad.adHeight > 0) {
                    adw = ad.adWidth;
                    adh = ad.adHeight;
                }
                return new FrameLayout.LayoutParams(adw, adh, Gravity.CENTER);
            }
        } catch (Exception ignored) {
        }

        return super.getLayoutParams();
    }

    @Override
    public void onClose() {
        super.onClose();
        // Closing reports slotId to stateListener only. The instance listener and sListener are
        // left untouched.
        if (interstitialAd.stateListener != null) {
            interstitialAd.stateListener.onAdClosed(slotId);
        }
    }
}
