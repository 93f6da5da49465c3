/*
 * A wrapper over the private SharedPreferences file named after the package. getInstance hands out
 * one shared object and rebuilds it when called with a different application context. Every setter
 * writes with commit, so the call blocks until the value is stored and other keys are left as they
 * are.
 */
package com.rallerex.push.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push SDK's settings, kept in the SharedPreferences file named after the package (the file
 * PushPreferences.remove clears).
 */
public class PrefsUtil {
    private static PrefsUtil instance;
    private final Context owner;
    private final SharedPreferences prefs;

    private PrefsUtil(Context context) {
        owner = context;
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static synchronized PrefsUtil getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Contexts are compared by identity. The same application context reuses the instance, and
        // any other context replaces it.
        if (instance == null || instance.owner != app) {
            instance = new PrefsUtil(app);
        }
        return instance;
    }

    public String getPrefsStrValue(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void setPrefsStrValue(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public long getPrefsLongValue(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void setPrefsLongValue(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public void setPrefsIntValue(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }
}
