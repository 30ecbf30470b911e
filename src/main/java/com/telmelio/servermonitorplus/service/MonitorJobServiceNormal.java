/*
 * Runs periodic server checks for sites of priority 2 as an Android JobService. onStartJob reads
 * the interval and the first delay from preferences, then puts a repeating task on a single-thread
 * executor. Each run holds a partial wake lock and does site work only when the time of day falls
 * inside the configured window. That work marks error flags, cancels notification 1 when nothing
 * is in error, and then tests the sites. Testing needs the network and a normal pre-check site,
 * sends each site request to the shared application pool, and waits on a latch before evaluating
 * an alarm. The executor, the future and the wake lock are static, so every instance shares them.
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
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MonitorJobServiceNormal extends JobService {
    public static final int JOB_NORMAL_ID = 7777;
    public static final String TAG = "jobServiceNormal";
    /**
     * Shared by every instance; null means no pool exists, and onStopJob sets it back to null so
     * the next onStartJob builds a fresh pool.
     */
    public static ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;
    /**
     * A non-null value means this code created the lock; acquireWakeLock skips acquiring while it
     * is set, and destroyTimerTask clears it after releasing it.
     */
    private static PowerManager.WakeLock mWakeLock = null;
    private static int NO_NETWORK = 0;
    /**
     * Codes returned by checkPreCheckSites; testSites goes on to test sites only when the code is
     * PRE_CHECK_STATUS_NORMAL.
     */
    public static final int PRE_CHECK_INITIAL_VALUE = -1;
    public static final int PRE_CHECK_STATUS_UNKNOWN = 1;
    public static final int PRE_CHECK_STATUS_ERROR = 2;
    public static final int PRE_CHECK_STATUS_NORMAL = 3;
    private ServerMonitorPlus mServerMonitor;
    private SharedPreferences mPreferences;
    /**
     * Recreated on each testing run with a count equal to the number of priority-2 sites.
     */
    private CountDownLatch mLatch;
    /**
     * Set at the start of every run by judgeRequestPeriod and read right after it to decide
     * whether any site work happens.
     */
    private boolean mIsNormalPeriod = false;
    /**
     * Selects which sites testSites requests, is passed to SiteAlarm, and becomes the priority
     * stored in AlarmInfo.
     */
    private int normalPriority = 2;
    /**
     * Loaded in onCreate with a default of 30000 and read again at the start of every testSites,
     * so later changes to the preference are picked up.
     */
    private int mTimeout;
    private int mRetry;
    /**
     * In seconds, with a default of 300; it sets both the scheduling period and the longest time
     * testSites waits on the latch.
     */
    private int mIntervalNormal;
    /**
     * In seconds; either the time left until the period start or 0, as computed in
     * initIntervalNormal.
     */
    private int mFirstDelay;
    private static ScheduledFuture<?> mScheduledFuture;


    /**
     * 启动JobService的入口方法，系统调用
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d(TAG, "onStartJob: start");
        // Must run before scheduling, because scheduleAtFixedRate reads mFirstDelay and
        // mIntervalNormal when it is called.
        initIntervalNormal();
        Log.d(TAG, "onStartJob: intervalNormal" + mIntervalNormal);
        // The pool is static, so a second onStartJob while one exists reuses it and replaces the
        // earlier repeating task instead of creating a new pool.
        if (mScheduledThreadPoolExecutor == null) {
            Log.d(TAG, "onStartJob: ThreadPool null");
            mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        }
        if (mScheduledFuture != null) {
            // Passing false lets a run already in progress finish instead of interrupting it in
            // the middle of a database write.
            mScheduledFuture.cancel(false);
        }
        // The task runs after mFirstDelay seconds and then every mIntervalNormal seconds on a single
        // thread, so runs never overlap; the period is fixed here, so a preference change only
        // takes effect on the next onStartJob.
        mScheduledFuture = mScheduledThreadPoolExecutor.scheduleAtFixedRate(() -> {
            // The lock is held for the whole run and released at destroyTimerTask below, including
            // runs that fall outside the window and do no site work.
            acquireWakeLock();
            // Evaluated again on every run because the current time moves between runs.
            judgeRequestPeriod();
            if (mIsNormalPeriod) {
                updateMarkErrorInSite();
                isCancelErrorNotification();
                try {
                    testSites();
                } catch (InterruptedException e) {
                    // An interrupted latch wait skips the alarm check, but control still reaches
                    // the wake lock release below.
                    e.printStackTrace();
                }
            }
            destroyTimerTask();
            Log.d(TAG, "onStartJob: jobFinished");
            if (params != null) {
                // Passing false tells JobScheduler that no reschedule is wanted; the repeating
                // task itself keeps running on the executor.
                jobFinished(params, false);
            }
        }, mFirstDelay, mIntervalNormal, TimeUnit.SECONDS);
        Log.d(TAG, "onStartJob: end");
        // Returning true tells the system the work carries on on another thread after this method
        // returns.
        return true;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it was started through
        // startService and later killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.telmelio.servermonitorplus.util.Log.d(TAG, "onCreate");
        mServerMonitor = (ServerMonitorPlus) ServerMonitorPlus.getInstance();
        // The application context and preferences are fetched once here, because the scheduled
        // task reads them on every run.
        mPreferences = mServerMonitor.getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
        mTimeout = mPreferences.getInt("connection_timeout_data", 30000);
    }

    /**
     * 终止服务的入口方法，系统调用，系统资源紧张时可能会调用该方法，即使onStartJob方法还没运行结束。
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "onStopJob: running");
        if (mScheduledThreadPoolExecutor != null) {
            // The pool is copied to a local first, so the static can be cleared at once while the
            // shutdown still acts on the right pool.
            ScheduledThreadPoolExecutor pool = mScheduledThreadPoolExecutor;
            mScheduledThreadPoolExecutor = null;
            // Shutdown runs on another pool so onStopJob returns without blocking on the 30-second
            // wait.
            ServerMonitorPlus.sRequestInServiceFixedPool.execute(() -> {
                // With default executor settings, shutdown stops further periodic runs while
                // letting the current one finish.
                pool.shutdown();
                try {
                    pool.awaitTermination(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // If the running iteration does not end within 30 seconds, shutdownNow interrupts
                // it.
                pool.shutdownNow();
            });
        }
        // Returning true asks JobScheduler to reschedule the stopped job.
        return true;

    }

    @Override
    public void onDestroy() {
        com.telmelio.servermonitorplus.util.Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Releases the wake lock in case the service is destroyed while a run is still holding it.
        destroyTimerTask();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Uses the application context because the toast may outlive this service.
        Toast.makeText(mServerMonitor, "Low memory", Toast.LENGTH_SHORT).show();
    }


    /**
     * 唤醒CPU
     */
    private void acquireWakeLock() {
        if (mWakeLock != null) {
            // Because of this early return, only one wake lock exists at a time; acquire() has no
            // timeout, so the lock stays held until destroyTimerTask releases it.
            return;
        }
        PowerManager pm = (PowerManager) mServerMonitor.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "servermonitor:myService");
        mWakeLock.acquire();
    }

    /***
     * 更新被监控的站点的状态
     */
    private void updateMarkErrorInSite() {
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                SiteInfo site = new SiteInfo(cursor);
                UpdateStatusAbstractProtocol protocol = ProtocolFactory
                        .getProtocolEntity(site.getPort_type());
                // Uses each site's stored status rather than a new request: "normal" passes true
                // to markSiteErrorOrNot and "false" passes false, while any other string such as
                // "unknown" leaves the mark as it is.
                String status = protocol.getStatus(site, null, mTimeout)
                        .isNormal();
                if (status.equals("normal")) {
                    mServerMonitor.mDateBaseAdapter.markSiteErrorOrNot(
                            site.getId(), true);
                } else if (status.equals("false")) {
                    mServerMonitor.mDateBaseAdapter.markSiteErrorOrNot(
                            site.getId(), false);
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
     * 没有出错的被监控站点时取消错误通知
     */
    private void isCancelErrorNotification() {
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getErrorSitesByMonitoring();
        if (cursor != null) {
            // Notification 1 is cancelled only when the query returns zero error sites; a null
            // cursor leaves the notification alone.
            if (cursor.getCount() == 0) {
                NotificationManager nm = (NotificationManager) mServerMonitor
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(1);
            }
            cursor.close();
        }
    }

    /**
     * 初始化该服务的启动间隔
     */
    private void initIntervalNormal() {
        int requestStartTime = mPreferences.getInt(
                "normal_priority_request_period_start_time_data", 0);
        mIntervalNormal = mPreferences.getInt(
                "normal_priority_request_status_interval_data",
                300);
        Calendar calendar = Calendar.getInstance();
        // Delays the first cycle so it lands on the period start when that start is nearer than a
        // full interval; otherwise the first cycle runs at once.
        int firstInterval = judgeCircle(requestStartTime, mIntervalNormal,
                calendar);
        mFirstDelay = firstInterval < mIntervalNormal ? firstInterval : 0;
    }

    /**
     * 对符合要求的站点进行测试
     */
    private synchronized void testSites() throws InterruptedException {
        Log.d(TAG, "testSites:正在被调用 ");
        mTimeout = mPreferences.getInt(
                "connection_timeout_data", 30000);
        mRetry = mPreferences.getInt(
                "reconnect_tries_data", 0);
        // The network check runs first, so with no network the pre-check site is not contacted;
        // that branch already inserted unknown logs and returns -1, so insertUnknownData only
        // runs when the network is available.
        boolean networkAvailable = networkUnAvailibleOperation() != -1;
        if (networkAvailable
                && checkPreCheckSites() == PRE_CHECK_STATUS_NORMAL) {
            Cursor cursor = mServerMonitor.mDateBaseAdapter.getSitesByPriority(normalPriority);
            if (cursor != null && cursor.getCount() > 0) {
                // Every task started by requestSites counts the latch down once on its normal
                // path, so the wait ends early when all sites have answered.
                mLatch = new CountDownLatch(cursor.getCount());
                while (cursor.moveToNext()) {
                    requestSites(new SiteInfo(cursor), mLatch);
                }
                cursor.close();
                // Waits at most one interval; on a timeout the alarm is still evaluated, using
                // whatever statuses have been stored by then.
                mLatch.await(mIntervalNormal, TimeUnit.SECONDS);
                // Built only after the wait, so the alarm check sees the statuses this pass wrote.
                SiteAlarm alarm = new SiteAlarm(normalPriority, mPreferences, mServerMonitor, mServerMonitor.mDateBaseAdapter);
                if (alarm.isTriggerAlarm()) {
                    startAlarm(alarm);
                }
            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Cleared here, but set again by judgeRequestPeriod at the start of the next run.
            mIsNormalPeriod = false;
        } else if (networkAvailable) {
            // Reached when the pre-check code is not NORMAL (error, unknown, or -1 when there is
            // no pre-check site or its status is unrecognised).
            insertUnknownData();
        }
    }

    /**
     * 插入当前时间和状态为unknown的数据
     */
    private void insertUnknownData() {
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
        if (cursor != null && cursor.moveToFirst()) {
            try {
                // Each row is read before the cursor advances, and the loop runs once per row, so
                // every monitored site gets one log with status code "0", the current time and
                // zero timings.
                for (int i = 0; i < cursor.getCount(); i++) {
                    SiteInfo site = new SiteInfo(cursor);
                    cursor.moveToNext();
                    long Create_time = System.currentTimeMillis();
                    int id = site.getId();
                    int Redirection_time = 0;
                    String Status_code = "0";
                    String Created = "";
                    int Running_time = 0;
                    LogInfo log = new LogInfo(0,
                            id, Status_code, 0,
                            0, Create_time,
                            Created, Running_time, "",
                            Redirection_time);
                    mServerMonitor.mDateBaseAdapter.insertLog(log);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

    }


    /**
     * @param site     网站信息
     * @param mLatch   计数锁，该方法结束时该锁的计数减1
     */
    private void requestSites(final SiteInfo site, final CountDownLatch mLatch) {
        Log.d(TAG, "requestSites: 正在被调用");
        // Created for each site; the previous status is read before the request, so the change
        // check compares the state before and after this request.
        final SiteNotification mSiteNotification = new SiteNotification(mServerMonitor, mTimeout);
        // Runs on the shared application pool, so requests for different sites run at the same
        // time while testSites waits on the latch.
        ServerMonitorPlus.sRequestInServiceFixedPool.execute(() -> {
            UpdateStatusAbstractProtocol protocol = ProtocolFactory
                    .getProtocolEntity(site.getPort_type());
            String previousStatus = mSiteNotification.getSiteStatus(site);
            Log.d("notification", "previouStatus" + previousStatus);
            LogInfo log = protocol.accessServer(site, mTimeout,
                    mRetry);
            // The log is stored first, then the site status is updated from the status code judged
            // from that log, with the log time and interval passed along.
            PublicFunction.setLog(mServerMonitor.mDateBaseAdapter, log.getCreate_time(), log);
            PublicSiteFunction.updateSiteStatus(
                    site,
                    PublicSiteFunction.judgeStatusCode(protocol.checkStatusByLogInfo(
                            log, site, mTimeout)),
                    log.getCreate_time(), mIntervalNormal,
                    mServerMonitor);
            String currentStatus = null;
            boolean isChanged = false;
            SiteInfo currenSite = null;
            // The site is read again and notification work is done only when both the new log and
            // the site have a nonzero request time; otherwise only the countDown at the end runs.
            if (log.getRequest_time() != 0 && site.getRequest_time() != 0) {
                Cursor currenSiteCursor = mServerMonitor.mDateBaseAdapter.getSiteById(site.getId());
                if (currenSiteCursor != null && currenSiteCursor.moveToFirst()) {
                    currenSite = new SiteInfo(currenSiteCursor);
                    currenSiteCursor.close();
                    currentStatus = mSiteNotification.getSiteStatus(currenSite);// 获取站点当前的状态名
                    Log.d("notification", "currentStatus" + currentStatus);
                    isChanged = mSiteNotification.isChanged(previousStatus, currentStatus);
                    Log.d("notification", "isChanged" + isChanged);
                }
                // The count goes down before the broadcast is sent, so testSites may go on while
                // the notification is still being sent; an exception thrown earlier in this task
                // leaves the count up until the latch times out.
                mLatch.countDown();// 锁的计数减1
                Log.d("SSS_2", "run: 计数锁减一");
                if (mPreferences.getBoolean("use_notifications_data", false)) {

                    if (isChanged) {
                        String url = mSiteNotification.makeStatusString(currenSite, currentStatus);
                        String name = mSiteNotification.getSiteIdAndName(currenSite.getId(), currenSite.getSite_name());
                        String ringtone = null;
                        // The ringtone is taken only when a ringtone name is stored; otherwise
                        // NotificationInfo gets null.
                        if (mPreferences.getString("notification_ringtone_name", null) != null) {
                            ringtone = mPreferences.getString("notification_ringtone", null);
                        }
                        NotificationInfo info = new NotificationInfo(ringtone, url, name);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("notification_info", info);
                        intent.setAction("com.telmelio.servermonitorplus.STATUSRECEIVE");
                        // setPackage limits the broadcast to receivers in this application.
                        intent.setPackage(mServerMonitor.getPackageName());
                        intent.putExtras(bundle);
                        mServerMonitor.sendBroadcast(intent);
                    }
                }
                return;
            }
            mLatch.countDown();
        });

    }

    /**
     * 开启报警
     */
    private void startAlarm(SiteAlarm alarm) {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setPriority(normalPriority);
        alarmInfo.setAlarmContent(alarm.getAlarmContent());
        alarmInfo.setRingtone(mPreferences.getString("normal_alarm_ringtone", null));
        // Alarm settings come from the normal-priority preferences: a duration default of 300000
        // and a mute default of 60.
        alarmInfo.setContinueRing(mPreferences.getInt("normal_alarm_duration_data",
                300000));
        alarmInfo.setMuteTime(mPreferences.getInt("normal_alarm_mute_data", 60));
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarmInfo", alarmInfo);
        Intent intent = new Intent(mServerMonitor, AlarmClockActivity.class);
        intent.putExtras(bundle);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mServerMonitor.startActivity(intent);
    }

    /**
     * 获取预检站点的状态
     *
     * @return -1 初始值(未知或操作失败)<br>  1 预检站点状态未知<br>  2 预检站点检验失败<br>  3 预检站点检验成功
     */
    private int checkPreCheckSites() {
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getPrecheckSitesByMonitoring();
        int isOK = PRE_CHECK_INITIAL_VALUE;
        // Only the first pre-check row is used, and it is requested here on the executor thread
        // before any other site.
        if (cursor != null && cursor.moveToFirst()) {
            SiteInfo site = new SiteInfo(cursor);
            // Closed before the variable is reused for the refreshed site row.
            cursor.close();
            UpdateStatusAbstractProtocol protocol = ProtocolFactory.getProtocolEntity(site.getPort_type());
            LogInfo log = protocol.accessServer(site, mTimeout, mRetry);
            PublicFunction.setLog(mServerMonitor.mDateBaseAdapter, log.getCreate_time(), log);
            PublicSiteFunction.updateSiteStatus(site, PublicSiteFunction.judgeStatusCode(protocol.checkStatusByLogInfo(
                    log, site, mTimeout)), log.getCreate_time(), mIntervalNormal, mServerMonitor);
            // The site is read again after updateSiteStatus so its status reflects this request
            // and not the row read earlier.
            cursor = mServerMonitor.mDateBaseAdapter.getSiteById(site.getId());
            if (cursor != null && cursor.moveToFirst()) {
                SiteInfo currenSite = new SiteInfo(cursor);
                cursor.close();
                String status = protocol.getStatus(currenSite, null, mTimeout).isNormal();
                if (status.equals("normal")) {
                    isOK = PRE_CHECK_STATUS_NORMAL;
                } else if (status.equals("false")) {
                    isOK = PRE_CHECK_STATUS_ERROR;
                } else if (status.equals("unknown")) {
                    isOK = PRE_CHECK_STATUS_UNKNOWN;
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return isOK;
    }
    /**
     * 对无网络或网络不可用时的操作<br>
     * 为每个被监控的网站插入状态为unknown的数据
     *
     * @return 0 正常返回值<br> -1 标记状态
     */
    private int networkUnAvailibleOperation() {
        if (!IsInternet.isNetworkAvalible(mServerMonitor)) {
            // The counter goes up to 1 and then stays there.
            if (NO_NETWORK < 1) {
                NO_NETWORK++;
            }
            Cursor cursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    // Same pattern as insertUnknownData: one "0"-status log per monitored site,
                    // with the current time.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        SiteInfo site = new SiteInfo(cursor);
                        cursor.moveToNext();
                        long Create_time = System.currentTimeMillis();
                        int id = site.getId();
                        int Redirection_time = 0;
                        String Status_code = "0";
                        String Created = "";
                        int Running_time = 0;
                        LogInfo log = new LogInfo(0,
                                id, Status_code, 0,
                                0, Create_time,
                                Created, Running_time, "",
                                Redirection_time);
                        mServerMonitor.mDateBaseAdapter.insertLog(log);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            // -1 makes testSites skip both the pre-check and insertUnknownData, so sites do not
            // get a second unknown log for this pass.
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * 定时器结束时要做的首要事情
     */
    private void destroyTimerTask() {
        if (mWakeLock != null) {
            // The reference is cleared only after a successful release, which lets acquireWakeLock
            // create a new lock on the next run.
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

    /**
     * 判断当前时间段在设置的时间段内的话就发送请求，否则不发送请求
     */
    public void judgeRequestPeriod() {
        mIsNormalPeriod = isTimeOutOrNot(mPreferences.getInt(
                "normal_priority_request_period_start_time_data", 0), mPreferences
                .getInt("normal_priority_request_period_end_time_data", 86340));
        com.telmelio.servermonitorplus.util.Log.d("judgePriority", "JudgeRequestPeriod:   " + mIsNormalPeriod);

    }

    /**
     * 查看当前的时间是否在传入的开始时间和结束时间内
     *
     * @param startTime 某一天的开始时间
     * @param endTime   某一天的结束时间
     * @return true 当前的时间是在规定的时间段内<br> false 当前的时间不是在规定的时间内
     */
    public static boolean isTimeOutOrNot(int startTime, int endTime) {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        com.telmelio.servermonitorplus.util.Log.d("lololo",
                "hour:" + hour + "minute:" + minute + "second:" + second + "  normal");
        // Seconds since midnight; for example 08:30:15 gives 30615, which falls inside a window of
        // 28800 to 64800, and both ends count as inside.
        int curTime = hour * 3600 + minute * 60 + second;
        if (curTime >= startTime && curTime <= endTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断启动的开始时间，和间隔，系统启动应该在哪个时间，时间的单位是秒
     *
     * @return int intervalTime 时间间隔，单位是秒
     */
    int judgeCircle(int startTime, int intervalTime, Calendar mCalendar) {
        int curTime = mCalendar.get(Calendar.HOUR_OF_DAY) * 3600
                + mCalendar.get(Calendar.MINUTE) * 60
                + mCalendar.get(Calendar.SECOND);
        // Only when now is before the start and the gap is shorter than the interval does the gap
        // replace the interval; otherwise the interval is returned unchanged.
        if (curTime < startTime) {
            if ((startTime - curTime) < intervalTime) {
                intervalTime = (startTime - curTime);
                System.out.println(intervalTime);
            }
        }
        return intervalTime;
    }

}
