/*
 * Clears every key recorded in the shared key list from the in-memory global data, from
 * SharedPreferences, or from both, then empties the list. The list is a JSON array kept in
 * SharedPreferences under "__1234savekeys_008_" and filled by the storage command's addKey.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDpresidentDataClear extends BaseCMD {
	public CMDpresidentDataClear(Activity context, WebView handler,
			WebBridge bridge) {
		super(context, handler, bridge);
	}

	@Override
	public String doWork(JSONObject cmd) {
		// Type "0" clears global data only and "1" clears SharedPreferences only; any other value,
		// including the "-1" used when type is absent, clears both.
		String type = cmd.optString("type", "-1");
		JSONArray keyStore = null;
		try {
			keyStore = new JSONArray(SharedPreferencesHelper.getInstance()
					.getString("__1234savekeys_008_", "[]"));
		} catch (Exception e) {
			e.printStackTrace();
			// If the stored list is not valid JSON, nothing is cleared and the list is left as it
			// was.
			return mBridge.buildReturn(false, null);
		}
		if ("0".equals(type)) {
			// 清除应用运行全局变量
			for (int i = 0; i < keyStore.length(); i++) {
				GlobalDataHelper.getInstance().clear(keyStore.optString(i));
			}
		} else if ("1".equals(type)) {
			// 清除应用持有的SharedPreferences
			for (int i = 0; i < keyStore.length(); i++) {
				SharedPreferencesHelper.getInstance().clear(
						keyStore.optString(i));
			}
		} else {
			// 清除应用运行全局变量和SharedPreferences
			for (int i = 0; i < keyStore.length(); i++) {
				GlobalDataHelper.getInstance().clear(keyStore.optString(i));
				SharedPreferencesHelper.getInstance().clear(
						keyStore.optString(i));
			}
		}
		// The list is reset only after clearing, so keys stored later start a fresh list.
		SharedPreferencesHelper.getInstance().put("__1234savekeys_008_", "[]");
		return mBridge.buildReturn(true, null);
	}

}
