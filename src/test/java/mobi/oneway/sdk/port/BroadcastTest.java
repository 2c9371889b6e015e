/*
 * Checks that a broadcast listener registered by the page forwards only intents whose action it
 * named, sends the extras as a JSON object, and stops forwarding once it is removed.
 */
package mobi.oneway.sdk.port;

import android.content.Intent;

import mobi.oneway.sdk.example.AdPage;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    /**
     * Counts the recorded scripts that carry a BROADCAST event, so the test can show that no
     * second one arrived.
     */
    private int broadcastEvents(AdPage page) {
        int n = 0;
        for (String script : page.received) {
            n += script.contains("[\"BROADCAST\"") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void matchingBroadcastReachesThePageUntilRemoved() {
        AdPage page = AdPage.show("http://127.0.0.1/ad.html");
        page.call("Broadcast", "addBroadcastListener", "l1", new JSONArray().put("mobi.oneway.test.PING"));
        // OTHER is not in the listener's action list, so the event awaited next can only come from
        // PING.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("mobi.oneway.test.OTHER"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("mobi.oneway.test.PING").putExtra("n", 1));
        assertEquals("window.onewayWebApp.onEvent([\"BROADCAST\",\"ACTION\",\"l1\",\"mobi.oneway.test.PING\",null,{\"n\":1}])",
                page.await("BROADCAST"));

        page.call("Broadcast", "removeBroadcastListener", "l1");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("mobi.oneway.test.PING"));
        // Running the main looper delivers the PING sent after removal; a count that stays at 1
        // shows it was not forwarded.
        ShadowLooper.idleMainLooper();
        assertEquals(1, broadcastEvents(page));
    }
}
