package com.symetor.keyboard;

import android.util.Log;

/**
 * Logcat output of the secure keyboard (tag "Keyboard"); never logs typed text.
 */
public final class KeyboardLog {
    private static final String TAG = "Keyboard";

    private KeyboardLog() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
