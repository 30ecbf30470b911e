/*
 * Runs monitoring as a foreground service. Each start command ensures the jobs are set up and
 * posts an ongoing notification through startForeground. On the first start, cancelJobService is
 * called, a partial wake lock is taken and three jobs are scheduled 30 s apart through
 * manageSimpleJobService. Below API 35, testRunJobs also runs when the result is a
 * SimpleJobSchedule. onDestroy cancels those jobs, removes the notification and releases the wake
 * lock.
 */
package com.telmelio.servermonitorplus.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.provider.JobServiceFunction;
import com.telmelio.servermonitorplus.util.Log;

public class MonitorForegroundService extends Service {
    private static final String NAME = "Foreground Service";
    private static final String ID = "ServerMonitor_Foreground_channel";
    /**
     * Stays null until the first setForeground call, so a non-null value marks the one-time setup
     * as done.
     */
    public com.telmelio.servermonitorplus.provider.JobServiceFunction jobServiceFunction;
    private static final String TAG = "TEST WAKELOCK";
    /**
     * Static, so every instance shares one lock and it outlives a recreated service. Null means
     * this class holds no lock.
     */
    private static PowerManager.WakeLock mWakeLock;
    /**
     * Set once in setForeground. onDestroy calls cancelAll on it, so an earlier onStartCommand is
     * expected.
     */
    private JobScheduler jobScheduler;
    private static final Integer NOTIFICATION_PENDING_INTENT_CONTENT = 0;

    /**
     * The early return stops repeated calls from creating and stacking more locks. The lock is
     * acquired without a timeout and stays held until destroyTimerTask releases it.
     */
    private void acquireWakeLock() {
        if (mWakeLock != null) {
            return;
        }

        PowerManager pm = (PowerManager) ServerMonitorPlus.getInstance().getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "servermonitor:myService");
        mWakeLock.acquire();
    }

    private void destroyTimerTask() {
        // The lock is released only if it is still held, then cleared so that a later
        // acquireWakeLock creates a fresh one.
        synchronized (this) {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                try {
                    mWakeLock.release();
                    mWakeLock = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Job setup runs before startForeground, and both run on every start command, including
        // restarts.
        setForeground();
        setNotification();
        // START_STICKY asks the system to recreate the service after killing it, which calls
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void setNotification() {
        Intent openActivityWithNotificationClick = new Intent(this, ServerMonitorPlusActivity.class);
        // Tapping the notification opens the main activity. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses and updates the same PendingIntent, and FLAG_IMMUTABLE
        // satisfies newer platform rules.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_PENDING_INTENT_CONTENT, openActivityWithNotificationClick, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification channels exist only from API 26. Creating the channel again with the same
        // ID is harmless, and IMPORTANCE_MIN keeps the notification unobtrusive.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(ID, NAME, android.app.NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(notificationChannel);
            startForeground(1, new Notification.Builder(this, ID)
                    .setSmallIcon(R.drawable.ic_status_bar_app)
                    .setColor(getColor(R.color.white))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notification_message))
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .build());
        } else {
            // Below API 26 there are no channels, so NotificationCompat ignores the channel ID.
            startForeground(1, new NotificationCompat.Builder(this, ID)
                    .setSmallIcon(R.drawable.ic_status_bar_app)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notification_message))
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .build());
        }
    }

    private void cancleNotification() {
        stopForeground(true);
    }

    private void setForeground() {
        if (jobServiceFunction == null) {
            jobServiceFunction = new JobServiceFunction();
            // cancelJobService is called before any scheduling here, and the wake lock is taken
            // only on this first setup.
            jobServiceFunction.cancelJobService();

            acquireWakeLock();

        }

        if (jobScheduler == null) {

            /* below API 35 use the simple job schedule, otherwise the system job service */
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // All three intervals are 30 * 1000 = 30000 ms, and this service is passed as the
                // context.
                jobScheduler = jobServiceFunction.manageSimpleJobService(30 * 1000, 30 * 1000, 30 * 1000, this);

                if (jobScheduler instanceof SimpleJobSchedule) {
                    SimpleJobSchedule simpleJobSchedule = (SimpleJobSchedule) jobScheduler;
                    simpleJobSchedule.testRunJobs();
                }
            } else {
                // Schedules on the system job service and keeps this service, so that cancelling the
                // jobs stops it as below API 35 and the next start schedules them again.
                jobScheduler = jobServiceFunction.manageSimpleJobService(30 * 1000, 30 * 1000, 30 * 1000, this);
            }
        }

        /* print jobservice threadInfo */
        if (jobScheduler instanceof SimpleJobSchedule) {
            SimpleJobSchedule simpleJobSchedule = (SimpleJobSchedule) jobScheduler;
            simpleJobSchedule.getJobsTheadInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Jobs are cancelled first, then the notification is removed, and the wake lock is
        // released last.
        jobScheduler.cancelAll();
        cancleNotification();
        destroyTimerTask();
        Log.d("ServerMonitor jobService func is onDestroy");
    }

    /**
     * Removes the notification and stops the service, which leads to onDestroy and its cleanup.
     */
    public void stopForeGround() {
        stopForeground(true);
        stopSelf();
    }

}
