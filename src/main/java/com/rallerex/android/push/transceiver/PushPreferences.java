/*
 * Persists the binding. put saves the device token and the encoded endpoints, bind records the
 * package under MD5-derived keys, and remove clears this package's SharedPreferences and calls
 * Utility.unbind. initLoad rebuilds a Bundle from the saved values, validates it and passes it to
 * Bundler.onBind with inited set.
 */
package com.rallerex.android.push.transceiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.rallerex.android.push.api.PushConstants;
import com.rallerex.android.push.api.PushManager;
import com.rallerex.android.push.api.PushSettings;
import com.rallerex.android.push.util.StringUtils;
import com.rallerex.android.push.util.Utility;
import com.rallerex.push.tool.PrefsUtil;

public class PushPreferences implements PushConstants {

	private static final String TAG = "PushPreferences";

	static boolean put(Context ctx, String appkey, Bundle extras) {
		if (PushSettings.isDebugMode()) {
			Log.i(TAG, ">> put() extras: " + extras);
		}
		PrefsUtil.getInstance(ctx).setPrefsStrValue("device_token",
				extras.getString("device_token"));
		PrefsUtil.getInstance(ctx).setPrefsStrValue("endpoint",
				extras.getString("endpoint"));
		return true;
	}

	static boolean bind(Context ctx, String packageName) {
		if (ctx == null) {
			Log.e(TAG, ">> bind() context is null");
			return false;
		}

		String appkey = StringUtils.md5String(packageName);
		// The second key depends only on a 16-bit hash of the MD5 string, so it has at most 65536
		// distinct values.
		short hash = (short) appkey.hashCode();
		String k = StringUtils.md5String("com.rallerex.pushservice." + hash);
		PrefsUtil.getInstance(ctx).setPrefsIntValue(appkey, 1);
		PrefsUtil.getInstance(ctx).setPrefsStrValue(k, packageName);
		return true;
	}

	static void remove(Context ctx, String appkey) {
		SharedPreferences sharedPrefes = ctx.getSharedPreferences(ctx
				.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefers = sharedPrefes.edit();
		// Clears every key in the preferences file named after the package, not only the values
		// written by put.
		prefers.clear();
		prefers.commit();
		Utility.unbind(ctx, appkey);
	}

	static boolean initLoad(Context ctx, String appkey) {
		// Missing values default to empty strings, and validate then decides whether such a bundle
		// is accepted.
		final String deviceToken = PrefsUtil.getInstance(ctx).getPrefsStrValue(
				"device_token", "");
		final String endpoint = PrefsUtil.getInstance(ctx).getPrefsStrValue(
				"endpoint", "");
		final Bundle extras = new Bundle();
		extras.putString("device_token", deviceToken);
		extras.putString("endpoint", endpoint);
		if (PushSettings.isDebugMode()) {
			Log.i(TAG, ">> initLoad() extras: " + extras);
		}
		if (!PushManager.getInstance(ctx).validate(ctx, appkey, extras)) {
			return false;
		}

		return Bundler.getInstance().onBind(ctx, appkey, extras, true);
	}
}
