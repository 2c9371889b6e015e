/*
 * Turns message what 258, posted by SplashAdView after a delay, into the listener's onAdTimeout.
 */
package com.altavel.adsdk;

import android.os.Handler;
import android.os.Message;

class SplashAdTimeoutHandler extends Handler {

	SplashAdView splashView;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.what == 258) {
			if (splashView.adListener != null) {
				splashView.adListener.onAdTimeout();
			}
		}
	}
}
