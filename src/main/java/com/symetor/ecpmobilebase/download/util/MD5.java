/*
 * Computes the MD5 string of a text by delegating to EncryptUtil.encryptMD5.
 */
package com.symetor.ecpmobilebase.download.util;

import com.symetor.ecpmobilecore.util.EncryptUtil;

public class MD5 {

	/**
	 * 字符串的 MD5（下载任务 id 由下载地址生成）
	 */
	public static String getMD5(String str) {
		return EncryptUtil.encryptMD5(str);
	}
}
