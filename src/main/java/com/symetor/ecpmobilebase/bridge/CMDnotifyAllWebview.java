/*
 * Forwards a page event to HandlerHelper as message code 105 with toEventID and the request JSON,
 * then replies success at once.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * 通知页面js方法
 */
public class CMDnotifyAllWebview extends BaseCMD {

	public CMDnotifyAllWebview(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		String targetID = data.optString("toEventID");
		data.optString("data");
		// The whole request object is serialized as the payload, not just its data field.
		HandlerHelper.getInstance().sendMessage(true, 0, 105,0,0,
				new String[] { targetID, data.toString() });
		return mBridge.buildReturn(true, "");
	}
}
