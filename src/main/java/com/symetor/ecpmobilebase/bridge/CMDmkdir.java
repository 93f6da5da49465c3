/*
 * Creates the directory named by dir through FileHelper.createDir and returns its boolean as the
 * success flag. A blank name fails without touching the file system.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.FileHelper;

/**
 * 创建目录
 */
public class CMDmkdir extends BaseCMD {
	public CMDmkdir(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		String path = data.getString("dir");
		if (path == null || path.trim().length() == 0) {
			return mBridge.buildReturn(false, null);
		}
		boolean re = FileHelper.createDir(path);
		return mBridge.buildReturn(re, null);
	}
}
