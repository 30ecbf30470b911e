package com.telmelio.servermonitor.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.provider.LogInfo;
import com.telmelio.servermonitor.provider.SiteInfo;
import com.telmelio.servermonitor.receiver.ErrorReceive;
import com.telmelio.servermonitor.receiver.MyWakefulReceiver;
import com.telmelio.servermonitor.util.HttpConnect;
import com.telmelio.servermonitor.util.IsInternet;
import com.telmelio.servermonitor.util.Log;
import com.telmelio.servermonitor.util.PublicFunction;
import com.telmelio.servermonitor.util.ServerPing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * IntentService subclass whose work is driven from onStartCommand rather than onHandleIntent: each
 * start runs one monitoring pass on a new thread, then re-arms the alarm that triggers the next
 * start.
 */
public class MonitorService extends IntentService {
	private static PowerManager.WakeLock mWakeLock = null;
	Context context;
	private Calendar mCalendar;
	private AlarmManager mAlarmManager;
	private PendingIntent mPendingIntent;
	private Intent mIntent;

	private ServerMonitor mServerMonitor;

	private final List<Future<?>> mPendingRequests = new ArrayList<Future<?>>();

	private SharedPreferences mPreferences;

	private int interval;
	private int mTimeout, mRetry;
	private static int NO_NETWORK = 0;
	private static long time_interval = 1000 * 30;
	private final int REFRESH = 1;
	private static final int ALL_SITE = 1;

	public MonitorService() {
		super("MonitorService");
	}

	protected void onHandleIntent(@Nullable Intent intent) {
		intent.getExtras();

		MyWakefulReceiver.completeWakefulIntent(intent);

	}

