package com.symetor.screen.tool;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Singleton that keeps the first Context passed to getInstance; contexts passed on later calls are
 * ignored.
 */
public class KeepLiveManager {

    private Context context = null;

    private static KeepLiveManager instance = null;

    private KeepLiveManager(Context context) {
        this.context = context;
    }

    public static KeepLiveManager getInstance(Context context) {
        if (instance == null) {
            instance = new KeepLiveManager(context);
        }
        return instance;
    }

    //打开保活页
    public void startKeepLiveActivity() {
        Intent intent = new Intent(this.context, KeepLiveActivity.class);
        // Needed when context is not an Activity, for example the Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    //通过广播关闭保活页
    public void finishKeepLiveActivity() {
        Intent intent = new Intent();
        // Every receiver registered for action "finish" gets this broadcast, not only the
        // keep-alive page.
        intent.setAction("finish");
        this.context.sendBroadcast(intent);
    }

    /**
     * 通过JobScheduler保活
     */
    @TargetApi(21)
    public void startJobScheduler() {
        if (Build.VERSION.SDK_INT >= 21) {
            JobScheduler jobscheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Job id 99: scheduling again with this id replaces the earlier job instead of adding
            // a second one.
            JobInfo.Builder builder = new JobInfo.Builder(99, new ComponentName(context, JobSchedulerService.class));
            //间隔设置
            builder.setPeriodic(1 * 1000 * 60);
            //重启后是否保留
            builder.setPersisted(true);
            //是否在设备充电时执行
            builder.setRequiresCharging(true);
            //设备的网络状态
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            jobscheduler.schedule(builder.build());

        }
    }
}
