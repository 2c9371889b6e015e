package mobi.oneway.sdk.common.download.listener;

import java.util.List;
import java.util.Map;

import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend.Listener4SpeedModel;

import mobi.oneway.sdk.common.download.DownloadContext;
import mobi.oneway.sdk.common.download.DownloadTask;
import mobi.oneway.sdk.common.download.info.BlockInfo;
import mobi.oneway.sdk.common.download.info.FileInfo;
import mobi.oneway.sdk.common.download.listener.assist.model.ResponseInfo;
import mobi.oneway.sdk.common.download.result.DownloadResultCode;

/**
 * Hands OkDownload's callbacks ({@link DownloadListener4WithSpeed}) on with this package's types.
 */
public abstract class BaseDownloadListener extends DownloadListener4WithSpeed {

    public abstract void taskStart(DownloadTask task);

    public abstract void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaders);

    public abstract void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaders);

    public abstract void infoReady(DownloadTask task, FileInfo fileInfo, boolean fromBreakpoint, ResponseInfo responseInfo);

    public abstract void progressBlock(DownloadTask task, int blockIndex, long currentOffset, DownloadContext context);

    public abstract void progress(DownloadTask task, long currentOffset, DownloadContext context);

    public abstract void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, DownloadContext context);

    public abstract void taskEnd(DownloadTask task, DownloadResultCode resultCode, Exception realCause, DownloadContext context);

    @Override
    public void taskStart(com.liulishuo.okdownload.DownloadTask task) {
        taskStart(DownloadTask.of(task));
    }

    @Override
    public void connectStart(com.liulishuo.okdownload.DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaders) {
        connectStart(DownloadTask.of(task), blockIndex, requestHeaders);
    }

    @Override
    public void connectEnd(com.liulishuo.okdownload.DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaders) {
        connectEnd(DownloadTask.of(task), blockIndex, responseCode, responseHeaders);
    }

    @Override
    public void infoReady(com.liulishuo.okdownload.DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedModel model) {
        infoReady(DownloadTask.of(task), new FileInfo(info), fromBreakpoint, new ResponseInfo(model));
    }

    @Override
    public void progressBlock(com.liulishuo.okdownload.DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {
        progressBlock(DownloadTask.of(task), blockIndex, currentBlockOffset, new DownloadContext(blockSpeed));
    }

    @Override
    public void progress(com.liulishuo.okdownload.DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
        progress(DownloadTask.of(task), currentOffset, new DownloadContext(taskSpeed));
    }

    @Override
    public void blockEnd(com.liulishuo.okdownload.DownloadTask task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.BlockInfo info, SpeedCalculator blockSpeed) {
        blockEnd(DownloadTask.of(task), blockIndex, new BlockInfo(info), new DownloadContext(blockSpeed));
    }

    @Override
    public void taskEnd(com.liulishuo.okdownload.DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
        taskEnd(DownloadTask.of(task), DownloadResultCode.valueOf(cause.name()), realCause, new DownloadContext(taskSpeed));
    }
}
