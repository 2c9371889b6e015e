/*
 * Adapts the Sigmob rewarded video SDK to the TGSDK ad interface; award is the only type it shows.
 * preload starts the shared WindAds instance once with debug and GDPR settings, then loads a
 * rewarded video for the configured placement. This class registers itself as the listener of the
 * shared WindRewardedVideoAd, so load, play and close events arrive in its callback methods. Those
 * callbacks forward to the preload, show and monitor listeners, using mShowScene from the latest
 * show. hasFetchRewardedVideoAD blocks overlapping loads, and closing an ad starts the next load.
 */
package com.ixderia.sgsdk.adsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.WindConsentStatus;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

import java.util.HashMap;

public final class TGSDKADSigmob extends TGSDKADSigmobVersion implements WindRewardedVideoAdListener {

    /**
     * Set by setADListener, which stores null as well; a null here stops show, click and close
     * reports.
     */
    private ITGADListener mListener = null;
    /**
     * Overwritten on every preload, even with null.
     */
    private ITGPreloadListener mPreloadListener = null;
    private ITGADMonitorListener mMonitorListener = null;
    /**
     * Scene of the latest show, passed back in the play, click, close and error callbacks.
     */
    private String mShowScene = null;
    /**
     * Becomes non-null when the SDK is first started, so preload starts it only once.
     */
    private WindAds windAds = null;
    private String sigmobRewardAdPlacementId = null;
    /**
     * Guards against overlapping loads; set when a load starts and cleared in onVideoAdClosed and
     * onVideoAdLoadError.
     */
    private boolean hasFetchRewardedVideoAD = false;

    @Override
    public boolean checkParams(TGSDKAD adInstance) {
        // All three keys must be configured and the SDK activity declared; any one missing fails
        // the check.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "SigmobAppId")
                && TGSDKADSDKFactory.checkADSDKParams(name(), "SigmobApiKey")
                && TGSDKADSDKFactory.checkADSDKParams(name(), "SigmobRewardAdPlacementId")
                && checkADSDK(adInstance);
    }

    @Override
    public boolean checkADSDK(TGSDKAD adInstance) {
        /* check activity in AndroidManifest.xml */
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.sigmob.sdk.base.common.AdActivity");
    }

