/*
 * Checks installed packages, reads the package name and label from APK files, and opens the system
 * installer on an APK; archiveInfo is the shared lookup, which gives null for missing or
 * unreadable files.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.altavel.adsdk.AltaVelFileProvider;

import java.io.File;

/**
 * Installed packages and downloaded APK files.
 */
public class AppUtils {
    /**
     * Authority of AltaVelFileProvider in the manifest.
     */
    public static String installChannel = "com.altavel.adsdk.fileprovider";

    /**
     * True when one of the comma-separated packages is installed.
     */
    public static boolean isAppInstalled(Context context, String packages) {
        if (Utils.isEmpty(packages)) return false;
        // For example, "a.b, c.d" checks a.b and then c.d after trimming; the first installed one
        // ends the loop with true.
        for (String pkg : packages.split(",")) {
            try {
                context.getPackageManager().getPackageInfo(pkg.trim(), 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return false;
    }

    /**
     * The package an APK file holds, or "" when the file is missing or not (yet) a whole APK.
     */
    public static String getArchivePackageName(String apkPath, Context context) {
        PackageInfo info = archiveInfo(apkPath, context);
        return info == null ? "" : info.packageName;
    }

    public static String getArchiveAppLabel(String apkPath, Context context) {
        PackageInfo info = archiveInfo(apkPath, context);
        if (info == null || info.applicationInfo == null) return "";
        ApplicationInfo app = info.applicationInfo;
        // An archive's ApplicationInfo does not point at the file, and loadLabel reads the label
        // from the APK's resources, so both source paths are set first.
        app.sourceDir = apkPath;
        app.publicSourceDir = apkPath;
        CharSequence label = app.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    private static PackageInfo archiveInfo(String apkPath, Context context) {
        // Checking isFile first avoids parsing a missing path or a directory. A partial or broken
        // APK gives null, either from the parse or from a caught exception.
        if (Utils.isEmpty(apkPath) || !new File(apkPath).isFile()) return null;
        try {
            return context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        } catch (Throwable e) {
            return null;
        }
    }

    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This flag is needed to start an activity from a context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(buildInstallIntent(context, apkPath, intent, installChannel));
    }

    /**
     * Points the intent at the APK: through AltaVelFileProvider from Android 7 on, else as a file URI.
     */
    public static Intent buildInstallIntent(Context context, String apkPath, Intent intent, String authority) {
        File file = new File(apkPath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = AltaVelFileProvider.getUriForFile(context, authority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }
}
