/*
 * Checks the file cache port against a local server. A download by id caches the file and emits
 * DOWNLOAD_END with its size, and the cached entry can then be listed, described, hashed by path
 * and deleted. Only one download may run at a time, and stop ends it without leaving a file.
 * Results are read with AdPage.result, which yields the JSON array passed back to the page.
 */
package mobi.oneway.sdk.port;

import android.content.Context;
import android.net.ConnectivityManager;

import java.math.BigInteger;
import java.security.MessageDigest;

import mobi.oneway.sdk.example.AdPage;
import mobi.oneway.stub.OnewayServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BufferTest {
    /**
     * JUnit builds a new instance for every test, so each test gets a fresh server, created in the
     * throwing constructor and stopped afterwards.
     */
    private final OnewayServer server = new OnewayServer();

    public BufferTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void downloadCachesTheFileWithInfoListHashAndDelete() throws Exception {
        AdPage page = AdPage.show(server.url("/ad.html"));
        String url = server.url("/creative.png");
        page.call("Buffer", "download", url, "c1");
        String end = page.await("DOWNLOAD_END");
        // The creative is 32768 bytes, and that number appears twice in the end event.
        assertTrue(end, end.contains(",32768,32768,"));

        JSONArray path = AdPage.result(page.call("Buffer", "getFilePath", "c1"));
        JSONArray info = AdPage.result(page.call("Buffer", "getFileInfo", "c1"));
        assertEquals(32768, info.getJSONObject(1).getInt("size"));
        JSONArray files = AdPage.result(page.call("Buffer", "getFiles"));
        assertEquals("c1", files.getJSONArray(1).getJSONObject(0).getString("id"));
        // The SHA-256 of the server's creative bytes, written as 64 zero-padded hex digits; the
        // hash is requested by path, taken from element 1 of getFilePath's result.
        String sha256 = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(server.creative)));
        assertEquals("[\"OK\",\"" + sha256 + "\"]", AdPage.result(page.call("Buffer", "getFileHash", path.getString(1))).toString());

        assertEquals("[\"OK\"]", AdPage.result(page.call("Buffer", "deleteFile", "c1")).toString());
        // After deletion the id no longer resolves, so getFilePath answers FILE_NOT_FOUND.
        assertEquals("[\"ERROR\",\"FILE_NOT_FOUND\"]", AdPage.result(page.call("Buffer", "getFilePath", "c1")).toString());
    }

    @Test
    public void oneDownloadAtATimeWithProgressUntilStopped() throws Exception {
        AdPage page = AdPage.show(server.url("/ad.html"));
        // A 100 ms delay per APK chunk keeps the download running long enough to see progress
        // every 50 ms and to attempt a second download.
        server.apkChunkDelay = 100;
        page.call("Buffer", "setProgressInterval", 50);
        page.call("Buffer", "download", server.url("/app.apk"), "big");
        page.await("\"DOWNLOAD_PROGRESS\"");
        // The refusal echoes the rejected URL; replacing the escaped slashes from JSON lets it be
        // compared with the plain URL.
        assertEquals("[\"ERROR\",\"ALREADY_CACHING\",\"" + server.url("/creative.png") + "\"]",
                AdPage.result(page.call("Buffer", "download", server.url("/creative.png"), "c1")).toString().replace("\\/", "/"));
        assertEquals("[\"OK\"]", AdPage.result(page.call("Buffer", "stop")).toString());
        page.await("\"DOWNLOAD_STOPPED\"");
        // A stopped download leaves no cached file for its id.
        assertEquals(false, AdPage.result(page.call("Buffer", "getFileInfo", "big")).getJSONObject(1).getBoolean("found"));
    }

    @Test
    public void invalidIdMissingFileNoNetworkAndNothingToStopAreRefused() throws Exception {
        AdPage page = AdPage.show(server.url("/ad.html"));
        // An id containing ../ is refused as FILE_IO_ERROR.
        assertEquals("[\"ERROR\",\"FILE_IO_ERROR\"]", AdPage.result(page.call("Buffer", "download", server.url("/creative.png"), "../c1")).toString());
        assertEquals("[\"ERROR\",\"NOT_CACHING\"]", AdPage.result(page.call("Buffer", "stop")).toString());
        assertEquals("[\"ERROR\",\"FILE_IO_ERROR\"]", AdPage.result(page.call("Buffer", "getFileHash", "/no/such/file")).toString());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, download is refused as NO_INTERNET, and the empty request log
        // shows that no call in this test reached the server.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("[\"ERROR\",\"NO_INTERNET\"]", AdPage.result(page.call("Buffer", "download", server.url("/creative.png"), "c1")).toString());
        assertTrue(server.received().isEmpty());
    }
}
