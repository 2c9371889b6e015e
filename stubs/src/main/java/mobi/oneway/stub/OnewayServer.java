package mobi.oneway.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the servers that the web-view ad ports (mobi.oneway.sdk) reach, on 127.0.0.1:
 * the ad backend (GET, HEAD, POST on /api: answers JSON with what it got), the creative CDN
 * (/creative.png) and the APK host (/app.apk with Content-Length, ETag and Range). It keeps
 * every request it received ("METHOD uri [range] [body]"). Other paths answer 404.
 */
public class OnewayServer implements HttpHandler {
    public final byte[] creative = pattern(32 * 1024);
    public final byte[] apk = pattern(512 * 1024);
    /** Pause in milliseconds after each 16 KB of the APK, so that a download can be paused. */
    public volatile int apkChunkDelay;

    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public OnewayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] pattern(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + i / 256);
        }
        return bytes;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        String range = exchange.getRequestHeaders().getFirst("Range");
        received.add(method + " " + exchange.getRequestURI() + (range == null ? "" : " " + range) + (body.isEmpty() ? "" : " " + body));
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api")) {
            String json = "{\"method\":\"" + method + "\",\"query\":\"" + exchange.getRequestURI().getRawQuery()
                    + "\",\"body\":\"" + body.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
            exchange.getResponseHeaders().add("Set-Cookie", "a=1");
            exchange.getResponseHeaders().add("Set-Cookie", "b=2");
            send(exchange, 200, "application/json", json.getBytes("UTF-8"), 0, -1, 0);
        } else if (path.equals("/creative.png")) {
            sendFile(exchange, "image/png", creative, 0);
        } else if (path.equals("/app.apk")) {
            sendFile(exchange, "application/vnd.android.package-archive", apk, apkChunkDelay);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"), 0, -1, 0);
        }
    }

    private void sendFile(HttpExchange exchange, String type, byte[] file, int chunkDelay) throws IOException {
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("ETag", "\"" + file.length + "\"");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m == null || !m.matches()) {
            send(exchange, 200, type, file, 0, file.length - 1, chunkDelay);
            return;
        }
        int start = Integer.parseInt(m.group(1));
        int end = m.group(2).isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(m.group(2)), file.length - 1);
        if (start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            send(exchange, 416, type, new byte[0], 0, -1, 0);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        send(exchange, 206, type, file, start, end, chunkDelay);
    }

    /** Sends bytes[start..end] (end -1: all of them). */
    private void send(HttpExchange exchange, int status, String type, byte[] bytes, int start, int end,
                      int chunkDelay) throws IOException {
        int length = (end < 0 ? bytes.length - 1 : end) - start + 1;
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int off = start; off < start + length; off += 16 * 1024) {
                out.write(bytes, off, Math.min(16 * 1024, start + length - off));
                out.flush();
                if (chunkDelay > 0) {
                    Thread.sleep(chunkDelay);
                }
            }
        } catch (InterruptedException | IOException e) {
            // the client stopped reading (a paused or cancelled download)
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
