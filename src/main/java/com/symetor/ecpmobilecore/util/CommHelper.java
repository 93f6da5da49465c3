/*
 * Small static helpers that check for empty strings, read fields and methods by reflection, read
 * device and app identifiers, set the status bar color and hide the soft keyboard. getIMEI uses
 * checkNull to decide when to fall back to ANDROID_ID. No method keeps state between calls.
 */
package com.symetor.ecpmobilecore.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 通用工具
 */
public class CommHelper {

	/**
	 * null、空串、空白或"null"时返回true
	 */
	public static boolean checkNull(String str) {
		// The word "null" in any letter case, with surrounding whitespace, also counts as empty;
		// for example " NULL " returns true.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	public static <A extends Annotation> A getAnnotation(Field field, Class<A> annotationClass) {
		return field.getAnnotation(annotationClass);
	}

	/**
	 * 取得类及其父类（至Android/Java框架类为止）声明的全部字段
	 */
	public static void getField(List<Field> list, Class<?> clazz) {
		// Walks up the class chain and adds each class's declared fields, of every visibility, to
		// the caller's list, so subclass fields come first. The walk stops at Object or at the
		// first class whose name starts with android. or java., so fields of framework base
		// classes are never collected.
		while (clazz != null && clazz != Object.class) {
			String name = clazz.getName();
			if (name.startsWith("android.") || name.startsWith("java.")) {
				break;
			}
			for (Field field : clazz.getDeclaredFields()) {
				list.add(field);
			}
			clazz = clazz.getSuperclass();
		}
	}

	/**
	 * 找不到时返回null
	 */
	public static Method getMethod(Class<?> clazz, String name, Class<?> paramClass) {
		try {
			// Class.getMethod finds only public methods, inherited ones included; any failed
			// lookup gives null instead of an exception.
			return clazz.getMethod(name, paramClass);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 设备号；取不到IMEI时使用ANDROID_ID
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getIMEI(Activity activity) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// Reading the device id can throw, for example without phone-state permission. Any
				// exception leaves imei null, which triggers the ANDROID_ID fallback below.
				imei = tm.getDeviceId();
			}
		} catch (Exception e) {
			imei = null;
		}
		if (checkNull(imei)) {
			imei = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// The result is never null; an empty string means no identifier was found.
		return imei == null ? "" : imei;
	}

	public static String getAppVersion(Activity activity) {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 设置状态栏颜色（5.0及以上）
	 */
	public static void setWindowStatusBarColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// The window must draw the system bar backgrounds for setStatusBarColor to take
			// effect, so the flag is added first.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}

	public static void hideKeyBord(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && editText != null) {
			// The keyboard is hidden through the field's window token. With flags 0, it is hidden
			// even if it was shown explicitly.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
