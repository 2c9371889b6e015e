/*
 * Holds the settings one download runs with; Builder sets its fields on a single instance, and
 * build returns that instance.
 */
package com.altavel.adsdk.download;

import java.util.concurrent.TimeUnit;

/**
 * One file to fetch: its URL, how often it is retried and how often progress is told.
 */
public class DownloadRequest {
    String url;
    DownloadCallback callback;
    /**
     * This is the number of retries after the first failure; the default of 0 allows one attempt
     * only.
     */
    int retryTime;
    /**
     * With the default of 0, a retry follows a failure at once.
     */
    long retryIntervalMillis;
    /**
     * With the default of 0, progress is told for every chunk read.
     */
    long progressIntervalMillis;
    /**
     * DownloadManager compares this in reverse, so among waiting requests HIGH ones start first.
     */
    Priority priority = Priority.NORMAL;

    public static class Builder {
        private final DownloadRequest request = new DownloadRequest();

        public Builder url(String url) {
            request.url = url;
            return this;
        }

        public Builder downloadCallback(DownloadCallback callback) {
            request.callback = callback;
            return this;
        }

        public Builder retryTime(int times) {
            request.retryTime = times;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            request.retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            request.progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder priority(Priority priority) {
            request.priority = priority;
            return this;
        }

        public DownloadRequest build() {
            // build returns the builder's own instance, so setters called after build still change
            // that request.
            return request;
        }
    }
}
