/*
 * Either closes the hosting activity or posts HandlerHelper message code 106 aimed at targetID.
 * targetID defaults to -1 when absent.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * 通知页面js方法
 */
public class CMDnotifyWebview extends BaseCMD {

	public CMDnotifyWebview(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		int targetID = data.optInt("targetID", -1);
		String toEventID = data.optString("toEventID");
		data.optString("data");
		// The event sys_ask_close finishes the activity instead of posting a message.
		if ("sys_ask_close".equals(toEventID)) {
			mContext.finish();
		} else {
			HandlerHelper.getInstance().sendMessage(true, 0, 106, targetID,
					targetID, new String[] { toEventID, data.toString() });
		}
		return mBridge.buildReturn(true, "");
	}
}
