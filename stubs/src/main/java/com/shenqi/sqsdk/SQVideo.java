// Stand-in for the Shenqi ad SDK's rewarded video. fetcgedVideo (the SDK's spelling) answers ready
// on the main thread (failed without a key); playVideoAd plays a ready video to its end and
// closes, or reports a play failure; destroy drops a loaded video.
package com.shenqi.sqsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.shenqi.sdk.listener.VideoListener;

public class SQVideo {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String key;
    private final VideoListener listener;
    private boolean ready;

    public SQVideo(Activity activity, String key, VideoListener listener) {
        this.key = key;
        this.listener = listener;
    }

    public void fetcgedVideo() {
        main.post(() -> {
            if (TextUtils.isEmpty(key)) {
                listener.onVideoAdFailed("no key");
            } else {
                ready = true;
                listener.onVideoAdReady();
            }
        });
    }

    public boolean isVideoReady() {
        return ready;
    }

    public void playVideoAd(Activity activity) {
        if (!ready) {
            listener.onVideoAdPlayFailed("not ready");
            return;
        }
        ready = false;
        main.post(() -> {
            listener.onVideoAdPlayComplete();
            listener.onVideoAdClose();
        });
    }

    public void onDestory() {
        ready = false;
    }
}
