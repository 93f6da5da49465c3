/*
 * Runs a fingerprint check and reports its outcome to the calling page asynchronously. doWork
 * records the WebView's numeric tag and the eventId. If the device lacks fingerprint support or
 * has no enrolled print, it sends a failure at once; otherwise it starts authentication with this
 * object as listener, and onFingerAuthResult posts the outcome later. Every report goes through
 * HandlerHelper with the eventId, status 1 or 0, and a message, while doWork itself always returns
 * success.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobile.ecp.utils.HFingerHelper;
import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.HandlerHelper;
import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * 打开指纹验证界面
 */
public class CMDopenFingerprintUI extends BaseCMD implements HFingerHelper.HFingerListerner {

	/**
	 * Set by doWork and read by the callback, so a second doWork before the callback replaces
	 * them.
	 */
	private String eventID = "";
	private int webId;

	public CMDopenFingerprintUI(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
		HFingerHelper.getInstance().init(context);
	}

	@Override
	public String doWork(JSONObject data) {
		// The WebView tag must be set and hold an integer string, or parseInt throws.
		webId = Integer.parseInt(mWebView.getTag().toString());

		eventID = data.optString("eventId");
		if (!HFingerHelper.getInstance().isFingerprintSupported(mContext)) {
			HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId, new String[] {
					eventID, "0", "设备不支持指纹", "" });
			return mBridge.buildReturn(true, "");
		}
		HFingerHelper.getInstance();
		if (!HFingerHelper.hasFingerprint(mContext)) {
			HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId, new String[] {
					eventID, "0", "设备没有设置指纹", "" });
			return mBridge.buildReturn(true, "");
		}

		HFingerHelper.getInstance().autherFingerprint(this);
		return mBridge.buildReturn(true, "");
	}

	@Override
	public void onFingerAuthResult(boolean isSuccess, int errType) {
		if (isSuccess) {
			HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId,
					new String[] { eventID, "1", "指纹验证成功", "" });
		} else {
			if (errType == HFingerHelper.STATUS_TIMEOUT) {
				HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId,
						new String[] { eventID, "0", "指纹验证超时", "" });
			} else {
				HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_bridge_noteOne_callJS4Params, webId, webId,
						new String[] { eventID, "0", "指纹验证失败", "" });
			}
		}
	}
}
