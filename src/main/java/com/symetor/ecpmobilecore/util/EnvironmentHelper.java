/*
 * Finds the app's storage home and fixed subdirectories under it, creating each directory when it
 * is asked for. Every getter calls getAppHomeDir first. That method prefers the app-specific
 * external files directory and falls back to internal storage, so the same name can resolve to
 * different places depending on whether external storage is available.
 */
package com.symetor.ecpmobilecore.util;

import android.content.Context;

import com.symetor.ecpmobilecore.BaseApplication;

import java.io.File;

/**
 * 应用的目录：主目录及其下的文件、图片、临时、anyoffice日志目录（用时创建）
 */
public class EnvironmentHelper {

	public static File getAppHomeDir() {
		Context context = BaseApplication.getInstance();
		File home = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is not mounted.
		if (home == null) {
			home = context.getFilesDir();
		}
		return mkdirs(home);
	}

	public static File getAppFileDir() {
		return mkdirs(new File(getAppHomeDir(), "file"));
	}

	public static File getAppFile(String name) {
		// Only the directory is created, not the file itself.
		return new File(getAppFileDir(), name);
	}

	public static File getAppPicDir() {
		return mkdirs(new File(getAppHomeDir(), "pic"));
	}

	public static File getAppPicFile(String name) {
		return new File(getAppPicDir(), name);
	}

	public static File getAppTmpDir() {
		return mkdirs(new File(getAppHomeDir(), "tmp"));
	}

	public static File getAnyofficeLog() {
		return mkdirs(new File(getAppHomeDir(), "anyofficelog"));
	}

	private static File mkdirs(File dir) {
		// The mkdirs result is ignored, so the returned directory exists only if creation worked.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
