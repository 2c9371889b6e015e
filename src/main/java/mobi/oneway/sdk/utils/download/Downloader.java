/*
 * Starts and manages file downloads through OkDownload, saves each request by URL so loadTasks can
 * restart it, and drives a per-task system notification. startDownload checks the target path,
 * builds the task, attaches its DownloadInfo as the task tag together with a notification builder,
 * enqueues it with the shared GlobalDownloadListener, saves it and registers a receiver for
 * notification taps. The listener reports state changes back through updateNotification, while
 * NotificationActionReceiver turns taps on the notification and its cancel action into pause,
 * resume, open or delete. The static task map, store and receiver field are shared by all of
 * these.
 */
package mobi.oneway.sdk.utils.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.cause.EndCause;

import mobi.oneway.sdk.common.AppContext;
import mobi.oneway.sdk.common.constant.TaskState;
import mobi.oneway.sdk.common.util.FileOpenUtils;
import mobi.oneway.sdk.common.util.HttpHeaders;
import mobi.oneway.sdk.common.util.DeviceInfo;
import mobi.oneway.sdk.common.util.KeyValueStore;
import mobi.oneway.sdk.common.util.Logger;
import mobi.oneway.sdk.common.util.NotificationFactory;
import mobi.oneway.sdk.common.util.SizeFormatter;
import mobi.oneway.sdk.common.util.StorageUtils;
import mobi.oneway.sdk.common.util.SystemServices;
import mobi.oneway.sdk.common.util.ToastUtils;

public class Downloader {

    /**
     * One listener instance serves every task; per-task data travels in each task's tag.
     */
    private static final GlobalDownloadListener listener = new GlobalDownloadListener();
    /**
     * Holds each saved download as DownloadInfo JSON keyed by its URL, so saving a second download
     * with the same URL replaces the first.
     */
    private static final KeyValueStore taskStore = KeyValueStore.getInstance("oneway_downloader");
    /**
     * Lets the notification receiver find a task from the taskId extra of a broadcast.
     */
    private static final SparseArray<DownloadTask> tasksById = new SparseArray<>();

