/*
 * Builds and sends counter reports whose JSON payload is fixed when the object is constructed. The
 * caller's fields become a metadata string, together with device details, wrapped with the app
 * ids, counter id, time and a row key. fromJson restores a request from a stored payload, and
 * batchOf merges several payloads into one request whose special counter id selects the batch
 * endpoint. send replaces the base flow: it posts the encrypted payload with GDPR and age headers,
 * without base params or a query string, and treats any 2xx reply as success.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import android.os.Build;
import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 计数上报请求
 */
public class CounterRequest extends BaseRequest {
    /**
     * Computed once, when the class loads, and shared by all payloads.
     */
    private static final String systemInfo =
            Build.BRAND + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE;
    /**
     * Marker counter id: getUrl switches to the batch endpoint only for this value.
     */
    private static final String batchCounterID = "__batch_counter__";

    /*
     * 类内部控制变量
     */
    public int sequence = 0;
    public long sentAt = -1;
    public boolean enabled = true;

    private String counterId = null;
    private String payload = null;

    /**
     * Used only by fromJson and batchOf, which set counterId and payload directly.
     */
    private CounterRequest() { }
    public CounterRequest(final String counterId, final HashMap<String, String> pmap) {
        initParams(counterId, pmap);
    }
    /**
     * The given JSONObject is modified in place, because fillPayload adds the device fields to it.
     */
    public CounterRequest(final String counterId, final JSONObject jo) {
        fillPayload(counterId, jo);
    }

    public String getCounterId() {
        return counterId;
    }

    @Override
    protected String getUrl() {
        if (batchCounterID.equals(counterId)) {
            return "counter.yomob.com.cn/api_client_batch.php";
        } else {
            return "counter.yomob.com.cn/api_client.php";
        }
    }

    /**
     * Left empty so that params stays unused; this class sends its own payload instead.
     */
    @Override
    protected void buildParams() {
    }

    /**
     * Copies only the two batch settings that are present, so the map can be empty but is never
     * null here.
     */
    @Override
    protected Map<String, String> parseResponse(JSONObject jo) {
        HashMap<String, String> res = new HashMap<>();
        for (String key : new String[]{"batch_counter_size", "batch_counter_seconds"}) {
            if (jo.has(key)) res.put(key, jo.optString(key));
        }
        return res;
    }

