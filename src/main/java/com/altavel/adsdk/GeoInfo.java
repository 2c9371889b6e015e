package com.altavel.adsdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;

/** The "geo" part of ad requests: the last known location, when the app may read it. */
public class GeoInfo {
    public static JSONObject geoJson = new JSONObject();

    public static void init(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    geoJson.put("lat", l.getLatitude());
                    geoJson.put("lon", l.getLongitude());
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
