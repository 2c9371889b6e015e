package com.altavel.adsdk;

/**
 * Ad sizes by index, in dp: 0-6 banners, 7 the interstitial.
 */
public class AdSize {
    private static final int[] WIDTHS = {320, 468, 728, 300, 320, 640, 480, 600};
    private static final int[] HEIGHTS = {50, 60, 90, 250, 100, 100, 75, 500};

    public static int getDefaultSize() {
        return 0;
    }

    public static int getInterstitialSize() {
        return 7;
    }

    public static int getWidth(int index) {
        return WIDTHS[index];
    }

    public static int getHeight(int index) {
        return HEIGHTS[index];
    }
}
