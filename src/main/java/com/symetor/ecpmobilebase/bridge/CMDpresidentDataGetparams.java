/*
 * Reads one value by key from the in-memory global data when type is "0", otherwise from
 * SharedPreferences, and returns it to the page.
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
public class CMDpresidentDataGetparams extends BaseCMD {
	public CMDpresidentDataGetparams(Activity context, WebView handler,
			WebBridge bridge) {
		super(context, handler, bridge);
	}

	@Override
	public String doWork(JSONObject cmd) {
		String key = cmd.optString("key");
		if (key == null) {
			return mBridge.buildReturn(false, null);
		}
		// type is read with getString here rather than String.valueOf(get), and only the text "0"
		// selects global data.
		String type = cmd.getString("type");
		String result = null;
		if ("0".equals(type)) {
			result = GlobalDataHelper.getInstance().get(key);
		} else {
			result = SharedPreferencesHelper.getInstance().getString(key, null);
		}
		// A null result means the key was not found and yields failure with an empty string.
		if (result != null) {
			return mBridge.buildReturn(true, result);
		} else {
			return mBridge.buildReturn(false, "");
		}
	}
}
