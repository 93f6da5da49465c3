package com.rallerex.android.push.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.rallerex.android.push.internal.PushService;

public final class Utility {
    private static final String TAG = "Utility";

    private Utility() {
    }

    /**
     * The application meta-data value of the key as text, or null when the key is absent.
     */
    public static String getMetaDataString(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, ">> getMetaDataString() " + key, e);
            return null;
        }
    }

    public static Intent createMethodIntent(String action) {
        return new Intent(action);
    }

    /**
     * Drops the binding PushPreferences.bind stored for this appkey (md5 of a package name).
     */
    public static void unbind(Context context, String appkey) {
        if (context == null || appkey == null) {
            return;
        }
        String k = StringUtils.md5String("com.rallerex.pushservice." + (short) appkey.hashCode());
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().remove(appkey).remove(k).commit();
    }

    /**
     * Hands the intent (action and extras) to PushService.
     */
    public static void startService(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClass(context, PushService.class);
        try {
            context.startService(service);
        } catch (RuntimeException e) {
            // Background start limits (API 26+) refuse the start; the job scheduler retries later.
            Log.e(TAG, ">> startService() " + intent, e);
        }
    }

    /**
     * Registers a receiver for the app's own broadcasts, closed to other apps: API 33+ through the
     * export flag, below that through the app's signature permission (the system may still send).
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }
}
