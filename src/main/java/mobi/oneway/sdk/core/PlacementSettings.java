/*
 * Keeps placement states per session id, where a later state replaces an earlier one for the same
 * session. It also keeps one default placement that all sessions share.
 */
package mobi.oneway.sdk.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页设置的广告位状态 (按会话) 与默认广告位
 */
public class PlacementSettings {
    private static final Map<String, String> states = new HashMap<>();
    private static Integer defaultPlacement;

    public static void setState(String state, String sessionId) {
        states.put(sessionId, state);
    }

    public static void setDefault(Integer placement, String sessionId) {
        defaultPlacement = placement;
    }
}
