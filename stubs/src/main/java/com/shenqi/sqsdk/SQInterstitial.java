// Stand-in for the Shenqi ad SDK's interstitial. A load answers ready on the main thread (failed
// without a key, or with the app key, which names no interstitial); a show of a ready ad raises
// show, then close; destroy drops a loaded ad.
package com.shenqi.sqsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.shenqi.sdk.listener.InterstitialListener;

public class SQInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String key;
    private final InterstitialListener listener;
    private boolean ready;

    public SQInterstitial(Activity activity, String key, String extra, InterstitialListener listener) {
        this.key = key;
        this.listener = listener;
    }

    public void loadInterstitialAd() {
        main.post(() -> {
            if (TextUtils.isEmpty(key) || key.equals(SQInit.appKey)) {
                listener.onInterstitialAdFailed("no interstitial key");
            } else {
                ready = true;
                listener.onInterstitialAdReady();
            }
        });
    }

    public boolean isInterstitialAdReady() {
        return ready;
    }

    public void showInterstitialAd(Activity activity) {
        if (!ready) return;
        ready = false;
        main.post(() -> {
            listener.onInterstitialAdShow();
            listener.onInterstitialAdClose();
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
        ready = false;
    }
}
