/*
 * When the boot-completed broadcast arrives, reads the high, normal and low priority polling
 * intervals from shared preferences and hands them to JobServiceFunction.manageJobService to
 * schedule the monitoring jobs again. Any other action is ignored.
 */
package com.telmelio.servermonitorplus.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.provider.JobServiceFunction;

import java.util.Calendar;

// called when system boot complete register received action BOOT_COMPLETED in
// manifest
public class BootReceiver extends BroadcastReceiver {

    private Calendar mCalendar;
    private Intent mIntent;
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;
    private SharedPreferences mPreferences;
    private int interval;

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        mPreferences = context.getSharedPreferences(SettingsActivity.PREFS_NAME,
                0);

        // Only the boot-completed action does any work, so this receiver schedules nothing for
        // other broadcasts.
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            ServerMonitorPlus serverMonitorPlus = (ServerMonitorPlus) ServerMonitorPlus
                    .getInstance();
            Cursor dataBaseCursor = serverMonitorPlus.mDateBaseAdapter
                    .getSitesByMonitoring();
            Log.d("jobService", "onCreate: " + "version>25 jobService");
            SharedPreferences prefs = serverMonitorPlus.getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
            // Intervals are stored in seconds, with defaults of 60 (high), 300 (normal) and 400
            // seconds apart for low at 600 when nothing is saved.
            int high_priorty_timeout = prefs.getInt("high_priority_request_status_interval_data", 60);
            int normal_priorty_timeout = prefs.getInt("normal_priority_request_status_interval_data", 300);
            int low_priorty_timeout = prefs.getInt("low_priority_request_status_interval_data", 600);
            JobServiceFunction jobServiceFunction = new JobServiceFunction();

            // Arguments go in normal, low, high order and are converted to milliseconds, e.g. the
            // default normal interval of 300 becomes 300000.
            jobServiceFunction.manageJobService(normal_priorty_timeout*1000,low_priorty_timeout*1000,high_priorty_timeout*1000);
            dataBaseCursor.close();
        }
    }
}
