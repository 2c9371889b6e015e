/*
 * Hosts ad HTML in a WebView: it enables JavaScript, storage and cookies and exposes a
 * JavaScriptInterface to pages as "wzad". onTouch records the press and release points, writes
 * them into the ad's landing-page URL through click macros and passes them to the interface. When
 * the interface reports a click, onWebViewClick merges the ad's click URLs with the page's
 * landing-page click URLs and reports them with type 524, screen size, view location and the touch
 * points. setAd must be called before the first touch release, since onTouch reads ad.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;

import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

public class WZAdWebView extends WZWebView implements View.OnTouchListener, DownloadListener,
	WebViewOnClickCallBack {
    /**
     * Assigned by setAd. onTouch rewrites its landingPage on every release.
     */
    public AdEntity ad;
    JavaScriptInterface jsInterface;
    /**
     * Press and release positions from MotionEvent, relative to this view. They are used both for
     * URL macros and for click reports.
     */
    float downX;
    float downY;
    float upX;
    float upY;

    public WZAdWebView(Context context) {
        super(context);
        // 设置滚动条的样式
        this.setAnimationCacheEnabled(true);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        this.setAnimationCacheEnabled(true);
        this.setDrawingCacheEnabled(true);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 设置水平滚动条不显示
        this.setHorizontalScrollBarEnabled(false);
        // The later calls take effect: the horizontal scrollbar stays off, while the vertical one,
        // first disabled above, ends up enabled and drawn as an overlay.
        this.setVerticalScrollBarEnabled(true);
        this.setVerticalScrollbarOverlay(true);
        // 设置网页可以接收COOKIE
        CookieManager.getInstance().setAcceptCookie(true);
        WebSettings wzWebSettings = this.getSettings();
        wzWebSettings.setJavaScriptEnabled(true);
        wzWebSettings.setDefaultTextEncodingName("utf-8");
        wzWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        wzWebSettings.setGeolocationEnabled(true);
        // 不允许广告页访问文件
        wzWebSettings.setAllowFileAccess(false);
        // 设置是否允许WebView使用屏幕缩放
        wzWebSettings.setSupportZoom(false);
        // 设置是否隐藏用于屏幕缩放的控件
        wzWebSettings.setBuiltInZoomControls(false);
        wzWebSettings.setSaveFormData(true);
        // 设置缓存模式
        wzWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wzWebSettings.setLightTouchEnabled(true);
        wzWebSettings.setLoadWithOverviewMode(true);
        wzWebSettings.setUseWideViewPort(true);
        // 设置网页的渲染优先级
        wzWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        wzWebSettings.setBlockNetworkImage(false);
        wzWebSettings.setDomStorageEnabled(true);
        wzWebSettings.setDatabaseEnabled(true);
        // Before KitKat, the database path is set explicitly to the app's databases folder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String dir = "/data/data/"+context.getPackageName()+"/databases/";
            wzWebSettings.setDatabasePath(dir);
        }
        wzWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
        	setScrollBarSize(2);
        }
     // Uses a software layer. The render priority set next to LOW replaces the HIGH set earlier.
     this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
 	 
     // 页面优先级
     this.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
        jsInterface = new JavaScriptInterface(context);
        // Page scripts reach jsInterface under the name "wzad". Its click callback comes back to
        // onWebViewClick here.
        this.addJavascriptInterface(jsInterface, "wzad");
        jsInterface.setWebViewOnClickCallBack(this);
        this.setDownloadListener(this);
        this.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View webView, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            // On release, the landing page gets both points substituted before the interface is
            // told the coordinates.
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                ad.landingPage = this.addTouchParams(ad.landingPage);
                jsInterface.setTouchCoordinate(downX, downY, upX, upY);
            default:
                break;
        }
        // Returning false leaves the event to the WebView, so scrolling and page clicks still
        // work.
        return false;
    }

    /**
     * Also passes this class's name to the macro replacement.
     */
    String addTouchParams(String url) {
        return Utils.replaceClickMacros(url, downX, downY, upX,
                        upY, getClass().getName());
    }

    
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    }
    


    public void setBannerListener(AdBannerListener bannerListener) {
        if (jsInterface != null)
            jsInterface.setBannerListener(bannerListener);
    }

    public void setInterstitialAdListener(
            InterstitialAdListener interstitialAdListener) {
        if (jsInterface != null)
            jsInterface.setInterstitialAdListener(interstitialAdListener);
    }

    public void setSplashListener(SplashAdListener splashListener) {
        if (jsInterface != null)
            jsInterface.setSplashAdListener(splashListener);
    }

    /**
     * The ad is stored and passed to the interface together, so onTouch and page scripts see the
     * same entity.
     */
    public void setAd(AdEntity ad) {
        if (jsInterface != null) {
            this.ad = ad;
            jsInterface.setAd(ad);
        }
    }


    @Override
    public void onWebViewClick(View v, ArrayList<String> lpgClickUrls,String clickId) {
        // Starts empty, uses the ad's click URLs when there are any, and then merges in the
        // landing-page URLs.
        ArrayList<String> allClickUrls = new ArrayList<String>();
        try {
        	// The host is notified with true before the report is sent.
        	if (callback != null) {
                callback.onClickHandled(this, true);
            }
            if (ad != null && ad.clickUrls != null) {
                allClickUrls = ad.clickUrls;
            }
            //合并所有击打点信息
            allClickUrls = Utils.mergeLists(allClickUrls, lpgClickUrls);
            ReportRule rule = new ReportRule.Builder().setUrls(allClickUrls).setReportType(524).setExtras(Utils.getScreenWidth(getContext()),Utils.getScreenHeight(getContext()),Utils.getViewLocation(this)).setClickPoints(downX, downY, upX,
                    upY).setClickId(clickId).build();
            rule.report();
        } catch (final Throwable e) {
        }
    }

    /**
     * Set through setWebClick and notified on each page-reported click.
     */
    private WZAdWebViewCallback callback;

    public void setWebClick(WZAdWebViewCallback callback) {
        this.callback = callback;

    }

    
}
