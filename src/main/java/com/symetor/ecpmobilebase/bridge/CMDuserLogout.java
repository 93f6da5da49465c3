/*
 * Logs the user out: it finishes the hosting activity, clears all globally cached data and sends a
 * message through HandlerHelper before replying success. finish only requests closing, so the
 * steps after it still run.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDuserLogout extends BaseCMD {

	public CMDuserLogout(Activity context, WebView webView,
			WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject jObj) {

		mContext.finish();
		GlobalDataHelper.getInstance().clearAll();
		HandlerHelper.getInstance().sendMessage(true, 1000,
				137);
		return mBridge.buildReturn(true, "");
	}

}
