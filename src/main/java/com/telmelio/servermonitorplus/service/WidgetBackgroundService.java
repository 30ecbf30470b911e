/*
 * Keeps the placed home-screen widgets of three provider types refreshed from a started service.
 * Everything is set up in onCreate: the interval is read, a Handler is built, and a Timer starts a
 * one-second tick that posts to it. The Handler runs initWidget once the stored due time has
 * passed and moves that time forward by the interval. onDestroy stops the tick.
 */
package com.telmelio.servermonitorplus.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetData;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetLargeProvider;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetProvider;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetSiteCountProvider;
import com.telmelio.servermonitorplus.util.PublicSiteFunction;

import java.util.Timer;
import java.util.TimerTask;

public class WidgetBackgroundService extends Service {
    private ServerMonitorPlus mServerMonitor;
    private int timeout;
    private SharedPreferences mSharedPreferences;
    private Timer timer;

    //Count Down
    private Timer countDownTimer;
    private long countDownTime;
    /**
     * Assigned only in onCreate, so a changed interval setting applies once the service is created
     * again.
     */
    private long mInterval;//更新資料時間的間隔
    private TimerTask countDownTask; // 計時器
    private Handler handler;
    private AppWidgetManager appWidgetManager;
    private ComponentName siteWidgetName;
    private ComponentName siteWidgetLargeName;
    private ComponentName siteWidgetCountName;

    @Override
    public void onCreate() {
        super.onCreate();

        // Requires the application object to be a ServerMonitorPlus, or creation fails on this
        // cast.
        mServerMonitor = (ServerMonitorPlus) this.getApplicationContext();
        mSharedPreferences = getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
        // Falls back to 30000 when the setting is absent.
        timeout = mSharedPreferences.getInt("connection_timeout_data", 30000);

        timer = new Timer(false);
        //Widget用timer
        countDownTimer = new Timer();
        // Runs on the Timer thread and only posts code 1, handing the refresh to the handler's
        // thread; a failed post is printed and that tick is lost.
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
        mInterval = PublicSiteFunction.getInterval(mSharedPreferences);
        countDownTime = System.currentTimeMillis();//取得現在開始的時間



        // Built without a Looper, so it uses the looper of the thread running onCreate, which for
        // a service is the main thread. Example with interval 30000, creation at t=0 and ticks at
        // 1, 1001, ...: t=1 refreshes and sets 30001, t=30001 gives a difference of 0 and skips,
        // t=31001 refreshes.
        handler = new Handler(msg -> {
            //msg.what為1並且回傳true
            if (msg.what == 1) {
                //更新時間減去現在的時間如果小於０
                if (countDownTime - System.currentTimeMillis() < 0) {
                    //設定下次讀取時間
                    countDownTime = System.currentTimeMillis() + mInterval;

                    //Update widgets
                    try {
                        // The due time is advanced first, so a refresh that throws is printed and
                        // the next try waits a full interval.
                        initWidget();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        });
        // The first run fires after 1 ms and repeats every 1000 ms. The handler above is assigned
        // before this call.
        countDownTimer.schedule(countDownTask, 1, 1000); //Count Down

    }




    /**
     * Updates small, then large, then summary widgets; providers with nothing placed return an
     * empty array and are skipped.
     */
    private void initWidget(){
        //Update Small Widget
        siteWidgetName = new ComponentName(getBaseContext(), WidgetProvider.class);//取得Small Widget
        int[] appWidgetIds = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetIds(siteWidgetName);//取得Small Widget ID array

        for (int i = 0; i < appWidgetIds.length; i++) {
            // Each widget's choice lives under "widget_selected_id" plus its ID, e.g.
            // "widget_selected_id7"; -1 is used when none is stored.
            int temp_id = mSharedPreferences.getInt("widget_selected_id" + appWidgetIds[i], -1);
            appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
            WidgetData.upDateWidgetView(appWidgetManager, temp_id, getBaseContext(), appWidgetIds[i]);//Update Small Widget
        }

        //Update Large Widget
        siteWidgetLargeName = new ComponentName(getBaseContext(), WidgetLargeProvider.class);//取得Large Widget
        int[] appWidgetIds1 = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetIds(siteWidgetLargeName);//取得Large Widget ID array
        for (int i = 0; i < appWidgetIds1.length; i++) {
            int temp_id = mSharedPreferences.getInt("widget_selected_id" + appWidgetIds1[i], -1);
            appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
            WidgetData.upDateWidgetView(appWidgetManager, temp_id, getBaseContext(), appWidgetIds1[i]);//更新顯示Large Widget
        }

        //Update Summary Widget
        Log.e("WidgetBackgroundService", "initWidget: siteWidgetCount_Refresh" );
        siteWidgetCountName = new ComponentName(getBaseContext(), WidgetSiteCountProvider.class);//取得Summary Widget
        int[] appWidgetIds2 = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetIds(siteWidgetCountName);//取得Summary Widget ID array
        // Summary widgets take no per-widget selection.
        for (int i = 0; i < appWidgetIds2.length; i++) {
            appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
            Log.e("WidgetBackgroundService", "initWidget: siteWidgetCount_Refresh" );
            WidgetSiteCountProvider.updateAppWidget(getBaseContext(), appWidgetManager,
                    appWidgetIds2[i]);//更新顯示Summary Widget
        }
    }
    @Override
    public void onDestroy() {
        // Cancels both `timer` and countDownTimer.
        timer.cancel();
        timer = null;
        countDownTimer.cancel();

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
