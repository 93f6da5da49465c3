/*
 * Deletes one key from either the in-memory global data or SharedPreferences, chosen by the
 * command's type. doWork leaves the stored key list as it is, and deleteKey holds the steps for
 * removing one entry from that list.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * 根据key和type,删除全局变量或SharedPreferences
 * 
 */
public class CMDpresidentDataDel extends BaseCMD {
	public CMDpresidentDataDel(Activity context, WebView handler,
			WebBridge bridge) {
		super(context, handler, bridge);
	}

	@Override
	public String doWork(JSONObject cmd) {
		String key = cmd.optString("key");
		if (key == null) {
			return mBridge.buildReturn(false, null);
		}
		String type = cmd.optString("type");
		// Only the exact text "0" picks global data; anything else, including a missing type,
		// deletes from SharedPreferences.
		if ("0".equals(type)) {
			// 1、T：执行全局变量删除，F：执行SharedPreferences删除
			GlobalDataHelper.getInstance().clear(key);
		} else {
			SharedPreferencesHelper.getInstance().clear(key);
		}
		// Success is reported whether or not the key existed.
		return mBridge.buildReturn(true, null);
	}

	/**
	 * Removes the first entry equal to key from the JSON key list and writes the shortened list
	 * back. If the list cannot be parsed or is empty, nothing is written.
	 */
	private void deleteKey(String key) {
		JSONArray keyStore = null;
		try {
			keyStore = new JSONArray(SharedPreferencesHelper.getInstance()
					.getString("__1234savekeys_008_", "[]"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (keyStore == null || keyStore.length() == 0) {

		} else {
			for (int i = 0; i < keyStore.length(); i++) {
				// key must not be null here, since equals is called on it.
				if (key.equals(keyStore.optString(i))) {
					keyStore.remove(i);
					SharedPreferencesHelper.getInstance().put("__1234savekeys_008_",
							keyStore.toString());
					break;
				}
			}
		}
	}
}
