package com.altavel.adsdk;

/** Events of a banner AdView. */
public interface AdBannerListener {
    void onAdShow(AdView adView);

    void onAdError(String message);
}
