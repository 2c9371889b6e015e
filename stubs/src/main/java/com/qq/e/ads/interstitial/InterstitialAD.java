// Stand-in for the Guangdiantong (com.qq.e) ad SDK's interstitial. loadAD answers on the main
// thread (received, or no ad without an app id and a placement id); show of a received ad raises
// opened, exposure, then closed.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String appId;
    private final String posId;
    private InterstitialADListener listener;
    private boolean ready;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.appId = appId;
        this.posId = posId;
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        main.post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError("no app id or placement id"));
            } else {
                ready = true;
                listener.onADReceive();
            }
        });
    }

    public void show() {
        if (!ready) return;
        ready = false;
        main.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
            listener.onADClosed();
        });
    }
}
