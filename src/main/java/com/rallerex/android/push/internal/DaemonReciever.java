package com.rallerex.android.push.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver of the :daemon process that MarsDaemon wakes when PushService's process dies.
 * Receiving wakes the process, which is all it is for.
 */
public class DaemonReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
