// Stand-in for the ad service of the ad manager (evnovan.AdReporter talks to it): an HTTP server on
// 127.0.0.1. POST /request with command 1 answers, for each requested position, its count of ads
// with the requested template types in turn (the first of each position an APP ad, the next an H5
// ad, and so on); other commands (the action reports) get an empty reply. POST /action and /feature
// take statistics. Every request it received is kept in received, as "path body".
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

public class AdService implements HttpHandler {
    public final HttpServer server;
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    public int adCount;

    public AdService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
        received.add(path + " " + body);
        byte[] reply;
        try {
            JSONObject answer = new JSONObject().put("retCode", 0).put("dataRetCode", 0);
            if (path.equals("/request")) {
                JSONObject request = new JSONObject(body);
                answer.put("body", request.getInt("cmd") == 1 ? ads(request.getJSONObject("body")) : new JSONObject());
            }
            reply = answer.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            reply = new JSONObject().toString().getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    public synchronized JSONObject ads(JSONObject request) throws JSONException {
        JSONArray ads = new JSONArray();
        JSONArray plans = request.getJSONArray("plans");
        for (int p = 0; p < plans.length(); p++) {
            JSONObject plan = plans.getJSONObject(p);
            JSONArray types = plan.getJSONArray("templateTypes");
            for (int i = 0; i < plan.getInt("count"); i++) {
                int n = ++adCount;
                boolean app = i % 2 == 0;
                JSONObject ad = new JSONObject()
                        .put("positionIdValue", plan.getInt("positionId"))
                        .put("templateType", types.getInt(i % types.length()))
                        .put("contentType", app ? 2 : 1)
                        .put("uniqueKey", "ad" + n)
                        .put("text1", "Ad " + n)
                        .put("text2", "Position " + plan.getInt("positionId"))
                        .put("text3", app ? "Install" : "Open")
                        .put("imageUrl1", url() + "/image/" + n + ".png")
                        .put("imageUrl2", url() + "/icon/" + n + ".png")
                        .put("jumpUrl", url() + "/landing/" + n)
                        .put("channelId", plan.optString("channel", null));
                if (app) {
                    ad.put("packageName", "com.example.app" + n).put("appDownloadUrl", url() + "/apk/" + n + ".apk");
                }
                ads.put(ad);
            }
        }
        return new JSONObject().put("ads", ads);
    }
}
