// Stand-in for the Yomob ad SDK's load listener.
package com.yomob.yomobads.ad;

public interface IYomobLoadListener {
    void onLoadSuccess(YomobAdType adType);

    void onLoadFailed(YomobAdType adType, String error);
}
