package com.symetor.ecpmobile.ecp.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏: a light (white) status bar with dark icons, drawn over by the page, which then moves its
 * content down by getStatusBarHeight.
 */
public class StatusBarUtil {

    /**
     * Android 6.0 and later: the system's own light status bar flag.
     */
    public static final int MODE_ANDROID_M = 3;

    /**
     * 0 when the system cannot show dark status bar icons, otherwise the mode to pass to
     * StatusBarLightMode.
     */
    public static int getSystemMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return MODE_ANDROID_M;
        }
        return 0;
    }

    /**
     * The status bar height in pixels, 0 if the system does not tell it.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Lets the page draw under the status bar and turns its icons dark. Returns the mode applied,
     * 0 if none.
     */
    public static int StatusBarLightMode(Activity activity, int mode) {
        if (mode != MODE_ANDROID_M || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return mode;
    }
}
