/*
 * Returns the app's storage root with a trailing separator. It prefers app-specific external
 * storage, falls back to internal files when that is unavailable, and creates the directory if it
 * is missing.
 */
package com.symetor.ecpmobilecore.util;

import android.app.Activity;

import java.io.File;

/**
 * 应用的存储根目录
 */
public class SdCardUtil {

	/**
	 * 以分隔符结尾
	 */
	public static String getAPPRootPath(Activity activity) {
		File root = activity.getExternalFilesDir(null);
		if (root == null) {
			root = activity.getFilesDir();
		}
		if (!root.exists()) {
			root.mkdirs();
		}
		return root.getAbsolutePath() + File.separator;
	}
}
