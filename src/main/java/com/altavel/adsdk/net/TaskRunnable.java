/*
 * Performs one network task off the main thread and hands the outcome back through a single shared
 * main-looper handler; equals and hashCode make two runnables with the same type, listener and URL
 * equal.
 */
package com.altavel.adsdk.net;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

/**
 * Runs a TaskEntity on the TaskThreadPool: sends it (POST or GET by mode), parses the reply into
 * task.extra, and answers its listener on the main thread (onResult, or onError with task.error).
 */
public class TaskRunnable implements Runnable {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TaskEntity task;

    public TaskRunnable(TaskEntity task) {
        this.task = task;
    }

    @Override
    public void run() {
        boolean ok;
        try {
            InputStream in = task.mode == TaskEntity.mode_POST
                    ? HttpManager.getInstance().post(task.url, task.entity)
                    : HttpManager.getInstance().get(task.url);
            if (in == null) {
                // A null stream is turned into an exception so that it reaches onError like any
                // other failure.
                throw new java.io.IOException("HTTP error: " + task.url);
            }
            String body = TextUtil.readString(in, "UTF-8");
            in.close();
            // Without a parser, the raw body string becomes the result.
            task.extra = task.parser == null ? body : task.parser.parse(body);
            ok = true;
        } catch (Throwable e) {
            task.error = new ErrorMsg();
            task.error.errorCode = -1;
            // Every failure, including one thrown by the parser, gets code -1. An exception
            // without a message, such as a bare NullPointerException, falls back to toString.
            task.error.message = e.getMessage() != null ? e.getMessage() : e.toString();
            ok = false;
        }
        final boolean success = ok;
        if (task.listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        task.listener.onResult(task);
                    } else {
                        task.listener.onError(task);
                    }
                }
            });
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TaskRunnable)) {
            return false;
        }
        TaskEntity other = ((TaskRunnable) o).task;
        // mode and entity are not compared, so a GET and a POST with the same type, listener and
        // URL count as equal. The listener is compared by identity.
        return task.type == other.type && task.listener == other.listener
                && (task.url == null ? other.url == null : task.url.equals(other.url));
    }

    @Override
    public int hashCode() {
        // The hash is built only from url and type, which equal runnables always share.
        return (task.url == null ? 0 : task.url.hashCode()) * 31 + task.type;
    }
}
