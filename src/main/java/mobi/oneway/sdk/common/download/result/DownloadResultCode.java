package mobi.oneway.sdk.common.download.result;

/**
 * Why a task ended; the constants of OkDownload's EndCause.
 */
public enum DownloadResultCode {
    COMPLETED, ERROR, CANCELED, FILE_BUSY, SAME_TASK_BUSY, PRE_ALLOCATE_FAILED
}
