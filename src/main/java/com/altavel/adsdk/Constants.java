/*
 * Holds mutable static settings: a debug flag, three endpoint base URLs, an SDK version, the JSON
 * key AppInfo uses for its flag, and a mode value.
 */
package com.altavel.adsdk;

public class Constants {

    public static boolean debug = false;
    public static String  adUrl = "https://v.adsdk.example";
    public static String  apiUrl = "https://api.adsdk.example";
    public static String  configUrl = "https://q.adconfig.example/q/hq.php?";

    public static int sdkVersion = 23;

    public static  String gdtFlag = "isgdt";

    public static int mode = 0;

}
