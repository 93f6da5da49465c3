/*
 * Wraps an org.json array so that parse and access errors surface as unchecked RuntimeException
 * instead of checked JSONException. Values pass through JSONObject.wrap and unwrap, so nested
 * objects and arrays are stored as org.json types and read back as wrappers.
 */
package com.symetor.ecpmobilecore.json;

/**
 * org.json.JSONArray的封装，异常不需要捕获
 */
public class JSONArray {

	final org.json.JSONArray mJson;

	public JSONArray() {
		mJson = new org.json.JSONArray();
	}

	public JSONArray(String json) {
		try {
			mJson = new org.json.JSONArray(json);
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Shares the given array rather than copying it, so changes made through either side are seen
	 * by both.
	 */
	JSONArray(org.json.JSONArray json) {
		mJson = json;
	}

	public int length() {
		return mJson.length();
	}

	public JSONArray put(Object value) {
		mJson.put(JSONObject.unwrap(value));
		return this;
	}

	public Object opt(int index) {
		return JSONObject.wrap(mJson.opt(index));
	}

	public String optString(int index) {
		return mJson.optString(index);
	}

	public JSONObject optJSONObject(int index) {
		org.json.JSONObject object = mJson.optJSONObject(index);
		return object == null ? null : new JSONObject(object);
	}

	public JSONObject getJSONObject(int index) {
		try {
			return new JSONObject(mJson.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public Object remove(int index) {
		return JSONObject.wrap(mJson.remove(index));
	}

	@Override
	public String toString() {
		return mJson.toString();
	}
}
