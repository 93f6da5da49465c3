/*
 * Forwards a call to another bridge command chosen by name at run time. doWork parses jsonArgs as
 * a JSON object and adds the caller's eventId to it. It then loads the class CMD+funcName from
 * this package by reflection and runs its doWork with the same Activity, WebView and bridge,
 * returning that command's result.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.log.DefalutLogger;

import java.lang.reflect.Constructor;

/**
 * js调用智能设备
 *
 *
 */
public class CMDdeviceCall extends BaseCMD {
	public CMDdeviceCall(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		data.getString("deviceName");
		String funcName = data.getString("funcName");
		String args = data.getString("jsonArgs");
		JSONObject jsonArgs = new JSONObject(args);
		jsonArgs.put("eventId", data.optString("eventId"));
		try {
			// For example, funcName "clipboardGet" loads CMDclipboardGet. An unknown name, a class
			// without the three-argument constructor, or an exception inside the target's doWork
			// all end in the failure return below.
			Class<?> clz = Class.forName(this.getClass().getPackage().getName()+".CMD"+funcName);
			Constructor<?> constructor = clz.getDeclaredConstructor(Activity.class, WebView.class, WebBridge.class);
			BaseCMD baseCMD = (BaseCMD) constructor.newInstance(mContext, mWebView, mBridge);
			return baseCMD.doWork(jsonArgs);
		} catch (Exception e) {
			e.printStackTrace();
			DefalutLogger.getInstance().OnError("not find method="+funcName+"params="+data);
		}
		return mBridge.buildReturn(false, null);
	}
}
