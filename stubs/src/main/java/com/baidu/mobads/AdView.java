// Stand-in for the Baidu ad SDK's banner view (com.baidu.mobads.AdView), with the obfuscated
// member names that TGSDKADBaidu calls. The banner loads once its listener is set and answers on
// the main thread: ready and shown for a placement id, failed without one.
package com.baidu.mobads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

public class AdView extends View {
    private static String appId;
    private final String placementId;
    private boolean destroyed;

    /** Registers the app id for the banners that follow. */
    public static void a(Activity activity, String appId) {
        AdView.appId = appId;
    }

    public AdView(Activity activity, String placementId) {
        super(activity);
        this.placementId = placementId;
    }

    public void setListener(AdViewListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
                listener.onAdFailed("no app id or placement id");
            } else {
                listener.onAdReady(this);
                listener.onAdShow(new JSONObject());
            }
        });
    }

    /** Destroys the banner. */
    public void a() {
        destroyed = true;
    }
}
