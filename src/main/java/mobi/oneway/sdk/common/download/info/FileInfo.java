package mobi.oneway.sdk.common.download.info;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

/**
 * Breakpoint info of a download: OkDownload's {@link BreakpointInfo}.
 */
public class FileInfo {
    private final BreakpointInfo info;

    public FileInfo(BreakpointInfo info) {
        this.info = info;
    }

    public long getTotalLength() {
        return info.getTotalLength();
    }

    public long getTotalOffset() {
        return info.getTotalOffset();
    }
}
