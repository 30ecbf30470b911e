/*
 * Runs periodic checks of low-priority monitored sites as an Android JobService. onStartJob works
 * out an interval and a first delay from preferences, then schedules a repeating task on a
 * single-thread executor kept in a static field. Each run takes a wake lock and checks whether the
 * current time of day is inside the configured low-priority window. If it is, the run refreshes
 * error marks, clears the error notification when no error sites remain, and tests the sites.
 * Testing checks the network and a pre-check site first; only when that site reads as normal are
 * the priority-1 sites requested in parallel on the application's shared pool, with a
 * CountDownLatch bounding the wait before a possible alarm. Results go to the database adapter,
 * status changes are broadcast within the app, and onStopJob hands the executor to the shared pool
 * for shutdown.
 */
package com.telmelio.servermonitorplus.service;

import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.AlarmClockActivity;
import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.entity.AlarmInfo;
import com.telmelio.servermonitorplus.entity.NotificationInfo;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.provider.ProtocolFactory;
import com.telmelio.servermonitorplus.provider.SiteAlarm;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.provider.SiteNotification;
import com.telmelio.servermonitorplus.provider.UpdateStatusAbstractProtocol;
import com.telmelio.servermonitorplus.util.IsInternet;
import com.telmelio.servermonitorplus.util.PublicFunction;
import com.telmelio.servermonitorplus.util.PublicSiteFunction;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Instances share the executor and wake lock through static fields, so each new job start replaces
 * whatever executor an earlier start left running.
 */
public class MonitorJobServiceLow extends JobService {

    //  Job Id
    public static final int JOB_LOW_ID = 7778;

    // log tag
    public static final String TAG = "jobServiceLow";

    // 请求线程池
    public static ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;

    //Os scheduling adjusts the request period parameters
    private int mIntervalLow;

    // Delay before the first run
    private int mInitialDelayLow;

    /**
     * Set by judgeRequestPeriod at the start of each scheduled run; site checks, requests and
     * alarms happen only while it is true.
     */
    private boolean mIsLowPeriod = false;

    // 1low  2middle  3high
    private int lowPriority = 1;

    // timeout
    private int mTimeout;

    // Automatically retry count (to check if site reachable)
    private int mRetry;

    /**
     * Counts offline checks and is capped at 1 by networkUnAvailibleOperation; it is static and
     * nothing here resets it.
     */
    private static int NO_NETWORK;

    /**
     * Assigned in onCreate, which the platform runs before onStartJob, so every interval, window,
     * timeout, retry and alarm read below depends on it.
     */
    private SharedPreferences mPreferences;

    /**
     * Results of checkPreCheckSites; only PRE_CHECK_STATUS_NORMAL lets testSites request the
     * sites, and every other value leads to placeholder logs.
     */
    public static final int PRE_CHECK_STATUS_ERROR = 2;
    public static final int PRE_CHECK_STATUS_NORMAL = 3;
    public static final int PRE_CHECK_STATUS_UNKNOWN = 1;
    /**
     * Returned when no pre-check site exists, when re-reading it fails, or when its status string
     * is none of normal, false or unknown.
     */
    public static final int PRE_CHECK_INITIAL_VALUE = -1;

    // 定义能被同时使用的站点数（计数锁）
    private CountDownLatch mLatch;

    /**
     * Static so the null check in acquireWakeLock sees a lock taken by any instance;
     * destroyTimerTask releases it and sets it back to null.
     */
    private static PowerManager.WakeLock mWakeLock;

    /**
     * Application instance used as the context and as the holder of the database adapter
     * mDateBaseAdapter.
     */
    private ServerMonitorPlus mServerMonitor;

    public MonitorJobServiceLow() {
    }

