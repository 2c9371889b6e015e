package altavelserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the altavel ad server's click and app-download side (AdServer hands these requests
 * on): the two-step click reply at /click/gdt and the app of the download ads at /app/demo.apk.
 * An app id starting with "download" gets download ads (downloadAd).
 * The app is a real, minimal APK (package com.example.demoapp, label "Demo App") that Debian's
 * aapt builds when it is first asked for; it is served with its length and honours a Range request.
 */
public class AppDownloads {
    public static final String PACKAGE = "com.example.demoapp";
    public static final String APK_PATH = "/app/demo.apk";
    private static final AtomicInteger clicks = new AtomicInteger();
    private static byte[] apk;

    /** Makes the ad a download ad: its click goes through /click/gdt to the APK, with its reports. */
    static JSONObject downloadAd(JSONObject ad, String url) throws JSONException {
        return ad.put("clktype", 1).put("lpg", url + "/click/gdt").put("pkg", PACKAGE).put("appname", "Demo App")
                .put("downsucc", new JSONArray().put(url + "/track/downsucc?cid=__CLICK_ID__"))
                .put("installsucc", new JSONArray().put(url + "/track/installsucc?cid=__CLICK_ID__"))
                .put("appactive", new JSONArray().put(url + "/track/appactive?cid=__CLICK_ID__"));
    }

    /** Answers the request if it is one of these paths; false otherwise. */
    public static boolean handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/click/gdt")) {
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            String reply = "{\"ret\":0,\"data\":{\"clickid\":\"CLK" + clicks.incrementAndGet()
                    + "\",\"dstlink\":\"" + host + APK_PATH + "?cid=__CLICK_ID__\"}}";
            send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8), 0);
            return true;
        }
        if (path.equals(APK_PATH)) {
            byte[] body = apk();
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (from > 0) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            send(exchange, from > 0 ? 206 : 200, body, from);
            return true;
        }
        return false;
    }

    public static synchronized byte[] apk() throws IOException {
        if (apk == null) {
            File dir = Files.createTempDirectory("demoapk").toFile();
            File manifest = new File(dir, "AndroidManifest.xml");
            Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                    + " package=\"" + PACKAGE + "\"><application android:label=\"Demo App\"/></manifest>")
                    .getBytes(StandardCharsets.UTF_8));
            File out = new File(dir, "demo.apk");
            try {
                Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                        "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath())
                        .inheritIO().start();
                if (p.waitFor() != 0) throw new IOException("aapt failed");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            apk = Files.readAllBytes(out.toPath());
        }
        return apk;
    }

    private static void send(HttpExchange exchange, int code, byte[] body, int from) throws IOException {
        exchange.sendResponseHeaders(code, body.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, from, body.length - from);
        }
    }
}
