/*
 * Records the running Application in a static field during onCreate; getInstance returns null
 * before that has run.
 */
package com.symetor.ecpmobilecore;

import android.app.Application;

/**
 * 应用的Application基类，提供全局的Application实例
 */
public class BaseApplication extends Application {

	private static BaseApplication mInstance;

	public static BaseApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		mInstance = this;
		super.onCreate();
	}
}
