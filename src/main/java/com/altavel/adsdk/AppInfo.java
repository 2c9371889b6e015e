/*
 * Gathers the host app's name, package, version and first install time into static fields and into
 * the JSON object info, which ad requests send as "app". init does its work only once; later calls
 * return true at once.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class AppInfo {
	/**
	 * 应用名称
	 */
	public static String appName = "";
	/**
	 * 版本号
	 */
	public static int versionCode;
	/**
	 * 版本名
	 */
	public static String versionName = "";
	/**
	 * 包名
	 */
	public static String packageName = "";
	/**
	 * 首次安装时间
	 */
	public static long firstInstallTime;
	/**
	 * Cache目录路径
	 */
	public static String cacheDir;
	/**
	 * Files目录路径
	 */
	public static String filesDir;

	/**
	 * 应用信息
	 */
	public static JSONObject info;
	/**
	 * 判断是否初始化过
	 */
	private static boolean initialized = false;

	/**
	 * 初始化appInfo
	 */
	public final static boolean init(Context context) {
		// Only the first call does the work, and the flag is set even when the package lookup
		// failed, so a failed lookup is never retried.
		if (initialized) {
			return initialized;
		}
		PackageManager pm = context.getPackageManager();
		try {
			appName = context.getApplicationInfo().loadLabel(pm).toString();
			packageName = context.getPackageName();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			firstInstallTime = packageInfo.firstInstallTime;
			// info stays null if the lookup fails before this line, or holds only the keys put
			// before a failure.
			info = new JSONObject();
			info.put("an", appName);
			info.put("pkg", packageName);
			info.put("ver", versionName);
			info.put("vc", versionCode);
			info.put("ist", firstInstallTime);
			// 标记 gdt 字段
			info.put(Constants.gdtFlag,1);


		} catch (Exception e) {

		}

		cacheDir = context.getCacheDir().getAbsolutePath();
		filesDir = context.getFilesDir().getAbsolutePath();
		initialized = true;
		return initialized;

	}
}
