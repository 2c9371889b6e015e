package com.altavel.adsdk.entity;

import java.util.ArrayList;

/**
 * Reply of the two-step click request (task 263): status, click id and the real URLs.
 */
public class GdtEntity {
    private String ret;
    private String clickId;
    private ArrayList<String> urls;

    public GdtEntity(String ret, String clickId, ArrayList<String> urls) {
        this.ret = ret;
        this.clickId = clickId;
        this.urls = urls;
    }

    /** "0" when the click was registered. */
    public String getRet() {
        return ret;
    }

    public String getClickId() {
        return clickId;
    }

    /** The real URL at the ad's index (gdtIndex), "" when there is none. */
    public String getClickUrl(int index) {
        return index >= 0 && index < urls.size() ? urls.get(index) : "";
    }
}
