/*
 * Registers the current user for push messages: the "pkMember" value from CommUtil is logged and
 * passed to PushManager.registUser, and the call reports success with an empty string whatever
 * registration does.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.rallerex.android.push.api.PushManager;

public class CMDregistMdmPush extends BaseCMD {

	public CMDregistMdmPush(Activity context, WebView handler, WebBridge bridge) {
		super(context, handler, bridge);
	}
	@Override
	public String doWork(JSONObject cmd) {
		Log.i("CMDregistMdmPush", "请求注册:"+CommUtil.getString("pkMember"));
		PushManager push = PushManager.getInstance(mContext);
		push.registUser(CommUtil.getString("pkMember"));
		return mBridge.buildReturn(true, "");
	}
}
