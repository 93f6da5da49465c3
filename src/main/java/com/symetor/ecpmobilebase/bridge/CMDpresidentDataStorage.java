/*
 * Stores a key/value pair in the in-memory global data or SharedPreferences and records the key in
 * a JSON array kept in SharedPreferences under "__1234savekeys_008_", which the clear command
 * reads to find every stored key. Unless bForceUpdate is set, an existing value is kept.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * 根据key和type和value,存储到全局变量或SharedPreferences
 * 
 */
public class CMDpresidentDataStorage extends BaseCMD {

	public CMDpresidentDataStorage(Activity context, WebView handler,
			WebBridge bridge) {
		super(context, handler, bridge);
	}

	@Override
	public String doWork(JSONObject cmd) {
		String key = cmd.optString("key");
		String value = cmd.optString("value");
		String type = cmd.optString("type");
		// When bForceUpdate is false, a value already present under key is not overwritten.
		boolean bForceUpdate = cmd.optBoolean("bForceUpdate");// 如果已存在，是否强制更新value值
		if (key == null || value == null) {
			return mBridge.buildReturn(false, null);
		}
		// 0、将key追加到所有key字符串中
		addKey(key);
		if ("0".equals(type)) {
			// 1、T：执行全局变量保存，F：执行SharedPreferences保存
			if (bForceUpdate || !GlobalDataHelper.getInstance().containKey(key)) {
				GlobalDataHelper.getInstance().put(key, value);
			}
		} else {// 数字0以外的都认为是1
			if (bForceUpdate) {
				SharedPreferencesHelper.getInstance().put(key, value);
			} else {
				if (!SharedPreferencesHelper.getInstance().hasKey(key)) {
					SharedPreferencesHelper.getInstance().put(key, value);
				}
			}
		}
		return mBridge.buildReturn(true, null);
	}

	/**
	 * Appends key to the stored key list unless an equal entry is already there, so the list holds
	 * each key once.
	 */
	private void addKey(String key) {
		JSONArray keyStore = null;
		try {
			keyStore = new JSONArray(SharedPreferencesHelper.getInstance()
					.getString("__1234savekeys_008_", "[]"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the stored text could not be parsed, a new list holding only this key replaces it.
		if (keyStore == null) {
			keyStore = new JSONArray();
			keyStore.put(key);
			SharedPreferencesHelper.getInstance().put("__1234savekeys_008_",
					keyStore.toString());
		} else {
			boolean haskey = false;
			for (int i = 0; i < keyStore.length(); i++) {
				if (key.equals(keyStore.optString(i))) {
					haskey = true;
					break;
				}
			}
			if (!haskey) {
				keyStore.put(key);
				SharedPreferencesHelper.getInstance().put("__1234savekeys_008_",
						keyStore.toString());
			}
		}
	}

}
