/*
 * Registers a periodic JobScheduler job, every 15 minutes, that runs this service; the job body
 * only logs and finishes at once. startKeepAliveJob skips registration while a job with JOB_ID is
 * pending, so calling it on every launch keeps the existing schedule.
 */
package com.garlenor.niukoumanyou.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

/**
 * 保活任务：通过 JobScheduler 注册一个周期任务（只注册一次）
 */
public class KeepAliveJobService extends JobService {

    private static final String TAG = "KeepAliveJobService";
    public static final int JOB_ID = 1001;
    /**
     * 15 * 60 * 1000 = 900,000 ms, the shortest period JobScheduler accepts for periodic jobs.
     */
    private static final long INTERVAL_MS = 15 * 60 * 1000L;

    public static void startKeepAliveJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            Log.w(TAG, "JobScheduler 不可用");
            return;
        }
        // schedule() with the same id would replace the pending job and restart its timing; this
        // check leaves an existing registration untouched.
        if (scheduler.getPendingJob(JOB_ID) != null) {
            Log.i(TAG, "保活任务已注册，跳过");
            return;
        }
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, KeepAliveJobService.class))
                .setPeriodic(INTERVAL_MS)
                .build();
        int result = scheduler.schedule(jobInfo);
        Log.i(TAG, "保活任务注册" + (result == JobScheduler.RESULT_SUCCESS ? "成功" : "失败"));
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "保活任务执行");
        // Returning false tells the system the work is already done, so jobFinished is never
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means a stopped run is not retried; the periodic schedule stays in place.
        return false;
    }
}
