/*
 * Shared SDK entry point that keeps the application context and app id, and fetches a remote
 * config that can replace the base addresses in Constants. fetchHqConfig appends a query string to
 * Constants.configUrl, runs the request through HttpUtil with HQParser, and on success overwrites
 * Constants.adUrl and Constants.apiUrl, each only if Utils.isValidUrl accepts the new value.
 * getVideoUrl and getDataUrl read those fields on every call, so once the fetch completes they
 * return the remote addresses.
 */
package com.altavel.adsdk.api;

import android.content.Context;

import com.altavel.adsdk.Constants;
import com.altavel.adsdk.entity.HQEntity;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.HQParser;
import com.altavel.adsdk.utils.BuildUrl;
import com.altavel.adsdk.utils.Utils;

public class AltavelAdAPI implements TaskEntity.OnResultListener {
    private static AltavelAdAPI instance = new AltavelAdAPI();
    private final String platformId = "1001";
    private String appId;
    private Context context;

    public AltavelAdAPI() {
    }

    public static AltavelAdAPI getInstance() {
        return instance;
    }



    public String getVideoUrl() {
        return Constants.adUrl + "/phone/video.php";
    }


    public String getDataUrl() {
        return Constants.apiUrl + "/phone/get.php";
    }

    public void init(final Context context, String appId, final String placementId) {
        // Stores the application context, not the caller's, so that the singleton does not keep an
        // Activity alive.
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    /**
     * 请求公司数据  域名，视频域名
     */
    public void fetchHqConfig(final Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        StringBuilder url = new StringBuilder();
        url.append(Constants.configUrl);
        url.append(BuildUrl.buildQueryString(context, appId));
        HttpUtil.execute(url.toString(), 267, new HQParser(), new TaskEntity.OnResultListener() {
            @Override
            public void onResult(Object taskEntity) {
                try {
                    // Any failure, such as a null or wrongly typed result, is swallowed and the
                    // current base addresses stay in place.
                    final HQEntity entity = (HQEntity) ((TaskEntity) taskEntity).extra;
                    if (Utils.isValidUrl(entity.getAdUrl())) {
                        Constants.adUrl = entity.getAdUrl();
                    }
                    if (Utils.isValidUrl(entity.getApiUrl())) {
                        Constants.apiUrl = entity.getApiUrl();
                    }
                } catch (Throwable e) {
                }
            }

            @Override
            public void onError(Object taskEntity) {

            }
        });
    }


    @Override
    public void onResult(Object taskEntity) {

    }

    @Override
    public void onError(Object taskEntity) {

    }

}
