/*
 * Downloads one asset at a time on a worker thread and reports the download to the web page as
 * BUFFER channel events: started, progress, end, stopped or error. The cache method starts the
 * worker and returns at once; stopCaching only raises a flag that the worker checks after each
 * read.
 */
package mobi.oneway.sdk.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.oneway.sdk.bridge.JsBridge;
import mobi.oneway.sdk.common.bridge.JsResult;
import mobi.oneway.sdk.common.constants.BufferError;
import mobi.oneway.sdk.common.constants.EventChannel;
import mobi.oneway.sdk.common.constants.EventType;
import mobi.oneway.sdk.common.util.Logger;

/**
 * 缓存素材文件, 同一时间只缓存一个, 经BUFFER通道向网页发送开始/进度/结束/停止/错误事件
 */
public class CacheManager {
    /**
     * Milliseconds between progress events; a value of 0 or less sends none. The value is read on
     * every chunk.
     */
    private static int progressInterval = 0;
    /**
     * Both timeouts are in milliseconds, fall back to 30000 when set to null, and are read when a
     * download opens its connection.
     */
    private static int connectTimeout = 30000;
    private static int readTimeout = 30000;
    private static Thread worker;
    /**
     * Volatile because stopCaching sets it on the caller's thread while the worker thread reads
     * it.
     */
    private static volatile boolean stopped;

    public static int getProgressInterval() {
        return progressInterval;
    }

    public static void setProgressInterval(Integer interval) {
        progressInterval = interval == null ? 0 : interval;
    }

    public static int getConnectTimeout() {
        return connectTimeout;
    }

    public static void setConnectTimeout(Integer timeout) {
        connectTimeout = timeout == null ? 30000 : timeout;
    }

    public static int getReadTimeout() {
        return readTimeout;
    }

    public static void setReadTimeout(Integer timeout) {
        readTimeout = timeout == null ? 30000 : timeout;
    }

    public static synchronized boolean isCaching() {
        return worker != null && worker.isAlive();
    }

    public static void stopCaching() {
        stopped = true;
    }

    /**
     * Synchronized together with isCaching, so two calls cannot both see no worker and start two
     * downloads.
     */
    public static synchronized JsResult cache(final String url, final String targetPath) {
        if (isCaching()) {
            return JsResult.error(BufferError.ALREADY_CACHING, url);
        }
        // Clears a stop left from an earlier stopCaching call, which would otherwise end this
        // download at its first read.
        stopped = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, new File(targetPath));
            }
        });
        worker.start();
        return JsResult.success(url);
    }

    private static void download(String url, File target) {
        long start = System.currentTimeMillis();
        long bytes = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // Is -1 when the server gives no length, and is passed on as the total in every event.
            long total = connection.getContentLength();
            JsBridge.sendEvent(EventChannel.BUFFER, EventType.DOWNLOAD_STARTED, url, total);
            long lastProgress = start;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    // The chunk that was read when the stop is seen is dropped, not written.
                    if (stopped) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    bytes += n;
                    // For example, with an interval of 500, a progress event goes out with the
                    // first chunk read at least 500 ms after the start or after the previous
                    // event.
                    if (progressInterval > 0 && System.currentTimeMillis() - lastProgress >= progressInterval) {
                        lastProgress = System.currentTimeMillis();
                        JsBridge.sendEvent(EventChannel.BUFFER, EventType.DOWNLOAD_PROGRESS, url, bytes, total);
                    }
                }
            }
            // Checked again after the streams close, so a stop set after the last read still
            // deletes the file and reports a stop.
            if (stopped) {
                target.delete();
                JsBridge.sendEvent(EventChannel.BUFFER, EventType.DOWNLOAD_STOPPED, url, bytes, total);
            } else {
                JsBridge.sendEvent(EventChannel.BUFFER, EventType.DOWNLOAD_END, url, bytes, total,
                        System.currentTimeMillis() - start, connection.getResponseCode());
            }
        } catch (IOException e) {
            // An HTTP error status makes getInputStream throw, so that case lands here too, and
            // the partial file is removed.
            Logger.error("cache error, url:" + url, e);
            target.delete();
            JsBridge.sendEvent(EventChannel.BUFFER, EventType.DOWNLOAD_ERROR, BufferError.FILE_IO_ERROR, url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
