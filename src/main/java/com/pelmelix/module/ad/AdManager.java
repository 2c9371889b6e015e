/*
 * Gives callers access to the ad engine. It fetches ads for one or several configurations and
 * reports display, click and app download events, handing each call to the AdManagerImpl in
 * mEngine and logging how long it took. onCreate must run first: it sets the context on
 * AppContextProvider and creates mEngine, which every other method uses. Each fetch sends its
 * AdConfig through buildRequest before the engine is called. The four app report methods are
 * synchronized on this manager, so they run one at a time; display, click and clear are not.
 */
package com.pelmelix.module.ad;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import evnovan.Logger;
import evnovan.AppContextProvider;
import evnovan.AdManagerImpl;
import evnovan.AdRequest;

import com.pelmelix.BaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdManager extends BaseManager {

    public static final String TAG = "AdManager";
    /**
     * Null until onCreate runs; a later onCreate replaces it with a new engine.
     */
    public AdManagerImpl mEngine;

    @Override
    public int getManagerType() {
        return 1;
    }


    /**
     * 一次获取多个位置的广告(一般用于多个位置放置广告展示)
     *
     * @param mTimeoutMillis (单位毫秒)
     * @return 返回一个map,key为传入的位置信息，value表示当前位置对应的内容广告列表
     */
    public HashMap<AdConfig, List<StyleAdEntity>> getMultPositionAdByList(List<AdConfig> mAdConfig, long mTimeoutMillis) {
        Logger.log(Log.DEBUG, TAG, "[API]getMultPositionAd, mAdConfig:[" + mAdConfig + "]" +
                "mTimeoutMillis:[" + mTimeoutMillis + "]");
        // Requests are built in list order. If any config fails buildRequest, the exception
        // escapes before the engine is called, so no partial results are returned.
        List<AdRequest> adRequestList = new ArrayList<>();
        // A null or empty list never reaches buildRequest, so the main thread check is skipped and
        // the engine gets an empty request list.
        if(null != mAdConfig && mAdConfig.size() > 0) {
            for(AdConfig item : mAdConfig) {
                adRequestList.add(buildRequest(item, mTimeoutMillis));
            }
        }
        // Elapsed time is wall clock time from System.currentTimeMillis and is used only in the
        // log line.
        long time = System.currentTimeMillis();
        // The result may be null; the log line below allows for that, and callers must too.
        HashMap<AdConfig, List<StyleAdEntity>> results = mEngine.getMultPositionAdByList(adRequestList, mTimeoutMillis);
        long exec = System.currentTimeMillis() - time;
        Logger.log(Log.INFO, TAG, "[API]getMultPositionAd result : "
                + (results == null ? "null" : results.size())
                + " exec time : " + exec + " end...");
        return results;
    }

    /**
     * 获取一个位置的多条广告
     *
     * @param mTimeoutMillis (单位毫秒)
     * @return 返回对应的广告内容列表
     */
    public List<StyleAdEntity> getMultPositionAd(AdConfig adConfig, long mTimeoutMillis) {
        Logger.log(Log.DEBUG, TAG, "[API]getMultPositionAd, mAdConfig:[" + adConfig + "]" +
                "mTimeoutMillis:[" + mTimeoutMillis + "]");
        // Throws before the engine is called if on the main thread, if the timeout is negative or
        // if the AdConfig is not valid.
        AdRequest adRequest = buildRequest(adConfig, mTimeoutMillis);
        long time = System.currentTimeMillis();
        List<StyleAdEntity> results = mEngine.getMultPositionAds(adRequest, mTimeoutMillis);
        long exec = System.currentTimeMillis() - time;
        Logger.log(Log.INFO, TAG, "[API]getMultPositionAd result : "
                + (results == null ? "null" : results.size())
                + " exec time : " + exec + " end...");
        return results;
    }

    /**
     * 获取单个位置表达的广告内容
     *
     * @param mTimeoutMillis (单位毫秒)
     * @return 返回对应的广告内容
     */
    public StyleAdEntity getSimplePositionAd(AdConfig mAdConfig, long mTimeoutMillis) {
        Logger.log(Log.DEBUG, TAG, "[API]getSimplePositionAd, mAdConfig:[" + mAdConfig + "]" +
                "mTimeoutMillis:[" + mTimeoutMillis + "]");
        AdRequest adRequest = buildRequest(mAdConfig, mTimeoutMillis);
        long time = System.currentTimeMillis();
        StyleAdEntity result = mEngine.getSimplePositionAd(adRequest, mTimeoutMillis);
        long exec = System.currentTimeMillis() - time;
        Logger.log(Log.INFO, TAG, "[API]getSimplePositionAd result : " + result +
                " exec time : " + exec + " end...");
        return result;
    }


    /**
     * 上报app下载广告已开始下载
     *
     * @param adEntity 具体的广告实体
     * @return 具体的结果
     */
    public synchronized AdAppReportResult onAdAppDownloadStart(BaseAdEntity adEntity) {
        Logger.log(Log.DEBUG, TAG, "[API]onAdAppDownloadStart, adEntity:[" + adEntity + "]");
        long time = System.currentTimeMillis();
        // Returns the engine's AdAppReportResult as is; only the elapsed time is logged, not the
        // result.
        AdAppReportResult result = mEngine.onAdAppDownloadStart(adEntity);
        long exec = System.currentTimeMillis() - time;
        Logger.log(Log.INFO, TAG, "[API]onAdAppDownloadStart exec time : " + exec +
                " end...");
        return result;
    }

    /**
     * 上报app下载广告下载成功，传入apk的路径
     *
     * @param adEntity 具体的广告实体
     * @param appPath  apk的路径信息
     * @return 具体的结果
     */
    public synchronized AdAppReportResult onAdAppDownloadSucceed(BaseAdEntity adEntity, String appPath) {
        Logger.log(Log.DEBUG, TAG, "[API]onAdAppDownloadSucceed, adEntity:["
                + adEntity
                + "]appPath:["
                + appPath
                + "]");
        long time = System.currentTimeMillis();
        // appPath is passed on as given, with no check here.
        AdAppReportResult result = mEngine.onAdAppDownloadSucceed(adEntity, appPath);
        long exec = System.currentTimeMillis() - time;
        Logger.log(Log.INFO, TAG, "[API]onAdAppDownloadSucceed exec time : " + exec +
                " end...");
        return result;
    }

    /**
     * 上报app下载广告已安装
     *
     * @param adEntity 具体的广告实体
     * @return 具体的结果
     */
    public synchronized AdAppReportResult onAdAppInstall(BaseAdEntity adEntity) {
        Logger.log(Log.DEBUG, TAG, "[API]onAdAppInstall, adEntity:[" + adEntity + "]");
        long time = System.currentTimeMillis();
        // The manager's lock is held while the engine runs, so a slow report delays the other
        // three report methods.
        AdAppReportResult result = mEngine.onAdAppInstall(adEntity);
        long exec = System.currentTimeMillis() - time;
        Logger.log(Log.INFO, TAG, "[API]onAdAppInstall exec time : " + exec +
                " end...");
        return result;
    }

    /**
     * 上报app下载广告首次激活
     *
     * @param adEntity 具体的广告实体
     * @return 具体的结果
     */
    public synchronized AdAppReportResult onAdAppActive(BaseAdEntity adEntity) {
        Logger.log(Log.DEBUG, TAG, "[API]onAdAppActive, adEntity:[" + adEntity + "]");
        long time = System.currentTimeMillis();
        AdAppReportResult result = mEngine.onAdAppActive(adEntity);
        long exec = System.currentTimeMillis() - time;
        Logger.log(Log.INFO, TAG, "[API]onAdAppActive exec time : " + exec +
                " end...");
        return result;
    }


    /**
     * 广告展示上报
     *
     * @param adEntity 具体的广告实体
     */
    public void onAdDisplay(BaseAdEntity adEntity) {
        Logger.log(Log.DEBUG, TAG, "[API]onAdDisplay, adEntity:[" + adEntity + "]");
        long time = System.currentTimeMillis();
        // Not synchronized, so it can run at the same time as the report methods and as other
        // display or click calls.
        mEngine.onAdDisplay(adEntity);
        long exec = System.currentTimeMillis() - time;
        Logger.log(Log.INFO, TAG, "[API]onAdDisplay exec time : " + exec +
                " end...");
    }

    /**
     * 广告点击上报
     *
     * @param adEntity 具体的广告实体
     */
    public void onAdClick(BaseAdEntity adEntity) {
        Logger.log(Log.DEBUG, TAG, "[API]onAdClick, adEntity:[" + adEntity + "]");
        long time = System.currentTimeMillis();
        mEngine.onAdClick(adEntity);
        long exec = System.currentTimeMillis() - time;
        Logger.log(Log.INFO, TAG, "[API]onAdClick exec time : " + exec +
                " end...");
    }

    /**
     * 对广告实体的数据进行清理
     */
    public void clearAdEntity(BaseAdEntity adEntity) {
        Logger.log(Log.DEBUG, TAG, "[API]clearAdEntity, adEntity:[" + adEntity + "]");
        mEngine.clearAdEntity(adEntity);
    }


    @Override
    public void onCreate(Context context) {
        Logger.log(Log.DEBUG, TAG, "onCreate, context:[" + context + "]");
        // Sets a static field, so the context is shared by every user of AppContextProvider; it is
        // set before the engine is created.
        AppContextProvider.context = context;
        mEngine = new AdManagerImpl();
    }

    public void init() {
        Logger.log(Log.DEBUG, TAG, "[API]init");
        // Needs onCreate first; otherwise mEngine is null and this throws NullPointerException.
        mEngine.init();
    }


    public void release() {
        Logger.log(Log.DEBUG, TAG, "[API]release");
        mEngine.release();
    }

    private AdRequest buildRequest(AdConfig mAdConfig, long mTimeoutMillis) {
        // The thread check comes first, so a call on the main thread fails with
        // IllegalStateException even when the timeout or config is also bad.
        checkNotMainThread();
        // Zero is accepted; only negative values such as -1 are rejected.
        if (mTimeoutMillis < 0) {
            throw new IllegalArgumentException("TimeoutMillis less than zero");
        }
        AdRequest request = new AdRequest(mAdConfig);
        // AdRequest.isValid decides validity; a rejected config gives an IllegalArgumentException
        // that names it.
        if (!AdRequest.isValid(request)) {
            throw new IllegalArgumentException("[AdConfig ："
                    + mAdConfig
                    + "] Ad Not Config ");
        }
        return request;
    }


    private void checkNotMainThread() {
        // Looper.myLooper returns null on threads without a looper, and null never equals the main
        // looper, so plain worker threads pass.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "calling on main thread may lead to deadlock and/or ANRs");
        }
    }


}
