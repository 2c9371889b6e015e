package com.altavel.adsdk.entity;

/** The config reply: the video ad host and the ad API host. */
public class HQEntity {
    private String adUrl;
    private String apiUrl;

    public HQEntity(String adUrl, String apiUrl) {
        this.adUrl = adUrl;
        this.apiUrl = apiUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }
}
