/*
 * Converts objects to JSON text by reflection and parses JSON text into a JSONObject or a list of
 * Endpoint values. parseEndpoints accepts one endpoint object or an array of them, and passes each
 * through parseEndpoint, which requires all four keys.
 */
package com.rallerex.android.push.serializer;

import com.rallerex.android.push.Endpoint;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtil {

	/**
	 * Strings pass through unchanged and JSONObjects are rendered as they are; any other object
	 * becomes a flat JSON object of its declared fields, skipping nulls. Inherited fields are left
	 * out, and reflection or JSON failures surface as IllegalArgumentException.
	 */
	public static String toJSONString(Object obj) {
		if (null == obj) {
			return null;
		} else if (obj instanceof String) {
			return (String) obj;
		} else if (obj instanceof JSONObject) {
			return obj.toString();
		}
		try {
			JSONObject jo = new JSONObject();
			for (Field fd : obj.getClass().getDeclaredFields()) {
				fd.setAccessible(true);
				Object value = fd.get(obj);
				if (null != value) {
					jo.put(fd.getName(), value);
				}
			}
			return jo.toString();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static ArrayList<Endpoint> parseEndpoints(String json) {
		if (null == json) {
			return null;
		}
		json = json.trim();
		if (json.isEmpty()) {
			return null;
		}
		try {
			Object obj = new JSONTokener(json).nextValue();
			if (obj instanceof JSONArray) {
				JSONArray array = (JSONArray) obj;
				// The HashSet drops duplicates by Endpoint's equals and hashCode, and the returned
				// list need not follow the array order.
				Set<Endpoint> endpoints = new HashSet<Endpoint>(array.length());
				for (int i = 0; i < array.length(); i++) {
					endpoints.add(parseEndpoint(array.getJSONObject(i)));
				}
				return new ArrayList<Endpoint>(endpoints);
			} else if (obj instanceof JSONObject) {
				return new ArrayList<Endpoint>(Arrays
						.asList(parseEndpoint((JSONObject) obj)));
			}

		} catch (JSONException e) {
			// Malformed text, a missing key or a wrongly typed value yields null rather than an
			// exception. So does a top-level value that is neither an object nor an array.
			return null;
		}
		return null;
	}

	public static JSONObject parse(String payload) {
		if (null == payload) {
			return null;
		}
		payload = payload.trim();
		if (payload.isEmpty()) {
			return null;
		}
		try {
			Object obj = new JSONTokener(payload).nextValue();
			return (JSONObject) obj;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Endpoint parseEndpoint(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		Endpoint endpoint = new Endpoint();
		endpoint.setHost(json.getString("host"));
		endpoint.setAvailable(json.getBoolean("available"));
		endpoint.setPort(json.getInt("port"));
		endpoint.setWeight(json.getInt("weight"));
		return endpoint;
	}
}
