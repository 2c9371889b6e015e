/*
 * Shows server-supplied banner ads by loading each ad's HTML into one of two web views inside a
 * ViewSwitcher and animating between them. A Handler drives the cycle: message 259 calls loadAd
 * and reschedules itself every refreshInterval seconds, and message 257 carries a parsed AdEntity
 * into a web view. Responses arrive in onResult or onError. A successful one must pass the
 * RuleManage checks and a parent-size check before it is posted as 257. AdViewCallback turns page
 * events from the shared AdWebClient into view switches and reloads, and failures are counted per
 * appId in PreferencesHelper.
 */
package com.altavel.adsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.altavel.adsdk.animation.SwitchAnime;
import com.altavel.adsdk.animation.SwitchAnimeFactory;
import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.api.AltavelAdAPI;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.interf.RuleCheckCallBack;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.ScreenUtil;
import com.altavel.adsdk.utils.Utils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AdView extends FrameLayout implements TaskEntity.OnResultListener {
    /**
     * Set true in onAttachedToWindow before the first load and false on detach; loadAd refuses to
     * send a request while it is false.
     */
    private volatile boolean attached;
    /**
     * Fixed slot key sent with each request and used for show limits and for the retry settings
     * stored in preferences.
     */
    private String slotId = "banner";
    protected Context context;
    /**
     * The web view being displayed, or the one holding the first ad before any switch; nextWebView
     * receives the next ad, and swapWebViews exchanges the two after each switch.
     */
    protected WZAdWebView webView;
    protected WZAdWebView nextWebView;
    protected ViewSwitcher switcher;
    protected AdBannerListener listener;
    private PreferencesHelper prefs;
    private String appId;
    /**
     * Seconds between automatic loads; -1 means refreshing is stopped, which setRefreshInterval
     * sets for both -1 and 0.
     */
    private int refreshInterval=20;
    private String adLogo;
    private AdWebClient webClient;
    protected int adSize;
    private int animeType;
    /**
     * Type of the animations currently installed on the switcher, so updateAnimation rebuilds them
     * only when a new random type differs.
     */
    private int lastAnimeType;

    /**
     * Self reference used from the handler and the inner classes.
     */
    private AdView adView;
    /**
     * Passed to RuleManage.replaceCloseTime for each ad's HTML; stays -1 unless setCloseTiem is
     * called.
     */
    private int closeTime = -1;
    /**
     * Margin in dp applied on both sides when fitting the switcher to the ad's aspect ratio; only
     * a positive value changes the layout.
     */
    private int marginDp;
    public void setAdListener(AdBannerListener listener) {
        this.listener = listener;
    }

    public int getAnimeType() {
        return animeType;
    }

    public void setAnimeType(int animeType) {
        this.animeType = animeType;
    }

    public AdView(Context context, int adSize, String appId) {
        super(context);
        this.context = context;
        this.appId = appId;
        this.adSize = adSize;
        this.adView = this;
        init(context);
    }
    /**
     * Constructor that uses default banner size
     */
    public AdView(Context context, String appId) {
        super(context);
        this.context = context;
        this.appId = appId;
        // -1 marks that no size was given; init replaces it with AdSize.getDefaultSize() before
        // sizing the switcher.
        this.adSize = -1;
        this.adView = this;
        this.init(context);
    }


    private void init(Context context) {
        prefs = PreferencesHelper.getInstance(context);
        Utils.init(context);
        setAnimationCacheEnabled(true);
        attached = false;
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setClickable(true);
        animeType = 1;
        lastAnimeType = 1;
        // Normalizes the id before any manager sees it: spaces are removed, then it is lowercased,
        // so " My App" becomes "myapp".
        appId = appId.replace(" ", "");
        appId = appId.toLowerCase();
        // Registers the normalized id with the two singletons used for requests; loadAd later
        // takes its URL from AltavelAdAPI.
        AdManager.getInstance().init(context, appId);
        AltavelAdAPI.getInstance().init(context, appId, slotId);
        webClient = new AdWebClient(context);
        // Page events from either web view come back through AdViewCallback, which drives
        // switching and immediate reloads.
        webClient.callback = new AdViewCallback();
        if (adSize == -1){
            adSize = AdSize.getDefaultSize();
        }

        switcher = new ViewSwitcher(context);

        // The switcher starts at the pixel size of adSize, centered and clipped; onResult may
        // later shrink it to fit the parent.
        LayoutParams switcherParams = new LayoutParams(
                AdSize.getWidth(adSize),
                AdSize.getHeight(adSize),
                Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL);
        switcher.setLayoutParams(switcherParams);

        addView(switcher);
    }

    public void setCloseTiem(int n){
        closeTime = n;
    }

    public void setAdLogo(String s){
          adLogo = s;
    }

    protected void loadAd() {
        if (adView.attached == true && getVisibility() == View.VISIBLE) {
            try {
                // When the show-limit check returns false, the listener gets the limit error and
                // no request is made.
                boolean sendRequest = RuleManage.getInstance().checkShowLimit(context,slotId,appId);
                if(!sendRequest){
                    if (listener != null) {
                        listener.onAdError(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getMessage());
                    }
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("appid", appId);
                json.put("slotid", slotId);
                json.put("vsdk",60104);
                // 1:插屏 0:banner
                if(adSize == 8||adSize == 7||adSize == 10||adSize == 9)
                    json.put("adt", 1);
                else
                    json.put("adt", 0);
                json.put("adw", AdSize.getWidth(adSize));
                json.put("adh", AdSize.getHeight(adSize));
                // dso is 1 in landscape and 2 for any other orientation, including an undefined
                // one.
                if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)	//横屏
                    json.put("dso", 1);
                else	//竖屏
                    json.put("dso", 2);
                // Device info is collected again before each request; the app and geo JSON are
                // sent as already stored.
                DeviceInfo.collectDeviceInfo(context);
                json.put("device",DeviceInfo.deviceJson);
                json.put("app",AppInfo.info);
                json.put("geo",GeoInfo.geoJson);
                StringEntity entity = new StringEntity(json.toString(),
                        "utf-8");
                // Task type 259 tags this request so that onResult and onError can recognize it;
                // AdParser turns the response into the AdEntity found in the task's extra.
                HttpUtil.execute( AltavelAdAPI.getInstance().getDataUrl(),
	                        entity, 259, new AdParser(), this);
                AdManager.reset();
            } catch (Exception e) {
                // Any failure while building or sending the request is only printed, and the
                // listener is not told.
                e.printStackTrace();
            }

        } else {
            if (listener != null) {

                listener.onAdError("This AdView is invisible");
            }
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 259:
                    // A stopped refresh (-1) ends the cycle here without rescheduling.
                    if (refreshInterval == -1) {
                        return;
                    }
                    // Without window focus the load is skipped, but the next tick is still
                    // scheduled, so refreshing resumes once focus returns.
                    if (adView.hasWindowFocus()) {
                        loadAd();
                    }
                    // Removing pending 259 messages first keeps a single tick queued even when
                    // setRefreshInterval or onAdReady also sent one; with interval 20, the next
                    // tick comes 20000 ms later.
                    handler.removeMessages(259);
                    handler.sendEmptyMessageDelayed(259, refreshInterval * 1000);
                    break;
                // Message 257 carries an AdEntity that passed the rule checks; its HTML gets the
                // close time and logo substituted before loading.
                case 257:
                    AdEntity ad = (AdEntity) msg.obj;
                    String html = ad.html;
                    html = RuleManage.getInstance().replaceCloseTime(closeTime,html);
                    html = RuleManage.getInstance().replaceAdLogo(adLogo,html);

                    // The first ad goes into webView with a white background. Every later ad goes
                    // into nextWebView, which is created once with a transparent background and
                    // reused after swaps.
                    if (webView == null) {
                        webView = new WZAdWebView(context);
                        webView.setAd(ad);

                        // 关闭界面可拉动功能
                        webView.getSettings().setSupportZoom(false);
                        webView.setBackgroundColor(Color.WHITE);
                        webView.setWebViewClient(webClient);
                        webClient.setAd(ad);
                        // When loading finishes, AdWebClient.onPageFinished calls back into
                        // showAdView, which puts this view on screen.
                        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

                        if (listener != null) {
                            webView.setBannerListener(listener);
                            // The listener hears onAdShow as soon as loading starts, before the
                            // page has finished.
                            listener.onAdShow(adView);
                        }
                    } else {
                        if (nextWebView == null) {
                            nextWebView = new WZAdWebView(context);
                            nextWebView.setBackgroundColor(Color.TRANSPARENT);

                            // 关闭界面可拉动功能
                            nextWebView.getSettings().setSupportZoom(false);
                        }
                        nextWebView.setWebViewClient(webClient);
                        // The shared client is pointed at the new ad so that clicks report that
                        // ad's URLs.
                        webClient.setAd(ad);
                        nextWebView.setAd(ad);
                        nextWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

                        if (listener != null) {
                            nextWebView.setBannerListener(listener);
                            listener.onAdShow(adView);
                        }
                    }
                    // An impression report of type 523 is sent with the ad's impUrls for every 257
                    // message, right after loading starts.
                    ReportRule.Builder rule = new ReportRule.Builder();
                    rule.setUrls(ad.impUrls)
                            .setReportType(523)
                            .build()
                            .report();
                    break;

            }
        }
    };
    /**
     * Bridges AdWebClient events back to this view: a loaded page switches the displayed ad, and
     * onAdReady posts an immediate 259 tick that loads a new ad and restarts the timer.
     */
    private class AdViewCallback implements WZAdWebViewCallback {

        @Override
        public void onPageLoaded(WebView view) {
            adView.showAdView();
        }

        @Override
        public void onClickHandled(WebView view, boolean needRefresh) {
        }

        @Override
        public void onAdReady() {
            handler.sendEmptyMessage(259);
        }
    }

    /**
     * Only the end of the out-animation matters: it swaps webView and nextWebView once the old ad
     * has left the screen.
     */
    private class SwitchAnimeListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation anime) {

        }

        @Override
        public void onAnimationRepeat(Animation anime) {

        }

        @Override
        public void onAnimationEnd(Animation anime) {
            swapWebViews();
        }
    }

    /**
     * Picks a random animation type and rebuilds the in and out animations only when it differs
     * from the last type; otherwise the current animations stay. The out-animation carries
     * SwitchAnimeListener so that the swap follows it.
     */
    private void updateAnimation() {
        int animeType = SwitchAnimeFactory.randomAnimeType();
        if (lastAnimeType == animeType) {
            return;
        }

        lastAnimeType = animeType;
        SwitchAnime anime = SwitchAnimeFactory.createAnime(animeType);
        switcher.setInAnimation(anime.getInAnimation(adSize));

        Animation outAnim = anime.getOutAnimation(adSize);
        outAnim.setAnimationListener(new SwitchAnimeListener());
        switcher.setOutAnimation(outAnim);
    }

    private void showAdView() {
        updateAnimation();

        try {
            // Switch screen
            switch (switcher.getChildCount()) {
                case 0:
                    switcher.addView(webView);
                    break;
                case 1:
                    // Detaching the client from the outgoing view means only the incoming view
                    // reports page events through the shared webClient.
                    webView.setWebViewClient(null);
                    switcher.addView(nextWebView);
                    switcher.setDisplayedChild(switcher
                            .indexOfChild(nextWebView));
                    break;
                default:
                    webView.setWebViewClient(null);
                    switcher.setDisplayedChild(switcher
                            .indexOfChild(nextWebView));

            }
            // Cache cleanup runs after each switch; any exception from switching or cleanup is
            // ignored.
            AdManager.cleanCache();
        } catch (Exception e) {

        }
    }

    /**
     * After a switch, webView again names the shown view and nextWebView names the hidden one,
     * whose cache and contents are cleared before it is reused. Nothing happens before a second
     * view exists.
     */
    private void swapWebViews() {
        if (nextWebView != null) {

            WZAdWebView temp = webView;
            webView = nextWebView;
            nextWebView = temp;
            nextWebView.clearCache(true);
            nextWebView.destroyDrawingCache();
            nextWebView.clearView();
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onAttachedToWindow() {
        // attached must be true before loadAd runs, because loadAd checks it.
        attached = true;
        // Re-applying the interval starts the tick timer; the ad then loads at once unless
        // refreshing is stopped.
        setRefreshInterval(refreshInterval);
        if (refreshInterval != -1) {
            loadAd();
        }
        super.onAttachedToWindow();
    }

    @Override
    public int getVisibility() {
        return super.getVisibility();
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onDetachedFromWindow() {
        attached = false;
        // Pending 259 ticks are dropped so that no loads run while detached; attaching again
        // restarts them.
        handler.removeMessages(259);
        super.onDetachedFromWindow();
    }

    /**
     * set the interval of refresh
     *
     * @param interval
     *            The interval of refresh (in second), (-1) or 0 means stop refresh.
     *            Default is 20 seconds
     */
    public void setRefreshInterval(int interval) {
        // Both -1 and 0 stop refreshing and clear queued ticks. Any other value replaces the
        // queued ticks with one tick after that many seconds; for example, 30 gives 30000 ms.
        if (interval == -1 || interval == 0) {
            refreshInterval = -1;
            handler.removeMessages(259);
            return;
        }
        refreshInterval = interval;
        handler.removeMessages(259);
        handler.sendEmptyMessageDelayed(259, refreshInterval * 1000);
    }


    @Override
    public void onResult(Object result) {
        TaskEntity tk = (TaskEntity) result;
        // Only results of type 259, the ad requests made by loadAd, are handled; others are
        // ignored.
        if (tk.type  == 259) {
            final AdEntity ad = (AdEntity) tk.extra;
            // resultCode 0 means success; the server's retry settings are saved before rule
            // checking, and errors while saving them are ignored.
            if (ad.resultCode == 0) {
                try {
                    PreferencesHelper.getInstance(context).setRetryLimit(slotId, ad.retryLimit);
                    PreferencesHelper.getInstance(context).setRetryInterval(slotId, ad.retryInterval);
                }catch (Throwable t){}

                // Do server rule checking
                RuleManage.getInstance().checkAdRules(context, ad, new RuleCheckCallBack() {

                    @Override
                    public void onRuleCheckPassed() {
                        try{
                            // When adSize is -1 and the ad is wider than tall, the switcher is
                            // fitted to this view's width minus the margin on each side, keeping
                            // the ad's ratio. A 640x100 ad (rate 6.4) in a 720 px view with 16 px
                            // margins gives vWidth 688, vHeight 107 and dWidth 684. Errors in this
                            // block are ignored.
                            if( adSize == -1 && ad.adWidth > 0 && ad.adHeight > 0 && ad.adWidth > ad.adHeight ){
                                double rate = ad.adWidth*1.0/ad.adHeight;
                                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, context.getResources().getDisplayMetrics());
                                // 等比缩放 view
                                int vWidth  = getWidth() - margin*2;
                                //等比求出高度
                                int vHeight =   (int)( vWidth / rate );
                                //等比求出宽度
                                int dWidth = (int)(vHeight*rate);

                                if( marginDp > 0 ){
                                    LayoutParams switcherParams = new LayoutParams(
                                            dWidth,
                                            vHeight,
                                            Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL);
                                    switcherParams.setMargins(margin,0,margin,0);
                                    switcher.setLayoutParams(switcherParams);
                                }
                            }
                        }catch (Exception e){

                        }
                        // the parent must be wider than high and large enough for a banner
                        try {
                            ViewGroup parent = (ViewGroup) getParent();
                            if (parent != null) {
                                int w = parent.getWidth();
                                int h = parent.getHeight();
                                Log.d("banner-dp"," w:" + ScreenUtil.pxToDp(context,w) + " h:" + ScreenUtil.pxToDp(context,h));
                                // Rejects the ad if the parent is not wider than tall, has no
                                // size, or has under 16000 square pixels (400x40); 1080x160 passes
                                // with 172800. A rejection tells the listener, counts a failure
                                // with its time, and posts no 257.
                                if (w <= h || w <= 0 || h <= 0 || w * h < 400 * 40) {
                                    if (listener != null) {
                                        listener.onAdError(ErrorCode.REQUEST_ADROOM_ERR.getMessage());
                                    }
                                    if (PreferencesHelper.getInstance(context) != null) {
                                        PreferencesHelper.getInstance(context).setFailCount(appId, prefs.getFailCount(appId) + 1);
                                        PreferencesHelper.getInstance(context).setFailTime(appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                                    }
                                    return;
                                }
                                // A parent narrower than the size's width gets a switcher that
                                // keeps the size's aspect ratio; for a 640x100 size, a 480 px
                                // parent gives h = 480*100/640 = 75.
                                if (w != 0 && w < AdSize.getWidth(adSize)) {
                                    h = w * AdSize.getHeight(adSize) / AdSize.getWidth(adSize);

                                    LayoutParams switcherParams = new LayoutParams(
                                            w,
                                            h,
                                            Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL);

                                    switcher.setLayoutParams(switcherParams);
                                }
                                // A height below the size's height then scales the width the same
                                // way: h 80 gives w = 80*640/100 = 512. This check sees h as
                                // changed by the block above.
                                if (h != 0 && h < AdSize.getHeight(adSize)) {
                                    w = h * AdSize.getWidth(adSize) / AdSize.getHeight(adSize);

                                    LayoutParams switcherParams = new LayoutParams(
                                            w,
                                            h,
                                            Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL);

                                    switcher.setLayoutParams(switcherParams);
                                }


                            }
                        }catch (Throwable t){}
                        // On success, the failure count and time are reset and the retry settings
                        // are saved again.
                        try{
                            if(prefs != null){
                                prefs.setFailCount(appId,0);
                                prefs.setFailTime(appId,"");
                                prefs.setRetryLimit(slotId, ad.retryLimit);
                                prefs.setRetryInterval(slotId, ad.retryInterval);
                            }
                        }catch (Throwable t){}

                        // The ad goes to the handler as message 257, which loads it into a web
                        // view.
                        handler.sendMessage(ActionMessage.obtain(257, ad));
                        AdManager.onAdLoaded();
                    }

                    @Override
                    public void onRuleCheckFailed(ErrorCode errorCode) {
                        // A failed rule check tells the listener, counts a failure, and restarts
                        // the timer, so the next attempt comes a full interval later.
                        if (listener != null)
                            listener.onAdError(errorCode.getMessage());
                        if(prefs != null){
                            prefs.setFailCount(appId, prefs.getFailCount(appId) + 1);
                            prefs.setFailTime(appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                        }
                        setRefreshInterval(refreshInterval);
                    }

                });
            } else {
                // Fail
                if (listener != null) {
                    // A non-empty server message is preferred over the generic error text.
                    if (ad.msg != null && !ad.msg.isEmpty()) {
                        listener.onAdError(ad.msg);
                    } else {
                        listener.onAdError(ErrorCode.FOUND_AD_ERR.getMessage());
                    }
                }
                try {
                    if (prefs != null){
                        prefs.setFailCount(appId, prefs.getFailCount(appId) + 1);
                        prefs.setFailTime(appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                        prefs.setRetryLimit(slotId, ad.retryLimit);
                        prefs.setRetryInterval(slotId, ad.retryInterval);
                    }
                }catch (Throwable t){}
                // Restarting the timer delays the next automatic request by a full interval from
                // this failure.
                setRefreshInterval(refreshInterval);
            }

        }

    }

    @Override
    public void onError(Object result) {
        // Failures of 259 tasks report the error message, restart the timer and count a failure;
        // any exception here is only printed.
        try {
            TaskEntity tk = (TaskEntity) result;
            if (tk.type  == 259) {
                if (listener != null) {
                    listener.onAdError(tk.error.message);
                }
                setRefreshInterval(refreshInterval);
                if(prefs != null){
                    prefs.setFailCount(appId, prefs.getFailCount(appId) + 1);
                    prefs.setFailTime(appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                }
            }
        } catch ( Throwable t ){
            t.printStackTrace();
        }
    }


}
