package com.rallerex.android.push.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service of the :daemon process that MarsDaemon keeps paired with PushService in :push.
 * Being alive is its whole job.
 */
public class DaemonService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
