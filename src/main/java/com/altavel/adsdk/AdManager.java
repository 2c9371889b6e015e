/*
 * Runs the SDK's one-time setup behind an eagerly created singleton. init removes the
 * external-storage Altavel folder once it has gone unmodified for more than 16 whole days, then
 * makes sure the Data and Download folders exist. It then initialises geo, app and device info,
 * configures the SDK with the account id and stores that id in preferences. Every failure inside
 * init is swallowed.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;

import java.io.File;

public final class AdManager {
    public static long lastCheckTime;
    public static long lastCleanTime;
    /**
     * Created when the class loads, so getInstance needs no locking and always returns the same
     * object.
     */
    private static AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    private boolean initialized = false;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void init(Context context, String accountId) {
        try {
            // A later call returns early only if an earlier call finished and
            // DeviceInfo.deviceJson is set. initialized becomes true even when a step throws, so a
            // run that left deviceJson null is repeated on the next call.
            if (initialized && DeviceInfo.deviceJson != null) {
                return;
            }
            try {
                // 超过16天未修改的目录整体删除
                File f = new File(Environment.getExternalStorageDirectory()
                        .toString() + File.separator + "Altavel");
                if (f.exists()) {
                    long l = f.lastModified();
                    // 86400000 ms is one day, and integer division drops the fraction. A folder
                    // last changed 16.9 days ago gives 16, which is not above 16, so it is kept;
                    // it is removed only at 17 whole days or more.
                    if (((System.currentTimeMillis() - l) / 86400000L) > 16L) {
                        Utils.deleteFile(f, true);
                    }
                }

            } catch (Throwable e) {
                Log.e("AdManager", "change filepath err ");
            }

            // cache folder
            File dataFolder = new File(Environment.getExternalStorageDirectory()
                    .toString() + File.separator + "Altavel/Data/");
            if (!dataFolder.exists()) {
                dataFolder.mkdirs();
            }

            // download folder
            File downloadFolder = new File(Environment.getExternalStorageDirectory()
                    .toString() + File.separator + "Altavel/Download/");
            if (!downloadFolder.exists()) {
                downloadFolder.mkdirs();
            }
            GeoInfo.init(context);
            AppInfo.init(context);
            DeviceInfo.collectDeviceInfo(context);
            ConfigureModule.configure(context, accountId);
            PreferencesHelper.getInstance(context).setAccountId(accountId);

        } catch (Throwable ignored) {

        }

        initialized = true;

    }

    /**
     * Empty hook that AdNative calls after each accepted ad.
     */
    static void onAdLoaded() {
    }


    /**
     * Empty hook that AdNative calls after each click has been handled.
     */
    static void cleanCache() {
    }

    public static void reset() {
    }

}
