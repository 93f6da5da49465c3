package com.symetor.screen.tool;

import android.content.Context;
import android.os.PowerManager;

/**
 * Lights the screen when a push message arrives (ScreenControlBroadcast "on") and lets it go dark
 * again ("off"). One wake lock is shared by every instance, since each broadcast makes a new one.
 */
public class WakeAndLock {
    private static final long SCREEN_ON_MILLIS = 10 * 1000;
    private static PowerManager.WakeLock wakeLock;
    private final Context context;

    public WakeAndLock(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @SuppressWarnings("deprecation")
    public void screenOn() {
        synchronized (WakeAndLock.class) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "rallerex:screen");
                wakeLock.setReferenceCounted(false);
            }
            wakeLock.acquire(SCREEN_ON_MILLIS);
        }
    }

    public void screenOff() {
        synchronized (WakeAndLock.class) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
