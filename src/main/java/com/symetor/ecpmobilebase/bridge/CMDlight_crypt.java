/*
 * Runs Light_Crypt.light_crypt on page text in a direction chosen by flag, between localID and
 * destID. Flag 1 takes inData as UTF-8 bytes and returns the output as URL-safe Base64. Any other
 * flag decodes inData from URL-safe Base64 and returns the output read as UTF-8.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.util.Base64;
import android.webkit.WebView;

import cn.symetor.secapi.Light_Crypt;

import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * 执行 光加密算法（编码/解码）
 */
public class CMDlight_crypt extends BaseCMD {

	public CMDlight_crypt(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		int flag = data.optInt("flag");
		String userID = data.optString("localID");
		String operatorId = data.optString("destID");
		String datas = data.optString("inData");
		// Prepared first so that a Throwable from the crypt call falls through to this failure
		// result.
		String retdata = mBridge.buildReturn(false, flag == 1 ? "加密失败" : "解密失败");
		byte[] indata;
		try {
			if (flag == 1) {
				indata = datas.getBytes("utf-8");
			} else {
				// Bad Base64 input throws here and gets the separate input-parameter failure
				// message below.
				indata = Base64.decode(datas.getBytes("US-ASCII"), Base64.URL_SAFE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return mBridge.buildReturn(false, flag == 1 ? "加密失败,输入参数异常" : "解密失败,输入参数异常");
		}
		try {
			byte[] re = Light_Crypt.light_crypt(flag, userID, operatorId, indata);
			if (flag == 1) {
				retdata = mBridge.buildReturn(true, Base64.encodeToString(re, Base64.URL_SAFE));
			} else {
				retdata = mBridge.buildReturn(true, new String(re, "utf-8"));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return retdata;
	}
}
