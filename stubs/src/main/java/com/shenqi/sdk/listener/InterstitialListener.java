// Stand-in for the Shenqi ad SDK's interstitial listener.
package com.shenqi.sdk.listener;

public interface InterstitialListener {
    void onInterstitialAdReady();

    void onInterstitialAdShow();

    void onInterstitialAdClick();

    void onInterstitialAdFailed(String error);

    void onInterstitialAdClose();
}
