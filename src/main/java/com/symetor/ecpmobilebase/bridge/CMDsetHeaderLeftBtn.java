/*
 * Sets the action of the header's left button: actionType, or "default" when absent, is saved in
 * global data under "app_left_action", then the whole command is posted through HandlerHelper with
 * message code 129.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

public class CMDsetHeaderLeftBtn extends BaseCMD {
	public CMDsetHeaderLeftBtn(Activity context, WebView handler,
			WebBridge bridge) {
		super(context, handler, bridge);
	}

	@Override
	public String doWork(JSONObject cmd) {
		GlobalDataHelper.getInstance().put("app_left_action",
				cmd.optString("actionType", "default"));// 保存内置标题栏左侧btn的action
		HandlerHelper.getInstance().sendMessage(true, 0,
				129, cmd);
		// Success is returned right after posting, without waiting for the message to be handled.
		return mBridge.buildReturn(true, "");
	}
}
