/*
 * Connects a static third-party ad SDK to the ITGSDKAD plug-in interface for three ad kinds:
 * interstitial (CP and Pop share it), interstitial video and rewarded video. preload starts the
 * SDK with the app ID, registers this object for load results and requests the ad for the config
 * type. Load results go back through the preload and monitor listeners. show records the scene and
 * whether the show is rewarded, checks couldShow, then installs the two inner listeners and starts
 * the ad. The shown fields carry state from show into the callbacks, and the reward flag is
 * reported when the ad closes.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdType;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;
import com.yomob.yomobads.YomobAds;
import com.yomob.yomobads.ad.IYomobAdlistener;
import com.yomob.yomobads.ad.IYomobLoadListener;
import com.yomob.yomobads.ad.IYomobVideoListener;
import com.yomob.yomobads.ad.YomobAdType;

public class TGSDKADYoads extends TGSDKADYoadsVersion implements IYomobLoadListener {

    /**
     * The three listeners start as null, and each setter ignores null, so passing null later keeps
     * the earlier listener.
     */
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGADMonitorListener monitorListener = null;
    /**
     * Scene of the latest show, passed to every show callback; if shows overlap, callbacks report
     * the newer scene.
     */
    private String showScene;
    /**
     * Reported on a rewarded video's close. It is reset before each reward-video check and set true
     * by a click or a finished video.
     */
    private boolean couldReward = false;
    // Whether the show under way is a rewarded video; only its close can report a reward.
    private boolean awardShow = false;

    @Override
    public String name() {
        return "yoads";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_YOADS;
    }

    @Override
    public void init(final TGSDKAD ad) {

    }

    @Override
    public boolean checkParams(TGSDKAD ad) {
        // Short-circuits, so the factory's "YOADSEnable" parameter check runs only when the
        // activity check passes.
        return checkADSDK(ad) && TGSDKADSDKFactory.checkADSDKParams(name(), "YOADSEnable");
    }

    @Override
    public boolean checkADSDK(TGSDKAD ad) {
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.yomob.yomobads.AdActivity");
    }

    @Override
    public void back(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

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
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void preload(Activity activity, TGSDKAD ad, TGSDKADConfig adConfig, ITGPreloadListener preloadListener) {

        if (preloadListener != null) {
            this.preloadListener = preloadListener;
        }
        YomobAds.init(activity , TGSDK.getInstance().appID);
        YomobAds.setLoadLstener(this);

        switch (adConfig.type){
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                YomobAds.loadIntertitial();
                break;
            case TGAdType3rdVideo:
                YomobAds.loadIntertitialVideo();
                break;
            case TGAdType3rdAward:
                YomobAds.loadRewardVideo();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean couldShow(TGSDKADConfig adConfig) {
        boolean couldShow;
        switch (adConfig.type){
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                couldShow = YomobAds.couldShow(YomobAdType.INTERSTITIAL);
                break;
            case TGAdType3rdVideo:
                couldShow = YomobAds.couldShow(YomobAdType.INTERSTITIALVIDEO);
                break;
            case TGAdType3rdAward:
                couldReward = false;
                couldShow = YomobAds.couldShow(YomobAdType.REWARDVIDEO);
                break;
            default:
                TGSDKUtil.warning(name() + " not support ["+adConfig.scene+"] AD type");
                return false;
        }
        return couldShow;
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adConfig) {
        return null;
    }

    @Override
    public void closeBanner() {

    }

    @Override
    public void setADListener(ITGADListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener monitorListener) {
        if (monitorListener != null) {
            this.monitorListener = monitorListener;
        }
    }

    @Override
    public void show(Activity activity, TGSDKAD ad, TGSDKADConfig adConfig) {
        // Both fields are set before couldShow runs, so the failure callback below already carries
        // the scene.
        showScene = adConfig.scene;
        // For example, a TGAdType3rdVideo show sets this to false, so its close reports no reward
        // even after a finished video.
        awardShow = adConfig.type == TGAdType.TGAdType3rdAward;
        if (couldShow(adConfig)){
            switch (adConfig.type){
                case TGAdType3rdCP:
                case TGAdType3rdPop:
                    // The listeners are installed right before each show, so callbacks from this
                    // show reach this adapter's fields.
                    YomobAds.setAdListener(adListener);
                    YomobAds.setVideoListener(videoListener);
                    YomobAds.showInterstitial();
                    break;
                case TGAdType3rdVideo:
                    YomobAds.setAdListener(adListener);
                    YomobAds.setVideoListener(videoListener);
                    YomobAds.showInterstitialVideo();
                    break;
                case TGAdType3rdAward:
                    YomobAds.setAdListener(adListener);
                    YomobAds.setVideoListener(videoListener);
                    YomobAds.showRewardVideo();
                    break;
                default:
                    break;
            }

        }else {
            // couldShow returns false for every type outside the four cases, so those types end
            // here, and the switch default above is never reached.
            if (listener != null)
                listener.onShowFailed(showScene, name(),"Couldshow return false");
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD ad) {

    }

    @Override
    public void cleanCache() {
        TGSDKUtil.debug(name() + " not support cleanCache");
    }

    @Override
    public void onLoadSuccess(YomobAdType adType){
        TGSDKUtil.debug("YomobAds   onLoadSuccess: "  + adType);
        switch (adType){
            case REWARDVIDEO:
                if (preloadListener != null)
                    preloadListener.onAwardVideoLoaded(name());
                break;
            case INTERSTITIAL:
                if (preloadListener != null)
                    preloadListener.onInterstitialLoaded(name());
                break;
            case INTERSTITIALVIDEO:
                if (preloadListener != null)
                    preloadListener.onInterstitialVideoLoaded(name());
                break;
        }
    }
    @Override
    public void onLoadFailed(YomobAdType adType, String err){
        TGSDKUtil.debug("YomobAds   onLoadFailed: "  + adType +"  "+ err);
        try {
            if (monitorListener != null)
                monitorListener.onADFetchFailed(name(), err);
        } catch (StringIndexOutOfBoundsException e) {

        }
    }


    /**
     * Reads and writes the outer fields, so its callbacks depend on the state that show last set.
     */
    private IYomobAdlistener adListener = new IYomobAdlistener() {
        @Override
        public void onAdShow(){
            TGSDKUtil.debug("YomobAds   onAdShow: "  );
            if (listener != null)
                listener.onShowSuccess(showScene, name());
        }
        @Override
        public void onAdShowFailed(){
            TGSDKUtil.debug("YomobAds   onAdShowFailed: "  );
            if (listener != null)
                listener.onShowFailed(showScene, name(), "show failed");
        }

        @Override
        public void onAdClick(){
            TGSDKUtil.debug("YomobAds   onAdClick: "  );
            // A click alone is enough for a reward, even if the video did not finish.
            couldReward = true;
            if (listener != null)
                listener.onADClick(showScene, name());
        }
        @Override
        public void onAdClose(){
            // For example, a rewarded video that was clicked but not finished closes with true,
            // and a finished interstitial video closes with false because awardShow is false.
            TGSDKUtil.debug("YomobAds   onAdClose: "  );
            // Only a rewarded video's close reports the flag; other types close without a reward.
            if (listener != null)
                listener.onADClose(showScene,name(),awardShow && couldReward);
        }

    };

    private IYomobVideoListener videoListener = new IYomobVideoListener(){
        @Override
        public void onPlayFailed(String err){
            TGSDKUtil.debug("YomobAds   onPlayFailed: "  );
        }

        @Override
        public void onPlayFinish(){
            TGSDKUtil.debug("YomobAds   onPlayFinish: "  );
            // Set for every video type, but only a rewarded show's close reports it; the monitor
            // hears of completion in all cases.
            couldReward = true;
            if (monitorListener != null)
                monitorListener.onADComplete(showScene, name());
        }
    };
}
