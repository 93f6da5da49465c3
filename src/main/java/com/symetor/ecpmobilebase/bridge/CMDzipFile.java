/*
 * Bridge command that compresses a file or folder off the calling thread. doWork keeps the request
 * and queues run on HExecutor. run zips zipFile into the archive at outDir and reports success or
 * a failure message to eventId through callJS.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.thread.HExecutor;
import com.symetor.ecpmobilecore.util.FileHelper;

import java.io.File;

public class CMDzipFile extends BaseCMD implements Runnable {
	
	private JSONObject object = null;
	
	public CMDzipFile(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject jObj) {
		object = jObj;
		HExecutor.getInstance().addRun(this);
		return mBridge.buildReturn(true, "");
	}

	@Override
	public void run() {
		// Here zipFile is the source to compress and outDir is the archive path, matching
		// zipFiles(source, target) as used for log uploads.
		String zipFile = object.optString("zipFile");
		String outDir = object.optString("outDir");
		String eventId = object.optString("eventId");
		
		File f1 = new File(zipFile);
		if(!f1.exists())
		{
			mBridge.callJS(eventId, false, "文件不存在");
		}
		else
		{
			File f2 = new File(outDir);
			// Only the archive's parent directory is created, so outDir must include a parent
			// path; getParentFile is null for a bare name.
			if(!f2.getParentFile().exists())
			{
				f2.getParentFile().mkdirs();
			}
			boolean ret = FileHelper.zipFiles(zipFile, outDir);
			if(ret)
			{
				mBridge.callJS(eventId, true, "");
			}
			else
			{
				mBridge.callJS(eventId, false, "压缩文件失败");
			}
		}
	}
}
