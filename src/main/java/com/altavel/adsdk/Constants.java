package com.altavel.adsdk;

public class Constants {

    public static boolean debug = false;
    public static String  adUrl = "http://v.adsdk.example";
    public static String  apiUrl = "http://api.adsdk.example";
    public static String  configUrl = "http://q.adconfig.example/q/hq.php?";

    public static int sdkVersion = 23;

    public static  String gdtFlag = "isgdt";

    public static int mode = 0;

}
