/*
 * Wraps an org.json object, turning checked JSONException into RuntimeException so callers need no
 * try blocks. Values going in are unwrapped to org.json types, and values coming out are wrapped
 * again. This keeps the inner tree pure org.json and lets JSONArray use the same conversion. get
 * and the typed get methods throw for missing or mistyped keys, while the opt methods return null
 * or a default.
 */
package com.symetor.ecpmobilecore.json;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * org.json.JSONObject的封装，异常不需要捕获
 */
public class JSONObject {

	final org.json.JSONObject mJson;

	public JSONObject() {
		mJson = new org.json.JSONObject();
	}

	public JSONObject(String json) {
		try {
			mJson = new org.json.JSONObject(json);
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public JSONObject(Map map) {
		mJson = new org.json.JSONObject(map);
	}

	/**
	 * Package-private and not copying, so a wrapper returned by getJSONObject edits the same data
	 * as its parent.
	 */
	JSONObject(org.json.JSONObject json) {
		mJson = json;
	}

	/**
	 * Example: a nested org.json object read through get or opt comes back as a new wrapper around
	 * that same object. Other values, including numbers, strings and the null marker, pass through
	 * unchanged.
	 */
	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) value);
		}
		if (value instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) value);
		}
		return value;
	}

	/**
	 * The reverse of wrap, applied on every put so that wrapper objects are never stored inside
	 * the org.json tree.
	 */
	static Object unwrap(Object value) {
		if (value instanceof JSONObject) {
			return ((JSONObject) value).mJson;
		}
		if (value instanceof JSONArray) {
			return ((JSONArray) value).mJson;
		}
		return value;
	}

	public Object get(String name) {
		try {
			return wrap(mJson.get(name));
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public Object opt(String name) {
		return wrap(mJson.opt(name));
	}

	public String getString(String name) {
		try {
			return mJson.getString(name);
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public JSONArray getJSONArray(String name) {
		try {
			return new JSONArray(mJson.getJSONArray(name));
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public JSONObject getJSONObject(String name) {
		try {
			return new JSONObject(mJson.getJSONObject(name));
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean has(String name) {
		return mJson.has(name);
	}

	public Set<String> keySet() {
		// Keys are copied into a new set, so changing the returned set does not touch the object.
		Set<String> keys = new HashSet<String>();
		Iterator<String> it = mJson.keys();
		while (it.hasNext()) {
			keys.add(it.next());
		}
		return keys;
	}

	public int length() {
		return mJson.length();
	}

	public boolean optBoolean(String name) {
		return mJson.optBoolean(name);
	}

	public boolean optBoolean(String name, boolean fallback) {
		return mJson.optBoolean(name, fallback);
	}

	public int optInt(String name) {
		return mJson.optInt(name);
	}

	public int optInt(String name, int fallback) {
		return mJson.optInt(name, fallback);
	}

	public String optString(String name) {
		return mJson.optString(name);
	}

	public String optString(String name, String fallback) {
		return mJson.optString(name, fallback);
	}

	public JSONArray optJSONArray(String name) {
		org.json.JSONArray array = mJson.optJSONArray(name);
		return array == null ? null : new JSONArray(array);
	}

	public JSONObject optJSONObject(String name) {
		org.json.JSONObject object = mJson.optJSONObject(name);
		return object == null ? null : new JSONObject(object);
	}

	public JSONObject put(String name, Object value) {
		try {
			mJson.put(name, unwrap(value));
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	public JSONObject put(String name, boolean value) {
		// The primitive overloads box the value and reuse the Object put.
		return put(name, (Object) value);
	}

	public JSONObject put(String name, int value) {
		return put(name, (Object) value);
	}

	public JSONObject put(String name, long value) {
		return put(name, (Object) value);
	}

	@Override
	public String toString() {
		return mJson.toString();
	}
}
