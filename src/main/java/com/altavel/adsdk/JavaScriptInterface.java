/*
 * Holds the ad and whichever listeners the host set, and passes the page's calls on to them.
 * Methods marked @JavascriptInterface are the only ones the page's JS can call. The WebView runs
 * them on its bridge thread, not the main thread, so the listeners run there too. Each listener is
 * optional, and a null one is skipped.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * The ad page's "wzad" object: wzad.click(clickId) reports a click (the page's landing-page
 * click trackers with the ad's), wzad.close() closes the ad and tells its listener.
 */
public class JavaScriptInterface {
    private final Context context;
    private AdEntity ad;
    private AdBannerListener bannerListener;
    private InterstitialAdListener interstitialAdListener;
    private SplashAdListener splashAdListener;
    private WebViewOnClickCallBack clickCallBack;
    /**
     * -999 marks "no touch recorded" until setTouchCoordinate stores a real gesture.
     */
    float downX = -999, downY = -999, upX = -999, upY = -999;

    public JavaScriptInterface(Context context) {
        this.context = context;
    }

    public void setAd(AdEntity ad) {
        this.ad = ad;
    }

    public void setBannerListener(AdBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener;
    }

    public void setSplashAdListener(SplashAdListener splashAdListener) {
        this.splashAdListener = splashAdListener;
    }

    public void setTouchCoordinate(float downX, float downY, float upX, float upY) {
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
    }

    public void setWebViewOnClickCallBack(WebViewOnClickCallBack callBack) {
        this.clickCallBack = callBack;
    }

    /**
     * The click callback gets no view and the ad's landing-page click URLs, or null when no ad is
     * set. The interstitial listener hears of the click afterwards.
     */
    @JavascriptInterface
    public void click(String clickId) {
        if (clickCallBack != null) {
            clickCallBack.onWebViewClick(null, ad == null ? null : ad.lpgClickUrls, clickId);
        }
        if (interstitialAdListener != null) {
            interstitialAdListener.onInterstitialAdClick();
        }
    }

    /**
     * For an interstitial, the broadcast goes out before onInterstitialAdClose, so the activity is
     * told to close before the host hears of it.
     */
    @JavascriptInterface
    public void close() {
        if (splashAdListener != null) {
            splashAdListener.onAdClosed();
        }
        if (interstitialAdListener != null) {
            context.sendBroadcast(new Intent("com.altavel.adsdk.clocseInterstitialAdActivity"));
            interstitialAdListener.onInterstitialAdClose();
        }
    }
}
