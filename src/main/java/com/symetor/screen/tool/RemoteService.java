package com.symetor.screen.tool;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.rallerex.android.IMyAidlInterface;
import com.rallerex.android.common.util.Util;
import com.rallerex.android.push.internal.PushService;

/**
 * Binds to PushService with BIND_IMPORTANT to raise that process's priority, and rebinds when the
 * connection drops.
 */
public class RemoteService extends Service {
    private String TAG = "RemoteService";
    MyConn conn;
    MyBinder binder;
    private IMyAidlInterface pushService;
    private boolean isBindService = false;

    @Override
    public IBinder onBind(Intent intent) {
       // Created in onCreate, which runs before any bind is delivered.
       return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        conn = new MyConn();
        binder = new MyBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //服务在运行且尚未绑定时绑定服务
        if(Util.isServiceWork(this,"com.rallerex.android.push.internal.PushService") && !isBindService){
            Intent pressIntent = new Intent(this, PushService.class);
            bindService(pressIntent, conn, Context.BIND_IMPORTANT);
        }
        // START_STICKY makes the system recreate the service after killing it, passing a null
        // intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    class MyConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            pushService = IMyAidlInterface.Stub.asInterface(service);
            // The bound flag is set only here, once the connection is up, not when bindService is
            // called.
            isBindService = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBindService = false;
            // PushService is restarted first; the rebind below happens only if it is reported
            // running at that moment.
            startService(new Intent(RemoteService.this, PushService.class));
            //服务在运行且尚未绑定时重新绑定服务
            if(Util.isServiceWork(RemoteService.this,"com.rallerex.android.push.internal.PushService") && !isBindService){
                Intent pressIntent = new Intent(RemoteService.this, PushService.class);
                bindService(pressIntent, conn, Context.BIND_IMPORTANT);
            }
        }
    }

    class MyBinder extends IMyAidlInterface.Stub {

        @Override
        public String getServiceName() throws RemoteException {
            // Answers "RemoteService" so the peer can tell which side it is talking to.
            return RemoteService.class.getSimpleName();
        }
    }
}
