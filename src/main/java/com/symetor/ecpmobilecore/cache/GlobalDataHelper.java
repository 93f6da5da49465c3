/*
 * Keeps app-wide session values in a concurrent map and a list of live Activities. Values are
 * stored as objects and mostly read back as text through toString, with typed readers for JSON and
 * long. onSaveInstanceState writes every value as a string into a nested Bundle.
 * onRestoreInstanceState puts them back only for keys not already present, so restored data never
 * overrides values set since.
 */
package com.symetor.ecpmobilecore.cache;

import android.app.Activity;
import android.os.Bundle;

import com.symetor.ecpmobilecore.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局会话数据和Activity栈
 */
public class GlobalDataHelper {

	private static final String SAVE_KEY = "GlobalDataHelper_data";

	private static GlobalDataHelper mInstance;

	private final Map<String, Object> mData = new ConcurrentHashMap<String, Object>();
	private final List<Activity> mAtyList = new ArrayList<Activity>();

	public static synchronized GlobalDataHelper getInstance() {
		if (mInstance == null) {
			mInstance = new GlobalDataHelper();
		}
		return mInstance;
	}

	public void put(String key, Object value) {
		if (key == null) {
			return;
		}
		// A null value removes the key, since the concurrent map cannot hold null.
		if (value == null) {
			mData.remove(key);
		} else {
			mData.put(key, value);
		}
	}

	/**
	 * 没有时返回null
	 */
	public String get(String key) {
		Object value = key == null ? null : mData.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * 没有时返回""
	 */
	public String getString(String key) {
		String value = get(key);
		return value == null ? "" : value;
	}

	public JSONObject getJSONObject(String key) {
		Object value = key == null ? null : mData.get(key);
		if (value == null) {
			return null;
		}
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		// A value that is not a JSONObject is parsed from its text; text that is not valid JSON
		// yields null.
		try {
			return new JSONObject(value.toString());
		} catch (Exception e) {
			return null;
		}
	}

	public long getLong(String key) {
		String value = get(key);
		try {
			// Whitespace is trimmed before parsing. Example: " 42 " gives 42, while "abc" or a
			// missing key gives 0.
			return value == null ? 0 : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean containKey(String key) {
		return key != null && mData.containsKey(key);
	}

	public void clear(String key) {
		if (key != null) {
			mData.remove(key);
		}
	}

	public void clearAll() {
		mData.clear();
	}

	public void addAty(Activity activity) {
		// Adding the same Activity twice keeps a single entry.
		if (activity != null && !mAtyList.contains(activity)) {
			mAtyList.add(activity);
		}
	}

	public void removeAty(Activity activity) {
		mAtyList.remove(activity);
	}

	/**
	 * Returns the list itself, so changes made by the caller alter the stored stack.
	 */
	public List<Activity> getAtyList() {
		return mAtyList;
	}

	/**
	 * 保存会话数据（值按文本保存）
	 */
	public void onSaveInstanceState(Bundle outState) {
		if (outState == null) {
			return;
		}
		Bundle data = new Bundle();
		for (Map.Entry<String, Object> entry : mData.entrySet()) {
			// Every value is saved as text, so a stored JSONObject comes back as a string, which
			// getJSONObject parses again.
			data.putString(entry.getKey(), entry.getValue().toString());
		}
		outState.putBundle(SAVE_KEY, data);
	}

	/**
	 * 恢复会话数据，已有的值不被覆盖
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		Bundle data = savedInstanceState.getBundle(SAVE_KEY);
		if (data == null) {
			return;
		}
		Map<String, Object> restored = new HashMap<String, Object>();
		for (String key : data.keySet()) {
			String value = data.getString(key);
			if (value != null && !mData.containsKey(key)) {
				restored.put(key, value);
			}
		}
		mData.putAll(restored);
	}
}
