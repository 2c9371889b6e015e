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

public class gdService extends Service implements DownloadCallback {

    private static DownloadManager downloadManager;
    private static volatile HashMap<Integer, Long> requestToRecordId = new HashMap<>();
    public static final String downloadDir = Environment.getExternalStorageDirectory().toString()
            + File.separator + "Altavel/Download/";
    private static HashMap<Long, Integer> retryCounts = new HashMap<>();
    private static ThreadPoolExecutor downloadExecutor = (ThreadPoolExecutor) Executors
            .newFixedThreadPool(3);
    private NotificationManager notificationManager;
    private NetworkChangeReceiver networkChangeReceiver;
    private PackageAddReceiver packageAddReceiver;
    private NotificationUtils notificationUtils;
    long lastId = -1;
    ArrayList<Long> pendingIds = new ArrayList<>();
    private boolean retryEnabled = true;
    private boolean firstRetry = true;
    private int maxRetries = 1; // max download times. include first download.
    private int retryCount = 1;
    private int hideTip = 0;
    private String currentPackage = "";
    private ThreadPoolExecutor singleExecutor;

    private Runnable restoreTask = new Runnable() {
        @Override
        public void run() {
            try {
                ArrayList<Record> pendingRecords = DatabaseUtils
                        .getRecords(gdService.this);
                if (downloadManager == null) {
                    downloadManager = new DownloadManager.Builder()
                            .context(gdService.this).threadPoolSize(3).build();
                }
                for (Record record : pendingRecords) {
                    String packageName = record.getPackageName();
                    if (!TextUtils.isEmpty(packageName)) {
                        if (!AppUtils.isAppInstalled(gdService.this,
                                packageName)) {
                            String pkg = AppUtils.getArchivePackageName(
                                    record.getFilePath(), gdService.this);
                            if (TextUtils.isEmpty(pkg)) {
                                // download again
                                DownloadRequest request = new DownloadRequest.Builder()
                                        .url(record.getDownloadUrl())
                                        .downloadCallback(gdService.this)
                                        .retryTime(1)
                                        .retryInterval(5, TimeUnit.SECONDS)
                                        .progressInterval(1, TimeUnit.SECONDS)
                                        .priority(Priority.HIGH).build();
                                int id = downloadManager.add(request);
                                requestToRecordId.put(id, record.getId());
                            } else {
                                // install again
                                String appName = AppUtils
                                        .getArchiveAppLabel(record.getFilePath(),
                                                gdService.this);
                                if (!TextUtils.isEmpty(appName)) {
                                    showDownloadFinishedNotification(
                                            gdService.this, pkg,
                                            record.getFilePath(), appName,
                                            record.getIconUrl(),
                                            record.getHash());
                                } else {
                                    showDownloadFinishedNotification(
                                            gdService.this, pkg,
                                            record.getFilePath(), record.getAppName(),
                                            record.getIconUrl(),
                                            record.getHash());
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
            }
        }
    };

    private void registerNetworkReceiver() {
        if (networkChangeReceiver == null) {
            networkChangeReceiver = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkChangeReceiver, filter);
        }
    }

    private void registerPackageReceiver() {
        if (packageAddReceiver == null) {
            packageAddReceiver = new PackageAddReceiver();
            IntentFilter packageAddfilter = new IntentFilter(
                    Intent.ACTION_PACKAGE_INSTALL);
            packageAddfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageAddfilter.addDataScheme("package");
            registerReceiver(packageAddReceiver, packageAddfilter);
        }
    }

    public gdService() {
        if (singleExecutor == null) {
            singleExecutor = (ThreadPoolExecutor) Executors
                    .newFixedThreadPool(1);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (downloadManager == null) {
            downloadManager = new DownloadManager.Builder().context(this)
                    .threadPoolSize(3).build();
        }
        registerNetworkReceiver();
        registerPackageReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        if (packageAddReceiver != null) {
            unregisterReceiver(packageAddReceiver);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        try {
            if (intent.hasExtra("hidedtip")) {
                hideTip = intent.getIntExtra("hidedtip", 0);
            }
            if (intent.hasExtra("pkg")) {
                currentPackage = intent.getStringExtra("pkg");
            }

            final String action = intent.getStringExtra("action");
            if (intent.hasExtra("dtimes")) {
                maxRetries = intent.getIntExtra("dtimes", 0);
            }

            if ("b".equals(action)) {
                final long id = intent.getLongExtra("id", -1);
                Record record = DatabaseUtils.getRecord(this,
                        id);
                boolean res = false;
                String packageName = "";
                if (record != null) {
                    packageName = AppUtils.getArchivePackageName(record.getFilePath(),
                            this);
                    res = isRecordValid(packageName, record);
                    if (res) {
                        Record entity = new Record();
                        entity.setPackageName(packageName);
                        entity.setFilePath(record.getFilePath());
                        entity.setDateCode(DeviceInfo.getDateCode());
                        DatabaseUtils.updateRecord(this, entity, id);
                    }
                }

                if (res) {
                    try {
                        AppUtils.installApk(this, record.getFilePath());
                        showDownloadFinishedNotification(this, packageName,
                                record.getFilePath(), record.getAppName(), record.getIconUrl(),
                                record.getHash());
                        if (!Utils.isEmpty(record.getDownloadedReportUrls())) {
                            new ReportRule.Builder().setUrls(Utils.splitToList(record.getDownloadedReportUrls()))
                                    .setReportType(530).build()
                                    .report();
                        }

                        for (int m = 0; m < pendingIds.size(); m++) {
                            if (pendingIds.get(m) == id) {
                                pendingIds.remove(m);
                            }
                        }
                    } catch (Throwable e) {
                        Log.e(getClass().getName(),
                                "try catch -->openapk err.", e);
                    }
                    return super.onStartCommand(intent, flags, startId);
                }

                if (record != null) {
                    DownloadRequest request = null;
                    request = new DownloadRequest.Builder().url(record.getDownloadUrl())
                            .downloadCallback(this).retryTime(1).retryInterval(5, TimeUnit.SECONDS)
                            .progressInterval(2, TimeUnit.SECONDS).priority(Priority.HIGH).build();

                    boolean isdown = intent.getBooleanExtra("isdown", true);
                    if (isdown) {
                        int difId = downloadManager.add(request);
                        addPendingId(id);
                        requestToRecordId.put(difId, id);
                    }
                }

            } else if ("d".equals(action)) {
                if (intent.hasExtra("extra")) {
                    Bundle bundle = intent.getBundleExtra("extra");
                    final String pkg = bundle.getString("pkg");
                    cancelNotification(this, pkg);
                    final Record record = DatabaseUtils
                            .getRecordByPackage(this, pkg);

                    if (record != null) {
                        if (!Utils.isEmpty(record.getInstallSuccUrls())) {
                            ArrayList<String> reportUrls = Utils.splitToList(record
                                    .getInstallSuccUrls());
                            new ReportRule.Builder().setUrls(reportUrls)
                                    .setReportType(532).build()
                                    .report();
                        }

                        if (!Utils.isEmpty(record.getAppActiveUrls())) {
                            final ArrayList<String> appActiveUrls = Utils
                                    .splitToList(record.getAppActiveUrls());
                            if (appActiveUrls.size() > 0) {
                                try {
                                    new Handler(Looper.getMainLooper())
                                            .postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Intent appintent = getPackageManager()
                                                                .getLaunchIntentForPackage(
                                                                        pkg);
                                                        appintent
                                                                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(appintent);

                                                        new ReportRule.Builder()
                                                                .setUrls(
                                                                        appActiveUrls)
                                                                .setReportType(
                                                                        531)
                                                                .build()
                                                                .report();
                                                    } catch (Throwable ttt) {
                                                        Log.d(getClass()
                                                                        .getName(),
                                                                "try caty->send_appactive_err:"
                                                                        + ttt.getMessage());
                                                    }
                                                }
                                            }, 2500L);
                                } catch (Throwable t) {
                                    Log.d(getClass().getName(),
                                            "try caty->send_appactive_err:"
                                                    + t.getMessage());
                                }
                            }
                        }
                        showInstallSuccessNotification(this, pkg,
                                record.getFilePath(), record.getAppName(), record.getIconUrl());
                    }
                }
            }

        } catch (Throwable e) {
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isRecordValid(String pkg, Record record) {
        if (TextUtils.isEmpty(record.getFilePath())) {
            return false;
        }

        return !(!Utils.fileExists(record.getFilePath()));
    }

    private void addPendingId(long id) {
        if (!pendingIds.contains(id))
            pendingIds.add(id);
    }

    private void showInstallSuccessNotification(final Context context,
                                                final String packageName, final String pathName,
                                                final String appName, final String iconUrl) {
        downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent openApp = getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingInstall = PendingIntent
                            .getActivity(context, 0, openApp, PendingIntent.FLAG_IMMUTABLE);

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (notificationUtils == null) {
                            notificationUtils = new NotificationUtils(
                                    gdService.this);
                        }
                        notificationUtils.showNotification(packageName, appName
                                + "已安装成功,点击进入!", pendingInstall);
                    } else {
                        Notification.Builder notificationCompat = new Notification.Builder(
                                context).setContentTitle(packageName)
                                .setWhen(System.currentTimeMillis())
                                .setContentText(appName + "已安装成功,点击进入!")
                                .setTicker(appName + "已安装成功,点击进入!")
                                .setSmallIcon(android.R.drawable.stat_sys_download);

                        notificationCompat.setContentIntent(pendingInstall);
                        @SuppressWarnings("deprecation")
                        Notification notification = notificationCompat
                                .build();
                        notificationManager.notify(
                                packageName.hashCode(), notification);
                    }

                } catch (Exception ex) {

                }
            }
        });
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        try {
            Intent localIntent = new Intent(this,
                    PackageAddReceiver.class);
            localIntent.setAction("altavel_action_start_up");
            localIntent.setPackage(getPackageName());

            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= 12) {
                localIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }

