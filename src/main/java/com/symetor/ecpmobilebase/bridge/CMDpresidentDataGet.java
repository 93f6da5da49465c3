/*
 * Reads one value by key from either the in-memory global data or SharedPreferences and returns it
 * to the page.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * 根据key和type,提取全局变量或SharedPreferences
 * 
 */
public class CMDpresidentDataGet extends BaseCMD {
	public CMDpresidentDataGet(Activity context, WebView handler,
			WebBridge bridge) {
		super(context, handler, bridge);
	}

	@Override
	public String doWork(JSONObject cmd) {
		String key = cmd.optString("key");
		if (key == null) {
			return mBridge.buildReturn(false, null);
		}
		// String.valueOf turns whatever get returns into text, so any type value whose text is "0"
		// selects global data.
		String type = String.valueOf(cmd.get("type"));
		String result = null;
		if ("0".equals(type)) {
			// 1、T：执行全局变量查询，F：执行SharedPreferences查询
			result = GlobalDataHelper.getInstance().get(key);
		} else {
			result = SharedPreferencesHelper.getInstance().getString(key, null);
		}
		// A stored value, even an empty string, counts as found; only null is reported as failure,
		// with an empty string as data.
		if (result != null) {
			return mBridge.buildReturn(true, result);
		} else {
			return mBridge.buildReturn(false, "");
		}
	}
}
