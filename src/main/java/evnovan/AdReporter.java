/*
 * Sends JSON to the ad service over HttpURLConnection inside ThreadPool tasks. sendRequest numbers
 * each command from a shared sequence, posts it with the request struct written as its body, and
 * fills expectRsp only when the reply's retCode is 0. Its callback then gets the sequence number,
 * both codes and the response exactly once, whether the call succeeded or threw. reportString and
 * reportAction go through postLater, which sends, logs any failure and returns nothing to the
 * caller.
 */
package evnovan;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import pelmelix.wup.taf.jce.JceStruct;

/**
 * The host's channel to the ad service, whose address is the system property SERVICE_URL: the
 * engine's commands (POST /request), action and feature statistics (POST /action, /feature). All
 * run on ThreadPool.
 */
public class AdReporter {
    public static final String TAG = "AdReporter";
    public static final String SERVICE_URL = "evnovan.adservice.url";
    public static final String DEFAULT_POSITION_ID = "10000000";
    public static final int REPORT_TIMEOUT = 10000;
    /**
     * Shared by all commands so each sendRequest call gets a distinct number, starting at 1.
     */
    public static final AtomicInteger seq = new AtomicInteger();

    public static String getDefaultPositionId() {
        return DEFAULT_POSITION_ID;
    }

    /**
     * Fills expectRsp from the reply's body; on a network error retCode is -1 and the response null.
     */
    public static void sendRequest(final int cmdid, final JceStruct request, final JceStruct expectRsp, int flags,
                                   final ResultCallback callback, final long timeout) {
        final int seqNo = seq.incrementAndGet();
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                int retCode = -1;
                int dataRetCode = -1;
                JceStruct response = null;
                try {
                    JSONObject body = new JSONObject();
                    request.writeTo(body);
                    JSONObject reply = post("/request", new JSONObject().put("cmd", cmdid).put("seq", seqNo).put("body", body), timeout);
                    retCode = reply.getInt("retCode");
                    // optInt gives 0 when the reply lacks dataRetCode, while getInt makes a
                    // missing retCode throw and keep -1.
                    dataRetCode = reply.optInt("dataRetCode");
                    // A non-zero retCode leaves response null while still passing that code to the
                    // callback.
                    if (retCode == 0) {
                        expectRsp.readFrom(reply.getJSONObject("body"));
                        response = expectRsp;
                    }
                } catch (Exception e) {
                    Logger.logException(TAG, "sendRequest " + cmdid, e);
                }
                // Outside the try, so the callback runs even after an exception.
                callback.onFinish(seqNo, cmdid, retCode, dataRetCode, response);
            }
        }, "sendRequest");
    }

    public static void reportString(int featureId, String value) {
        postLater("/feature", "featureId", featureId, value);
    }

    public static void reportAction(int actionId) {
        postLater("/action", "actionId", actionId, null);
    }

    public static void postLater(final String path, final String key, final int id, final String value) {
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    post(path, new JSONObject().put(key, id).put("value", value), REPORT_TIMEOUT);
                } catch (Exception e) {
                    Logger.logException(TAG, path + " " + id, e);
                }
            }
        }, path);
    }

    public static JSONObject post(String path, JSONObject body, long timeout) throws Exception {
        // The service base is read from the system property on every call; when it is unset the
        // address has no protocol and URL construction throws, which the callers catch and log.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(SERVICE_URL) + path).openConnection();
        connection.setConnectTimeout((int) timeout);
        connection.setReadTimeout((int) timeout);
        // Enabling output makes HttpURLConnection send the body as a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // An HTTP error status makes getInputStream throw, so such replies also end in the
        // callers' catch blocks.
        InputStream in = connection.getInputStream();
        try {
            // The \A delimiter reads the whole stream as one token; an empty body makes next()
            // throw.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            in.close();
        }
    }
}
