package com.altavel.adsdk;

public class Constants {

    public static boolean debug = false;
    public static String  videoHost = "http://v.adsdk.example";
    public static String  apiHost = "http://api.adsdk.example";

    public static int sdkVersion = 23;

    public static  String gdtFlag = "isgdt";

    public static int mode = 0;

}
