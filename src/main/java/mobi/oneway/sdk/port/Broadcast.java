/*
 * Lets web-side script manage broadcast receivers through ReceiverRegistry. It can register a
 * receiver under an id for a list of actions with an optional category, remove one receiver by id,
 * or remove all of them. The two-argument add passes a null category.
 */
package mobi.oneway.sdk.port;

import mobi.oneway.sdk.common.constants.ErrorCode;
import mobi.oneway.sdk.common.constants.JsApi;
import mobi.oneway.sdk.common.bridge.JsResult;
import mobi.oneway.sdk.utils.ReceiverRegistry;

import org.json.JSONArray;
import org.json.JSONException;

public class Broadcast {
    @JsApi
    public static void removeAllBroadcastListeners() {
        ReceiverRegistry.unregisterAll();
    }

    @JsApi
    public static void removeBroadcastListener(String id) {
        ReceiverRegistry.unregister(id);
    }

    @JsApi
    public static JsResult addBroadcastListener(String id, JSONArray actions) {
        return addBroadcastListener(id, null, actions);
    }

    @JsApi
    public static JsResult addBroadcastListener(String id, String category, JSONArray actionsArray) {
        String[] actions;
        try {
            // An empty action list returns success without registering anything, so no receiver
            // exists for that id afterwards.
            if (actionsArray.length() == 0) {
                return JsResult.success();
            }

            actions = new String[actionsArray.length()];

            for (int i = 0; i < actionsArray.length(); i++) {
                String action = actionsArray.getString(i);
                actions[i] = action;
            }
        } catch (JSONException e) {
            // A JSON failure while reading the actions returns before registration, so a partly
            // read array is never registered.
            return JsResult.error(ErrorCode.JSON_ERROR);
        }

        ReceiverRegistry.register(id, category, actions);
        return JsResult.success();
    }
}
