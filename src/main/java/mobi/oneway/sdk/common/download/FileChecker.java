package mobi.oneway.sdk.common.download;

import java.io.File;

import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import mobi.oneway.sdk.common.download.model.FileInfo;

/**
 * What OkDownload knows of a file to download ({@link StatusUtil}).
 */
public class FileChecker {

    public enum Status {PENDING, RUNNING, COMPLETED, IDLE, UNKNOWN}

    public static Status checkStatus(String url, String dir, String name) {
        DownloadTask.initEngine();
        return Status.valueOf(StatusUtil.getStatus(url, dir, name).name());
    }

    public static FileInfo getFileInfo(String url, String dir, String name) {
        DownloadTask.initEngine();
        BreakpointInfo info = StatusUtil.getCurrentInfo(url, dir, name);
        return info == null ? null : new FileInfo(info);
    }

    /**
     * A file is there that no download it knows of wrote or can go on with.
     */
    public static boolean hasBrokenFile(String url, String dir, String name) {
        return new File(dir, name).exists() && checkStatus(url, dir, name) == Status.UNKNOWN;
    }
}
