// Stand-in for the Guangdiantong (com.qq.e) ad SDK's banner view. loadAD answers on the main
// thread: received and exposed with an app id and a placement id, no ad without one; the refresh
// interval is kept, no refresh runs.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.comm.util.AdError;

public class BannerView extends View {
    private final String appId;
    private final String posId;
    private BannerADListener listener;
    private boolean destroyed;
    /** The refresh interval set, in seconds. */
    public int refresh;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
    }

    public void setRefresh(int seconds) {
        refresh = seconds;
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError("no app id or placement id"));
            } else {
                listener.onADReceiv();
                listener.onADExposure();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
