package com.calbetor.listener;

import com.calbetor.imp.JMobFeedAd;

/**
 * Impression and click of a feed ad; the flag tells whether tracking URLs were left to send.
 */
public interface OnFeedListener {
    void onAdShow(boolean reported, JMobFeedAd ad);

    void onAdClick(boolean reported, JMobFeedAd ad);
}
