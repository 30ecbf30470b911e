/*
 * Schedules and cancels the three monitoring jobs, high 7776, normal 7777 and low 7778, depending
 * on whether any site is being monitored. The constructor opens the cursor of monitored sites and
 * fetches the system JobScheduler. manageSimpleJobService then schedules through that scheduler on
 * SDK 35 and above, or through a shared SimpleJobSchedule below it, and closes the cursor. The
 * cancel methods stop the executors that the three job services hold statically, and stop the
 * foreground service kept from the last manageSimpleJobService call.
 */
package com.telmelio.servermonitorplus.provider;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.service.MonitorForegroundService;
import com.telmelio.servermonitorplus.service.MonitorJobServiceHigh;
import com.telmelio.servermonitorplus.service.MonitorJobServiceLow;
import com.telmelio.servermonitorplus.service.MonitorJobServiceNormal;
import com.telmelio.servermonitorplus.service.SimpleJobSchedule;
import com.telmelio.servermonitorplus.util.Log;

public class JobServiceFunction {
    public ServerMonitorPlus mServerMonitorPlus;
    public Context mContext;
    /**
     * Cursor of monitored sites; its row count decides whether jobs are scheduled or cancelled. It
     * is closed by manageJobService, manageSimpleJobService or closeCursor.
     */
    public Cursor mMonitorCusor;

    private JobScheduler mJobScheduler;
    /**
     * Static, so one SimpleJobSchedule is shared by all instances until cancelMonitorJobService
     * clears it; the next constructor then creates a fresh one.
     */
    private static JobScheduler mSimpleJobScheduler;
    /**
     * Static reference to the foreground service passed to the last manageSimpleJobService call,
     * kept so cancellation can stop it.
     */
    private static MonitorForegroundService mmonitorForegroundService;

    public JobServiceFunction() {
        mServerMonitorPlus = (ServerMonitorPlus) ServerMonitorPlus.getInstance();
        mMonitorCusor = mServerMonitorPlus.mDateBaseAdapter.getSitesByMonitoring();
        mJobScheduler = (JobScheduler) mServerMonitorPlus.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Created even on SDK 35 and above, where manageSimpleJobService uses the system scheduler
        // instead.
        if (mSimpleJobScheduler ==null){
            mSimpleJobScheduler =new SimpleJobSchedule();
        }
    }

    public JobScheduler getJobSchedule(){
        if (mJobScheduler == null) {
            mJobScheduler = (JobScheduler) mServerMonitorPlus.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }
        return mJobScheduler;
    }

    /**
     * Cancels every job on both schedulers, but leaves mSimpleJobScheduler set, unlike
     * cancelMonitorJobService.
     */
    public void cancelJobService() {
        if (mJobScheduler != null) {
            shutDownTimer();
            mJobScheduler.cancelAll();
        }
        if (mSimpleJobScheduler != null) {
            shutDownTimer();
            mSimpleJobScheduler.cancelAll();
            if (mmonitorForegroundService != null) {
                mmonitorForegroundService.stopForeGround();
            }
        }
    }

    public void shutDownTimer(){

        // Each service's executor is shut down and its static field set to null, so a later call
        // here skips it.
        if (MonitorJobServiceNormal.mScheduledThreadPoolExecutor!=null){
            MonitorJobServiceNormal.mScheduledThreadPoolExecutor.shutdown();
            MonitorJobServiceNormal.mScheduledThreadPoolExecutor = null;
        }
        if (MonitorJobServiceHigh.mScheduledThreadPoolExecutor!=null){
            MonitorJobServiceHigh.mScheduledThreadPoolExecutor.shutdown();
            MonitorJobServiceHigh.mScheduledThreadPoolExecutor = null;
        }
        if (MonitorJobServiceLow.mScheduledThreadPoolExecutor!=null){
            MonitorJobServiceLow.mScheduledThreadPoolExecutor.shutdown();
            MonitorJobServiceLow.mScheduledThreadPoolExecutor = null;
        }

    }

    /**
     * Cancels only the three monitoring ids on the system scheduler and all jobs on the
     * SimpleJobSchedule, which is then dropped.
     */
    public void cancelMonitorJobService() {
        if (mJobScheduler != null) {
            shutDownTimer();
            // job ids: 7777 normal, 7778 low, 7776 high
            mJobScheduler.cancel(7777);
            mJobScheduler.cancel(7778);
            mJobScheduler.cancel(7776);
        }

        if (mSimpleJobScheduler != null) {
            shutDownTimer();
            mSimpleJobScheduler.cancelAll();
            mSimpleJobScheduler =null;
            if (mmonitorForegroundService!=null){
                Log.d("fore ground service is cancel in cancelMonitorJobService()");
                mmonitorForegroundService.stopForeGround();
            }
        }
    }

