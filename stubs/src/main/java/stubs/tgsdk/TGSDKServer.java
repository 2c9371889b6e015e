// Stand-in for the TGSDK server: user register/bind, ad config, show, reward, ad test and the
// counters (single and batch), on 127.0.0.1 over HTTPS with the certificate that the build makes
// (the JVM's trust store, javax.net.ssl.trustStore). Bodies are AES/CFB8 + Base64 with the key
// and IV taken from MD5(app id + salt), as the SDK writes them. It keeps what it receives.
package stubs.tgsdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class TGSDKServer {

    /** Decrypted bodies of register, config, show, reward and ad test requests, in order. */
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Every counter received, batches unpacked. */
    public final List<JSONObject> counters = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** What counter requests answer, e.g. the batch settings batch_counter_size/_seconds. */
    public volatile JSONObject counterReply = new JSONObject();

    private final String key;
    private final String iv;
    private final JSONObject adConfig;
    private final Map<String, String> users = new HashMap<>();
    private int adids = 0;
    private HttpsServer server;

    /** adConfig: what the ad config request answers (scenes, adflow, limit, sgpromo, ...). */
    public TGSDKServer(String appId, JSONObject adConfig) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest((appId + "SALT_PLACEHOLDER").getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        key = hex.substring(0, 16);
        iv = hex.substring(16, 32);
        this.adConfig = adConfig;
    }

    /** Starts on 127.0.0.1 (port 0: any free one) and returns the port. */
    public int start(int port) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String crypt(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            JSONObject request = new JSONObject(crypt(Cipher.DECRYPT_MODE, body.toString("UTF-8")));
            String path = exchange.getRequestURI().getPath();
            String reply;
            if (path.startsWith("/api_client")) {
                JSONArray batch = request.optJSONArray("counters");
                for (int i = 0; batch != null && i < batch.length(); i++) counters.add(batch.getJSONObject(i));
                if (batch == null) counters.add(request);
                reply = counterReply.toString();
            } else {
                reply = crypt(Cipher.ENCRYPT_MODE, answer(request).toString());
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(400, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject answer(JSONObject request) throws Exception {
        requests.add(request);
        JSONObject answer = new JSONObject().put("optcode", true);
        String action = request.optString("a");
        if ("register".equals(action)) {
            String device = request.optString("deviceid");
            boolean isNew = !users.containsKey(device);
            if (isNew) users.put(device, "tg" + (users.size() + 1));
            answer.put("user", new JSONObject().put("id", users.get(device))
                    .put("join_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                    .put("is_new", isNew ? 1 : 0));
        } else if ("show".equals(action)) {
            answer.put("data", new JSONObject().put("adid", "ad" + (++adids)));
        } else if ("config".equals(action)) {
            for (Iterator<String> keys = adConfig.keys(); keys.hasNext(); ) {
                String name = keys.next();
                answer.put(name, adConfig.get(name));
            }
        }
        return answer;
    }
}
