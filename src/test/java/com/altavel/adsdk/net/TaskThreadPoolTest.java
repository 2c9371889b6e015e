/*
 * Checks that a task which threw on its first run in the shared TaskThreadPool runs again when
 * added once more. The test polls up to 200 times, 10 ms apart, and re-adds the task once its
 * count reaches one.
 */
package com.altavel.adsdk.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

/** The request pool: a task that failed is not left as its worker's current task. */
public class TaskThreadPoolTest {

    @Test
    public void aTaskThatThrewRunsAgainWhenAddedForARetry() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        Runnable task = () -> {
            runs.incrementAndGet();
            throw new IllegalStateException("no reply");
        };
        TaskThreadPool pool = TaskThreadPool.getInstance();
        pool.addTask(task);
        for (int i = 0; i < 200 && runs.get() < 2; i++) {
            Thread.sleep(10);
            if (runs.get() == 1) {
                pool.addTask(task);
            }
        }
        assertEquals(2, runs.get());
    }
}
