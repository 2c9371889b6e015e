package com.altavel.adsdk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.altavel.adsdk.download.DownloadCallback;
import com.altavel.adsdk.download.DownloadManager;
import com.altavel.adsdk.download.DownloadRequest;
import com.altavel.adsdk.download.Priority;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.AppUtils;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.NetworkUtil;
import com.altavel.adsdk.utils.NotificationUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.Utils;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 文件下载服务，对应的下载库位于com.altavel.adsdk.download包
 */
public class DownloadService extends Service implements DownloadCallback {
    private static DownloadManager downloadManager;
    /**
     * 下载后请求ID 对应 下载记录ID
     */
    private static volatile HashMap<Integer, Long> requestToRecordId = new HashMap<>();
    public final static String downloadDir = Environment.getExternalStorageDirectory().toString() + File.separator + "Altavel/Download/";//下载目录
    private static HashMap<Long, Integer> recordStatusById = new HashMap<>();
    private static ThreadPoolExecutor notifyExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
    private NotificationManager notificationManager;
    private NetworkChangeReceiver networkReceiver;
    private PackageAddReceiver packageReceiver;
    private NotificationUtils notificationUtils;
    long lastRecordId = -1;
    ArrayList<Long> downloadingIds = new ArrayList<>();

    private boolean firstPhase = true;
    private boolean firstRequest = true;
    private int retryTimes = 1;
    private int phaseCount = 1;
    private int hideTipFlag = 0;
    private String pkgName = "";

    private ThreadPoolExecutor singleExecutor;