    @SuppressWarnings("ConstantConditions")
    private static PendingIntent createPendingIntent(Context context, String action, int taskId) {
        // Using the task id as the request code keeps each task's PendingIntent separate;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same id and action.
        Intent intent = new Intent(action).putExtra("taskId", taskId);
        return PendingIntent.getBroadcast(context, taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static NotificationCompat.Builder buildNotification(Context context, DownloadTask task, String title) {
        // The task is recorded before the builder check, so the receiver can look it up even when
        // no builder is available.
        tasksById.put(task.getId(), task);
        NotificationCompat.Builder builder = NotificationFactory.createBuilder(context, "下载");
        // With no builder the task still runs, but without a notification, because
        // updateNotification returns early on a null builder.
        if (builder == null) {
            return null;
        }

        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle("下载 " + (TextUtils.isEmpty(title) ? task.getFilename() : title))
                .setContentIntent(createPendingIntent(context, "mobi.oneway.sdk.ACTION_DOWNLOAD", task.getId()))
                .addAction(
                        android.R.drawable.ic_menu_delete, "取消",
                        createPendingIntent(context, "mobi.oneway.sdk.ACTION_DELETE", task.getId()));

        return builder;
    }

    /**
     * Start download task.
     */
    public static DownloadTask startDownload(DownloadInfo info) {
        // Returns null without starting anything when there is no download directory, no file
        // name, or a name that resolves outside the directory.
        File downloadDirectory = StorageUtils.getDownloadDir(AppContext.getContext());
        if (downloadDirectory == null || TextUtils.isEmpty(info.getFileName())) {
            ToastUtils.show("下载失败!");
            Logger.error("无法下载，获取下载目录失败!");
            return null;
        }

        // Rejects names that escape the directory, such as "../x.apk".
        if (!isInsideDirectory(downloadDirectory, new File(downloadDirectory, info.getFileName()))) {
            ToastUtils.show("下载失败!");
            Logger.error("无法下载，文件名无效: " + info.getFileName());
            return null;
        }

        initOkDownload();
        // A file already on disk that OkDownload has no record for (status UNKNOWN) cannot be
        // resumed, so it is deleted before a fresh start.
        if (hasBrokenFile(info.getUrl(), downloadDirectory.getAbsolutePath(), info.getFileName())) {
            File fileToDelete = new File(downloadDirectory, info.getFileName());
            Logger.debug("Deleted error download file: " + fileToDelete);
            StorageUtils.deleteRelated(fileToDelete);
            StorageUtils.delete(fileToDelete);
        }

        Map<String, List<String>> requestHeaders = new HashMap<>();
        requestHeaders.put("User-Agent", HttpHeaders.asList(new String[]{DeviceInfo.getUserAgent()}));
        File downloadFile = new File(downloadDirectory, info.getFileName());
        Logger.debug("Start download: " + info.getUrl() + " ---> " + downloadFile);

        // custom request headers.
        DownloadTask.Builder builder = new DownloadTask.Builder(
                info.getUrl(), downloadFile.getParent(), downloadFile.getName())
                .setMinIntervalMillisCallbackProcess(500)
                .setAutoCallbackToUIThread(true)
                .setHeaderMapFields(requestHeaders);

        int threads = info.getThreads();
        // Caps the connection count at 10: threads 16 gives 10, 4 gives 4, and 0 or less keeps the
        // engine default.
        if (threads > 0) {
            builder.setConnectionCount(threads > 10 ? 10 : threads);
        }

        DownloadTask task = builder.build();

        // The builder and the tag must both be in place before startTask, because listener
        // callbacks cast the tag to DownloadInfo and updateNotification reads its builder.
        info.setNotificationBuilder(buildNotification(AppContext.getContext(), task, info.getTitle()));
        task.setTag(info);

        startTask(task);
        // The entry stays in the store, and loadTasks restarts it, until removeTask drops it.
        saveTask(info);
        // Registers the receiver only once; later calls return early while it is held.
        registerReceiver(AppContext.getContext());

        return task;
    }

    /**
     * OkDownload reads its context from its provider's field; the SDK's context goes there.
     */
    public static void initOkDownload() {
        if (OkDownloadProvider.context == null) {
            OkDownloadProvider.context = AppContext.getContext();
        }
    }

    /**
     * A file is there that no download OkDownload knows of wrote or can go on with.
     */
    private static boolean hasBrokenFile(String url, String dir, String name) {
        // The status lookup uses the same url, directory and file name triple the task is built
        // from.
        return new File(dir, name).exists() && StatusUtil.getStatus(url, dir, name) == StatusUtil.Status.UNKNOWN;
    }

    private static boolean isInsideDirectory(File directory, File file) {
        try {
            // Adding a trailing separator stops a sibling such as "/data/dlx/a" from passing as
            // inside "/data/dl", since the base becomes "/data/dl/". Canonical paths resolve ".."
            // first; if that throws, the file counts as outside.
            String base = directory.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public static void loadTasks() {
        // Restarts every saved download; entries that do not parse are skipped but left in the
        // store. Each restart goes through startDownload, which saves the entry again under the
        // same URL.
        Map<String, ?> items = taskStore.getAll();
        Logger.debug("Load download tasks: " + items);

        Set<? extends Map.Entry<String, ?>> entrySet = items.entrySet();
        if (entrySet.isEmpty()) {
            return;
        }

        for (Map.Entry<String, ?> entry : entrySet) {
            String itemJson = String.valueOf(entry.getValue());
            Logger.debug("Load download task: " + itemJson);

            DownloadInfo info = DownloadInfo.fromJson(itemJson);
            if (info == null) {
                continue;
            }

            startDownload(info);
        }
    }

    public static void startTask(DownloadTask task) {
        task.enqueue(Downloader.listener);
        // Reports STARTED right away so the notification shows before the engine's first callback.
        GlobalDownloadListener.notifyUi(TaskState.STARTED, task);
    }

    /**
     * totalSize must not be 0 for the percent texts; notifyUi passes 1 when the size is unknown.
     * Example: 512 of 2048 bytes gives 512 * 100.0 / 2048 = 25, shown as "25%".
     */
    static void updateNotification(DownloadTask task, DownloadInfo info, TaskState state, int totalSize, int downloadedSize) {
        NotificationManager notificationManager = (NotificationManager) SystemServices.getService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        NotificationCompat.Builder builder = info.getNotificationBuilder();
        if (builder == null) {
            return;
        }

        if (info.getState() != state) {
            Logger.debug("Update download notification: " + info.getState() + " --> " + state);
        }

        // A cancel removes the notification and returns before the state is stored here.
        if (state == TaskState.CANCELED) {
            notificationManager.cancel(task.getId());
            return;
        }

        String progressText = null;
        String sizePrefix = "文件大小: " + SizeFormatter.format(totalSize);

        // States with no case here, such as WARNED, keep the builder's previous text while the
        // progress bar still updates.
        switch (state) {
            case INIT:
                progressText = "准备下载";
                break;
            case STARTED:
                progressText = sizePrefix + ", 正在开始... " +
                        ((int) (downloadedSize * 100.0 / totalSize)) + "%";
                break;
            case PROGRESS:
                progressText = sizePrefix + ", 下载中 " +
                        ((int) (downloadedSize * 100.0 / totalSize)) + "%";
                break;
            case WAITING:
                progressText = sizePrefix + ", 等待网络...";
                break;
            case PAUSED:
                progressText = sizePrefix + ", " + "已暂停";
                break;
            case COMPLETED:
                progressText = "下载完成";
                break;
            case ERROR:
                progressText = "下载失败，点击重试!";
                break;
        }

        if (progressText != null) {
            builder.setContentText(progressText);
        }

        builder.setProgress(totalSize, downloadedSize, false);
        notificationManager.notify(task.getId(), builder.build());

        info.setState(state);
    }

    /**
     * Held so the receiver is registered once and can be unregistered later; null means it is not
     * registered.
     */
    private static NotificationActionReceiver receiver;

    private static void registerReceiver(Context context) {
        try {
            if (receiver != null) {
                return;
            }

            receiver = new NotificationActionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("mobi.oneway.sdk.ACTION_DOWNLOAD");
            filter.addAction("mobi.oneway.sdk.ACTION_DELETE");
            filter.addAction("mobi.oneway.sdk.ACTION_PAUSE");
            filter.addAction("mobi.oneway.sdk.ACTION_CONTINUE");
            if (Build.VERSION.SDK_INT >= 33) {
                // API 33 and up require an export flag; this receiver is registered as not
                // exported.
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Handles taps on a download notification. ACTION_DOWNLOAD pauses a running task, restarts a
     * stopped one and opens the file of a finished one. ACTION_DELETE cancels a running or waiting
     * task, or else only clears the notification.
     */
    public static class NotificationActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("On downloader receiver.");
            // With no tasks recorded, the receiver unregisters itself on its first broadcast.
            if (tasksById.size() == 0) {
                unregisterReceiver(context);
                return;
            }

            if (intent == null || intent.getAction() == null) {
                return;
            }

            final int taskId = intent.getIntExtra("taskId", -1);
            if (taskId == -1) {
                return;
            }

            DownloadTask task = tasksById.get(taskId);
            if (task == null) {
                return;
            }

            DownloadInfo info = (DownloadInfo) task.getTag();
            Logger.info("On download action " + intent.getAction() + ": " + task.getUrl() + " ---> " + task.getFile());

            switch (intent.getAction()) {
                case "mobi.oneway.sdk.ACTION_DOWNLOAD":
                    switch (info.getState()) {
                        case STARTED:
                        case PROGRESS:
                            Logger.debug("Pause download: " + task.getUrl());
                            // The running task is canceled below; taskEnd reports it as paused.
                            info.setPaused(true);
                            break;
                        case PAUSED:
                        case ERROR:
                        case CANCELED:
                        case WAITING:
                        case WARNED:
                            Logger.debug("Resume download: " + task.getUrl());
                            // Resuming enqueues the same task object again and saves it, since the
                            // pause path below removed it from the store.
                            startTask(task);
                            saveTask(info);
                            return;
                        case COMPLETED:
                            File file = task.getFile();
                            if (file != null) {
                                FileOpenUtils.openFile(context, file.getAbsolutePath());
                            }
                            return;
                        default:
                            return;
                    }
                    break;
                case "mobi.oneway.sdk.ACTION_DELETE":
                    switch (info.getState()) {
                        case WAITING:
                            // not running: the engine has no cancel to report
                            info.setPaused(false);
                            // Calls taskEnd directly so the CANCELED path runs: the notification
                            // is removed and the partial file deleted.
                            listener.taskEnd(task, EndCause.CANCELED, null, (SpeedCalculator) null);
                            break;
                        case STARTED:
                        case PROGRESS:
                            // Clearing the pause flag makes the engine's CANCELED end count as a
                            // cancel, deleting the file rather than keeping it as paused.
                            info.setPaused(false);
                            break;
                        case PAUSED:
                        case ERROR:
                        case CANCELED:
                        case COMPLETED:
                        case WARNED:
                            // Only the notification is removed; the stored entry is kept.
                            Downloader.updateNotification(task, info, TaskState.CANCELED, 1, 0);
                            return;
                        default:
                            return;
                    }
                    break;
                default:
                    return;
            }

            // Reached for a pause or a delete of a running or waiting task; both drop the store
            // entry, so a paused download is saved again only when resumed.
            task.cancel();
            removeTask(task);
        }
    }

    public static void removeTask(DownloadTask task) {
        // Entries are keyed by URL, matching saveTask.
        taskStore.remove(task.getUrl());
    }

    private static void saveTask(DownloadInfo info) {
        taskStore.put(info.getUrl(), info.toJson());
    }

    private static void unregisterReceiver(Context context) {
        try {
            if (receiver == null) {
                return;
            }

            context.unregisterReceiver(receiver);
            // Cleared so that a later startDownload registers a new receiver.
            receiver = null;
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
