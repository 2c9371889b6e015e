package altavelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

/**
 * Stand-in for the altavel ad server (config host, ad API, video host, trackers and media), an
 * HTTP server on 127.0.0.1. GET /q/hq.php answers the config with this server as ad and API host.
 * POST /phone/get.php and /phone/video.php read the request's JSON and answer an ad for its slot
 * in the reply format of com.altavel.adsdk.AdParser (unknown slots get res 1 with a message); an
 * app id starting with "h5" gets an HTML ad in any slot (a video slot's H5 video).
 * GET /track/... answers "ok", /img/NAME.png a small image, /media/NAME.mp4 the video file bytes.
 * Every request it received is kept in received, as "METHOD path?query body".
 */
public class AdServer implements HttpHandler {
    public final HttpServer server;
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public AdServer() throws IOException {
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

    /** The requests received whose path starts with the given prefix. */
    public List<String> received(String pathPrefix) {
        List<String> list = new ArrayList<>();
        synchronized (received) {
            for (String r : received) {
                if (r.substring(r.indexOf(' ') + 1).startsWith(pathPrefix)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        received.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + body));
        if (AppDownloads.handle(exchange)) {
            return;
        }
        String type = "application/json; charset=utf-8";
        byte[] reply;
        try {
            if (path.endsWith("/hq.php")) {
                reply = new JSONObject().put("adurl", url()).put("apiurl", url()).toString().getBytes("UTF-8");
            } else if (path.equals("/phone/get.php") || path.equals("/phone/video.php")) {
                JSONObject request = new JSONObject(body);
                reply = ad(request.optString("slotid"), request).toString().getBytes("UTF-8");
            } else if (path.startsWith("/img/")) {
                type = "image/png";
                reply = png();
            } else if (path.startsWith("/media/")) {
                type = "video/mp4";
                reply = video();
            } else if (path.startsWith("/track/")) {
                type = "text/plain";
                reply = "ok".getBytes("UTF-8");
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (JSONException e) {
            reply = "{\"res\":1,\"msg\":\"bad request\"}".getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private JSONArray trackers(String event) {
        return new JSONArray().put(url() + "/track/" + event + "?e=__EVENT__&dx=__DOWN_X__&dy=__DOWN_Y__"
                + "&ux=__UP_X__&uy=__UP_Y__&w=__WIDTH__&h=__HEIGHT__&p=__PROGRESS__&cid=__CLICK_ID__");
    }

    /** The ad for a slot, sized as the request asks. */
    JSONObject ad(String slot, JSONObject request) throws JSONException {
        JSONObject ad = new JSONObject().put("res", 0).put("adt", request.optInt("adt"))
                .put("adw", request.optInt("adw")).put("adh", request.optInt("adh"))
                .put("title", "Stand-in " + slot + " ad").put("img", url() + "/img/" + slot + ".png")
                .put("lpg", url() + "/track/landing?slot=" + slot)
                .put("imp", trackers("imp")).put("click", trackers("click"));
        if (request.optString("appid").startsWith("download")) {
            return AppDownloads.downloadAd(ad, url());
        }
        if (slot.equals("banner") || slot.equals("interst") || slot.equals("splash")
                || request.optString("appid").startsWith("h5")) {
            return ad.put("html", "<html><body><a href=\"" + url() + "/track/landing?slot=" + slot + "\">"
                    + "<img src=\"{_AD-LOGO_}\"/>" + slot + " ad</a> <span>{_CLOSE-TIME_}</span></body></html>");
        }
        if (slot.equals("video")) {
            return ad.put("vurl", url() + "/media/" + slot + ".mp4").put("keep", 15)
                    .put("vs", trackers("vstart")).put("vc", trackers("vcomplete")).put("vi", trackers("vclose"))
                    .put("pt", new JSONObject().put("1", trackers("vprogress")))
                    .put("lpic", url() + "/img/endcard.png").put("hidedtip", 1);
        }
        if (slot.equals("feed") || slot.equals("fvideo")) {
            ad.put("desc", "Stand-in " + slot + " description").put("txt", "Stand-in " + slot + " text")
                    .put("img2", url() + "/img/" + slot + "2.png").put("icon", url() + "/img/icon.png")
                    .put("adlogo", url() + "/img/logo.png").put("act", 1);
            return !slot.equals("fvideo") ? ad : ad.put("vurl", url() + "/media/" + slot + ".mp4")
                    .put("vs", trackers("vstart")).put("vc", trackers("vcomplete")).put("lpgclose", trackers("lpgclose"));
        }
        return new JSONObject().put("res", 1).put("msg", "no ad for slot " + slot);
    }

    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0x3366cc);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A file of a fixed length standing for the ad video (no player in a test decodes it). */
    private static byte[] video() {
        byte[] bytes = new byte[16384];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        return bytes;
    }
}
