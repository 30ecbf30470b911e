/*
 * Runs one background round of low-priority site monitoring each time the service is started, and
 * schedules the next start through AlarmManager. onStartCommand schedules the next alarm at once,
 * then hands the round to a new thread. That thread takes a partial wake lock and checks that the
 * time of day lies inside the configured window. Only inside the window does it refresh error
 * marks, clear the error notification and run testSites. testSites checks the network and a
 * pre-check site, queues one request per priority-1 site on a shared pool, waits on a
 * CountDownLatch, and may then launch the alarm screen. The static wake lock is shared by all
 * rounds and is touched only under WAKE_LOCK_GUARD; the timeout, retry, latch and interval fields
 * are written by the round and read by the pool tasks.
 */
package com.telmelio.servermonitorplus.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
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
import com.telmelio.servermonitorplus.receiver.StatusReceive;
import com.telmelio.servermonitorplus.util.IsInternet;
import com.telmelio.servermonitorplus.util.Log;
import com.telmelio.servermonitorplus.util.PublicFunction;
import com.telmelio.servermonitorplus.util.PublicSiteFunction;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MonitorServiceLowPriority extends Service {
    /**
     * Results of checkPreCheckSites; testSites goes on only with NORMAL, so ERROR, UNKNOWN and the
     * -1 initial value all end the round with unknown logs.
     */
    public static final int PRE_CHECK_INITIAL_VALUE = -1;
    public static final int PRE_CHECK_STATUS_UNKNOWN = 1;
    public static final int PRE_CHECK_STATUS_ERROR = 2;
    public static final int PRE_CHECK_STATUS_NORMAL = 3;
    /**
     * Static, so every service instance and every overlapping round share one lock.
     */
    private static PowerManager.WakeLock mWakeLock = null;
    private static final Object WAKE_LOCK_GUARD = new Object();
    private ServerMonitorPlus mServerMonitor;
    private int mRetry;
    /**
     * Read from preferences at the start of each round; the pool tasks read the field when they
     * run, not when they are queued.
     */
    private int mTimeout;
    /**
     * Created fresh in testSites for each round; pool tasks read the field at the moment they
     * count down.
     */
    private CountDownLatch mLatch;
    private SharedPreferences mPreferences;
    private Calendar mCalendarLowPriority;
    /**
     * Seconds until the next alarm, written by setAlarm; also the upper bound of the latch wait
     * and the interval passed to updateSiteStatus.
     */
    private int intervalLow;
    /**
     * Priority value used to pick the sites to request and stamped on the SiteAlarm and AlarmInfo.
     */
    private int lowPriority = 1;
    private Intent mIntentLow;
    private PendingIntent mPendingIntentLow;
    private AlarmManager mAlarmManagerLow;
    /**
     * Static counter raised from 0 to 1 on the first round that finds no network, and held at 1
     * after that.
     */
    private static int NO_NETWORK;
    /**
     * Written by judgeRequestPeriod on the worker thread just before it is read there.
     */
    private boolean mIsLowPeriod = false;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The round does network and database work, so it runs off the main thread on which
        // onStartCommand is called.
        Runnable runnable_NetWorkInterruption = new Runnable() {
            @Override
            public void run() {
                // Taken before anything else, so the CPU stays up for the whole round;
                // destroyTimerTask releases it whether or not the round ran inside the window.
                acquireWakeLock();
                /**
                 * 只有处于获取时段才会获取站点
                 */
                /**
                 * 进入前先判断是否到达时间点
                 */
                judgeRequestPeriod();
                // Outside the window a round only takes and drops the wake lock, and no sites are
                // touched.
                if (mIsLowPeriod) {
                    updateMarkErrorInSite();
                    isCancelErrorNotification();
                    try {
                        // The only checked exception here comes from the latch wait; it is printed
                        // and the round still releases its wake lock.
                        testSites();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                /**
                 * 低优先级的 WakeLock 是在后台跑，不需要有互斥锁
                 * 所以是随时都可以释放的。
                 */
                destroyTimerTask();

            }
        };
        // setAlarm runs on the main thread while this thread works. If a round outlasts the
        // interval, the next round can start while this one is still running.
        new Thread(runnable_NetWorkInterruption).start();
        /**
         * 创建任务后立刻设定好闹钟
         * 不受此任务最终是否真正完成影响
         */
        setAlarm();
        // START_STICKY asks the system to recreate the service if it is killed; onStartCommand
        // does not read the intent, so a null intent on restart is harmless.
        return START_STICKY;
    }

    /**
     * For every monitored site, reads the status held in its stored row through its protocol and
     * passes true for "normal" and false for "false". Any other string, such as "unknown", leaves
     * the mark unchanged. The cursor is closed on both branches, including when it has no rows.
     */
    private void updateMarkErrorInSite() {
        Cursor siteCursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
        if (siteCursor != null && siteCursor.getCount() > 0) {
            while (siteCursor.moveToNext()) {
                SiteInfo siteInfoTemp = new SiteInfo(siteCursor);
                // The protocol object is chosen by the site's port type, so each site is judged by
                // the rules of its own protocol.
                UpdateStatusAbstractProtocol requestProtocol = ProtocolFactory.getProtocolEntity(siteInfoTemp.getPort_type());
                //防止一些不能自动更新状态的服务器(FTP, SFTP, TCP)由于数据库未更新而导致的停止监控
                //判断状态
                String siteStatusString = requestProtocol.getStatus(siteInfoTemp, null, mTimeout).isNormal();
                if (siteStatusString.equals("normal"))
                    mServerMonitor.mDateBaseAdapter.markSiteErrorOrNot(siteInfoTemp.getId(), true);
                else if (siteStatusString.equals("false"))
                    mServerMonitor.mDateBaseAdapter.markSiteErrorOrNot(siteInfoTemp.getId(), false);
            }
            siteCursor.close();
        } else if (siteCursor != null)
            siteCursor.close();
    }


    /**
     * Clears the error notification only when no monitored site is marked as an error. On Android
     * O and later, deleting the channel also removes its posted notifications; on older versions,
     * notification id 1 is cancelled. A null cursor skips everything.
     */
    private void isCancelErrorNotification() {
        //判断是否取消出错通知
        Cursor errorSiteCursor = mServerMonitor.mDateBaseAdapter.getErrorSitesByMonitoring();
        if (errorSiteCursor != null) {
            Log.i("eeeeee", "count:" + errorSiteCursor.getCount());
            if (errorSiteCursor.getCount() == 0) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager.deleteNotificationChannel("servermonitorplus_channel_1");
                    } else {
                        notificationManager.cancel(1);
                    }
                }
            }
            errorSiteCursor.close();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application object carries the database adapter that every method here uses.
        mServerMonitor = (ServerMonitorPlus) this.getApplicationContext();
        /**
         * 由于创建Service时会读取到 Timeout，所以不会出现参数 null 问题
         */
        mPreferences = getSharedPreferences(SettingsActivity.PREFS_NAME, MODE_PRIVATE);
        // Default of 30 * 1000; testSites reads it again each round, so a changed setting applies
        // from the next round.
        mTimeout = mPreferences.getInt("connection_timeout_data", 30 * 1000);
    }

    /**
     * Schedules the next start. The start time is seconds since midnight, and the interval
     * defaults to 600 seconds. judgeCircle shortens the interval so the alarm falls on today's
     * window start when that start is nearer. Example: at 07:50:00 (28200 s), a start of 28500 and
     * an interval of 600 give 300, so the alarm fires at 07:55:00.
     */
    private void setAlarm() {
        int lowPriorityRequestPeriodStartTime = mPreferences.getInt("low_priority_request_period_start_time_data", 0);
        intervalLow = mPreferences.getInt("low_priority_request_status_interval_data", 600);
        {
            Calendar LowPriorityStartTime = Calendar.getInstance();
            intervalLow = judgeCircle(lowPriorityRequestPeriodStartTime, intervalLow, LowPriorityStartTime);
            Log.d("judgePriority", "setAlarm(): " + lowPriority);
            Log.d("judgePriority", "setAlarm(): " + intervalLow);
        }
        // Set the alarm here.
        mCalendarLowPriority = Calendar.getInstance();
        // The trigger time is now plus intervalLow seconds, counted from the wall clock.
        mCalendarLowPriority.setTimeInMillis(System.currentTimeMillis());
        mCalendarLowPriority.add(Calendar.SECOND, intervalLow);
        mIntentLow = new Intent("com.telmelio.servermonitorplus.MonitorServiceLowPriority");
        // The request code and the flags stay the same on every call, so each call reuses the same
        // PendingIntent identity, and the new alarm replaces the one set before. FLAG_IMMUTABLE is
        // required from Android 12 on.
        mPendingIntentLow = PendingIntent.getService(this, 1, mIntentLow, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mAlarmManagerLow = (AlarmManager) getSystemService(ALARM_SERVICE);
        PublicFunction.setExactAlarmCompat(mCalendarLowPriority.getTimeInMillis(), mPendingIntentLow, intervalLow, mAlarmManagerLow);
    }

    @Override
    public void onDestroy() {
        Log.d("foreground low", "onDestroy");
        super.onDestroy();

        // Cancels the scheduled restart and then drops this round's wake-lock reference.
        mAlarmManagerLow.cancel(mPendingIntentLow);
        destroyTimerTask();
        System.exit(0);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Toast.makeText(this, "Low memory", Toast.LENGTH_SHORT).show();
    }

    /*
     * 唤醒低优先级进程
     */
    private void acquireWakeLock() {
        // The lock is static, so a round that starts while an earlier lock is still held reuses
        // that lock and adds one reference to it rather than creating a second one.
        synchronized (WAKE_LOCK_GUARD) {
            // Created only once and then kept. The lock is reference-counted by default, so each
            // acquire below needs its own release in destroyTimerTask.
            if (null == mWakeLock) {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "myService");
            }
            android.util.Log.d("service", "acquireWakeLock:running ");
            // Acquired with no timeout, so the lock stays held until destroyTimerTask releases it.
            mWakeLock.acquire();
        }
    }

    /**
     * 使用CountDownLatch对请求结果计数
     *
     * @throws InterruptedException
     */
    private synchronized void testSites() throws InterruptedException {
        // synchronized on the service instance, so rounds that overlap in one instance run this
        // method one after another.
        android.util.Log.d("foreground low", "testSites1: 进入");
        mTimeout = mPreferences.getInt("connection_timeout_data", 30 * 1000);
        mRetry = mPreferences.getInt("reconnect_tries_data", 0);
        // Returns -1 when offline, after that method has already written the unknown logs.
        int judgeNetwork = networkUnAvailibleOperation();
        // With no network, every monitored site has already been logged as unknown inside
        // networkUnAvailibleOperation, so the round ends without logging them again.
        if (judgeNetwork == -1) {
            return;
        }
        // Reached only when a network is available; the pre-check site is requested before any
        // priority-1 site.
        int preCheckStatus = checkPreCheckSites();
        // Error, unknown and -1 (no pre-check site, or its row could not be read again) are all
        // handled the same way. Unknown rows are logged for every monitored site, and neither the
        // requests nor the alarm check run.
        if (preCheckStatus != PRE_CHECK_STATUS_NORMAL) {
            insertUnknownData();
            return;
        }

        // Only priority-1 sites are requested here, while the unknown paths log every monitored
        // site.
        Cursor siteCursor = mServerMonitor.mDateBaseAdapter.getSitesByPriority(lowPriority);
        if (siteCursor != null && siteCursor.getCount() > 0) {
            int count = siteCursor.getCount();
            // The latch counts one per queued request. Every request must count down exactly once,
            // on either path in requestSites, or await below waits out one interval (seconds).
            mLatch = new CountDownLatch(count);
            while (siteCursor.moveToNext()) {
                SiteInfo siteInfo = new SiteInfo(siteCursor);
                requestSites(siteInfo);
            }
            siteCursor.close();
            // Returns when every task has counted down or after intervalLow seconds, for example
            // at most 300 s. Either way the alarm check follows and sees whatever the tasks have
            // stored by then.
            mLatch.await(intervalLow, TimeUnit.SECONDS);
            /**
             * 完成数据库更新数据后就判断是否触发闹钟
             */
            SiteAlarm siteAlarm = new SiteAlarm(lowPriority, mPreferences, getApplicationContext(), mServerMonitor.mDateBaseAdapter);
            // SiteAlarm decides from the stored data for priority 1; only a positive answer opens
            // the alarm screen.
            if (siteAlarm.isTriggerAlarm())
                startAlarm(siteAlarm);
        } else if (siteCursor != null)
            siteCursor.close();
    }

    /**
     * 当无法监控低优先级的时候向数据库插入无法获取到的站点
     */
    private void insertUnknownData() {
        // Writes one placeholder log per monitored site, with status "0", result type 0, empty
        // display text and only the create time set. Each row is read before the cursor moves on,
        // and the loop runs getCount times. An exception stops the remaining inserts, but the
        // cursor is still closed.
        Cursor siteCursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
        if (siteCursor != null && siteCursor.moveToFirst()) {
            try {
                for (int i = 0; i < siteCursor.getCount(); i++) {
                    SiteInfo siteInfo = new SiteInfo(siteCursor);
                    siteCursor.moveToNext();
                    long currentTimeMillis = System.currentTimeMillis();
                    int unknownStatusCode = 0;
                    int resultType = 0;
                    String resultForShow = "";
                    int statusCodeForShow = 0;
                    LogInfo logInfo = new LogInfo(0, siteInfo.getId(), String.valueOf(unknownStatusCode),
                            resultType, 0, currentTimeMillis, resultForShow, statusCodeForShow, "", 0);
                    mServerMonitor.mDateBaseAdapter.insertLog(logInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            siteCursor.close();
        } else if (siteCursor != null)
            siteCursor.close();
    }

    /**
     * Queues one task on the shared fixed pool and returns at once. The task requests the site,
     * stores the log and, when the request produced a time, updates the site's status. It then
     * reads the row again to compare statuses and counts down the latch once. When notifications
     * are on and the status changed, it broadcasts a notification.
     */
    private void requestSites(final SiteInfo siteInfo) {
        android.util.Log.d("foreground low", "requestSites: ");
        // Built on the calling thread, one per site, and used inside the task to read and compare
        // statuses.
        final SiteNotification siteNotification = new SiteNotification(getApplicationContext(), mTimeout);
        ServerMonitorPlus.sRequestInServiceFixedPool.execute(new Runnable() {
            @Override
            public void run() {
                UpdateStatusAbstractProtocol updateStatus = ProtocolFactory.getProtocolEntity(siteInfo.getPort_type());
                // Taken before accessServer and updateSiteStatus change the row, so it holds the
                // status from before this request.
                String lastStatus = siteNotification.getSiteStatus(siteInfo);
                LogInfo logInfo = updateStatus.accessServer(siteInfo, mTimeout, mRetry);
                PublicFunction.setLog(mServerMonitor.mDateBaseAdapter, logInfo.getCreate_time(), logInfo);
                // A zero request time in the new log or in the row read at queue time skips the
                // status update, the comparison and the notification. The latch is still counted
                // down, so the round does not wait for this site.
                if (logInfo.getRequest_time() == 0 || siteInfo.getRequest_time() == 0) {
                    //CountDownLatch 对资源的计数器-1
                    mLatch.countDown();
                    return;
                } else {
                    String status = updateStatus.checkStatusByLogInfo(logInfo, siteInfo, mTimeout);
                    // The status string from the log becomes an icon code, which is written to the
                    // site row with the log's create time and the current interval.
                    int iconStatusCode = PublicSiteFunction.judgeStatusCode(status);
                    PublicSiteFunction.updateSiteStatus(siteInfo, iconStatusCode, logInfo.getCreate_time(),
                            intervalLow, mServerMonitor);
                }

                /**
                 *  receive broadcast and then notication
                 */
                //先获取本次状态，再获取将要刷新的状态，提供通知对比
                //怕由于返回速度较快,取到了刚刷新的数据
                String lastStatusTemp = lastStatus;
                // Read again from the database so the comparison uses the status that
                // updateSiteStatus has just written.
                Cursor cursor = mServerMonitor.mDateBaseAdapter.getSiteById(siteInfo.getId());
                String resentStatus = null;
                String ringtone = null;
                NotificationInfo notificationInfo = null;
                boolean isChanged = false;
                SiteInfo nowSite = null;
                // If the row can no longer be read, isChanged stays false and nowSite stays null,
                // so no broadcast is attempted.
                if (cursor != null && cursor.moveToFirst()) {
                    nowSite = new SiteInfo(cursor);
                    cursor.close();
                    resentStatus = siteNotification.getSiteStatus(nowSite);
                    isChanged = siteNotification.isChanged(lastStatusTemp, resentStatus);
                    Log.d("BROADCAST", siteInfo.getSite_name() + "last: " + lastStatusTemp
                            + " now: " + resentStatus + " last time" + siteInfo.getRequest_time() + " now time" + nowSite.getRequest_time());
                } else if (cursor != null) {
                    cursor.close();
                }
                /**
                 * 提前-1以免下一步跳出
                 */
                mLatch.countDown();
                android.util.Log.d("SSS_1", "run: 计数锁减一");
                /**
                 * to broadcast
                 */
                if (mPreferences.getBoolean("use_notifications_data", false)) {
                    if (isChanged) {
                        String status1 = siteNotification.makeStatusString(nowSite, resentStatus);
                        String siteNameWithId = siteNotification.getSiteIdAndName(nowSite.getId(), nowSite.getSite_name());
                        // The ringtone is read only when a ringtone name is stored; otherwise
                        // NotificationInfo gets a null ringtone.
                        if (mPreferences.getString("notification_ringtone_name", null) != null) {
                            ringtone = mPreferences.getString("notification_ringtone", null);
                        }
                        notificationInfo = new NotificationInfo(ringtone, status1, siteNameWithId);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("notification_info", notificationInfo);
                        intent.setAction("com.telmelio.servermonitorplus.STATUSRECEIVE");
                        intent.putExtras(bundle);
                        // Setting the class makes this an explicit broadcast delivered to
                        // StatusReceive.
                        intent.setClass(MonitorServiceLowPriority.this, StatusReceive.class);
                        sendBroadcast(intent);
                    }
                }
            }
        });
    }

    /**
     * Packs the alarm content and the low-priority ringtone, the ring duration (default 5 * 60 *
     * 1000) and the mute setting (default 60) into AlarmInfo. It then opens AlarmClockActivity.
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service, not from an
     * activity.
     */
    private void startAlarm(SiteAlarm siteAlarm) {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setPriority(lowPriority);
        alarmInfo.setAlarmContent(siteAlarm.getAlarmContent());
        alarmInfo.setRingtone(mPreferences.getString("low_alarm_ringtone", null));
        alarmInfo.setContinueRing(mPreferences.getInt("low_alarm_duration_data", 5 * 60 * 1000));
        alarmInfo.setMuteTime(mPreferences.getInt("low_alarm_mute_data", 60));
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarmInfo", alarmInfo);
        Intent intent = new Intent(this, AlarmClockActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 执行一轮低优先级前先之前单独去访问此站点，若不能访问则进行本轮其他站点不进行访问
     */
    private int checkPreCheckSites() {
        // Only the first pre-check row is used. It is requested, logged and given a new status,
        // and that row is then read back to map "normal", "false" or "unknown" to the result
        // constants. Example: when the re-read row reports "false", this returns 2 and testSites
        // logs unknown data.
        Cursor siteCursor = mServerMonitor.mDateBaseAdapter.getPrecheckSitesByMonitoring();
        if (siteCursor != null && siteCursor.moveToFirst()) {
            SiteInfo siteInfoTemp = new SiteInfo(siteCursor);
            siteCursor.close();
            UpdateStatusAbstractProtocol requestProtocol = ProtocolFactory.getProtocolEntity(siteInfoTemp.getPort_type());
            LogInfo logInfo = requestProtocol.accessServer(siteInfoTemp, mTimeout, mRetry);
            PublicFunction.setLog(mServerMonitor.mDateBaseAdapter, logInfo.getCreate_time(), logInfo);
            //设置站点状态
            //返回码转换成site状态码
            String statusCode = requestProtocol.checkStatusByLogInfo(logInfo, siteInfoTemp, mTimeout);
            int iconStatusCode = PublicSiteFunction.judgeStatusCode(statusCode);
            PublicSiteFunction.updateSiteStatus(siteInfoTemp, iconStatusCode,
                    logInfo.getCreate_time(), intervalLow, mServerMonitor);

            Cursor siteCursorTemp = mServerMonitor.mDateBaseAdapter.getSiteById(siteInfoTemp.getId());
            if (siteCursorTemp != null && siteCursorTemp.moveToFirst()) {
                SiteInfo siteInfo = new SiteInfo(siteCursorTemp);
                siteCursorTemp.close();
                // Judged from the re-read row, so the result reflects the status written just
                // above, not the row read before the request.
                String siteStatusString = requestProtocol.getStatus(siteInfo, null, mTimeout).isNormal();
                if (siteStatusString.equals("normal")) {
                    return PRE_CHECK_STATUS_NORMAL;
                } else if (siteStatusString.equals("false")) {
                    return PRE_CHECK_STATUS_ERROR;
                } else if (siteStatusString.equals("unknown")) {
                    return PRE_CHECK_STATUS_UNKNOWN;
                }
            } else if (siteCursorTemp != null) {
                siteCursorTemp.close();
            }
        } else if (siteCursor != null) {
            siteCursor.close();
        }
        // Reached when there is no pre-check row, when the re-read fails, or when the status
        // string matches none of the three values.
        return PRE_CHECK_INITIAL_VALUE;
    }

    /**
     * Returns 0 without touching the database when a network is available. Otherwise it writes the
     * same placeholder log as insertUnknownData for every monitored site and returns -1.
     */
    private int networkUnAvailibleOperation() {
        if (!IsInternet.isNetworkAvalible(this)) {
            // Capped at 1, so repeated offline rounds never raise the counter further.
            if (NO_NETWORK < 1) {
                NO_NETWORK++;
            }
            Cursor siteCursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
            if (siteCursor != null && siteCursor.moveToFirst()) {
                try {
                    for (int i = 0; i < siteCursor.getCount(); i++) {
                        SiteInfo siteInfo = new SiteInfo(siteCursor);
                        siteCursor.moveToNext();
                        long currentTimeMillis = System.currentTimeMillis();
                        int unknownStatusCode = 0;
                        int resultType = 0;
                        String resultForShow = "";
                        int statusCodeForShow = 0;
                        LogInfo logInfo = new LogInfo(0, siteInfo.getId(), String.valueOf(unknownStatusCode),
                                resultType, 0, currentTimeMillis, resultForShow, statusCodeForShow, "", 0);
                        mServerMonitor.mDateBaseAdapter.insertLog(logInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                siteCursor.close();
            } else if (siteCursor != null)
                siteCursor.close();
            return -1;
        }
        return 0;
    }

    private void destroyTimerTask() {
        // Synchronized on a shared guard so two threads cannot release the same lock; each round
        // releases its own reference and the lock is nulled once no round holds it, so the next
        // round acquires a fresh one.
        synchronized (WAKE_LOCK_GUARD) {
            /**
             * 保证每次请求都会运行，但最终关闭的却只有正在使用的请求进程
             */
            if (mWakeLock != null && mWakeLock.isHeld()) {
                try {
                    mWakeLock.release();
                    // With a reference-counted lock, another round's acquire keeps it held after
                    // this release, so the field is kept until the last reference is gone.
                    if (!mWakeLock.isHeld()) {
                        mWakeLock = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    }


    /**
     * The window is read in seconds since midnight and defaults to 0 through 86340 (23:59:00).
     * Both ends are inclusive.
     */
    public void judgeRequestPeriod() {
        /**
         * 通过配置获取时间
         */
        int LOW_PRIORITY_REQUEST_PERIOD_START_TIME = mPreferences.getInt("low_priority_request_period_start_time_data", 0);
        int LOW_PRIORITY_REQUEST_PERIOD_END_TIME = mPreferences.getInt("low_priority_request_period_end_time_data", (24 * 3600) - 60);

        boolean isLowPeriodTemp = isTimeOutOrNot(LOW_PRIORITY_REQUEST_PERIOD_START_TIME, LOW_PRIORITY_REQUEST_PERIOD_END_TIME);

        mIsLowPeriod = isLowPeriodTemp;
        Log.d("judgePriority", "JudgeRequestPeriod:   " + mIsLowPeriod);
    }

    /**
     * Converts the local time of day to seconds and tests start ≤ now ≤ end. Example: 14:30:15
     * gives 52215, which is inside 0–86340. A start later than the end matches no time of day.
     */
    public static boolean isTimeOutOrNot(int requestPeriodStartTime, int requestPeriodEndTime) {
        boolean isTimeOutTemp = false;
        Calendar Time = Calendar.getInstance();
        int HOUR = Time.get(Calendar.HOUR_OF_DAY);
        int MINUTE = Time.get(Calendar.MINUTE);
        int SECOND = Time.get(Calendar.SECOND);
        Log.d("lololo", "hour:" + HOUR + "minute:" + MINUTE + "second:" + SECOND + "  low");
        int hasHasSecondNow = HOUR * 3600 + MINUTE * 60 + SECOND;
        if (hasHasSecondNow >= requestPeriodStartTime && hasHasSecondNow <= requestPeriodEndTime) {
            isTimeOutTemp = true;
        } else {
            isTimeOutTemp = false;
        }
        return isTimeOutTemp;
    }

//对时间的判断，循环时间判断

    /**
     * 返回实际间隔时间
     *
     * @param startTime 开始时间
     * @param intervalTime 间隔时间
     * @param calendar 当前时间
     * @return
     */
    int judgeCircle(int startTime, int intervalTime, Calendar calendar) {
        int HOUR = calendar.get(Calendar.HOUR_OF_DAY);
        int MINUTE = calendar.get(Calendar.MINUTE);
        int SECOND = calendar.get(Calendar.SECOND);
        int hasHasSecondNow = HOUR * 3600 + MINUTE * 60 + SECOND;
        //判断是否过了今天的开始点
        if (hasHasSecondNow < startTime) {
            if ((startTime - hasHasSecondNow) < intervalTime) {
                intervalTime = startTime - hasHasSecondNow;
            }
        }
        return intervalTime;
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }
}