    private void initParams(final String counterId, final HashMap<String, String> pmap) {
        this.counterId = counterId;

        JSONObject params = new JSONObject();
        try {
            // A null or empty map still produces a payload, holding only the device fields.
            if (pmap != null && !pmap.isEmpty()) {
                for (Map.Entry<String, String> entry : pmap.entrySet()) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        fillPayload(counterId, params);
    }

    private void fillPayload(final String counterId, final JSONObject pmap) {
        this.counterId = counterId;

        JSONObject last_pmap = new JSONObject();

        try {
            pmap.put("udid", TGSDK.getInstance().udid);
            // isWIFI codes map 0 to "3g", 1 to "wifi" and 2 to "unknow"; any other code leaves net
            // unset.
            int wifi = TGSDK.isWIFI();
            if (0 == wifi) {
                pmap.put("net", "3g");
            } else if (1 == wifi) {
                pmap.put("net", "wifi");
            } else if (2 == wifi) {
                pmap.put("net", "unknow");
            }

            pmap.put("system", systemInfo);
            pmap.put("language", Locale.getDefault().toString());
            pmap.put("bundleid", TGSDK.getInstance().bundleID);

            String unwu_id = TGSDK.getSDKConfig("TGSDK_UNWU");
            if (TextUtils.isEmpty(unwu_id)) {
                pmap.put("unwu_id", "");
            } else {
                pmap.put("unwu_id", unwu_id);
            }

            String hsof_id = TGSDK.getSDKConfig("TGSDK_HSOF");
            if (TextUtils.isEmpty(hsof_id)) {
                pmap.put("hsof_id", "");
            } else {
                pmap.put("hsof_id", hsof_id);
            }

            last_pmap.put("appid", TGSDK.getInstance().appID);
            last_pmap.put("publisherid", TGSDK.getInstance().publisherID);
            last_pmap.put("channelid", TGSDK.getInstance().channelID);
            String tgid_str = TGSDK.getInstance().tgid;
            // A null tgid is sent as an empty userid.
            last_pmap.put("userid", tgid_str == null ? "" : tgid_str);
            last_pmap.put("counterid", this.counterId);
            last_pmap.put("version", "1.8.6");
            last_pmap.put("platform", "2");
            last_pmap.put("time", String.valueOf(TGSDKUtil.getNowTimestamp()));
            last_pmap.put("rowkey", buildRowKey(counterId));
            // metadata is nested as a JSON string, not as an object.
            last_pmap.put("metadata", pmap.toString());

            // If a JSONException occurs above, this line is skipped, so payload keeps its earlier
            // value, which is null for a new object.
            payload = last_pmap.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Row key is md5 characters 2 to 9, then the epoch millis, then 4 md5 characters from a random
     * offset. nextInt(28) gives n from 0 to 27, so substring(n, n+4) needs at least 31 characters.
     */
    private String buildRowKey(final String counterId) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long now = calendar.getTimeInMillis();

        // The hash input is the time in whole seconds followed by the counter id, so it changes
        // every second and for every counter.
        String md5 = TGSDKUtil.MD5(String.valueOf(now / 1000) + counterId);
        StringBuffer result = new StringBuffer(md5.substring(2, 10));
        result.append(String.valueOf(now));

        Random random = new Random();
        int n = random.nextInt(28);
        String salt = md5.substring(n, n + 4);
        result.append(salt);
        return result.toString();
    }

    public String getPayload() {
        return payload;
    }

    /**
     * Throws JSONException when counterid is missing; the payload is kept verbatim, so a restored
     * request resends its original time and rowkey.
     */
    public static CounterRequest fromJson(final String payload) throws JSONException {
        JSONObject jo = new JSONObject(payload);
        CounterRequest ret = new CounterRequest();
        ret.counterId = String.valueOf(jo.get("counterid"));
        ret.payload = payload;
        return ret;
    }

    /**
     * Returns null for a null or empty list, and silently drops entries whose payload does not
     * parse, so the counters array can be shorter than the list.
     */
    public static CounterRequest batchOf(final List<CounterRequest> requests) throws JSONException {
        if (requests == null || requests.isEmpty()) return null;

        CounterRequest ret = new CounterRequest();
        ret.counterId = batchCounterID;
        JSONArray ary = new JSONArray();

        for (CounterRequest req : requests) {
            try {
                JSONObject jo = new JSONObject(req.payload);
                ary.put(jo);
            } catch (Exception exp) { }
        }

        JSONObject jo = new JSONObject();
        jo.put("counterid", batchCounterID);
        jo.put("counters", ary);
        // Produces {"counterid":"__batch_counter__","counters":[...]}, with each member's payload
        // as an element.
        ret.payload = jo.toString();
        return ret;
    }

    @Override
    public void send() {
        try {
            String fullUrl = getUrl();
            if (fullUrl == null) {
                notifyFailure("Test site not ready");
                return;
            } else {
                fullUrl = buildUrl(fullUrl);
            }

            URL url = new URL(fullUrl);

            String appId = TGSDK.getInstance().appID;
            // Only the prepared payload is encrypted; no base params are added here.
            String json = TGSDKUtil.encrypt(payload, appId);

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.addHeader("User-Agent", "TGSDK");
            builder.addHeader("Content-Type", "text/plain");
            builder.addHeader("YoMob-App-ID", appId);

            // GDPR consent and age restriction travel as headers here, whereas other requests send
            // them in the body.
            builder.addHeader("USER-GDPR-CONSENT-STATUS", TGSDK.getUserGDPRConsentStatus());
            builder.addHeader("IS-AGE-RESTRICTED-USER", TGSDK.getIsAgeRestrictedUser());

            RequestBody postBody = RequestBody.create(
                    MediaType.parse(MEDIA_TYPE_VALUE + "; charset=utf-8"),
                    json
            );
            builder.post(postBody);
            Request req = builder.build();

            client.newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException ioException) {
                    TGSDKUtil.postCaughtExceptionToBugly(ioException);
                    notifyFailure(ioException.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws TGHttpException {
                    // Any 2xx counts as success even if the body is not JSON (result then stays null).
                    if (response.isSuccessful()) {
                        Map<String, String> result = null;
                        try {
                            // Reads the body once; a body that is not JSON leaves result null, and
                            // the success is still reported.
                            result = parseResponse(new JSONObject(response.body().string()));
                        } catch (Exception e) {
                        }
                        notifySuccess(result);
                        // The body is closed only after the listener has been scheduled.
                        response.body().close();
                    } else {
                        response.close();
                        notifyFailure(new TGHttpException("COUNTER HTTP ERROR", "STATUS Error : " + String.valueOf(response.code())).getMessage());
                    }
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
            notifyFailure(e.getLocalizedMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            notifyFailure(e.getLocalizedMessage());
        }
    }
}