    /**
     * Does nothing for an empty id, or while an earlier load has not yet finished.
     */
    private void fetchRewardedVideoAd(String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            if (!hasFetchRewardedVideoAD) {
                hasFetchRewardedVideoAD = true;
                // The listener is set on the shared instance before each load, so its callbacks
                // reach this adapter.
                WindRewardedVideoAd.sharedInstance().setWindRewardedVideoAdListener(TGSDKADSigmob.this);
                // Each request carries TGSDK's tgid and an empty map.
                WindRewardedVideoAd.sharedInstance().loadAd(new WindAdRequest(placementId, TGSDK.getInstance().tgid, new HashMap<String, String>()));
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void preload(Activity activity, TGSDKAD adInstance, TGSDKADConfig config, ITGPreloadListener preLoadADListener) {
        mPreloadListener = preLoadADListener;

        if (windAds == null) {
            windAds = WindAds.sharedAds();

            if (TGSDK.getInstance().debugEnv) {
                windAds.setDebugEnable(true);
            }

            // A value of "yes" in any letter case maps to ACCEPT, and any other non-empty value
            // maps to DENIED. Null or empty leaves the status unset. Example: "YES" gives ACCEPT
            // and "no" gives DENIED.
            String userGDPRConsentStatus = TGSDK.getUserGDPRConsentStatus();
            if (!TextUtils.isEmpty(userGDPRConsentStatus)) {
                if ("yes".equalsIgnoreCase(userGDPRConsentStatus)) {
                    windAds.setUserGDPRConsentStatus(WindConsentStatus.ACCEPT);
                } else {
                    windAds.setUserGDPRConsentStatus(WindConsentStatus.DENIED);
                }
            }

            // App id and API key come from getFromSGPROMO. This runs only on the first preload,
            // because windAds is non-null after it.
            windAds.startWithOptions(activity, new WindAdOptions(adInstance.getFromSGPROMO("SigmobAppId"), adInstance.getFromSGPROMO("SigmobApiKey")));
        }

        // Only award configs trigger a load. Other types return once the SDK has been started.
        switch (config.type) {
            case TGAdType3rdAward:
                // The placement id is read only once, even when it comes back empty; then nothing
                // loads and couldShow stays false. Each preload loads unless a load is under way.
                if (sigmobRewardAdPlacementId == null) {
                    sigmobRewardAdPlacementId = adInstance.getFromSGPROMO("SigmobRewardAdPlacementId");
                }
                if (!TextUtils.isEmpty(sigmobRewardAdPlacementId)) {
                    fetchRewardedVideoAd(sigmobRewardAdPlacementId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        boolean couldShow = false;

        switch (config.type) {
            case TGAdType3rdAward:
                // Needs the placement id read by an earlier award preload. Until then the id is
                // null and the result is false.
                couldShow = !TextUtils.isEmpty(sigmobRewardAdPlacementId) && WindRewardedVideoAd.sharedInstance().isReady(sigmobRewardAdPlacementId);
                break;
            default:
                break;
        }

        return couldShow;
    }

    @Override
    public void setADListener(ITGADListener listener) {
        mListener = listener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener monitor) {
        mMonitorListener = monitor;
    }

    @Override
    public void show(Activity activity, TGSDKAD ad, TGSDKADConfig tgSDKADConfig) {
        mShowScene = tgSDKADConfig.scene;

        // Only award configs get past couldShow. Every other type is reported as NOT READY.
        if (couldShow(tgSDKADConfig)) {
            switch (tgSDKADConfig.type) {
                case TGAdType3rdAward:
                    // A fresh request with the same placement and tgid is passed to show. Success
                    // is reported later by onVideoAdPlayStart.
                    WindRewardedVideoAd.sharedInstance().show(activity, new WindAdRequest(sigmobRewardAdPlacementId, TGSDK.getInstance().tgid, new HashMap<String, String>()));
                    break;
                default:
                    break;
            }
        } else {
            if (mListener != null) {
                mListener.onShowFailed(tgSDKADConfig.scene, name(), "NOT READY");
            }
        }
    }

    @Override
    public void back(Activity activity) {

    }

    @Override
    public void init(TGSDKAD adInstance) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public String name() {
        return "sigmob";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_SIGMOB;
    }

    @Override
    public void cleanCache() {

    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD ad) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        return null;
    }

    @Override
    public void closeBanner() {

    }

    @Override
    public void onVideoAdLoadSuccess(String s) {
        TGSDKUtil.debug("Sigmob onVideoAdLoadSuccess: " + s);
        if (mPreloadListener != null) {
            mPreloadListener.onAwardVideoLoaded(name());
        }
    }

    @Override
    public void onVideoAdPreLoadSuccess(String s) {
        // Only logged. The preload listener is told from onVideoAdLoadSuccess instead.
        TGSDKUtil.debug("Sigmob onVideoAdPreLoadSuccess: " + s);
    }

    @Override
    public void onVideoAdPreLoadFail(String s) {
        TGSDKUtil.warning("Sigmob onVideoAdPreLoadFail: " + s);
    }

    @Override
    public void onVideoAdPlayStart(String s) {
        TGSDKUtil.debug("Sigmob onVideoAdPlayStart: " + s);
        // Show success is reported when playback starts, not when show is called.
        if (mListener != null) {
            mListener.onShowSuccess(mShowScene, name());
        }
    }

    @Override
    public void onVideoAdPlayEnd(String s) {
        TGSDKUtil.debug("Sigmob onVideoAdPlayEnd: " + s);
    }

    @Override
    public void onVideoAdClicked(String s) {
        TGSDKUtil.debug("Sigmob onVideoAdClicked: " + s);
        if (mListener != null) {
            mListener.onADClick(mShowScene, name());
        }
    }

    @Override
    public void onVideoAdClosed(WindRewardInfo windRewardInfo, String s) {
        // isComplete decides the reward: it gates onADComplete on the monitor and is the reward
        // flag passed to onADClose.
        if (windRewardInfo.isComplete()) {
            TGSDKUtil.debug("Sigmob onVideoAdClosed true : " + s);
        } else {
            TGSDKUtil.debug("Sigmob onVideoAdClosed false : " + s);
        }

        if (mMonitorListener != null) {
            if (windRewardInfo.isComplete()) {
                mMonitorListener.onADComplete(mShowScene, name());
            }
        }
        if (mListener != null) {
            mListener.onADClose(mShowScene, name(), windRewardInfo.isComplete());
        }

        // Clearing the flag first lets fetchRewardedVideoAd start the next load at once instead of
        // returning early.
        hasFetchRewardedVideoAD = false;
        fetchRewardedVideoAd(sigmobRewardAdPlacementId);
    }

    @Override
    public void onVideoAdLoadError(WindAdError windAdError, String s) {
        String errorString = "Sigmob onVideoAdLoadError: " + s + " : " + windAdError.getErrorCode();
        TGSDKUtil.warning(errorString);
        // There is no retry here; clearing the flag lets the next preload start a new load.
        hasFetchRewardedVideoAD = false;
        if (mMonitorListener != null) {
            mMonitorListener.onADFetchFailed(name(), errorString);
        }
    }

    @Override
    public void onVideoAdPlayError(WindAdError windAdError, String s) {
        // The placement string and SDK error code are appended to the message sent to the show
        // listener.
        String errorString = "Sigmob onVideoAdPlayError: " + s + " : " + windAdError.getErrorCode();
        TGSDKUtil.warning(errorString);
        if (mListener != null) {
            mListener.onShowFailed(mShowScene, name(), errorString);
        }
    }
}
