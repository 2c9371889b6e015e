/*
 * Builds and reads the user-info request: buildParams adds the SDK's tgid to the inherited
 * parameters, and parseResponse turns the "user" object into a flat string map, but only when that
 * object has an "id".
 */
package com.ixderia.sgsdk.tgsdklib.request;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends BaseRequest {
    @Override
    protected Map<String, String> parseResponse(JSONObject r) {
        try {
            if (r.has("user")) {
                r = r.getJSONObject("user");

                if (r.has("id")){
                    Map<String, String> result = new HashMap<>();
                    Iterator<String> keys = r.keys();
                    String key;
                    while (keys.hasNext()) {
                        key = keys.next();
                        Object obj = r.get(key);
                        // Each value goes through String.valueOf, so a number 5 becomes "5" and a
                        // nested object becomes its JSON text.
                        result.put(key, String.valueOf(obj));
                    }
                    return result;
                }
            }
        } catch (JSONException e) {
        }
        // Null when "user" or its "id" is absent, or when reading the JSON throws.
        return null;
    }

    protected String getUrl(){
        // Subclasses must supply the URL; calling this one throws.
        throw new AbstractMethodError();
    }

    @Override
    protected void buildParams() {
        super.buildParams();

        String tgidString = TGSDK.getInstance().tgid;
        // A null tgid is sent as an empty string, so the "tgid" key is always present.
        if (null == tgidString) {tgidString = "";}

        params.put("tgid", tgidString);
    }
}
