/*
 * Receives AdNative results: ad info on success, message or code on failure.
 */
package com.altavel.adsdk;

public interface AdNativeListener {
    void onSuccess(String msg, NativeAdInfo ad);

    void onFail(String msg);
}
