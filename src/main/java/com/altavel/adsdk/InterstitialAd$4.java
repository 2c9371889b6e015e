package com.altavel.adsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.altavel.adsdk.report.ReportRule;

/**
 * On page load it starts the ad activity itself from a Context rather than an Activity, and
 * reports type 523 right after starting it.
 */
class InterstitialAd$4 implements WZAdWebViewCallback {
    Context context;
    AdEntity ad;
    InterstitialAd interstitialAd;

    @Override
    public void onPageFinished2(WebView view) {
        AdActivityContentWrapper wrapper = new AdActivityContentWrapper() {
            @Override
            public View getContentView(Activity activity) {
                return interstitialAd.webView;
            }

            @Override
            public ViewGroup.LayoutParams getLayoutParams() {
                try {
                    int orientation = interstitialAd.context.getResources().getConfiguration().orientation;
                    // This layout never uses the server ad size or Constants.flag. Landscape
                    // always fits the shorter side minus 55.
                    if (orientation == 2) {
                        DisplayMetrics dm = interstitialAd.context.getResources().getDisplayMetrics();
                        float fDensity = interstitialAd.context.getResources().getDisplayMetrics().density;
                        int screenWidth = dm.widthPixels;
                        int screenHeigh = dm.heightPixels;
                        int adw;
                        int adh;
                        if (screenWidth >= screenHeigh) {
                            adw = screenHeigh - 55;
                            float adWidth = Float.valueOf(adw)
                                    / Float.valueOf(AdSize.getWidth(interstitialAd.sizeIndex));
                            adh = (int) (AdSize.getHeight(interstitialAd.sizeIndex) * adWidth);
                        } else {
                            adw = screenWidth - 55;
                            float adWidth = Float.valueOf(adw)
                                    / Float.valueOf(AdSize.getWidth(interstitialAd.sizeIndex));
                            adh = (int) (AdSize.getHeight(interstitialAd.sizeIndex) * adWidth);
                        }
                        return new FrameLayout.LayoutParams(adw, adh, Gravity.CENTER);
                    }
                    if (orientation == 1) {
                        DisplayMetrics dm = interstitialAd.context.getResources().getDisplayMetrics();
                        float fDensity = interstitialAd.context.getResources().getDisplayMetrics().density;
                        int adw = (int) (AdSize.getWidth(interstitialAd.sizeIndex) * fDensity);
                        int adh = (int) (AdSize.getHeight(interstitialAd.sizeIndex) * fDensity);
                        // The dp-sized slot is kept unless it is wider than the screen. It is then
                        // refitted to the width minus 10, keeping the slot's aspect ratio.
                        if (adw > dm.widthPixels) {
                            float adWidth = Float.valueOf(dm.widthPixels - 10)
                                    / Float.valueOf(AdSize.getWidth(interstitialAd.sizeIndex));
                            adw = dm.widthPixels - 10;
                            adh = (int) (AdSize.getHeight(interstitialAd.sizeIndex) * adWidth);
                        }
                        return new FrameLayout.LayoutParams(adw, adh, Gravity.CENTER);
                    }
                } catch (Exception e) {
                }
                return super.getLayoutParams();
            }

            @Override
            public void onClose() {
                super.onClose();
                // sListener is cleared only when an instance listener exists, after its close
                // callback.
                if (interstitialAd.listener != null) {
                    interstitialAd.listener.onInterstitialAdClose();
                    if (InterstitialAd.sListener != null) {
                        InterstitialAd.sListener = null;
                    }
                }
            }
        };
        Bundle tmpBundle = new Bundle();
        // The logo drawable is loaded through this callback's own context field, while the layout
        // uses interstitialAd.context.
        if (interstitialAd.logoResId != 0) {
            tmpBundle.putByteArray("video_topleft_logo",
                    PicUtils.toBytes(PicUtils.toBitmap(context.getResources().getDrawable(interstitialAd.logoResId))));
        }
        // The activity starts as soon as the page finishes, so no isAdReady() check or show() call
        // happens on this path.
        InterstitialAdActivity.startFromContext(context, wrapper, tmpBundle);
        new ReportRule.Builder().setUrls(ad.impUrls).setReportType(523).build().report();
    }

    @Override
    public void onAdReady() {
    }

    @Override
    public void onClickHandled(WebView view, boolean closeAd) {
    }
}
