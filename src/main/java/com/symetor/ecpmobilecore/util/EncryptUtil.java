/*
 * Computes the MD5 or SHA-256 digest of a string's UTF-8 bytes and returns it as hexadecimal text.
 * Both public methods share one private digest routine, and the MD5 result is then upper-cased.
 */
package com.symetor.ecpmobilecore.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 摘要计算
 */
public class EncryptUtil {

	/**
	 * MD5，32位大写十六进制
	 */
	public static String encryptMD5(String str) {
		return digest("MD5", str).toUpperCase();
	}

	/**
	 * SHA-256，64位小写十六进制
	 */
	public static String encryptSHA256(String str) {
		return digest("SHA-256", str);
	}

	private static String digest(String algorithm, String str) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			// A null input is hashed as the empty string.
			byte[] bytes = md.digest((str == null ? "" : str).getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff turns the signed byte into 0-255, so %02x always gives two digits; for
				// example, byte -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions, such as an unknown algorithm, are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
