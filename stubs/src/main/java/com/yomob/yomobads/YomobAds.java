// Stand-in for the Yomob ad SDK (static API, with the SDK's own spellings). A load answers on the
// main thread: loaded once init got an app id, else failed; a show of a loaded type raises show,
// play finish for the video types, then close, and show failed when none is loaded.
package com.yomob.yomobads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yomob.yomobads.ad.IYomobAdlistener;
import com.yomob.yomobads.ad.IYomobLoadListener;
import com.yomob.yomobads.ad.IYomobVideoListener;
import com.yomob.yomobads.ad.YomobAdType;

import java.util.EnumSet;
import java.util.Set;

public class YomobAds {
    private static final Set<YomobAdType> loaded = EnumSet.noneOf(YomobAdType.class);
    private static String appId;
    private static IYomobLoadListener loadListener;
    private static IYomobAdlistener adListener;
    private static IYomobVideoListener videoListener;

    public static void init(Activity activity, String appId) {
        YomobAds.appId = appId;
    }

    public static void setLoadLstener(IYomobLoadListener listener) {
        loadListener = listener;
    }

    public static void setAdListener(IYomobAdlistener listener) {
        adListener = listener;
    }

    public static void setVideoListener(IYomobVideoListener listener) {
        videoListener = listener;
    }

    public static void loadIntertitial() {
        load(YomobAdType.INTERSTITIAL);
    }

    public static void loadIntertitialVideo() {
        load(YomobAdType.INTERSTITIALVIDEO);
    }

    public static void loadRewardVideo() {
        load(YomobAdType.REWARDVIDEO);
    }

    public static boolean couldShow(YomobAdType type) {
        return loaded.contains(type);
    }

    public static void showInterstitial() {
        show(YomobAdType.INTERSTITIAL);
    }

    public static void showInterstitialVideo() {
        show(YomobAdType.INTERSTITIALVIDEO);
    }

    public static void showRewardVideo() {
        show(YomobAdType.REWARDVIDEO);
    }

    private static void load(YomobAdType type) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId)) {
                loadListener.onLoadFailed(type, "not initialized");
            } else {
                loaded.add(type);
                loadListener.onLoadSuccess(type);
            }
        });
    }

    private static void show(YomobAdType type) {
        boolean ready = loaded.remove(type);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                adListener.onAdShowFailed();
                return;
            }
            adListener.onAdShow();
            if (type != YomobAdType.INTERSTITIAL) videoListener.onPlayFinish();
            adListener.onAdClose();
        });
    }
}
