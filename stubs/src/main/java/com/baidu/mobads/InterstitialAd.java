// Stand-in for the Baidu ad SDK's interstitial (com.baidu.mobads.InterstitialAd), with the
// obfuscated member names that TGSDKADBaidu calls. A load answers on the main thread: ready for a
// placement id, failed without one; a show of a ready ad raises present, then dismissed.
package com.baidu.mobads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
    private static String appId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean ready;

    /** Registers the app id for the interstitials that follow. */
    public static void a(Activity activity, String appId) {
        InterstitialAd.appId = appId;
    }

    public InterstitialAd(Activity activity, String placementId) {
        this.placementId = placementId;
    }

    /** Sets the listener. */
    public void a(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void b() {
        main.post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
                listener.onAdFailed("no app id or placement id");
            } else {
                ready = true;
                listener.onAdReady();
            }
        });
    }

    /** Whether a loaded ad waits to be shown. */
    public boolean a() {
        return ready;
    }

    /** Shows the loaded ad. */
    public void a(Activity activity) {
        if (!ready) return;
        ready = false;
        main.post(() -> {
            listener.onAdPresent();
            listener.onAdDismissed();
        });
    }
}
