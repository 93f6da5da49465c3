/*
 * Sends Android info-level log lines under one shared TAG, and only while the static flag is on.
 */
package com.galrebex.logging;

import android.util.Log;

public class GalrebexLog {
    public static String TAG = "galrebex";
    /**
     * Starts false, so nothing is logged until some caller sets it.
     */
    public static boolean enabled = false;

    public static void logPrefixed(String prefix, String str) {
        if(isEnabled()) {
            Log.i(TAG, prefix + ": " + str);
        }
    }

    public static void log(String str) {
        if(isEnabled()) {
            Log.i(TAG, str);
        }
    }

    public static boolean isEnabled(){
        return enabled;
    }
}
