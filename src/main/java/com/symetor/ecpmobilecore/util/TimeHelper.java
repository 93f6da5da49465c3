/*
 * Formats dates in a pattern chosen by a numeric type, and turns a future time in milliseconds
 * into a short Chinese label for the time left. Each format call builds a new SimpleDateFormat
 * with Locale.CHINA, so those calls share no formatter.
 */
package com.symetor.ecpmobilecore.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化。日期格式：1 yyyy-MM-dd，2 yyyy/MM/dd，3 yyyy年MM月dd日，4 yyyyMMdd；
 * 时间戳格式：1 yyyy-MM-dd HH:mm:ss.SSS（日志），7 yyyyMMddHHmmssSSS（文件名），8 yyyy-MM-dd HH:mm
 */
public class TimeHelper {

	public static SimpleDateFormat m_Date4 = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	public static SimpleDateFormat m_Stamp8 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	private static String datePattern(int type) {
		// Any type not listed, 1 included, falls back to yyyy-MM-dd.
		switch (type) {
		case 2:
			return "yyyy/MM/dd";
		case 3:
			return "yyyy年MM月dd日";
		case 4:
			return "yyyyMMdd";
		default:
			return "yyyy-MM-dd";
		}
	}

	private static String stampPattern(int type) {
		// Types other than 7 and 8 fall back to the log format with milliseconds.
		switch (type) {
		case 7:
			return "yyyyMMddHHmmssSSS";
		case 8:
			return "yyyy-MM-dd HH:mm";
		default:
			return "yyyy-MM-dd HH:mm:ss.SSS";
		}
	}

	public static String getCurrentDate(int type) {
		return getDate(type, new Date());
	}

	public static String getDate(int type, Date date) {
		return new SimpleDateFormat(datePattern(type), Locale.CHINA).format(date);
	}

	public static String getCurrentStamp(int type) {
		return getStamp(type, new Date());
	}

	public static String getStamp(int type, Date date) {
		return new SimpleDateFormat(stampPattern(type), Locale.CHINA).format(date);
	}

	/**
	 * 毫秒时间到现在的剩余时间，如"2天后"；已过或无法解析时返回""
	 */
	public static String str2ExpiringDate(String time) {
		long target;
		try {
			// A null or non-numeric string gives "" because every exception is caught.
			target = Long.parseLong(time.trim());
		} catch (Exception e) {
			return "";
		}
		long left = target - System.currentTimeMillis();
		if (left <= 0) {
			return "";
		}
		// Whole units come from integer division. Example: 90,000,000 ms left is 1500 minutes, at
		// least a day, giving "1天后"; 5,400,000 ms is 90 minutes, giving "1小时后".
		long minutes = left / 60000;
		if (minutes >= 24 * 60) {
			return minutes / (24 * 60) + "天后";
		}
		if (minutes >= 60) {
			return minutes / 60 + "小时后";
		}
		// Less than a minute left, but still in the future, shows as 1 minute, never 0.
		return (minutes < 1 ? 1 : minutes) + "分钟后";
	}
}
