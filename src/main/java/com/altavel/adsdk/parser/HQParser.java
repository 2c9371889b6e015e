package com.altavel.adsdk.parser;

import com.altavel.adsdk.JsonParser;
import com.altavel.adsdk.entity.HQEntity;

import org.json.JSONObject;

/** Reads the config reply {"adurl": video host, "apiurl": ad API host}. */
public class HQParser extends JsonParser<HQEntity> {
    @Override
    public Object parse(Object content) {
        JSONObject json = toJson(content);
        return new HQEntity(json.optString("adurl"), json.optString("apiurl"));
    }
}
