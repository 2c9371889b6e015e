/*
 * Sends GET, HEAD and POST requests for web-side script and reports the results asynchronously.
 * Each call turns a JSON array of name/value pairs into a header map, enqueues an HttpRequest and
 * at once returns the caller's ids. Later the callback sends either COMPLETE, with body, status
 * code and response headers, or FAILED. These events go over the HTTP channel of the WebViewApp
 * instance captured when the call was made. getResponseHeadersMap converts response headers back
 * into a flat array of pairs.
 */
package mobi.oneway.sdk.port;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.oneway.sdk.webview.WebViewApp;
import mobi.oneway.sdk.common.constants.EventChannel;
import mobi.oneway.sdk.common.constants.JsApi;
import mobi.oneway.sdk.common.constants.RequestError;
import mobi.oneway.sdk.common.constants.RequestState;
import mobi.oneway.sdk.common.http.HttpRequest;
import mobi.oneway.sdk.common.http.HttpResponse;
import mobi.oneway.sdk.common.bridge.JsResult;
import mobi.oneway.sdk.common.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class Http {

    /**
     * When this is set and non-empty, a POST whose URL contains "getCampaign" gets the value
     * appended as a campaignId query parameter.
     */
    static public String testCampaignId;

    /**
     * Expects an array of two-element arrays. A repeated name is merged into one value joined by
     * "; ", so [["A","1"],["A","2"]] becomes A -> "1; 2". A null array returns null. An entry that
     * is not an array, or has fewer than two elements, throws JSONException, and callers turn that
     * into MAPPING_HEADERS_FAILED.
     */
    private static Map<String, String> getHeadersMap(JSONArray headersArray) throws JSONException {
        if (headersArray == null) {
            return null;
        }

        Map<String, String> headers = new HashMap<String, String>();

        for (int i = 0; i < headersArray.length(); i++) {
            JSONArray header = headersArray.getJSONArray(i);

            String key = header.getString(0);
            String value = header.getString(1);

            if (headers.containsKey(key)) {
                value = headers.get(key) + "; " + value;
            }

            headers.put(key, value);
        }

        return headers;
    }

    @JsApi
    public static JsResult get(final String ids,
                               final String url,
                               JSONArray headersArray,
                               final Integer connectTimeout,
                               final Integer readTimeout) {
        final WebViewApp app = WebViewApp.getInstance();

        // Without an app instance there is no channel to deliver the result, so no request is sent
        // and an empty success is returned.
        if (app == null) {
            return JsResult.success();
        }

        // An empty header array is replaced with null, so getHeadersMap returns null rather than
        // an empty map.
        if (headersArray != null && headersArray.length() == 0) {
            headersArray = null;
        }

        Map<String, String> headers = null;
        try {
            headers = getHeadersMap(headersArray);
        } catch (Exception e) {
            Logger.error("handling request headers In Http Error", e);
            return JsResult.error(RequestError.MAPPING_HEADERS_FAILED, ids, e.getMessage());
        }


        new HttpRequest(url)
                .setTimeouts(connectTimeout, readTimeout)
                .setHeaders(headers)
                .enqueue(new HttpRequest.Callback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        JSONArray headers;

                        // Header conversion and the COMPLETE send share this try, so an exception
                        // thrown by the send also ends in a FAILED event.
                        try {
                            headers = getResponseHeadersMap(response.getHeaders());
                            app.send(EventChannel.HTTP, RequestState.COMPLETE, ids, url, response.getBody(), response.getStatusCode(), headers);
                        } catch (Exception e) {
                            e.printStackTrace();
                            app.send(EventChannel.HTTP, RequestState.FAILED, ids, url, "Error parsing response headers");
                        }
                    }

                    @Override
                    public void onError(Throwable e, HttpResponse response) {
                        app.send(EventChannel.HTTP, RequestState.FAILED, ids, url, e);
                    }
                });

        // The ids come back immediately; the outcome arrives later as an event carrying the same
        // ids.
        return JsResult.success(ids);
    }

    /**
     * Each value becomes its own pair, so a header K with values [a, b] yields ["K","a"] and
     * ["K","b"]. A null or empty map gives an empty array.
     */
    public static JSONArray getResponseHeadersMap(Map<String, List<String>> headers) {
        JSONArray headersArray = new JSONArray();

        if (headers == null || headers.size() == 0) {
            return headersArray;
        }

        for (String key : headers.keySet()) {
            List<String> values = headers.get(key);

            JSONArray pair = null;

            for (String value : values) {
                pair = new JSONArray();
                pair.put(key);
                pair.put(value);
                headersArray.put(pair);
            }
        }

        return headersArray;
    }

    @JsApi
    public static JsResult head(final String ids,
                                final String url,
                                JSONArray headersArray,
                                final Integer connectTimeout,
                                final Integer readTimeout) {

        final WebViewApp app = WebViewApp.getInstance();

        if (app == null) {
            return JsResult.success();
        }

        // Unlike get, an empty header array is not replaced with null here, so it becomes an empty
        // map.
        Map<String, String> headers = null;
        try {
            headers = getHeadersMap(headersArray);
        } catch (Exception e) {
            Logger.error("handling request headers In Http Error", e);
            return JsResult.error(RequestError.MAPPING_HEADERS_FAILED, ids);
        }

        new HttpRequest(url)
                .setHeadOnly(true)
                .setFollowRedirects(true)
                .setTimeouts(connectTimeout, readTimeout)
                .setHeaders(headers)
                .enqueue(new HttpRequest.Callback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        JSONArray headers;

                        // Here the conversion has its own try and returns early. Only a conversion
                        // failure produces FAILED, because the COMPLETE send sits outside the try.
                        try {
                            headers = getResponseHeadersMap(response.getHeaders());
                        } catch (Exception e) {
                            Logger.error("handling response headers In Http Error", e);
                            app.send(EventChannel.HTTP, RequestState.FAILED, ids, url, "Error parsing response headers");
                            return;
                        }

                        app.send(EventChannel.HTTP, RequestState.COMPLETE, ids, url, response.getBody(), response.getStatusCode(), headers);
                    }

                    @Override
                    public void onError(Throwable e, HttpResponse response) {
                        app.send(EventChannel.HTTP, RequestState.FAILED, ids, url, e);
                    }
                }, 100);

        return JsResult.success(ids);
    }

    @JsApi
    public static JsResult post(final String ids,
                                String url,
                                String data,
                                JSONArray headersArray,
                                final Integer connectTimeout,
                                final Integer readTimeout) {
        final WebViewApp app = WebViewApp.getInstance();
        if (app == null) {
            return JsResult.success();
        }
        // The campaign id is appended after a leading "&", so ".../getCampaign?x=1" becomes
        // ".../getCampaign?x=1&campaignId=" followed by the value.
        if (url.contains("getCampaign") && !TextUtils.isEmpty(testCampaignId)) {
            url += "&campaignId=" + testCampaignId;
        }

        Map<String, String> headers = null;
        try {
            headers = getHeadersMap(headersArray);
        } catch (Exception e) {

            Logger.error("handling request headers In Http Error:" + e.getMessage(), e);
            return JsResult.error(RequestError.MAPPING_HEADERS_FAILED, ids, e.getMessage());
        }
        // url was reassigned above, and the anonymous callback can only capture effectively final
        // locals, so a final copy is taken.
        final String finalUrl = url;
        new HttpRequest(url)
                .setMethod("POST")
                .setBody(data)
                .setTimeouts(connectTimeout, readTimeout)
                .setHeaders(headers)
                .enqueue(new HttpRequest.Callback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        JSONArray headers;

                        try {
                            headers = getResponseHeadersMap(response.getHeaders());
                        } catch (Exception e) {
                            Logger.error("handling response headers In Http Error", e);
                            app.send(EventChannel.HTTP, RequestState.FAILED, ids, finalUrl, "Error parsing response headers");
                            return;
                        }

                        app.send(EventChannel.HTTP, RequestState.COMPLETE, ids, finalUrl, response.getBody(), response.getStatusCode(), headers);
                    }

                    @Override
                    public void onError(Throwable e, HttpResponse response) {
                        // A cancelled POST is dropped with no FAILED event, whereas get and head
                        // report every error.
                        if (response.isCancelled()) {
                            return;
                        }

                        app.send(EventChannel.HTTP, RequestState.FAILED, ids, finalUrl, e);
                    }
                });

        return JsResult.success(ids);
    }
}
