/*
 * Receives a web click along with the landing-page click URLs and the click id.
 */
package com.altavel.adsdk;

import android.view.View;

import java.util.ArrayList;

public interface WebViewOnClickCallBack {
    public void onWebViewClick(View view,ArrayList<String> lpgClickUrls,String clickId);
}
