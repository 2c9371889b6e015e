/*
 * Adapts the com.qq.e ad library's banner, interstitial and rewarded-video ads to the TGSDK ad
 * interface. preload reads ids from the ad's SGPROMO settings and starts loading. couldShow checks
 * readiness for each ad type, and show records the scene and displays the ad. Three anonymous
 * library listeners turn library events into calls on the show, preload and monitor listeners held
 * in fields. Interstitial and rewarded video start a new load after closing, and showing a banner
 * arms a five-second timeout on a background handler that banner events or closeBanner cancel.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdType;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

public class TGSDKADGuangdiantong extends TGSDKADGuangdiantongVersion {

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_GUANGDIANTONG;
    }

    @Override
    public String name() {
        return "guangdiantong";
    }

    @Override
    public boolean checkParams(TGSDKAD ad) {
        // 校验GuangdiantongAppId参数以及广告Activity
        if (!TGSDKADSDKFactory.checkADSDKParams(name(), "GuangdiantongAppId")) {
            return false;
        }
        // Both checks must pass: the app id setting is tested first, and only then the declaration
        // of the library's ADActivity through checkADSDK.
        return checkADSDK(ad);
    }

    @Override
    public boolean checkADSDK(TGSDKAD ad) {
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.qq.e.ads.ADActivity");
    }

    @Override
    public void init(TGSDKAD tgsdkad) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void back(Activity activity) {

    }

    /**
     * These stay null until setADListener, setADMonitorListener or preload supply one, so every
     * callback null-checks them before use.
     */
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGADMonitorListener monitorListener = null;

    private String appid = null;
    private String interstitialId = null;
    /**
     * Interstitial readiness flag: onADReceive sets it, while fetchAD, onNoAD and show clear it,
     * so one loaded interstitial passes couldShow at most once.
     */
    private boolean adReady = false;
    private Activity activity = null;
    /**
     * Kept apart from showScene so banner events still report the banner's scene while an
     * interstitial or video is using showScene.
     */
    private String bannerScene = null;


    private String rewardVideoId = null;
    private RewardVideoAD rewardVideoAD;
    private boolean rewardVideoADReady = false;
    /**
     * Prevents overlapping loadAD calls on the shared RewardVideoAD; set by fetchRewardVideoAD and
     * cleared by onADLoad, onVideoCached or onError.
     */
    private boolean rewardVideoLoading = false;

    /**
     * Banner events: receiving an ad or failing to get one cancels the pending timeout, so only
     * one outcome is reported for a show.
     */
    private BannerADListener bannerListener = new BannerADListener() {
        @Override
        public void onNoAD(AdError adError) {
            if (mHandler != null) {
                // Removing every message drops the what == 1 timeout queued by show; without this
                // a late "Time out" failure would follow this result.
                mHandler.removeCallbacksAndMessages(null);
            }
            TGSDKUtil.debug("Guangdiantont onNoAD: " + adError.getErrorMsg());
            if (listener != null) {
                listener.onShowFailed(bannerScene, TGSDKADGuangdiantong.this.name(), adError.getErrorMsg());
            }
        }

        @Override
        public void onADReceiv() {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            TGSDKUtil.debug("Guangdiantong   onADReceiv: ");
            if (listener != null) {
                listener.onShowSuccess(bannerScene, TGSDKADGuangdiantong.this.name());
            }
        }

        @Override
        public void onADExposure() {
            TGSDKUtil.debug("Guangdiantong   onADExposure: ");
        }

        @Override
        public void onADClosed() {
            TGSDKUtil.debug("Guangdiantong   onADClosed: ");
            if (listener != null) {
                listener.onADClose(bannerScene, TGSDKADGuangdiantong.this.name(), false);
            }
            // Clearing the reference lets couldShow accept a new banner, since it requires
            // bannerView to be null.
            bannerView = null;
        }

        @Override
        public void onADClicked() {
            TGSDKUtil.debug("Guangdiantong   onADClicked: ");
            if (listener != null) {
                listener.onADClick(bannerScene, TGSDKADGuangdiantong.this.name());
            }
        }

        @Override
        public void onADLeftApplication() {
            TGSDKUtil.debug("Guangdiantong   onADLeftApplication: ");
        }

        @Override
        public void onADOpenOverlay() {
            TGSDKUtil.debug("Guangdiantong   onADOpenOverlay: ");
        }

        @Override
        public void onADCloseOverlay() {
            TGSDKUtil.debug("Guangdiantong   onADCloseOverlay: ");
        }
    };

    /**
     * Created on the first banner preload and never replaced; it only carries the banner timeout
     * message.
     */
    private Handler mHandler;
    private BannerView bannerView;
    private String bannerPosId;

    private InterstitialAD interstitialAD;
    private String showScene = "";
    private InterstitialADListener adListener = new InterstitialADListener() {
        @Override
        public void onADReceive() {
            TGSDKUtil.debug("Guangdiantong onADReceive");
            adReady = true;
            if (preloadListener != null) {
                preloadListener.onInterstitialLoaded(name());
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            TGSDKUtil.debug("Guangdiantong onNoAD: " + adError.getErrorMsg());
            adReady = false;
            // Dropping the object matters because fetchAD only builds and loads a new interstitial
            // while this field is null.
            interstitialAD = null;
            if (monitorListener != null) {
                monitorListener.onADFetchFailed(name(), adError.getErrorMsg());
            }
        }

        @Override
        public void onADOpened() {
            TGSDKUtil.debug("Guangdiantong onADOpened: ");
            if (listener != null) {
                listener.onShowSuccess(showScene, name());
            }
        }

        @Override
        public void onADExposure() {
            TGSDKUtil.debug("Guangdiantong onADExposure: ");
        }

        @Override
        public void onADClicked() {
            TGSDKUtil.debug("Guangdiantong onADClicked: ");
            if (listener != null) {
                listener.onADClick(showScene, name());
            }
        }

        @Override
        public void onADLeftApplication() {
            TGSDKUtil.debug("Guangdiantong onADLeftApplication: ");
        }

        @Override
        public void onADClosed() {
            TGSDKUtil.debug("Guangdiantong onADClosed: ");
            if (listener != null) {
                listener.onADClose(showScene, name(), false);
            }
            // The spent ad is discarded first so that the following fetchAD, which acts only on a
            // null interstitialAD, preloads a replacement.
            interstitialAD = null;
            fetchAD();
        }
    };

    /**
     * Reward flag for the current video: show resets it, onReward sets it, and onADClose passes it
     * to the listener.
     */
    private boolean couldReward = false;
    private RewardVideoADListener rewardVideoADListener = new RewardVideoADListener() {
        @Override
        public void onADLoad() {
            rewardVideoADReady = true;
            rewardVideoLoading = false;
            TGSDKUtil.debug("Guangdiantong RewardVideoAD onADLoad");
            if (preloadListener != null) {
                preloadListener.onAwardVideoLoaded(name());
            }
        }

        @Override
        public void onVideoCached() {
            // A cached video also counts as ready, matching onADLoad, so either callback unblocks
            // couldShow.
            rewardVideoADReady = true;
            rewardVideoLoading = false;
            TGSDKUtil.debug("Guangdiantong RewardVideoAD onVideoCached");
        }

        @Override
        public void onADShow() {
            TGSDKUtil.debug("Guangdiantong RewardVideoAD onADShow");
            if (listener != null) {
                listener.onShowSuccess(showScene, name());
            }
        }

        @Override
        public void onADExpose() {
            TGSDKUtil.debug("Guangdiantong RewardVideoAD onADExpose");
        }

        @Override
        public void onReward() {
            TGSDKUtil.debug("Guangdiantong RewardVideoAD onReward");
            couldReward = true;
        }

        @Override
        public void onADClick() {
            TGSDKUtil.debug("Guangdiantong RewardVideoAD onADClick");
            if (listener != null) {
                listener.onADClick(showScene, name());
            }
        }

        @Override
        public void onVideoComplete() {
            TGSDKUtil.debug("Guangdiantong RewardVideoAD onVideoComplete");
            if (monitorListener != null) {
                monitorListener.onADComplete(showScene, name());
            }
        }

        @Override
        public void onADClose() {
            // The next load starts before the close is reported; it reuses the same RewardVideoAD
            // and is skipped if a load is already running.
            fetchRewardVideoAD();
            TGSDKUtil.debug("Guangdiantong RewardVideoAD onADClose");
            if (listener != null) {
                listener.onADClose(showScene, name(), couldReward);
            }
        }

        @Override
        public void onError(AdError adError) {
            // Only the loading flag is cleared; readiness stays false from the fetch that began
            // this load, so the next couldShow call retries the fetch.
            rewardVideoLoading = false;
            String msg = "Guangdiantong RewardVideoAD onError : " + adError.getErrorMsg();
            TGSDKUtil.warning(msg);
            if (monitorListener != null) {
                monitorListener.onADFetchFailed(name(), msg);
            }
        }
    };

    @Override
    public void preload(Activity activity, TGSDKAD ad, TGSDKADConfig adConfig, ITGPreloadListener listener) {
        // The activity and app id are stored on every preload, whatever the type, and are reused
        // later by fetchAD, fetchRewardVideoAD and the banner creation in show.
        preloadListener = listener;
        this.activity = activity;
        appid = ad.getFromSGPROMO("GuangdiantongAppId");

        switch (adConfig.type) {
            case TGAdType3rdBanner:
                // The position id is read and the handler built only on the first banner preload;
                // later banner preloads keep the first values.
                if (mHandler == null) {
                    bannerPosId = ad.getFromSGPROMO("GuangdiantongBannerId");
                    // The timeout handler gets its own looper thread, so handleMessage runs there
                    // and not on the UI thread.
                    HandlerThread thread = new HandlerThread("guangdiantongRefresh");
                    thread.start();
                    mHandler = new Handler(thread.getLooper()){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Message 1 is the timeout that show posts five seconds after starting
                            // a banner load.
                            if (msg.what == 1 && TGSDKADGuangdiantong.this.listener != null){
                                TGSDKADGuangdiantong.this.listener.onShowFailed(bannerScene, name(), "Time out");
                            }
                        }
                    };
                }
                break;
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                // The interstitial id is read only while no interstitial exists, so a preload
                // while one is loaded or loading does nothing.
                if (interstitialAD == null) {
                    interstitialId = ad.getFromSGPROMO("GuangdiantongInterstitialId");
                    fetchAD();
                }
                break;
            case TGAdType3rdAward:
                // The id is read again on each preload; fetchRewardVideoAD returns early if a load
                // is already in flight.
                rewardVideoId = ad.getFromSGPROMO("GuangdiantongRewardVideoId");
                fetchRewardVideoAD();
                break;
        }
    }

    /**
     * Clears adReady on every call, but creates and loads a new InterstitialAD only when none
     * exists and the activity, app id and interstitial id are all set; an existing object is left
     * as it is.
     */
    private void fetchAD() {
        adReady = false;
        if (interstitialAD == null && activity != null && !TextUtils.isEmpty(appid) && !TextUtils.isEmpty(interstitialId)) {
            interstitialAD = new InterstitialAD(activity, appid, interstitialId);
            interstitialAD.setADListener(adListener);
            interstitialAD.loadAD();
        }
    }

    /**
     * The RewardVideoAD is created once and reused. Each load marks it not ready, so readiness
     * returns only through onADLoad or onVideoCached.
     */
    private void fetchRewardVideoAD() {
        if (rewardVideoLoading) {
            return;
        }
        if (activity != null && !TextUtils.isEmpty(appid) && !TextUtils.isEmpty(rewardVideoId)) {
            if (rewardVideoAD == null) {
                rewardVideoAD = new RewardVideoAD(activity, appid, rewardVideoId, rewardVideoADListener);
            }
            rewardVideoADReady = false;
            rewardVideoLoading = true;
            rewardVideoAD.loadAD();
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD ad) {
        fetchAD();
        fetchRewardVideoAD();
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adConfig) {
        return null;
    }

    /**
     * Ready means loaded, not yet shown, and more than one second before the expiry value. For
     * example, with expiry 600000 and elapsedRealtime 599500, the test 599500 < 599000 fails, so
     * the ad counts as expired. Any failed check starts a new fetch as a side effect, so calling
     * couldShow repeatedly also refills the cache.
     */
    private boolean rewardVideoADCouldShow() {
        if (rewardVideoAD != null && rewardVideoADReady &&
                !rewardVideoAD.hasShown() && (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - 1000))) {
            return true;
        } else {
            fetchRewardVideoAD();
            return false;
        }
    }

    @Override
    public boolean couldShow(TGSDKADConfig adConfig) {
        switch (adConfig.type) {
            case TGAdType3rdAward:
                return rewardVideoADCouldShow();
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                return interstitialAD != null && adReady;
            case TGAdType3rdBanner:
                // A banner may be shown only when a position id was read and no banner is on
                // screen; onADClosed and closeBanner clear bannerView.
                return !TextUtils.isEmpty(bannerPosId) && bannerView == null;
            default:
                // Unsupported types log a warning and fall through to false.
                TGSDKUtil.warning(name() + " not support [" + adConfig.scene + "] AD type");
        }
        return false;
    }

    @Override
    public void setADListener(ITGADListener listener) {
        // Null arguments are ignored, so these setters cannot clear a listener once one is set.
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        if (listener != null) {
            this.monitorListener = listener;
        }
    }

    @Override
    public void show(Activity activity, TGSDKAD ad, TGSDKADConfig adConfig) {
        this.activity = activity;
        // The scene is stored before the readiness check so that the callbacks can carry it.
        if (adConfig.type == TGAdType.TGAdType3rdBanner) {
            bannerScene = adConfig.scene;
        } else {
            showScene = adConfig.scene;
        }
        // Reset on every show so a reward earned in an earlier video does not carry over to this
        // one.
        couldReward = false;
        if (couldShow(adConfig)) {
            switch (adConfig.type) {
                case TGAdType3rdAward:
                    if (rewardVideoAD != null) {
                        rewardVideoAD.showAD();
                    }
                    break;
                case TGAdType3rdCP:
                case TGAdType3rdPop:
                    // Readiness is cleared before showing so couldShow rejects a second show of
                    // the same interstitial; a replacement loads after onADClosed.
                    adReady = false;
                    if (interstitialAD != null) {
                        interstitialAD.show();
                    }
                    break;
                case TGAdType3rdBanner:
                    if (mHandler != null){
                        // Arms the five-second timeout; onNoAD, onADReceiv and closeBanner remove
                        // it, otherwise handleMessage reports "Time out" through onShowFailed.
                        mHandler.sendEmptyMessageDelayed(1, 5000);
                    }

                    if (bannerView == null) {
                        bannerView = new BannerView(activity, ADSize.BANNER, appid, bannerPosId);
                        // The refresh interval comes from the config for this scene.
                        bannerView.setRefresh(adConfig.bannerInterval);
                        bannerView.setADListener(bannerListener);
                        bannerView.loadAD();
                        // The new view is handed to the TGSDKAD together with the banner scene.
                        ad.setBannerView(activity, bannerView, bannerScene);
                    }
                    break;
            }
        } else if (listener != null) {
            // The failure is reported with the config's scene, which matches the scene field
            // stored above.
            listener.onShowFailed(adConfig.scene, name(), "Guangdiantong not ready");
        }
    }

    @Override
    public void cleanCache() {
        // Nothing is cached by this adapter beyond the live ad objects, so the call only logs.
        TGSDKUtil.debug(name() + " not support cleanCache");
    }

    @Override
    public void closeBanner() {
        // Teardown runs through runAtUIThread. The finally block reports the close and cancels any
        // pending timeout even if destroy throws, and even when no banner existed.
        TGSDK.getInstance().runAtUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bannerView != null) {
                        bannerView.destroy();
                        bannerView = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (listener != null) {
                        listener.onADClose(bannerScene, name(), false);
                    }
                    if (mHandler != null){
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }
            }
        });
    }
}
