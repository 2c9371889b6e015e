/*
 * Holds the string codes that identify each ad platform, plus a list of adapter names. Each code
 * is a decimal number kept as a String, and an adapter returns one from platformId(), as
 * TGSDKADBaidu returns PLATFORM_BAIDU. The codes are not contiguous: the main run goes from 0 to
 * 50, then 60 to 64, with 101, 955 and 1000 standing apart from it.
 */
package com.ixderia.sgsdk.adsdk;

public class ADPlatform {

    public final static String PLATFORM_TGCPAD="0";
    public final static String PLATFORM_HEYZAP="1";
    public final static String PLATFORM_VUNGLE="2";
    public final static String PLATFORM_CHARTBOOST="3";
    public final static String PLATFORM_ADCOLONY="4";
    public final static String PLATFORM_UNITYADS="5";
    public final static String PLATFORM_APPLOVIN="6";
    public final static String PLATFORM_GUOHEAD="7";
    public final static String PLATFORM_CHANCE="8";

    public final static String PLATFORM_NATIVEX="9";
    public final static String PLATFORM_TED="10";
    public final static String PLATFORM_DIANJOY="11";
    public final static String PLATFORM_LEADBOLT="12";
    public final static String PLATFORM_INMOBI="13";
    public final static String PLATFORM_PINGCOO="14";
    public final static String PLATFORM_FACEBOOK="15";
    public final static String PLATFORM_ALTAVEL="16";
    public final static String PLATFORM_DOMOB="17";
    public final static String PLATFORM_MOBVISTA="18";
    public final static String PLATFORM_APPNEXT="19";
    public final static String PLATFORM_ONEWAY="20";
    public final static String PLATFORM_ADMOB="21";
    public final static String PLATFORM_CENTRIXLINK="22";
    public final static String PLATFORM_TAPJOY="23";
    public final static String PLATFORM_KSMOBADS="24";
    public final static String PLATFORM_ADVIEW="25";
    public final static String PLATFORM_LOOPME="26";
    public final static String PLATFORM_YOUMI="27";
    public final static String PLATFORM_MOTIVEINTERACTIVE="28";
    public final static String PLATFORM_XINXIANZHONGSHI="29";
    public final static String PLATFORM_APPCOACH="30";
    public final static String PLATFORM_IRONSOURCE="31";
    public final static String PLATFORM_YUMI="32";
    public final static String PLATFORM_LANMEI="33";
    public final static String PLATFORM_YOULAN="34";
    /**
     * IRONSOURCE and IRONSOURCE_SDK have separate codes, 31 and 35, so the two integrations are
     * never reported under one value.
     */
    public final static String PLATFORM_IRONSOURCE_SDK="35";

    public final static String PLATFORM_ZPLAYADS="36";
    public final static String PLATFORM_YOUAPPI="37";
    public final static String PLATFORM_GUANGDIANTONG="38";
    public final static String PLATFORM_DURIAN="39";
    public final static String PLATFORM_ADSAILER="40";
    public final static String PLATFORM_SHENQIAD = "41";
    public final static String PLATFORM_CENTRIXLINKRTB = "42";
    public final static String PLATFORM_BYTEDANCE = "43";
    public final static String PLATFORM_SIGMOB = "44";
    public final static String PLATFORM_BATMOBI = "45";
    public final static String PLATFORM_YOWX = "46";
    public final static String PLATFORM_BAIDU = "47";
    public final static String PLATFORM_YOADS = "48";
    public final static String PLATFORM_STARTAPP = "49";
    public final static String PLATFORM_WANGMAI = "50";

    /**
     * Codes 51 through 59 are not assigned to any constant here, and the run picks up again at 60.
     */
    public final static String PLATFORM_JUZHANG = "60";
    public final static String PLATFORM_TUIA = "61";
    public final static String PLATFORM_BIANXIANMAO = "62";
    public final static String PLATFORM_YIMA = "63";
    public final static String PLATFORM_BAIYUN = "64";

    public final static String PLATFORM_TGADSDK = "955";

    public final static String PLATFORM_GUAIMAO ="101";

    /**
     * Its value of 1000 lies outside every range that the named platform codes use.
     */
    public final static String PLATFORM_REQUIREPERMISSIONS="1000";

    /**
     * Holds 35 lowercase names in an order unrelated to the codes above. The entry "baidu" is the
     * same string that TGSDKADBaidu.name() returns. Not every code has a name here; for example,
     * no entry matches PLATFORM_HEYZAP. Only the array reference is final, so any caller can still
     * reassign its elements.
     */
    public static final String[]ADSDK_NAMES = new String[]{
            "vungle","chartboost","adcolony","unityads","applovin",
            "leadbolt","inmobi","facebook","mobvista","appnext",
            "oneway","admob","centrixlink","tapjoy","tgadsdk",
            "yumi","lanmei","youlan","ironsource","zplayads",
            "altavel", "youappi", "guangdiantong", "adsailer", "durian",
            "shenqiad","centrixlinkrtb","bytedance","batmobi","yowx",
            "baidu", "yoads","sigmob","startapp","wangmai"};
}
