/*
 * Attaches the push SDK in attachBaseContext, which runs before onCreate, and creates the download
 * manager in onCreate, while the heavier setup waits for init(). init is synchronized and checks
 * the inited flag, so repeat calls return at once and receivers and tables are set up only once
 * per process. The order inside init is the crash handler, the database and its entity tables, the
 * push SDK and its connection, the device receiver, the HTTP helper, and finally a global config
 * value.
 */
package com.symetor.ecpmobile.ecp.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.rallerex.android.push.api.PushApplication;
import com.rallerex.android.push.api.PushManager;
import com.symetor.ecpmobile.ecp.activity.MainActivity;
import com.symetor.ecpmobile.ecp.broadcast.DeviceBroadcastReceiver;
import com.symetor.ecpmobile.ecp.pushmsg.HPushCallBack;
import com.symetor.ecpmobile.ecp.pushmsg.HPushUtil;
import com.symetor.ecpmobile.ecp.utils.EventReminderUtils;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilebase.bean.JsLogInfo;
import com.symetor.ecpmobilebase.bean.LogInfo;
import com.symetor.ecpmobilebase.download.DownloadManager;
import com.symetor.ecpmobilecore.BaseApplication;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.db.DBHelper;

/**
 * The application. init() starts what the screens need once the permissions are granted: the
 * crash handler, the local tables, the device broadcasts and the HTTP helper. GuideActivity
 * (message -2356) and every WelcomeActivity resume call it, so its work runs only once.
 */
public class ECPMobileYNTAPP extends BaseApplication {

    /**
     * Static so that getDownloadManager works without an instance; it stays null until onCreate
     * has run.
     */
    private static DownloadManager downloadManager;
    private boolean inited = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        PushApplication.getInstance(this).attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = new DownloadManager();
    }

    public static DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public synchronized void init() {
        if (inited) {
            return;
        }
        // Set before the work starts, so a call that throws partway through is not repeated by
        // later calls.
        inited = true;
        MobileCrashHandler.getInstance().init(this);

        // The database must exist before the entity classes are added and before the push and
        // reminder tables are set up.
        DBHelper.createInstance(this, "ecp", 1);
        DBHelper.getInstance().addEntityClass(LogInfo.class);
        DBHelper.getInstance().addEntityClass(JsLogInfo.class);
        HPushUtil.getInstance().initDB();
        EventReminderUtils.getInstance().initDB();

        // Push SDK: a notification's tap opens MainActivity with KEY_MESSAGE; connect() starts the long connection.
        PushApplication.getInstance(this).init(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), new HPushCallBack(this));
        // Called after init so that the push SDK already has its tap intent and callback.
        PushManager.getInstance(this).connect();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // From API 33 the three-argument overload with an export flag is available; older versions
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(new DeviceBroadcastReceiver(), filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(new DeviceBroadcastReceiver(), filter);
        }

        OkHttpHelper.getHelper().init(this);
        GlobalDataHelper.getInstance().put(IConfig.WEI_XIN_APP_ID, IConfig.WEI_XIN_APP_Key);
    }
}
