package mobi.oneway.sdk.common.download;

import java.io.File;
import java.util.List;
import java.util.Map;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import mobi.oneway.sdk.common.AppContext;
import mobi.oneway.sdk.common.download.info.FileInfo;
import mobi.oneway.sdk.common.download.listener.BaseDownloadListener;

/**
 * A download task; OkDownload's {@link com.liulishuo.okdownload.DownloadTask} does the work.
 */
public class DownloadTask {
    private final com.liulishuo.okdownload.DownloadTask task;
    private Object tag;

    private DownloadTask(com.liulishuo.okdownload.DownloadTask task) {
        this.task = task;
        task.setTag(this);
    }

    /**
     * OkDownload reads its context from its provider's field; the SDK's context goes there.
     */
    static void initEngine() {
        if (OkDownloadProvider.context == null) {
            OkDownloadProvider.context = AppContext.getContext();
        }
    }

    public static DownloadTask of(com.liulishuo.okdownload.DownloadTask task) {
        return (DownloadTask) task.getTag();
    }

    public int getId() {
        return task.getId();
    }

    public String getFilename() {
        return task.getFilename();
    }

    public String getUrl() {
        return task.getUrl();
    }

    public File getFile() {
        return task.getFile();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public FileInfo getInfo() {
        BreakpointInfo info = task.getInfo();
        return info == null ? null : new FileInfo(info);
    }

    public void enqueue(BaseDownloadListener listener) {
        task.enqueue(listener);
    }

    public void cancel() {
        task.cancel();
    }

    public static class DownloadTaskBuilder {
        private final com.liulishuo.okdownload.DownloadTask.Builder builder;

        public DownloadTaskBuilder(String url, File file) {
            initEngine();
            // by folder and name, as StatusUtil (FileChecker) finds the task
            builder = new com.liulishuo.okdownload.DownloadTask.Builder(url, file.getParent(), file.getName());
        }

        public DownloadTaskBuilder setProgressInterval(int millis) {
            builder.setMinIntervalMillisCallbackProcess(millis);
            return this;
        }

        public DownloadTaskBuilder setAutoCallback(boolean toUiThread) {
            builder.setAutoCallbackToUIThread(toUiThread);
            return this;
        }

        public DownloadTaskBuilder setHeaders(Map<String, List<String>> headers) {
            builder.setHeaderMapFields(headers);
            return this;
        }

        public DownloadTaskBuilder setConnectionCount(int count) {
            builder.setConnectionCount(count);
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(builder.build());
        }
    }
}
