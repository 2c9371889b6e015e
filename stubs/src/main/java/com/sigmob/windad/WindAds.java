// Stand-in for the Sigmob ad SDK's entry point: one shared instance, started with an app id and
// an app key. Debug and consent settings are taken and change nothing here.
package com.sigmob.windad;

import android.app.Activity;
import android.text.TextUtils;

public class WindAds {
    private static final WindAds shared = new WindAds();
    private boolean started;

    public static WindAds sharedAds() {
        return shared;
    }

    public void setDebugEnable(boolean debug) {
    }

    public void setUserGDPRConsentStatus(WindConsentStatus status) {
    }

    public boolean startWithOptions(Activity activity, WindAdOptions options) {
        started = !TextUtils.isEmpty(options.appId) && !TextUtils.isEmpty(options.appKey);
        return started;
    }

    public boolean isStarted() {
        return started;
    }
}
