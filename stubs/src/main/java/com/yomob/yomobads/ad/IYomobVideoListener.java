// Stand-in for the Yomob ad SDK's video listener.
package com.yomob.yomobads.ad;

public interface IYomobVideoListener {
    void onPlayFailed(String error);

    void onPlayFinish();
}
