/*
 * Static helpers for screen metrics, dp-to-pixel conversion, a tablet check, storing a check's log
 * entry through the ServerMonitor's database adapter, and scheduling an exact wakeup alarm chosen
 * by API level.
 */
package com.telmelio.servermonitor.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.provider.LogInfo;

import java.lang.reflect.Field;

/**
 * 共用的方法
 */
public class PublicFunction {
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast truncates rounds to nearest: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getXdpi(Context context) {
        return (int) context.getResources().getDisplayMetrics().xdpi;
    }

    /**
     * Masks screenLayout down to its size bits and compares against LARGE, so large and xlarge
     * screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Synchronized on the class, so concurrent callers cannot interleave the isCreated test with
     * the insert or update for one StartTime. If a row for StartTime exists, it is updated and the
     * site row gets the request time, StartTime and status code; otherwise the LogInfo is inserted
     * and the site row is untouched. An empty log record updates the row with the whole LogInfo, a
     * non-empty one with only the record text.
     */
    public synchronized static void setLog(ServerMonitor ServerMonitor, long StartTime, LogInfo logInfo) {

        if (logInfo.getLog_record().equals("")) {

            if (ServerMonitor.mDateBaseAdapter.isCreated(StartTime)) {
                ServerMonitor.mDateBaseAdapter.updateLog(StartTime, logInfo);
                int sid = logInfo.getSite_id();
                int first_start_time_int = logInfo.getRequest_time();
                String status_code = logInfo.getStatus_code();
                ServerMonitor.mDateBaseAdapter.updateSitesById(sid, first_start_time_int, StartTime, status_code);
            } else {
                ServerMonitor.mDateBaseAdapter.insertLog(logInfo);
            }


        } else {
            if (ServerMonitor.mDateBaseAdapter.isCreated(StartTime)) {
                ServerMonitor.mDateBaseAdapter.updateLog(StartTime, logInfo.getLog_record());
                int sid = logInfo.getSite_id();
                int first_start_time_int = logInfo.getRequest_time();
                String status_code = logInfo.getStatus_code();
                ServerMonitor.mDateBaseAdapter.updateSitesById(sid, first_start_time_int, StartTime, status_code);
            } else {
                ServerMonitor.mDateBaseAdapter.insertLog(logInfo);
            }
        }
    }


    /**
     * Calls AlarmManager's setRepeating method, but uses setExact on platforms where it
     * is available (i.e. SDK >= 19) and setExactAndAllowWhileIdle on SDK >= 23.
     *
     * @param triggerAtTime
     * @param operation
     * @param timeinterval
     * @param m
     */
    public static void setExactAlarmCompat(long triggerAtTime, PendingIntent operation , long timeinterval , AlarmManager m) {
        // Below 19 a repeating RTC_WAKEUP alarm uses timeinterval; from 19 on only one exact alarm
        // is set and timeinterval is not used.
        final int apiLevel = getApiLevel();
        if (apiLevel < 19) {
            android.util.Log.d("api<19","setExactAlarmCompat ");
            m.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, timeinterval, operation);
        } else if(Build.VERSION.SDK_INT < 23){
            if (Build.VERSION.SDK_INT >= 19) {
                m.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, operation);       // API 19
            }
            android.util.Log.d("19<api<23","setExactAlarmCompat ");
        } else if (Build.VERSION.SDK_INT >= 23){
            m.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, operation);       // API 23
            android.util.Log.d("api>23","setExactAlarmCompat ");
        }
    }

    /**
     * @return The API level of this device.
     */
    public static int getApiLevel() {
        // CUPCAKE is returned if SDK_INT cannot be read by reflection; any Throwable there is
        // swallowed.
        int sdkVersionInt = Build.VERSION_CODES.CUPCAKE;
        try {
            Field f = Build.VERSION.class.getField("SDK_INT");
            // If the field exists, return the value from SDK_INT.
            f.setAccessible(true);
            sdkVersionInt = f.getInt(null);
        } catch (Throwable e) {}

        return sdkVersionInt;
    }

}
