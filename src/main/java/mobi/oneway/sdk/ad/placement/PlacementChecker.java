/*
 * Returns false when no WebViewApp instance exists. Otherwise the web view must be shown and its
 * visible on-screen rectangle must match its full width and height.
 */
package mobi.oneway.sdk.ad.placement;

import android.graphics.Rect;
import android.view.View;

import mobi.oneway.sdk.webview.WebViewApp;

/**
 * 检查广告WebView是否完整可见
 */
public class PlacementChecker {
    public static boolean isFullVisible() {
        WebViewApp app = WebViewApp.getInstance();
        if (app == null) {
            return false;
        }
        View view = app.getWebView();
        Rect rect = new Rect();
        // A partly clipped view fails the size check, e.g. 1080×800 visible of 1080×1920.
        return view.isShown() && view.getGlobalVisibleRect(rect)
                && rect.width() == view.getWidth() && rect.height() == view.getHeight();
    }
}
