/*
 * Loads native ads for one position and handles their clicks. loadAd checks the hourly limit,
 * builds a JSON request and sends it as task 259. onResult filters the answer through package
 * rules, wraps it in a NativeAdInfo whose index points into adList, tells the listener, and
 * updates the fail count, fail time and retry settings in preferences. registerView records the
 * touch points and, on a click, selects the ad by that index. An ad with clickType 1 first sends
 * task 263 to fetch a click id, and both onResult and onError then call openLanding, which opens a
 * deep link, starts a download or opens AdActivity, then reports the click. The static currentAd
 * and the touch fields are state shared between these steps.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.altavel.adsdk.api.AltavelAdAPI;
import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.GdtParser;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AdNative implements TaskEntity.OnResultListener {

    private AdNativeListener listener;
    private String posId;
    private Context context;
    /**
     * Fixed slot name used for the limit check, the request's slotid and the per-slot retry
     * settings.
     */
    private String adSlot = "feed";
    private PreferencesHelper prefs;
    private int adType = -1;
    /**
     * -1 before the first load, 1 once a request has been sent, and 0 after any answer or error.
     */
    int loadState = -1;
    private int requestCount = 0;
    private int errorCount = 0;
    /**
     * Every accepted ad is appended and none is removed, so the index stored in each NativeAdInfo
     * stays valid for the lifetime of this instance.
     */
    private ArrayList<AdEntity> adList = new ArrayList<>();
    /**
     * Static, so it is shared by every AdNative instance. It is set on each accepted ad and again
     * on each click, and the type 263 handler modifies and opens whatever it holds at that moment.
     */
    private static AdEntity currentAd;

    public AdNative(Context context, String posId, AdNativeListener listener) {
        this.context = context;
        // Normalises the id, for example " Ab C " becomes "abc". The same value also serves as
        // AdManager's account id.
        this.posId = posId.replace(" ", "").toLowerCase();
        this.listener = listener;
        prefs = PreferencesHelper.getInstance(context);
        Utils.init(context);
        AdManager.getInstance().init(context, this.posId);
        AltavelAdAPI.getInstance().init(context, this.posId, adSlot);
    }

    /**
     * Requests one ad (task type 259); the answer reaches the listener.
     */
    public void loadAd() {
        try {
            // When the limit check fails, the listener gets the limit code, no request is sent and
            // loadState is left unchanged.
            if (!RuleManage.getInstance().checkShowLimit(context, adSlot, posId)) {
                listener.onFail(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                return;
            }
            JSONObject json = new JSONObject();
            json.put("appid", posId);
            json.put("slotid", adSlot);
            json.put("vsdk", 60104);
            json.put("adt", 1);
            json.put("adw", 0);
            json.put("adh", 0);
            // Sends 1 for landscape and 2 for any other orientation, including undefined.
            json.put("dso", context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE ? 1 : 2);
            DeviceInfo.collectDeviceInfo(context);
            json.put("device", DeviceInfo.deviceJson);
            json.put("app", AppInfo.info);
            json.put("geo", GeoInfo.geoJson);
            HttpUtil.execute(AltavelAdAPI.getInstance().getDataUrl(),
                    new StringEntity(json.toString(), "utf-8"), 259, new AdParser(), this);
            // These run only if the request was handed to HttpUtil without an exception. If an
            // exception is thrown before that, it is only logged and the listener is never called.
            requestCount++;
            loadState = 1;
        } catch (Throwable e) {
            Log.d(getClass().getName(), "load ad err.", e);
        }
    }

    /**
     * Makes the app's view of an ad clickable: its touch points fill the click macros, and a click
     * opens the ad (after the click-id request when clickType is 1).
     */
    public void registerView(View view, final NativeAdInfo info) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The recorded points fill the click macros and the click report. Returning false
                // lets the view's click listener still fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = event.getX();
                    upY = event.getY();
                }
                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index must come from this instance's adList; a NativeAdInfo from another
                // AdNative would point to a different ad or to none.
                currentAd = adList.get(info.getIndex());
                if (currentAd.clickType == 1) {
                    // The answer comes back as task 263 through onResult or onError, and both of
                    // them end by opening the ad.
                    HttpUtil.execute(currentAd.landingPage, 263, new GdtParser(), AdNative.this);
                } else {
                    openLanding(currentAd);
                }
            }
        });
    }

    @Override
    public void onResult(Object result) {
        TaskEntity task = (TaskEntity) result;
        // 广告请求结果
        if (task.type == 259) {
            AdEntity ad = (AdEntity) task.extra;
            if (ad.resultCode == 0) {
                if (RuleManage.getInstance().checkPackageRule(context, ad.denyPackages, ad.havePackages, ad.ruleUrls)) {
                    currentAd = ad;
                    NativeAdInfo adInfo = new NativeAdInfo(ad.imageUrl, ad.title, ad.adLogo, ad.text);
                    adInfo.setIcon(ad.icon);
                    adInfo.setLandingPage(ad.landingPage);
                    adInfo.setActionType(ad.actionType);

                    if (!Utils.isEmpty(ad.secondImageUrl)) {
                        adInfo.setSecondImageUrl(ad.secondImageUrl);
                    }
                    if (!Utils.isEmpty(ad.thirdImageUrl)) {
                        adInfo.setThirdImageUrl(ad.thirdImageUrl);
                    }

                    // The index is taken before the add, so it equals the new element's position:
                    // the first accepted ad gets 0, the second gets 1.
                    adInfo.setIndex(adList.size());
                    adList.add(currentAd);
                    listener.onSuccess(ad.msg, adInfo);
                    loadState = 0;

                    PreferencesHelper.getInstance(context).recordAdLoaded();
                    AdManager.onAdLoaded();
                    if (prefs != null) {
                        // On success, the position's fail count is reset to 0 and its fail time is
                        // cleared.
                        prefs.setFailCount(posId, 0);
                        prefs.setFailTime(posId, "");
                        prefs.setRetryLimit(adSlot, ad.retryLimit);
                        prefs.setRetryInterval(adSlot, ad.retryInterval);
                    }

                } else {
                    // 黑白名单
                    if (listener != null)
                        listener.onFail(ErrorCode.PKG_RULE_LIMIT.getCode());
                    loadState = 0;
                    if (prefs != null) {
                        prefs.setFailCount(posId, (prefs.getFailCount(posId) + 1));
                        prefs.setFailTime(posId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                    }
                }
            } else {
                if (listener != null) {
                    // The server's own message is preferred to the generic error code.
                    if (ad.msg != null && !ad.msg.isEmpty()) {
                        listener.onFail(ad.msg);
                    } else {
                        listener.onFail(ErrorCode.FOUND_AD_ERR.getCode());
                    }

                }
                loadState = 0;
                try {
                    if (prefs != null) {
                        prefs.setFailCount(posId, (prefs.getFailCount(posId) + 1));
                        prefs.setFailTime(posId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                        prefs.setRetryLimit(adSlot, ad.retryLimit);
                        prefs.setRetryInterval(adSlot, ad.retryInterval);
                    }
                } catch (Throwable tr) {
                }
            }
        }

        // 广点通点击信息
        if (263 == task.type) {
            GdtEntity entity = (GdtEntity) task.extra;
            // The click id is applied only when ret is "0" and the id is non-empty. The four
            // tracking lists are then reassigned to what Utils.replaceClickId returns.
            if (!TextUtils.isEmpty(entity.getRet()) && entity.getRet().equals("0")) {
                if (!TextUtils.isEmpty(entity.getClickId())) {
                    currentAd.clickUrls = Utils.replaceClickId(currentAd.clickUrls, entity.getClickId());
                    currentAd.downSuccUrls = Utils.replaceClickId(currentAd.downSuccUrls, entity.getClickId());
                    currentAd.installSuccUrls = Utils.replaceClickId(currentAd.installSuccUrls, entity.getClickId());
                    currentAd.appActiveUrls = Utils.replaceClickId(currentAd.appActiveUrls, entity.getClickId());
                    // The click URL at gdtIndex replaces the landing page, and its __CLICK_ID__
                    // placeholder is filled with the id.
                    if (!TextUtils.isEmpty(entity.getClickUrl(currentAd.gdtIndex))) {
                        currentAd.landingPage = entity.getClickUrl(currentAd.gdtIndex);
                        if (currentAd.landingPage.contains("__CLICK_ID__")) {
                            currentAd.landingPage = currentAd.landingPage.replaceAll("__CLICK_ID__", entity.getClickId());
                        }
                    }
                }
            }
            // Runs even when ret is not "0" or the id is empty; in that case the ad opens with its
            // original landing page.
            openLanding(currentAd);
        }
    }

    @Override
    public void onError(Object result) {
        try {
            TaskEntity task = (TaskEntity) result;
            if (task.type == 259) {

                if (prefs != null) {
                    prefs.setFailCount(posId, (prefs.getFailCount(posId) + 1));
                    prefs.setFailTime(posId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                }
                if (listener != null) {
                    // An empty error message is replaced by a default text before it is passed to
                    // the listener. Any exception in this method, for example a null error, is
                    // caught and only printed.
                    if (TextUtils.isEmpty(task.error.message)) {
                        task.error.message = "暂无广告数据";
                    }
                    listener.onFail(task.error.message);
                }
                loadState = 0;
            }

            // A failed click-id request still opens the ad with its unchanged landing page.
            if (task.type == 263) {
                openLanding(currentAd);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Stay at -999 until the first touch. All views registered on this instance share these
     * fields, so a click uses the points of whichever view was touched last.
     */
    private float downX = -999f;
    private float downY = -999f;
    private float upX = -999f;
    private float upY = -999f;

    private void openLanding(AdEntity ad) {
        try {

            if (ad != null && !TextUtils.isEmpty(ad.landingPage)) {

                // The result is stored back into the ad, so a second click processes a landing
                // page whose macros were already replaced.
                ad.landingPage = Utils.replaceClickMacros(ad.landingPage, downX, downY, upX, upY, getClass().getName());

                boolean deepLinkOpened = false;
                if (!TextUtils.isEmpty(ad.deepLink)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.deepLink));
                    // The deep link is started only if some activity can handle it; otherwise the
                    // ad falls back to the landing page.
                    if (Utils.canHandleIntent(context, intent)) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(intent);
                        deepLinkOpened = true;
                    }
                }

                // deeplink已打开时不再打开落地页，但仍上报点击
                if (!deepLinkOpened) {
                    // For example, ".../file.apk?x=1" matches the ".apk" test and ".../getapk"
                    // matches the endsWith test.
                    if (ad.landingPage.endsWith("apk")
                            || ad.landingPage.contains(".apk")
                            || Utils.isDownloadUrl(ad.landingPage)) {
                        try {
                            // The id returned for the download record is what both services
                            // receive.
                            long id = new AdWebClient(context).createDownloadRecord(context, ad);
                            Intent intentx = new Intent(context.getApplicationContext(), DownloadService.class);
                            intentx.putExtra("action", "b");
                            intentx.putExtra("id", id);
                            intentx.putExtra("dtimes", ad.downloadTimes);
                            // If DownloadService cannot be started, the download is sent to gdService.
                            if (context.getApplicationContext().startService(intentx) == null) {
                                Intent intenty = new Intent(context.getApplicationContext(), gdService.class);
                                intenty.putExtra("action", "b");
                                intenty.putExtra("id", id);
                                intenty.putExtra("dtimes", ad.downloadTimes);
                                context.getApplicationContext().startService(intenty);
                            }
                        } catch (Throwable tt) {
                            Log.d(getClass().getName(), "start download err.", tt);
                        }
                        // The toast appears even if starting the service threw.
                        Utils.showToast(context, "正在下载中...请稍候!");
                    } else {
                        // Any other landing page opens in AdActivity. Each tracking list is
                        // attached only when it is non-empty.
                        Intent i = new Intent(context, AdActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("url", ad.landingPage);
                        i.putExtra("st", ad.showType);
                        i.putExtra("dtimes", ad.downloadTimes);
                        if (!TextUtils.isEmpty(ad.deepLink)) {
                            i.putExtra("dplink", ad.deepLink);
                        }
                        if (ad.ktUrls.size() > 0) {
                            i.putExtra("kt", ad.ktUrls);
                        }
                        if (!ad.downSuccUrls.isEmpty()) {
                            i.putExtra("downsucc ", ad.downSuccUrls);
                        }
                        if (!ad.installSuccUrls.isEmpty()) {
                            i.putExtra("installsucc", ad.installSuccUrls);
                        }
                        if (!ad.appActiveUrls.isEmpty()) {
                            i.putExtra("appactive", ad.appActiveUrls);
                        }
                        // The activity is started from the application context, which is why
                        // FLAG_ACTIVITY_NEW_TASK is added above.
                        context.getApplicationContext().startActivity(i);
                    }
                }
            } else {
                if (listener != null) {
                    listener.onFail("暂无落地页数据.");
                }
            }

            // Runs whether or not anything was opened, including when the ad has no landing page,
            // and reports clickUrls with the touch points as report type 524.
            new ReportRule.Builder().setUrls(ad.clickUrls).setReportType(524)
                    .setClickPoints(downX, downY, upX, upY)
                    .build().report();
            AdManager.cleanCache();
        } catch (Throwable ignored) {
        }
    }


}
