/*
 * Requests feed ads from the ad service one HTTP call at a time and collects the results into a
 * list. loadAd calls requestAd, which checks the request cap and the show limit, builds a JSON
 * body and sends it. Each answer arrives through onResult or onError. Those methods add an ad when
 * the rule checks pass, and call requestAd again until requestCount reaches maxRequests; then they
 * hand the listener the collected list or an error string. requestCount, maxRequests and adList
 * are shared across these callbacks and are not reset by loadAd, and fail counts and retry
 * settings are written to PreferencesHelper.
 */
package com.calbetor.feed;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.calbetor.JMobEnum.JMobTypeMode;
import com.calbetor.builder.FeedSlot;
import com.calbetor.imp.JMobFeedAd;
import com.calbetor.video.jmvideoplay.JMobVideoPlayer;
import com.calbetor.widget.MonitorView;
import com.altavel.adsdk.AdEntity;
import com.altavel.adsdk.AdManager;
import com.altavel.adsdk.AdParser;
import com.altavel.adsdk.AppInfo;
import com.altavel.adsdk.DeviceInfo;
import com.altavel.adsdk.GeoInfo;
import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.api.AltavelAdAPI;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.interf.RuleCheckCallBack;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 单独的信息流广告的请求和加载
 * 信息流广告能请求多个
 */

public class LooadFeed implements TaskEntity.OnResultListener {
    private String appId;
    private String slotId;
    private Context context;
    /**
     * May be null; most paths check it before calling, but the success path delivers the list
     * without a check.
     */
    private LooadFeedListener listener;
    private PreferencesHelper prefs;
    /**
     * Starts at the slot's ad count and is raised by a positive cacheSize in a response; once
     * requestCount reaches it, requestAd reports the limit without sending.
     */
    private int maxRequests;
    /**
     * Raised only after HttpUtil.execute returns without throwing, so a request that fails to send
     * does not count toward the cap.
     */
    private int requestCount = 0;
    /**
     * Created on the first response and never cleared, so ads from earlier requests on this
     * instance stay in it.
     */
    private ArrayList<JMobFeedAd> adList;
    private boolean autoPlay;
    private boolean mute;

    /**
     * Both are fixed at 300 and sent as adw and adh in every request body.
     */
    private int adWidth = 300;
    private int adHeight = 300;

    /**
     * A null appId throws at the replace call. The cleaned id and slot initialise the shared SDK
     * singletons before any request is sent.
     */
    public LooadFeed(Context context, String appId, FeedSlot slot) {
        this.context = context;
        // For example, " AB 12" becomes "ab12".
        this.appId = appId.replace(" ", "").toLowerCase();
        this.slotId = slot.getSlotId();
        this.maxRequests = slot.getAdCount();
        this.autoPlay = slot.isAutoPlay();
        this.mute = slot.isMute();
        prefs = PreferencesHelper.getInstance(context);
        Utils.init(context);
        AdManager.getInstance().init(context, this.appId);
        AltavelAdAPI.getInstance().init(context, this.appId, slotId);
    }

    /**
     * Sends the first request; the listener gets the collected ads once the slot's count of
     * requests has been answered.
     */
    public void loadAd(LooadFeedListener listener) {
        this.listener = listener;
        requestAd();
    }

