/*
 * Checks the HTTP port. A call answers OK with its id at once, and the response or failure arrives
 * later as a COMPLETE or FAILED event for that id. The local server echoes the method, query and
 * body as JSON and sends two set-cookie headers, which must arrive as separate header pairs.
 */
package mobi.oneway.sdk.port;

import java.net.InetAddress;
import java.net.ServerSocket;

import mobi.oneway.sdk.example.AdPage;
import mobi.oneway.stub.OnewayServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private final OnewayServer server = new OnewayServer();

    public HttpTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void getHeadPostSendCompleteEvents() {
        AdPage page = AdPage.show(server.url("/ad.html"));
        JSONArray headers = new JSONArray().put(new JSONArray().put("X-Page").put("1"));
        // The arguments are the id, the URL, the header pairs, then two timeouts of 2000 ms each.
        assertTrue(page.call("Http", "get", "g1", server.url("/api?a=1"), headers, 2000, 2000).endsWith("[\"OK\",\"g1\"])"));
        String get = page.await("\"COMPLETE\",\"g1\"");
        assertTrue(get, get.contains("\"{\\\"method\\\":\\\"GET\\\",\\\"query\\\":\\\"a=1\\\",\\\"body\\\":\\\"\\\"}\",200,"));
        assertTrue(get, get.contains("[\"set-cookie\",\"a=1\"],[\"set-cookie\",\"b=2\"]"));

        page.call("Http", "head", "h1", server.url("/creative.png"), null, null, null);
        assertTrue(page.await("\"COMPLETE\",\"h1\"").contains("[\"content-length\",\"32768\"]"));

        page.call("Http", "post", "p1", server.url("/api?getCampaign=1"), "{\"k\":1}", null, null, null);
        assertTrue(page.await("\"COMPLETE\",\"p1\"").contains(",200,"));
        // The third request the server recorded, after the GET and the HEAD, logged as method,
        // path with query, then body.
        assertEquals("POST /api?getCampaign=1 {\"k\":1}", server.received().get(2));
    }

    @Test
    public void unreachableOrSilentServerSendsFailedEvent() throws Exception {
        AdPage page = AdPage.show(server.url("/ad.html"));
        // Loopback port 1 refuses connections, so the failed event carries a ConnectException.
        page.call("Http", "get", "e1", "http://127.0.0.1:1/api", null, 500, 500);
        assertTrue(page.await("\"FAILED\",\"e1\"").contains("java.net.ConnectException"));

        // a bad URL: the call answers before its FAILED event
        String answer = page.call("Http", "get", "b1", "no url", null, null, null);
        // The call's own answer must appear in the recorded scripts before the FAILED event for
        // b1.
        assertTrue(page.received.indexOf(answer) < page.received.indexOf(page.await("\"FAILED\",\"b1\"")));

        // a server that never answers: head keeps the page's read timeout
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        long start = System.currentTimeMillis();
        // The timeouts here are 500 and 300; the failure must be a SocketTimeoutException, reached
        // well within 5 s.
        page.call("Http", "head", "h1", "http://127.0.0.1:" + silent.getLocalPort() + "/api", null, 500, 300);
        assertTrue(page.await("\"FAILED\",\"h1\"").contains("java.net.SocketTimeoutException"));
        assertTrue(System.currentTimeMillis() - start < 5000);
        silent.close();
    }
}
