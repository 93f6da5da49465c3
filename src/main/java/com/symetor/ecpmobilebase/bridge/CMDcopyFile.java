/*
 * Copies srcFile to targetFile with FileHelper.copyFiles and passes its boolean result back as the
 * success flag.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.FileHelper;

/**
 * 拷贝文件
 *
 */
public class CMDcopyFile extends BaseCMD {
	public CMDcopyFile(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		String srcFile = data.optString("srcFile");
		String targetFile = data.optString("targetFile");
		// A missing, empty or whitespace-only path on either side fails before FileHelper is
		// called.
		if(srcFile == null || srcFile.trim().length() == 0
				|| targetFile ==null || targetFile.trim().length() == 0)
			return mBridge.buildReturn(false, null);
		return mBridge.buildReturn(FileHelper.copyFiles(srcFile, targetFile), null);
	}
}
