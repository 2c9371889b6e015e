/*
 * Shared helpers for the reply parsers: toJson reads a reply into a JSONObject, and toList turns a
 * JSON array into strings.
 */
package com.altavel.adsdk;

import com.altavel.adsdk.net.ParseInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Base of the reply parsers: a reply text becomes a T in parse(Object). */
public abstract class JsonParser<T> implements ParseInfo {

    /**
     * Null content throws inside the try, so it too becomes an IllegalArgumentException naming the
     * bad reply.
     */
    protected static JSONObject toJson(Object content) {
        try {
            return new JSONObject(content.toString());
        } catch (Exception e) {
            throw new IllegalArgumentException("bad reply: " + content, e);
        }
    }

    /**
     * A null array gives an empty list, and optString turns a non-string entry into its text, so a
     * 3 becomes "3".
     */
    protected static ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
