/*
 * Keeps process-wide state for the app: key strings for stored settings and intent extras, drawer
 * item indices, three fixed thread pools, the database adapter, and a list of registered
 * activities. When the process starts, onCreate opens the database. It then starts the monitor
 * service only if at least one site comes back from getSitesByMonitoring, and stops it otherwise.
 * Activities reach the adapter through the application context, and they call addActivity as they
 * are created so that finishAll can close them together.
 */
package com.telmelio.servermonitor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.telmelio.servermonitor.provider.DataBaseAdapter;
import com.telmelio.servermonitor.service.MonitorService;
import com.telmelio.servermonitor.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerMonitor extends Application {

	public static final boolean ENABLE_DEBUG = true;

	public static final int DRAW_HOME = 0;
	public static final int DRAW_ALL = 2;
	public static final int DRAW_ALL_CHART = 1;
	public static final int DRAW_CONTACTS = 3;
	public static final int DRAW_SETTINGS = 4;
	public static final int DRAW_GET_FREE = 5;
	public static final int DRAW_ABOUT = 6;

	public static final String DO_NOT_REMIND_DATA = "do_not_remind_data";// 全局变量
	public static final String REQUEST_STATUS_INTERVAL_DATA = "request_status_interval_data";// 全局变量
	public static final String STATUS_CHART_DISPLAY_PERIOD_DATA = "status_chart_display_period_data";// 全局变量
	public static final String STATUS_CHART_DISPLAY_SELECT_DATA = "status_chart_display_select_data";
	public static final String RECONNECT_TRIES_DATA = "reconnect_tries_data";// 全局变量
	public static final String RECONNECT_TRIES_SELECT_DATA = "reconnect_tries_select_data";// 全局变量
	public static final String CONNECTION_TIMEOUT_DATA = "connection_timeout_data";// 全局变量
	public static final String CONNECTION_TIMEOUT_SELECT_DATA = "connection_timeout_select_data";// 全局变量
	public static final String USE_NOTIFICATIONS_DATA = "use_notifications_data";// 全局变量
	public static final String NOTIFICATION_RINGTONE = "notification_ringtone";//通知声音路径
	public static final String NOTIFICATION_RINGTONE_TITLE_NAME = "notification_ringtone_name";//通知声音名称
	public static final String MULTISTATUS_CHART_STYLE = "multistatus_chart_style";
	public static final String EXIT_REMINDER_DATA = "exit_reminder_data";
	public static final String EXIT_STATUS = "exit_status";
	public static final String INTENT_SITE_ID = "intent_site_id";//控制进入编辑界面的数据库id变量
	public static final String INSTALL_TIME = "install_time";
	
	public static final String BACKUP_PATH = "backup_path";
	public static final String RESTORE_PATH = "restore_path";
	
	
	/**
	 * Each pool runs at most 50 tasks at once and queues any further submissions. Because the
	 * three pools are separate, tasks submitted to one never wait for threads held by another.
	 */
	public static final ExecutorService sRequestAutollyFixedPool = Executors.newFixedThreadPool(50);
	public static final ExecutorService sRequestManuallyFixedPool = Executors.newFixedThreadPool(50);
	public static final ExecutorService sRequestInServiceFixedPool = Executors.newFixedThreadPool(50);

	/**
	 * Keeps activities in the order they were registered. Nothing checks for duplicates, so adding
	 * the same activity twice stores it twice.
	 */
	private List<Activity> mainActivity = new ArrayList<Activity>();

	/**
	 * Opened once in onCreate, so activities that cast the application context to ServerMonitor
	 * can query it without opening it themselves.
	 */
	public DataBaseAdapter mDateBaseAdapter = null;

	@Override
	public void onCreate() {
		super.onCreate();

		Log.e("ServerMonitor applicateion onCreate");

		if (mDateBaseAdapter == null) {
			this.mDateBaseAdapter = new DataBaseAdapter(this);
		}

		this.mDateBaseAdapter.open();
		Cursor monitoringCursor = this.mDateBaseAdapter.getSitesByMonitoring();
		int monitoringCount = monitoringCursor.getCount();
		monitoringCursor.close();
		Intent monitorService = new Intent(this, MonitorService.class);
		// If the cursor has two rows, the service is started; if it has zero, the service is
		// stopped. A process start with no monitored sites therefore leaves no service running.
		if(monitoringCount >0){
			Log.i("后台监听服务", "Monitor opened");
			startService(monitorService);
		} else {
			stopService(monitorService);
		}
	}



	/**
	 * Returns the live list rather than a copy, so anything a caller adds or removes changes what
	 * finishAll will close.
	 */
	public List<Activity> getAllActivity() {
		return mainActivity;
	}

	public void addActivity(Activity act) {
		mainActivity.add(act);
	}

	public void finishAll() {
		// 遍历并finish掉所有的activity
		for (Activity act : mainActivity) {
			// Skips null entries and activities that are already finishing, so a second call to
			// finishAll does not call finish on them again.
			if (act != null && !act.isFinishing()) {
				act.finish();
			}
		}

		try {
			this.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
}
