/*
 * Renames a file through FileHelper.renameFile, with srcFile as the existing path and name as the
 * new name, and returns its success flag.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.FileHelper;

/**
 * 文件重命名
 * 
 */
public class CMDrenameFile extends BaseCMD {

	public CMDrenameFile(Activity context, WebView handler, WebBridge bridge) {
		super(context, handler, bridge);
	}

	@Override
	public String doWork(JSONObject cmd) {
		String srcFile = cmd.getString("srcFile");
		String name = cmd.getString("name");
		// trim makes whitespace-only values such as "  " count as empty, so they fail before any
		// file is touched.
		if (srcFile == null || srcFile.trim().length() == 0) {// 判断参数合法性
			return mBridge.buildReturn(false, null);
		}
		if (name == null || name.trim().length() == 0) {// 判断参数合法性
			return mBridge.buildReturn(false, null);
		}
		boolean flag = FileHelper.renameFile(srcFile, name);
		return mBridge.buildReturn(flag, null);
	}
}
