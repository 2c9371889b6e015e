// Stand-in for the Yomob ad SDK's ad types.
package com.yomob.yomobads.ad;

public enum YomobAdType {
    INTERSTITIAL,
    INTERSTITIALVIDEO,
    REWARDVIDEO
}
