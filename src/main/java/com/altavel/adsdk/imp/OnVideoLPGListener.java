/*
 * Callbacks for a landing-page click and for returning from that page.
 */
package com.altavel.adsdk.imp;

public interface OnVideoLPGListener {

	/**
	 * 跳转到落地页后再返回会回调
	 * 
	 */
	public abstract void onLandingPageClosed();

	public abstract void onLpgClick();
}
