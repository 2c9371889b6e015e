/*
 * Reads the two-step click reply, filling in empty values wherever fields are missing.
 */
package com.altavel.adsdk.parser;

import com.altavel.adsdk.JsonParser;
import com.altavel.adsdk.ParserTags;
import com.altavel.adsdk.entity.GdtEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * {"ret":0,"data":{"clickid":"..","dstlink":".." or [..]}} into a GdtEntity.
 */
public class GdtParser extends JsonParser<GdtEntity> {

    @Override
    public Object parse(Object content) {
        JSONObject json = toJson(content);
        JSONObject data = json.optJSONObject(ParserTags.data);
        // Without a data object, the click id is "" and there are no URLs.
        if (data == null) data = new JSONObject();
        ArrayList<String> urls = new ArrayList<>();
        JSONArray links = data.optJSONArray(ParserTags.dstLink);
        // If dstlink is an array, all its entries are kept; if it is a single string, it becomes a
        // one-item list; if it is absent, the list stays empty.
        if (links != null) urls = toList(links);
        else if (data.has(ParserTags.dstLink)) urls.add(data.optString(ParserTags.dstLink));
        // optString turns a numeric ret of 0 into "0".
        return new GdtEntity(json.optString("ret"), data.optString(ParserTags.clickId), urls);
    }
}
