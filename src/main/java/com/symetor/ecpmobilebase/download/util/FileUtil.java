/*
 * Derives file names and extensions from URLs and names, and checks whether a path exists.
 */
package com.symetor.ecpmobilebase.download.util;

import java.io.File;
import java.util.UUID;

/**
 * 文件工具类
 */
public class FileUtil {
	
	/**
	 * 通过URL获取文件名称
	 */
	public static String getFileNameByUrl(String url) {
		if (StringUtil.isEmpty(url)) {
			return null;
		}
		String flag = "?";
		int flagIndex = url.lastIndexOf(flag);
		int dotIndex = url.lastIndexOf("/");
		String fileName = null;

		if (flagIndex > 0 && dotIndex >= flagIndex) {
			fileName =  UUID.randomUUID().toString();
		} else {
			if (flagIndex < 0) {
				flagIndex = url.length();
			}
			fileName = url.substring(dotIndex + 1, flagIndex);
		}
		return fileName;
	}
	
	/**
	 * 根据文件名称获取文件扩展名
	 */
	public static String getFileExtendName(String fileName) {
		if (StringUtil.isEmpty(fileName))
			return null;
		int index = fileName.lastIndexOf('.');
		// Only text after the last dot counts: "a.tar.gz" gives "gz", and a name with no dot gives
		// "unknown".
		return index < 0 ? "unknown" : fileName.substring(index + 1);
	}
	
	public static boolean isFileExists(String filePath){
		if(StringUtil.isEmpty(filePath)) return false;
		File f = new File(filePath);
		return f.exists();
	}
}
