/*
 * Checks the native-to-page bridge through AdPage, which records the scripts the bridge runs.
 * Events are serialised as a JSON array passed to window.onewayWebApp.onEvent, and page calls get
 * numbered callback ids (cb1, cb2, …) that are answered through onCallback.
 */
package mobi.oneway.sdk.bridge;

import mobi.oneway.sdk.common.constants.EventChannel;
import mobi.oneway.sdk.common.constants.RequestState;
import mobi.oneway.sdk.example.AdPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    @Test
    public void eventReachesThePage() {
        AdPage page = AdPage.show("http://127.0.0.1/ad.html");
        // The exception is sent in its toString form: the class name, a colon, then the message.
        JsBridge.sendEvent(EventChannel.HTTP, RequestState.FAILED, "id1", new java.io.IOException("down"));
        assertEquals("window.onewayWebApp.onEvent([\"HTTP\",\"FAILED\",\"id1\",\"java.io.IOException: down\"])",
                page.await("onEvent"));
    }

    @Test
    public void unknownOrUnannotatedMethodIsRefused() {
        AdPage page = AdPage.show("http://127.0.0.1/ad.html");
        assertEquals("window.onewayWebApp.onCallback(\"cb1\", [\"ERROR\",\"METHOD_NOT_FOUND\",\"AdPlacement.nothing\"])",
                page.call("AdPlacement", "nothing"));
        // A name the page cannot call gets the same METHOD_NOT_FOUND answer whether its class is
        // known, as with Http, or not, as with Nothing.
        assertEquals("window.onewayWebApp.onCallback(\"cb2\", [\"ERROR\",\"METHOD_NOT_FOUND\",\"Http.getResponseHeadersMap\"])",
                page.call("Http", "getResponseHeadersMap", (Object) null));
        assertEquals("window.onewayWebApp.onCallback(\"cb3\", [\"ERROR\",\"METHOD_NOT_FOUND\",\"Nothing.get\"])",
                page.call("Nothing", "get"));
    }
}
