// Stand-in for the Sigmob ad SDK's ad request: placement id, user id and options.
package com.sigmob.windad;

import java.util.HashMap;

public class WindAdRequest {
    private final String placementId;

    public WindAdRequest(String placementId, String userId, HashMap<String, String> options) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
