/*
 * Runs downloads on a fixed-size pool and reports each request's events to its callback on the
 * main thread. add registers a Task both in the process-wide running map, keyed by URL, and in
 * this manager's tasks list; both are guarded by the running lock. A Task fetches the file and
 * retries on IOException up to the request's limit, and after it completes or finally fails it
 * removes itself through finish. stopAll flags this manager's tasks and unregisters their URLs,
 * and each flagged task then ends with onCancel.
 */
package com.altavel.adsdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fetches files into DownloadService.downloadDir (named by the MD5 of their URL) on a thread pool.
 * A file already partly there is resumed with a Range request; a URL already being fetched in this
 * process is not fetched twice (add answers the running request's id).
 */
public class DownloadManager {
    /**
     * Shared by all managers, so ids are unique in the process and start at 1.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * Maps a URL to its live task across all managers; its monitor also guards the tasks list of
     * every manager.
     */
    private static final HashMap<String, Task> running = new HashMap<>();
    private final ArrayList<Task> tasks = new ArrayList<>();
    private ThreadPoolExecutor executor;

    public static class Builder {
        private int threads = 1;

        public Builder context(Context context) {
            return this;
        }

        public Builder threadPoolSize(int threads) {
            this.threads = threads;
            return this;
        }

        public DownloadManager build() {
            DownloadManager manager = new DownloadManager();
            // Core and maximum sizes are equal, so the pool never grows past threads. The first
            // tasks, up to threads of them, start at once; only the ones after that wait in the
            // priority queue, ordered by Task.compareTo.
            manager.executor = new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS,
                    new PriorityBlockingQueue<Runnable>());
            return manager;
        }
    }

    public int add(DownloadRequest request) {
        synchronized (running) {
            // A URL already being fetched anywhere in the process returns that task's id, and the
            // new request's own callback then gets no events.
            Task task = running.get(request.url);
            if (task != null) return task.id;
            task = new Task(nextId.getAndIncrement(), request);
            running.put(request.url, task);
            tasks.add(task);
            executor.execute(task);
            return task.id;
        }
    }

    /**
     * Stops every request of this manager; the part already fetched stays for a later add.
     */
    public void stopAll() {
        synchronized (running) {
            for (Task task : tasks) {
                task.stopped = true;
                // Unregistering the URL here lets a later add start a fresh task, which resumes
                // from the partial file.
                running.remove(task.request.url);
            }
            tasks.clear();
        }
    }

    public static File fileOf(String url) {
        return new File(DownloadService.downloadDir, MD5.getMD5(url) + ".apk");
    }

    private class Task implements Runnable, Comparable<Task> {
        final int id;
        final DownloadRequest request;
        volatile boolean stopped;

        Task(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
        }

        @Override
        public int compareTo(Task other) {
            // The comparison is reversed so that a higher priority sorts first. For HIGH against
            // NORMAL, NORMAL.compareTo(HIGH) is negative, so the HIGH task is taken from the queue
            // first.
            return other.request.priority.compareTo(request.priority);
        }

        @Override
        public void run() {
            File file = fileOf(request.url);
            // failures counts IOExceptions. With retryTime 2, for example, the task makes up to
            // three tries, sends onRetry with 1, 2 and 3, and ends after the third without
            // onComplete or onCancel.
            for (int failures = 0; !stopped; ) {
                try {
                    fetch(file);
                    // fetch returns normally when it is stopped mid-read, so the flag is checked
                    // again before completion is reported.
                    if (stopped) break;
                    finish();
                    post(new Runnable() {
                        public void run() {
                            request.callback.onComplete(id, file.getPath());
                        }
                    });
                    return;
                } catch (IOException e) {
                    if (stopped) break;
                    final int error = ++failures;
                    final String msg = String.valueOf(e.getMessage());
                    post(new Runnable() {
                        public void run() {
                            request.callback.onRetry(id, error, msg);
                        }
                    });
                    if (failures > request.retryTime) {
                        finish();
                        return;
                    }
                    post(new Runnable() {
                        public void run() {
                            request.callback.onWaiting(id, request.retryIntervalMillis);
                        }
                    });
                    try {
                        Thread.sleep(request.retryIntervalMillis);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
            // This line is reached only when the task was stopped. stopAll has already
            // unregistered it, so finish is not needed here.
            post(new Runnable() {
                public void run() {
                    request.callback.onCancel(id);
                }
            });
        }

        private void finish() {
            synchronized (running) {
                // The URL is removed only if it still maps to this task, because after stopAll a
                // new add may have registered another task for the same URL.
                if (running.get(request.url) == this) running.remove(request.url);
                tasks.remove(this);
            }
        }

        private void fetch(File file) throws IOException {
            file.getParentFile().mkdirs();
            // This is the number of bytes already on disk; a nonzero length asks the server for
            // the rest with a Range header.
            long done = file.length();
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (done > 0) connection.setRequestProperty("Range", "bytes=" + done + "-");
            int code = connection.getResponseCode();
            // A 416 reply says the requested range starts past the end, so the stored file is
            // treated as complete.
            if (code == 416 && done > 0) return;
            // A 200 reply means the server ignored the range and is sending the whole file, so
            // counting restarts at 0 and the stream below overwrites the file instead of
            // appending. Any status other than 200 or 206 is a failure that gets retried.
            if (code == HttpURLConnection.HTTP_OK) done = 0;
            else if (code != HttpURLConnection.HTTP_PARTIAL) throw new IOException("HTTP " + code);
            long length = connection.getContentLengthLong();
            // This is the size of the whole file. For example, 1000 stored bytes plus a 206 body
            // of 4000 gives 5000; it is -1 when the server sends no length.
            final long total = length < 0 ? -1 : done + length;
            // It starts at 0 so the first chunk is always reported. Later reports wait
            // progressIntervalMillis, and an interval of 0 reports every chunk.
            long lastTold = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buffer = new byte[8192];
                for (int n; !stopped && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastTold >= request.progressIntervalMillis) {
                        lastTold = now;
                        final long sofar = done;
                        post(new Runnable() {
                            public void run() {
                                request.callback.onProgress(id, sofar, total);
                            }
                        });
                    }
                }
            } finally {
                connection.disconnect();
            }
            // A body shorter than its stated length counts as a failure, so run retries, and the
            // next fetch resumes from the new file length.
            if (!stopped && total >= 0 && done < total) throw new IOException("incomplete " + done + "/" + total);
        }

        private void post(Runnable event) {
            if (request.callback != null) new Handler(Looper.getMainLooper()).post(event);
        }
    }
}
