/*
 * Decodes a base64 image sent by the page and writes the bytes to saveFullPath, returning the path
 * on success or a reason text on failure.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.util.Base64;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.CommHelper;
import com.symetor.ecpmobilecore.util.FileHelper;

import java.io.File;

/**
 * 保存base64编码的图片文件
 * 入参：（1）imgEncodeByBase64(图片文件的base64编码) （2）saveFullPath(保存图片全路径，含文件名和扩展名)
 * 返回：（1）true，图片保存成功（2）false，入参无效或保存失败。
 * 
 */
public class CMDsaveBase64Image extends BaseCMD {
	public CMDsaveBase64Image(Activity context, WebView handler, WebBridge bridge) {
		super(context, handler, bridge);
	}
	
	@Override
	public String doWork(JSONObject cmd) {
		String imgEncodeByBase64 = cmd.optString("imgEncodeByBase64"); // 图片文件的base64编码
		String saveFullPath = cmd.optString("saveFullPath"); // 保存图片全路径，含文件名和扩展名
		if (CommHelper.checkNull(imgEncodeByBase64)
			|| CommHelper.checkNull(saveFullPath)) { // 判断参数合法性
			
			return mBridge.buildReturn(false, "invalid args");
		}
		File file = new File(saveFullPath);
		String fileName = file.getName();
		String filePath = file.getParent();
		// getParent is null for a bare name such as "b.png", and a name without a dot, such as
		// "/sdcard/pics/b", is rejected as having no extension.
		if (CommHelper.checkNull(fileName)
			|| CommHelper.checkNull(filePath)
			|| fileName.indexOf(".") == -1) { // 判断参数合法性
			
			return mBridge.buildReturn(false, "invalid args");
		}
		try {
			// Strips a leading data URL header, so "data:image/png;base64,XXXX" becomes "XXXX";
			// plain base64 passes through unchanged.
			String base64String = imgEncodeByBase64.replaceAll(
				"^data:image/[a-zA-Z]+;base64,", "");
			byte[] datas = Base64.decode(base64String, Base64.DEFAULT);
			// The success flag comes from bytes2File, while saveFullPath is returned as data
			// either way.
			return mBridge.buildReturn(
				FileHelper.bytes2File(filePath, fileName, datas), saveFullPath);
		} catch (Exception e) {
			e.printStackTrace();
			// Base64.decode throws IllegalArgumentException on malformed input, which lands here
			// and is returned as the exception text.
			return mBridge.buildReturn(false, e.toString());
		}
	}
	
}
