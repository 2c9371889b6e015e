/*
 * Registers a partner user through the open user API, adding c=user, a=register and the partner
 * fields to the params the parent builds. parseResponse records whether the reply marks the user
 * as new (user.is_new equal to 1) before handing off to the parent's parsing. isNewUser reads that
 * flag, which stays false until a successful reply sets it.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterRequest extends UserInfoRequest {
    /**
     * userId and partner must be set before send, because buildParams reads them then.
     */
    public String userId;
    public String partner;
    private boolean registeredNew = false;

    @Override
    protected Map<String, String> parseResponse(JSONObject jo) {
        try {
            if (jo.has("user")) {
                JSONObject user = jo.getJSONObject("user");
                if (user.has("is_new") && (1 == user.getInt("is_new"))) {
                    registeredNew = true;
                }
            }
        } catch (JSONException jsonEx) {
            // A reply whose user or is_new has the wrong type leaves the flag false.
            registeredNew = false;
        }
        return super.parseResponse(jo);
    }

    @Override
    protected void buildParams() {
        super.buildParams();

        params.put("c", "user");
        params.put("a", "register");
        params.put("p_uid", userId);
        params.put("p_parter", partner);
        params.put("type", "parter");
        params.put("info", "true");
        params.put("setserver", "1");
    }

    public boolean isNewUser() {
        return registeredNew;
    }

    @Override
    protected String getUrl() {
        return "s.yomob.com.cn/api_open.php?";
    }
}
