/*
 * Reports an ad show to the public API as c=ad, a=show with the ad name, scene id and user data.
 * Chainable setters fill these fields before send, and on success parseResponse picks the adid out
 * of the reply's data object.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShowAdRequest extends BaseRequest {

    private String adName = "";
    private String sceneId = "";
    private String userData = "";
    public int retryLimit = 3;

    @Override
    protected String getUrl() {
        return "sgpublic.yomob.com.cn/api.php?";
    }

    @Override
    protected void buildParams() {
        super.buildParams();

        params.put("c", "ad");
        params.put("a", "show");
        params.put("userdata", userData);
        params.put("sceneid", sceneId);
        params.put("adname", adName);
    }

    /**
     * Logs the whole reply as a warning, then returns a map holding only adid when data.adid is
     * non-empty; otherwise the listener's onSuccess gets null.
     */
    @Override
    protected Map<String, String> parseResponse(JSONObject jo) {
        TGSDKUtil.warning(jo.toString());
        HashMap<String, String> res = new HashMap<>();
        if (jo.has("data")) {
            JSONObject data = jo.optJSONObject("data");
            if (data != null && data.has("adid")) {
                String adid = data.optString("adid");
                if (!TextUtils.isEmpty(adid)) {
                    res.put("adid", adid);
                    return res;
                }
            }
        }
        return null;
    }

    /**
     * Each setter returns this for chaining; values default to "" and must be set before send,
     * because buildParams reads them then.
     */
    public ShowAdRequest setAdName(String adNameIn) { adName = adNameIn; return this;}
    public ShowAdRequest setSceneId(String sceneIdIn) { sceneId = sceneIdIn; return this;}
    public ShowAdRequest setUserData(String userDataIn) { userData = userDataIn; return this;}
}
