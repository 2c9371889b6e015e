package com.ixderia.sgsdk.tgsdklib.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the ad config: scenes, price flow, show limit and rotation, adapter keys, country id,
 * self-healing list and the consent request. The whole reply is kept in config.
 */
public class AdConfigRequest extends BaseRequest {

    public JSONObject config = null;

    @Override
    protected String getUrl() {
        return "sgpublic.yomob.com.cn/api.php?";
    }

    @Override
    protected void buildParams() {
        super.buildParams();

        params.put("c", "ad");
        params.put("a", "config");
    }

    @Override
    protected Map<String, String> parseResponse(JSONObject jo) {
        config = jo;
        return new HashMap<>();
    }
}
