package com.symetor.sdk.internal;

import android.util.Log;

import com.symetor.sdk.Config;

public class DebugLog {
    /**
     * Copied from Config.isDebug once, when this class loads; later changes to Config.isDebug have
     * no effect.
     */
    public static final boolean enabled = Config.isDebug;
    public static final boolean traceEnabled = Config.isDebug;
    public static void debug(String message) {
        if (enabled) {
            // Long messages go out in 3000-char pieces, so 7000 chars become 3000, 3000 and 1000.
            // A null message throws NullPointerException.
            if (message.length() < 3000)
                Log.d("CCB_SDK", message);
            else {
                Log.d("CCB_SDK", message.substring(0, 3000));
                debug(message.substring(3000));
            }
        }
    }

    public static void info(String message) {
        if (enabled) {
            if (message.length() < 3000)
                Log.i("CCB_SDK", message);
            else {
                Log.i("CCB_SDK", message.substring(0, 3000));
                info(message.substring(3000));
            }
        }
    }

    public static void warn(String message) {
        if (enabled) {
            if (message.length() < 3000)
                Log.w("CCB_SDK", message);
            else {
                Log.w("CCB_SDK", message.substring(0, 3000));
                warn(message.substring(3000));
            }
        }
    }

    public static void error(String message) {
        if (enabled) {
            if (message.length() < 3000) {
                // Frame 0 is getStackTrace and frame 1 is this method, so frame 2 is the caller
                // and frame 3 the caller's caller.
                String methodName = "error at " + Thread.currentThread().getStackTrace()[2].getMethodName()
                        + " called by "
                        + Thread.currentThread().getStackTrace()[3].getClassName()
                        + "::"
                        + Thread.currentThread().getStackTrace()[3].getMethodName();

                Log.e("CCB_SDK", message);
                Log.e("CCB_SDK", methodName);

            } else {
                Log.e("CCB_SDK", message.substring(0, 3000));
                // Only the last piece gets a caller line, and after recursion its frame 2 is this
                // method again.
                error(message.substring(3000));
            }
        }
    }
}
