/*
 * Loads and displays one HTML interstitial ad at a time for an app id. requestAd checks
 * connectivity, a six-second throttle shared across instances, the in-flight flag and a show
 * limit, then posts a JSON request tagged 259. onResult runs the returned AdEntity through the ad
 * rules and loads its HTML into a new WZAdWebView, and AdViewCallback marks the ad ready once that
 * page has loaded. show, showAdEntity and ContextShowCallback each wrap the web view in an
 * AdActivityContentWrapper, which sizes it for the current orientation, start
 * InterstitialAdActivity with it and report the impression. Failures reach the listener as a
 * message or an ErrorCode code, and when prefs exist they also raise a stored fail count.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.calbetor.JMobEnum.JMobTypeMode;
import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.api.AltavelAdAPI;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.interf.ChangeHtml;
import com.altavel.adsdk.interf.RuleCheckCallBack;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.NetworkUtil;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 插播广告，单独使用或者与插屏广告配合使用
 * <br>
 * <code>
 * public class MainActivity extends FragmentActivity {
 * InterstitialAd interstitialAd;
 *
 * protected void onCreate(Bundle savedInstanceState) {
 * super.onCreate(savedInstanceState);
 * interstitialAd = new InterstitialAd(MainActivity.this, "appid");
 * interstitialAd.setListener(listener); //设置监听，可以不调用
 * interstitialAd.requestAd(); //必须调用，请求广告
 * }
 *
 * public void onButtonClick(View view) {
 * if(interstitialAd.isAdReady()){
 * interstitialAd.show(MainActivity.this);
 * }
 * }
 *
 * public class MyInterstitialAdListener implements InterstitialAdListener {
 * public void onInterstitialAdClose() {
 *
 * }
 *
 * public void onInterstitialAdReady() {
 * //interstitialAd.show(MainActivity.this);   //此处也可以调用show广告
 * }
 *
 * public void onInterstitialAdShow() {
 *
 * }
 *
 * public void onInterstitialAdFailed(String message) {
 *
 * }
 * }
 *
 * InterstitialAdListener listener = new MyInterstitialAdListener();
 * }
 * </code>
 * <p>
 * <code>
 * /&#42;&#42;没有监听器的写法&#42;&#47;
 * public class MainActivity extends FragmentActivity {
 * InterstitialAd interstitialAd;
 *
 * protected void onCreate(Bundle savedInstanceState) {
 * super.onCreate(savedInstanceState);
 * interstitialAd = new InterstitialAd(MainActivity.this, "appid");
 * interstitialAd.requestAd(); //请求广告
 * }
 *
 * public void onButtonClick(View view) {
 * if(interstitialAd.isAdReady()){
 * interstitialAd.show(MainActivity.this);
 * }
 * }
 * }
 * </code>
 *
 */
public class InterstitialAd implements ChangeHtml, TaskEntity.OnResultListener {
    /**
     * Cleared to null when a shown ad closes; for an ad shown through showAdEntity, only while an
     * instance listener is set.
     */
    Context context;
    /**
     * The one WebViewClient given to every WZAdWebView this object builds. Its callback is an
     * AdViewCallback, so page-load and click events from any of those views update this instance.
     */
    private AdWebClient webClient;
    /**
     * Receives the failed, ready, show and close events. When it is null those events are simply
     * dropped, and nothing else in the flow depends on it.
     */
    InterstitialAdListener listener;
    /**
     * Static, so it is shared by every instance. A close through show clears it every time; the
     * other close paths clear it only when an instance listener is set.
     */
    protected static InterstitialAdListener sListener;
    /**
     * Static flag. While it is true, isAdReady reports ready for every instance, whatever adReady
     * holds.
     */
    private static boolean sReady;

    /**
     * 插播广告对象
     */
    protected WZAdWebView webView;

    /**
     * Set true only by AdViewCallback.onPageLoaded. Set false when a new request starts and again
     * after an ad is shown, so one load gives one show.
     */
    private boolean adReady;
    /**
     * Holds the normalized id. It is the appid sent in the request and the key for the stored fail
     * count and fail time.
     */
    private String appId;

    /**
     * requestAd sets this to 1 just before sending. Page load, rule failure, a non-zero result
     * code, onError or an exception while building the request all put it back to 0. While it is
     * 1, requestAd refuses and show returns at once.
     */
    protected int requestState;     // 0未请求 1请求中
    /**
     * Assigned only in init. With the listener constructor it stays null, so every retry and
     * fail-count update in onResult and onError is skipped.
     */
    private PreferencesHelper prefs;
    /**
     * Sent as the request's slotid and used as the key for the retry limit and interval. The
     * show-limit check in requestAd passes the literal "interst" instead of this field.
     */
    private String slotId = "interst";
    /**
     * -1 means not chosen yet; both constructors fill it from AdSize.getInterstitialSize(). It
     * indexes the AdSize width and height used in the request and in every layout fallback.
     */
    int sizeIndex = -1;
    /**
     * Logo图片资源id
     */
    int logoResId = 0;

