package com.ixderia.sgsdk.tgsdklib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects device, screen, telephony and memory details as string maps, plus a JSON list of
 * installed apps.
 */
public class DeviceInfo {

	/**
	 * All-or-nothing: returns null if any group is null or empty, or on any exception. A device
	 * with no TelephonyManager gives an empty phone map, and so null here.
	 */
	static HashMap<String, String> collectDeviceInfo(Context context){
		HashMap<String, String> params = null;
		try {
			params = new HashMap<String, String>();
			final Map<String, String> deviceInfo = buildDeviceInfo();
			if(deviceInfo == null || deviceInfo.isEmpty()){
				return null;
			}else{
				params.putAll(deviceInfo);
			}
			final Map<String, String> screenInfo = collectScreenInfo(context);
			if(screenInfo == null || screenInfo.isEmpty()){
				return null;
			}else{
				params.putAll(screenInfo);
			}
			final Map<String, String> phoneInfo = collectPhoneInfo(context);
			if(phoneInfo == null || phoneInfo.isEmpty()){
				return null;
			}else{
				params.putAll(phoneInfo);
			}
			
			final Map<String, String> memoryInfo = collectMemoryInfo(context);
			if(memoryInfo == null || memoryInfo.isEmpty()){
				return null;
			}else{
				params.putAll(memoryInfo);
			}
		} catch (Exception e) {
			params = null;
		}
		return params;
	}
	
	/**
	 * Any exception discards the whole map, so one failing read loses every device field.
	 */
	private static Map<String, String> buildDeviceInfo(){
		Map<String, String> deviceParams = null;
		try {
			deviceParams = new HashMap<String, String>();
			deviceParams.put("devicephonetype", android.os.Build.MODEL);
			
			deviceParams.put("systemname", "android");
			deviceParams.put("systemversion", android.os.Build.VERSION.RELEASE);
			deviceParams.put("kernelversion", readKernelVersion());
			deviceParams.put("hardwardtype", Build.HARDWARE);
			deviceParams.put("osname", Build.HOST);
			deviceParams.put("nuclearcount", String.valueOf(countCpuCores()));
		} catch (Exception e) {
			deviceParams = null;
		}
		return deviceParams;
	}
	
	/**
	 * Matches names that are "cpu" followed only by digits, such as cpu0 or cpu12, so cpufreq or
	 * cpuidle are not counted. A bare "cpu" also passes, since the loop then has nothing to check.
	 */
	private static final FileFilter cpuDirFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			try {
				final String path = pathname.getName();
				if(path.startsWith("cpu")){
					for(int i = 3; i < path.length(); i++){
						if(path.charAt(i) < '0' || path.charAt(i) > '9'){
							return false;
						}
					}
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}
	};
	
	private static int countCpuCores(){
		int cores = 0;
		try {
			File dir = new File("/sys/devices/system/cpu/");
			// listFiles returns null when the directory cannot be read; the resulting exception is
			// caught and 0 is returned.
			File[] files = dir.listFiles(cpuDirFilter);
			cores = files.length;
		} catch (Throwable e) {
		}
		return cores;
	}
	
