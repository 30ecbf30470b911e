/*
 * Runs a repeating check of the high-priority sites while the device is within the configured
 * daily high-priority window, and raises notifications and an alarm from the results. When the job
 * starts, a static single-thread scheduler fires a tick every configured number of seconds. Each
 * tick holds a wake lock, refreshes the error marks of all monitored sites, and probes a pre-check
 * site. Only if that site is normal does it request every priority-3 site in parallel on the app's
 * shared pool, waiting on a latch before it evaluates the alarm. The wake lock is released at the
 * end of each tick.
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

public class MonitorJobServiceHigh extends JobService {


    /**
     * Identifier under which this job is scheduled.
     */
    public static final int JOB_HIGH_ID = 7776;

    /**
     * Static, so it is shared by every instance; a non-null value means a lock from the current
     * tick is already held.
     */
    private static PowerManager.WakeLock mWakeLock;

    private ServerMonitorPlus mServerMonitor;

    private SharedPreferences mPreferences;

    /**
     * Interval from the general settings, read once in onCreate; checkPreCheckSites passes it
     * divided by 1000 when updating the pre-check site.
     */
    private long interval;

    private int mRetry; // 重连次数

    private int mTimeout; // 连接超时

    /**
     * Raised by one while the network is down and capped at 1 by networkUnAvailibleOperation.
     */
    private static int NO_NETWORK; // 标识无网络算次数

    /**
     * Static so a later onStartJob or onStopJob can shut down the scheduler left by an earlier
     * start, keeping a single repeating task.
     */
    public static ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;

    /**
     * Holds the first-run delay from initIntervalHigh only until onStartJob reads it; after that
     * it is the tick period in seconds.
     */
    private int mIntervalHigh; // 高优先级请求

    public static final String TAG = "jobServiceHigh";

    /**
     * Priority level handled by this service; it selects the sites in testSites and is stamped on
     * the alarm.
     */
    private int highPriority = 3;

    /**
     * Recomputed at the start of every tick by judgeRequestPeriod; a tick outside the window skips
     * all checking.
     */
    private boolean mIsHighPeriod = false; // 是否为高请求阶段

    /**
     * Sized to the number of priority-3 sites; each request task counts it down once.
     */
    private CountDownLatch mLatch;
    /**
     * 初始化值
     */
    public static final int PRE_CHECK_INITIAL_VALUE = -1;

    /**
     * the status: unknown
     */
    public static final int PRE_CHECK_STATUS_UNKNOWN = 1;

    /**
     * the status: error
     */
    public static final int PRE_CHECK_STATUS_ERROR = 2;

    /**
     * the status: normal
     */
    public static final int PRE_CHECK_STATUS_NORMAL = 3;


    /**
     * Delays the first tick only when the window opens within one period. Example with start 09:00
     * (32400) and period 120: at 08:59:00 (32340) the gap is 60, so firstDelay is 60. At 08:00 or
     * after 09:00, judgeCircle returns 120, which is not below the period, so firstDelay becomes
     * 0. Returning true keeps the job running while the scheduler works. jobFinished is called
     * with the same params at the end of each tick and asks for no reschedule; the scheduler keeps
     * its fixed rate until it is shut down.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d(TAG, "onStartJob: ");
        initIntervalHigh();
        int firstDelay = mIntervalHigh;
        // Reloaded because initIntervalHigh may have left the shorter gap in this field; the
        // period must be the full configured value.
        mIntervalHigh = mPreferences.getInt("high_priority_request_status_interval_data", 120);
        if (firstDelay >= mIntervalHigh) {
            firstDelay = 0;
        }
        if (mScheduledThreadPoolExecutor != null) {
            // Stops the scheduler from a previous start so two schedules never run side by side.
            mScheduledThreadPoolExecutor.shutdown();
        }
        mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        // Runs on the scheduler's only thread, so ticks never overlap. A tick that runs longer
        // than the period delays the following one.
        mScheduledThreadPoolExecutor.scheduleAtFixedRate(() -> {
            acquireWakeLock();
            judgeRequestPeriod();
            if (mIsHighPeriod) {
                updateMarkErrorInSite();
                isCancelErrorNotification();
                try {
                    testSites();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Releases the wake lock taken at the top of this tick, including when the tick
            // skipped checking.
            destroyTimerTask();
            if (params != null) {
                jobFinished(params, false);
            }
        }, firstDelay, mIntervalHigh, TimeUnit.SECONDS);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "onStopJob: ");
        // The field is cleared before shutdown so a later onStartJob finds nothing to stop. The
        // shutdown runs on the shared pool so this callback does not block.
        if (mScheduledThreadPoolExecutor != null) {
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = mScheduledThreadPoolExecutor;
            mScheduledThreadPoolExecutor = null;
            ServerMonitorPlus.sRequestInServiceFixedPool.execute(() -> {
                scheduledThreadPoolExecutor.shutdown();
                try {
                    // Gives a running tick up to 30 seconds to finish; shutdownNow then interrupts
                    // whatever is still running.
                    scheduledThreadPoolExecutor.awaitTermination(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                scheduledThreadPoolExecutor.shutdownNow();
            });

        }
        return true; // 返回true代表jobService同意在稍后重启
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        // Asks the system to recreate the service after it is killed when it was started through
        // startService.
        return START_STICKY;
    }

    // 检查网站状态，更新数据库， 准检测
    private void updateMarkErrorInSite() {
        // Marks each monitored site from the stored status string. "normal" passes true and
        // "false" passes false; any other value, such as "unknown", leaves the mark unchanged. The
        // cursor is closed in both branches, including when it is empty.
        Cursor sites = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
        if (sites != null && sites.getCount() > 0) {
            while (sites.moveToNext()) {
                SiteInfo site = new SiteInfo(sites);
                UpdateStatusAbstractProtocol mProtocolId = ProtocolFactory.getProtocolEntity(site.getPort_type());
                String isNormal = mProtocolId.getStatus(site, null, mTimeout).isNormal();
                if (isNormal.equals("normal")) {
                    mServerMonitor.mDateBaseAdapter.markSiteErrorOrNot(site.getId(), true);
                } else if (isNormal.equals("false")) {
                    mServerMonitor.mDateBaseAdapter.markSiteErrorOrNot(site.getId(), false);
                }
            }
            sites.close();
        } else if (sites != null) {
            sites.close();
        }
    }

    // 是否取消通知
    private void isCancelErrorNotification() {
        // Cancels notification id 1 only when no monitored site is currently in error; a null
        // cursor cancels nothing.
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getErrorSitesByMonitoring();
        if (cursor != null) {
            com.telmelio.servermonitorplus.util.Log.i("eeeeee", "count:" + cursor.getCount());
            if (cursor.getCount() == 0) {
                NotificationManager nm = (NotificationManager) mServerMonitor.getSystemService(Context.NOTIFICATION_SERVICE);
                int stopFlag = 1;
                nm.cancel(stopFlag);
            }
            cursor.close();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mServerMonitor = (ServerMonitorPlus) ServerMonitorPlus.getInstance();
        // The preferences must be loaded here, because onStartJob reads them through
        // initIntervalHigh before anything else.
        mPreferences = mServerMonitor.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
        mTimeout = mPreferences.getInt("connection_timeout_data", 30000);
        interval = PublicSiteFunction.getInterval(mPreferences);

    }

    /**
     * Stores the first-run delay in mIntervalHigh: either the configured period (120 by default)
     * or the shorter number of seconds left until the window opens.
     */
    private void initIntervalHigh() {
        int startTime = mPreferences.getInt("high_priority_request_period_start_time_data", 0);
        mIntervalHigh = mPreferences.getInt("high_priority_request_status_interval_data", 120);
        Calendar calendar = Calendar.getInstance();
        mIntervalHigh = judgeCircle(startTime,mIntervalHigh,calendar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyTimerTask();
        Log.d(TAG, "onDestroy: ");
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Toast.makeText(mServerMonitor, "Low memory", Toast.LENGTH_SHORT).show();
    }


    /**
     * 获取唤醒锁
     */
    private void acquireWakeLock() {
        // A lock kept from an earlier tick that was never released is reused instead of stacked.
        if (mWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) (mServerMonitor.getSystemService(Context.POWER_SERVICE));
        mWakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                "ServerMonitor: myService");
        Log.d("锁", "acquireWakeLock:是否使用 ");
        mWakeLock.acquire();
    }


    /**
     * Synchronized so only one run of the test sequence is active on this instance at a time.
     * Timeout and retry count are re-read on every tick so changed settings take effect without
     * restarting the job.
     */
    private synchronized void testSites() throws InterruptedException {
        Log.d("SSS", "testSites3: 进入");
        // test the sites and update status
        mTimeout = mPreferences.getInt("connection_timeout_data", 30000);

        mRetry = mPreferences.getInt("reconnect_tries_data", 0);
        // A return of -1 means no network; unknown rows have then already been logged, so nothing
        // more is logged here.
        if (networkUnAvailibleOperation() != -1) {
            // Any result other than normal, including -1 when no pre-check site exists, skips the
            // site requests and records unknown rows instead.
            int preCheckSiteStatus = checkPreCheckSites();
            if (preCheckSiteStatus == PRE_CHECK_STATUS_NORMAL) {
                Cursor sites = mServerMonitor.mDateBaseAdapter.getSitesByPriority(highPriority);
                if (null != sites && sites.getCount() > 0) {
                    // With 5 sites the latch starts at 5. It reaches zero after the fifth task has
                    // updated its site, or the await below gives up after one period.
                    mLatch = new CountDownLatch(sites.getCount());
                    while (sites.moveToNext()) {
                        SiteInfo site = new SiteInfo(sites);
                        requestSites(site, mLatch);
                    }
                    sites.close();
                    // 等待加锁为零时才执行下面操作
                    mLatch.await(mIntervalHigh, TimeUnit.SECONDS);
                    // Built after the wait so the alarm decision reads the statuses the requests
                    // have just written, unless the wait timed out.
                    SiteAlarm isAlarm = new SiteAlarm(highPriority, mPreferences, ServerMonitorPlus.getInstance(), mServerMonitor.mDateBaseAdapter);
                    Log.d("SSS3", "testSites: 是否触发：：" + isAlarm.isTriggerAlarm());
                    if (isAlarm.isTriggerAlarm()) {
                        // 启动闹钟
                        startAlarm(isAlarm);
                    }
                } else if (sites != null) {
                    sites.close();
                }
            } else {
                insertUnknownData();
            }
        }
    }
    /**
     * Writes one log row with status 0 and the current time for every monitored site. An exception
     * stops the loop and keeps the rows written so far; the cursor is closed either way.
     */
    private void insertUnknownData(){
        Log.i("ttss","insertUnknownData: 插入一条unKonwn数据");
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
        if (cursor != null && cursor.moveToFirst()) {
            try {
                for (int i = 0; i < cursor.getCount(); i++) {
                    SiteInfo info = new SiteInfo(cursor);
                    cursor.moveToNext();
                    long time = System.currentTimeMillis();
                    int status = 0;
                    int siteId = info.getId();
                    LogInfo logInfo = new LogInfo(0, siteId, "0", status, 0, time, "", 0, "", 0);
                    mServerMonitor.mDateBaseAdapter.insertLog(logInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
    }

    private void requestSites(final SiteInfo siteInfo, final CountDownLatch latch) {
        // A fresh notification helper is created per site and captured by the task that runs on
        // the shared pool.
        final SiteNotification siteNotification = new SiteNotification(mServerMonitor, mTimeout);
        ServerMonitorPlus.sRequestInServiceFixedPool.execute(new Runnable() {

            @Override
            public void run() {
                final UpdateStatusAbstractProtocol mProtocolId = ProtocolFactory.getProtocolEntity(siteInfo.getPort_type());
                // 获取发送消息之前的网站状态
                String beforeChangeStatus = siteNotification.getSiteStatus(siteInfo);


                LogInfo resultLog = mProtocolId.accessServer(siteInfo, mTimeout, mRetry);
                // 更新log数据
                PublicFunction.setLog(mServerMonitor.mDateBaseAdapter, resultLog.getCreate_time(), resultLog);
                // Site status is updated only when both the new log and the stored site carry a
                // non-zero request time. Otherwise the latch is still counted down so the waiting
                // thread is not held for the full period.
                if (resultLog.getRequest_time() != 0 && siteInfo.getRequest_time() != 0) {
                    SiteInfo site = siteInfo;
                    String currentStatus = mProtocolId.checkStatusByLogInfo(resultLog, site, mTimeout);
                    // Uses the high-priority period in seconds, unlike checkPreCheckSites, which
                    // passes the general interval.
                    PublicSiteFunction.updateSiteStatus(site, PublicSiteFunction.judgeStatusCode(currentStatus), resultLog.getCreate_time(), mIntervalHigh, mServerMonitor);
                    Cursor sitesCursor = mServerMonitor.mDateBaseAdapter.getSiteById(siteInfo.getId());
                    SiteInfo newSiteInfo = null;
                    boolean isstatuschanged = false;
                    String afterChangeStatus = null;
                    if (null != sitesCursor && sitesCursor.moveToFirst()) {
                        newSiteInfo = new SiteInfo(sitesCursor);
                        sitesCursor.close();
                        afterChangeStatus = siteNotification.getSiteStatus(newSiteInfo);
                        isstatuschanged = siteNotification.isChanged(beforeChangeStatus, afterChangeStatus);
                        com.telmelio.servermonitorplus.util.Log.d("BROADCAST", siteInfo.getSite_name() + "last: " + beforeChangeStatus + " now: " + afterChangeStatus + " last time" + siteInfo.getRequest_time() + " now time" + newSiteInfo.getRequest_time());
                    }

                    // Counted down before the broadcast work so notifications do not extend the
                    // wait in testSites.
                    latch.countDown();
                    Log.d("SSS_3", "run: 计数锁减一");

                    // 是否发送广播
                    if (mPreferences.getBoolean("use_notifications_data", false) && isstatuschanged) {

                        // 设置每次添加通知内容
                        String notifyContent = siteNotification.makeStatusString(newSiteInfo, afterChangeStatus);
                        String notifyNo = siteNotification.getSiteIdAndName(newSiteInfo.getId(), newSiteInfo.getSite_name());

                        String notifyRingtone = null;
                        String ringUri = mPreferences.getString("notification_ringtone_name", null);
                        notifyRingtone = mPreferences.getString("notification_ringtone", notifyRingtone);
                        // The stored ringtone is used only while a ringtone name is also stored;
                        // without a name the notification carries no ringtone.
                        if (ringUri == null) {
                            notifyRingtone = null;
                        }

                        // 广播传送的数据
                        NotificationInfo notifyInfo = new NotificationInfo(notifyRingtone, notifyContent, notifyNo);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("notification_info", notifyInfo);
                        intent.setAction("com.telmelio.servermonitorplus.STATUSRECEIVE");
                        // Limiting the broadcast to this app's package keeps other apps from
                        // receiving it.
                        intent.setPackage(mServerMonitor.getPackageName());
                        intent.putExtras(bundle);
                        mServerMonitor.sendBroadcast(intent);
                    }

                } else {
                    latch.countDown();
                }
            }
        });
    }

    /**
     * Defaults are used when the settings are missing: a ring duration of 300000 and a mute time
     * of 60.
     */
    private void startAlarm(SiteAlarm isAlarm) {
        AlarmInfo alarm = new AlarmInfo();
        alarm.setPriority(highPriority);
        alarm.setAlarmContent(isAlarm.getAlarmContent());

        String ringtone = mPreferences.getString("high_alarm_ringtone", null);
        alarm.setRingtone(ringtone);

        int timeStandby = mPreferences.getInt("high_alarm_duration_data", 300000);
        alarm.setContinueRing(timeStandby);

        int mutetime = mPreferences.getInt("high_alarm_mute_data", 60);
        alarm.setMuteTime(mutetime);

        Bundle bundle = new Bundle();
        bundle.putSerializable("alarmInfo", alarm);
        Intent intent = new Intent(mServerMonitor, AlarmClockActivity.class);
        intent.putExtras(bundle);
        // Required because the activity is started from the application context rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mServerMonitor.startActivity(intent);
    }

    /**
     * Only the first pre-check site is requested. The stored status is re-read after the update
     * and mapped to the constants. No site, a failed re-read, or an unrecognized status gives
     * PRE_CHECK_INITIAL_VALUE.
     */
    private int checkPreCheckSites() {
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getPrecheckSitesByMonitoring();
        if (cursor != null && cursor.moveToFirst()) {
            SiteInfo site = new SiteInfo(cursor);
            cursor.close();
            UpdateStatusAbstractProtocol protocol = ProtocolFactory.getProtocolEntity(site.getPort_type());
            LogInfo resultLog = protocol.accessServer(site, mTimeout, mRetry);
            PublicFunction.setLog(mServerMonitor.mDateBaseAdapter, resultLog.getCreate_time(), resultLog);
            String status = protocol.checkStatusByLogInfo(resultLog, site, mTimeout);
            PublicSiteFunction.updateSiteStatus(site, PublicSiteFunction.judgeStatusCode(status), resultLog.getCreate_time(), interval / 1000, mServerMonitor);
            Cursor sitesCursor = mServerMonitor.mDateBaseAdapter.getSiteById(site.getId());
            if (null != sitesCursor && sitesCursor.moveToFirst()) {
                SiteInfo newSite = new SiteInfo(sitesCursor);
                sitesCursor.close();
                String result = protocol.getStatus(newSite, null, mTimeout).isNormal();
                if (result.equals("normal")) {
                    return PRE_CHECK_STATUS_NORMAL;
                } else if (result.equals("false")) {
                    return PRE_CHECK_STATUS_ERROR;
                } else if (result.equals("unknown")) {
                    return PRE_CHECK_STATUS_UNKNOWN;
                }
            }
        }
        return PRE_CHECK_INITIAL_VALUE;
    }

    // 网络不可用操作
    private int networkUnAvailibleOperation() {
        // When offline, writes a status-0 log row for every monitored site and returns -1, so
        // testSites logs nothing more this tick; online returns 0.
        boolean isNetAvailable = IsInternet.isNetworkAvalible(mServerMonitor);
        if (!isNetAvailable) {
            if (NO_NETWORK < 1) {
                NO_NETWORK += 1;
            }
            Cursor cursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        SiteInfo site = new SiteInfo(cursor);


                        cursor.moveToNext();

                        long time = System.currentTimeMillis();


                        int status = 0;

                        int siteId = site.getId();


                        LogInfo logInfo = new LogInfo(0, siteId, "0", status, 0, time, "", 0, "", 0);
                        mServerMonitor.mDateBaseAdapter.insertLog(logInfo);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }

            return -1;
        } else {
            return 0;
        }
    }
    // 中断定时器任务
    private void destroyTimerTask() {
        // The field is nulled after release so the next tick's acquireWakeLock creates and
        // acquires a new lock.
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
     * 判断请求是否处于高优先级状态
     */
    public void judgeRequestPeriod(){
        // Defaults span the whole day: 0 is midnight and 86340 is 23:59:00 (23·3600 + 59·60).
        int start = mPreferences.getInt("high_priority_request_period_start_time_data", 0);
        int end = mPreferences.getInt("high_priority_request_period_end_time_data", 86340);
        mIsHighPeriod = isTimeOutOrNot(start, end);
        com.telmelio.servermonitorplus.util.Log.d("judgePriority", "" + mIsHighPeriod);
    }
    /**
     *判断当前时间是否在这个时间段内
     */
    public boolean isTimeOutOrNot(int startTime, int endTime) {
        // Compares seconds since midnight against inclusive bounds. For example, 10:30:15 gives
        // 37815, which is inside 0–86340. A start later than the end matches no time of day.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int totalSecond = 3600 * hour + 60 * minute + second;
        com.telmelio.servermonitorplus.util.Log.d("lololo","hour:" + hour + "minute:" + minute+"second:"+second+"  high");
        if (totalSecond >= startTime && totalSecond <= endTime) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 计算一个循环中实际间隔时间
     */
    int judgeCircle(int startTime,int intervalTime,Calendar calendar){

        // Only the current time is used to compute the gap. Example: start 3600, now 3500 and
        // interval 120 give a gap of 100, which is returned. A gap of 200, or any time at or after
        // the start, returns 120.
        Calendar calendarCurrent = Calendar.getInstance();
        int hour = calendarCurrent.get(Calendar.HOUR_OF_DAY);
        int minute = calendarCurrent.get(Calendar.MINUTE);
        int seconds = calendarCurrent.get(Calendar.SECOND);
        int currentTotalSecond =  (hour*3600+minute*60+seconds);
        int temp = intervalTime;
        if(currentTotalSecond<startTime){
            int both = startTime - currentTotalSecond;
            if(both < intervalTime){
                temp = both;
            }
        }
        return temp;
    }
}
