/*
 * Captures the whole WebView content as a picture, draws it into a bitmap, writes it as an image
 * file under the app picture directory, and returns both the file path and its base64 text. The
 * output stream is opened first, and the finally block closes it on every exit path.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.log.DefalutLogger;
import com.symetor.ecpmobilecore.util.BitmapHelper;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截取当前屏幕内容
 * 
 */
public class CMDscreenShot extends BaseCMD {
	public CMDscreenShot(Activity context, WebView handler, WebBridge bridge) {
		super(context, handler, bridge);
	}

	@Override
	public String doWork(JSONObject cmd) {
		// The file name is the current time in milliseconds, so two shots in the same millisecond
		// would share a path.
		String path = EnvironmentHelper.getAppPicDir() +File.separator + System.currentTimeMillis() + ".png";
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(path);
		} catch (Exception e1) {
			e1.printStackTrace();
			DefalutLogger.getInstance().OnError("I_screenShot=" + e1.getMessage());
			return mBridge.buildReturn(false, null);
		}
		try {
			// capturePicture records the full page content, not only the visible part.
			Picture p = mWebView.capturePicture();
			if (p == null) {
				return mBridge.buildReturn(false, null);
			}
			// createBitmap throws IllegalArgumentException for a zero width or height, which the
			// catch below turns into a failure result.
			Bitmap bitmap = Bitmap.createBitmap(p.getWidth(), p.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(bitmap);
			p.draw(cv);  
			if (bitmap != null) {
				// The stream is closed right after compressing, before imgToBase64 reads the file
				// back, so the written data is complete when it is read.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
				fout.close();
				// Frees the bitmap's pixel memory once the file holds the image.
				bitmap.recycle();
				JSONObject returnObj = new JSONObject();
				returnObj.put("path", path);
				returnObj.put("pic", BitmapHelper.imgToBase64(path));
				return mBridge.buildReturn(true, returnObj.toString());
			} else {
				return mBridge.buildReturn(false, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DefalutLogger.getInstance().OnError("I_screenShot=" + e.getMessage());
			return mBridge.buildReturn(false, null);
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
	}

	
}
