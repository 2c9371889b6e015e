package com.altavel.adsdk.download;

/**
 * Events of a request added to DownloadManager, on the main thread.
 */
public interface DownloadCallback {
    void onWaiting(int downloadId, long waitTime);

    void onProgress(int downloadId, long downloadedBytes, long totalBytes);

    void onComplete(int downloadId, String filePath);

    void onCancel(int downloadId);

    void onRetry(int downloadId, int error, String errorMsg);
}