    /**
     * Any exception here is only logged; the listener is not told, so a chain of requests can stop
     * silently.
     */
    private void requestAd() {
        try {
            // With adCount 1, the first call sees 0 < 1 and sends; after that requestCount is 1
            // and any further call reports the limit.
            if (requestCount >= maxRequests) {
                if (listener != null) {
                    listener.onError2("请求次数限制!");
                }
                return;
            }
            // The limit check is per slot and app; when it fails, the listener gets the error's
            // code string rather than its message.
            if (!RuleManage.getInstance().checkShowLimit(context, slotId, appId)) {
                if (listener != null) {
                    listener.onError2(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                }
                Log.d("CALBETOR_LOG:", ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                return;
            }
            JSONObject postBody = new JSONObject();
            postBody.put("appid", appId);
            postBody.put("slotid", slotId);
            postBody.put("vsdk", 60104);
            postBody.put("adt", 1);
            postBody.put("adw", adWidth);
            postBody.put("adh", adHeight);
            //获取上下文信息
            Configuration configuration = context.getResources().getConfiguration();
            //横竖屏：1  横屏，2 竖屏
            int ori = configuration.orientation;
            // Every orientation other than landscape, including undefined, is sent as 2.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                postBody.put("dso", 1);
            } else {
                postBody.put("dso", 2);
            }
            // Fills the static DeviceInfo.deviceJson, which must happen before it is read on the
            // next line.
            DeviceInfo.collectDeviceInfo(context);
            postBody.put("device", DeviceInfo.deviceJson);
            postBody.put("app", AppInfo.info);
            postBody.put("geo", GeoInfo.geoJson);

            StringEntity entity = new StringEntity(postBody.toString(), "utf-8");
            // The 259 tag marks this task so that onResult and onError ignore tasks of other
            // types; AdParser's result arrives in the task's extra field as an AdEntity.
            HttpUtil.execute(AltavelAdAPI.getInstance().getDataUrl(), entity, 259, new AdParser(), this);
            requestCount++;
        } catch (Throwable e) {
            Log.d(this.getClass().getName(), "load ad err:" + ErrorCode.TRY_EXCEPTION.getMessage(), e);
        }
    }

    @Override
    public void onResult(Object result) {
        final AdEntity adEntity;
        try {

            // Resets the count when a response lowered maxRequests below the requests already
            // sent; for example, 3 sent and the cap cut from 5 to 2.
            if (requestCount > maxRequests) {
                requestCount = 0;
            }
            if (adList == null) {
                adList = new ArrayList<>();
            }
            TaskEntity entity = (TaskEntity) result;
            if (entity.type != 259) {
                return;
            }
            adEntity = (AdEntity) entity.extra;
            // Only resultCode 0 goes on to the rule checks; any other code falls through to the
            // retry-or-report branch below.
            if (adEntity.resultCode == 0) {
                try {
                    if (prefs != null) {
                        // Stored before the rule checks so that the slot's retry settings are kept
                        // even if the checks fail.
                        prefs.setRetryLimit(slotId, adEntity.retryLimit);
                        prefs.setRetryInterval(slotId, adEntity.retryInterval);
                    }
                } catch (Throwable e1) {
                }

                RuleManage.getInstance().checkAdRules(context, adEntity, new RuleCheckCallBack() {
                    @Override
                    public void onRuleCheckPassed() {
                        // Each passing response produces exactly one ad object.
                        JMobFeedData jMobFeedData = new JMobFeedData();
                        //设置标题
                        if (!Utils.isEmpty(adEntity.title)) {
                            jMobFeedData.setTitle(adEntity.title);
                        }
                        if (!Utils.isEmpty(adEntity.desc)) {
                            jMobFeedData.setDesc(adEntity.desc);
                        }

                        // Collects up to three image URLs in order, skipping empty ones.
                        ArrayList<String> imageUrlList = new ArrayList<>();
                        if (!Utils.isEmpty(adEntity.imageUrl)) {
                            imageUrlList.add(adEntity.imageUrl);
                        }
                        if (!Utils.isEmpty(adEntity.secondImageUrl)) {
                            imageUrlList.add(adEntity.secondImageUrl);
                        }
                        if (!Utils.isEmpty(adEntity.thirdImageUrl)) {
                            imageUrlList.add(adEntity.thirdImageUrl);
                        }

                        //根据图片数量，显示样式；
                        if (imageUrlList.size() == 1) {
                            jMobFeedData.setMaterialType(1);//单张图片
                        }
                        if (imageUrlList.size() > 1) {
                            jMobFeedData.setMaterialType(2);//多张组图
                        }

                        jMobFeedData.setImageUrls(imageUrlList);
                        //展示上报地址和点击上报地址
                        MonitorView monitorView = new MonitorView(context);
                        monitorView.setClickable(true);
                        monitorView.setAdEntity(adEntity);
                        monitorView.setJMobFeedAd(jMobFeedData);
                        jMobFeedData.setMonitorView(monitorView);

                        //判断是否是视频广告
                        if (slotId.equals(JMobTypeMode.JM_TYPE_F_VIDEO.getValue())) {
                            //视频广告
                            final JMobVideoPlayer jMobVideoPlayer = new JMobVideoPlayer(context);
                            jMobVideoPlayer.setAutoPlay(autoPlay);
                            jMobVideoPlayer.setMute(mute);

                            //设置视频
                            jMobVideoPlayer.setAdData(adEntity, jMobFeedData, 1);

                            jMobFeedData.setVideoPlayer(jMobVideoPlayer);
                            //设置视频的素材类型
                            jMobFeedData.setMaterialType(3);
                        }

                        adList.add(jMobFeedData);


                        // A positive cacheSize replaces the cap. For example, with adCount 1 and
                        // cacheSize 3, after the first ad requestCount 1 < 3, so two more requests
                        // follow.
                        if (adEntity.cacheSize > 0) {
                            maxRequests = adEntity.cacheSize;
                        }
                        if (requestCount < maxRequests) {
                            requestAd();

                        } else {
                            // The whole list gathered so far is delivered once the cap is reached.
                            listener.onAdsLoaded(adList);

                        }

                        //广告填充成功，保存各重参数
                        if (prefs != null) {
                            // A filled ad resets the app's failure count and failure time.
                            prefs.setFailCount(appId, 0);
                            prefs.setFailTime(appId, "");
                            prefs.setRetryLimit(slotId, adEntity.retryLimit);
                            prefs.setRetryInterval(slotId, adEntity.retryInterval);
                        }
                    }


                    @Override
                    public void onRuleCheckFailed(ErrorCode errCode) {
                        // A failed check still leads to the next request until the cap. At the
                        // cap, any collected ads win over the error code.
                        if (requestCount < maxRequests) {
                            requestAd();
                        } else {
                            if (listener != null) {
                                if (adList != null && !adList.isEmpty()) {
                                    listener.onAdsLoaded(adList);
                                } else {
                                    listener.onError2(errCode.getCode());
                                }
                            }
                        }
                        if (prefs != null) {
                            // Each failed check adds one to the app's failure count and stamps the
                            // time in "yyyy-M-d HH:mm:ss" form.
                            prefs.setFailCount(appId, prefs.getFailCount(appId) + 1);
                            prefs.setFailTime(appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                        }
                    }

                });
                // Returning here keeps the failure bookkeeping at the end of this method from
                // running for resultCode 0.
                return;
            }

            // For a non-zero resultCode the loader retries until the cap. It then reports the
            // collected ads first, else the server's msg, else the FOUND_AD_ERR code.
            if (requestCount < maxRequests) {
                requestAd();
            } else {
                if (listener != null) {
                    if (adList != null && !adList.isEmpty()) {
                        listener.onAdsLoaded(adList);
                    } else if (adEntity.msg != null && !adEntity.msg.isEmpty()) {
                        listener.onError2(adEntity.msg);
                    } else {
                        listener.onError2(ErrorCode.FOUND_AD_ERR.getCode());
                    }
                }
            }

        } catch (Throwable e) {
            // A thrown exception is logged and skips the failure bookkeeping below.
            Log.e("Looadfeed", " catch", e);
            return;
        }
        // Reached only after a non-zero resultCode. It counts one failure and saves that
        // response's retry settings.
        try {
            if (prefs != null) {
                prefs.setFailCount(appId, prefs.getFailCount(appId) + 1);
                prefs.setFailTime(appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                prefs.setRetryLimit(slotId, adEntity.retryLimit);
                prefs.setRetryInterval(slotId, adEntity.retryInterval);
            }
        } catch (Throwable e1) {
        }
    }

    @Override
    public void onError(Object error) {
        try {
            TaskEntity entity = (TaskEntity) error;
            if (entity.type == 259) {
                if (prefs != null) {
                    prefs.setFailCount(appId, prefs.getFailCount(appId) + 1);
                    prefs.setFailTime(appId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                }

                if (requestCount < maxRequests) {
                    requestAd();
                } else {
                    if (listener != null) {
                        if (adList != null && !adList.isEmpty()) {
                            listener.onAdsLoaded(adList);
                        } else {
                            if (Utils.isEmpty(entity.error.message)) {
                                // An empty error message is replaced by a default "no ad data"
                                // text before it is reported.
                                entity.error.message = "暂无广告数据";
                            }
                            listener.onError2(entity.error.message);
                        }
                    }
                }
            }

        } catch (Throwable e) {
            Log.d(this.getClass().getName(), "load ad err", e);
        }
    }

    /**
     * onError2 receives either a readable message or an ErrorCode code string; onAdsLoaded
     * receives the loader's own list object.
     */
    public interface LooadFeedListener {
        void onError2(String message);

        void onAdsLoaded(List<JMobFeedAd> ad);
    }


}
