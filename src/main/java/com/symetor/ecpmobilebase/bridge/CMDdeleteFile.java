/*
 * Deletes the path named by srcFile through FileHelper.deleteFile and passes its boolean result
 * back as the success flag. A blank or whitespace-only path fails without touching the file
 * system.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.FileHelper;

import java.io.File;

/**
 * 删除文件
 *
 *
 */
public class CMDdeleteFile extends BaseCMD {
	public CMDdeleteFile(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		String srcFile = data.optString("srcFile");
		if(srcFile == null || srcFile.trim().length() == 0)
			return mBridge.buildReturn(false, null);
		return mBridge.buildReturn(FileHelper.deleteFile(new File(srcFile)), null);
	}
}
