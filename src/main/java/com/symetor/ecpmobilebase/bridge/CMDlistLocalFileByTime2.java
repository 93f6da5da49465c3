/*
 * Returns the files that FileHelper.getFiles collects for dirName, sorted newest first, as a JSON
 * array given straight to buildReturn. Unlike CMDlistLocalFileByTime it adds no outer success
 * wrapper. Each entry carries name, absolute path, size, isFile and last-modified millis, with no
 * isFolder field.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按修改时间倒序列举目录下的文件（由FileHelper.getFiles收集）
 */
public class CMDlistLocalFileByTime2 extends BaseCMD {

	public CMDlistLocalFileByTime2(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		String path = data.getString("dirName");
		String retdata;
		if (path == null || path.trim().length() == 0) {
			return mBridge.buildReturn(false, null);
		}
		List<File> list = FileHelper.getFiles(path, new ArrayList<File>());
		if (list != null && list.size() > 0) {
			Collections.sort(list, new Comparator<File>() {
				@Override
				public int compare(File file, File newFiles) {
					// A larger lastModified sorts earlier. Equal times keep their collected order,
					// since Collections.sort is stable.
					if (file.lastModified() < newFiles.lastModified()) {
						return 1;
					} else if (file.lastModified() == newFiles.lastModified()) {
						return 0;
					} else {
						return -1;
					}
				}
			});
		}
		JSONArray data2 = new JSONArray();
		for (File f : list) {
			try {
				JSONObject item = new JSONObject();
				item.put("name", f.getName());
				item.put("fileName", f.getAbsolutePath());
				item.put("fileSize", f.length());
				item.put("isFile", f.isFile());
				item.put("lastWriteTime", f.lastModified());
				data2.put(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An empty directory still yields a success result, carrying an empty array.
		retdata = mBridge.buildReturn(true, data2.toString());
		return retdata;
	}
}
