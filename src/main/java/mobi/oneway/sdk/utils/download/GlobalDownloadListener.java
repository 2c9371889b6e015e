/*
 * Receives OkDownload callbacks for every task and turns them into task states. Connection and
 * progress callbacks map to STARTED or PROGRESS, and taskEnd maps the end cause to COMPLETED,
 * WARNED, PAUSED, CANCELED, ERROR or WAITING. notifyUi is where each state lands: it stores the
 * state in the task's DownloadInfo tag, sends the matching event to the JS bridge and refreshes
 * the notification through Downloader.updateNotification. A failure while offline waits for
 * connectivity and then restarts the task once.
 */
package mobi.oneway.sdk.utils.download;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend.Listener4SpeedModel;

import mobi.oneway.sdk.bridge.JsBridge;
import mobi.oneway.sdk.common.AppContext;
import mobi.oneway.sdk.common.constants.EventType;
import mobi.oneway.sdk.common.constants.EventChannel;
import mobi.oneway.sdk.common.constant.TaskState;
import mobi.oneway.sdk.common.util.FileOpenUtils;
import mobi.oneway.sdk.common.util.Logger;
import mobi.oneway.sdk.common.util.NetworkMonitor;
import mobi.oneway.sdk.common.util.StorageUtils;
import mobi.oneway.sdk.common.util.ToastUtils;

public class GlobalDownloadListener extends DownloadListener4WithSpeed {


