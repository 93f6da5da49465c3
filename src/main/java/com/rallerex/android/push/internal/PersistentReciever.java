package com.rallerex.android.push.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver of the :push process that MarsDaemon wakes when the :daemon process dies.
 * Receiving wakes the process, which is all it is for.
 */
public class PersistentReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
