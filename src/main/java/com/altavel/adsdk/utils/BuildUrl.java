package com.altavel.adsdk.utils;

import android.content.Context;
import android.os.Build;

import java.net.URLEncoder;

/** Query string of the config request: app id, package, SDK and system versions. */
public class BuildUrl {
    public static String buildQueryString(Context context, String appId) {
        return "appid=" + URLEncoder.encode(appId) + "&pkg=" + URLEncoder.encode(context.getPackageName())
                + "&vsdk=60104&os=android&osv=" + Build.VERSION.SDK_INT;
    }
}
