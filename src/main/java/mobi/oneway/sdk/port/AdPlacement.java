/*
 * Forwards placement state and the default placement, each tagged with a session id, from web-side
 * script to PlacementSettings, and reports whether PlacementChecker finds the ad fully visible.
 */
package mobi.oneway.sdk.port;

import mobi.oneway.sdk.ad.placement.PlacementChecker;
import mobi.oneway.sdk.core.PlacementSettings;
import mobi.oneway.sdk.common.constants.JsApi;

/**
 * 广告位状态接口
 */
public class AdPlacement {

    /**
     * 设置广告位状态
     */
    @JsApi
    public static void setPlacementState(final String state, final String sessionId) {
        PlacementSettings.setState(state, sessionId);
    }


    @JsApi
    public static void setDefaultPlacement(final Integer placement, final String sessionId) {
        PlacementSettings.setDefault(placement, sessionId);
    }


    @JsApi
    public static boolean isFullVisible(String sessionId) {
        // The answer comes from PlacementChecker alone, and sessionId takes no part in it.
        return PlacementChecker.isFullVisible();
    }
}
