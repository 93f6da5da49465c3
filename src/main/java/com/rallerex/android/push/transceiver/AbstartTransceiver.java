/*
 * Base for a connection that runs its subclass's eventLoop on a daemon thread once connectServer
 * leaves it connected. The last-activity and last-heartbeat timestamps are static AtomicLongs, so
 * every instance shares them. Subclasses stamp them through active() and heartBeatActive() and
 * compare against them with the two timeout checks. The timeout and buffer-size setters ignore
 * zero or negative values, so the defaults stay in force.
 */
package com.rallerex.android.push.transceiver;

import android.util.Log;

import com.rallerex.android.push.api.PushSettings;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

abstract class AbstartTransceiver implements Transceiver, Runnable {

	protected static final String TAG = "Transceiver";
	private static final int DEFAULT_BUFFERSIZE = 8 * 1024;
	private static final int DEFAULT_CONNECT_TIMEOUT = 30 * 1000;

	protected static final AtomicLong activeTime = new AtomicLong();
	protected static final AtomicLong heartBeatTime = new AtomicLong();
	protected static final AtomicLong heartBeatACKTime = new AtomicLong();
	/**
	 * Default read timeout of 120000 ms, i.e. two minutes.
	 */
	protected int soTimeout = 2 * 60 * 1000;
	protected int bufferSize = DEFAULT_BUFFERSIZE;
	protected int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
	private Thread eventLoop;

	private void startEventLoop() {
		eventLoop = new Thread(this);
		eventLoop.setName("Rallerex-PushService-EventLoopThread");
		eventLoop.setDaemon(true);
		eventLoop.start();
	}

	/**
	 * Success is judged by isConnected() in the finally block, not by whether connectServer threw.
	 * A thrown error, or a call that returns without connecting, closes the transceiver and
	 * returns before the event loop starts. The loop therefore only starts on a connected
	 * transceiver.
	 */
	protected void connectToServer(InetSocketAddress remoteEndpoint) {
		if (null == remoteEndpoint)
			return;
		try {
			connectServer(remoteEndpoint);
			if (PushSettings.isDebugMode())
				Log.i(TAG, ">> connect() success,remoteEndpoint:"
						+ remoteEndpoint);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!isConnected()) {
				if (PushSettings.isDebugMode())
					Log.w(TAG, ">> connect() failed,remoteEndpoint:"
							+ remoteEndpoint);
				close();
				return;
			}
		}
		startEventLoop();

	}

	public void heartBeatActive() {
		heartBeatTime.set(System.currentTimeMillis());

	}

	/**
	 * True once at least heartbeatInterval ms have passed since the last heartBeatActive(). While
	 * the stamp is still zero this is true at once. For example, a stamp of 1000 with an interval
	 * of 30000 gives true from 31000 on.
	 */
	protected boolean heartBeatActiveTimeout(int heartbeatInterval) {
		final long curtime = System.currentTimeMillis();
		if (curtime - heartBeatTime.get() >= heartbeatInterval)
			return true;
		return false;
	}

	protected void active() {
		activeTime.set(System.currentTimeMillis());
	}

	protected boolean activeTimeout(int soTimeout) {
		final long curtime = System.currentTimeMillis();
		return curtime - activeTime.get() >= soTimeout ? true : false;
	}

	protected abstract void connectServer(InetSocketAddress remoteEndpoint)
			throws Exception;

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		if (connectTimeout > 0)
			this.connectTimeout = connectTimeout;
	}

	public void setBufferSize(int bufferSize) {
		if (bufferSize > 0)
			this.bufferSize = bufferSize;
	}

	public int getSoTimeout() {
		return soTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		if (soTimeout > 0)
			this.soTimeout = soTimeout;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	@Override
	public void close() {
		Log.i(TAG, ">> close()");
	}

	@Override
	public void run() {
		eventLoop();
	}

	protected abstract int messageReceived(ByteBuffer in) throws Exception;

	protected abstract void eventLoop();

	protected abstract void write(ByteBuffer out) throws IOException;

	protected abstract int read(ByteBuffer in) throws IOException;
}
