/*
 * Callbacks for the host of a WZAdWebView. The view shown here calls only onClickHandled, passing
 * true, when a click is reported.
 */
package com.altavel.adsdk;

import android.webkit.WebView;

public interface WZAdWebViewCallback {

    /**
     * 处理widget点击URL
     */
    public void onClickHandled(WebView webView, boolean isImpressionTrack);


    /**
     * 渲染Html文件成功后回调
     */
    public void onAdReady();

    /**
     * 渲染Html文件成功
     * 
     * @param view
     */
    public void onPageLoaded(WebView view);
}
