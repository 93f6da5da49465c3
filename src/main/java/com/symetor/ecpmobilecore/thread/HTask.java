/*
 * Runs a chain of tasks one after another, passing each result to the next task. Each task runs on
 * the shared background pool or, when set, is posted to the main thread. addTaskAfter links tasks
 * and points each appended task at the chain head, so exe on any member starts from the first
 * task. Cancelling stops a task and every task after it.
 */
package com.symetor.ecpmobilecore.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;

/**
 * 任务链：每个任务在工作线程（或设置后在主线程）执行，结果交给下一个任务
 */
public abstract class HTask {

	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	private HTask mHead = this;
	private HTask mNext;
	private boolean mMainThread = false;
	private volatile boolean mComplete = false;
	private volatile boolean mCancel = false;
	private volatile Future<?> mFuture;

	/**
	 * @param prev
	 *            上一个任务的结果，第一个任务为null
	 * @return 交给下一个任务的结果
	 */
	public abstract Object doTask(Object prev);

	/**
	 * 把task接在链的末尾，返回本任务
	 */
	public HTask addTaskAfter(HTask task) {
		HTask last = this;
		while (last.mNext != null) {
			last = last.mNext;
		}
		last.mNext = task;
		// Every appended task gets this chain's head, including tasks already linked after it.
		for (HTask t = task; t != null; t = t.mNext) {
			t.mHead = mHead;
		}
		return this;
	}

	public HTask setMainThread(boolean mainThread) {
		mMainThread = mainThread;
		return this;
	}

	/**
	 * 从链的第一个任务开始执行
	 */
	public HTask exe() {
		mHead.run(null);
		return this;
	}

	/**
	 * 本任务是否已执行完
	 */
	public boolean isComplete() {
		return mComplete;
	}

	/**
	 * 取消本任务及其后的任务
	 */
	public void cancle() {
		for (HTask t = this; t != null; t = t.mNext) {
			t.mCancel = true;
			Future<?> future = t.mFuture;
			// Main-thread tasks have no future, so for them only the flag stops the run.
			if (future != null && !t.mComplete) {
				future.cancel(true);
			}
		}
	}

	private void run(final Object prev) {
		if (mCancel) {
			return;
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Checked again when the runnable starts, since a cancel may arrive between
				// scheduling and execution.
				if (mCancel) {
					return;
				}
				Object result = null;
				// A failing doTask is printed, the task still counts as complete, and the next
				// task receives null.
				try {
					result = doTask(prev);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mComplete = true;
				if (mNext != null && !mCancel) {
					mNext.run(result);
				}
			}
		};
		if (mMainThread) {
			MAIN_HANDLER.post(runnable);
		} else {
			mFuture = HExecutor.getInstance().addRun(runnable);
		}
	}
}
