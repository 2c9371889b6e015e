package com.altavel.adsdk;

/**
 * Ad View Listener.
 */
public interface SplashAdListener {

    /**
     * This method is invoked when the ad view is request successfully and shown.
     */
    void onAdShown();

    /**
     * This method is invoked when the ad view request fails.
     * @param message error message
     */
    void onAdFailed(String message);

    /**
     * This method is invoked when the ad view is closed.
     */
    void onAdClosed();

    /**
     * This method is invoked when the ad view request is time out.
     */
    void onAdTimeout();

}
