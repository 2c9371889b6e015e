/*
 * Runs named background tasks on one shared cached pool and logs each name at verbose level before
 * handing it over.
 */
package evnovan;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executor for the service requests and reports.
 */
public class ThreadPool {
    public static final ThreadPool instance = new ThreadPool();
    /**
     * A cached pool creates threads as needed and reuses idle ones, so submitted tasks do not wait
     * behind each other.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPool getInstance() {
        return instance;
    }

    public void addTask(Runnable task, String name) {
        Logger.log(Log.VERBOSE, "ThreadPool", "addTask " + name);
        executor.execute(task);
    }
}
