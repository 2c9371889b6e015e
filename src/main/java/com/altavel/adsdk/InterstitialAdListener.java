/*
 * The callbacks a host implements to follow one interstitial ad.
 */
package com.altavel.adsdk;

/** Events of an InterstitialAd. */
public interface InterstitialAdListener {
    void onInterstitialAdReady();

    void onInterstitialAdShow();

    void onInterstitialAdClick();

    void onInterstitialAdClose();

    /**
     * The failure comes as a message string, not a code.
     */
    void onInterstitialAdFailed(String message);
}
