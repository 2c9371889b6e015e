/*
 * Base WebView for the ad views. It enables JavaScript and plugins, sets normal render priority
 * and chooses the default zoom from the screen density.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

class WZWebView extends WebView {

	WZWebView(Context context) {
		super(context);
		// 设置网页的渲染优先级为正常级别
        this.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setPluginState(WebSettings.PluginState.ON);
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        // 120 dpi maps to CLOSE and 240 to FAR. 160 and any other value keep MEDIUM.
        switch (DeviceInfo.screenDensityDpi) {
	        case 120:
	            zoomDensity = WebSettings.ZoomDensity.CLOSE;
	            break;
	
	        case 160:
	            zoomDensity = WebSettings.ZoomDensity.MEDIUM;
	            break;
	
	        case 240:
	            zoomDensity = WebSettings.ZoomDensity.FAR;
	            break;
        }
        this.getSettings().setDefaultZoom(zoomDensity);
	}

}
