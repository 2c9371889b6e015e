/*
 * Runs queued Runnables on a fixed set of worker threads that share one LinkedBlockingQueue. That
 * queue's monitor guards all queue changes and wakes idle workers. The pool is a lazily built
 * singleton whose size is fixed by the first getInstance call. addTask appends a task and
 * addTaskFirst moves it to the head. Both skip the task while an equal one is running, and addTask
 * also skips one already queued.
 */
package com.altavel.adsdk.net;

import java.util.concurrent.LinkedBlockingQueue;

public class TaskThreadPool {

	private static final String TAG = "TaskThreadPool";

	private final LinkedBlockingQueue<Runnable> taskQueue;

	protected int poolSize = defaultPoolSize;

	protected PoolWorker[] workers;

	private static TaskThreadPool instance = null;

	protected static int defaultPoolSize = 3;

	public synchronized static TaskThreadPool getInstance() {
		return getInstance(0);
	}

	/**
	 * poolSize 0 means the default of 3; the argument is ignored once the instance exists.
	 */
	public synchronized static TaskThreadPool getInstance(int poolSize) {
		if (instance == null) {
			instance = new TaskThreadPool(poolSize);
		}
		return instance;
	}

	private TaskThreadPool(int poolSize) {
		if (poolSize                                                                                                                                                                      != 0)
			this.poolSize = poolSize;
		taskQueue = new LinkedBlockingQueue<Runnable>();
		if (workers == null)
			startWorkers();
	}

	protected void startWorkers() {
		workers = new PoolWorker[poolSize];

		for (int i = 0; i < poolSize; i++) {
			workers[i] = new PoolWorker();
			workers[i].start();
		}
	}

	/**
	 * Compares by equals against what each worker is running, so an equal but distinct task counts
	 * as running.
	 */
	public boolean isRunning(Runnable task) {
		boolean current = false;
		for (int i = 0; i < poolSize; i++) {
			current |= workers[i].isCurrent(task);
			if (current) {
				return current;
			}
		}
		return current;
	}

	protected void addTask(Runnable task) {
		synchronized (taskQueue) {
			try {
				boolean contain = taskQueue.contains(task);
				boolean current = isRunning(task);
				if (contain || current)
					return;
				taskQueue.put(task);
				taskQueue.notifyAll();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	protected void addTaskFirst(Runnable task) {
		synchronized (taskQueue) {
			try {
				boolean contain = taskQueue.contains(task);
				boolean current = isRunning(task);
				if (!current) {
					if (contain) {
						taskQueue.remove(task);
					}
					// The queue has no head insert, so it is emptied into temp, the task put
					// first, and the rest re-added in their old order. Example: queue [A, B] and
					// task C gives [C, A, B].
					LinkedBlockingQueue<Runnable> temp = new LinkedBlockingQueue<Runnable>();
					taskQueue.drainTo(temp);
					taskQueue.put(task);
					taskQueue.addAll(temp);
					taskQueue.notifyAll();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	class PoolWorker extends Thread {
		private boolean stopped = false;
		Runnable current = null;

		public boolean isCurrent(Runnable task) {
			if (task == null)
				return false;
			// Reentrant when reached from addTask or addTaskFirst, which already hold this lock.
			synchronized (taskQueue) {
				return task.equals(current);
			}
		}

		@Override
		public void run() {
			while (!stopped) {
				synchronized (taskQueue) {
					// Waiting in a loop covers a wakeup after another worker has already taken the
					// task.
					while (taskQueue.isEmpty()) {
						try {
							taskQueue.wait();
						} catch (InterruptedException ex) {
						}
					}
					try {
						current = taskQueue.take();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The task runs outside the lock so other workers can keep dequeuing.
				// RuntimeExceptions are caught so the worker thread survives; either way the task is
				// no longer current, so it can be added again.
				try {
					if (current != null)
						current.run();
					current = null;
				} catch (RuntimeException e) {
					current = null;
				}
			}
		}
	}
}
