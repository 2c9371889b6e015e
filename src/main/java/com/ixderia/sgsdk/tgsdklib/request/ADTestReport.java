/*
 * Reports an ad-test event to the adtest endpoint: the ad type taken from the config, the ad name,
 * the event name and up to three optional values. send builds the shared parameters plus these
 * fields, encrypts their JSON with the app id and posts it asynchronously. Results are only logged
 * as warnings, and the listener is never called. This override does not read TGSDK_USE_HTTPS, and
 * only BaseRequest.send can clear the private useHttps flag, so these reports always go over
 * https.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

final public class ADTestReport extends BaseRequest {

    private String adType;
    private String adName = null;
    private String eventName = null;
    private String value1 = null;
    private String value2 = null;
    private String value3 = null;

    /**
     * adCfg must not be null, because its adtype is copied here at construction time.
     */
    public ADTestReport(final TGSDKADConfig adCfg, final String adName, final String eventName) {
        this.adType = adCfg.adtype;
        this.adName = adName;
        this.eventName = eventName;
    }

    /**
     * Optional values are sent only when non-null, and they must be set before send because
     * buildParams reads them at that point.
     */
    public void setValue1(final String value1) {
        this.value1 = value1;
    }

    public void setValue2(final String value2) {
        this.value2 = value2;
    }

    public void setValue3(final String value3) {
        this.value3 = value3;
    }

    @Override
    public void send() {
        try {
            String appid = TGSDK.getInstance().appID;
            buildParams();

            String fullUrl = buildUrl(getUrl());
            String body = TGSDKUtil.mapToJson(params);
            body = TGSDKUtil.encrypt(body, appid);

            // Neither this class nor the base buildParams sets an a or c key, so String.format
            // writes the text null for each.
            String query = String.format("a=%s&c=%s", params.get("a"), params.get("c"));
            // Adds "?" only when the URL lacks a trailing one; "/adtest" has none, so the result
            // is ".../adtest?a=null&c=null".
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

            // Runs on an OkHttp worker thread; neither callback touches the listener.
            client.newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException ioException) {
                    TGSDKUtil.warning("ADTest report send failed : " + ioException.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful() == false) {
                        int status = response.code();
                        TGSDKUtil.warning("ADTest report send failed Statue = " + String.valueOf(status));
                    }
                    // Closes the response on both branches so its connection is released.
                    response.close();
                }
            });
        } catch (MalformedURLException e) {
            TGSDKUtil.warning("ADTest report send failed : " + e.getLocalizedMessage());
        } catch (NoSuchMethodError e) {
            TGSDKUtil.warning("ADTest report send failed : " + e.getLocalizedMessage());
        }
    }

    @Override
    protected void buildParams() {
        super.buildParams();

        params.put("adtype", adType);
        params.put("ad", adName);
        params.put("event", eventName);
        if (value1 != null) params.put("value1", value1);
        if (value2 != null) params.put("value2", value2);
        if (value3 != null) params.put("value3", value3);
    }

    @Override
    protected String getUrl() {
        return "sgpublic.yomob.com.cn/adtest";
    }

    /**
     * Never called, because this send does not parse the reply.
     */
    @Override
    protected Map<String, String> parseResponse(JSONObject jo) {
        return null;
    }
}