	/**
	 * Runs one monitoring pass on a background thread and schedules the next alarm.
	 *
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		com.telmelio.servermonitor.util.Log.i("MonitorService onStartCommand()");
		// Order matters: error marks are refreshed and the notification is possibly cleared before
		// new logs are written, and the wake lock is released before the next alarm is set.
		final Intent wakefulIntent = intent;
		Runnable downloadRun = new Runnable() {

			@Override
			public void run() {
				Log.i("onStartCommand111", "onStartCommand-common");
				acquireWakeLock();
				updateMarkErrorInSite();
				isCancelErrorNotification();
				testSites();
				destoryTimerTask();
				setAlarm();
				if (wakefulIntent != null) {
					MyWakefulReceiver.completeWakefulIntent(wakefulIntent);
				}
			}
		};
		new Thread(downloadRun).start();

		// REFRESH is 1, the same value as START_STICKY, so the system may restart the service
		// after it is killed.
		return REFRESH;
	}

	private void updateMarkErrorInSite() {
		Cursor cursors = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
		if (cursors != null && cursors.getCount() > 0) {
			while (cursors.moveToNext()) {
				SiteInfo siteInfo = new SiteInfo(cursors);
				String statusCode = siteInfo.getStatus_code();
				String statusCodes = siteInfo.getStatus_codes();
				int requestTimes = siteInfo.getRequest_time();
				// A site's expected codes are stored as one "/"-separated string; for example
				// "200/301" gives the list ["200", "301"].
				String[] tStatusCodes = statusCodes.split("/");
				List<String> codesList = Arrays.asList(tStatusCodes);
				//判断当前站点状态是否在状态码列表中，来修改siteinfo data base中is_error的标记
				if (codesList.contains(statusCode)){//在列表中
					mServerMonitor.mDateBaseAdapter.markSiteErrorOrNot(siteInfo.getId(), false);
				}else {
					// A request time of 0 is how the no-network and failed-precheck logs are
					// written, so such a pass leaves the error mark as it was.
					if (requestTimes != 0){//不在列表中，而且面对的是无网络状态就不用改siteinfo的标记
						mServerMonitor.mDateBaseAdapter.markSiteErrorOrNot(siteInfo.getId(), true);
					}
				}
			}
			cursors.close();
		}else{
			if (cursors!=null)cursors.close();
		}
	}

	private void isCancelErrorNotification() {

		final Cursor mCursor = mServerMonitor.mDateBaseAdapter
				.getErrorSitesByMonitoring();
		if (mCursor != null) {
			com.telmelio.servermonitor.util.Log.i("eeeeee", "count:"+mCursor.getCount());
			if (mCursor.getCount() == 0) {
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Id 1 must match the id used when the error notification is posted; it is
				// cancelled only when no monitored site is marked in error.
				mNotificationManager.cancel(1);
			}
			mCursor.close();

		}
	}

	public void onCreate() {
		com.telmelio.servermonitor.util.Log.i("MonitorService onCreate()");
		super.onCreate();

		mServerMonitor = (ServerMonitor) getApplicationContext();

		mPreferences = getSharedPreferences("com.telmelio.servermonitor",
				Context.MODE_PRIVATE);

		mTimeout = mPreferences.getInt("connection_timeout_data",
				30000);

		setAlarm();
	}

	private void setAlarm() {
		// The interval is read in seconds here (default 300) and added with Calendar.SECOND; the
		// widget service reads the same key as minutes.
		interval = mPreferences.getInt("request_status_interval_data",
				300);

		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		mCalendar.add(Calendar.SECOND, interval);

		mIntent = new Intent("com.telmelio.servermonitor.receiver");
		// Request code 0 and an action-only intent mean every call returns the same PendingIntent,
		// so onDestroy's cancel removes whichever alarm was set last.
		mPendingIntent = PendingIntent.getBroadcast(this, 0, mIntent, 0);
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		PublicFunction.setExactAlarmCompat(mCalendar.getTimeInMillis(),
				mPendingIntent, time_interval, mAlarmManager);
	}

	public void onDestroy() {
		super.onDestroy();
		mAlarmManager.cancel(mPendingIntent);
		destoryTimerTask();

		// Ends the whole process, not only this service, so any request still running in the
		// shared pool is lost.
		System.exit(0);
	}

	public void onLowMemory() {
		super.onLowMemory();
		Toast.makeText(this, "Low memory", Toast.LENGTH_SHORT).show();
	}

	public void onStart(Intent intent, int startId) {

	}

	private void awaitPendingRequests() {
		for (Future<?> future : mPendingRequests) {
			try {
				future.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mPendingRequests.clear();
	}

	private static synchronized boolean takeNotificationSlot() {
		if (ErrorReceive.NOTIFICATION_NUM < 1) {
			ErrorReceive.NOTIFICATION_NUM = ErrorReceive.NOTIFICATION_NUM + 1;
			return true;
		}
		return false;
	}

	public void acquireWakeLock() {
		// The lock is static and taken only when null; destoryTimerTask sets it back to null after
		// release so the next pass can take a new one.
		if (mWakeLock == null) {
			PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.ON_AFTER_RELEASE, "myService");
			android.util.Log.d("锁", "acquireWakeLock:是否使用 ");
			mWakeLock.acquire();
		}

	}

	/**
	 * Checks the network and the precheck site first; if either fails, every
	 * monitored site gets a log with status code "0". Otherwise each monitored
	 * site is requested.
	 */
	private synchronized void testSites() {
		// if there is no network, status code "0" logs have been inserted
		if (networkUnavalibleOperation() == -1) {
			return;
		} else {// check if the precheck site is available, if yes continue;
			// else insert status code equals to 0 for all the sites.
			if (checkPrecheckSites() == -1) {
				return;
			} else {// Start main function
				NO_NETWORK = 0;
				// Resetting to 0 allows at most one status-change broadcast per pass, because each
				// broadcast raises the counter and the check below requires it to be under 1.
				ErrorReceive.NOTIFICATION_NUM = 0;
				Cursor mCursor = mServerMonitor.mDateBaseAdapter
						.getSitesByMonitoring();

				if (mCursor != null && mCursor.getCount() > 0) {
					while (mCursor.moveToNext()) {
						SiteInfo mSiteInfo = new SiteInfo(mCursor);
						requestSites(mSiteInfo);
					}
					mCursor.close();
					awaitPendingRequests();
				} else {
					if (mCursor != null) {
						mCursor.close();
					}
				}
			}
		}
	}

