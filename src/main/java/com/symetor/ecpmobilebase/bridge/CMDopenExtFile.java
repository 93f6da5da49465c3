/*
 * Opens an existing local file in another app through an ACTION_VIEW intent, with the MIME type
 * chosen from the end of the path. doWork checks that the path is an existing regular file and
 * picks a type through a chain of endsWith tests. It then builds the intent with getIntent and
 * starts it. A missing file or a directory gets a failure result instead.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;

import java.io.File;

/**
 * 打开外部文件
 */
public class CMDopenExtFile extends BaseCMD {

	public CMDopenExtFile(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		String path = data.optString("path");
		String retstr;
		File ff = new File(path);
		if (ff.exists() && ff.isFile()) {
			Intent intent;
			// Endings are matched case-sensitively and without a dot. So photo.JPG skips every
			// typed branch, and a name ending in xmp3 still matches mp3 as audio.
			if (path.endsWith("m4a") || path.endsWith("mp3") || path.endsWith("mid")
					|| path.endsWith("xmf") || path.endsWith("ogg") || path.endsWith("wav")) {
				intent = getIntent(ff, "audio/*");
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				// If no app handles the intent, startActivity throws ActivityNotFoundException,
				// which is not caught in doWork.
				mContext.startActivity(intent);
			} else if (path.endsWith("3gp") || path.endsWith("mp4")) {
				intent = getIntent(ff, "video/*");
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				mContext.startActivity(intent);
			} else if (path.endsWith("jpg") || path.endsWith("gif") || path.endsWith("png")
					|| path.endsWith("jpeg") || path.endsWith("bmp")) {
				intent = getIntent(ff, "image/*");
				intent.addCategory("android.intent.category.DEFAULT");
				mContext.startActivity(intent);
			} else if (path.endsWith("apk")) {
				intent = getIntent(ff, "application/vnd.android.package-archive");
				mContext.startActivity(intent);
			} else if (path.endsWith("ppt")) {
				intent = getIntent(ff, "application/vnd.ms-powerpoint");
				intent.addCategory("android.intent.category.DEFAULT");
				mContext.startActivity(intent);
			} else if (path.endsWith("xls")) {
				intent = getIntent(ff, "application/vnd.ms-excel");
				intent.addCategory("android.intent.category.DEFAULT");
				mContext.startActivity(intent);
			} else if (path.endsWith("doc")) {
				intent = getIntent(ff, "application/msword");
				intent.addCategory("android.intent.category.DEFAULT");
				mContext.startActivity(intent);
			} else if (path.endsWith("pdf")) {
				intent = getIntent(ff, "application/pdf");
				intent.addCategory("android.intent.category.DEFAULT");
				mContext.startActivity(intent);
			} else if (path.endsWith("html")) {
				intent = getIntent(ff, "text/html");
				intent.addCategory("android.intent.category.DEFAULT");
				mContext.startActivity(intent);
			} else if (path.endsWith("txt")) {
				intent = getIntent(ff, "text/plain");
				intent.addCategory("android.intent.category.DEFAULT");
				mContext.startActivity(intent);
			} else {
				// Every unmatched ending, upper-case ones included, is sent with the wildcard
				// type.
				intent = getIntent(ff, "*/*");
				intent.addCategory("android.intent.category.DEFAULT");
				mContext.startActivity(intent);
			}
			// Success here means only that an intent was started, not that the file was shown.
			retstr = mBridge.buildReturn(true, "");
		} else {
			retstr = mBridge.buildReturn(false, "文件不存在");
		}
		return retstr;
	}

	private Intent getIntent(File file, String type) {
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type);
		return intent;
	}
}
