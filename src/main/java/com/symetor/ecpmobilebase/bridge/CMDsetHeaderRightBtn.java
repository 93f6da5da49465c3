/*
 * Posts the command unchanged through HandlerHelper with message code 130 and reports success at
 * once, without waiting for the message to be handled.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDsetHeaderRightBtn extends BaseCMD {
	public CMDsetHeaderRightBtn(Activity context, WebView handler,
			WebBridge bridge) {
		super(context, handler, bridge);
	}

	@Override
	public String doWork(JSONObject cmd) {
		HandlerHelper.getInstance().sendMessage(true, 0,
				130, cmd);
		return mBridge.buildReturn(true, "");
	}
}
