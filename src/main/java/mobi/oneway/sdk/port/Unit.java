/*
 * Finds the Activity that hosts the ad page's WebView. It gives null when no WebViewApp exists or
 * when that WebView's context is not an Activity.
 */
package mobi.oneway.sdk.port;

import android.app.Activity;

import mobi.oneway.sdk.webview.WebViewApp;

/**
 * 广告展示单元
 */
public class Unit {

    /**
     * 展示广告网页的Activity
     */
    public static Activity getActAdShow() {
        WebViewApp app = WebViewApp.getInstance();
        if (app != null && app.getWebView().getContext() instanceof Activity) {
            return (Activity) app.getWebView().getContext();
        }
        return null;
    }
}