    /**
     * Notified only by StateContentWrapper.onClose, which passes that wrapper's slot id.
     */
    InterstitialAdStateListener stateListener;
    /**
     * Replaced by each call to show or showAdEntity and then handed to
     * InterstitialAdActivity.startAd.
     */
    private AdActivityContentWrapper contentWrapper;
    /**
     * The ad that last passed the rule check in onResult, or was given to showAdEntity. show reads
     * its impression URLs and its server size from here.
     */
    private AdEntity ad;
    /**
     * 广告Logo的url
     */
    private String adLogo;
    /**
     * 广告关闭倒计时
     */
    private int closeTime = -1;
    /**
     * 偏移量
     */
    private int barOffset = 55;

    /**
     * The margin in pixels that show's landscape layout takes from the screen side, and from
     * server-sized ads in both orientations.
     */
    public int getBarOffset() {
        return barOffset;
    }

    /**
     * Leaves context, webClient, appId and prefs null and sizeIndex at -1. Until they are set,
     * requestAd and show cannot build a request or a view.
     */
    public InterstitialAd() {
    }

    /**
     * 初始化插播广告并设置监听器
     *
     * @param context
     * @param listener
     */
    public InterstitialAd(Context context, InterstitialAdListener listener) {
        // Unlike the app-id constructor, this one sets no appId or prefs and initializes neither
        // AdManager nor AltavelAdAPI. appId therefore stays null in the request, and onResult and
        // onError skip every prefs update.
        this.context = context;
        this.listener = listener;
        if (sizeIndex == -1)
            sizeIndex = AdSize.getInterstitialSize();
        NetworkUtil nu = NetworkUtil.getInstance(this.context);
        // With no connection the listener hears it at once; webClient is still made, so a
        // requestAd once the network is back can load.
        if (nu.isConnected() == false) {
            if (listener != null) {
                listener.onInterstitialAdFailed("Network Error");
            }
        }
        webClient = new AdWebClient(this.context);
        webClient.callback = new AdViewCallback();
    }

    /**
     * 初始化插播广告
     *
     * @param context
     * @param appId
     */
    public InterstitialAd(Context context, String appId) {
        // Every constructor path that takes an app id goes through init.
        init(context, appId);
    }

    /**
     * Every field is set also when there is no connection, so a requestAd once the network is
     * back sends the app id and can load.
     */
    private void init(Context context, String appId) {
        this.context = context;
        // Only this constructor path sets prefs. Without it, the retry and fail-count bookkeeping
        // in onResult and onError does not run.
        prefs = PreferencesHelper.getInstance(context);
        if (sizeIndex == -1)
            sizeIndex = AdSize.getInterstitialSize();
        NetworkUtil nu = NetworkUtil.getInstance(context);
        if (nu.isConnected() == false) {
            if(listener!=null){
                listener.onInterstitialAdFailed("Network Error");
            }
        }
        // The stored id has spaces removed and is lowercased, e.g. " AbC 12" becomes "abc12".
        // AdManager and AltavelAdAPI receive appId as passed.
        this.appId = appId.replace(" ", "").toLowerCase();
        AdManager.getInstance().init(context, appId);
        webClient = new AdWebClient(context);
        webClient.callback = new AdViewCallback();

        Utils.init(context);
        AltavelAdAPI.getInstance().init(context, appId, slotId);
    }

    /**
     * 检查广告对象准备状态，必须先做requestAd()
     *
     * @return true表示准备就绪
     */
    public boolean isAdReady() {
        // Returns true whenever the static sReady is set. Otherwise it returns this instance's
        // adReady, which turns true only after the ad page has finished loading.
        if (sReady == true) {
            return sReady;
        } else {
            return adReady;
        }
    }