    public DownloadService() {
        if (singleExecutor == null)
            singleExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (downloadManager == null)
            downloadManager = new DownloadManager.Builder().context(this).threadPoolSize(3).build();
        registerNetworkReceiver();
        registerPackageReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (networkReceiver != null)
            unregisterReceiver(networkReceiver);
        if (packageReceiver != null)
            unregisterReceiver(packageReceiver);
    }

    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, filter);
        }
    }

    private void registerPackageReceiver() {
        if (packageReceiver == null) {
            packageReceiver = new PackageAddReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_INSTALL);
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            registerReceiver(packageReceiver, filter);

        }
    }

    @Override
    public int onStartCommand(Intent intent, int startFlags, int startId) {
        if (intent == null) return super.onStartCommand(intent, startFlags, startId);
        try {
            if (intent.hasExtra("hidedtip"))
                hideTipFlag = intent.getIntExtra("hidedtip", 0);
            if (intent.hasExtra("pkg"))
                pkgName = intent.getStringExtra("pkg");
            String act = intent.getStringExtra("action");
            if (intent.hasExtra("dtimes"))
                retryTimes = intent.getIntExtra("dtimes", 0);
            if ("b".equals(act)) {
                long id = intent.getLongExtra("id", -1);
                Record record = DatabaseUtils.getRecord(this, id);
                boolean canInstall = false;
                String pn = "";
                if (record != null) {
                    pn = AppUtils.getArchivePackageName(record.getFilePath(), this);
                    canInstall = isRecordReady(pn, record);
                    if (canInstall) {
                        Record update = new Record();
                        update.setPackageName(pn);
                        update.setFilePath(record.getFilePath());
                        update.setDateCode(DeviceInfo.getDateCode());
                        DatabaseUtils.updateRecord(this, update, id);
                    }
                }
                if (canInstall) {
                    try {
                        AppUtils.installApk(this, record.getFilePath());
                        showDownloadCompleteNotification(this, pn, record.getFilePath(),record.getAppName(),record.getIconUrl(),record.getHash());
                        if(!Utils.isEmpty(record.getDownloadedReportUrls())){
                            new ReportRule.Builder()
                                    .setUrls(Utils.splitToList(record.getDownloadedReportUrls()))
                                    .setReportType(530)//下载完成上报
                                    .build().report();
                        }
                        for (int i = 0; i < downloadingIds.size(); i++) {
                            if (downloadingIds.get(i) == id) {
                                downloadingIds.remove(i);
                            }
                        }
                    } catch (Throwable e) {
                        Log.e(getClass().getName(), "try catch -->openapk err.", e);
                    }
                    return super.onStartCommand(intent, startFlags, startId);
                }
                if (record != null) {
                    DownloadRequest request = new DownloadRequest.Builder().url(record.getDownloadUrl()).downloadCallback(this).retryTime(1).retryInterval(5, TimeUnit.SECONDS).progressInterval(2, TimeUnit.SECONDS).priority(Priority.HIGH).build();
                    if(intent.getBooleanExtra("isdown",true)) {
                        int rid = downloadManager.add(request);
                        addDownloadingId(id);
                        requestToRecordId.put(rid, id);
                    }
                }
            } else if ("d".equals(act)) {
                if (intent.hasExtra("extra")) {
                    Bundle extras = intent.getBundleExtra("extra");
                    String pkgName = extras.getString("pkg");
                    cancelNotification(this, pkgName);
                    Record record = DatabaseUtils.getRecordByPackage(this, pkgName);
                    if (record != null) {
                        if (!Utils.isEmpty(record.getInstallSuccUrls())) {
                            ArrayList<String> urls = Utils.splitToList(record.getInstallSuccUrls());
                            new ReportRule.Builder()
                                    .setUrls(urls)
                                    .setReportType(532)//安装完成上报
                                    .build().report();
                        }
                        if (!Utils.isEmpty(record.getAppActiveUrls())){
                            final ArrayList<String> urlList = Utils.splitToList(record.getAppActiveUrls());
                            if (urlList.size() > 0) {
                                try {
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Intent intent = getPackageManager().getLaunchIntentForPackage(pkgName);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                                startActivity(intent);
                                                new ReportRule.Builder()
                                                        .setUrls(urlList)
                                                        .setReportType(531)
                                                        .build().report();
                                            } catch (Throwable e) {
                                                Log.d(getClass().getName(), "try caty->send_appactive_err:" + e.getMessage());
                                            }
                                        }
                                    }, 2500);
                                } catch (Throwable e) {
                                    Log.d(getClass().getName(), "try caty->send_appactive_err:" + e.getMessage());
                                }
                            }
                        }
                        showInstallNotification(this, pkgName,record.getFilePath(),record.getAppName(),record.getIconUrl());
                    }
                }
            } else if (act == null) {// 重启（altavel_action_start_up）：续传未完成的下载
                singleExecutor.execute(restoreTask);
            }
        } catch (Throwable e) {
        }
        return super.onStartCommand(intent, startFlags, startId);
    }

    private boolean isRecordReady(String pn, Record record) {
        //验证本地安装包文件是否存在
        if (TextUtils.isEmpty(record.getFilePath()))
            return false;
        if (!Utils.fileExists(record.getFilePath()))
            return false;
        return true;
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                //如果是网络变化才进行相关操作
                String action = intent.getAction();
                if (Utils.isEmpty(action)) return;
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if ((NetworkUtil.getInstance(context).isMobileConnected() && hideTipFlag == 1) && downloadManager != null) { //如果是移动网络则执行暂停动作
                        //添加本地通知提示
                        long[] ids = new long[downloadingIds.size()];
                        for (int i = 0; i < downloadingIds.size(); i++) {
                            ids[i] = downloadingIds.get(i);
                            Record record = DatabaseUtils.getRecord(context, ids[i]);
                            showNotWifiPausedNotification(context, record.getPackageName(), record.getAppName(), record.getIconUrl());
                        }
                        //1、停止正在下载的任务
                        downloadManager.stopAll();
                        //2、启动一个activity，提示用户是否选择继续下载
                        try {
                            Intent i = new Intent(context, NetworkChangeActivity.class);
                            i.putExtra("ids", ids);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        } catch (Throwable e) {
                            for (long id : downloadingIds) {
                                try {
                                    Intent i = new Intent(context.getApplicationContext(), DownloadService.class);
                                    i.putExtra("action", "b");
                                    i.putExtra("id", id);
                                    i.putExtra("dtimes", retryTimes);//变相的控制下载次数
                                    i.putExtra("isdown",true);
                                    if (context.getApplicationContext().startService(i) == null) {
                                        i = new Intent(context.getApplicationContext(), gdService.class);
                                        i.putExtra("action", "b");
                                        i.putExtra("id", id);
                                        i.putExtra("dtimes", retryTimes);//变相的控制下载次数
                                        i.putExtra("isdown",true);
                                        context.getApplicationContext().startService(i);
                                    }
                                } catch (Throwable ee) {
                                }
                            }
                        }
                    } else if (NetworkUtil.getInstance(context).isConnected()) {//连接到网络
                        for (long id : downloadingIds) {
                            try {
                                //恢复所有正在下载的任务
                                Intent i = new Intent(context.getApplicationContext(), DownloadService.class);
                                i.putExtra("action", "b");
                                i.putExtra("id", id);
                                i.putExtra("dtimes", retryTimes);//变相的控制下载次数
                                i.putExtra("isdown",true);
                                if (context.getApplicationContext().startService(i) == null) {
                                    i = new Intent(context.getApplicationContext(), gdService.class);
                                    i.putExtra("action", "b");
                                    i.putExtra("id", id);
                                    i.putExtra("dtimes", retryTimes);//变相的控制下载次数
                                    i.putExtra("isdown",true);
                                    context.getApplicationContext().startService(i);
                                }
                            } catch (Throwable e) {
                                Log.d(getClass().getName(), "start download err.", e);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    private void addDownloadingId(long id) {
        if (!downloadingIds.contains(id))
            downloadingIds.add(id);
    }

    public class DownloadBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showInstallNotification(final Context context, final String packageName, final String url, final String title, final String extra) {
        notifyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent contextIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (notificationUtils == null) {
                            notificationUtils = new NotificationUtils(DownloadService.this);
                        }
                        notificationUtils.showNotification(packageName, title + "已安装成功,点击进入!", contextIntent);
                    } else {
                        Notification.Builder localBuilder = new Notification.Builder(context).setContentTitle(packageName)
                                .setWhen(System.currentTimeMillis())
                                .setContentText(title + "已安装成功,点击进入!")
                                .setTicker(title + "已安装成功,点击进入!")
                                .setSmallIcon(android.R.drawable.stat_sys_download);
                        localBuilder.setContentIntent(pendingIntent);
                        Notification notification = localBuilder.build();
                        notificationManager.notify(packageName.hashCode(), notification);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        try {
            Intent intent = new Intent(this, PackageAddReceiver.class);
            intent.setAction("altavel_action_start_up");
            intent.setPackage(getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
            long t = SystemClock.elapsedRealtime() + 1000 * 60 * 15;
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, t, pendingIntent);
        } catch (Exception e) {
        }
    }

    private void cancelNotification(final Context context, final String packageName) {
        try {
            notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(packageName.hashCode());
        } catch (Exception e) {
        }
    }

    private void showDownloadCompleteNotification(final Context context, final String packageName, final String apkFile, final String title, final String extra,final int flags) {
        notifyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                    String displayName = "";
                    if(!Utils.isEmpty(title)) displayName = title;
                    else if(!Utils.isEmpty(packageName)) displayName = packageName;
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent intent = AppUtils.buildInstallIntent(context,apkFile,viewIntent,AppUtils.installChannel);
                    PendingIntent contextIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (notificationUtils == null) {
                            notificationUtils = new NotificationUtils(DownloadService.this);
                        }
                        notificationUtils.showNotification(displayName, displayName + "已下载完成,点击请安装!", contextIntent);
                    } else {
                        Notification.Builder localBuilder = new Notification.Builder(context).setContentTitle(displayName)
                                .setWhen(System.currentTimeMillis())
                                .setContentText(displayName + "已下载完成,点击请安装!")
                                .setTicker(displayName + "已下载完成,点击请安装!")
                                .setSmallIcon(android.R.drawable.stat_sys_download);
                        localBuilder.setContentIntent(contextIntent);
                        Notification notification = localBuilder.build();
                        notificationManager.notify(packageName.hashCode(), notification);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onWaiting(int downloadId, long waitTime) {

    }

    @Override
    public void onProgress(int downloadId, long downloadedBytes, long totalBytes) {
        if (requestToRecordId.containsKey(downloadId)) {
            long id = requestToRecordId.get(downloadId);
            Record record = DatabaseUtils.getRecord(this, id);
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(0);
            String result = numberFormat.format((float) downloadedBytes / (float) totalBytes * 100) + "%";
            showDownloadingNotification(this, record.getPackageName(), record.getAppName(), record.getIconUrl(), result);
        }
    }

    private void showDownloadingNotification(final Context context, final String packageName, final String title, final String extra, final String progress) {
        notifyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String displayName = "";
                    if (!Utils.isEmpty(title)) displayName = title;
                    else if (!Utils.isEmpty(packageName)) displayName = packageName;
                    notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (notificationUtils == null) {
                            notificationUtils = new NotificationUtils(DownloadService.this);
                        }
                        notificationUtils.showTextNotification(displayName + "已下载 " + progress, displayName + "已下载 " + progress);
                    } else {
                        Notification notification;
                        if (TextUtils.isEmpty(displayName)) {
                            notification = new Notification.Builder(context).setContentTitle(displayName).setWhen(System.currentTimeMillis())
                                    .setContentText(displayName + "已下载 " + progress).setTicker(displayName + "已下载 " + progress)
                                    .setSmallIcon(android.R.drawable.stat_sys_download).build();
                        } else {
                            notification = new Notification.Builder(context).setContentTitle(displayName)
                                    .setContentText(displayName + "已下载 " + progress).setTicker(displayName + "已下载 " + progress)
                                    .setSmallIcon(android.R.drawable.stat_sys_download).build();
                        }
                        notificationManager.notify(packageName.hashCode(), notification);
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    private void showNotWifiPausedNotification(final Context context, final String packageName, final String title, final String extra) {
        notifyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String displayName = "";
                    if (!Utils.isEmpty(title)) displayName = title;
                    else if (!Utils.isEmpty(packageName)) displayName = packageName;
                    notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (notificationUtils == null) {
                            notificationUtils = new NotificationUtils(DownloadService.this);
                        }
                        notificationUtils.showTextNotification(displayName, displayName + "您当前在非WIFI网络环境下，已暂停下载");
                    } else {
                        Notification notification = new Notification.Builder(context).setContentTitle(displayName).setWhen(System.currentTimeMillis())
                                .setContentText(displayName + "您当前在非WIFI网络环境下，已暂停下载").setTicker(displayName + "您当前在非WIFI网络环境下，已暂停下载")
                                .setSmallIcon(android.R.drawable.stat_sys_download).build();
                        notificationManager.notify(packageName.hashCode(), notification);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onComplete(int downloadId, String filePath) {
        try {
            String pn = AppUtils.getArchivePackageName(new File(filePath).getPath(),this);
            if(Utils.isEmpty(this.pkgName))
                pkgName = pn;
            if(Utils.isEmpty(pn)) return;
            long id = requestToRecordId.get(downloadId);
            downloadingIds.remove(id);
            Record record = DatabaseUtils.getRecord(DownloadService.this, id);
            if (recordStatusById.containsKey(id) && recordStatusById.get(id) == 1) {//后台下载完成，不执行安装
                if(!Utils.isEmpty(record.getDownloadedReportUrls())){
                    new ReportRule.Builder()
                            .setUrls(Utils.splitToList(record.getDownloadedReportUrls()))
                            .setReportType(530)
                            .build().report();
                }
                showDownloadCompleteNotification(DownloadService.this, pn, filePath,record.getAppName(),record.getIconUrl(),record.getHash());
                recordStatusById.remove(id);
            } else if (record != null) {
                if (!TextUtils.isEmpty(record.getDownloadedReportUrls()))
                    new ReportRule.Builder()
                            .setUrls(Utils.splitToList(record.getDownloadedReportUrls()))
                            .setReportType(530)//下载完成上报
                            .build().report();
                AppUtils.installApk(this, filePath);
                showDownloadCompleteNotification(this, pn, filePath,record.getAppName(),record.getIconUrl(),record.getHash());
                requestToRecordId.remove(downloadId);
            } else {
                record = DatabaseUtils.getRecordByPackage(this, pn);
                if(record != null){
                    if(!Utils.isEmpty(record.getDownloadedReportUrls()))
                        new ReportRule.Builder()
                                .setUrls(Utils.splitToList(record.getDownloadedReportUrls()))
                                .setReportType(530)//下载完成上报
                                .build().report();
                    AppUtils.installApk(this,filePath);
                    showDownloadCompleteNotification(this, pn, filePath,record.getAppName(),record.getIconUrl(),record.getHash());
                    requestToRecordId.remove(downloadId);
                }
            }
            record.setPackageName(pn);
            record.setFilePath(filePath);
            record.setDateCode(DeviceInfo.getDateCode());
            Record update = new Record();
            update.setPackageName(pn);
            update.setFilePath(filePath);
            update.setDateCode(DeviceInfo.getDateCode());
            DatabaseUtils.updateRecord(DownloadService.this, update, id);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCancel(int downloadId) {
    }

    @Override
    public void onRetry(int downloadId, int error, String errorMsg) {
        try {
            if (firstPhase) {
                long id = requestToRecordId.get(downloadId);
                Record record = DatabaseUtils.getRecord(DownloadService.this, id);

                if (firstRequest) {
                    DownloadRequest request = new DownloadRequest.Builder()
                            .url(record.getDownloadUrl())
                            .downloadCallback(this)
                            .retryTime(1)
                            .retryInterval(10, TimeUnit.SECONDS)
                            .progressInterval(1, TimeUnit.SECONDS)
                            .priority(Priority.HIGH).build();
                    firstRequest = false;
                    requestToRecordId.put(downloadManager.add(request), id);
                    addDownloadingId(id);
                } else {
                    DownloadRequest request = new DownloadRequest.Builder()
                            .url(record.getDownloadUrl())
                            .downloadCallback(this)
                            .retryTime(1)
                            .retryInterval(5, TimeUnit.SECONDS)
                            .progressInterval(1, TimeUnit.SECONDS)
                            .priority(Priority.HIGH).build();
                    int rid = downloadManager.add(request);
                    requestToRecordId.put(rid, id);
                    addDownloadingId(id);
                }
                phaseCount++;
                if (phaseCount >= retryTimes)
                    firstPhase = false;
            }
        } catch (Exception e) {

        }
    }

    private Runnable restoreTask = new Runnable() {
        @Override
        public void run() {
            try {
                ArrayList<Record> records = DatabaseUtils.getRecords(DownloadService.this);
                if (downloadManager == null)
                    downloadManager = new DownloadManager.Builder().context(DownloadService.this)
                            .threadPoolSize(3)
                            .build();
                for (Record r : records) {
                    String pkg= r.getPackageName();
                    if(Utils.isEmpty(pkg) || AppUtils.isAppInstalled(DownloadService.this, pkg))
                        continue;
                    //跟据记录进行续传
                    String apn = AppUtils.getArchivePackageName(r.getFilePath(), DownloadService.this);
                    if (TextUtils.isEmpty(apn)) { //说明还没下载完成或者下载的文件本身有问题
                        DownloadRequest request = new DownloadRequest.Builder()
                                .url(r.getDownloadUrl())
                                .downloadCallback(DownloadService.this)
                                .retryTime(1)
                                .retryInterval(5, TimeUnit.SECONDS)
                                .progressInterval(1, TimeUnit.SECONDS)
                                .priority(Priority.HIGH).build();
                        int rid = downloadManager.add(request);
                        requestToRecordId.put(rid, r.getId());//将request与下载记录建立联系
                    } else {
                        String appName = AppUtils.getArchiveAppLabel(r.getFilePath(),DownloadService.this);
                        if(Utils.isEmpty(appName))
                            showDownloadCompleteNotification(DownloadService.this, apn, r.getFilePath(),appName,r.getIconUrl(),r.getHash());
                        else
                            showDownloadCompleteNotification(DownloadService.this, apn, r.getFilePath(),r.getAppName(),r.getIconUrl(),r.getHash());
                    }
                }
            } catch (Throwable e) {
            }
        }
    };

}
