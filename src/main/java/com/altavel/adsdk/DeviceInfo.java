package com.altavel.adsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.altavel.adsdk.utils.MD5;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public final class DeviceInfo {
    public static int screenWidth;
    public static int screenHeight;
    public static int screenDensityDpi;
    public static JSONObject deviceJson;
    public static PreferencesHelper preferences;
    public static String userAgent = "";
    public static String macAddress = "";
    public static boolean simReady;
    private static String operatorName = "";
    private static String ssid = "";
    private static String bssid = "";
    private static String deviceId = "";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void collectDeviceInfo(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } else {
            userAgent = getUserAgent();
        }
        TelephonyManager tm;
        WifiManager wifi;

        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        ArrayList<String> ime = null;
        try {
            ime = new Imei().getImeiList(context);
        } catch (Exception ignore) {
        }
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        macAddress = getMacAddress();
        bssid = wifiInfo.getBSSID();
        ssid = wifiInfo.getSSID().replaceAll("\"", "");
        String icc = "";
        String iccId = "";
        try {
            icc = tm.getSubscriberId();
            iccId = tm.getSimSerialNumber();
        } catch (Throwable ignore) {
        }
        try {
            if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                simReady = true;
            }
        } catch (Throwable ignore) {
        }

        String osVersion = Build.VERSION.RELEASE;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        }
        DeviceInfo.screenWidth = dm.widthPixels;
        DeviceInfo.screenHeight = dm.heightPixels;
        DeviceInfo.screenDensityDpi = dm.densityDpi;
        float density = dm.density;
        String modelNumber = android.os.Build.MODEL.replaceAll("_", "!");
        String brand = android.os.Build.BRAND;
        int net = getNetworkType(context);
        String opt = getOperator(context);
        String androidid = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        preferences = PreferencesHelper.getInstance(context);
        deviceId = preferences.getDeviceId();

        if (Utils.isEmpty(deviceId)) {
            File sys = null;
            try {
                sys = new File(getExternalStoragePath() + "/Android/.sys");
                String t = readFile(sys);
                try {
                    deviceId = t.trim();
                } catch (Exception ignore) {
                }
                if (Utils.isEmpty(deviceId)) {
                    try {
                        deviceId = MD5.getMD5(ime.get(0) + macAddress + androidid);
                    } catch (Throwable ignore) {
                        deviceId = MD5.getMD5(macAddress + androidid);
                    }
                }
                if (null != deviceId) {
                    deviceId = deviceId.replace("-", "").trim();
                }
                if (null != deviceId && 32 < deviceId.length()) {
                    deviceId = deviceId.substring(0, 32);
                }
                preferences.setDeviceId(deviceId);
                writeFile(sys, deviceId);
            } catch (Exception ignore) {
            }

        }
        try {
            deviceJson = new JSONObject();
            deviceJson.put("dvt", 1);
            deviceJson.put("did", deviceId);
            try {
                if (1 == ime.size()) {
                    deviceJson.put("ime", ime.get(0));
                } else if (2 <= ime.size()) {
                    deviceJson.put("ime", ime.get(0));
                    deviceJson.put("ime2", ime.get(1));
                }
            } catch (Throwable ignore) {
                deviceJson.put("ime", "");
                deviceJson.put("ime2", "");
            }
            if (Utils.isEmpty(icc)) {
                deviceJson.put("icc", "");
            } else {
                deviceJson.put("icc", icc);
            }
            if (Utils.isEmpty(iccId)) {
                deviceJson.put("iccid", "");
            } else {
                deviceJson.put("iccid", iccId);
            }
            if (Utils.isEmpty(icc)) {
                deviceJson.put("imsi", "");
            } else {
                deviceJson.put("imsi", icc);
            }
            deviceJson.put("plt", "1");
            deviceJson.put("ov", osVersion);
            deviceJson.put("dpi", density);
            deviceJson.put("swidth", screenWidth);
            deviceJson.put("sheight", screenHeight);
            deviceJson.put("mdl", modelNumber);
            deviceJson.put("brd", brand);
            deviceJson.put("aid", androidid);
            deviceJson.put("lg", java.util.Locale.getDefault().getLanguage());
            deviceJson.put("net", net);
            deviceJson.put("opt", opt);
            try {
                deviceJson.put("tver", "t" + context.getApplicationInfo().targetSdkVersion + "_b" + Build.VERSION.SDK_INT);
                deviceJson.put("sn", Utils.getSerialNumber());
            }catch (Throwable ignore){
            }
            if (TextUtils.isEmpty(macAddress)) {
                deviceJson.put("mac", "");
            } else {
                deviceJson.put("mac", macAddress);
            }

            deviceJson.put("si", simReady ? 1 : 0);
            deviceJson.put("bssid", bssid);
            deviceJson.put("ssid", ssid);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                deviceJson.put("ua", userAgent);
            } else {
                deviceJson.put("ua", userAgent);
            }

            deviceJson.put("storesize", getStorageSize(context));
        } catch (Exception e) {
        }
    }

    private static String getMacAddress() {
        try {
            StringBuffer tmp = new StringBuffer();

            NetworkInterface i = NetworkInterface.getByName("eth1");
            if (null == i) {
                i = NetworkInterface.getByName("wlan0");
            }
            if (null == i) {
                return "02:00:00:00:00:02";
            }
            byte[] mac = i.getHardwareAddress();
            int len = mac.length;
            for (int j = 0; j < len; j++) {
                tmp.append(String.format("%02X:", mac[j]));
            }
            if (tmp.length() > 0) {
                tmp.deleteCharAt(tmp.length() - 1);
            }
            return tmp.toString();
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:02";
    }

    public static int getDateCode() {
        Calendar cd = Calendar.getInstance();
        return Integer.parseInt("" + cd.get(Calendar.YEAR) + cd.get(Calendar.DAY_OF_YEAR));
    }

    @SuppressWarnings("deprecation")
    private synchronized static String getStorageSize(Context context) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long totalBlock = stat.getBlockCount();
        return totalBlock * blockSize + "_" + availableBlocks * blockSize;
    }

    private synchronized static String getUserAgent() {
        Locale locale = Locale.getDefault();
        StringBuffer buffer = new StringBuffer();

        String version = Build.VERSION.RELEASE;
        if (version.length() > 0) {
            buffer.append("Mozilla/" + version);
            buffer.append("(Linux; Android " + version);
        } else {
            buffer.append("Mozilla/1.0");
            buffer.append("(Linux; Android " + version);
        }

        String language = locale.getLanguage();
        buffer.append("; ");
        if (language != null) {
            buffer.append(language.toLowerCase());
            String country = locale.getCountry();
            if (country != null) {
                buffer.append("-");
                buffer.append(country.toLowerCase());
            }
        } else {
            buffer.append("en");
        }

        if ("REL".equals(Build.VERSION.CODENAME)) {
            String model = Build.MODEL;
            if (model.length() > 0) {
                buffer.append("; ");
                buffer.append(model);
            }
        }

        String id = Build.ID;
        if (id.length() > 0) {
            buffer.append(" Build/");
            buffer.append(id);
            buffer.append(")AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/45.0.2454.95 Mobile Safari/537.36");
        }

        return buffer.toString();
    }

    public class NetworkState {
    }

    public static String readFile(File fileName) {
        String content = null;
        FileReader reader = null;
        try {
            reader = new FileReader(fileName);
            StringBuffer fileTxt = new StringBuffer();
            char[] buff = new char[1024];
            int length = 0;
            while ((length = reader.read(buff)) != -1) {
                fileTxt.append(buff, 0, length);
            }
            content = fileTxt.toString();

            reader.close();
        } catch (Exception ignore) {
        }

        return content;

    }

    public static void writeFile(File filePath, String content) {
        try {
            if (filePath.exists()) {
                filePath.delete();
            }
            filePath.createNewFile();
            FileWriter fw = new FileWriter(filePath);
            fw.write(content);
            fw.close();
        } catch (Exception ignore) {
        }
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getOperator(Context context) {
        if (!TextUtils.isEmpty(operatorName)) {
            return operatorName;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_CDMA
                    && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                operatorName = telephonyManager.getNetworkOperator();
            } else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                operatorName = telephonyManager.getSimOperator();
            }
        }
        return operatorName;
    }

    public static int getNetworkType(Context context) {
        if (context == null) {
            return 0;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            String type = info.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                return 1;
            } else if (type.equalsIgnoreCase("MOBILE")) {
                return getMobileNetworkType(context);
            }
        } else {
            return 0;
        }
        return 0;
    }

    // Maps the telephony network type to a generation code: 2, 3 or 4.
    private static int getMobileNetworkType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return 3;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return 3;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 3;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return 3;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return 3;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 2;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return 2;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return 2;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 2;
        }
    }
}
