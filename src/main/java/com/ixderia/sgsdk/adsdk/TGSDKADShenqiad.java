/*
 * Adapts the Shenqi ad SDK to the TGSDK ad interface for three formats: rewarded video (SQVideo),
 * interstitial (SQInterstitial) and interstitial video (SQInterstitialVideo). preload starts SDK
 * init once, and its init callback creates and loads each ad object whose key is configured.
 * couldShow asks the matching object whether it is ready, and show plays it. Three anonymous SDK
 * listeners turn SDK events into calls on the listener, preloadListener and monitorListener
 * fields, and start the next load when an ad closes. show sets showScene and couldReward and those
 * callbacks read them, so both describe only the most recent show.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.shenqi.sdk.listener.IInitListener;
import com.shenqi.sdk.listener.InterstitialListener;
import com.shenqi.sdk.listener.VideoListener;
import com.shenqi.sqsdk.SQInit;
import com.shenqi.sqsdk.SQInterstitial;
import com.shenqi.sqsdk.SQInterstitialVideo;
import com.shenqi.sqsdk.SQVideo;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

public class TGSDKADShenqiad extends TGSDKADShenqiadVersion {
    /**
     * Receives show, click, close and show-failure events. setADListener ignores null, so once
     * this is set it cannot be cleared.
     */
    private ITGADListener listener = null;
    /**
     * Told when an ad finishes loading. preload replaces it only when it is passed a non-null
     * listener.
     */
    private ITGPreloadListener preloadListener = null;
    /**
     * Receives fetch failures, award results and completion events. Only the rewarded video
     * callbacks use it.
     */
    private ITGADMonitorListener monitorListener = null;
    private SQInterstitial interstitialAd = null;
    private SQInterstitialVideo interstitialVideoAd = null;
    private SQVideo videoAd = null;
    /**
     * Scene of the latest show call, passed back in every callback so the caller can match events
     * to that show.
     */
    private String showScene = "";
    /**
     * Each show resets this to false, and only onVideoAdPlayComplete sets it to true.
     * onVideoAdClose reads it to decide whether to reward.
     */
    private boolean couldReward = false;
    /**
     * App key read on the first preload. While it is non-null, init has started or succeeded, so
     * later preloads skip init. It is set back to null when init fails.
     */
    private String shenqiKey = null;

    /**
     * Rewarded video callbacks: load success goes to preloadListener, load failure to
     * monitorListener, and play failure and close to listener.
     */
    private VideoListener rewardListener=new VideoListener() {
        @Override
        public void onVideoAdReady() {
            TGSDKUtil.debug("Shenqiad onVideoAdReady: ");
            if(preloadListener!=null){
                preloadListener.onAwardVideoLoaded(name());
            }
        }

        @Override
        public void onVideoAdFailed(String error) {
            // A null error becomes an empty string, so the log line and the monitor listener never
            // receive null.
            if(error==null){
                error="";
            }
            TGSDKUtil.debug("Shenqiad   onVideoAdFailed: "+error);
            if(monitorListener!=null){
                monitorListener.onADFetchFailed(name(),error);
            }
        }

        @Override
        public void onVideoAdPlayFailed(String error) {
            if(error==null){
                error="";
            }
            TGSDKUtil.debug("Shenqiad   onVideoAdPlayFailed: "+error);
            if(listener!=null){
                listener.onShowFailed(showScene,name(),error);
            }
        }

        @Override
        public void onVideoAdPlayComplete() {
            TGSDKUtil.debug("Shenqiad   onVideoAdPlayComplete: ");
            // Only reaching the end marks the reward, so closing early leaves couldReward false.
            couldReward=true;
        }

        @Override
        public void onVideoAdClose() {
            TGSDKUtil.debug("Shenqiad  onVideoAdClose: ");
            if(monitorListener!=null){
                // onADAward is reported on every close, true or false, while onADComplete fires
                // only after a full play. Example: the user closes at the midpoint, so the calls
                // are onADAward(false,…), no onADComplete, then onADClose(…, false).
                monitorListener.onADAward(couldReward,name());
                if(couldReward){
                    monitorListener.onADComplete(showScene,name());
                }
            }
            if(listener!=null){
                listener.onADClose(showScene,name(),couldReward);
            }
            if(videoAd!=null){
                // Starts fetching the next rewarded video right after close, so couldShow can turn
                // true again without another preload.
                videoAd.fetcgedVideo();
            }
        }
    };

    /**
     * Interstitial callbacks: ready goes to preloadListener, and show, click, failure and close go
     * to listener. Close always passes false for the reward.
     */
    private InterstitialListener adListener=new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdReady: ");
            if(preloadListener!=null){
                preloadListener.onInterstitialLoaded(name());
            }
        }

        @Override
        public void onInterstitialAdShow() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdShow: ");
            if(listener!=null){
                listener.onShowSuccess(showScene,name());
            }
        }

        @Override
        public void onInterstitialAdClick() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdClick: ");
            if(listener!=null){
                listener.onADClick(showScene,name());
            }
        }

        @Override
        public void onInterstitialAdFailed(String error) {
            TGSDKUtil.debug("Shenqiad onInterstitialAdFailed: ");
            if(listener!=null){
                listener.onShowFailed(showScene,name(),error);
            }
        }

        @Override
        public void onInterstitialAdClose() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdClose: ");
            if(listener!=null){
                listener.onADClose(showScene,name(),false);
            }
            //load next
            if(interstitialAd!=null){
                interstitialAd.loadInterstitialAd();
            }
        }
    };

    /**
     * Same mapping as adListener but bound to the interstitial video object. Its ready event is
     * also reported through onInterstitialLoaded, and close reloads the interstitial video.
     */
    private InterstitialListener interstitialVideoAdListener=new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdReady: ");
            if(preloadListener!=null){
                preloadListener.onInterstitialLoaded(name());
            }
        }

        @Override
        public void onInterstitialAdShow() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdShow: ");
            if(listener!=null){
                listener.onShowSuccess(showScene,name());
            }
        }

        @Override
        public void onInterstitialAdClick() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdClick: ");
            if(listener!=null){
                listener.onADClick(showScene,name());
            }
        }

        @Override
        public void onInterstitialAdFailed(String error) {
            TGSDKUtil.debug("Shenqiad onInterstitialAdFailed: ");
            if(listener!=null){
                listener.onShowFailed(showScene,name(),error);
            }
        }

        @Override
        public void onInterstitialAdClose() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdClose: ");
            if(listener!=null){
                listener.onADClose(showScene,name(),false);
            }
            //load next
            if(interstitialVideoAd!=null){
                interstitialVideoAd.loadInterstitialVideoAd();
            }
        }
    };

    @Override
    public boolean checkParams(TGSDKAD tgSdkAD) {
        // Only ShenqiKey is required, along with both SDK activities in the manifest. The
        // per-format keys are optional and are checked later in the init callback.
        return TGSDKADSDKFactory.checkADSDKParams(name(),"ShenqiKey")&&checkADSDK(tgSdkAD);
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgSdkAD) {
        /* check activity in AndroidManifest.xml */
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.shenqi.sdk.ex.AActivity") && TGSDKADSDKFactory.checkADSDKActivity(name(), "com.shenqi.sdk.ex.VActivity");
    }

    @Override
    public void preload(Activity context, TGSDKAD tgSDKAD, TGSDKADConfig tgSDKADConfig, ITGPreloadListener preLoadADListener) {
        // A null argument keeps the listener from an earlier preload.
        if(preLoadADListener!=null){
            preloadListener=preLoadADListener;
        }
        // Init runs only while shenqiKey is null. A second preload that arrives before the init
        // callback sees the key already set and does not start init again.
        if(shenqiKey==null){
            shenqiKey=tgSDKAD.getFromSGPROMO("ShenqiKey");
            // Debug mode follows TGSDK's debugEnv flag and is applied before Init is called.
            SQInit.setDebugModel(TGSDK.getInstance().debugEnv);
            SQInit.Init(context, shenqiKey, new IInitListener() {
                @Override
                public void onInit(int errCode,String message) {
                    // errCode 0 means success. Ad objects are created only after it, so couldShow
                    // returns false for every type until init succeeds.
                    if(errCode==0){
                        TGSDKUtil.debug("Shenqiad init successful: "+message);
                        String rewardKey=tgSDKAD.getFromSGPROMO("ShenqiRewardedVideoKey");
                        // Without a dedicated rewarded key, the app key is used. If both are
                        // empty, no rewarded video object is created.
                        if(TextUtils.isEmpty(rewardKey)){
                            rewardKey=shenqiKey;
                        }
                        if(!TextUtils.isEmpty(rewardKey)){
                            // The null check keeps one ad object per format for the life of this
                            // adapter, so a repeated init never replaces one that exists.
                            if(videoAd==null){
                                videoAd = new SQVideo(context,rewardKey, rewardListener);
                                videoAd.fetcgedVideo();
                            }
                        }
                        String interstitialVideoKey= tgSDKAD.getFromSGPROMO("ShenqiInterstitialVideoKey");
                        // Interstitial video and interstitial have no fallback key; an empty key
                        // leaves that format unavailable.
                        if(!TextUtils.isEmpty(interstitialVideoKey)){
                            if(interstitialVideoAd==null){
                                interstitialVideoAd = new SQInterstitialVideo(context, interstitialVideoKey, interstitialVideoAdListener);
                                interstitialVideoAd.loadInterstitialVideoAd();
                            }
                        }
                        String interstitialKey= tgSDKAD.getFromSGPROMO("ShenqiInterstitialKey");
                        if(!TextUtils.isEmpty(interstitialKey)){
                            if(interstitialAd==null){
                                interstitialAd = new SQInterstitial(context, interstitialKey, "", adListener);
                                interstitialAd.loadInterstitialAd();
                            }
                        }
                    }else{
                        TGSDKUtil.warning("Shenqiad init failure");
                        // Clearing the key lets the next preload call run init again.
                        shenqiKey=null;
                    }
                }
            });
        }
    }

    @Override
    public boolean couldShow(TGSDKADConfig tgSDKADConfig) {
        boolean ret=false;
        // Pop and CP both use the plain interstitial, Video uses the interstitial video, and Award
        // uses the rewarded video. Any other type, Native included, logs a warning and returns
        // false.
        switch (tgSDKADConfig.type){
            case TGAdType3rdPop:
            case TGAdType3rdCP:{
                if(interstitialAd!=null&&interstitialAd.isInterstitialAdReady()){
                    ret=true;
                }
            }
            break;
            case TGAdType3rdVideo:{
                if(interstitialVideoAd!=null&&interstitialVideoAd.isInterstitialVideoAdReady()){
                    ret=true;
                }
            }
            break;
            case TGAdType3rdAward:{
                if(videoAd!=null&&videoAd.isVideoReady()){
                    ret=true;
                }
            }
            break;
            default:{
                TGSDKUtil.warning(name()+" not support ["+tgSDKADConfig.scene+"] AD type");
            }
            break;
        }
        return ret;
    }

    @Override
    public void setADListener(ITGADListener itgadListener) {
        if(itgadListener!=null){
            listener=itgadListener;
        }
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener itgadMonitorListener) {
        if(itgadMonitorListener!=null){
            monitorListener=itgadMonitorListener;
        }
    }

    @Override
    public void show(Activity context, TGSDKAD tgSDKAD, TGSDKADConfig tgSDKADConfig) {
        // The scene and reward flag are set first, so the callbacks for this show report the right
        // scene and start with no reward.
        showScene=tgSDKADConfig.scene;
        couldReward=false;
        // The message reported for types that no case handles. Each case below overwrites it when
        // it cannot show.
        String error="unknow ad type";
        switch (tgSDKADConfig.type){
            case TGAdType3rdNative:{
                error="native not support";
            }
            break;
            case TGAdType3rdPop:
            case TGAdType3rdCP:{
                // couldShow has already checked that the object is non-null and ready, so the
                // direct call below cannot reach a null field.
                if(couldShow(tgSDKADConfig)){
                    interstitialAd.showInterstitialAd(context);
                    return;
                }else{
                    error="couldshow return false";
                }
            }
            break;
            case TGAdType3rdAward:{
                if(couldShow(tgSDKADConfig)){
                    videoAd.playVideoAd(context);
                    // For rewarded video, success is reported right after playVideoAd returns. The
                    // interstitial formats report it from the onInterstitialAdShow callback
                    // instead.
                    if(listener!=null){
                        listener.onShowSuccess(tgSDKADConfig.scene,name());
                    }
                    return;
                }else{
                    error="couldshow return false";
                }
            }
            break;
            case TGAdType3rdVideo:{
                if(couldShow(tgSDKADConfig)){
                    interstitialVideoAd.showInterstitialVideoAd(context);
                    return;
                }else{
                    error="couldshow return false";
                }
            }
            break;
        }
        // Reached only when nothing was shown, because every path that shows an ad returns early.
        if(listener!=null){
            listener.onShowFailed(tgSDKADConfig.scene,name(),error);
        }
    }

    @Override
    public void back(Activity activity) {

    }

    @Override
    public void init(TGSDKAD tgSDKAD) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume(Activity activity) {
        // Only the two interstitial objects receive resume and pause. Any Throwable from the SDK
        // is caught and dropped, so these lifecycle calls never throw.
        try{
            if(interstitialAd!=null){
                interstitialAd.onResume();
            }
            if(interstitialVideoAd!=null){
                interstitialVideoAd.onResume();
            }
        }catch (Throwable e){

        }
    }

    @Override
    public void onPause(Activity activity) {
        try{
            if(interstitialAd!=null){
                interstitialAd.onPause();
            }
            if(interstitialVideoAd!=null){
                interstitialVideoAd.onPause();
            }
        }catch (Throwable e){

        }
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // All three ad objects are released. A Throwable from any of them is swallowed, and it
        // stops the release of the objects after it.
        try{
            if(videoAd!=null){
                videoAd.onDestory();
            }
            if(interstitialAd!=null){
                interstitialAd.onDestory();
            }
            if(interstitialVideoAd!=null){
                interstitialVideoAd.onDestory();
            }
        }catch (Throwable e){

        }
    }

    @Override
    public String name() {
        return "shenqiad";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_SHENQIAD;
    }

    @Override
    public void cleanCache() {
        TGSDKUtil.debug(name()+" not support cleanCache");
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD tgsdkad) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        return null;
    }

    @Override
    public void closeBanner() {

    }
}