    /**
     * Returning true tells JobScheduler the work continues on another thread. The old static
     * executor is shut down before a new one replaces it. The first run waits mInitialDelayLow
     * seconds, and later runs follow every mIntervalLow seconds. With scheduleAtFixedRate, a run
     * that overruns delays the next one instead of overlapping it.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        Log.d(TAG, "onStartJob: ");
        // 判断请求时间间隔
        initIntervalLow();

        // 创建定时器
        if (mScheduledThreadPoolExecutor != null) {
            mScheduledThreadPoolExecutor.shutdown();
        }
        mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);

        // 任务
        mScheduledThreadPoolExecutor.scheduleAtFixedRate(
                () -> {

                    // 获取休眠锁
                    acquireWakeLock();
                    // The finally releases the wake lock even when a check throws, so the device
                    // can sleep between runs.
                    try {
                        // 判断抓取周期
                        judgeRequestPeriod();

                        // 周期内执行请求
                        if (mIsLowPeriod) {
                            // 判断错误并且标识
                            updateMarkErrorInSite();
                            // 取消通知
                            isCancelErrorNotification();
                            try {
                                // 测试抓取
                                testSites();

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } finally {
                        // 释放锁
                        destroyTimerTask();
                    }
                    // Passing false asks for no reschedule; this call is reached at the end of
                    // every run of the repeating task.
                    if (jobParameters != null) {
                        jobFinished(jobParameters, false);
                    }

                },
                mInitialDelayLow,
                mIntervalLow,
                TimeUnit.SECONDS
        );
        return true;
    }

    /**
     * START_STICKY asks the system to recreate the service if its process is killed while it was
     * started through startService.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * The static field is cleared at once and the shutdown runs on the shared pool, off this
     * thread. After shutdown no further periodic runs are scheduled, and a running check gets up
     * to 30 seconds to finish before shutdownNow interrupts it. Returning true asks JobScheduler
     * to reschedule the job.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        Log.d(TAG, "onStopJob: ");
        if (mScheduledThreadPoolExecutor != null) {
            // 释放
            final ScheduledThreadPoolExecutor poolExecutor = mScheduledThreadPoolExecutor;
            mScheduledThreadPoolExecutor = null;
            ServerMonitorPlus.sRequestInServiceFixedPool.execute(() -> {
                poolExecutor.shutdown();
                try {
                    poolExecutor.awaitTermination(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                poolExecutor.shutdownNow();
            });
        }
        return true;
    }

    /**
     * For each monitored site, asks its protocol for a status with no log and the current timeout.
     * "normal" writes markSiteErrorOrNot(id, true), "false" writes false, and any other string
     * leaves the stored mark unchanged. The cursor is closed on both branches, including an empty
     * result.
     */
    private void updateMarkErrorInSite() {
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                SiteInfo siteInfo = new SiteInfo(cursor);
                String isNormal = ProtocolFactory.getProtocolEntity(siteInfo.getPort_type())
                        .getStatus(siteInfo, null, mTimeout)
                        .isNormal();
                if (isNormal.equals("normal")) {
                    mServerMonitor.mDateBaseAdapter.markSiteErrorOrNot(siteInfo.getId(), true);
                } else if (isNormal.equals("false")) {
                    mServerMonitor.mDateBaseAdapter.markSiteErrorOrNot(siteInfo.getId(), false);
                }
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Cancels the notification with id 1 when the adapter returns no error sites; a null cursor
     * cancels nothing.
     */
    private void isCancelErrorNotification() {
        // 获取所有参与监控且在优先级内的错误站点
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getErrorSitesByMonitoring();
        // 错误站点数为0，取消通知
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                NotificationManager nm = (NotificationManager) mServerMonitor.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(1);
            }
            cursor.close();
        }
    }

    /**
     * Sets mServerMonitor and mPreferences before any scheduled run can use them; the timeout
     * defaults to 30000 and is read again at each testSites call.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        com.telmelio.servermonitorplus.util.Log.d("TAG", "onCreate");
        // 获取实例
        mServerMonitor = (ServerMonitorPlus) ServerMonitorPlus.getInstance();
        // 获取首选项
        mPreferences = mServerMonitor.getSharedPreferences(SettingsActivity.PREFS_NAME, 0);

        mTimeout = mPreferences.getInt("connection_timeout_data", 30000);
    }

    // 初始化低优先级抓取间隔参数
    private void initIntervalLow() {
        // 启用低优先级抓取的时间
        int startTimeLow = mPreferences.getInt("low_priority_request_period_start_time_data", 0);
        // 抓取周期
        mIntervalLow = mPreferences.getInt("low_priority_request_status_interval_data", 600);
        // 获取日历
        Calendar c = Calendar.getInstance();
        // Values are in seconds since midnight. Example: start 32400 (09:00), interval 600, now
        // 08:55:00 (32100) gives circle 300, so the first run waits 300 seconds. At 08:00:00 the
        // gap of 3600 is not shorter, so circle stays 600.
        int circle = judgeCircle(startTimeLow, mIntervalLow, c);
        // judgeCircle never returns more than the interval, so this gives the shorter gap to the
        // window start or else zero, meaning start at once.
        mInitialDelayLow = circle < mIntervalLow ? circle : 0;
    }

    /**
     * Only the wake lock is released here; the executor is shut down by onStopJob or by the next
     * onStartJob.
     */
    @Override
    public void onDestroy() {

        com.telmelio.servermonitorplus.util.Log.d(TAG, "onDestroy");
        super.onDestroy();
        // 关闭定时器
        destroyTimerTask();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Toast.makeText(mServerMonitor, "Low memory", Toast.LENGTH_SHORT).show();
    }

    // 获取休眠锁
    private void acquireWakeLock() {
        // Returns early while a lock object exists, so repeated runs do not stack acquisitions;
        // the lock has no timeout and is held until destroyTimerTask.
        if (mWakeLock != null)
            return;
        PowerManager pm = (PowerManager) mServerMonitor.getSystemService(Context.POWER_SERVICE);
        // 获取电源锁 防止系统休眠
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                "ServerMonitor: myService");
        Log.d("锁", "acquireWakeLock:是否使用 ");
        mWakeLock.acquire();
    }

    /**
     * Synchronized on this service, so calls on one instance do not overlap. Timeout and retry are
     * reloaded first, so preference changes apply from the next run.
     */
    private synchronized void testSites() throws InterruptedException {
        Log.d("SSS", "testSites1: 进入");
        mTimeout = mPreferences.getInt("connection_timeout_data", 30000);
        mRetry = mPreferences.getInt("reconnect_tries_data", 0);
        // 判断网络是否可用
        // 0 可用  -1 不可用
        if (networkUnAvailibleOperation() == -1) {
            // The network check returned -1, meaning offline, so placeholder logs are written and
            // no site is requested.
            insertUnknownData();
            return;
        }

        // 检测预检站点是否在运作
        if (checkPreCheckSites() == PRE_CHECK_STATUS_NORMAL) {
            // 站点列表有数据
            Cursor cursorLow = mServerMonitor.mDateBaseAdapter.getSitesByPriority(lowPriority);
            // A null or empty cursor skips both the requests and the alarm evaluation, and the
            // cursor is still closed.
            if (cursorLow != null && cursorLow.getCount() > 0) {
                // 初始化站点计数器
                mLatch = new CountDownLatch(cursorLow.getCount());
                // The latch was sized to the row count before any request was queued, so each
                // worker's countDown matches exactly one site.
                while (cursorLow.moveToNext()) {
                    // 获取站点Info
                    SiteInfo siteInfo = new SiteInfo(cursorLow);
                    requestSites(siteInfo);

                }
                cursorLow.close();
                // 等待所有站点请求完成，最多等待一个周期
                mLatch.await(mIntervalLow, TimeUnit.SECONDS);

                // The await ended when all sites counted down or after mIntervalLow seconds,
                // whichever came first. SiteAlarm judges whatever the database holds at that
                // point.
                SiteAlarm alarmLow = new SiteAlarm(lowPriority, mPreferences, ServerMonitorPlus.getInstance(),
                        mServerMonitor.mDateBaseAdapter);
                Log.d("SSS1", "testSites: 是否触发：：" + alarmLow.isTriggerAlarm());
                if (alarmLow.isTriggerAlarm()) {
                    startAlarm(alarmLow);
                }
            } else {
                if (cursorLow != null) {
                    cursorLow.close();
                }
            }
        } else {
            // Reached for a pre-check status of error or unknown, or when there is no pre-check
            // site at all.
            insertUnknownData();

        }

    }

    // 插入未知数据
    private void insertUnknownData() {

        // Writes one log per monitored site with status "0", the current time and zero or empty
        // other fields. Each row is read before moving, getCount times from the first row. Any
        // exception stops the loop and is printed, and the cursor is closed afterwards.
        Log.i("ttss", "insertUnknownData: 插入一条unKonwn数据");
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
        if (cursor != null && cursor.moveToFirst()) {
            try {
                for (int i = 0; i < cursor.getCount(); i++) {
                    SiteInfo siteInfo = new SiteInfo(cursor);
                    cursor.moveToNext();

                    long currentTime = System.currentTimeMillis();
                    int siteID = siteInfo.getId();
                    LogInfo log = new LogInfo(0, siteID, "0", 0, 0, currentTime,
                            "", 0, "", 0);

                    mServerMonitor.mDateBaseAdapter.insertLog(log);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();

        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    // 对站点进行请求
    private void requestSites(SiteInfo siteInfo) {

        // Built on the scheduling thread with the timeout current at this round.
        SiteNotification siteNotification = new SiteNotification(mServerMonitor, mTimeout);
        // The local copy ties each worker to this round's latch, even if a later testSites call
        // replaces the field.
        final CountDownLatch latch = mLatch;

        // mSchedule定时，打开 newFixedThreadPool线程池
        ServerMonitorPlus.sRequestInServiceFixedPool.execute(new Runnable() {
            @Override
            public void run() {
                // 获取请求 接口代理类
                UpdateStatusAbstractProtocol mUpdateStatusAbstractProtocol = ProtocolFactory.getProtocolEntity(siteInfo.getPort_type());
                // Captured before the request, so the change check compares the pre-request status
                // with the status after the update.
                String statusOld = siteNotification.getSiteStatus(siteInfo);
                // 请求获取返回LogInfo
                LogInfo log = mUpdateStatusAbstractProtocol.accessServer(siteInfo, mTimeout, mRetry);
                // The log is stored before the zero-time check, so even sites skipped below keep a
                // request record.
                PublicFunction.setLog(mServerMonitor.mDateBaseAdapter, log.getCreate_time(), log);

                // 获取值后更新站点对象
                if(log.getRequest_time()==0 || siteInfo.getRequest_time()==0){
                    // A zero request time on the log or the site counts down and skips the status
                    // update and notification. Every return path must count down, or testSites
                    // waits its whole interval.
                    latch.countDown();
                    return;
                }
                PublicSiteFunction.updateSiteStatus(
                        siteInfo,
                        PublicSiteFunction.judgeStatusCode(
                                mUpdateStatusAbstractProtocol.checkStatusByLogInfo(log, siteInfo, mTimeout)),
                        log.getCreate_time(),
                        mIntervalLow,
                        mServerMonitor
                );

                boolean isChanged = false;
                SiteInfo siteInfoNew = null;
                String curStatus = null;
                // Re-read by id because updateSiteStatus writes through the database. A missing
                // row leaves isChanged false, so no notification is sent.
                Cursor cursor = mServerMonitor.mDateBaseAdapter.getSiteById(siteInfo.getId());
                if (cursor != null && cursor.moveToFirst()) {
                    siteInfoNew = new SiteInfo(cursor);
                    cursor.close();

                    curStatus = siteNotification.getSiteStatus(siteInfoNew);
                    isChanged = siteNotification.isChanged(statusOld, curStatus);
                    com.telmelio.servermonitorplus.util.Log.d("BROADCAST", siteInfo.getSite_name() + "last: "
                            + statusOld + " now: " + curStatus
                            + " last time" + siteInfo.getRequest_time() + " now time"
                            + siteInfoNew.getRequest_time());
                }
                // Counting down before the notification step lets testSites continue without
                // waiting for the broadcast.
                latch.countDown();
                Log.d("SSS_1", "run: 计数锁减一");
                if (mPreferences.getBoolean("use_notifications_data", false)) {

                    if (isChanged) {
                        String msg = siteNotification.makeStatusString(siteInfoNew, curStatus);
                        String site_id_name = siteNotification.getSiteIdAndName(siteInfoNew.getId(),
                                siteInfoNew.getSite_name());
                        String ringtone = null;
                        // The ringtone value is used only when a ringtone name is also stored;
                        // otherwise it stays null.
                        if (mPreferences.getString("notification_ringtone_name", null) != null) {
                            ringtone = mPreferences.getString("notification_ringtone", null);
                        }
                        NotificationInfo notificationInfo = new NotificationInfo(ringtone, msg, site_id_name);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("notification_info", notificationInfo);
                        intent.setAction("com.telmelio.servermonitorplus.STATUSRECEIVE");
                        // setPackage limits delivery of the broadcast to receivers in this app.
                        intent.setPackage(mServerMonitor.getPackageName());
                        intent.putExtras(bundle);
                        mServerMonitor.sendBroadcast(intent);
                    }
                }
            }
        });
    }

    /**
     * Packs priority 1, the alarm text, and the low-priority ringtone, duration (default 300000)
     * and mute time (default 60) into an AlarmInfo, then opens AlarmClockActivity with it.
     */
    private void startAlarm(SiteAlarm siteAlarm) {

        // 包裹信息
        AlarmInfo alarmInfo = new AlarmInfo();
        // prority
        alarmInfo.setPriority(lowPriority);
        // 内容
        alarmInfo.setAlarmContent(siteAlarm.getAlarmContent());
        // 铃声
        alarmInfo.setRingtone(mPreferences.getString(
                "low_alarm_ringtone", null));
        // 持续时间·
        alarmInfo.setContinueRing(mPreferences.getInt(
                "low_alarm_duration_data", 300000));
        // 静音时间
        alarmInfo.setMuteTime(mPreferences.getInt("low_alarm_mute_data", 60));
        // 启动闹钟活动
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarmInfo", alarmInfo);
        Intent intent = new Intent(mServerMonitor, AlarmClockActivity.class);
        intent.putExtras(bundle);
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mServerMonitor.startActivity(intent);
    }

    // 检测预检站点是否在运作
    private int checkPreCheckSites() {
        // 获取预检站点
        Cursor cursorPreCheck = mServerMonitor.mDateBaseAdapter.getPrecheckSitesByMonitoring();

        // Only the first pre-check row is used. With no row, the method returns
        // PRE_CHECK_INITIAL_VALUE without sending any request.
        if (cursorPreCheck == null || !cursorPreCheck.moveToFirst()) {
            if (cursorPreCheck != null) {
                cursorPreCheck.close();
            }
            return PRE_CHECK_INITIAL_VALUE;
        }

        SiteInfo siteInfo = new SiteInfo(cursorPreCheck);
        cursorPreCheck.close();

        UpdateStatusAbstractProtocol mUpdateStatusAbstractProtocol = ProtocolFactory.getProtocolEntity(siteInfo.getPort_type());
        // 发送请求
        LogInfo log = mUpdateStatusAbstractProtocol.accessServer(siteInfo, mTimeout, mRetry);
        // As in requestSites, the result is logged and the stored status updated before the site
        // is read back, but there is no zero request-time check here.
        PublicFunction.setLog(mServerMonitor.mDateBaseAdapter, log.getCreate_time(), log);
        PublicSiteFunction.updateSiteStatus(siteInfo,
                PublicSiteFunction.judgeStatusCode(
                        mUpdateStatusAbstractProtocol.checkStatusByLogInfo(log, siteInfo, mTimeout)), log
                        .getCreate_time(), mIntervalLow, mServerMonitor
        );

        // 重新获取参与检测站点信息
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getSiteById(siteInfo.getId());
        // The status comes from the re-read site: "normal" returns PRE_CHECK_STATUS_NORMAL,
        // "false" returns ERROR and "unknown" returns UNKNOWN.
        if (cursor != null && cursor.moveToFirst()) {
            SiteInfo siteInfoNew = new SiteInfo(cursor);
            cursor.close();
            // 获取信息判断状态
            String isNormal = mUpdateStatusAbstractProtocol.getStatus(
                    siteInfoNew, null, mTimeout).isNormal();
            // 正常
            if (isNormal.equals("normal")) {
                return PRE_CHECK_STATUS_NORMAL;
            } else if (isNormal.equals("false")) {
                // 错误
                return PRE_CHECK_STATUS_ERROR;
            } else if (isNormal.equals("unknown")) {
                // 未知
                return PRE_CHECK_STATUS_UNKNOWN;
            }
        }
        // The matched branch already closed the cursor, so it is closed here only if still open.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return PRE_CHECK_INITIAL_VALUE;
    }


    // 检测网络是否可用
    private int networkUnAvailibleOperation() {
        // Returns 0 when IsInternet reports a network. Otherwise it writes one placeholder log per
        // monitored site, in the same form as insertUnknownData, and returns -1.
        if (IsInternet.isNetworkAvalible(mServerMonitor)) {
            return 0;
        } else {
            // NO_NETWORK rises to 1 and then stays there.
            if (NO_NETWORK < 1) {
                NO_NETWORK++;
            }
            // 插入errorLog
            Cursor cursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        SiteInfo siteInfo = new SiteInfo(cursor);
                        cursor.moveToNext();

                        long currentTime = System.currentTimeMillis();
                        int siteID = siteInfo.getId();
                        LogInfo log = new LogInfo(0, siteID, "0", 0, 0, currentTime,
                                "", 0, "", 0);

                        mServerMonitor.mDateBaseAdapter.insertLog(log);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.close();

            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return -1;
    }

    // 定时器释放锁资源
    private void destroyTimerTask() {

        // Releases only a held lock. The field is cleared after release, so the next run creates
        // and acquires a new lock.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            try {
                mWakeLock.release();
                mWakeLock = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Window bounds are seconds since midnight; the defaults span 0 to 86340, that is 00:00:00 to
     * 23:59:00.
     */
    public void judgeRequestPeriod() {

        final int low_time_start = mPreferences.getInt(
                "low_priority_request_period_start_time_data", 0);
        final int low_time_end = mPreferences.getInt(
                "low_priority_request_period_end_time_data", 60 * 60 * 24 - 60);

        mIsLowPeriod = isTimeOutOrNot(low_time_start, low_time_end);

        com.telmelio.servermonitorplus.util.Log.d("judgePriority", "JudgeRequestPeriod:   " + mIsLowPeriod);

    }

    /**
     * True when the current local time, in seconds of day, lies in the inclusive range from start
     * to end. Example: start 3600 and end 7200 give true at 01:30:00 (5400) and false at 02:00:01
     * (7201). If start is greater than end, no time meets both bounds and the result is false.
     */
    public static boolean isTimeOutOrNot(int low_time_start, int low_time_end) {
        boolean isLowPeriod;
        Calendar t = Calendar.getInstance();
        int hour = t.get(Calendar.HOUR_OF_DAY);
        int minute = t.get(Calendar.MINUTE);
        int second = t.get(Calendar.SECOND);
        com.telmelio.servermonitorplus.util.Log.d("lololo",
                "hour:" + hour + "minute:" + minute + "second:" + second + "  low");
        int currentTimeInSeconds = hour * 60 * 60 + minute * 60 + second;
        isLowPeriod = !(currentTimeInSeconds < low_time_start
                || currentTimeInSeconds > low_time_end);
        return isLowPeriod;
    }

    /**
     * Returns the interval, or the seconds left until startTime when the current time is earlier
     * and that gap is shorter. At or after startTime the interval comes back unchanged.
     */
    int judgeCircle(int startTime, int interval, Calendar calendar) {

        // 获取时间信息（时分秒）
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // 获取秒数
        int currentTimeInSeconds = hour * 60 * 60 + minute * 60 + second;
        if (currentTimeInSeconds < startTime) {
// low begin circle = start - current time
            int shorterCircle = startTime - currentTimeInSeconds;
            if (shorterCircle < interval) {
                interval = shorterCircle;
            }
        }
        return interval;
    }
}
