package com.symetor.screen.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallerex.android.common.util.Util;
import com.rallerex.android.push.internal.PushService;

/**
 * Screen and clock broadcasts for PushService: screen off opens the one-pixel keep-alive page,
 * screen on or unlock closes it, and each minute's tick restarts PushService if it is gone.
 */
public class KeepLiveReceiver extends BroadcastReceiver {

    public KeepLiveReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            KeepLiveManager.getInstance(context.getApplicationContext()).startKeepLiveActivity();
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            KeepLiveManager.getInstance(context.getApplicationContext()).finishKeepLiveActivity();
        } else if (Intent.ACTION_TIME_TICK.equals(action)) {
            if (!Util.isServiceWork(context, PushService.class.getName())) {
                context.startService(new Intent(context, PushService.class));
            }
        }
    }
}
