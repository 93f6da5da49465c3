/*
 * Checks whether a service with an exact class name is in the list of running services that
 * ActivityManager reports.
 */
package com.rallerex.android.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Util {

    /**
     * True when a service of this class name is running in the app.
     */
    public static boolean isServiceWork(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || className == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for the whole list. From API 26 on, the system returns only the
        // caller's own services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // The match is exact, so className must be the fully qualified name.
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
