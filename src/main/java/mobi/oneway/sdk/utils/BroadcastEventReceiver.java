/*
 * Forwards each received broadcast to the web page as one BROADCAST event. The event carries the
 * name this receiver was built with, the action, the data URI text and the extras as a JSON
 * object.
 */
package mobi.oneway.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import mobi.oneway.sdk.bridge.JsBridge;
import mobi.oneway.sdk.common.bridge.JsResult;
import mobi.oneway.sdk.common.constants.BroadcastEvent;
import mobi.oneway.sdk.common.constants.EventChannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把收到的广播转给网页: BROADCAST, ACTION, 监听id, action, data, extras
 */
public class BroadcastEventReceiver extends BroadcastReceiver {
    private final String eventName;

    public BroadcastEventReceiver(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject extras = new JSONObject();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    // A value that cannot be put into the JSON object is skipped, so the remaining
                    // extras still go through.
                    extras.put(key, JsResult.wrap(bundle.get(key)));
                } catch (JSONException ignored) {
                }
            }
        }
        // The data string is null when the intent carries no data.
        JsBridge.sendEvent(EventChannel.BROADCAST, BroadcastEvent.ACTION, eventName, intent.getAction(), intent.getDataString(), extras);
    }
}
