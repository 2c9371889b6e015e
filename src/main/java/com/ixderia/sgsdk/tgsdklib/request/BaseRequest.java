/*
 * Base for the SDK's HTTP requests: subclasses supply the endpoint through getUrl, add fields in
 * buildParams and turn the decrypted JSON reply into a map in parseResponse. send collects the
 * common app and device parameters and rewrites the host from SDK config. It then encrypts the
 * parameter JSON with the app id and posts it asynchronously through OkHttp, with the a and c
 * parameters repeated in the query string. A reply counts as success only if it decrypts to JSON
 * with optcode true; every outcome reaches the listener on the UI thread through notifySuccess or
 * notifyFailure.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 请求通讯基类
 */
public abstract class BaseRequest {

    /**
     * Filled by buildParams on each send; being a HashMap, a second send overwrites the same keys
     * rather than adding duplicates.
     */
    protected Map<String, String> params = new HashMap<String, String>();

    /*
     * 响应结果监听器
     */
    public interface RequestListener {
        /*
         * 请求成功
         */
        void onSuccess(BaseRequest request, Map<String, String> data);

        /*
         * 请求失败
         */
        void onError(BaseRequest request, String error);
    }

    /**
     * When null, both notify methods drop the outcome silently.
     */
    public RequestListener listener = null;
    public Object tag;
    /**
     * Starts true and is only ever set to false, inside send, so once cleared it stays cleared for
     * this instance.
     */
    private boolean useHttps = true;

    protected static final String MEDIA_TYPE_VALUE = "text/plain";
    /**
     * Each request object builds its own client, with one-minute limits for connecting, reading
     * and writing.
     */
    protected OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .build();

    /*
     * 构建url地址
     */
    protected abstract String getUrl();

    /*
     * 解析结果，返回结构中data
     */
    protected abstract Map<String, String> parseResponse(JSONObject jo);

    /**
     * Every value is read from the TGSDK singleton at send time, so TGSDK.getInstance() must
     * already be non-null.
     */
    protected void buildParams() {
        params.put("appid", TGSDK.getInstance().appID);
        params.put("publisherid", TGSDK.getInstance().publisherID);
        params.put("version", "1.8.6");
        params.put("appversion", TGSDK.getInstance().bundleVersion);
        params.put("bundleid", TGSDK.getInstance().bundleID);
        params.put("platform", "android");
        params.put("deviceid", TGSDK.getInstance().udid);
        params.put("channelid", TGSDK.getInstance().channelID);
        params.put("gdpr", TGSDK.getUserGDPRConsentStatus());
        params.put("agerestricted", TGSDK.getIsAgeRestrictedUser());

        // Null or empty config values are sent as "", so both keys are always present.
        String unwu_id = TGSDK.getSDKConfig("TGSDK_UNWU");
        if (TextUtils.isEmpty(unwu_id)) {
            params.put("unwu_id", "");
        } else {
            params.put("unwu_id", unwu_id);
        }

        String hsof_id = TGSDK.getSDKConfig("TGSDK_HSOF");
        if (TextUtils.isEmpty(hsof_id)) {
            params.put("hsof_id", "");
        } else {
            params.put("hsof_id", hsof_id);
        }
    }

    protected String buildUrl(final String url) {
        String fixUrl = url;

        int pos = url.indexOf("://");
        if (pos >= 0) fixUrl = url.substring(pos+3);
        // The host settings (enableTestServer, or meta-data TGSDK_tg*Host) replace the written host.
        String[][] hosts = {{"sgpublic.yomob.com.cn", "tgPublicHost"}, {"s.yomob.com.cn", "tgSocialHost"},
                {"counter.yomob.com.cn", "tgCounterHost"}};
        for (String[] host : hosts) {
            String setting = TGSDK.getSDKConfig(host[1]);
            // Requires host + "/" so that a longer host merely starting with the same text is not
            // matched, and an empty setting leaves the written host as it is.
            if (fixUrl.startsWith(host[0] + "/") && !TextUtils.isEmpty(setting))
                fixUrl = setting + fixUrl.substring(host[0].length());
        }

        if (useHttps)
            return "https://" + fixUrl;
        else
            return "http://" + fixUrl;
    }