	private void requestSites(final SiteInfo siteInfo) {
		// Timeout and retry are re-read for each site so a settings change applies on the next
		// request without restarting the service.
		mTimeout = mPreferences.getInt("connection_timeout_data",
				30000);
		mRetry = mPreferences.getInt("reconnect_tries_data",
				0);

		ExecutorService mExecutor = ServerMonitor.sRequestInServiceFixedPool;
		// The request runs on the shared fixed pool; testSites waits for it before the pass
		// ends.
		mPendingRequests.add(mExecutor.submit(new Runnable() {

			@Override
			public void run() {
				// 是服务器
				if (siteInfo.isIs_server()) {

					// Read before the new log is saved; otherwise the last log would already be
					// the current one and no change could be detected.
					int previousSiteStatus = getPreviousStatus(siteInfo);

					int status;
					long startTime;
					// 获得请求开始时间和结束时间
					startTime = System.currentTimeMillis();
					// ping 端口号
					if (siteInfo.getServer_port() > 1) {

						status = ServerPing.testPort(siteInfo.getSite_address(),
								siteInfo.getServer_port(), mTimeout, mRetry,
								mServerMonitor, startTime);
					}
					// ping ip 地址
					else {

						status = ServerPing.pingHost(siteInfo.getSite_address(),
								mTimeout, mRetry, mServerMonitor, startTime);
					}
					long endTime = System.currentTimeMillis();
					long request = endTime - startTime;

					// save log to SQLite
					LogInfo mLogInfo = new LogInfo(0, siteInfo.getId(),
							String.valueOf(status), (int) request, mRetry,
							startTime, "", 0, "");

					try {
						PublicFunction.setLog(mServerMonitor, startTime,
								mLogInfo);

					} catch (Exception e) {
						e.printStackTrace();
					}

					// A request time of 0 marks a result that did not come from a real request, so
					// it never raises a notification.
					if (request != 0
							&& mPreferences.getBoolean(
							"use_notifications_data", false)
							&& ErrorReceive.NOTIFICATION_NUM < 1) {

						int[] siteStatusNow = new int[1];

						// check site status, if it's different, send broadcast
						boolean isChange = checkSiteStatus(mLogInfo,
								previousSiteStatus, siteStatusNow);

						if (isChange) {
							Intent lIntent = new Intent();
							lIntent.putExtra("error_site_port", siteInfo.getServer_port());
							lIntent.putExtra("error_site_name",siteInfo.getSite_name());
							lIntent.putExtra("error_log_status", mLogInfo.getStatus_code());
							lIntent.putExtra("error_log_time", mLogInfo.getRequest_time() + "");
							lIntent.putExtra("site_status", siteStatusNow[0]);
							// A status of 1001 sets site_mark 2 for a server site; other server
							// results set 1, and HTTP sites always send 0.
							if (mLogInfo.getStatus_code().equals(String.valueOf(1001))) {
								lIntent.putExtra("site_mark", 2);
							}else{
								lIntent.putExtra("site_mark", 1);
							}
							String action = "com.telmelio.servermonitor.ERRORRECEIVE";
							lIntent.setAction(action);
							if (takeNotificationSlot()) {
								sendBroadcast(lIntent);
							}
						}
					}
				} else {

					// 不是服务器
					int previousSiteStatus = getPreviousStatus(siteInfo);
					long startTime = System.currentTimeMillis();
					int status = HttpConnect.TestUrl(siteInfo.getSite_address(),
							mTimeout, mRetry, mServerMonitor, startTime);
					long endTime = System.currentTimeMillis();
					long request = endTime - startTime;

					// save log to SQLite
					LogInfo mLogInfo = new LogInfo(0, siteInfo.getId(),
							String.valueOf(status), (int) request, 0,
							startTime, "", 0, "");

					try {
						PublicFunction.setLog(mServerMonitor, startTime,
								mLogInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (request != 0
							&& mPreferences.getBoolean(
							"use_notifications_data", false)
							&& ErrorReceive.NOTIFICATION_NUM < 1) {

						int[] siteStatusNow = new int[1];

						// check site status, if it's different, send broadcast
						Boolean isChange = checkSiteStatus(mLogInfo,
								previousSiteStatus, siteStatusNow);
						if (isChange) {
							Intent lIntent = new Intent();
							lIntent.putExtra("error_site_name",
									siteInfo.getSite_name());
							lIntent.putExtra("error_log_status",
									mLogInfo.getStatus_code());
							lIntent.putExtra("error_log_time", request + "");
							lIntent.putExtra("site_mark", 0);
							lIntent.putExtra("site_status", siteStatusNow[0]);
							String action = "com.telmelio.servermonitor"
									+ ".ERRORRECEIVE";
							lIntent.setAction(action);
							if (takeNotificationSlot()) {
								sendBroadcast(lIntent);
							}
						}
					}
				}

			}
		}));
	}

	/**
	 * this is to get the previous status of the site
	 *
	 * @return an int represents the site status in log table
	 */
	public int getPreviousStatus(SiteInfo siteInfo) {
		// Returns 1 when the last log was an error, 0 when it was fine, and -1 when there is no
		// log or the lookup throws.
		int status = -1;
		Cursor cursor = null;
		// get previous site status
		try {
			cursor = mServerMonitor.mDateBaseAdapter
					.getLogBySiteId(siteInfo.getId());

			// get the site's expected status codes to compare with the
			// logged status code.
			String[] sArrays = siteInfo.getStatus_codes().split("/");
			// get the status of the last log of the site id
			if (cursor.moveToFirst()) {
				// The log cursor is read from its last row, so the latest log is taken as the last
				// row in the order the query returns.
				cursor.moveToLast();
				LogInfo previousLog = new LogInfo(cursor);
				cursor.close();

				String singleStatusLog = previousLog.getStatus_code();

				List<String> strList = Arrays.asList(sArrays);
				// 1001 or a status code outside the list means the site was in
				// error; otherwise it was fine.
				if (Integer.parseInt(singleStatusLog) == 1001|| !strList.contains(singleStatusLog)) {
					status = 1;
				} else if (Integer.parseInt(singleStatusLog) != 1000&& !strList.contains(singleStatusLog)) {
					return -1;
				} else {
					status = 0;
				}
			} else {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			cursor.close();
		}
		return status;
	}

	/**
	 * this method is to check if the site status change;
	 *
	 * @param logInfo
	 *            the log data recently retrieved
	 * @param previousSiteStatus
	 *            the site status previously
	 * @param siteStatusNow
	 *            //the site status currently
	 * @return true indicates it's changed; false indicates no change;
	 */
	public Boolean checkSiteStatus(LogInfo logInfo, int previousSiteStatus,
								   int[] siteStatusNow) {
		Boolean isChange = false;

		Cursor siteCursor = mServerMonitor.mDateBaseAdapter
				.getSiteById(logInfo.getSite_id());
		// check if current site status differs from the previous status

		if (siteCursor != null && siteCursor.moveToFirst()) {
			// Column 8 of the site row holds the "/"-separated expected status codes.
			String statusCodes = siteCursor.getString(8);

			siteCursor.close();
			// Any code not in the expected list, and 1001 even when listed, counts as an error;
			// siteStatusNow is left untouched when the site row is missing.
			if ((Integer.parseInt(logInfo.getStatus_code()) != 1001)
					&& (Arrays.asList(statusCodes.split("/")).contains(
					logInfo.getStatus_code()))) {
				// status is 'no error' right now
				if ((Integer.parseInt(logInfo.getStatus_code()) == 1000)
						|| (Arrays.asList(statusCodes.split("/")).contains(
						logInfo.getStatus_code()))) {
					if (previousSiteStatus == 1) {
						isChange = true;
					}

					siteStatusNow[0] = 0;
				}
			} else {
				// status is 'error' right now
				if (previousSiteStatus == 0) {
					isChange = true;
				}

				siteStatusNow[0] = 1;
			}
		} else {
			if (siteCursor != null) {
				siteCursor.close();
			}
		}

		return isChange;

	}

	/**
	 * this is to check if at least one precheck site are available. if yes,
	 * return 0; else return -1
	 */
	private int checkPrecheckSites() {
		Cursor precheckSiteCursor = mServerMonitor.mDateBaseAdapter
				.getPrecheckSitesByMonitoring();// get the precheck site
		// Only the first precheck site returned is tested; with none configured the method returns
		// 0 and the pass goes on.
		if (precheckSiteCursor != null && precheckSiteCursor.moveToFirst()) {
			// create precheck site object
			SiteInfo sInfo = new SiteInfo(precheckSiteCursor);
			precheckSiteCursor.close();
			// precheck and retrieve log
			if (sInfo.isIs_server()) {// if this precheck site is a server
				// send a log and get return code;
				// if no return code, send logs with status code "0" for all
				// the observed sites to the db
				int status;
				long startTime;
				// 获得请求开始时间和结束时间
				startTime = System.currentTimeMillis();
				// ping 端口号
				if (sInfo.getServer_port() > 1) {
					status = ServerPing.testPort(sInfo.getSite_address(),
							sInfo.getServer_port(), mTimeout, mRetry,
							mServerMonitor, startTime);
				}
				// ping ip 地址
				else {
					status = ServerPing.pingHost(sInfo.getSite_address(),
							mTimeout, mRetry, mServerMonitor, startTime);
				}
				long endTime = System.currentTimeMillis();
				long request = endTime - startTime;

				// save log to SQLite
				LogInfo mLogInfo = new LogInfo(0, sInfo.getId(),
						String.valueOf(status), (int) request, mRetry,
						startTime, "", 0, "");
				try {
					PublicFunction.setLog(mServerMonitor, startTime, mLogInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Get site status from the Site info table based on P id and
				// check for availability:
				Cursor siteCursor = mServerMonitor.mDateBaseAdapter
						.getSiteById(mLogInfo.getSite_id());// P id is the id in
				// DB
				if (siteCursor != null && siteCursor.moveToFirst()) {

					String statusCodes = siteCursor.getString(8);// get the
					// defined
					// status
					siteCursor.close();
					// For server prechecks, 1000 passes even when it is not in the expected list;
					// for HTTP prechecks only listed codes pass.
					if ((Arrays.asList(statusCodes.split("/")).contains(
							mLogInfo.getStatus_code()))
							&& (status != 1001)
							|| (Integer.parseInt(mLogInfo.getStatus_code()) == 1000)) {// status
						// responded
						// by
						// precheck
						// site
						// contains
						// status
						// code,
						// then
						// the
						// status
						// is
						// "no
						// error"
						return 0;
					} else {

						// site is corrupt, then get all sites
						Cursor allSitesCursor = mServerMonitor.mDateBaseAdapter
								.getSitesByMonitoring();
						if (allSitesCursor != null
								&& allSitesCursor.moveToFirst()) {
							try {
								// insert status code with 0 for all the sites in
								// table site info and monitoring field = 1
								for (int i = 0; i < allSitesCursor
										.getCount(); i++) {

									SiteInfo asInfo = new SiteInfo(
											allSitesCursor);
									allSitesCursor.moveToNext();
									long statusTime = System
											.currentTimeMillis();

									// logs with 0 equals to no network
									LogInfo aslogInfo = new LogInfo(
											0, asInfo.getId(), "0", 0, 0, statusTime,
											"", 0, "");
									mServerMonitor.mDateBaseAdapter
											.insertLog(aslogInfo);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							allSitesCursor.close();
						} else {
							if (allSitesCursor != null) {
								allSitesCursor.close();
							}
						}
						return -1;
					}
				} else {
					if (siteCursor != null) {
						siteCursor.close();
					}
				}

			} else {// if this precheck site is not a server
				// get site current status
				long startTime = System.currentTimeMillis();
				int status = HttpConnect.TestUrl(sInfo.getSite_address(),
						mTimeout, mRetry, mServerMonitor, startTime);
				long endTime = System.currentTimeMillis();
				long request = endTime - startTime;

				// save log to SQLite
				LogInfo mLogInfo = new LogInfo(0, sInfo.getId(),
						String.valueOf(status), (int) request, 0, startTime, "", 0, "");
				try {
					PublicFunction.setLog(mServerMonitor, startTime, mLogInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Get site status from the Site info table based on P id and
				// check for
				// availability:
				Cursor siteCursor = mServerMonitor.mDateBaseAdapter
						.getSiteById(mLogInfo.getSite_id());// P id is the id in
				// DB
				if (siteCursor != null && siteCursor.moveToFirst()) {

					String statusCodes = siteCursor.getString(8);// get the
					// defined
					// status
					siteCursor.close();
					if (Arrays.asList(statusCodes.split("/")).contains(
							mLogInfo.getStatus_code()))// status responded by
					// precheck site contains
					// status code, then the
					// status is "no error"
					{
						return 0;
					} else {

						// site is corrupt, then get all sites
						Cursor allSitesCursor = mServerMonitor.mDateBaseAdapter
								.getSitesByMonitoring();
						if (allSitesCursor != null
								&& allSitesCursor.moveToFirst()) {
							try {
								// insert status code with 0 for all the sites in
								// table site info and Monitoring field = 1
								for (int i = 0; i < allSitesCursor
										.getCount(); i++) {

									SiteInfo asInfo = new SiteInfo(
											allSitesCursor);
									allSitesCursor.moveToNext();
									long statusTime = System
											.currentTimeMillis();

									// logs with 0 equals to no network
									LogInfo aslogInfo = new LogInfo(
											0, asInfo.getId(), "0", 0, 0, statusTime,
											"", 0, "");
									mServerMonitor.mDateBaseAdapter
											.insertLog(aslogInfo);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							allSitesCursor.close();
						} else {
							if (allSitesCursor != null) {
								allSitesCursor.close();
							}
						}
						return -1;
					}
				} else {
					if (siteCursor != null) {
						siteCursor.close();
					}
				}

			}

		} else {
			if (precheckSiteCursor != null) {
				precheckSiteCursor.close();
			}
		}

		return 0;
	}

	/**
	 * this is to check if the network is connected, if no network, then insert
	 * status code "0" for each site and return -1; else return 0
	 */
	private int networkUnavalibleOperation() {
		int result = 0;

		boolean isNetwork = IsInternet.isNetworkAvalible(this);
		if (!isNetwork) {// there is no network
			// NO_NETWORK is capped at 1, so it only records that the network was lost since the
			// last full pass.
			if (NO_NETWORK < 1) {
				++NO_NETWORK;
			}

			Cursor allSitesCursor = mServerMonitor.mDateBaseAdapter
					.getSitesByMonitoring();
			if (allSitesCursor != null && allSitesCursor.moveToFirst()) {
				try {
					// insert status code with 0 for all the sites in
					// table site info and monitoring field = 1
					for (int i = 0; i < allSitesCursor.getCount(); i++) {
						SiteInfo asInfo = new SiteInfo(allSitesCursor);
						allSitesCursor.moveToNext();
						long statusTime = System.currentTimeMillis();

						LogInfo aslogInfo = new LogInfo(0, asInfo.getId(),
								"0", 0, 0, statusTime, "", 0, "");
						mServerMonitor.mDateBaseAdapter.insertLog(aslogInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				allSitesCursor.close();
			} else {
				if (allSitesCursor != null) {
					allSitesCursor.close();
				}
			}
			result = -1;

		}

		return result;
	}

	// releases the wake lock taken in acquireWakeLock()
	private void destoryTimerTask() {
		synchronized (this) {
			if (mWakeLock != null) {
				if (mWakeLock.isHeld()) {
					try {
						mWakeLock.release();
						mWakeLock = null;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		}
	}



}
