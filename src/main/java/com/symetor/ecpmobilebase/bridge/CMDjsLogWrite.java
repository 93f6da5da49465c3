/*
 * Answers the page with a success result and an empty message, without reading any field of the
 * request data.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * js日志输出
 */
public class CMDjsLogWrite extends BaseCMD {

	public CMDjsLogWrite(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		return mBridge.buildReturn(true, "");
	}
}
