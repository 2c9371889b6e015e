package com.altavel.adsdk;

/** Per-slot state of an interstitial shown for another app: download started, closed. */
public interface InterstitialAdStateListener {
    void onStartDownload(String slotId);

    void onAdClose(String slotId);
}
