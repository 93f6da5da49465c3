/*
 * Deletes the app picture directory given by EnvironmentHelper.getAppPicDir on a newly started
 * thread. doWork returns success immediately, before the deletion has finished and whatever its
 * result.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.provider.Settings;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;
import com.symetor.ecpmobilecore.util.FileHelper;

public class CMDclearWebviewCache extends BaseCMD implements Runnable {
	public CMDclearWebviewCache(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
		Settings.System.getString(context.getContentResolver(), "rallerex_uuid");
	}

	@Override
	public String doWork(JSONObject data) {
		new Thread(this).start();
		return mBridge.buildReturn(true, "");
	}

	@Override
	public void run() {
		FileHelper.deleteFile(EnvironmentHelper.getAppPicDir());
	}
}
