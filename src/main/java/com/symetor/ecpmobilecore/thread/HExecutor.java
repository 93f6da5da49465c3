/*
 * Shared cached thread pool that creates threads on demand and reuses idle ones; addRun returns
 * the Future so a caller can cancel the job.
 */
package com.symetor.ecpmobilecore.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 后台线程池
 */
public class HExecutor {

	private static HExecutor mInstance;

	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static synchronized HExecutor getInstance() {
		if (mInstance == null) {
			mInstance = new HExecutor();
		}
		return mInstance;
	}

	public Future<?> addRun(Runnable runnable) {
		return mExecutor.submit(runnable);
	}
}
