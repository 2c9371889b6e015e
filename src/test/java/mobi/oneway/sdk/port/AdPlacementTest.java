/*
 * Checks the placement port through page calls: setting the state and the default placement both
 * answer OK, and isFullVisible reports true while the page view is visible and false once it is
 * GONE.
 */
package mobi.oneway.sdk.port;

import android.view.View;

import mobi.oneway.sdk.example.AdPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdPlacementTest {

    @Test
    public void stateDefaultAndFullVisibility() {
        AdPage page = AdPage.show("http://127.0.0.1/ad.html");
        assertTrue(page.call("AdPlacement", "setPlacementState", "READY", "s1").endsWith("[\"OK\"])"));
        assertTrue(page.call("AdPlacement", "setDefaultPlacement", 3, "s1").endsWith("[\"OK\"])"));

        // Callback ids count up for each call on a page, so this third call is answered as cb3.
        assertEquals("window.onewayWebApp.onCallback(\"cb3\", [\"OK\",true])", page.call("AdPlacement", "isFullVisible", "s1"));
        page.setVisibility(View.GONE);
        assertTrue(page.call("AdPlacement", "isFullVisible", "s1").endsWith("[\"OK\",false])"));
    }
}
