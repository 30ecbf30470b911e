/*
 * A JobScheduler subclass that never goes through the system. schedule instantiates the job's
 * service class by reflection in this process and calls its onCreate. It then keeps the service
 * and its JobInfo in insertion-ordered maps keyed by job id. testRunJobs starts every stored
 * service directly with a null parameter. cancel, cancelAll and rescheduling stop a service
 * through onStopJob and onDestroy.
 */
package com.telmelio.servermonitorplus.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telmelio.servermonitorplus.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SimpleJobSchedule extends JobScheduler{
    private Map<Integer,JobInfo> jobInfos;


    private Map<Integer,JobService> jobServiceMap;
    public SimpleJobSchedule(){
        jobInfos  = new LinkedHashMap<>();
        jobServiceMap = new LinkedHashMap<>();

    }


    @Override
    public int schedule(@NonNull JobInfo job) {
        // Removing before putting moves the id to the end of jobInfos' order, whereas
        // jobServiceMap keeps its original order for a reused id.
        jobInfos.remove(job.getId());
        if (jobServiceMap.containsKey(job.getId())){
            // The old service for the same id is stopped and destroyed before a new instance
            // replaces it.
            stopJob(jobServiceMap.get(job.getId()));
        }

        jobInfos.put(job.getId(),job);
        jobServiceMap.put(job.getId(),createJobService(job.getService()));
        // Returns success on every call, even when instantiation failed.
        return JobScheduler.RESULT_SUCCESS;
    }

    public void testRunJobs(){
        jobServiceMap.forEach((integer, jobService) -> {
            Log.d(integer + "");
            // Runs each job synchronously on the caller's thread, in insertion order.
            jobService.onStartJob(null);
        });
    }

    public void getJobsTheadInfo(){
        jobServiceMap.forEach((integer, jobService) -> {
            if (jobService instanceof MonitorJobServiceNormal) {
                MonitorJobServiceNormal jobServiceNormal = (MonitorJobServiceNormal) jobService;
                // Reads MonitorJobServiceNormal's static executor, so the figures are shared by
                // every such job.
                ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor = MonitorJobServiceNormal.mScheduledThreadPoolExecutor;
                Log.d("SIMPLE_JOB_SCHEDULE", "ActiveCount: " + mScheduledThreadPoolExecutor.getActiveCount() +
                        " CompletedTaskCound: " + mScheduledThreadPoolExecutor.getCompletedTaskCount() +
                        " Keep alive time: " + mScheduledThreadPoolExecutor.getKeepAliveTime(TimeUnit.SECONDS) +
                        " TaskCount: " + mScheduledThreadPoolExecutor.getTaskCount());
            }
        });
    }
    private void stopJob(JobService jobService) {
        if (jobService == null) {
            return;
        }
        jobService.onStopJob(null);
        jobService.onDestroy();
    }

    /**
     * The class must have a public no-argument constructor. On any reflection failure the stack
     * trace is printed and o stays null.
     */
    private JobService createJobService(ComponentName componentName){
        String className = componentName.getClassName();
        JobService o = null;
        try {
            Class<?> aClass = Class.forName(className);
            o = (JobService)aClass.getConstructor().newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException |
                IllegalAccessException | InstantiationException |
                InvocationTargetException e) {
            e.printStackTrace();
        }

        JobService jobService = o;
        jobService.onCreate();
        return jobService;
    }

    @Override
    public int enqueue(@NonNull JobInfo job, @NonNull JobWorkItem work) {
        // Returns 0, the value of RESULT_FAILURE, and stores nothing.
        return 0;
    }

    // Abstract but hidden in JobScheduler; the package, user and tag mean nothing in this process.
    public int scheduleAsPackage(JobInfo job, String packageName, int userId, String tag) {
        return schedule(job);
    }

    @Override
    public void cancel(int jobId) {
        // An unknown id is ignored.
        if (!jobServiceMap.containsKey(jobId)){
            return;
        }
        stopJob(jobServiceMap.get(jobId));
        jobServiceMap.remove(jobId);
        jobInfos.remove(jobId);
    }

    @Override
    public void cancelAll() {
        jobServiceMap.forEach((integer, jobService) -> {
            stopJob(jobService);
        });
        jobServiceMap.clear();
        jobInfos.clear();
    }

    @NonNull
    @Override
    public List<JobInfo> getAllPendingJobs() {
        return null;
    }

    @Nullable
    @Override
    public JobInfo getPendingJob(int jobId) {
        // Returns the stored JobInfo, or null when the id was never scheduled or has been
        // cancelled.
        return jobInfos.get(jobId);
    }

}
