/*
 * Gathers short key strings under readable field names so other code refers to them by field. The
 * fields are static but not final, so assigning one anywhere changes the key for every later
 * reader.
 */
package com.altavel.adsdk;

public class ParserTags {

    /**
     * Each value is the literal key, and names and keys differ in several places: adId maps to
     * "aid", resourceId to "rid" and flowNumber to "flnum".
     */
    public static String clickType = "clktype";
    public static String data = "data";
    public static String dstLink = "dstlink";
    public static String clickId = "clickid";
    public static String words = "words";
    public static String isVideo = "isvideo";
    public static String adId = "aid";
    public static String resourceId = "rid";
    public static String param = "par";
    public static String adDeeplink = "ad_deeplink";
    public static String isMute = "ismute";
    /**
     * This key is not an abbreviation of its field name, so lookups must go through this field
     * rather than a guessed string.
     */
    public static String isAutoPlay = "issuona";
    public static String videoDelayTime = "vdeltm";
    public static String image2 = "img2";
    public static String image3 = "img3";
    public static String isLog = "islog";
    public static String flowNumber = "flnum";
    public static String adType = "adtype";
    public static String isHn = "ishn";
    public static String isBlur = "isblur";
    public static String isDrop = "isdrop";
    public static String adEntity = "adentity";
    public static String noPlay = "noplay";
    public static String isV2Lpg = "isv2lpg";
    public static String soundSwitch = "soundswitch";
    public static String fullScreen = "fullscreen";
    public static String adSource = "adsource";
    public static String adSubType = "adsubtype";
    public static String autoDownload = "autodownload";
    public static String enabled = "enabled";
}
