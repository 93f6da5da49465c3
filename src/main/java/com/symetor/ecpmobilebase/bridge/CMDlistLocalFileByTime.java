/*
 * Lists the direct entries of the dirName directory, newest modification first, and returns them
 * to the page as JSON. Each entry holds its name, absolute path, size, file and folder flags, and
 * last-modified millis. The array is wrapped under result, beside a success flag, as the only
 * element of an outer array.
 */
package com.symetor.ecpmobilebase.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按修改时间倒序列举目录下的文件和子目录
 */
public class CMDlistLocalFileByTime extends BaseCMD {

	public CMDlistLocalFileByTime(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		String path = data.getString("dirName");
		if (path == null || path.trim().length() == 0) {
			return mBridge.buildReturn(false, null);
		}

		List<File> list = new ArrayList<File>();
		File dir = new File(path);
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			// listFiles returns null on an I/O error, so null is treated as an empty directory.
			for (File f : files == null ? new File[0] : files) {
				list.add(f);
			}
		}
		if (list != null && list.size() > 0) {
			Collections.sort(list, new Comparator<File>() {
				@Override
				public int compare(File file, File newFiles) {
					// Reverses the natural order. For times 5 and 9 it returns -1, so the file
					// from time 9 sorts first.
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
		JSONArray retdata = new JSONArray();
		for (File f : list) {
			try {
				JSONObject item = new JSONObject();
				item.put("name", f.getName());
				item.put("fileName", f.getAbsolutePath());
				item.put("fileSize", f.length());
				item.put("isFile", f.isFile());
				item.put("isFolder", f.isDirectory());
				item.put("lastWriteTime", f.lastModified());
				retdata.put(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		JSONArray result = new JSONArray();
		JSONObject ss = new JSONObject();
		// Is false for an empty, missing or non-directory path, while buildReturn still reports
		// true.
		ss.put("success", retdata.length() > 0);
		ss.put("result", retdata);
		result.put(ss);
		return mBridge.buildReturn(true, result.toString());
	}
}
