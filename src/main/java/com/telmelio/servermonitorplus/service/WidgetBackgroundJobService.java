/*
 * Refreshes the placed home-screen widgets of three provider types, driven by a scheduled job.
 * scheduleWidgetService registers the job under WIDGET_JOB_ID, and cancelWidgetJobService removes
 * it by that ID. onCreate builds a Timer and its task. The first onStartJob starts a one-second
 * tick that posts to a Handler, and the Handler calls initWidget once the stored due time has
 * passed, then moves that time forward by the interval. onDestroy stops the tick.
 */
package com.telmelio.servermonitorplus.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetData;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetLargeProvider;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetProvider;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetSiteCountProvider;
import com.telmelio.servermonitorplus.provider.JobServiceFunction;
import com.telmelio.servermonitorplus.util.PublicSiteFunction;

import java.util.Timer;
import java.util.TimerTask;

public class WidgetBackgroundJobService extends JobService {
    private static final String TAG = "WidgetService";
    /**
     * Scheduling and cancelling both use this ID, so both address the same job.
     */
    public static final int WIDGET_JOB_ID = 7779;

    private ServerMonitorPlus mServerMonitor;
    private int timeout;
    private SharedPreferences mSharedPreferences;
    private Timer timer;

    //Count Down
    private Timer countDownTimer;
    private long countDownTime;
    private long mInterval;//Interval between widget updates
    private TimerTask countDownTask;
    private Handler handler;
    private AppWidgetManager appWidgetManager;
    private ComponentName siteWidgetName;
    private ComponentName siteWidgetLargeName;
    private ComponentName siteWidgetCountName;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Re-read on each start; because countDownTime is reset below, a restarted job refreshes
        // on the next tick and then waits the new interval.
        mInterval = PublicSiteFunction.getInterval(mSharedPreferences);
        countDownTime = System.currentTimeMillis();//Start time
        // Must be read before handler is replaced: non-null means an earlier start on this
        // instance already scheduled countDownTask.
        boolean tickScheduled = handler != null;

        Log.d(TAG, "onStartJob: mInterval" + mInterval);
        // Handler(Callback) binds to the calling thread's looper, so initWidget runs there and not
        // on the Timer thread; countDownTask reads this field on every tick, so the newest handler
        // receives it.
        handler = new Handler(msg -> {
            // Only code 1 from countDownTask acts, and only when countDownTime is strictly past.
            // Example with interval 60000, a start at t=0 and ticks at 1, 1001, ...: t=1 refreshes
            // and sets 60001, t=60001 gives a difference of 0 and skips, t=61001 refreshes.
            if (msg.what == 1) {
                //Update once the scheduled time has passed
                if (countDownTime - System.currentTimeMillis() < 0) {
                    //Set the next update time
                    countDownTime = System.currentTimeMillis() + mInterval;

                    Log.d(TAG, "onStartJob: countDownTime" + countDownTime );
                    // countDownTime has already moved on, so a refresh that throws is printed and
                    // not retried until the next interval.
                    try {
                        initWidget();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        });
        // java.util.Timer rejects scheduling one TimerTask twice, so a repeated start only swaps
        // in the new handler.
        if (!tickScheduled) {
            countDownTimer.schedule(countDownTask, 1, 1000); //Count Down
        }

        // Reports the job done without a reschedule request; refreshes keep coming from
        // countDownTimer, not from the job.
        jobFinished(jobParameters, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d(TAG, "onStopJob: ");
        // Returning false asks for no reschedule of the stopped run.
        return false;
    }

    /**
     * Passes the stored interval and WIDGET_JOB_ID to JobServiceFunction, with the application
     * singleton as the context for the component.
     */
    public static void scheduleWidgetService(SharedPreferences sharedPreferences){
        ServerMonitorPlus serverMonitorPlus = (ServerMonitorPlus) ServerMonitorPlus.getInstance();
        long internalDataInterval = PublicSiteFunction.getInterval(sharedPreferences);
        JobServiceFunction jobService = new JobServiceFunction();
        jobService.scheduleServiceByParams(internalDataInterval, WIDGET_JOB_ID, new ComponentName(serverMonitorPlus,
                WidgetBackgroundJobService.class));
    }

    public static void cancelWidgetJobService() {
        JobServiceFunction jobService = new JobServiceFunction();
        jobService.cancelJobServiceById(WIDGET_JOB_ID);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mServerMonitor = (ServerMonitorPlus) this.getApplicationContext();
        mSharedPreferences = getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
        timeout = mSharedPreferences.getInt("connection_timeout_data", 30000);

        timer = new Timer(false);
        //Timer for the widgets
        countDownTimer = new Timer();
        // Runs on the Timer thread and only posts code 1; a post that fails, e.g. while handler is
        // still null, is printed and that tick is lost.
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Updates small, then large, then summary widgets; a provider with nothing placed returns an
     * empty ID array and its loop is skipped.
     */
    private void initWidget(){
        //Update Small Widget
        siteWidgetName = new ComponentName(getBaseContext(), WidgetProvider.class);
        int[] appWidgetIds = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetIds(siteWidgetName);

        for (int i = 0; i < appWidgetIds.length; i++) {
            // The selection is stored per widget, e.g. widget 42 reads "widget_selected_id42"; -1
            // is used when none was stored.
            int temp_id = mSharedPreferences.getInt("widget_selected_id" + appWidgetIds[i], -1);
            appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
            WidgetData.upDateWidgetView(appWidgetManager, temp_id, getBaseContext(), appWidgetIds[i]);//Update Small Widget
        }

        //Update Large Widget
        siteWidgetLargeName = new ComponentName(getBaseContext(), WidgetLargeProvider.class);
        int[] appWidgetIds1 = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetIds(siteWidgetLargeName);
        for (int i = 0; i < appWidgetIds1.length; i++) {
            int temp_id = mSharedPreferences.getInt("widget_selected_id" + appWidgetIds1[i], -1);
            appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
            WidgetData.upDateWidgetView(appWidgetManager, temp_id, getBaseContext(), appWidgetIds1[i]);
        }

        //Update Summary Widget
        Log.e("WidgetBackgroundService", "initWidget: siteWidgetCount_Refresh" );
        siteWidgetCountName = new ComponentName(getBaseContext(), WidgetSiteCountProvider.class);
        int[] appWidgetIds2 = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetIds(siteWidgetCountName);
        for (int i = 0; i < appWidgetIds2.length; i++) {
            appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
            Log.e("WidgetBackgroundService", "initWidget: siteWidgetCount_Refresh" );
            WidgetSiteCountProvider.updateAppWidget(getBaseContext(), appWidgetManager,
                    appWidgetIds2[i]);
        }
    }
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Cancelling countDownTimer also discards countDownTask's pending runs, so no tick reaches
        // this destroyed service.
        timer.cancel();
        timer = null;
        countDownTimer.cancel();

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

}
