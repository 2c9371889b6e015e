package com.altavel.adsdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/** The device's IMEIs, one per SIM slot, as far as the app may read them. */
public class Imei {
    public ArrayList<String> getImeiList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            for (int i = 0; i < tm.getPhoneCount(); i++) {
                String imei = tm.getImei(i);
                if (imei != null && !list.contains(imei)) {
                    list.add(imei);
                }
            }
        } catch (Throwable ignored) {
        }
        return list;
    }
}
