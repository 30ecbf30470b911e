/*
 * Keeps the app's home-screen widgets refreshed on a fixed cadence while the service runs. A timer
 * fires every second and posts message 1 to a handler, which compares the current time with a
 * stored deadline. Once the deadline has passed, it pushes a fresh view to every small and large
 * widget instance and moves the deadline forward by the configured interval. Nothing binds to it,
 * so it lives only through start and stop calls.
 */
package com.telmelio.servermonitor.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.appwidgetprovider.WidgetData;
import com.telmelio.servermonitor.appwidgetprovider.WidgetLargeProvider;
import com.telmelio.servermonitor.appwidgetprovider.WidgetProvider;

import java.util.Timer;
import java.util.TimerTask;

public class WidgetBackgroundService extends Service {

	private ServerMonitor mServerMonitor;
	private SharedPreferences mSharedPreferences;
	private int timeout;
	private Timer timer;
	private AppWidgetManager appWidgetManager;
	private ComponentName siteWidgetName;
	private ComponentName siteWidgetLargeName;
	private Timer countDownTimer;
	private TimerTask countDownTask;
	private Handler handler;
	private long countDownTime;
	private long mInteval;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mServerMonitor = (ServerMonitor) getApplicationContext();
		mSharedPreferences = getSharedPreferences("com.telmelio.servermonitor", Context.MODE_PRIVATE);
		timeout = mSharedPreferences.getInt("connection_timeout_data", 30000);

		timer = new Timer(false);
		countDownTimer = new Timer();
		countDownTask = new TimerTask() {

			@Override
			public void run() {
				try {
					Message m = new Message();// 触发倒计时检查
					m.what = 1;
					handler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		// The preference holds minutes and is turned into milliseconds; the default 5 gives 5 *
		// 60000 = 300000 ms between refreshes.
		mInteval = mSharedPreferences.getInt("request_status_interval_data", 5) * 60000;
		// The deadline starts at the current time, so an early tick already finds times below zero
		// and refreshes the widgets without waiting a full interval.
		countDownTime = System.currentTimeMillis();
		countDownTimer.schedule(countDownTask, 1, 1000);
		// The handler is created on the thread running onCreate, so handleMessage and initWidget
		// run there rather than on the timer's thread.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case 1:
						long times = countDownTime - System.currentTimeMillis();
						Log.e("times", String.valueOf(times));
						if (times < 0) {
							// The deadline is reset from the current time, not from the old
							// deadline, so a late tick also delays every later refresh.
							countDownTime = System.currentTimeMillis() + mInteval;
							try {
								initWidget();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;

					default:
						break;
				}
				super.handleMessage(msg);
			}

		};
	}

	private void initWidget() {
		// 小号部件
		siteWidgetName = new ComponentName(getBaseContext(), WidgetProvider.class);
		int[] siteWidgetIds = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetIds(siteWidgetName);
		int i;
		for (i = 0; i < siteWidgetIds.length; i++) {
			// Each widget instance reads its chosen site from a key ending in its own id; id 42
			// reads "widget_selected_id42", and -1 is passed when nothing was stored.
			int theSelectSiteID = mSharedPreferences.getInt("widget_selected_id" + siteWidgetIds[i], -1);
			appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
			WidgetData.upDateWidgetView(appWidgetManager, theSelectSiteID, getBaseContext(), siteWidgetIds[i]);
		}
		// 大号部件
		siteWidgetLargeName = new ComponentName(getBaseContext(), WidgetLargeProvider.class);
		int[] siteWidgetLargeIds = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetIds(siteWidgetLargeName);
		for (i = 0; i < siteWidgetLargeIds.length; i++) {
			int theSelectSiteID = mSharedPreferences.getInt("widget_selected_id" + siteWidgetLargeIds[i], -1);
			appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
			WidgetData.upDateWidgetView(appWidgetManager, theSelectSiteID, getBaseContext(), siteWidgetLargeIds[i]);
		}
	}

	public void onDestroy()
	{
		timer.cancel();
		timer = null;
		// Cancelling this timer stops the one-second ticks, so nothing more is posted to the
		// handler once the service ends.
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}


}
