// Stand-in for the Guangdiantong (com.qq.e) ad SDK's banner sizes.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
