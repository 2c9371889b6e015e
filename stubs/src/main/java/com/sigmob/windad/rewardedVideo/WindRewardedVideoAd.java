// Stand-in for the Sigmob ad SDK's shared rewarded video. loadAd answers on the main thread:
// loaded once WindAds is started, else a load error; show of a ready placement plays it to its
// end (start, end, closed as complete), else a play error.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.WindAds;

import java.util.HashSet;
import java.util.Set;

public class WindRewardedVideoAd {
    private static final WindRewardedVideoAd shared = new WindRewardedVideoAd();
    private final Set<String> ready = new HashSet<>();
    private WindRewardedVideoAdListener listener;

    public static WindRewardedVideoAd sharedInstance() {
        return shared;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(WindAdRequest request) {
        String placementId = request.getPlacementId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!WindAds.sharedAds().isStarted()) {
                listener.onVideoAdLoadError(new WindAdError(1), placementId);
                return;
            }
            ready.add(placementId);
            listener.onVideoAdLoadSuccess(placementId);
        });
    }

    public boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public void show(Activity activity, WindAdRequest request) {
        String placementId = request.getPlacementId();
        if (!ready.remove(placementId)) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onVideoAdPlayError(new WindAdError(2), placementId));
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onVideoAdPlayStart(placementId);
            listener.onVideoAdPlayEnd(placementId);
            listener.onVideoAdClosed(new WindRewardInfo(true), placementId);
        });
    }
}
