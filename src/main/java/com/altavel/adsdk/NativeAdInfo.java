/*
 * Holds one native ad's display data. The image URL, title, logo and text are fixed at
 * construction; icon, landing page, action type, extra images and index are set afterwards.
 * Anything never set stays null, or 0 for the numbers.
 */
package com.altavel.adsdk;

/**
 * One native ad as handed to the app: what it shows, and the index AdNative clicks it by.
 */
public class NativeAdInfo {
    private final String imageUrl;
    private final String title;
    private final String adLogo;
    private final String text;
    private String icon;
    private String landingPage;
    private int actionType;
    private String secondImageUrl;
    private String thirdImageUrl;
    /**
     * Stays 0 until setIndex is called, so the code building the list must set it for each ad.
     */
    private int index;

    public NativeAdInfo(String imageUrl, String title, String adLogo, String text) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.adLogo = adLogo;
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getAdLogo() {
        return adLogo;
    }

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLandingPage() {
        return landingPage;
    }

    public void setLandingPage(String landingPage) {
        this.landingPage = landingPage;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getSecondImageUrl() {
        return secondImageUrl;
    }

    public void setSecondImageUrl(String secondImageUrl) {
        this.secondImageUrl = secondImageUrl;
    }

    public String getThirdImageUrl() {
        return thirdImageUrl;
    }

    public void setThirdImageUrl(String thirdImageUrl) {
        this.thirdImageUrl = thirdImageUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
