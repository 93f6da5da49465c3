/*
 * Starts activities by action name or by class, with optional Bundle extras. Every start goes
 * through one private method that adds the extras, adds the new-task flag when needed and checks
 * that a matching activity exists. ShutDownAPP finishes every activity in the shared list held by
 * GlobalDataHelper.
 */
package com.symetor.ecpmobilecore.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.symetor.ecpmobilecore.cache.GlobalDataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面跳转
 */
public class IntentHelper {

	private static final String TAG = "IntentHelper";

	/**
	 * 按action名启动本应用内的Activity
	 */
	public static void startIntent2Activity(Context context, String action) {
		startIntent2Activity(context, action, null);
	}

	public static void startIntent2Activity(Context context, String action, Bundle bundle) {
		Intent intent = new Intent(action);
		// Setting the package limits the action to this app's own activities.
		intent.setPackage(context.getPackageName());
		start(context, intent, bundle);
	}

	public static void startIntent2Activity(Context context, Class<?> clazz) {
		startIntent2Activity(context, clazz, null);
	}

	public static void startIntent2Activity(Context context, Class<?> clazz, Bundle bundle) {
		start(context, new Intent(context, clazz), bundle);
	}

	private static void start(Context context, Intent intent, Bundle bundle) {
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an Activity, such as the
			// application, requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// If no activity matches, the method only logs and returns instead of letting
		// startActivity throw ActivityNotFoundException.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			Log.e(TAG, "no activity for " + intent);
			return;
		}
		context.startActivity(intent);
	}

	/**
	 * 关闭Activity栈中的全部页面
	 */
	public static void ShutDownAPP() {
		List<Activity> list = GlobalDataHelper.getInstance().getAtyList();
		// The loop runs over a snapshot and the shared list is cleared first, so changes to that
		// list during the loop cannot disturb it.
		List<Activity> copy = new ArrayList<Activity>(list);
		list.clear();
		for (Activity activity : copy) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
