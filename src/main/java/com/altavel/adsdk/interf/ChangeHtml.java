package com.altavel.adsdk.interf;

/**
 * Fills the placeholders of an ad page: {_CLOSE-TIME_} and {_AD-LOGO_}.
 */
public abstract interface ChangeHtml {
    String replaceCloseTime(int closeTime, String content);

    String replaceAdLogo(String logoUrl, String content);
}