    /**
     * The id is cancelled on each scheduler that currently exists.
     */
    public void cancelJobServiceById(int id) {
        if (mJobScheduler != null) {
            android.util.Log.d("jobService", "cancelJobServiceById: "+id);
            mJobScheduler.cancel(id);
        }
        if (mSimpleJobScheduler != null) {
            android.util.Log.d("jobService", "cancelJobServiceById: "+id);
            mSimpleJobScheduler.cancel(id);
        }

    }

    public void closeCursor() {
        mMonitorCusor.close();

    }

    /**
     * With at least one monitored site the job is built and scheduled on the system scheduler;
     * with none, the id is cancelled; a null cursor does nothing.
     */
    public void manageJobServiceByParams(int id, ComponentName componentName, long latency) {

        if (mMonitorCusor != null) {
            if (mMonitorCusor.getCount() > 0) {
                Log.d("jobService","opened: "+id);
                JobInfo mJobInfo = buildJobInfo(id, componentName, latency);
                if (mJobScheduler != null) {
                    Log.d("jobService","schedule: "+id);
                    mJobScheduler.schedule(mJobInfo);
                }
            } else {
                cancelJobServiceById(id);
            }
        }
    }

    /**
     * Same rule as manageJobServiceByParams, but schedules on the shared SimpleJobSchedule.
     */
    public void manageSimpleJobServiceByParams(int id, ComponentName componentName, long latency) {

        if (mMonitorCusor != null) {
            if (mMonitorCusor.getCount() > 0) {
                Log.d("jobService","opened: "+id);
                JobInfo mJobInfo = buildJobInfo(id, componentName, latency);
                if (mSimpleJobScheduler != null) {
                    Log.d("jobService","schedule: "+id);
                    mSimpleJobScheduler.schedule(mJobInfo);
                }
            } else {
                cancelJobServiceById(id);
            }
        }
    }

    /**
     * Schedules without checking the cursor, unlike the manage methods.
     */
    public void scheduleServiceByParams(long latency, int id, ComponentName componentName) {

        JobInfo mJobToBeScheduled = buildJobInfo(id, componentName, latency);
        mJobScheduler.schedule(mJobToBeScheduled);
    }

    /**
     * The int latencies are widened to long, and the cursor is closed once all three ids are
     * handled.
     */
    public void manageJobService(int normal_latency, int low_latency, int high_latency) {

        android.util.Log.d("service","manageJobService: ");
        mServerMonitorPlus = (ServerMonitorPlus) ServerMonitorPlus.getInstance();
        ComponentName mHighComponentName = new ComponentName(mServerMonitorPlus, MonitorJobServiceHigh.class);
        ComponentName mNormalComponentName = new ComponentName(mServerMonitorPlus, MonitorJobServiceNormal.class);
        ComponentName mLowComponentName = new ComponentName(mServerMonitorPlus, MonitorJobServiceLow.class);

        manageJobServiceByParams(7776, mHighComponentName, high_latency);
        manageJobServiceByParams(7777, mNormalComponentName, normal_latency);
        manageJobServiceByParams(7778, mLowComponentName, low_latency);
        mMonitorCusor.close();
    }

    public JobScheduler manageSimpleJobService(int normal_latency, int low_latency, int high_latency, MonitorForegroundService monitorForegroundService) {
        // From SDK 35 the system JobScheduler is used; below that, SimpleJobSchedule is used. In
        // both cases the foreground service is kept so it can be stopped on cancel.
        mmonitorForegroundService = monitorForegroundService;
        if (Build.VERSION.SDK_INT >= 35) {
            manageJobService(normal_latency,  low_latency,  high_latency);
            return getJobSchedule();
        } else {
            android.util.Log.d("service", "manageJobService: ");
            mServerMonitorPlus = (ServerMonitorPlus) ServerMonitorPlus.getInstance();
            ComponentName mHighComponentName = new ComponentName(mServerMonitorPlus, MonitorJobServiceHigh.class);
            ComponentName mNormalComponentName = new ComponentName(mServerMonitorPlus, MonitorJobServiceNormal.class);
            ComponentName mLowComponentName = new ComponentName(mServerMonitorPlus, MonitorJobServiceLow.class);

            // Same order and ids as manageJobService: high 7776, normal 7777, low 7778.
            manageSimpleJobServiceByParams(7776, mHighComponentName, high_latency);
            manageSimpleJobServiceByParams(7777, mNormalComponentName, normal_latency);
            manageSimpleJobServiceByParams(7778, mLowComponentName, low_latency);
            mMonitorCusor.close();
            return mSimpleJobScheduler;
        }
    }

    /**
     * Minimum latency and override deadline are equal, so the job is due exactly after the
     * latency; e.g. 60000 makes it run after one minute, retry with linear backoff starting at
     * 60000 ms, and persist across reboots.
     */
    public JobInfo buildJobInfo(int id, ComponentName componentName, long latency) {
        android.util.Log.d("jobService", "buildJobInfo: minimum");
        return  new JobInfo.Builder(id, componentName)
                .setBackoffCriteria(latency, JobInfo.BACKOFF_POLICY_LINEAR)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(latency)
                .setOverrideDeadline(latency)
                .setPersisted(true)
                .build();
    }

}
