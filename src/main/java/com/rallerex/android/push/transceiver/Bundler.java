/*
 * Holds the current binding, a device token and the server endpoints, in static state shared
 * across the process. onBind fills this state from a Bundle, first checking an MD5 signature over
 * the token, the encoded endpoints and the app key when the values are new. onUnbind clears the
 * state and the stored preferences. socketAddr dereferences device, so it needs a successful
 * onBind first.
 */
package com.rallerex.android.push.transceiver;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.rallerex.android.push.Device;
import com.rallerex.android.push.Endpoint;
import com.rallerex.android.push.api.PushConstants;
import com.rallerex.android.push.api.PushManager;
import com.rallerex.android.push.api.PushSettings;
import com.rallerex.android.push.util.StringUtils;

import java.util.ArrayList;

class Bundler implements PushConstants {

	private static final String TAG = "Bundler";

	private static Device device;
	/**
	 * Volatile so that isAvailable, which is not synchronized, sees the latest value written by
	 * onBind or onUnbind.
	 */
	private static volatile boolean available = false;
	private static Endpoint[] endpoints;
	private static Bundler instance = null;

	private Bundler() {
	}

	public static Bundler getInstance() {
		if (instance == null)
			instance = new Bundler();
		return instance;
	}

	synchronized static Endpoint[] getEndpoints() {
		return endpoints;
	}

	synchronized static Device getDevice() {
		return device;
	}

	public boolean isAvailable() {
		if (!available)
			Log.w(TAG, ">> isAvailable() availabled: " + available);
		return available;
	}

	synchronized static String socketAddr(Context context) {
		String name = context.getPackageName() + device.getToken();
		name = StringUtils.md5String(name);
		Log.i(TAG, ">> socketAddr() : " + name);
		return name;
	}

	public synchronized boolean onBind(final Context ctx, final String appkey,
			final Bundle extras, final boolean inited) {
		if (extras == null) {
			return false;
		}
		if (PushSettings.isDebugMode())
			Log.i(TAG, ">> onBind() extras: " + extras);

		try {
			String deviceToken = extras.getString("device_token");
			String encodedEndpoints = extras.getString("endpoint");

			if (PushSettings.isDebugMode()) {
				Log.i(TAG, ">> onBind() endpoints: " + endpoints + ",device: "
						+ device);
			}
			// PushPreferences.initLoad passes true after running validate itself, so values loaded
			// from storage skip the signature check and are not saved again.
			if (!inited) {
				final String remoteSign = extras.getString("sign");
				final String localSign = StringUtils
						.md5String("com.rallerex.pushservice." + deviceToken + encodedEndpoints
								+ appkey);

				if (!localSign.equals(remoteSign)) {
					Log.e(TAG, ">> onBind() not same sign,extras: " + extras);
					return false;
				}
				// PushManager revalidates only when the sign differs from the last stored local
				// sign. An unchanged sign on a binding that is already available returns early
				// below, without rebuilding the endpoints or the device.
				final boolean signChanged = !localSign.equals(PushManager
						.localSign());
				if (signChanged
						&& !PushManager.getInstance(ctx).validate(ctx, appkey,
								extras)) {
					// A failed validation of a new sign tears down the whole binding, clearing the
					// stored preferences and the local sign, not just this request.
					onUnbind(ctx, appkey);
					return false;
				}
				PushPreferences.put(ctx, appkey, extras);
				if (available && !signChanged) {
					if (PushSettings.isDebugMode())
						Log.i(TAG, "onBind() same sign not reset value");
					return true;
				}
			}
			PushPreferences.bind(ctx, ctx.getPackageName());
			// Any exception from here on is caught below and returns false. Fields assigned before
			// the failure keep their new values, while available keeps its previous value.
			ArrayList<Endpoint> list = PushManager.endpoints(encodedEndpoints);
			endpoints = list.toArray(new Endpoint[list.size()]);
			device = new Device(deviceToken);
			available = true;
		} catch (Exception e) {
			Log.e(TAG, ">> onBind() Exception extras: " + extras, e);
			return false;
		}
		return available;
	}

	public synchronized void onUnbind(Context ctx, String appkey) {
		available = false;
		PushPreferences.remove(ctx, appkey);
		endpoints = null;
		device = null;
		PushManager.clearLocalSign();
	}
}
