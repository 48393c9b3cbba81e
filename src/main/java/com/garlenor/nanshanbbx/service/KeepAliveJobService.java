/*
 * Schedules one periodic job that needs any network connection; each run asks the two behavior
 * trackers to flush their queues. startKeepAliveJob returns early when a job with this ID is
 * already pending, so calling it on every launch does not reset the schedule. onStartJob only
 * starts the asynchronous sends and reports the work as finished.
 */
package com.garlenor.nanshanbbx.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.garlenor.nanshanbbx.utils.AdBehaviorTracker;
import com.garlenor.nanshanbbx.utils.UserBehaviorTracker;

/**
 * 保活任务：周期性 JobScheduler 任务，每次执行时补发两个行为追踪器中未发出的记录
 */
public class KeepAliveJobService extends JobService {
    private static final String TAG = "KeepAliveJobService";
    /**
     * Any other job scheduled with this ID would count as pending below and stop this one from
     * being scheduled.
     */
    private static final int JOB_ID = 10086;
    private static final long INTERVAL_MS = 15 * 60 * 1000L; // JobScheduler 允许的最短周期

    public static void startKeepAliveJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            Log.w(TAG, "JobScheduler 不可用");
            return;
        }
        // Checking first avoids rescheduling, which would replace the pending job and restart its
        // period.
        if (scheduler.getPendingJob(JOB_ID) != null) {
            Log.d(TAG, "保活任务已在计划中");
            return;
        }
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, KeepAliveJobService.class))
                .setPeriodic(INTERVAL_MS)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        int result = scheduler.schedule(job);
        Log.d(TAG, "保活任务计划结果: " + (result == JobScheduler.RESULT_SUCCESS ? "成功" : "失败"));
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "保活任务执行，补发行为数据");
        UserBehaviorTracker.Companion.getInstance().flushPendingBehaviors();
        AdBehaviorTracker.getInstance().flushPendingBehaviors();
        return false; // 发送是异步的，任务本身到此结束
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Asks the system to reschedule if it stops the job while it is still counted as running.
        return true;
    }
}
