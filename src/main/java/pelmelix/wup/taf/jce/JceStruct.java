package pelmelix.wup.taf.jce;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the request and reply structs the ad engine exchanges with the ad service. A request
 * writes its fields, a reply reads them; either side that has no fields keeps the empty default.
 */
public abstract class JceStruct {

    public void writeTo(JSONObject out) throws JSONException {
    }

    public void readFrom(JSONObject in) throws JSONException {
    }
}
