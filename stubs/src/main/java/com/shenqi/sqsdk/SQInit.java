// Stand-in for the Shenqi ad SDK's start-up: Init keeps the app key and answers on the main thread,
// 0 for an app key, 1 without one.
package com.shenqi.sqsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.shenqi.sdk.listener.IInitListener;

public class SQInit {
    static String appKey;

    public static void setDebugModel(boolean debug) {
    }

    public static void Init(Activity activity, String appKey, IInitListener listener) {
        SQInit.appKey = appKey;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appKey)) {
                listener.onInit(1, "no app key");
            } else {
                listener.onInit(0, "ok");
            }
        });
    }
}
