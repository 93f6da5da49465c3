/*
 * Moves or renames srcFile to the path in name through FileHelper.renameFile and returns its
 * boolean as success, with no message. Neither field is checked for blank values here.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.FileHelper;

/**
 * 移动文件
 */
public class CMDmoveFile extends BaseCMD {
	public CMDmoveFile(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		String srcFile = data.optString("srcFile");
		String newPath = data.optString("name");
		boolean re = FileHelper.renameFile(srcFile, newPath);
		return mBridge.buildReturn(re, null);
	}
}
