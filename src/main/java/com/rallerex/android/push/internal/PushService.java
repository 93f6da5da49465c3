/*
 * Foreground service that keeps the push connection running. onCreate initialises PushSettings and
 * PushSDK, goes foreground and starts the keep-alive service. It also registers two receivers: one
 * for screen and time events, one for connect and disconnect commands. Each start command is
 * handed to PushSDK, which decides whether the service keeps running, and the remote service is
 * bound if it is running. MyConn rebinds whenever that remote service drops, and onDestroy and
 * onTaskRemoved both ask PushSDK to send a start again after 30 seconds.
 */
package com.rallerex.android.push.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.symetor.screen.tool.KeepLiveReceiver;
import com.symetor.screen.tool.KeepLiveService;
import com.symetor.screen.tool.RemoteService;
import com.rallerex.android.IMyAidlInterface;
import com.rallerex.android.common.util.Util;
import com.rallerex.android.push.api.PushSettings;
import com.rallerex.android.push.transceiver.PushSDK;
import com.rallerex.android.push.util.Utility;

/**
 * 消息通道向用户提供的唯一服务
 */
public class PushService extends Service
{
    private static final String TAG = "PushService";

    /**
     * 广播接收器
     */
    private CommandReceiver receiver;

    /**
     * Receives screen-off, user-present, screen-on and time-tick broadcasts from onCreate until
     * onDestroy.
     */
    private KeepLiveReceiver keepLiveReceiver;

    MyBinder binder;

    private IMyAidlInterface remoteService;

    MyConn conn;

    /**
     * Turns true only when MyConn's connection callback runs and false when the connection drops,
     * so a bind that is requested but not yet connected leaves it false.
     */
    private boolean isBindService = false;


    @Override
    public IBinder onBind(Intent arg0)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        binder = new MyBinder();
        conn = new MyConn();

        // Stores the application context and creates the PushSDK singleton before any start
        // command reaches PushSDK.
        PushSettings.context(getApplicationContext());
        PushSDK.getInstantce(getApplicationContext());

        // The service runs in the foreground under notification id 101. Below API 26 the
        // notification is empty; from API 26 on it must name a channel the app has created.
        Notification notification = new Notification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("push_service", "推送服务", NotificationManager.IMPORTANCE_LOW));
            notification = new Notification.Builder(this, "push_service").setSmallIcon(getApplicationInfo().icon).build();
        }
        // Id 101 is fixed, so a recreated service reuses the same foreground notification.
        startForeground(101, notification);

        // Android 8.0以上的华为手机不开启KeepLiveService
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && "HUAWEI".equals(Build.MANUFACTURER.toUpperCase()))
        {

        }
        else
        {
            startService(new Intent(this, KeepLiveService.class));
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_TIME_TICK);
        keepLiveReceiver = new KeepLiveReceiver();
        // Both receivers are unregistered in onDestroy, so each must be registered here first.
        Utility.registerReceiver(this, keepLiveReceiver, filter);

        // 注册广播
        IntentFilter commFilter = new IntentFilter();
        commFilter.addAction("com.rallerex.android.push.action.ACTION_DISCONNECT");
        commFilter.addAction("com.rallerex.android.push.action.ACTION_CONNECT");

        receiver = new CommandReceiver();
        Utility.registerReceiver(this, receiver, commFilter);

    }

    /**
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        // 远程服务在运行且尚未绑定时，绑定远程服务
        if (Util.isServiceWork(PushService.this,"com.symetor.screen.tool.RemoteService")){
            // Binds only when the remote service is already running and no connection has been
            // recorded yet.
            if (!isBindService){
                bindService(new Intent(this, RemoteService.class), conn, Context.BIND_IMPORTANT);
            }
        }

        if (intent == null)
        {
            // A sticky restart delivers a null intent, so an empty one is handed to PushSDK
            // instead.
            intent = new Intent();
        }

        boolean ok = PushSDK.getInstantce(getApplicationContext()).onStart(intent);
        if (!ok)
        {
            // When PushSDK rejects the start, the service stops itself; that runs onDestroy and so
            // queues another start in 30 seconds.
            stopSelf();
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * 服务被解绑定时调用
     *
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
    }

    /**
     * 服务结束时调用
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        // 注销接收器
        unregisterReceiver(receiver);
        // The delayed start is sent through the PushSDK instance, so it comes before
        // PushSDK.destory.
        unregisterReceiver(keepLiveReceiver);

        // 30秒后再发一次START
        PushSDK.getInstantce(this).getRegistrationService().sendStart(true, 30000);
        PushSDK.destory();

        super.onDestroy();
    }

    /**
     * task移出任务栏时调用
     *
     * @param rootIntent
     */
    public void onTaskRemoved(Intent rootIntent)
    {
        // Removing the app's task does not stop the service here; it only queues a start 30
        // seconds later.
        PushSDK.getInstantce(this).getRegistrationService().sendStart(true, 30000);
    }

    // 断开与服务器的连接
    private void disconnect(Intent intent)
    {
        // The intent carries the pkg_name set by CommandReceiver. The registration service is told
        // to unbind, then the SDK is torn down while this service keeps running.
        PushSDK.getInstantce(getApplicationContext()).getRegistrationService().onUnbind(intent);
        PushSDK.destory();
    }

    // 广播接收器
    class CommandReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            // 接收指令
            String action = intent.getAction();
            // CONNECT is registered but has no effect.
            if ("com.rallerex.android.push.action.ACTION_CONNECT".equals(action))
            {

            }
            else if ("com.rallerex.android.push.action.ACTION_DISCONNECT".equals(action))
            {
                // 设置包名
                intent.putExtra("pkg_name", getPackageName());
                disconnect(intent);
            }
        }
    }

    /**
     * 远程服务连接
     */
    class MyConn implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            remoteService = IMyAidlInterface.Stub.asInterface(service);
            isBindService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // The flag drops first so onStartCommand may bind again. The remote service is started
            // before binding, so it keeps running apart from this binding.
            isBindService = false;
            // 远程服务断开时，重新启动并绑定
            startService(new Intent(PushService.this, RemoteService.class));

            bindService(new Intent(PushService.this, RemoteService.class), conn, Context.BIND_IMPORTANT);
        }
    }

    class MyBinder extends IMyAidlInterface.Stub
    {
        @Override
        public String getServiceName() throws RemoteException
        {
            // Remote peers receive the simple class name, PushService.
            return PushService.class.getSimpleName();
        }
    }
}
