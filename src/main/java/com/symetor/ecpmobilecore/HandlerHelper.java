/*
 * Sends each message to every registered listener, on either the main thread or a single
 * background thread. The singleton creates one handler on the main looper and starts a
 * HandlerThread for the worker handler. sendMessage picks one of the two by its flag. That handler
 * then calls each listener in turn, passing a flag that says which thread it runs on. Listeners
 * pick out the messages they want by the message fields themselves.
 */
package com.symetor.ecpmobilecore;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 全局消息分发：每条消息发给所有注册的监听者，在主线程或工作线程上执行
 */
public class HandlerHelper {

	/**
	 * 消息监听者，isMainThread标识是否在主线程
	 */
	public interface HandlerListener {
		void handleMessage(Message msg, boolean isMainThread);
	}

	private static HandlerHelper mInstance;

	/**
	 * Copy-on-write, so listeners may be added or removed while a dispatch is looping, without
	 * changing the list that dispatch sees.
	 */
	private final CopyOnWriteArrayList<HandlerListener> mListeners = new CopyOnWriteArrayList<HandlerListener>();
	private final Handler mMainHandler;
	private final Handler mWorkHandler;

	private HandlerHelper() {
		mMainHandler = new DispatchHandler(Looper.getMainLooper(), true);
		HandlerThread thread = new HandlerThread("HandlerHelper");
		thread.start();
		mWorkHandler = new DispatchHandler(thread.getLooper(), false);
	}

	public static synchronized HandlerHelper getInstance() {
		if (mInstance == null) {
			mInstance = new HandlerHelper();
		}
		return mInstance;
	}

	public void addHandleListener(HandlerListener listener) {
		if (listener != null) {
			// Null listeners are ignored, and a listener already present is not added twice.
			mListeners.addIfAbsent(listener);
		}
	}

	public void removeHandleListener(HandlerListener listener) {
		mListeners.remove(listener);
	}

	public Handler getMainThreadHandler() {
		return mMainHandler;
	}

	public void sendMessage(boolean isMainThread, long delay, int what) {
		send(isMainThread, delay, Message.obtain(null, what));
	}

	public void sendMessage(boolean isMainThread, long delay, int what, Object obj) {
		send(isMainThread, delay, Message.obtain(null, what, obj));
	}

	public void sendMessage(boolean isMainThread, long delay, int what, int arg1, int arg2) {
		send(isMainThread, delay, Message.obtain(null, what, arg1, arg2));
	}

	public void sendMessage(boolean isMainThread, long delay, int what, int arg1, int arg2, Object obj) {
		send(isMainThread, delay, Message.obtain(null, what, arg1, arg2, obj));
	}

	/**
	 * 移除还未发出的消息
	 */
	public void removeMessageWhat(boolean isMainThread, int what) {
		(isMainThread ? mMainHandler : mWorkHandler).removeMessages(what);
	}

	/**
	 * Negative delays are clamped to zero, so the message is sent at once.
	 */
	private void send(boolean isMainThread, long delay, Message msg) {
		(isMainThread ? mMainHandler : mWorkHandler).sendMessageDelayed(msg, delay < 0 ? 0 : delay);
	}

	private class DispatchHandler extends Handler {
		private final boolean mIsMainThread;

		DispatchHandler(Looper looper, boolean isMainThread) {
			super(looper);
			mIsMainThread = isMainThread;
		}

		@Override
		public void handleMessage(Message msg) {
			for (HandlerListener listener : mListeners) {
				// An exception from one listener is printed, and the remaining listeners still
				// receive the message.
				try {
					listener.handleMessage(msg, mIsMainThread);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
