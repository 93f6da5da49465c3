/*
 * Checks pwd for userID against a stored pwdoffset through Light_Crypt.light_verify_pwd and
 * returns the boolean as the result's success flag.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import cn.symetor.secapi.Light_Crypt;

import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * 验证密码
 */
public class CMDlight_verify_pwd extends BaseCMD {

	public CMDlight_verify_pwd(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		String userID = data.optString("userID");
		String pwd = data.optString("pwd");
		String pwdoffset = data.optString("pwdoffset");
		String retdata = mBridge.buildReturn(false, "验证密码失败");
		try {
			boolean re = Light_Crypt.light_verify_pwd(userID, pwd,pwdoffset);
			// A false verdict and a thrown Throwable give the same failure message, so the page
			// cannot tell them apart.
			retdata = mBridge.buildReturn(re,re?"":"验证密码失败");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return retdata;
	}
}
