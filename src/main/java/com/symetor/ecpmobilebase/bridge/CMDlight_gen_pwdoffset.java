/*
 * Passes userID and pwd from the page to Light_Crypt.light_gen_pwdoffset and returns its string as
 * a success result.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import cn.symetor.secapi.Light_Crypt;

import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * 生成pwdoffset
 */
public class CMDlight_gen_pwdoffset extends BaseCMD {

	public CMDlight_gen_pwdoffset(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		String userID = data.optString("userID");
		String pwd = data.optString("pwd");
		// Remains the reply if the library throws anything, Errors included, because the catch
		// below is on Throwable.
		String retdata = mBridge.buildReturn(false, "加密失败");
		try {
			String re = Light_Crypt.light_gen_pwdoffset(userID, pwd);
			retdata = mBridge.buildReturn(true,re);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return retdata;
	}
}
