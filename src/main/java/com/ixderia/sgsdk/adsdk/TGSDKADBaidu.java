/*
 * Adapts the Baidu mobile ads SDK to the ITGSDKAD contract for interstitial placements
 * (TGAdType3rdCP and TGAdType3rdPop) and banner placements. preload registers the Baidu app id and
 * then either builds the interstitial or records the banner placement and sets up a background
 * timeout handler. couldShow checks that state, and show displays the interstitial or creates and
 * attaches a banner view. Two SDK listener objects turn Baidu callbacks into calls on the preload,
 * show and monitor listeners, tagged with the scene of the last show. preload must come before
 * show, and closeBanner must come before a second banner show, because couldShow reads fields that
 * those methods set.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

import org.json.JSONObject;

public class TGSDKADBaidu extends TGSDKADBaiduVersion
{
    /**
     * Runs on its own HandlerThread, so the "Time out" failure it reports reaches the listener off
     * the main thread. It is created on the first banner preload and reused after that.
     */
    private Handler              mHandler;
    private InterstitialAd       interstitialAd;
    private AdView        adView;
    /**
     * The three listeners start as null and their setters ignore null, so once one is set it can
     * be replaced but never cleared.
     */
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGADMonitorListener monitorListener = null;
    /**
     * Set only by a banner preload. Until then it is empty, couldShow rejects banners, and show
     * reports a failure instead.
     */
    private String bannerPlacementId;
    private String bannerScene;
    /**
     * Overwritten on every show call, banner shows included, so a late interstitial callback
     * reports whichever scene was shown most recently.
     */
    private String showScene = "";


    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_BAIDU;
    }

    @Override
    public String name() {
        return "baidu";
    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkad) {
        // Both the Baidu app id parameter and the declared Baidu activity must pass before the
        // adapter counts as usable.
        return (TGSDKADSDKFactory.checkADSDKParams(name(), "BaiduAppId") && checkADSDK(tgsdkad));
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdkad) {
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.baidu.mobads.AppActivity");
    }

    /**
     * Routes interstitial callbacks by kind: readiness goes to preloadListener, presentation,
     * clicks and dismissal go to listener tagged with showScene, and fetch failures go to
     * monitorListener.
     */
    private InterstitialAdListener adListener= new InterstitialAdListener(){

        @Override
        public void onAdReady() {
            TGSDKUtil.debug(name()+"onAdReady: ");
            if (preloadListener != null) {
                preloadListener.onInterstitialLoaded(name());
            }
        }
        @Override
        public void onAdPresent() {
            TGSDKUtil.debug("Baidu   onAdPresent: ");
            if (listener != null) {
                listener.onShowSuccess(showScene, name());
            }
        }

        @Override
        public void onAdClick(InterstitialAd interstitialAd) {
            TGSDKUtil.debug("Baidu    onAdClick: ");
            if (listener != null) {
                listener.onADClick(showScene, name());
            }
        }

        @Override
        public void onAdDismissed() {
            TGSDKUtil.debug("Baidu  onAdDismissed: ");
            // Before the close is reported, the dismissed interstitial receives the same call that
            // preload makes right after constructing it, so the object is reused for the next
            // show.
            interstitialAd.b();
            if (listener != null) {
                listener.onADClose(showScene, name(), false);
            }
        }

        @Override
        public void onAdFailed(String s) {
            TGSDKUtil.debug("Baidu   onAdFailed: ");
            // The failed interstitial is dropped, so the next preload creates and loads a new one.
            interstitialAd = null;
            if (monitorListener != null) {
                monitorListener.onADFetchFailed(name(), s);
            }
        }
    };

    /**
     * Reports banner events with bannerScene rather than showScene, so interstitial shows in
     * between do not change the scene that banner callbacks report.
     */
    private AdViewListener baiduBannerListener = new AdViewListener() {
        @Override
        public void onAdReady(AdView adView) {
            TGSDKUtil.debug("Baidu onAdReady: ");
            if(mHandler!=null){
                // Cancels the pending five-second timeout so that a banner that became ready does
                // not also get a "Time out" failure.
                mHandler.removeMessages(1);
            }
            if(listener!=null){
                listener.onShowSuccess(bannerScene, name());
            }
        }

        @Override
        public void onAdShow(JSONObject jsonObject) {
            TGSDKUtil.debug("Baidu   onAdShow: ");
        }

        @Override
        public void onAdClick(JSONObject jsonObject) {
            TGSDKUtil.debug("Baidu  onAdClick: ");
            if(listener!=null){
                listener.onADClick(bannerScene,name());
            }
        }

        @Override
        public void onAdFailed(String s) {
            TGSDKUtil.debug("Baidu    onAdFailed: ");
            if(mHandler!=null){
                // Clears every pending message, so the timeout cannot follow this failure with a
                // second onShowFailed.
                mHandler.removeCallbacksAndMessages(null);
            }
            if(listener!=null){
                listener.onShowFailed(bannerScene,name(),s);
            }
        }

        @Override
        public void onAdSwitch() {
            TGSDKUtil.debug("Baidu  onAdSwitch: ");
        }

        @Override
        public void onAdClose(JSONObject jsonObject) {
            // adView is not cleared here, so couldShow keeps refusing banners until closeBanner
            // runs.
            TGSDKUtil.debug("Baidu   onAdClose: ");
            if(listener!=null){
                listener.onADClose(bannerScene,name(),false);
            }
        }
    };

    @Override
    public void init(TGSDKAD tgsdkad) { }

    @Override
    public void preload(Activity activity, TGSDKAD tgsdkad, TGSDKADConfig config, ITGPreloadListener preloadListener) {
        // A null argument keeps the listener from an earlier preload.
        if (preloadListener != null) {
            this.preloadListener = preloadListener;
        }
        String appId = tgsdkad.getFromSGPROMO("BaiduAppId");
        switch (config.type) {
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                // The interstitial object is created once. Later preloads of these types do
                // nothing until a load fails, and the app id is registered before the object is
                // constructed.
                if (interstitialAd == null) {
                    String interstitialPlacementId = tgsdkad.getFromSGPROMO("BaiduInterstitialPlacementId");
                    InterstitialAd.a(activity, appId);
                    interstitialAd = new InterstitialAd(activity, interstitialPlacementId);
                    interstitialAd.a(adListener);
                    interstitialAd.b();
                }

                break;
            case TGAdType3rdBanner:
                bannerPlacementId = tgsdkad.getFromSGPROMO("BaiduBannerPlacementId");
                // Runs on every banner preload, and each call overwrites bannerPlacementId with
                // the current configured value.
                AdView.a(activity,appId);
                if(mHandler==null){
                    HandlerThread thread = new HandlerThread("baiduRefresh");
                    thread.start();
                    // message 1 reports a banner that did not load in time
                    mHandler = new Handler(thread.getLooper()){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Only message 1 is acted on; show posts it five seconds ahead of
                            // time.
                            if(msg.what==1){
                                if(listener!=null){
                                    listener.onShowFailed(bannerScene, name(),"Time out");
                                }
                            }
                        }
                    };
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        switch (config.type) {
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                // Stays false until a banner-free preload has built the interstitial, and also
                // while interstitialAd.a() returns false.
                return interstitialAd != null && interstitialAd.a();
            case TGAdType3rdBanner:
                // Limits the adapter to one banner at a time. For example, a second show before
                // closeBanner finds adView non-null, returns false, and the show fails.
                return  !TextUtils.isEmpty(bannerPlacementId) && adView == null ;
            default:
                break;
        }
        // Reached only for ad types other than the three handled above.
        TGSDKUtil.warning(name()+" not support ["+config.scene+"] AD type");
        return false;
    }

    @Override
    public void show(Activity activity, TGSDKAD tgsdkad, TGSDKADConfig config) {
        // Assigned before the couldShow check, so even a refused show changes the scene that later
        // interstitial callbacks report.
        showScene = config.scene;
        if (couldShow(config)) {
            switch (config.type){

                case TGAdType3rdCP:
                case TGAdType3rdPop:
                    interstitialAd.a(activity);
                    break;
                case TGAdType3rdBanner:
                    bannerScene = config.scene;
                    adView = new AdView(activity,bannerPlacementId);
                    adView.setListener(baiduBannerListener);
                    tgsdkad.setBannerView(activity, adView, bannerScene);
                    if(mHandler!=null){
                        // The delay is 1000*5 = 5000 ms. If onAdReady or onAdFailed has not
                        // removed the message by then, the handler reports "Time out". A banner
                        // can only get this far after a banner preload, which also creates
                        // mHandler.
                        mHandler.sendEmptyMessageDelayed(1,1000*5);
                    }
                    break;
                default:
                    break;
            }
        }else{
            // Reports the failure with the requested scene, without touching bannerScene.
            if (listener !=null)listener.onShowFailed(config.scene, name(),"Could show return false");
        }
    }

    @Override
    public void cleanCache() {
        TGSDKUtil.debug(name() + " not support cleanCache");
    }

    @Override
    public void setADListener(ITGADListener listener) {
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
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        // Returns null for every config, so this adapter offers no price flow.
        return null;
    }

    @Override
    public void onStart(Activity activity) { }

    @Override
    public void onStop(Activity activity) { }

    @Override
    public void onResume(Activity activity) { }

    @Override
    public void onPause(Activity activity) { }

    @Override
    public void onDestroy(Activity activity) { }

    @Override
    public void back(Activity activity) { }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) { }

    @Override
    public void closeBanner() {
        // Both return paths run the finally block, so onADClose is reported and pending timeouts
        // are cleared even when no banner exists. If adView.a() throws, adView stays set and
        // couldShow keeps blocking banners.
        try {
            if (adView != null) {
                adView.a();
                adView = null;
            }
            return;
        }
        catch (Exception err) {
            err.printStackTrace();
            return;
        }finally {
            if(listener!=null){
                listener.onADClose(bannerScene,name(),false);
            }
            if(mHandler!=null){
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * A no-op, so reloading depends on calling preload again.
     */
    @Override
    public void reloadAd(Activity activity, TGSDKAD tgsdkad) { }
}
