/*
 * Requests a full-screen splash ad as soon as it is constructed and renders the returned HTML in a
 * web view placed into the caller's container. The request goes out through HttpUtil as task type
 * 259, and the reply comes back to onResult or onError. A successful result must pass RuleManage's
 * checks before a WZAdWebView is built. The web client's callback then reaches showAd through
 * AdViewCallback. Failures at each stage reach the SplashAdListener and raise a per-appId failure
 * count and time in preferences, while success resets them.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.calbetor.JMobEnum.JMobTypeMode;
import com.calbetor.listener.OnCalbeTorLoadAdListener;
import com.altavel.adsdk.animation.SwitchAnime;
import com.altavel.adsdk.animation.SwitchAnimeFactory;
import com.altavel.adsdk.api.AltavelAdAPI;
import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.interf.ChangeHtml;
import com.altavel.adsdk.interf.RuleCheckCallBack;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SplashAdView implements ChangeHtml, TaskEntity.OnResultListener {
    private Context context;
    protected WZAdWebView webView;
    private PreferencesHelper prefs;
    /**
     * Put into the ad HTML only when positive; the default 0 leaves the placeholder as is.
     */
    private int closeTime;
    /**
     * Nothing here assigns it, so the entrance animation receives 0.
     */
    private int animType;
    private String slotId, appId;
    private String adLogo;
    private ViewGroup container;
    /**
     * Always this; AdViewCallback reaches showAd through it.
     */
    private SplashAdView parentView;
    private AdEntity adEntity;
    private OnCalbeTorLoadAdListener calbeTorListener;
    /**
     * Package-private so SplashAdTimeoutHandler can call the listener directly.
     */
    SplashAdListener adListener;
    /**
     * Posts message 258 to SplashAdTimeoutHandler.
     */
    Handler handler;

    private AdWebClient webClient;

    /**
     * Requests a splash ad for appId; once its page has loaded it is shown in the container and
     * the listener hears shown, failed, closed or timeout.
     */
    public SplashAdView(Context context, ViewGroup container, String appId, SplashAdListener listener) {
        this.context = context;
        this.container = container;
        this.adListener = listener;
        this.parentView = this;
        this.slotId = JMobTypeMode.JM_TYPE_SPLASH.getValue();
        // Spaces are stripped and letters lowered, so "AB 12" and "ab12" name the same app in
        // requests and in preference keys.
        this.appId = appId.replace(" ", "").toLowerCase();
        prefs = PreferencesHelper.getInstance(context);
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one, normally the main thread.
        SplashAdTimeoutHandler timeoutHandler = new SplashAdTimeoutHandler();
        timeoutHandler.splashView = this;
        handler = timeoutHandler;
        AdViewCallback callback = new AdViewCallback();
        callback.splashAdView = this;
        webClient = new AdWebClient(context);
        webClient.callback = callback;
        Utils.init(context);
        AdManager.getInstance().init(context, this.appId);
        AltavelAdAPI.getInstance().init(context, this.appId, slotId);
        // The request starts inside the constructor, so setCloseTime, setAdLogo and the load
        // listener only take effect if they are called before the response is handled.
        requestAd();
    }

    public void setCloseTime(int closeTime) {
        this.closeTime = closeTime;
    }

    public void setAdLogo(String adLogo) {
        this.adLogo = adLogo;
    }

    /**
     * Notified only on success; every failure goes only to the SplashAdListener.
     */
    public void setOnCalbeTorLoadAdListener(OnCalbeTorLoadAdListener listener) {
        this.calbeTorListener = listener;
    }

    /**
     * Task type 259 to the ad server, for the whole screen.
     */
    private void requestAd() {
        try {
            // When the show limit for this slot and app is reached, nothing is sent and the
            // listener gets the NOT_SEND_REQUEST_ONEHOUS_LIMIT code.
            if (!RuleManage.getInstance().checkShowLimit(context, slotId, appId)) {
                if (adListener != null) {
                    adListener.onAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                }
                return;
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            JSONObject json = new JSONObject();
            json.put("appid", appId);
            json.put("slotid", slotId);
            json.put("vsdk", 60104);
            json.put("adt", 1);
            // Size is sent in density-independent units: a 1080x1920 screen at density 3.0 gives
            // adw 360 and adh 640, and the cast drops fractions.
            json.put("adw", (int) (dm.widthPixels / dm.density));
            json.put("adh", (int) (dm.heightPixels / dm.density));
            // dso is 1 for landscape and 2 for portrait or an undefined orientation.
            json.put("dso", context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE ? 1 : 2);
            DeviceInfo.collectDeviceInfo(context);
            json.put("device", DeviceInfo.deviceJson);
            json.put("app", AppInfo.info);
            json.put("geo", GeoInfo.geoJson);
            // onResult and onError test for type 259 to pick out replies to this request.
            HttpUtil.execute(AltavelAdAPI.getInstance().getDataUrl(),
                    new StringEntity(json.toString(), "utf-8"), 259, new AdParser(), this);
        } catch (Throwable e) {
            // Only logged, so if building the request fails the listener hears nothing at all.
            Log.d(getClass().getName(), "load ad err.", e);
        }
    }

    @Override
    public void onResult(Object result) {
        TaskEntity task = (TaskEntity) result;
        if (task.type == 259) {
            final AdEntity ad = (AdEntity) task.extra;
            // resultCode 0 means success; any other value goes to the failure branch below.
            if (ad.resultCode == 0) {

                try {
                    if (this.prefs != null) {
                        this.prefs.setRetryLimit(this.slotId, ad.retryLimit);
                        this.prefs.setRetryInterval(this.slotId, ad.retryInterval);
                    }
                    // Errors in storing retry settings or tagging extraText are ignored so that
                    // the rule check still runs.
                    ad.extraText = JMobTypeMode.JM_TYPE_SPLASH.getValue();
                } catch (Throwable e1) {
                }

                // The rule callbacks decide whether the ad is rendered, and the failed branch
                // updates the same counters as the other failure paths.
                RuleManage.getInstance().checkAdRules(this.context, ad, new RuleCheckCallBack() {
                    @Override
                    public void onRuleCheckPassed() {
                        if (prefs != null) {
                            // Success resets the failure counter and the last-failure time for
                            // appId.
                            prefs.setFailCount(appId, 0);//成功恢复到0
                            prefs.setFailTime(appId, "");//成功恢复为空
                            prefs.setRetryLimit(slotId, ad.retryLimit);
                            prefs.setRetryInterval(slotId, ad.retryInterval);
                        }

                        String resp = ad.html;

                        webView = new WZAdWebView(context);
                        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        webView.setAd(ad);
                        webView.setSplashListener(adListener);
                        webView.getSettings().setSupportZoom(false);
                        // Transparent so the container shows through until the page paints.
                        webView.setBackgroundColor(0x00000000);
                        webView.setWebViewClient(webClient);
                        webClient.setAd(ad);

                        // Placeholders are filled in order, close time first and then logo, and
                        // each stays as it is when its value is unset.
                        String html = replaceCloseTime(closeTime, resp);
                        html = replaceAdLogo(adLogo, html);
                        // Loaded with an empty base URL; the web client holds the callback whose
                        // onPageLoaded leads to showAd.
                        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                        // adEntity is assigned only here, so showAd depends on this branch having
                        // run.
                        adEntity = ad;
                        if (calbeTorListener != null) {
                            calbeTorListener.onLoadSuccess();
                        }
                        AdManager.onAdLoaded();
                    }

                    @Override
                    public void onRuleCheckFailed(ErrorCode eCode) {
                        // Clearing lastCheckTime happens here and in the non-zero result branch,
                        // but not in onError.
                        AdManager.lastCheckTime = 0;
                        if (adListener != null) {
                            adListener.onAdFailed(eCode.getCode());
                        }

                        //失败累加
                        if (prefs != null) {
                            prefs.setFailCount(appId, prefs.getFailCount(appId) + 1);
                            prefs.setFailTime(appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));//失败累加，上次时间
                        }
                    }
                });


            } else {
                AdManager.lastCheckTime = 0;
                if (this.adListener != null) {
                    // A non-empty server message maps to AD_NOT_FOUND; a null or empty one maps to
                    // FOUND_AD_ERR.
                    if (ad.msg != null && !ad.msg.isEmpty()) {
                        adListener.onAdFailed(ErrorCode.AD_NOT_FOUND.getCode());
                    } else {
                        adListener.onAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
                    }

                }

                //失败累加
                if (prefs != null) {
                    prefs.setFailCount(this.appId, prefs.getFailCount(this.appId) + 1);
                    prefs.setFailTime(this.appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                }
            }
        }
    }

    @Override
    public void onError(Object error) {
        try {
            TaskEntity task = (TaskEntity) error;
            // Network errors pass the task's raw error message instead of an ErrorCode, and they
            // still count as failures for appId.
            if (task.type == 259) {
                if (this.adListener != null) {
                    adListener.onAdFailed(task.error.message);
                }
                if (this.prefs != null) {
                    this.prefs.setFailCount(this.appId, this.prefs.getFailCount(this.appId) + 1);
                    this.prefs.setFailTime(this.appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));//失败累加，上次时间
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Attached to the entrance animation but ignores every event.
     */
    private class SwitchAnimeListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    private class AdViewCallback implements WZAdWebViewCallback {
        SplashAdView splashAdView;

        @Override
        public void onPageLoaded(WebView view) {
            // parentView is this same SplashAdView, so the page load triggers showAd on it.
            splashAdView.parentView.showAd();
        }

        @Override
        public void onClickHandled(WebView view, boolean handled) {

        }

        @Override
        public void onAdReady() {

        }

    }


    /**
     * Replaces every {_CLOSE-TIME_} only for a positive value: closeTime 5 turns the placeholder
     * into "5", while 0 or -1 returns html unchanged.
     */
    public String replaceCloseTime(int closeTime, String html) {
        if (closeTime != -1 && closeTime > 0) {
            if (html.contains("{_CLOSE-TIME_}")) {
                return html.replace("{_CLOSE-TIME_}", "" + closeTime);
            }
        }
        return html;
    }

    /**
     * A non-empty adLogo replaces every {_AD-LOGO_}; a null or empty one returns html untouched.
     */
    public String replaceAdLogo(String adLogo, String html) {
        if (!TextUtils.isEmpty(adLogo)) {
            if (html.contains("{_AD-LOGO_}")) {
                return html.replace("{_AD-LOGO_}", adLogo);
            }
        }
        return html;
    }


    /**
     * Builds the entrance animation from factory type 68 with animType as the variant.
     */
    private void playSwitchAnimation() {
        SwitchAnime inAnime = SwitchAnimeFactory.createAnime(68);
        Animation inAnimation = inAnime.getInAnimation(this.animType);
        inAnimation.setAnimationListener(new SwitchAnimeListener());
        webView.setAnimation(inAnime.getInAnimation(this.animType));
    }

    private void showAd() {
        try {
            // Clears whatever the container held so the ad view is its only child.
            container.removeAllViews();
            container.addView(webView);

            playSwitchAnimation();
            container.requestFocus();

            // Type 4 gives no shown or failed callback here. Instead, message 258 fires after 5000
            // ms and the handler turns it into onAdTimeout.
            if (adEntity.adType == 4) {
                handler.sendEmptyMessageDelayed(258, 5 * 1000);
            } else {
                // Shown is reported only when the web view's direct parent is this container and
                // both are visible and shown; otherwise the listener gets ADROOM_ERR's message.
                if (webView != null && webView.getParent() != null && webView.isShown()
                        && container != null && container.isShown()
                        && webView.getParent() == container && container.getVisibility() == View.VISIBLE) {
                    if (adListener != null) {
                        adListener.onAdShown();
                    }
                    // Calls the page's getShowUrl function only after the shown callback has
                    // fired.
                    webView.loadUrl("javascript:getShowUrl()");
                } else {
                    if (adListener != null) {
                        adListener.onAdFailed(ErrorCode.ADROOM_ERR.getMessage());
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, including a null webView, container or adEntity, ends in this generic
            // failure message.
            if (adListener != null) {
                adListener.onAdFailed("onLoadAdFinish_AdView Error");
            }
        }


    }
}