    @Override
    public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaders) {
        notifyUi(TaskState.STARTED, task);
    }

    @Override
    public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaders) {
        notifyUi(TaskState.PROGRESS, task);
    }

    @Override
    public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo fileInfo, boolean fromBreakpoint, @NonNull Listener4SpeedModel model) {
        // Passes the breakpoint totals so the first progress notification shows the sizes at once.
        notifyUi(TaskState.PROGRESS, task, fileInfo.getTotalLength(), fileInfo.getTotalOffset());
    }

    /**
     * Per-block callbacks are ignored; only task-wide progress updates the notification.
     */
    @Override
    public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentOffset, @NonNull SpeedCalculator blockSpeed) {

    }

    @Override
    public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
        notifyUi(TaskState.PROGRESS, task);
    }

    @Override
    public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {

    }

    @Override
    public void taskEnd(DownloadTask task, EndCause resultCode, Exception realCause, SpeedCalculator taskSpeed) {
        DownloadInfo info = (DownloadInfo) task.getTag();

        switch (resultCode) {
            case COMPLETED:
                Logger.debug("Download completed: " + task.getUrl() + ", " + task.getFile());
                notifyUi(TaskState.COMPLETED, task);
                // The store entry is dropped and the file opened only when the task has a file;
                // with no file the state is still COMPLETED but the entry stays.
                File file = task.getFile();
                if (file == null) {
                    return;
                }

                Downloader.removeTask(task);
                FileOpenUtils.openFile(AppContext.getContext(), file.getAbsolutePath());
                break;
            case FILE_BUSY:
            case SAME_TASK_BUSY:
                notifyUi(TaskState.WARNED, task);
                break;
            case PRE_ALLOCATE_FAILED:
            case ERROR:
                onError(task, realCause);
                break;
            case CANCELED:
                // The pause flag set by the notification receiver decides between keeping the
                // partial file as PAUSED and deleting it as CANCELED.
                if (info.isPaused()) {
                    notifyUi(TaskState.PAUSED, task);
                } else {
                    notifyUi(TaskState.CANCELED, task);
                    file = task.getFile();

                    boolean success = StorageUtils.delete(file);
                    Logger.debug("Delete download file " +
                            (success ? "success" : "failed") + ": " + task.getUrl() + " ---> " + file);
                }
                break;
            default:
                // Any other end cause only shows a toast; the state and notification stay as they
                // were.
                ToastUtils.show("下载异常");
                return;
        }
    }

    @Override
    public void taskStart(DownloadTask task) {
        Logger.debug("Download started: " + task.getFile() + ", url=" + task.getUrl());
        notifyUi(TaskState.STARTED, task);
    }

    private static int getErrCode(Throwable e) {
        // Subclasses are tested before IOException because SocketTimeoutException and
        // FileNotFoundException are both IOExceptions and would otherwise get 6. Anything else,
        // including null, gives -1.
        if (e instanceof SocketTimeoutException) {
            return 4;
        }
        if (e instanceof FileNotFoundException) {
            return 404;
        }
        if (e instanceof NoSuchFieldException) {
            return 5;
        }
        if (e instanceof IOException) {
            return 6;
        }
        return -1;
    }

    static void notifyUi(TaskState state, DownloadTask task, Object... params) {
        String downloadUrl = task.getUrl();
        DownloadInfo info = (DownloadInfo) task.getTag();
        Logger.debug("NotifyUi: downloadId=" + task.getId() + ", state=" + state + ", downloadUrl=" + downloadUrl);

        // Drops progress that arrives after a pause or cancel, so it cannot overwrite that state
        // or bring back a progress notification.
        if (state == TaskState.PROGRESS &&
                (info.getState() == TaskState.CANCELED || info.getState() == TaskState.PAUSED)) {
            Logger.debug("Download progress after canceled.");
            return;
        }

        info.setState(state);

        long totalSize = 0, downloadedSize = 0;

        // Two params are taken as total and downloaded bytes, as infoReady passes them; any other
        // call reads the task's breakpoint info if the engine has one yet. A value that does not
        // parse as an int is logged, and the sizes not yet parsed stay 0.
        if (state == TaskState.PROGRESS && params != null && params.length == 2) {
            try {
                totalSize = Integer.parseInt("" + params[0]);
                downloadedSize = Integer.parseInt("" + params[1]);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            BreakpointInfo fileInfo = task.getInfo();
            if (fileInfo != null) {
                totalSize = (int) fileInfo.getTotalLength();
                downloadedSize = (int) fileInfo.getTotalOffset();
            }
        }

        // An unknown size becomes 0 of 1, so the percent math never divides by zero and the bar
        // shows empty.
        if (totalSize == 0) {
            totalSize = 1;
            downloadedSize = 0;
        }

        String sid = info.getSid(), contentId = info.getContentId();
        // Only end states send a JS event. The extra number is 0 for cancel, 1 for pause, and for
        // an error the getErrCode value when the first param is a Throwable, otherwise -1.
        // STARTED, PROGRESS, WAITING and WARNED send nothing.
        switch (state) {
            case COMPLETED:
                sendEventToJs(EventType.DOWNLOAD_APK_FINISH, sid, contentId);
                break;
            case CANCELED:
                sendEventToJs(EventType.DOWNLOAD_APK_ERROR, sid, contentId, 0);
                break;
            case PAUSED:
                sendEventToJs(EventType.DOWNLOAD_APK_ERROR, sid, contentId, 1);
                break;
            case ERROR:
                int errCode = -1;
                if (params != null && params.length > 0) {
                    if (params[0] instanceof Throwable) {
                        errCode = getErrCode((Throwable) params[0]);
                    }
                }
                sendEventToJs(EventType.DOWNLOAD_APK_ERROR, sid, contentId, errCode);
                break;
        }

        Downloader.updateNotification(task, info, state, (int) totalSize, (int) downloadedSize);
    }

    private void onError(DownloadTask task, Throwable e) {
        // With the network up the error is final, and ERROR is reported with the exception so its
        // code can be derived.
        if (NetworkMonitor.isConnected()) {
            notifyUi(TaskState.ERROR, task, e);
            Logger.debug("Download error: " + task.getUrl() + " ---> " + task.getFile(), e);
            return;
        }

        Logger.debug("Waiting for network to retry download: " + task.getUrl());
        notifyUi(TaskState.WAITING, task);

        // The listener removes itself on the first connected event, so it restarts the task at
        // most once per failure, and it skips the restart if the task was canceled while waiting.
        NetworkMonitor.addListener(new NetworkMonitor.NetworkListener() {
            @Override
            public void onChanged(boolean connected) {
                if (!connected) {
                    return;
                }
                NetworkMonitor.removeListener(this);
                if (((DownloadInfo) task.getTag()).getState() != TaskState.CANCELED) {
                    Logger.debug("Retry download on net connected: " + task.getUrl());
                    Downloader.startTask(task);
                }
            }
        });
    }

    private static void sendEventToJs(Enum type, Object... params) {
        // Events go out on the BUFFER channel with the sid and content id first.
        JsBridge.sendEvent(EventChannel.BUFFER, type, params);
    }
}
