package mobi.oneway.sdk.common.download.info;

/**
 * One block (connection range) of a download: OkDownload's BlockInfo.
 */
public class BlockInfo {
    public final com.liulishuo.okdownload.core.breakpoint.BlockInfo block;

    public BlockInfo(com.liulishuo.okdownload.core.breakpoint.BlockInfo block) {
        this.block = block;
    }
}
