/*
 * Loads, caches and shows one video ad at a time through a shared singleton. loadVideo or
 * loadVideoForApp builds a JSON request and sends it with request code 259. onResult runs the
 * returned ad through RuleManage, then either marks an HTML ad ready at once or hands a video URL
 * to cacheVideo. cacheVideo's single worker thread downloads the file and posts message 261 or 262
 * to handler. Results for requests made with an app id go to stateListener and the rest go to
 * listener. initAd must run first, because the load, play and result paths use the context, prefs
 * and executor it sets.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.api.AltavelAdAPI;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.imp.OnVideoAdStateListener;
import com.altavel.adsdk.imp.OnVideoLPGListener;
import com.altavel.adsdk.interf.RuleCheckCallBack;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.DownLoadUtil;
import com.altavel.adsdk.utils.MD5;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Acts as the HTTP result callback through onResult and onError, and as the listener that
 * InterstitialAd calls back when playVideo shows an HTML ad.
 */
public class VideoAd implements InterstitialAdListener,
        InterstitialAdStateListener, TaskEntity.OnResultListener {

    /**
     * Set by init and needed by the rule checks, the resource lookups and startActivity, so it is
     * null until initAd has run.
     */
    private Context context;

    /**
     * Fixed slot name sent as "slotid", and also the key under which retry limit and retry
     * interval are saved in prefs.
     */
    private String slotId = "video";

    /**
     * Drawable resource id. When it is nonzero, playVideo turns the drawable into bytes and sends
     * them as the "video_topleft_logo" extra.
     */
    private int logoResId = 0;

    private String adLogo;

    /**
     * Sent to the player activity under the key "closeTiem", with -1 as its default.
     */
    private int closeTime = -1;

    /**
     * volatile so that a write in getInstance is seen by other threads. Listeners, loadState and
     * currentAd all live on this one object, so every caller shares them.
     */
    private static volatile VideoAd instance;

    /**
     * Single worker thread, so video downloads run one after another in submission order. init
     * creates it once and keeps it on later init calls.
     */
    private ThreadPoolExecutor downloadExecutor;

    /**
     * Persistent store for fail counts and times, retry settings and video cache tags and times.
     * It is null before init, which is why the result paths check it.
     */
    private PreferencesHelper prefs;

    // 0: idle, 1: loading
    protected int loadState;

    /**
     * Normalized copy of the id given to init. Fail counts and fail times are stored under it.
     */
    private String appId;

    private OnVideoLPGListener lpgListener;

    /**
     * Receives results for requests whose task carries a non-empty baseUrl, which is the
     * loadVideoForApp path.
     */
    private OnVideoAdStateListener stateListener;

    /**
     * Receives results for plain loadVideo requests and the forwarded interstitial show, close and
     * failure events.
     */
    private  VideoAdListener listener;


    /**
     * Private, so getInstance is the only way to get an object.
     */
    private VideoAd() {
    }

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public VideoAdListener getListener() {
        return listener;
    }

    /**
     * Creates the single instance lazily on first call and returns that same object afterwards.
     */
    public static synchronized VideoAd getInstance() {
        if (null == instance) {
            synchronized (VideoAd.class) {
                if (null == instance) {
                    instance = new VideoAd();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化视频SDK
     * @param context
     * @param appId
     * @param listener
     * @return
     */
    public VideoAd initAd(Context context, String appId ,VideoAdListener listener){
        // Stores the context, prefs and executor that loadVideo, playVideo and onResult rely on.
        // Calling load or play before this fails on null fields.
        this.init(context, appId);
        this.setListener(listener);
        return instance;
    }


    private VideoAd init(Context context, String appId) {
        this.context = context;
        // Removes spaces and lowercases, so " Ab 1C" becomes "ab1c". A null appId throws
        // NullPointerException here.
        this.appId = appId.replace(" ", "").toLowerCase();
        Utils.init(this.context);
        // These two calls get the parameter appId exactly as passed, not the normalized field
        // value.
        AdManager.getInstance().init(this.context, appId);
        AltavelAdAPI.getInstance().init(context, appId, slotId);
        // Created only on the first init, so calling initAd again reuses the same download thread.
        if (downloadExecutor == null) {
            downloadExecutor = (ThreadPoolExecutor) Executors
                    .newFixedThreadPool(1);
        }
        prefs = PreferencesHelper.getInstance(context);
        return this;
    }

    public OnVideoLPGListener getLpgListener() {
        return lpgListener;
    }


    /*
     * 预加载视频资源
     */
    public void loadVideo() {
        // While a request or download is in flight, the call is dropped with only a log line and
        // no listener callback.
        if(loadState == 1){
            Log.i(getClass().getName(), "loading video");
            return;
        }
        // Cleared first, so isReady reports false until this new request ends in a ready ad.
        videoCached = false;
        // When the show limit is reached, the failure code is reported and loadState is left
        // unchanged.
        if (!RuleManage.getInstance().checkShowLimit(context, slotId, appId)) {
            if (listener != null) {
                listener.onVideoAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
            }
            return;
        }
        try {
            // Marked busy before the request is built, so further load calls are turned away. The
            // catch below resets it on failure. Otherwise onResult, onError or handler clear it.
            loadState = 1;
            JSONObject body = new JSONObject();
            body.put("appid", appId);
            body.put("slotid", slotId);
            body.put("vsdk", 60104);
            // 视频广告类型为3
            body.put("adt", 3);
            body.put("adw", 0);
            body.put("adh", 0);

            // Landscape sends dso 1. Portrait and any other orientation value send dso 2.
            int orientationCode = context.getResources().getConfiguration().orientation;


            if(orientationCode == Configuration.ORIENTATION_LANDSCAPE){
                body.put("dso", 1);
            }else {
                body.put("dso", 2);
            }

            // Refreshes device data before its static JSON is read into the body.
            DeviceInfo.collectDeviceInfo(this.context);
            body.put("device", DeviceInfo.deviceJson);
            body.put("app", AppInfo.info);
            body.put("geo", GeoInfo.geoJson);
            // Sent as UTF-8 with request code 259. onResult and onError act only on tasks of that
            // type.
            StringEntity entity = new StringEntity(body.toString(), "utf-8");
            // 259: request code of the video ad request
            HttpUtil.execute(AltavelAdAPI.getInstance().getVideoUrl(), entity,
                    259,
                    new AdParser(), this);
            AdManager.reset();

        } catch (Exception e) {
            // Any exception while building or sending the request is reported as
            // PARAMETER_ERR_LIMIT, and loadState returns to 0 so a later load can proceed.
            if (listener != null) {
                listener.onVideoAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
            }
            e.printStackTrace();
            loadState = 0;
        }
    }

    /*
     * 预加载视频资源
     */
    public void loadVideoForApp(final String appId) {
        // Unlike loadVideo, a busy state does not drop the call. It re-posts itself on handler
        // every 6000 ms until loadState is back to 0.
        if(loadState ==  1){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadVideoForApp(appId);
                }
            },6000);
            return;
        }

        videoCached = false;
        // The limit check and the "appid" field use this parameter as given, not the normalized
        // field set by init.
        if (!RuleManage.getInstance().checkShowLimit(context, slotId,
                appId)) {
            if (listener != null) {
                listener.onVideoAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
            }
            return;
        }
        try {
            loadState = 1;
            JSONObject body = new JSONObject();
            body.put("appid", appId);
            body.put("slotid", slotId);
            body.put("vsdk", 60104);
            // 视频广告类型为3
            body.put("adt", 3);
            body.put("adw", 0);
            body.put("adh", 0);

            int orientationCode = context.getResources().getConfiguration().orientation;

            if(orientationCode == Configuration.ORIENTATION_LANDSCAPE) {
                body.put("dso", 1);
            }else {
                body.put("dso", 2);
            }

            DeviceInfo.collectDeviceInfo(this.context);
            body.put("device", DeviceInfo.deviceJson);
            body.put("app", AppInfo.info);
            body.put("geo", GeoInfo.geoJson);
            StringEntity entity = new StringEntity(body.toString(), "utf-8");
            // Unlike loadVideo, the appId is passed to HttpUtil too. onResult routes tasks with a
            // non-empty baseUrl to stateListener instead of listener.
            HttpUtil.execute(AltavelAdAPI.getInstance().getVideoUrl(), appId, entity,
                    259,
                    new AdParser(), this);
            AdManager.reset();
        } catch (Exception e) {
            if (listener != null) {
                listener.onVideoAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
            }
            e.printStackTrace();
            // Resets the busy flag so the delayed retries of loadVideoForApp and loadVideo can run
            // again.
            loadState = 0;
        }
    }

    /*
     * 检查视频广告是否加载完毕
     */
    public boolean isReady() {
        // Reflects the shared static flag. It becomes true after an HTML ad passes the rules or a
        // video download succeeds, and load calls and playVideo clear it.
        if(videoCached){
            return true;
        }
        return false;
    }

    /*
     * 开始播放视频广告
     */
    public void playVideo() {
        try {
            // While a load is still in flight and nothing is cached, the call returns with no
            // callback.
            if (loadState == 1 && !videoCached) {
                return;
            }
            // When idle with nothing cached, the caller is told to fetch material again.
            if (!videoCached) {
                if (listener != null) {
                    listener.onVideoAdFailed("请重新拉取素材.");
                }
                return;
            }
            // If either is null nothing is shown and no callback fires, but videoCached is still
            // cleared below.
            if (context != null && currentAd != null) {
                /**
                 * 视频
                 */
                if (!TextUtils.isEmpty(currentAd.videoUrl)) {
                    // Each ad field travels to InterstitialAdActivity as an intent extra under a
                    // short key that the activity reads.
                    Intent intentAction = new Intent(context,
                            InterstitialAdActivity.class);
                    intentAction.putExtra("vhtml",
                            currentAd.videoHtml);
                    intentAction.putExtra("vurl",
                            currentAd.videoUrl);
                    intentAction.putExtra("lurl",
                            currentAd.linkUrl);
                    intentAction.putExtra("lpg",
                            currentAd.landingPage);
                    intentAction.putExtra("lpgclose",
                            currentAd.lpgCloseUrls);
                    // Merges the click URLs into the landing-page click list and removes
                    // duplicates through a HashSet, which loses the order. For example, [a,b] plus
                    // [b,c] gives a, b and c in any order. This also changes currentAd's own list.
                    if (currentAd.lpgClickUrls != null && currentAd.clickUrls != null) {
                        currentAd.lpgClickUrls.addAll(currentAd.clickUrls);
                        currentAd.lpgClickUrls = new ArrayList<>(
                                new HashSet<String>(currentAd.lpgClickUrls));
                    }
                    intentAction.putExtra("lpgclick",
                            currentAd.lpgClickUrls);
                    intentAction.putExtra("vs",
                            currentAd.videoStartUrls);
                    intentAction.putExtra("vc",
                            currentAd.videoCompleteUrls);
                    intentAction.putExtra("vi",
                            currentAd.videoImpUrls);
                    intentAction.putExtra("keep",
                            currentAd.keepTime);
                    intentAction.putExtra("imp",
                            currentAd.impUrls);
                    intentAction.putExtra("pkg",
                            currentAd.packageName);
                    intentAction.putExtra("cname",
                            currentAd.clickNames);
                    intentAction.putExtra("downsucc ",
                            currentAd.downSuccUrls);
                    intentAction.putExtra("installsucc",
                            currentAd.installSuccUrls);
                    intentAction.putExtra("appactive",
                            currentAd.appActiveUrls);
                    intentAction.putExtra("md5",
                            currentAd.md5Hash);

                    intentAction.putExtra("sin",
                            currentAd.showInterval);
                    intentAction.putExtra("rpt",
                            currentAd.reportType);

                    intentAction.putExtra("appname",
                            currentAd.appName);
                    intentAction.putExtra("appicon",
                            currentAd.appIcon);
                    intentAction.putExtra(ParserTags.clickType,
                            currentAd.clickType);
                    // "pt" is added only when there are trackers. A null list throws here and is
                    // reported through the catch as MANIFESTS_ERR.
                    if (!currentAd.progressTrackers.isEmpty())
                        intentAction.putExtra("pt",
                                currentAd.progressTrackers);

                    intentAction.putExtra("lpic",
                            currentAd.landingPic);
                    intentAction.putExtra("hidelogo",
                            currentAd.hideLogo);
                    intentAction.putExtra("istouch",
                            currentAd.isTouch);
                    // Starting an activity from a context that is not an Activity requires a new
                    // task.
                    intentAction.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    /**
                     * 视频打点图片
                     */
                    if (logoResId != 0) {
                        // The drawable is converted to a bitmap and then to bytes so it can travel
                        // in the intent.
                        intentAction.putExtra(
                                "video_topleft_logo",
                                PicUtils.toBytes(PicUtils.toBitmap(context.getResources()
                                        .getDrawable(logoResId))));
                    }

                    intentAction.putExtra("adLogo",
                            adLogo);
                    intentAction
                            .putExtra("closeTiem", closeTime);

                    intentAction.putExtra("playgame",
                            currentAd.isPlayGame);
                    intentAction.putExtra(ParserTags.words,
                            currentAd.words);

                    intentAction.putExtra(ParserTags.adDeeplink,
                            currentAd.deepLink);
                    intentAction.putExtra(ParserTags.adSource,
                            currentAd.adSource);
                    intentAction.putExtra(ParserTags.adSubType,
                            currentAd.adSubType);
                    intentAction.putExtra("isbtn",
                            currentAd.isButton);
                    intentAction.putExtra("btnid",
                            currentAd.buttonId);
                    intentAction.putExtra("logoid",
                            currentAd.logoId);
                    intentAction.putExtra("btnsz",
                            currentAd.adGroup);
                    intentAction.putExtra("dtimes",
                            currentAd.downloadTimes);
                    intentAction.putExtra("hidedtip",
                            currentAd.adFlags);
                    intentAction.putExtra("noxy",
                            currentAd.gdtIndex);
                    intentAction.putExtra(ParserTags.autoDownload,
                            currentAd.autoDownload);
                    intentAction.putExtra(ParserTags.enabled,
                            currentAd.enabled);
                    intentAction.putExtra("act", currentAd.actionType);
                    // 记录上一次的缓存
                    prefs.setVideoCacheTime(MD5.getMD5(currentAd.videoUrl), System.currentTimeMillis());
                    // The play time just stored under the URL's MD5 is what onResult later
                    // compares with adTagTtl when it prunes old video files.
                    context.startActivity(intentAction);
                    // Cleared after launch, so the same ad cannot be played twice. A second
                    // playVideo call then fails until a new load succeeds.
                    currentAd = null;
                    /**
                     * H5
                     */
                } else if (!Utils.isEmpty(currentAd.html)) {
                    // An HTML ad that arrives with adVersion 0 is given 15 before it is shown.
                    if (currentAd.adVersion == 0) {
                        currentAd.adVersion = 15;
                    }
                    // Passing this as the listener makes InterstitialAd's show, close and failure
                    // events reach listener through the onInterstitial methods below.
                    new InterstitialAd(context, this).showAdEntity(context, currentAd);
                    currentAd = null;

                } else {
                    // 暂无相关素材
                    if (listener != null) {
                        // The ad has neither a video URL nor HTML, so there is nothing to show.
                        listener.onVideoAdFailed("暂无相关素材");
                    }
                }
            }
            // Cleared after every attempt, so each successful load can be played at most once.
            videoCached = false;
        } catch (Exception e) {
            if (listener != null) {
                // Any exception while building or starting the player is reported as
                // MANIFESTS_ERR, and the ready flag is cleared.
                listener.onVideoAdFailed(ErrorCode.MANIFESTS_ERR.getCode());
            }
            videoCached = false;
            Log.e(getClass().getName(), "try catch -->playVideoAd err.", e);
        }
    }

    /**
     * Set in onResult only for requests without a baseUrl. playVideo reads it and then clears it.
     */
    private AdEntity currentAd;

    private Runnable downloadTask = new Runnable() {

        @Override
        public void run() {
            try {
                videoCached = DownLoadUtil.downloadFile(MD5.getMD5(currentAd.videoUrl),
                        currentAd.adTag, currentAd.videoUrl);
                if (videoCached) {
                    handler.sendEmptyMessage(261);
                } else {
                    handler.sendEmptyMessage(262);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(262);
            }
        }
    };

    @Override
    public void onResult(Object o) {
        // Only request code 259 is handled. Other task types fall through silently.
        TaskEntity task = (TaskEntity) o;
        if (task.type == 259) {
            final AdEntity ad = (AdEntity) task.extra;
            // A resultCode of 0 is the success path. Anything else goes to the failure branch
            // below.
            if (ad.resultCode == 0) {
                try{
                    // Retry settings are saved before the rule check, so they are kept even if the
                    // rules reject the ad.
                    if (prefs != null) {
                        prefs.setRetryLimit(this.slotId,ad.retryLimit);
                        prefs.setRetryInterval(this.slotId,ad.retryInterval);
                    }
                }catch (Throwable e){}
                // checkAdRules answers through exactly one of the two callbacks below, which then
                // decide readiness and reset loadState.
                RuleManage.getInstance().checkAdRules(context, ad,
                        new RuleCheckCallBack() {
                            @Override
                            public void onRuleCheckPassed() {
                                // Only default requests replace the ad that playVideo will show.
                                // Ads requested with an app id go into adCache under that id.
                                if (Utils.isEmpty(task.baseUrl)) {
                                    currentAd = ad;
                                }
                                // With no video URL, the ad is ready at once if it has HTML and is
                                // a failure otherwise.
                                if (Utils.isEmpty(ad.videoUrl)) {

                                    if (!Utils.isEmpty(ad.html)) {
                                        if (null != prefs) {
                                            // A usable ad resets the failure count and clears the
                                            // failure time.
                                            prefs.setFailCount(appId, 0);
                                            prefs.setFailTime(appId, "");
                                            prefs.setRetryLimit(slotId, ad.retryLimit);
                                            prefs.setRetryInterval(slotId, ad.retryInterval);
                                        }
                                        if(!Utils.isEmpty(task.baseUrl)) {
                                            // HTML needs no download, so the entry is marked
                                            // downloaded immediately.
                                            adCache.put(task.baseUrl, ad);
                                            downloadStatus.put(task.baseUrl, true);
                                            if(stateListener != null){
                                                stateListener.onVideoPlay(task.baseUrl);
                                            }
                                        }else{
                                            videoCached = true;
                                            if(listener != null){
                                                listener.onVideoAdReady();
                                            }
                                        }
                                    } else {
                                        if(!Utils.isEmpty(task.baseUrl)){
                                            if(stateListener != null){
                                                stateListener.onVideoEvent(ad.msg,task.baseUrl);
                                            }
                                        }else{
                                            if(listener != null){
                                                listener.onVideoAdFailed(ad.msg);
                                            }
                                        }
                                        if (null != prefs) {
                                            // Each failure adds one to the count and stamps the
                                            // time in the pattern yyyy-M-d HH:mm:ss.
                                            prefs.setFailCount(appId, prefs.getFailCount(appId) + 1);
                                            prefs.setFailTime(appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                                        }
                                    }
                                    // The non-video path ends here. The video path keeps loadState
                                    // at 1 until handler gets the download result.
                                    loadState = 0;
                                } else {

                                    if (null != prefs) {
                                        prefs.setFailCount(appId, 0);
                                        prefs.setFailTime(appId, "");
                                        prefs.setRetryLimit(slotId, ad.retryLimit);
                                        prefs.setRetryInterval(slotId, ad.retryInterval);
                                    }
                                    if(!Utils.isEmpty(task.baseUrl)){
                                        adCache.put(task.baseUrl,ad);
                                    }
                                    // 缓存视频之前先删除老旧的视频缓存文件
                                    // 清除历史视频
                                    try {
                                        // Prunes old cached videos. Each tag's age is its elapsed
                                        // milliseconds divided by 3600000 and rounded down to
                                        // whole hours, so a file played 5.5 hours ago counts as 5
                                        // and is deleted when adTagTtl is 4 or less.
                                        String[] tags = prefs.getVideoCacheTags();
                                        if (tags != null) {
                                            int tagsLen = tags.length;
                                            int i = 0;
                                            long millis = 0L;
                                            long elapsedTime = 0L;
                                            long hour = 0L;
                                            while (i < tagsLen) {
                                                millis = prefs.getVideoCacheTime(tags[i]);
                                                elapsedTime = System.currentTimeMillis() - millis;
                                                hour = elapsedTime / 3600000L;
                                                // A tag with no recorded play time counts as 0 hours
                                                // old, so it is deleted only if adTagTtl is
                                                // negative.
                                                if (millis == 0L) {
                                                    hour = 0L;
                                                }
                                                if (hour > ad.adTagTtl) {
                                                    Utils.deleteFile(new File(
                                                            DownloadService.downloadDir
                                                                    + tags[i]));
                                                }
                                                i++;
                                            }
                                        }
                                        // Records the new video's MD5 tag so later pruning passes
                                        // consider it.
                                        prefs.saveVideoCacheTag(MD5.getMD5(ad.videoUrl));
                                    }
                                    catch (Throwable e){
                                        // A failure while pruning is only logged, and the download
                                        // below still starts.
                                        e.printStackTrace();
                                    }
                                    // Starts the background download. loadState stays 1 until
                                    // handler receives message 261 or 262.
                                    cacheVideo(ad, task.baseUrl);
                                    AdManager.onAdLoaded();
                                }

                            }

                            @Override
                            public void onRuleCheckFailed(ErrorCode code) {
                                // A rule rejection goes to stateListener with the app id, or to
                                // listener, and it also counts as a failure.
                                if (!Utils.isEmpty(task.baseUrl)) {
                                    if (stateListener != null) {
                                        stateListener.onVideoEvent(code.getCode(), task.baseUrl);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onVideoAdFailed(code.getCode());
                                    }
                                }
                                loadState = 0;
                                if (null != prefs) {
                                    prefs.setFailCount(appId, prefs.getFailCount(appId) + 1);
                                    prefs.setFailTime(appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                                }
                            }
                        });
            } else {
                // When the server returns a message it is passed on; otherwise FOUND_AD_ERR is
                // used.
                if (!Utils.isEmpty(task.baseUrl)) {
                    if(stateListener != null){
                        if(ad.msg != null && !ad.msg.isEmpty()){
                            stateListener.onVideoEvent(ad.msg,task.baseUrl);
                        }else{
                            stateListener.onVideoEvent(ErrorCode.FOUND_AD_ERR.getCode(),task.baseUrl);
                        }
                    }
                } else {
                    if (listener != null) {
                        if(ad.msg != null && !ad.msg.isEmpty()){
                            listener.onVideoAdFailed(ad.msg);
                        }else{
                            listener.onVideoAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
                        }
                    }

                }
                // A failed result also frees the loader and counts a failure. The server's retry
                // settings are stored even here.
                loadState = 0;
                try {
                    if (null != prefs) {
                        prefs.setFailCount(appId, prefs.getFailCount(appId) + 1);
                        prefs.setFailTime(appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                        prefs.setRetryLimit(this.slotId,ad.retryLimit);
                        prefs.setRetryInterval(this.slotId,ad.retryInterval);
                    }
                }catch (Throwable e){}

            }
        }
    }



    /**
     * Static and volatile, because the download thread writes it and caller threads read it. It is
     * set by every download, including those for app-id requests.
     */
    private static volatile boolean videoCached;

    @Override
    public void onError(Object arg) {
        try {
            TaskEntity task = (TaskEntity) arg;
            // Network failures of the video request are routed like rule failures, using the
            // error's message text.
            if (task.type == 259) {
                if (!Utils.isEmpty(task.baseUrl)) {
                    if(stateListener != null) {
                        stateListener.onVideoEvent(task.error.message, task.baseUrl);
                    }
                } else {
                    if(listener != null){
                        listener.onVideoAdFailed(task.error.message);
                    }
                }
                // Frees the loader so a new request can be made after the error.
                loadState = 0;
                if (null != prefs) {
                    prefs.setFailCount(appId, prefs.getFailCount(appId) + 1);
                    prefs.setFailTime(appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInterstitialAdShow() {
        // Comes from the InterstitialAd that playVideo opens for HTML ads.
        listener.onVideoAdStart();
    }

    @Override
    public void onInterstitialAdFailed(String error) {
        listener.onVideoAdFailed(error);
    }

    @Override
    public void onInterstitialAdClose() {
        listener.onVideoAdClose();
        // Clears the static listener on InterstitialAd once the HTML ad closes.
        if(InterstitialAd.sListener != null){
            InterstitialAd.sListener = null;
        }
    }

    @Override
    public void onInterstitialAdReady() {

    }

    @Override
    public void onInterstitialAdClick() {

    }

    public OnVideoAdStateListener getStateListener() {
        return stateListener;
    }

    public void setStateListener(OnVideoAdStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void onStartDownload(String url){
    }

    /**
     * 关闭视频
     * @param url
     */
    @Override
    public void onAdClose(String url){
        // Forwards the closed ad's url to stateListener when one is set.
        if (stateListener != null) {
            stateListener.onVideoClose(url);
        }
    }

    /**
     * Ads from requests with an app id, keyed by that id (task.baseUrl).
     */
    private final Map<String, AdEntity> adCache = new HashMap<String, AdEntity>();

    /**
     * Download outcome per app id. HTML ads are marked true at once, and video ads get the
     * download result from the worker thread.
     */
    private final Map<String, Boolean> downloadStatus = new HashMap<String, Boolean>();


    /**
     * 请求到广告后缓存文件
     * @param ad
     * @param requestAppId
     */
    private void cacheVideo(final AdEntity ad, final String requestAppId) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // The file key is the MD5 of the video URL, the same key used for the cache
                    // tag and the cache time.
                    videoCached = DownLoadUtil.downloadFile(MD5.getMD5(ad.videoUrl),
                            ad.adTag, ad.videoUrl);
                    if(!Utils.isEmpty(requestAppId)) {
                        // Records the outcome only for app-id requests. Default requests rely on
                        // videoCached alone.
                        downloadStatus.put(requestAppId, videoCached);
                    }
                    if (videoCached) {
                        // obj carries the app id, which may be empty, so handler can pick
                        // stateListener or listener.
                        Message msg = handler.obtainMessage();
                        msg.obj = requestAppId;
                        msg.what = 261;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.obj = requestAppId;
                        msg.what = 262;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // After an exception the message carries no app id in obj.
                    handler.sendEmptyMessage(262);
                }
            }
        };
        if (!downloadExecutor.getQueue().contains(task)) {
            downloadExecutor.execute(task);
        }
    }

    /**
     * Created on the thread that first built the instance and uses that thread's looper. Download
     * results and listener calls therefore run there, and the delayed retries of loadVideoForApp
     * are posted to it as well.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // video cached
                case 261:
                    // This is where a video load ends, whether it succeeded or failed, so the next
                    // load is allowed.
                    loadState = 0;
                    String appId = (String) msg.obj;
                    // An empty id means a plain loadVideo request, which is reported to listener.
                    // Otherwise stateListener is told which app's video is playable.
                    if(Utils.isEmpty(appId)){
                        if(listener != null){
                            listener.onVideoAdReady();
                        }
                    }else{
                        if(stateListener != null){
                            stateListener.onVideoPlay(appId);
                        }
                    }
                    break;
                // video caching failed
                case 262:
                    loadState = 0;
                    // The failure is routed the same way as a success, with the fixed text meaning
                    // cache failure.
                    String requestAppId = (String) msg.obj;
                    if(Utils.isEmpty(requestAppId)){
                        if(listener != null){
                            listener.onVideoAdFailed("缓存失败");
                        }
                    }else{
                        if(stateListener != null){
                            stateListener.onVideoEvent("缓存失败", requestAppId);
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };


}
