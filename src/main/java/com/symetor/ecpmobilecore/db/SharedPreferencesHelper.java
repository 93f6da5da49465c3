/*
 * Reads and writes single values in one private preferences file of the app through a cached
 * singleton. Every put and clear edits one key and commits before returning.
 */
package com.symetor.ecpmobilecore.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.symetor.ecpmobilecore.BaseApplication;

/**
 * 应用的SharedPreferences读写，使用Application的Context
 */
public class SharedPreferencesHelper {

	private static final String NAME = "ecpmobile_prefs";

	private static SharedPreferencesHelper mInstance;

	private final SharedPreferences mPrefs;

	private final Context mContext;

	private SharedPreferencesHelper(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesHelper getInstance() {
		// The cached helper is rebuilt whenever the current application instance differs from the
		// context it was built with, including the first call.
		if (mInstance == null || mInstance.mContext != BaseApplication.getInstance()) {
			mInstance = new SharedPreferencesHelper(BaseApplication.getInstance());
		}
		return mInstance;
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void put(String key, String value) {
		// commit writes to storage on the calling thread; its success result is discarded.
		mPrefs.edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public void put(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}

	public boolean hasKey(String key) {
		return mPrefs.contains(key);
	}

	public void clear(String key) {
		mPrefs.edit().remove(key).commit();
	}
}
