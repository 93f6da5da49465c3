package com.symetor.screen.tool;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Handler;

import com.rallerex.android.push.internal.PushService;

@TargetApi(21)
public class JobSchedulerService extends JobService {

    /**
     * Returning false tells the system the job is already done. The posted Runnable still runs
     * 3000 ms later on the main looper, starting PushService and then stopping this service.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        // 延迟启动PushService后结束本服务
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent it = new Intent(JobSchedulerService.this, PushService.class);
                startService(it);
                stopSelf();
            }
        }, 3000);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means an interrupted run is not rescheduled.
        return false;
    }
}
