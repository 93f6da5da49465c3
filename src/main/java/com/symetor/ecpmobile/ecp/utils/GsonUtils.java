/*
 * Wraps one shared Gson instance. Empty input and any parse failure become null with a logged
 * error, and toJson serialises using the declared class.
 */
package com.symetor.ecpmobile.ecp.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson 解析. Every caller tests the result for null, so a null, empty or unparsable body gives
 * null instead of throwing.
 */
public class GsonUtils {

    private static final String TAG = "GsonUtils";
    /**
     * Gson instances can be shared between threads, so one static instance serves all callers.
     */
    private static final Gson gson = new Gson();

    public static <T> T genObj(String json, Class<T> clazz) {
        // TextUtils.isEmpty covers both null and "", so neither reaches Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "genObj:" + e.toString());
            return null;
        }
    }

    /**
     * This overload is for generic types such as lists, whose element type a Class object cannot
     * carry.
     */
    public static <T> T genObj(String json, TypeToken<T> typeToken) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            Log.e(TAG, "genObj:" + e.toString());
            return null;
        }
    }

    public static String toJson(Object obj, Class<?> clazz) {
        // Serialises according to clazz; for a null obj, Gson returns the text "null".
        return gson.toJson(obj, clazz);
    }
}
