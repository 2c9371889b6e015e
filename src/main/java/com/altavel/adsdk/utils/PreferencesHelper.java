/*
 * Keeps all SDK values in one private SharedPreferences file, reached through a process-wide
 * singleton. Per-key values use a prefix plus the key, such as "failCount_" + key, so each slot or
 * tag gets its own entry. Every write uses apply(), which updates memory at once and saves to disk
 * in the background. Cached video tags are held as one comma-joined string.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved values: ids, request failure counters and retry rules per key, cached video
 * tags, and the install/activation report URLs per key.
 */
public class PreferencesHelper {
    private static PreferencesHelper instance;
    private final SharedPreferences sp;

    private PreferencesHelper(Context context) {
        // The application context is taken so the singleton does not keep an activity alive.
        sp = context.getApplicationContext().getSharedPreferences("altavel_adsdk", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads calling first at the same time still share one instance; the
     * context passed on later calls is ignored.
     */
    public static synchronized PreferencesHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesHelper(context);
        }
        return instance;
    }

    public void setAccountId(String accountId) {
        sp.edit().putString("accountId", accountId).apply();
    }

    public String getDeviceId() {
        return sp.getString("deviceId", "");
    }

    public void setDeviceId(String deviceId) {
        sp.edit().putString("deviceId", deviceId).apply();
    }

    public int getFailCount(String key) {
        // Returns 0 for a key that was never written.
        return sp.getInt("failCount_" + key, 0);
    }

    public void setFailCount(String key, int count) {
        sp.edit().putInt("failCount_" + key, count).apply();
    }

    public String getFailTime(String key) {
        // Holds text in whatever format the caller wrote; an empty string means no failure time
        // was recorded.
        return sp.getString("failTime_" + key, "");
    }

    public void setFailTime(String key, String time) {
        sp.edit().putString("failTime_" + key, time).apply();
    }

    public void setRetryLimit(String slotId, int limit) {
        sp.edit().putInt("retryLimit_" + slotId, limit).apply();
    }

    public void setRetryInterval(String slotId, int hours) {
        sp.edit().putInt("retryInterval_" + slotId, hours).apply();
    }

    /** Failures allowed in a row for a slot before requests stop (5 until a reply says). */
    public int getRetryLimit(String slotId) {
        return sp.getInt("retryLimit_" + slotId, 5);
    }

    /** Hours without requests after too many failures (1 until a reply says). */
    public int getRetryInterval(String slotId) {
        return sp.getInt("retryInterval_" + slotId, 1);
    }

    public String[] getVideoCacheTags() {
        String tags = sp.getString("videoCacheTags", "");
        // An empty stored value yields an empty array, because "".split(",") would give one empty
        // tag.
        return tags.isEmpty() ? new String[0] : tags.split(",");
    }

    public void saveVideoCacheTag(String tag) {
        String tags = sp.getString("videoCacheTags", "");
        // Wrapping both sides in commas matches whole tags only. With "ab,c" stored, tag "b"
        // becomes ",b,", which is not found in ",ab,c,", so it is appended.
        if (!("," + tags + ",").contains("," + tag + ",")) {
            sp.edit().putString("videoCacheTags", tags.isEmpty() ? tag : tags + "," + tag).apply();
        }
    }

    public long getVideoCacheTime(String tag) {
        // 0 means no time was saved for this tag.
        return sp.getLong("videoCacheTime_" + tag, 0L);
    }

    public void setVideoCacheTime(String tag, long millis) {
        sp.edit().putLong("videoCacheTime_" + tag, millis).apply();
    }

    public void saveInstallSuccUrls(String key, String urls) {
        sp.edit().putString("installSucc_" + key, urls).apply();
    }

    public void saveAppActiveUrls(String key, String urls) {
        sp.edit().putString("appActive_" + key, urls).apply();
    }

    public void recordAdLoaded() {
        // Saves the current wall-clock time in milliseconds.
        sp.edit().putLong("adLoadedTime", System.currentTimeMillis()).apply();
    }
}