    /*
     * 开始向服务器发送请求
     */
    public void send() {
        try {
            String appid = TGSDK.getInstance().appID;
            // Only the value "no", in any case, turns https off; any other value leaves it
            // unchanged.
            String useHttpsSetting = TGSDK.getSDKConfig("TGSDK_USE_HTTPS");
            if (!TextUtils.isEmpty(useHttpsSetting)) {
                if (useHttpsSetting.equalsIgnoreCase("no")) {
                    useHttps = false;
                }
            }

            // Must run before the URL and body are built, because both the body and the query
            // string read from params.
            buildParams();

            String fullUrl = buildUrl(getUrl());
            String body = TGSDKUtil.mapToJson(params);
            // The reply is decrypted with the same app id in onResponse.
            body = TGSDKUtil.encrypt(body, appid);

            String query = String.format("a=%s&c=%s", params.get("a"), params.get("c"));
            // Endpoints such as "api.php?" already end in "?", so RewardRequest yields
            // ".../api.php?a=reward&c=ad" with no second "?".
            if (fullUrl.substring(fullUrl.length()-1).equalsIgnoreCase("?")) {
                fullUrl = fullUrl + query;
            } else {
                fullUrl = fullUrl + "?" + query;
            }
            
            URL url = new URL(fullUrl);

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.addHeader("User-Agent", "TGSDK");
            builder.addHeader("Content-Type", "text/plain");
            builder.addHeader("YoMob-App-ID", appid);
            RequestBody postBody = RequestBody.create(
                    MediaType.parse(MEDIA_TYPE_VALUE + "; charset=utf-8"),
                    body
            );
            builder.post(postBody);
            Request req = builder.build();

            // Copied into a final local so the anonymous callback can put the URL into its error
            // messages.
            final String debug_url = fullUrl;

            // Callbacks run on an OkHttp worker thread; the notify methods hand results over to
            // the UI thread.
            client.newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException ioException) {
                    TGSDKUtil.warning("Request Error : " + ioException.getLocalizedMessage());
                    ioException.printStackTrace();
                    TGSDKUtil.postCaughtExceptionToBugly(ioException);
                    notifyFailure(ioException.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() == false) {
                        int status = response.code();
                        response.close();
                        notifyFailure(new TGHttpException("TGSDK HTTP STATUS ERROR", "[" + debug_url + "] Statue = " + String.valueOf(status)).getMessage()); // OkHttp drops what onResponse throws
                        return;
                    }

                    ResponseBody resBody = response.body();
                    String resStr = resBody.string();
                    resStr = TGSDKUtil.decrypt(resStr, appid);
                    // TextUtils.isEmpty covers both a null and an empty result from decrypt.
                    if (TextUtils.isEmpty(resStr) || resStr.length() == 0) {
                        resBody.close();
                        notifyFailure(new TGHttpException("TGSDK HTTP ERROR", "[" + debug_url + "] Body is empty").getMessage());
                        return;
                    }

                    JSONObject data = null;
                    try {
                        data = new JSONObject(resStr);
                        // optcode is compared as text, so boolean true and the string "true" in
                        // any case both pass, while 1 does not.
                        if (data.has("optcode")) {
                            String opt = String.valueOf(data.get("optcode"));
                            if (opt.equalsIgnoreCase("true")) {
                                notifySuccess(parseResponse(data));
                            } else {
                                // 服务器异常
                                String errinfo = "";
                                // Builds "errcode : info", falling back to message and then to
                                // "unknow"; {"optcode":false,"errcode":12,"info":"x"} yields "12 :
                                // x".
                                if (data.has("errcode")) {
                                    errinfo = data.get("errcode") + " : ";
                                }

                                if (data.has("info")) {
                                    errinfo += data.get("info");
                                } else if (data.has("message")) {
                                    errinfo += data.get("message");
                                } else {
                                    errinfo += "unknow";
                                }

                                // Only the message of the exception is used, e.g. "TGSDK HTTP
                                // RETURN ERROR : [url] 12 : x", and nothing is thrown.
                                notifyFailure(new TGHttpException("TGSDK HTTP RETURN ERROR", "[" + debug_url + "] " + errinfo).getMessage());
                            }
                        } else {
                            // 响应中没有 optcode
                            notifyFailure(new TGHttpException("TGSDK HTTP ERROR", "[" + debug_url + "] optcode not found").getMessage());
                        }
                    } catch (JSONException ex) {
                        notifyFailure(new TGHttpException("TGSDK HTTP RESPONSE PARSE ERROR", "[" + debug_url + "] " + ex.getLocalizedMessage()).getMessage());
                    } finally {
                        // Closes the body on every path out of the JSON handling, including the
                        // failures.
                        resBody.close();
                    }
                }
            });
        } catch (MalformedURLException e) {
            if (listener != null) {
                notifyFailure(e.getLocalizedMessage());
            }
        } catch (NoSuchMethodError e) {
            if (listener != null) {
                notifyFailure(e.getLocalizedMessage());
            }
        }
    }

    /**
     * result can be null, because several subclasses return null from parseResponse.
     */
    protected void notifySuccess(final Map<String, String> result) {
        if (listener != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(BaseRequest.this, result);
                }
            });
        }
    }

    protected void notifyFailure(final String message) {
        if (listener != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError(BaseRequest.this, message);
                }
            });
        }
    }
}