	private static Map<String, String> collectPhoneInfo(Context context){
		Map<String, String> phoneParams = null;
		try {
			phoneParams = new HashMap<String, String>();
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager==null){
				return phoneParams;
			}
			// SIM country and operator are read only when the SIM is ready; otherwise those keys
			// are absent.
			if(isSimReady(telephonyManager)){
				phoneParams.put("isocountrycode", telephonyManager.getSimCountryIso());
				phoneParams.put("mobilecountrycode", telephonyManager.getSimOperator());
				phoneParams.put("phoneoperatorname", telephonyManager.getSimOperatorName());
			}
			// Reports "1" only when mobile data is connected; every other state gives "0".
			phoneParams.put("connectionnetwork", String.valueOf(telephonyManager.getDataState()==TelephonyManager.DATA_CONNECTED?1:0));
		} catch (Throwable e) {
			phoneParams = null;
		}
		return phoneParams;
	}
	
	private static Map<String, String> collectMemoryInfo(Context context){
		Map<String, String> memoryInfo = null;
		try {
			memoryInfo = new HashMap<String, String>();
			ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if(actManager!=null){
				//内存
				ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
				actManager.getMemoryInfo(info);
				memoryInfo.put("memorytotalsize", formatSize(info.totalMem));
				memoryInfo.put("memoryfreesize", formatSize(info.availMem));
				//存储空间
				File file = Environment.getExternalStorageDirectory();
				StatFs statFs = new StatFs(file.getPath());
				long totalBlocks, availBlocks, blockSize;
				// The long getters exist from API 18; older releases only have int versions. These
				// are widened to long here, so the products below are computed in long.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
					totalBlocks = statFs.getBlockCountLong();
					availBlocks = statFs.getAvailableBlocksLong();
					blockSize = statFs.getBlockSizeLong();
				}else{
					totalBlocks = statFs.getBlockCount();
					availBlocks = statFs.getAvailableBlocks();
					blockSize = statFs.getBlockSize();
				}
				// e.g. 1000000 free blocks × 4096 bytes = 4096000000 bytes → "3.81GB".
				memoryInfo.put("diskfreesize", formatSize(availBlocks * blockSize));
				memoryInfo.put("disktotalsize", formatSize(totalBlocks * blockSize));
			}
		} catch (Throwable e) {
			memoryInfo = null;
		}
		return memoryInfo;
	}
	
	private static Map<String, String> collectScreenInfo(Context context){
		Map<String, String> screenInfo = null;
		try {
			screenInfo = new HashMap<String, String>();
			screenInfo.put("screenbrightness", String.valueOf(getScreenBrightness(context)));
			ScreenInfo si = new ScreenInfo(context);
			screenInfo.put("screenwidth", String.valueOf(si.getWidth()));
			screenInfo.put("screenheight", String.valueOf(si.getHeight()));
			screenInfo.put("screendpi", String.valueOf(si.getDpi()));
			screenInfo.put("screenresolution", si.getResolution());
		} catch (Throwable e) {
			screenInfo = null;
		}
		return screenInfo;
	}
	
	/**
	 * Maps the 0–255 system setting to a fraction, e.g. 128 → 0.502. 0 is raised to 1, so the
	 * result is never 0. -1 gives 1/255, and a read failure returns -1.
	 */
	private static float getScreenBrightness(Context context) {
        try {
            int value = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            if (value == -1) {
                return 0.003921569f;
            }
            if (value == 0) {
                value = 1;
            }
            return value / 255.0f;
        } catch (Throwable e) {
        }
        return -1;
    }
	
	/**
	 * If the WindowManager is missing, size and metrics stay null and every getter returns 0.
	 */
	private static class ScreenInfo {
		private Point size;
		private DisplayMetrics metrics;
		
		private ScreenInfo (Context context) {
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (manager != null) {
				size = new Point();
				manager.getDefaultDisplay().getSize(size);
				metrics = new DisplayMetrics();
				manager.getDefaultDisplay().getMetrics(metrics);
			}
		}
		
		private int getDpi() { return metrics == null ? 0 : metrics.densityDpi; }
		private int getHeight() { return size != null ? size.y : 0; }
		/**
		 * Height comes first, e.g. "1920_1080" for a 1080×1920 portrait size.
		 */
		private String getResolution() { return String.valueOf(getHeight()) + "_" + getWidth(); }
		private int getWidth() { return size != null ? size.x : 0; }
	}
	
	private static boolean isSimReady(TelephonyManager manager) {
        try {
            return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            return false;
        }
	}
	
	/**
	 * Integer division truncates at each step, e.g. 3221225472 bytes → 3145728 KB → 3072 MB →
	 * 3072*100/1024 = 300 → "3.00GB". 500 MB prints as "500.0MB".
	 */
	private static String formatSize(long size){
		try {
			if(size < 1024){
				return String.valueOf(size)+"B";
			}
			size /= 1024;
			if(size < 1024){
				return String.valueOf(size)+"KB";
			}
			size /= 1024;
			if(size < 1024){
				size *= 100;
				return String.valueOf(size/100) + "." + String.valueOf(size%100) +"MB";
			}
			
			size = size * 100 / 1024;
			return String.valueOf(size/100) + (size%100 < 10 ? ".0" : ".") + String.valueOf(size%100) +"GB";
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * Returns the token after the first "version " in /proc/version, e.g. "Linux version 4.9.0
	 * (builder@host) ..." → "4.9.0". Lines are joined without separators. Returns "" when the file
	 * cannot be read or no space follows the token.
	 */
	private static String readKernelVersion(){
		String kernelVersion = "";
        InputStream inputStream = null;       
        try {
        	inputStream = new FileInputStream("/proc/version");
        } catch (FileNotFoundException e) {e.printStackTrace();}
        if(inputStream==null){
        	return kernelVersion;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 8192);
        StringBuffer info = new StringBuffer();
        try {
        	String line = null;
        	while((line = reader.readLine())!=null){
        		info.append(line);
        	}
        } catch (IOException e) {
        	info = null;
		}finally{
			try {
				reader.close();
				inputStream.close();
			} catch (IOException e) {e.printStackTrace();}
		}
        if((info != null) && (info.length() > 0)){
            try {
                int startIndex = info.indexOf("version ") + "version ".length();
                info = new StringBuffer(info.substring(startIndex));
                int endIndex = info.indexOf(" ");
                kernelVersion = info.substring(0, endIndex);
            } catch (Throwable throwable) { }
        }
		return kernelVersion;
	}

	/**
	 * Returns {"apks":[{name, package, versioncode, versionname}, ...]}, or null when the package
	 * list is empty or the outer step fails. A package that fails is skipped on its own.
	 */
	static JSONObject getInstalledApps(Context context) {
		JSONArray apps = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			PackageManager packageManager = context.getPackageManager();
			List<PackageInfo> packages = packageManager.getInstalledPackages(0);
			if (null == packages || packages.size() == 0) {
				return null;
			}
			for (int i = 0; i < packages.size(); i++) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject();
					PackageInfo packageInfo = packages.get(i);
					android.content.pm.ApplicationInfo ai = packageInfo.applicationInfo;
					if((ai.flags&ApplicationInfo.FLAG_SYSTEM)>0 && (ai.flags&ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)==0){
						//跳过未更新过的系统应用
						continue;
					}
					jsonObject.put("name", ai.loadLabel(packageManager).toString());
					jsonObject.put("package", packageInfo.packageName);
					jsonObject.put("versioncode", packageInfo.versionCode);
					jsonObject.put("versionname", packageInfo.versionName);
				} catch (Exception e) {
					jsonObject = null;
				}
				if (null != jsonObject) {
					apps.put(jsonObject);
				}
			}
			obj.put("apks", apps);
			return obj;
		} catch (Exception e) {
		}
		return null;
	}
}
