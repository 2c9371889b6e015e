package com.calbetor.listener;

import com.calbetor.imp.JMobFeedAd;

/**
 * Events of a feed video; the flag tells whether tracking URLs were left to send.
 */
public interface OnFeedVideoListener {
    void onVideoStart(boolean reported, JMobFeedAd ad);

    void onVideoImpression(boolean reported, JMobFeedAd ad);

    void onVideoComplete(JMobFeedAd ad);

    void onVideoError(int what, int extra);

    void onAdClicked(boolean reported, JMobFeedAd ad);
}
