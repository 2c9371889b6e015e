// Stand-in for the Shenqi ad SDK's interstitial video: it loads and shows like SQInterstitial.
package com.shenqi.sqsdk;

import android.app.Activity;

import com.shenqi.sdk.listener.InterstitialListener;

public class SQInterstitialVideo {
    private final SQInterstitial ad;

    public SQInterstitialVideo(Activity activity, String key, InterstitialListener listener) {
        ad = new SQInterstitial(activity, key, "", listener);
    }

    public void loadInterstitialVideoAd() {
        ad.loadInterstitialAd();
    }

    public boolean isInterstitialVideoAdReady() {
        return ad.isInterstitialAdReady();
    }

    public void showInterstitialVideoAd(Activity activity) {
        ad.showInterstitialAd(activity);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
        ad.onDestory();
    }
}
