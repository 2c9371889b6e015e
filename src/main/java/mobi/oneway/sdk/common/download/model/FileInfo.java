package mobi.oneway.sdk.common.download.model;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

/**
 * Progress of a known download, under the names the ports read.
 */
public class FileInfo extends mobi.oneway.sdk.common.download.info.FileInfo {

    public FileInfo(BreakpointInfo info) {
        super(info);
    }

    public long getDownloaded() {
        return getTotalOffset();
    }

    public long getTotal() {
        return getTotalLength();
    }
}
