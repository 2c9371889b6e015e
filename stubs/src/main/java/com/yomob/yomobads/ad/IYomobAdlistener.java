// Stand-in for the Yomob ad SDK's show listener.
package com.yomob.yomobads.ad;

public interface IYomobAdlistener {
    void onAdShow();

    void onAdShowFailed();

    void onAdClick();

    void onAdClose();
}