            AlarmManager localAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent localPendingIntent = PendingIntent.getBroadcast(
                    this, 1, localIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            localAlarmManager.cancel(localPendingIntent);

            localAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() +  15 * 60 * 1000,
                    localPendingIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    private void cancelNotification(Context context, String packageName) {
        try {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(packageName.hashCode());
        } catch (Exception e) {
        }
    }

    private void showDownloadFinishedNotification(final Context context,
                                                  final String packageName, final String pathName, final String appName,
                                                  final String iconUrl, final int hash) {
        downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    String displayRes = "";
                    if (!Utils.isEmpty(appName)) {
                        displayRes = appName;
                    } else if (!Utils.isEmpty(packageName)) {
                        displayRes = packageName;
                    }
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent = AppUtils.buildInstallIntent(gdService.this,
                            pathName, installIntent, AppUtils.installChannel);
                    PendingIntent pendingInstall = PendingIntent
                            .getActivity(context, 0, installIntent, PendingIntent.FLAG_IMMUTABLE);

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (notificationUtils == null) {
                            notificationUtils = new NotificationUtils(
                                    gdService.this);
                        }
                        notificationUtils
                                .showNotification(displayRes, displayRes + "已下载完成,点击请安装!",
                                        pendingInstall);
                    } else {
                        Notification.Builder notificationCompat = new Notification.Builder(
                                context).setContentTitle(displayRes)
                                .setWhen(System.currentTimeMillis())
                                .setContentText(displayRes + "已下载完成,点击请安装!")
                                .setTicker(displayRes + "已下载完成,点击请安装!")
                                .setSmallIcon(android.R.drawable.stat_sys_download);
                        notificationCompat.setContentIntent(pendingInstall);
                        @SuppressWarnings("deprecation")
                        Notification notification = notificationCompat.build();
                        notificationManager.notify(packageName.hashCode(),
                                notification);
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    @Override
    public void onWaiting(int id, long delayMillis) {
    }

    @Override
    public void onProgress(int id, long current, long total) {
        if (requestToRecordId.containsKey(id)) {
            Record record = DatabaseUtils.getRecord(
                    this, requestToRecordId.get(id));
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(0);
            String result = numberFormat.format((float) current / (float) total
                    * 100) + "%";
            showDownloadingNotification(this, record.getPackageName(), record.getAppName(),
                    record.getIconUrl(), result);
        }
    }

    private void showDownloadingNotification(final Context context,
                                             final String packageName, final String appName, final String iconUrl,
                                             final String result) {
        downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String displayRes = "";
                    if (!Utils.isEmpty(appName)) {
                        displayRes = appName;
                    } else if (!Utils.isEmpty(packageName)) {
                        displayRes = packageName;
                    }
                    notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (notificationUtils == null) {
                            notificationUtils = new NotificationUtils(
                                    gdService.this);
                        }
                        notificationUtils.showTextNotification(displayRes + "已下载 " + result,
                                displayRes + "已下载 " + result);
                    } else {
                        Notification.Builder notificationCompat = null;
                        if (TextUtils.isEmpty(displayRes)) {
                            notificationCompat = new Notification.Builder(context)
                                    .setContentTitle(displayRes)
                                    .setWhen(System.currentTimeMillis())
                                    .setContentText(displayRes + "已下载 " + result)
                                    .setTicker(displayRes + "已下载 " + result)
                                    .setSmallIcon(android.R.drawable.stat_sys_download);
                            @SuppressWarnings("deprecation")
                            Notification notification = notificationCompat
                                    .build();
                            notificationManager.notify(packageName.hashCode(),
                                    notification);
                        } else {
                            notificationCompat = new Notification.Builder(context)
                                    .setContentTitle(displayRes)
                                    .setContentText(displayRes + "已下载 " + result)
                                    .setTicker(displayRes + "已下载 " + result)
                                    .setSmallIcon(android.R.drawable.stat_sys_download);
                            @SuppressWarnings("deprecation")
                            Notification notification = notificationCompat
                                    .build();
                            notificationManager.notify(packageName.hashCode(),
                                    notification);
                        }
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    private void showWifiPausedNotification(final Context context,
                                            final String packageName, final String appName,
                                            final String iconUrl) {
        downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String displayRes = "";
                    if (!Utils.isEmpty(appName)) {
                        displayRes = appName;
                    } else if (!Utils.isEmpty(packageName)) {
                        displayRes = packageName;
                    }
                    notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (notificationUtils == null) {
                            notificationUtils = new NotificationUtils(
                                    gdService.this);
                        }
                        notificationUtils.showTextNotification(displayRes, displayRes
                                + "您当前在非WIFI网络环境下，已暂停下载");
                    } else {
                        Notification.Builder notificationCompat = new Notification.Builder(
                                context).setContentTitle(displayRes)
                                .setWhen(System.currentTimeMillis())
                                .setContentText(displayRes + "您当前在非WIFI网络环境下，已暂停下载")
                                .setTicker(displayRes + "您当前在非WIFI网络环境下，已暂停下载")
                                .setSmallIcon(android.R.drawable.stat_sys_download);
                        Notification notification = notificationCompat.build();
                        notificationManager.notify(packageName.hashCode(),
                                notification);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    public void onRetry(int id, int retryTimes, String message) {

        try {
            if (retryEnabled) {
                long recordId = requestToRecordId.get(id);
                Record Record = DatabaseUtils.getRecord(
                        this, recordId);
                if (firstRetry) {
                    DownloadRequest request = null;
                    request = new DownloadRequest.Builder()
                            .url(Record.getDownloadUrl()).downloadCallback(this).retryTime(1)
                            .retryInterval(10, TimeUnit.SECONDS)
                            .progressInterval(1, TimeUnit.SECONDS)
                            .priority(Priority.HIGH).build();

                    firstRetry = false;
                    requestToRecordId.put(downloadManager.add(request), recordId);

                    addPendingId(recordId);
                } else {
                    DownloadRequest request = null;
                    request = new DownloadRequest.Builder()
                            .url(Record.getDownloadUrl()).downloadCallback(this).retryTime(1)
                            .retryInterval(5, TimeUnit.SECONDS)
                            .progressInterval(1, TimeUnit.SECONDS)
                            .priority(Priority.HIGH).build();
                    requestToRecordId.put(downloadManager.add(request), recordId);
                    addPendingId(recordId);
                }
                retryCount++;
                if (retryCount >= maxRetries) {
                    retryEnabled = false;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCancel(int id) {
    }

    @Override
    public void onComplete(int id, String address) {

        try {
            File fileRes = new File(address);
            String packageName = AppUtils.getArchivePackageName(fileRes.getPath(),
                    this);
            if (Utils.isEmpty(currentPackage)) {
                currentPackage = packageName;
            }
            if (!TextUtils.isEmpty(packageName)) {
                long recordId = requestToRecordId.get(id);
                pendingIds.remove(Long.valueOf(recordId));
                Record record = DatabaseUtils.getRecord(
                        this, recordId);
                if (retryCounts.containsKey(recordId) && retryCounts.get(recordId) == 1) {
                    if (!TextUtils.isEmpty(record.getDownloadedReportUrls())) {
                        new ReportRule.Builder()
                                .setUrls(Utils.splitToList(record.getDownloadedReportUrls()))
                                .setReportType(530).build().report();
                    }
                    showDownloadFinishedNotification(this, packageName,
                            address, record.getAppName(), record.getIconUrl(),
                            record.getHash());
                    retryCounts.remove(recordId);
                } else {
                    if (record != null) {
                        if (!TextUtils.isEmpty(record.getDownloadedReportUrls())) {
                            new ReportRule.Builder()
                                    .setUrls(Utils.splitToList(record.getDownloadedReportUrls()))
                                    .setReportType(530).build().report();
                        }
                        AppUtils.installApk(this, address);

                        showDownloadFinishedNotification(this, packageName,
                                address, record.getAppName(), record.getIconUrl(),
                                record.getHash());
                        requestToRecordId.remove(id);
                    } else {
                        record = DatabaseUtils.getRecordByPackage(this,
                                packageName);
                        if (record != null) {
                            if (!TextUtils.isEmpty(record.getDownloadedReportUrls())) {
                                new ReportRule.Builder()
                                        .setUrls(
                                                Utils.splitToList(record
                                                        .getDownloadedReportUrls()))
                                        .setReportType(530).build()
                                        .report();
                            }
                            AppUtils.installApk(this ,address);

                            showDownloadFinishedNotification(this, packageName,
                                    address, record.getAppName(), record.getIconUrl(),
                                    record.getHash());
                            requestToRecordId.remove(id);
                        }
                    }
                }
                record.setPackageName(packageName);
                record.setFilePath(address);
                record.setDateCode(DeviceInfo.getDateCode());

                Record entity = new Record();
                entity.setPackageName(packageName);
                entity.setFilePath(address);
                entity.setDateCode(DeviceInfo.getDateCode());
                DatabaseUtils.updateRecord(this, entity, recordId);
            }

        } catch (Exception e) {
        }
    }

    public class DownloadBinder extends Binder {

    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                if (Utils.isEmpty(action)) {
                    return;
                }
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (NetworkUtil.getInstance(context).isMobileConnected()
                            && hideTip == 1 && downloadManager != null) {
                        // show wifi download paused notification.
                        final long[] ids = new long[gdService.this.pendingIds
                                .size()];
                        for (int i = 0; i < gdService.this.pendingIds.size(); i++) {
                            ids[i] = gdService.this.pendingIds.get(i);
                            Record record = DatabaseUtils
                                    .getRecord(context, ids[i]);
                            showWifiPausedNotification(context, record.getPackageName(),
                                    record.getAppName(), record.getIconUrl());
                        }
                        downloadManager.stopAll();

                        try {
                            Intent netChangeEnforce = new Intent(
                                    context,
                                    NetworkChangeActivity.class);
                            netChangeEnforce.putExtra("ids", ids);
                            netChangeEnforce.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(netChangeEnforce);
                        } catch (Throwable e) {
                            for (Long id : gdService.this.pendingIds) {
                                try {
                                    // check whether DownloadService
                                    // is work.
                                    Intent serviceIntent = new Intent(
                                            context.getApplicationContext(),
                                            DownloadService.class);
                                    serviceIntent.putExtra("action", "b");
                                    serviceIntent.putExtra("id", id);
                                    serviceIntent.putExtra("dtimes",
                                            maxRetries);
                                    serviceIntent.putExtra("isdown",
                                            true);
                                    if (context.getApplicationContext()
                                            .startService(serviceIntent) == null) {
                                        Intent sIntent = new Intent(
                                                context.getApplicationContext(),
                                                gdService.class);
                                        sIntent.putExtra("action", "b");
                                        sIntent.putExtra("id", id);
                                        sIntent.putExtra("dtimes",
                                                maxRetries);
                                        sIntent.putExtra("isdown",
                                                true);
                                        context.getApplicationContext()
                                                .startService(sIntent);
                                    }
                                } catch (Throwable e1) {

                                }
                            }
                        }
                    } else if (NetworkUtil.getInstance(context).isWifi()) {
                        for (Long id : gdService.this.pendingIds) {
                            try {

                                // check whether DownloadService is work.
                                Intent serviceIntent = new Intent(context
                                        .getApplicationContext(),
                                        DownloadService.class);
                                serviceIntent.putExtra("action", "b");
                                serviceIntent.putExtra("id", id);
                                serviceIntent.putExtra("dtimes",
                                        maxRetries);
                                serviceIntent.putExtra("isdown", true);
                                if (context.getApplicationContext().startService(
                                        serviceIntent) == null) {
                                    Intent sIntent = new Intent(context
                                            .getApplicationContext(),
                                            gdService.class);
                                    sIntent.putExtra("action", "b");
                                    sIntent.putExtra("id", id);
                                    sIntent.putExtra("dtimes",
                                            maxRetries);
                                    sIntent.putExtra("isdown", true);
                                    context.getApplicationContext().startService(
                                            sIntent);
                                }

                            } catch (Throwable k) {
                                Log.d(getClass().getName(),
                                        "start download err.", k);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
            }

        }
    }
}