    /**
     * 设置插播广告的事件监听器
     *
     * @param listener
     */
    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * 请求广告数据，只需要做一次
     */
    public void requestAd() {
        // The guards run in this order: connectivity, throttle, in-flight request, show limit. The
        // first that fails tells the listener and returns, and none of them sets requestState.
        try {
            NetworkUtil nu = NetworkUtil.getInstance(context);
            if (nu.isConnected() == false) {
                if(listener!=null){
                    listener.onInterstitialAdFailed("Network Error");
                }
                return;
            }
            // 6秒内只能请求一次广告
            long currentTime = System.currentTimeMillis();
            // AdManager.lastCleanTime is read through the class, so the window is shared by every
            // instance. A request 4000 ms after the last one gives |diff| 4000 < 6000 and is
            // refused with APP_FREQUENCY_LIMIT. Math.abs makes a stored time in the future block
            // as well.
            if (Math.abs(AdManager.lastCleanTime - currentTime) < 6000) {
                if(listener!=null){
                    listener.onInterstitialAdFailed(ErrorCode.APP_FREQUENCY_LIMIT.getCode());
                }
                return;
            }
            // 当前正在请求就不用再请求广告了
            if (requestState == 1) {
                if(listener!=null){
                    listener.onInterstitialAdFailed(ErrorCode.REQUEST_STATE_LIMIT.getCode());
                }
                return;
            }
            if (!RuleManage.getInstance().checkShowLimit(context, "interst", appId)) {
                if(listener!=null){
                    listener.onInterstitialAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                }
                return;
            }
            // 没有就可以请求新广告了
            AdManager.lastCleanTime = System.currentTimeMillis();
            adReady = false;
            requestState = 1;

            JSONObject requestJsonObject = new JSONObject();
            requestJsonObject.put("appid", appId);
            requestJsonObject.put("slotid", slotId);
            // 版本号
            requestJsonObject.put("vsdk", 60104);
            requestJsonObject.put("adt", 1); // 广告类型
            requestJsonObject.put("adw", AdSize.getWidth(sizeIndex)); // 广告尺寸
            requestJsonObject.put("adh", AdSize.getHeight(sizeIndex));
            // 方向
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                requestJsonObject.put("dso", 1);
            } else {
                requestJsonObject.put("dso", 2);
            }

            // Called before DeviceInfo.deviceJson is read on the next line.
            DeviceInfo.collectDeviceInfo(context);
            requestJsonObject.put("device", DeviceInfo.deviceJson);
            requestJsonObject.put("app", AppInfo.info);
            requestJsonObject.put("geo", GeoInfo.geoJson);

            StringEntity requestEntity = new StringEntity(requestJsonObject.toString(), "utf-8");
            // Type 259 is what onResult and onError test to recognise this request. onResult
            // expects task.extra to be an AdEntity.
            HttpUtil.execute(AltavelAdAPI.getInstance().getDataUrl(), requestEntity, 259, new AdParser(), this);
            AdManager.reset();
        } catch (Throwable e) {
            e.printStackTrace();
            requestState = 0;
            if(listener!=null){
                listener.onInterstitialAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
            }
        }
    }

    /**
     * 插播广告展示方法
     *
     * @param activity 插播广告加载后调用
     */
    public void show(Activity activity) {
        // Returns silently while a request is in flight and sends no listener callback. The caller
        // is expected to check isAdReady first.
        if (requestState == 1) {
            return;
        }
        // 绑定html界面和activity界面
        this.contentWrapper = new AdActivityContentWrapper() {
            /** 
             * 有视图样式
             *
             * @param activity 当前Activity
             * @return 广告内容界面
             */
            @Override
            public View getContentView(Activity activity) {
                return webView;
            }

            /**
             * 承载广告内容界面的Layout参数
             *
             * @return 需要返回FrameLayout的LayoutParams
             */
            @Override
            public ViewGroup.LayoutParams getLayoutParams() {
                // Any exception here, or an orientation that is neither landscape nor portrait,
                // falls through to the wrapper's default layout params.
                try {
                    Configuration configuration = context.getResources().getConfiguration(); //获取设置的配置信息
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    // 此处用来计算dp
                    float fDensity = context.getResources().getDisplayMetrics().density;
                    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // 横屏
                        int screenWidth = dm.widthPixels;
                        int screenHeight = dm.heightPixels;
                        int adw = dm.widthPixels;
                        int adh = dm.heightPixels;
                        float adWidth;
                        if (dm.widthPixels >= dm.heightPixels) {                       //先转成Float型，否则结果取整为0

                            // Landscape scales AdSize to fit the shorter side minus barOffset.
                            // Assume AdSize is 320 by 250 on a 1920 by 1080 screen: the scale is
                            // 1025/320 = 3.203125, adw is 1025 and adh is (int)800.78 = 800.
                            adWidth = Float.valueOf(dm.heightPixels - barOffset) / Float.valueOf(AdSize.getWidth(sizeIndex));
                            adw = dm.heightPixels - barOffset;
                            adh = (int) (adWidth * AdSize.getHeight(sizeIndex));
                        } else {

                            adWidth = Float.valueOf(dm.widthPixels - barOffset) / Float.valueOf(AdSize.getWidth(sizeIndex));
                            adw = dm.widthPixels - barOffset;
                            adh = (int) (adWidth * AdSize.getHeight(sizeIndex));
                        }
                        // A server size replaces the AdSize one only if its scaled height minus
                        // barOffset stays under the screen height. With the scale above, a 320 by
                        // 200 ad gives 640 - 55 = 585 < 1080, so the result is 970 by 585.
                        if (ad.adWidth > 0 && ad.adHeight > 0) {
                            int tmpAdh = (int) (adWidth * ad.adHeight) - barOffset;
                            if (tmpAdh < dm.heightPixels) {
                                adh = tmpAdh;
                                adw = (int) (adWidth * ad.adWidth) - barOffset;
                            }
                        }
                        return new FrameLayout.LayoutParams(adw, adh, Gravity.CENTER);
                    }//如果用户切换成竖屏
                    else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Portrait starts from the AdSize dp size times density. If that is wider
                        // than the screen, it is scaled to the screen width minus 10, and fDensity
                        // becomes that scale for the server-size step below.
                        int adw = (int) (fDensity * AdSize.getWidth(sizeIndex));
                        int adh = (int) (fDensity * AdSize.getHeight(sizeIndex));
                        if (adw > dm.widthPixels) {
                            fDensity = Float.valueOf(dm.widthPixels - 10) / Float.valueOf(AdSize.getWidth(sizeIndex));
                            adw = dm.widthPixels - 10;
                            adh = (int) (fDensity * AdSize.getHeight(sizeIndex));
                        }
                        // Density 3 and a 300 by 250 server ad give tmpAdw 900 - 55 = 845. That is
                        // under a 1080-pixel screen, so the view becomes 845 by 695.
                        if (ad.adWidth > 0 && ad.adHeight > 0) {
                            int tmpAdw = (int) (fDensity * ad.adWidth) - barOffset;
                            if (tmpAdw < dm.widthPixels) {
                                adw = tmpAdw;
                                adh = (int) (fDensity * ad.adHeight) - barOffset;
                            }
                        }
                        return new FrameLayout.LayoutParams(adw, adh, Gravity.CENTER);
                    }
                } catch (Exception e) {
                }

                return super.getLayoutParams();

            }

            /**
             * 回调，用于接收广告关闭事件
             */
            @Override
            public void onClose() {
                // Teardown runs after the close callback, with or without a listener. Errors from
                // destroying the view are dropped.
                super.onClose();
                if (listener != null) {
                    listener.onInterstitialAdClose();
                }
                try {
                    if (sListener != null) {
                        sListener = null;
                    }
                    if (webView != null) {
                        webView.removeAllViews();
                        webView.destroy();
                        webView = null;
                    }
                } catch (Throwable e) {
                }

            }
        };
        // 设置logo
        try {
            // When logoResId is set, the drawable is turned into bytes with PicUtils and passed
            // under "video_topleft_logo".
            Bundle tmpBundle = new Bundle(); // 绑定可能跟随的参数
            if (logoResId != 0) {
                byte[] thumbData = PicUtils.toBytes(PicUtils.toBitmap(context.getResources().getDrawable(logoResId)));
                tmpBundle.putByteArray("video_topleft_logo", thumbData);
            }
            // After the activity starts, the impression URLs are reported with type 523, the
            // AdManager cache is cleared and adReady is dropped, so a second show needs a new
            // load. Any throwable in this block is only logged: the steps after it are skipped and
            // the listener is not told.
            InterstitialAdActivity.startAd(activity, contentWrapper, tmpBundle);

            new ReportRule.Builder().setUrls(ad.impUrls).setReportType(523).build().report();
            AdManager.cleanCache();
            adReady = false;
            if(listener!=null){
                listener.onInterstitialAdShow();
            }

        } catch (Throwable e) {
            Log.d(getClass().getName(), "cty catch--> showInterstitialAd erro", e);
        }
    }

    /**
     * Shows the given ad at once instead of waiting for a page load. It does not check
     * requestState or adReady. The view is built with the stored context, while the activity is
     * started from host.
     */
    protected void showAdEntity(Context host, AdEntity ad) {
        String html = ad.html;
        webView = new WZAdWebView(context);
        webView.setAd(ad);
        webView.getSettings().setSupportZoom(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(webClient);
        webView.setInterstitialAdListener(listener);
        webView.setWebClick(webClient.callback);
        webClient.setAd(ad);
        html = replaceCloseTime(closeTime, html);
        html = replaceAdLogo(adLogo, html);
        // Placeholders are filled before loading. The empty base URL matches the onResult path.
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

        this.ad = ad;

        AdManager.onAdLoaded();

        this.contentWrapper = new AdActivityContentWrapper() {

            @Override
            public View getContentView(Activity activity) {
                return webView;
            }

            @Override
            public ViewGroup.LayoutParams getLayoutParams() {
                try {
                    int orientation = context.getResources().getConfiguration().orientation;
                    // Landscape here subtracts a literal 55, while show subtracts barOffset.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        // 此处用来计算dp
                        float fDensity = context.getResources().getDisplayMetrics().density;
                        // 横屏
                        int screenWidth = dm.widthPixels;
                        int screenHeight = dm.heightPixels;
                        int adw = dm.widthPixels;
                        int adh = dm.heightPixels;
                        if (dm.widthPixels >= dm.heightPixels) {
                            float adWidth = Float.valueOf(dm.heightPixels - 55) / Float.valueOf(AdSize.getWidth(sizeIndex));
                            adw = dm.heightPixels - 55;
                            adh = (int) (adWidth * AdSize.getHeight(sizeIndex));
                        } else {
                            float adWidth = Float.valueOf(dm.widthPixels - 55) / Float.valueOf(AdSize.getWidth(sizeIndex));
                            adw = dm.widthPixels - 55;
                            adh = (int) (adWidth * AdSize.getHeight(sizeIndex));

                        }
                        // In landscape, the server size is used unscaled in raw pixels.
                        // Constants.mode == 0 then overrides everything with the full screen size.
                        if (ad.adWidth > 0 && ad.adHeight > 0) {
                            adw = ad.adWidth;
                            adh = ad.adHeight;
                        }

                        if (Constants.mode == 0) {
                            adw = Utils.getScreenWidth(context);
                            adh = Utils.getScreenHeight(context);
                        }
                        return new FrameLayout.LayoutParams(adw, adh, Gravity.CENTER);

                    }//如果用户切换成竖屏
                    else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        float fDensity = context.getResources().getDisplayMetrics().density;
                        // 竖屏
                        int adw = (int) (fDensity * AdSize.getWidth(sizeIndex));
                        int adh = (int) (fDensity * AdSize.getHeight(sizeIndex));

                        if (adw > dm.widthPixels) {
                            float adWidth = Float.valueOf(dm.widthPixels - 10) / Float.valueOf(AdSize.getWidth(sizeIndex));
                            adw = dm.widthPixels - 10;
                            adh = (int) (adWidth * AdSize.getHeight(sizeIndex));
                        }

                        if (ad.adWidth > 0 && ad.adHeight > 0) {
                            adw = ad.adWidth;
                            adh = ad.adHeight;
                        }

                        return new FrameLayout.LayoutParams(adw, adh, Gravity.CENTER);
                    }
                } catch (Exception e) {
                }

                return super.getLayoutParams();
            }

            @Override
            public void onClose() {
                super.onClose();
                if (listener != null) {
                    listener.onInterstitialAdClose();

                    if (sListener != null) {
                        sListener = null;
                    }

                }
                // The view is destroyed whether or not a listener is set. A later show must
                // therefore load a new ad before it has a view.
                if (webView != null) {
                    webView.removeAllViews();
                    webView.destroy();
                    webView = null;
                }

            }
        };

        // 设置logo
        Bundle tmpBundle = new Bundle(); // 绑定可能跟随的参数
        if (logoResId != 0) {
            byte[] thumbData = PicUtils.toBytes(PicUtils.toBitmap(context.getResources().getDrawable(logoResId)));
            tmpBundle.putByteArray("video_topleft_logo", thumbData);
        }

        // Passes the server size, adVersion under "waitsec" and gdtIndex under "noxy" to the
        // activity as extras.
        tmpBundle.putInt("adw", ad.adWidth);
        tmpBundle.putInt("adh", ad.adHeight);
        tmpBundle.putInt("waitsec", ad.adVersion);
        tmpBundle.putInt("noxy", ad.gdtIndex);

        int orientationTmp = context.getResources().getConfiguration().orientation;
        if (orientationTmp == Configuration.ORIENTATION_LANDSCAPE) {
            // The full-screen extra is set only in landscape with Constants.mode == 0, matching
            // the full-screen layout above.
            if (Constants.mode == 0)
                tmpBundle.putBoolean("video_interstitia_full", true);
        }

        // 绑定html界面和activity界面
        InterstitialAdActivity.startAd(host, contentWrapper, tmpBundle);
        new ReportRule.Builder().setUrls(ad.impUrls).setReportType(523).build().report();
        AdManager.cleanCache();
        adReady = false;
        if (listener!=null) {
          listener.onInterstitialAdShow();
        }
    }

    @Override
    public void onResult(Object result) {
        // Only tasks of type 259, the ad request, are handled; any other type is ignored.
        TaskEntity task = (TaskEntity) result;
        if (task.type == 259) {
            final AdEntity ad = (AdEntity) task.extra;
            // Tags the ad with the interstitial type value before the rule check sees it.
            ad.extraText = JMobTypeMode.JM_TYPE_INTERST.getValue();
            if (ad.resultCode == 0) {
                try {
                    // The retry settings from the server are stored before the rule check, so they
                    // persist even if the rules reject the ad.
                    if (prefs != null) {
                        prefs.setRetryLimit(slotId, ad.retryLimit);
                        prefs.setRetryInterval(slotId, ad.retryInterval);
                    }
                } catch (Throwable e1) {
                }

                // On pass, the fail count and fail time are reset, a fresh web view loads the ad
                // HTML and this.ad is set. requestState stays 1 until AdViewCallback.onPageLoaded
                // clears it and reports ready.
                RuleManage.getInstance().checkAdRules(context, ad, new RuleCheckCallBack() {

                    @Override
                    public void onRuleCheckPassed() {
                        if (prefs != null) {
                            prefs.setFailCount(appId, 0);
                            prefs.setFailTime(appId, "");
                            prefs.setRetryLimit(slotId, ad.retryLimit);
                            prefs.setRetryInterval(slotId, ad.retryInterval);
                        }

                        String html = ad.html;
                        // A loaded ad that was never shown is replaced: its view is destroyed.
                        if (webView != null && webView.getParent() == null) {
                            webView.destroy();
                        }
                        webView = new WZAdWebView(context);

                        webView.setAd(ad);
                        webView.getSettings().setSupportZoom(false);

                        webView.setBackgroundColor(Color.TRANSPARENT);

                        webView.setWebViewClient(webClient);
                        webView.setInterstitialAdListener(listener);
                        webClient.setAd(ad);
                        webView.setWebClick(webClient.callback);
                        html = replaceCloseTime(closeTime, html);
                        html = replaceAdLogo(adLogo, html);
                        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                        // this.ad is set here so that show's impression report and layout read the
                        // ad that was just loaded.
                        InterstitialAd.this.ad = ad;

                        AdManager.onAdLoaded();
                    }

                    @Override
                    public void onRuleCheckFailed(ErrorCode errorCode) {
                        // A rejected ad ends the request: the in-flight flag is cleared, the
                        // listener gets the rule's code, and the fail count goes up with the time
                        // stored as yyyy-M-d HH:mm:ss.
                        requestState = 0;
                        if (listener != null) {
                            listener.onInterstitialAdFailed(errorCode.getCode());
                        }
                        if (prefs != null) {
                            prefs.setFailCount(appId, prefs.getFailCount(appId) + 1);
                            prefs.setFailTime(appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                        }
                    }
                });

            } else {
                requestState = 0;
                if (listener != null) {
                    // A null or empty msg reports FOUND_AD_ERR; any message text reports
                    // AD_NOT_FOUND.
                    if(ad.msg == null || ad.msg.isEmpty())
                        listener.onInterstitialAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
                    else
                        listener.onInterstitialAdFailed(ErrorCode.AD_NOT_FOUND.getCode());
                }
                try {
                    if (prefs != null) {
                        prefs.setFailCount(appId, prefs.getFailCount(appId) + 1);
                        prefs.setFailTime(appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                        prefs.setRetryLimit(slotId, ad.retryLimit);
                        prefs.setRetryInterval(slotId, ad.retryInterval);
                    }
                } catch (Throwable e1) {
                }
            }
        }
    }

    /**
     * 页面关闭倒计时
     *
     * @param closeTime 插屏广告自定义关闭时间
     * @param html      {_CLOSE-TIME_} 对该字段特殊处理
     * @return
     */
    public String replaceCloseTime(int closeTime, String html) {
        // Any non-positive value, including the -1 default, leaves html unchanged. With closeTime
        // 5, every "{_CLOSE-TIME_}" becomes "5". html must be non-null when closeTime is positive.
        if (closeTime == -1 || closeTime <= 0) {
            return html;
        }
        if (html.contains("{_CLOSE-TIME_}")) {
            return html.replace("{_CLOSE-TIME_}", closeTime + "");
        } else {
            return html;
        }
    }

    /**
     * A null or empty url leaves html unchanged. Otherwise every "{_AD-LOGO_}" is replaced by the
     * url.
     */
    public String replaceAdLogo(String url, String html) {
        if (TextUtils.isEmpty(url)) {
            return html;
        }
        if (html.contains("{_AD-LOGO_}")) {
            return html.replace("{_AD-LOGO_}", url);
        } else {
            return html;
        }
    }

    @Override
    public void onError(Object result) {
        // The listener gets the raw error message rather than an ErrorCode. requestState is
        // cleared so requestAd can run again, and any throwable here is only printed.
        try {
            TaskEntity task = (TaskEntity) result;
            if (task.type == 259) {// 请求广告出错
                if (listener != null) {
                    listener.onInterstitialAdFailed(task.error.message);
                }
                requestState = 0;
                if (prefs != null) {
                    prefs.setFailCount(appId, prefs.getFailCount(appId) + 1);
                    prefs.setFailTime(appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Set as webClient.callback in both constructor paths, so the page events of every view built
     * with webClient reach this instance.
     */
    private class AdViewCallback implements WZAdWebViewCallback {

        @Override
        public void onAdReady() {

        }

        @Override
        public void onPageLoaded(WebView webView) {
            // The only place adReady turns true. It also ends the in-flight request before
            // notifying the listener.
            adReady = true;
            requestState = 0;
            if (listener != null) {
                listener.onInterstitialAdReady();
            }
        }

        @Override
        public void onClickHandled(WebView webView, boolean closeAd) {
            // A click that asks to close sends a broadcast with this action. Closing happens only
            // in a receiver registered for it, and a send failure is only printed.
            if (closeAd) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.altavel.adsdk.clocseInterstitialAdActivity");
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Its three fields must be set by the caller before the activity queries it, because every
     * method dereferences them.
     */
    static class StateContentWrapper extends AdActivityContentWrapper {
        AdEntity ad;
        String slotId;
        InterstitialAd interstitialAd;

        @Override
        public View getContentView(Activity activity) {
            return interstitialAd.webView;
        }

        @Override
        public ViewGroup.LayoutParams getLayoutParams() {
            try {
                int orientation = interstitialAd.context.getResources().getConfiguration().orientation;
                // Any orientation other than landscape or portrait falls through to super.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    DisplayMetrics dm = interstitialAd.context.getResources().getDisplayMetrics();
                    float fDensity = interstitialAd.context.getResources().getDisplayMetrics().density;
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;
                    int adw;
                    int adh;
                    // Landscape fits AdSize to the shorter screen side minus 55, as in
                    // showAdEntity.
                    if (screenWidth >= screenHeight) {
                        adw = screenHeight - 55;
                        float adWidth = Float.valueOf(adw) / Float.valueOf(AdSize.getWidth(interstitialAd.sizeIndex));
                        adh = (int) (AdSize.getHeight(interstitialAd.sizeIndex) * adWidth);
                    } else {
                        adw = screenWidth - 55;
                        float adWidth = Float.valueOf(adw) / Float.valueOf(AdSize.getWidth(interstitialAd.sizeIndex));
                        adh = (int) (AdSize.getHeight(interstitialAd.sizeIndex) * adWidth);
                    }
                    // 广告自带尺寸时按0.75倍缩放
                    if (ad.adWidth > 0 && ad.adHeight > 0) {
                        // A server size is scaled by 0.75, so 640 by 480 becomes 480 by 360.
                        adw = (int) (ad.adWidth * 0.75);
                        adh = (int) (ad.adHeight * 0.75);
                    }
                    // Applied last, so Constants.mode == 0 overrides both the computed and the server
                    // size.
                    if (Constants.mode == 0) {
                        adw = Utils.getScreenWidth(interstitialAd.context);
                        adh = Utils.getScreenHeight(interstitialAd.context);
                    }
                    return new FrameLayout.LayoutParams(adw, adh, Gravity.CENTER);
                }
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    DisplayMetrics dm = interstitialAd.context.getResources().getDisplayMetrics();
                    float fDensity = interstitialAd.context.getResources().getDisplayMetrics().density;
                    int adw = (int) (AdSize.getWidth(interstitialAd.sizeIndex) * fDensity);
                    int adh = (int) (AdSize.getHeight(interstitialAd.sizeIndex) * fDensity);
                    if (adw > dm.widthPixels) {
                        float adWidth = Float.valueOf(dm.widthPixels - 10)
                                / Float.valueOf(AdSize.getWidth(interstitialAd.sizeIndex));
                        adw = dm.widthPixels - 10;
                        adh = (int) (AdSize.getHeight(interstitialAd.sizeIndex) * adWidth);
                    }
                    // In portrait the server size is used unscaled, as in showAdEntity.
                    if (ad.adWidth > 0 && ad.adHeight > 0) {
                        adw = ad.adWidth;
                        adh = ad.adHeight;
                    }
                    return new FrameLayout.LayoutParams(adw, adh, Gravity.CENTER);
                }
            } catch (Exception ignored) {
            }

            return super.getLayoutParams();
        }

        @Override
        public void onClose() {
            super.onClose();
            // Only the state listener is told, with this wrapper's slot id. The instance listener
            // is not notified and the web view is not destroyed.
            if (interstitialAd.stateListener != null) {
                interstitialAd.stateListener.onAdClose(slotId);
            }
        }
    }

    /**
     * Shows the ad as soon as its page loads. Its fields must be set before onPageLoaded runs, and
     * its onAdReady and onClickHandled do nothing.
     */
    static class ContextShowCallback implements WZAdWebViewCallback {
        Context context;
        AdEntity ad;
        InterstitialAd interstitialAd;

        @Override
        public void onPageLoaded(WebView view) {
            // This wrapper reads the view and the layout context from interstitialAd, but the logo
            // resources and the activity start use this callback's own context.
            AdActivityContentWrapper wrapper = new AdActivityContentWrapper() {
                @Override
                public View getContentView(Activity activity) {
                    return interstitialAd.webView;
                }

                @Override
                public ViewGroup.LayoutParams getLayoutParams() {
                    try {
                        int orientation = interstitialAd.context.getResources().getConfiguration().orientation;
                        // This layout never uses the server ad size or Constants.mode. Landscape
                        // always fits the shorter side minus 55.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            DisplayMetrics dm = interstitialAd.context.getResources().getDisplayMetrics();
                            float fDensity = interstitialAd.context.getResources().getDisplayMetrics().density;
                            int screenWidth = dm.widthPixels;
                            int screenHeight = dm.heightPixels;
                            int adw;
                            int adh;
                            if (screenWidth >= screenHeight) {
                                adw = screenHeight - 55;
                                float adWidth = Float.valueOf(adw)
                                        / Float.valueOf(AdSize.getWidth(interstitialAd.sizeIndex));
                                adh = (int) (AdSize.getHeight(interstitialAd.sizeIndex) * adWidth);
                            } else {
                                adw = screenWidth - 55;
                                float adWidth = Float.valueOf(adw)
                                        / Float.valueOf(AdSize.getWidth(interstitialAd.sizeIndex));
                                adh = (int) (AdSize.getHeight(interstitialAd.sizeIndex) * adWidth);
                            }
                            return new FrameLayout.LayoutParams(adw, adh, Gravity.CENTER);
                        }
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            DisplayMetrics dm = interstitialAd.context.getResources().getDisplayMetrics();
                            float fDensity = interstitialAd.context.getResources().getDisplayMetrics().density;
                            int adw = (int) (AdSize.getWidth(interstitialAd.sizeIndex) * fDensity);
                            int adh = (int) (AdSize.getHeight(interstitialAd.sizeIndex) * fDensity);
                            if (adw > dm.widthPixels) {
                                float adWidth = Float.valueOf(dm.widthPixels - 10)
                                        / Float.valueOf(AdSize.getWidth(interstitialAd.sizeIndex));
                                adw = dm.widthPixels - 10;
                                adh = (int) (AdSize.getHeight(interstitialAd.sizeIndex) * adWidth);
                            }
                            return new FrameLayout.LayoutParams(adw, adh, Gravity.CENTER);
                        }
                    } catch (Exception e) {
                    }
                    return super.getLayoutParams();
                }

                @Override
                public void onClose() {
                    super.onClose();
                    // The sListener clearing happens only inside the listener check, and the web
                    // view is not destroyed here.
                    if (interstitialAd.listener != null) {
                        interstitialAd.listener.onInterstitialAdClose();
                        if (InterstitialAd.sListener != null) {
                            InterstitialAd.sListener = null;
                        }
                    }
                }
            };
            Bundle tmpBundle = new Bundle();
            if (interstitialAd.logoResId != 0) {
                tmpBundle.putByteArray("video_topleft_logo",
                        PicUtils.toBytes(PicUtils.toBitmap(context.getResources().getDrawable(interstitialAd.logoResId))));
            }
            InterstitialAdActivity.startAd(context, wrapper, tmpBundle);
            // Reports the impression with type 523 like the other show paths. It does not clear
            // the AdManager cache or reset adReady.
            new ReportRule.Builder().setUrls(ad.impUrls).setReportType(523).build().report();
        }

        @Override
        public void onAdReady() {
        }

        @Override
        public void onClickHandled(WebView view, boolean closeAd) {
        }
    }
}
