package com.symetor.screen.tool;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by PushService: starts RemoteService, so the two services begin binding each other.
 */
public class KeepLiveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(this, RemoteService.class));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
