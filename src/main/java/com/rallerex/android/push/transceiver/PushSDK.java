/*
 * Process-wide singleton that starts the push connection when the service receives an intent.
 * onStart checks the intent with RegistrationService, the binding with Bundler, and the network
 * state. When the user-connect flag is set, it then claims a local server socket and queues run()
 * on a single-thread executor, and run() asks PushTransceiver to make its request. destory tears
 * down the socket, services and executor and drops the singleton, so the next getInstantce builds
 * a new one.
 */
package com.rallerex.android.push.transceiver;

import android.content.Context;
import android.content.Intent;
import android.net.LocalServerSocket;
import android.util.Log;

import com.rallerex.android.common.net.ConnectManager;
import com.rallerex.android.push.api.PushSettings;
import com.rallerex.push.tool.DeviceUUID;
import com.rallerex.push.tool.UserConnectUtil;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PushSDK implements Runnable {

	private static final String TAG = "PushSDK";
	private static PushSDK mPushSDK;
	private static final int ALARM_TIMEOUT = 3 * 60 * 1000;
	private static final String ALERT = "AlarmAlert";
	/**
	 * Guards creation and teardown of the singleton, and serialises the body of onStart.
	 */
	private static final Object mIsAlive_lock = new Object();
	/**
	 * Volatile because run() reads it on the executor thread; a task queued before teardown does
	 * nothing once doDestory has cleared it.
	 */
	private volatile boolean mIsAlive = false;
	private LocalServerSocket localServer;
	private int alarmTimeout = ALARM_TIMEOUT;
	private final Context mContext;
	private final RegistrationService registrationService;
	private final PushTransceiver transeiver;
	private ExecutorService executor;
	private String deviceToken;

	private PushSDK(final Context ctx) {
		deviceToken = new DeviceUUID(ctx).getMyUUID();
		mContext = ctx.getApplicationContext();
		this.registrationService = new RegistrationService(mContext);
		this.transeiver = new PushTransceiver(registrationService, mContext);
		this.mIsAlive = true;
	}

	public RegistrationService getRegistrationService() {
		return registrationService;
	}

	public static PushSDK getInstantce(Context ctx) {
		if (null == mPushSDK) {
			synchronized (mIsAlive_lock) {
				if (null == mPushSDK) {
					mPushSDK = new PushSDK(ctx);
				}
			}
		}
		return mPushSDK;

	}

	/**
	 * Creation fails while anything else holds this name, and onStart then returns false. Once
	 * created, the socket is kept and reused until doDestory closes it.
	 */
	private boolean startServer() {
		if (null == localServer) {
			String name = Bundler.socketAddr(mContext);
			try {
				localServer = new LocalServerSocket(name);
			} catch (Exception e) {
				Log.w(TAG, ">> startServer() --- Socket Adress : " + name
						+ " in use");
				return false;

			}
		}
		return (null != localServer);
	}

	public static void destory() {
		if (null != mPushSDK) {
			synchronized (mIsAlive_lock) {
				if (null != mPushSDK) {
					mPushSDK.doDestory();
					mPushSDK = null;
				}
			}
		}
	}

	private void doDestory() {
		try {
			if (PushSettings.isDebugMode()) {
				Log.i(TAG, ">> destory()");
			}
			mIsAlive = false;
			if (null != localServer) {
				try {
					localServer.close();
				} catch (IOException e) {
				}
				localServer = null;
			}
			registrationService.close();
			transeiver.close();
			shutdown();
		} catch (Exception e) {
			Log.e(TAG, ">> doDestory() Exception ", e);
		}
	}

	/**
	 * The field is cleared first so that a later request() builds a fresh executor. The old one is
	 * drained on a separate thread, with 5 s and then 1 s of grace, so the caller does not block.
	 */
	private void shutdown() {
		final ExecutorService oldExecutor = executor;
		executor = null;
		if (null != oldExecutor && !oldExecutor.isShutdown()) {
			Thread notify = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						oldExecutor.shutdown();
						if (!oldExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
							oldExecutor.shutdownNow();
							if (!oldExecutor
									.awaitTermination(1, TimeUnit.SECONDS)) {
								Log.e(TAG,
										">> shutdown() did not terminate");
							}
						}
					} catch (InterruptedException ie) {
						oldExecutor.shutdownNow();
						Thread.currentThread().interrupt();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.i(TAG, ">> shutdown() Completed!");
				}
			});
			notify.start();
		}
	}

	/**
	 * Returns true when the intent was handled, the binding is available and
	 * the network is connected; false otherwise or on a stop action.
	 */
	public boolean onStart(Intent intent) {
		String action = intent.getAction();
		if (PushSettings.isDebugMode())
			Log.i(TAG, ">> onStart() intent action: " + action);
		if ("com.rallerex.android.push.action.STOP".equals(action)) {
			Log.i(TAG, ">> onStart() intent action stop!");
		} else if (mIsAlive) {
			synchronized (mIsAlive_lock) {
				try {
					// Read before the checks. When the flag is false, an intent that passes every
					// check still returns true without starting the server or queuing a request.
					boolean userConnect = UserConnectUtil.getUserConnect(deviceToken);
					if (registrationService.handleIntent(intent)
							&& Bundler.getInstance().isAvailable()
							&& isNetworkConnected()) {
						Log.i(TAG, "onStart: userConnect" + userConnect);
						if(userConnect){
						if (!startServer()) {
							return false;
						}
						request();
						}
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return false;
	}

	private void request() {
		if (PushSettings.isDebugMode())
			Log.i(TAG, "request: ");
		// A new executor is made on first use and after a shutdown. Because it has one thread,
		// requests queued from this class run one at a time.
		if (null == executor || executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.submit(this);
	}

	private boolean isNetworkConnected() {

		return ConnectManager.isNetworkConnected(mContext);
	}

	@Override
	public void run() {
		if (PushSettings.isDebugMode())
			Log.i(TAG, ">> run()");
		if (mIsAlive) {
			if (null != transeiver) {
				transeiver.request();
			}
		}
	}
}
