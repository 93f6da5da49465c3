/*
 * Bridge command that unregisters the member stored under "pkMember" from the push service and
 * returns success to the page at once, without waiting on any result.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.rallerex.android.push.api.PushManager;

public class CMDunregistMdmPush extends BaseCMD{
	public CMDunregistMdmPush(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject jObj) {
		PushManager.getInstance(mContext).unregistUser(CommUtil.getString("pkMember"));
		return mBridge.buildReturn(true, "");
	}
}
