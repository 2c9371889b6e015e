/*
 * Converts pixels to dp by dividing by the screen density and rounding half up; for example, 75 px
 * at density 2.0 gives 37.5 + 0.5, which is 38.
 */
package com.altavel.adsdk.utils;

import android.content.Context;

public class ScreenUtil {
    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
