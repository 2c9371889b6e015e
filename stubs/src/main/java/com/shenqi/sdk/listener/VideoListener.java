// Stand-in for the Shenqi ad SDK's rewarded video listener.
package com.shenqi.sdk.listener;

public interface VideoListener {
    void onVideoAdReady();

    void onVideoAdFailed(String error);

    void onVideoAdPlayFailed(String error);

    void onVideoAdPlayComplete();

    void onVideoAdClose();
}
