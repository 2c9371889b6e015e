/*
 * Reports an ad's reward outcome to the public API as c=ad, a=reward with the ad id and a success
 * flag, using the base send flow. parseResponse returns null, so a listener's onSuccess receives
 * null data.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import java.util.Map;

import org.json.JSONObject;

public class RewardRequest extends BaseRequest {

    private String adId;
    private int success;
    public int retryLimit = 3;

    public RewardRequest(final String adId, final int success) {
        this.adId = adId;
        this.success = success;
    }

    @Override
    protected void buildParams() {
        super.buildParams();

        params.put("c", "ad");
        params.put("a", "reward");
        params.put("adid", adId);
        // The int is sent as decimal text, so 1 becomes "1".
        params.put("success", String.valueOf(success));
    }

    @Override
    protected String getUrl() {
        return "sgpublic.yomob.com.cn/api.php?";
    }

    @Override
    protected Map<String, String> parseResponse(JSONObject jo) {
        return null;
    }
}
