/*
 * Checks the high-priority group of monitored sites each time an alarm starts this service, and
 * re-arms that alarm itself. Each start runs a worker thread that holds a shared partial wake
 * lock. If the current time of day falls inside the configured window, the thread refreshes each
 * site's error mark, clears the error notification when no site is in error, and probes the sites.
 * Meanwhile the calling thread schedules the next start. Probing first tests network reachability
 * and a pre-check site, then runs one pooled task per priority-3 site, waits on a latch, and may
 * open the alarm screen; on failure it writes a placeholder log for every monitored site.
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

public class MonitorServiceHighPriority extends Service {

    // 请求返回时间
    private int intervalHigh;
    // 请求时间间隔
    private long interval;
    // 超时时间
    private int mTimeout;
    // 重试次数
    private int mRetry;
    // 数据application
    private ServerMonitorPlus mServerMonitor;

    // 前置检查状态常量---未检查
    public static final int PRE_CHECK_INITIAL_VALUE = -1;
    // 网络无法连接
    public static final int PRE_CHECK_STATUS_UNKNOWN = 1;
    // 网络出现问题
    public static final int PRE_CHECK_STATUS_ERROR = 2;
    // 网络正常
    public static final int PRE_CHECK_STATUS_NORMAL = 3;

    // 结束所有请求使用的计数锁
    private CountDownLatch mLatch;
    // 网络服务--SharePreference
    private SharedPreferences mPreferences;
    // 没有网络标志
    private static int NO_NETWORK;

    /**
     * Time of the next start: now plus intervalHigh seconds, rebuilt on every setAlarm call.
     */
    private Calendar mCalendarHighPriority;
    /**
     * Kept as a field so onDestroy cancels the same PendingIntent that setAlarm registered.
     */
    private PendingIntent mPendingIntentHigh;
    private AlarmManager mAlarmManagerHigh;
    /**
     * Priority value used to select sites from the database and to tag the SiteAlarm and AlarmInfo
     * built here.
     */
    private int highPriority = 3;
    /**
     * Written by judgeRequestPeriod at the start of each run; when false the worker does no
     * database or network work, only the wake lock acquire and release.
     */
    private boolean mIsHighPeriod = false;
    private Intent mIntentHigh;

    /**
     * Left empty; starts are handled in onStartCommand, whose override replaces the framework
     * default that would otherwise call this method.
     */
    @Override
    public void onStart(Intent intent, int startId) {
    }

    /**
     * Returns at once: the probes run on a new thread, and the next alarm is set right after that
     * thread starts, so rescheduling never waits for slow requests. The value 1 is START_STICKY,
     * so the system recreates the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The wake lock is taken first so the CPU stays awake through the probes, and
        // destroyTimerTask runs last even when the time window is closed, keeping one release per
        // acquire.
        Runnable runnable = () -> {
            // 进入--获取wakelock
            acquireWakeLock();

            // 判断当前时间是否在请求范围内
            judgeRequestPeriod();

            // Outside the window the error marks, the notification and the probes are all skipped
            // for this start.
            if (mIsHighPeriod) {
                // 更新数据库中的sites表
                updateMarkErrorInSite();
                // 判断是否取消通知
                isCancelErrorNotification();
                try {
                    // testSites is synchronized on the service instance, so if an alarm fires
                    // again before the previous run ends, the new thread waits for it.
                    testSites();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // 复位wakelock,循环内请求时需要及时释放
            destroyTimerTask();
        };
        Thread thread = new Thread(runnable);
        thread.start();
        // 闹钟的设计
        setAlarm();
        // 应该设置为1，为了重启该服务
        return 1;

    }


    // 更新数据库中的sites表中error字段
    private void updateMarkErrorInSite() {
        // For each monitored site, the site's protocol object evaluates the stored site (second
        // argument null): "normal" writes true, "false" writes false, and any other string leaves
        // the mark unchanged.
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                SiteInfo siteInfo = new SiteInfo(cursor);
                UpdateStatusAbstractProtocol protocolEntity = ProtocolFactory.getProtocolEntity(siteInfo.getPort_type());
                String status = protocolEntity.getStatus(siteInfo, null, mTimeout).isNormal();
                if (status.equals("normal")) {
                    mServerMonitor.mDateBaseAdapter.markSiteErrorOrNot(siteInfo.getId(), true);
                } else if (status.equals("false")) {
                    mServerMonitor.mDateBaseAdapter.markSiteErrorOrNot(siteInfo.getId(), false);
                }
            }
            // Both branches close the cursor, including the empty-result case.
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 没有错误网址时取消通知
    private void isCancelErrorNotification() {
        // Acts only when the error-site query returns zero rows; a null cursor does nothing.
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getErrorSitesByMonitoring();
        if (cursor != null) {
            Log.i("eeeeee", "count:" + cursor.getCount());
            if (cursor.getCount() == 0) {
                NotificationManager systemService = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (systemService != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Deleting a channel dismisses every notification posted to it; before
                        // Android O, only notification id 1 is cancelled.
                        String channelName = "servermonitorplus_channel_1";
                        systemService.deleteNotificationChannel(channelName);
                    } else {
                        systemService.cancel(1);
                    }
                }
            }
            cursor.close();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        android.util.Log.d("foreground high", "onCreate: ");
        // The application object owns the database adapter and the shared request pool used
        // throughout this class.
        mServerMonitor = (ServerMonitorPlus) getApplicationContext();
        // 从SharedPreferences里获取数值
        mPreferences = getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
        // Default 30000. This early value is what updateMarkErrorInSite uses, because testSites
        // rereads the setting only after that method has run.
        mTimeout = mPreferences.getInt("connection_timeout_data", 30000);
        // General interval, used only when updating the pre-check site's row.
        interval = PublicSiteFunction.getInterval(mPreferences);

    }


    /**
     * Sets how many seconds pass until the next start. Example: window start 28800 (08:00),
     * interval 120, now 07:59:00 = 28740; the gap of 60 is under 120, so the next run lands
     * exactly at 08:00. At 07:00 the gap is 3600, so the delay stays 120.
     */
    private void setAlarm() {
        // 开始时间
        int startTime = mPreferences.getInt("high_priority_request_period_start_time_data", 0);

        //获取此时距离下次请求的时间
        intervalHigh = mPreferences.getInt("high_priority_request_status_interval_data", 120);
        // 判断是否在高优先级的请求时间范围内且没有达到周期
        Calendar mCalendar = Calendar.getInstance();
        intervalHigh = judgeCircle(startTime, intervalHigh, mCalendar) ;

        Log.d("judgePriority", "setAlarm(): " + highPriority);
        Log.d("judgePriority", "setAlarm(): " + intervalHigh + "   请求时间");

        mCalendarHighPriority = Calendar.getInstance();
        mCalendarHighPriority.setTimeInMillis(System.currentTimeMillis());
        // Trigger time is wall-clock now plus intervalHigh seconds.
        mCalendarHighPriority.add(Calendar.SECOND, intervalHigh);
        mIntentHigh = new Intent("com.telmelio.servermonitorplus.MonitorServiceHighPriority");
        // The same action and request code give an equal PendingIntent on each call, and onDestroy
        // cancels that same intent.
        mPendingIntentHigh = PendingIntent.getService(this, 3, mIntentHigh, PendingIntent.FLAG_IMMUTABLE);
        mAlarmManagerHigh = (AlarmManager) getSystemService(ALARM_SERVICE);
        PublicFunction.setExactAlarmCompat(mCalendarHighPriority.getTimeInMillis(),mPendingIntentHigh,intervalHigh,mAlarmManagerHigh);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The alarm is cancelled first so no further start is scheduled. Then one wake-lock
        // reference is released, if held, before the process exits.
        mAlarmManagerHigh.cancel(mPendingIntentHigh);
        destroyTimerTask();
        System.exit(0);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Shows a short toast only; no cached data is freed here.
        Toast.makeText(this, "Low memory", Toast.LENGTH_SHORT).show();

    }

    /**
     * Static, so all instances share one lock. Each run acquires it once (it is reference counted),
     * and release resets it to null once no run holds it, so the next run creates a fresh one.
     */
    private static PowerManager.WakeLock mWakeLock = null;

    /*
     * 获取wakelock
     */
    private void acquireWakeLock() {
        // The class lock is also taken in destroyTimerTask, so creating, acquiring, releasing and
        // nulling the static lock never interleave across threads or instances.
        synchronized (MonitorServiceHighPriority.class) {
            if (null == mWakeLock) {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "myService");
            }
            android.util.Log.d("锁", "acquireWakeLock:是否使用 ");
            // No timeout is given. Because the lock is reference counted, each acquire here is
            // matched by one release in destroyTimerTask at the end of the same run.
            mWakeLock.acquire();
        }


    }

    /*
     * function名：testSites
     * 输入：无
     * 输出：无
     * 功能描述：受保护的监控线程
     * 调用关系：此函数调用了requestSites()，insertUnknownData()，getSitesByPriority()等
     * 特殊性：该函数为受保护的监测函数，内部调用需要同步
     */
    private synchronized void testSites() throws InterruptedException {
        android.util.Log.d("foreground high", "testSites3: 进入");
        // 获取参数
        mTimeout = mPreferences.getInt("connection_timeout_data", 30000);
        // Default 0 retries. Both values are reread on every run, so settings changes apply from
        // the next alarm on.
        mRetry = mPreferences.getInt("reconnect_tries_data", 0);

        // 判断网络是否连通
        int ret = networkUnAvailibleOperation();
        // networkUnAvailibleOperation has already written the placeholder logs in this case, so
        // returning here skips the pre-check and all probes.
        if (ret == -1) { // 连接不可达
            return;
        }

        // 判断预检查网址是否连通
        if (checkPreCheckSites() == PRE_CHECK_STATUS_NORMAL) {
            // 根据优先级for循环执行
            Cursor cursor = mServerMonitor.mDateBaseAdapter
                    .getSitesByPriority(highPriority);
            // The latch count equals the row count because the loop below submits exactly one
            // pooled task per row.
            if (cursor != null && cursor.getCount() > 0) {
                // 数据库中抓到发现网址不为空
                // 初始化计数锁
                mLatch = new CountDownLatch(cursor.getCount());
                // The loop only submits tasks; requests run concurrently on the shared fixed pool,
                // and the wait below is where this thread blocks.
                while (cursor.moveToNext()) {
                    SiteInfo siteInfo = new SiteInfo(cursor);
                    requestSites(siteInfo);
                }
                //关闭查询的指针
                cursor.close();
                // Blocks until every request task has counted down, so the alarm check below sees
                // all updated site rows. Each task counts down once, on both its branches; if the
                // protocol call throws inside a task, the count never reaches zero and this wait
                // ends after one interval (seconds), as in the job services.
                mLatch.await(intervalHigh, TimeUnit.SECONDS);
                // for循环执行完毕----报警机制
                SiteAlarm siteAlarm = new SiteAlarm(highPriority,
                        mPreferences, this.getApplicationContext(),
                        mServerMonitor.mDateBaseAdapter);
                android.util.Log.d("SSS3", "testSites: 是否触发：：" + siteAlarm.isTriggerAlarm());
                // SiteAlarm decides from the priority, the preferences and the adapter, after the
                // tasks have written their site updates.
                if (siteAlarm.isTriggerAlarm()) {
                    // 明确触发闹钟
                    startAlarm(siteAlarm);
                }
            } else {
                // 查询为空
                if (cursor != null) {
                    // With no sites at this priority, no latch is created and no alarm is checked.
                    cursor.close();
                }

            }
        } else {
            // 预检查异常
            insertUnknownData();
        }
    }

    /*
     * 特殊性分析：存在线程不安全的可能：就目前的情况而言，没有可能的证明
     * function名：requestSites
     * 输入：SiteInfo
     * 输出：无
     * 功能描述：对网址进行指定协议的监测
     */
    private void requestSites(final SiteInfo siteInfo) {
        // A notification helper is made per site before the task is queued, and the task captures
        // it.
        android.util.Log.d("foreground high", "requestSites: ");
        // 创建notification的工具类
        final SiteNotification siteNotification = new SiteNotification(getApplicationContext(), mTimeout);

        // 多线程进行固定的协议请求
        ServerMonitorPlus.sRequestInServiceFixedPool.execute(new Runnable() {
            // The previous status is read from the row loaded before the request. The log is
            // inserted whatever the outcome, but the site row is updated only when both request
            // times are non-zero. For example, a site whose stored request_time is 0 gets only the
            // log row this run and takes the else branch.
            @Override
            public void run() {
                // 根据port选择协议
                UpdateStatusAbstractProtocol protocol = ProtocolFactory
                        .getProtocolEntity(siteInfo.getPort_type());

                // 获取新旧对象对比所需数据
                // 最新状态初值
                String lastStatus = siteNotification.getSiteStatus(siteInfo);

                // 发送请求，获得log
                LogInfo logInfo = protocol.accessServer(siteInfo, mTimeout,
                        mRetry);

                // 向数据库中插入log
                PublicFunction.setLog(mServerMonitor.mDateBaseAdapter,
                        logInfo.getCreate_time(), logInfo);

                // 判断log是否合理--只插入request_time不为0
                if (logInfo.getRequest_time() != 0
                        && siteInfo.getRequest_time() != 0) {

                    // 更新sites数据库
                    PublicSiteFunction.updateSiteStatus(siteInfo, PublicSiteFunction.judgeStatusCode(protocol
                                    .checkStatusByLogInfo(logInfo, siteInfo, mTimeout)),
                            logInfo.getCreate_time(), intervalHigh, mServerMonitor);

                    // 获取最新状态
                    Cursor mCursor = mServerMonitor.mDateBaseAdapter.getSiteById(siteInfo.getId());
                    // These defaults mean a failed reread leaves isChanged false, so no broadcast
                    // is sent; the latch is still counted down below.
                    SiteInfo siteInfo2 = null;
                    boolean isChanged = false;
                    String newStatus = null;
                    if (mCursor != null && mCursor.moveToFirst()) {
                        siteInfo2 = new SiteInfo(mCursor);
                        mCursor.close();
                        // 最新状态终值
                        newStatus = siteNotification
                                .getSiteStatus(siteInfo2);
                        // Compares the status before the request with the status of the freshly
                        // reread row.
                        isChanged = siteNotification.isChanged(lastStatus,
                                newStatus);

                        Log.d("BROADCAST",
                                siteInfo.getSite_name() + "last: "
                                        + lastStatus + " now: "
                                        + newStatus + " last time"
                                        + siteInfo.getRequest_time()
                                        + " now time"
                                        + siteInfo2.getRequest_time());
                    }
                    // 此处的计数锁减1
                    mLatch.countDown();
                    // The countdown comes before the broadcast, so testSites may go on to its
                    // alarm check while notifications are still being sent.
                    android.util.Log.d("SSS_3", "run: 计数锁减一");
                    // 定时广播任务的实现
                    if (mPreferences.getBoolean("use_notifications_data",
                            false) && isChanged) {
                        // siteInfo2 is non-null here, because isChanged can only be true when the
                        // reread succeeded.
                        String notification_content = siteNotification
                                .makeStatusString(siteInfo2, newStatus);
                        String notification_target = siteNotification
                                .getSiteIdAndName(siteInfo2.getId(),
                                        siteInfo2.getSite_name());
                        String notification_ringtone = null;
                        // The ringtone from "notification_ringtone" is passed only when a ringtone
                        // name is stored; otherwise it stays null.
                        if (mPreferences.getString(
                                "notification_ringtone_name", null) != null) {
                            notification_ringtone = mPreferences
                                    .getString("notification_ringtone",
                                            null);
                        }

                        NotificationInfo notificationInfo = new NotificationInfo(
                                notification_ringtone,
                                notification_content, notification_target);

                        // 实体类向广播传输时使用
                        Intent intent2 = new Intent();
                        Bundle broadcastBundle = new Bundle();
                        broadcastBundle
                                .putSerializable("notification_info", notificationInfo);
                        intent2.setAction("com.telmelio.servermonitorplus.STATUSRECEIVE");
                        intent2.putExtras(broadcastBundle);
                        // The explicit class delivers the broadcast straight to StatusReceive, in
                        // addition to the action set above.
                        intent2.setClass(MonitorServiceHighPriority.this, StatusReceive.class);
                        sendBroadcast(intent2);
                    }

                } else {
                    // 如果log异常
                    // 计数锁异常时计数
                    mLatch.countDown();
                }
            }

        });
    }

    /*
     * 特殊性分析：存在线程不安全的可能：就目前的情况而言，没有可能的证明
     * function名：startAlarm
     * 输入：alert相关信息
     * 输出：无
     * 功能描述：触发报警机制
     */
    private void startAlarm(SiteAlarm alarmInstance) {
        // 播放震铃提醒
        AlarmInfo alarmInfo = new AlarmInfo();
        // The defaults are 300000 for duration and 60 for mute time when the settings were never
        // saved.
        alarmInfo.setPriority(highPriority);
        alarmInfo.setAlarmContent(alarmInstance.getAlarmContent());
        alarmInfo.setRingtone(mPreferences.getString("high_alarm_ringtone",
                null));
        alarmInfo.setContinueRing(mPreferences.getInt(
                "high_alarm_duration_data",
                300000));
        alarmInfo.setMuteTime(mPreferences.getInt("high_alarm_mute_data",
                60));
        // Intent 传输数据
        Bundle alarmBundle = new Bundle();
        alarmBundle.putSerializable("alarmInfo", alarmInfo);
        Intent intent = new Intent(this, AlarmClockActivity.class);
        intent.putExtras(alarmBundle);
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /*
     * 特殊性分析：存在线程不安全的可能：就目前的情况而言，没有可能的证明
     * function名：getPreviousStatus
     * 输入：SiteInfo类结构的一个instance的引用
     * 输出：网址根据最新的log判断的结果
     * 功能描述：根据参数siteInfo返回一个代表状态的String
     */
    public String getPreviousStatus(SiteInfo siteInfo,
                                    ServerMonitorPlus database) {
        // Returns the empty string when the site has no log rows.
        String status = "";
        Cursor cursor = database.mDateBaseAdapter.getLogByNum(
                siteInfo.getId(), 2);
        // Requests up to two logs for the site and judges the row the cursor holds last.
        if (cursor.moveToLast()) {
            LogInfo info = new LogInfo(cursor);
            cursor.close();
            status = ProtocolFactory.getProtocolEntity(siteInfo.getPort_type())
                    .checkStatusByLogInfo(info, siteInfo, mTimeout);
        } else {
            cursor.close();
        }
        return status;
    }


    /*
     * 特殊性分析：存在线程不安全的可能：就目前的情况而言，没有可能的证明
     * function名：checkPreCheckSites
     * 输入：无
     * 输出：int
     * 功能描述：请求预检查网址并返回其状态
     */
    private int checkPreCheckSites() {
        // Only the first pre-check row is used, even if several sites are marked for pre-check.
        Cursor cursor = mServerMonitor.mDateBaseAdapter
                .getPrecheckSitesByMonitoring();
        if (cursor != null && cursor.moveToFirst()) {
            SiteInfo siteInfo = new SiteInfo(cursor);
            cursor.close();
            UpdateStatusAbstractProtocol protocol = ProtocolFactory
                    .getProtocolEntity(siteInfo.getPort_type());
            LogInfo logInfo = protocol.accessServer(siteInfo, mTimeout,
                    mRetry);
            // As in requestSites, the log is stored before the site row is updated.
            PublicFunction.setLog(mServerMonitor.mDateBaseAdapter,
                    logInfo.getCreate_time(), logInfo);
            // 更新sites数据库
            PublicSiteFunction.updateSiteStatus(siteInfo, PublicSiteFunction.judgeStatusCode(protocol
                            .checkStatusByLogInfo(logInfo, siteInfo, mTimeout)),
                    logInfo.getCreate_time(), interval, mServerMonitor);
            // 获取最新状态
            Cursor mCursor = mServerMonitor.mDateBaseAdapter.getSiteById(siteInfo.getId());
            if (mCursor != null && mCursor.moveToFirst()) {
                SiteInfo siteInfoNew = new SiteInfo(mCursor);
                mCursor.close();
                String successOrFail = protocol.getStatus(siteInfoNew, null,
                        mTimeout).isNormal();
                // Maps the protocol's status string of the reread row onto the three
                // PRE_CHECK_STATUS constants.
                if (successOrFail.equals("normal")) {
                    return PRE_CHECK_STATUS_NORMAL;
                } else if (successOrFail.equals("false")) {
                    return PRE_CHECK_STATUS_ERROR;
                } else if (successOrFail.equals("unknown")) {
                    return PRE_CHECK_STATUS_UNKNOWN;
                }
            } else if (mCursor != null) {
                mCursor.close();
            }
        }
        // Returns -1, the same value as PRE_CHECK_INITIAL_VALUE, when no pre-check site exists,
        // the reread fails, or the status string is none of the three. testSites treats any result
        // other than NORMAL as failure, so with no pre-check site configured, every run writes
        // placeholder logs and probes nothing.
        return -1;
    }

    /*
     * 特殊性分析：存在线程不安全的可能：就目前的情况而言，没有可能的证明
     * function名：insertUnknownData
     * 输入：无
     * 输出：无
     * 功能描述：如果网络4G错误或连接不可达，向所有站点的log表中插入一条数据
     */
    private void insertUnknownData() {
        // After moveToFirst, each pass builds the entry from the current row before advancing; the
        // last moveToNext moves past the end and returns false, which the count-bounded loop never
        // reads.
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
        if (cursor != null && cursor.moveToFirst()) {
            // An exception stops the remaining inserts, but the cursor is still closed below.
            try {
                for (int i = 0; i < cursor.getCount(); i++) {
                    SiteInfo siteInfo = new SiteInfo(cursor);
                    cursor.moveToNext();
                    long create_time = System.currentTimeMillis();
                    int sites_id = siteInfo.getId();
                    // Placeholder log: message "0", current time as create_time, and zeros or
                    // empty strings in the other fields.
                    String message = "0";
                    // 插入时以后网址不相应，或者网络未连接
                    LogInfo logInfo = new LogInfo(0, sites_id, message, 0, 0,
                            create_time, "", 0, "", 0);
                    mServerMonitor.mDateBaseAdapter.insertLog(logInfo);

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

    /*
     * 特殊性分析：存在线程不安全的可能：就目前的情况而言，没有可能的证明
     * function名：networkUnAvailibleOperation
     * 输出：int
     * 功能描述：判断当前网络是否可用，不可用时向所有站点插入一条log并返回-1
     */
    private int networkUnAvailibleOperation() {
        if (!IsInternet.isNetworkAvalible(this)) {
            // NO_NETWORK is static and rises only to 1.
            if (NO_NETWORK < 1) {
                NO_NETWORK++;
            }
            // Unknown logs are written here, so the caller only needs to return.
            insertUnknownData();
            return -1;
        }
        return 0;

    }

    /*
     * function名：destroyTimerTask
     * 输出：无
     * 功能描述：释放wakelock
     */
    private void destroyTimerTask() {
        // Takes the instance lock, then the class lock; acquireWakeLock takes only the class lock.
        synchronized (this) {
            synchronized (MonitorServiceHighPriority.class) {
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    try {
                        mWakeLock.release();
                        // Nulls the lock only when its count reaches zero, so the next acquire
                        // creates a fresh one. Example: two overlapping runs acquire it twice
                        // (count 2); the first release leaves count 1 and keeps the lock, and the
                        // second empties it and clears it.
                        if (!mWakeLock.isHeld()) {
                            mWakeLock = null;
                        }
                    } catch (Exception ce) {
                        ce.printStackTrace();
                    }

                }
            }
        }

    }

    public void judgeRequestPeriod() {
        // Times are seconds since midnight. Example window 28800 to 64800 (08:00 to 18:00): at
        // 12:30:15, now is 45015, so the run proceeds.
        int startTime = mPreferences.getInt("high_priority_request_period_start_time_data", 0); // 默认从零点开始
        int endTime = mPreferences.getInt("high_priority_request_period_end_time_data", 86340); // 默认到二十三点五十九分终止

        //判断的标准全部换算成了s，从零点开始设置时间
        mIsHighPeriod = isTimeOutOrNot(startTime, endTime);
        Log.d("judgePriority", "" + mIsHighPeriod);
    }

    /**
     * Both bounds are inclusive. A window with start greater than end, such as one crossing
     * midnight, matches no time of day.
     */
    public boolean isTimeOutOrNot(int startTime, int endTime) {
        Calendar mCalendar = Calendar.getInstance();
        //获取此时的小时分钟和秒
        int hour = mCalendar.get(mCalendar.HOUR_OF_DAY);
        int minute = mCalendar.get(mCalendar.MINUTE);
        int seconds = mCalendar.get(mCalendar.SECOND);

        // Seconds since local midnight, from 0 to 86399.
        int nowTimes = hour * 60 * 60 + minute * 60 + seconds;
        Log.d("lololo", "hour:" + hour
                + "minute:" + minute + "second:" + seconds + "  high");
        //和周期的开始结束时间比较，判断之后返回结果
        return nowTimes >= startTime && nowTimes <= endTime;
    }

    /**
     * Shortens the delay only when now is before the window start and the gap is smaller than the
     * interval; after the window ends, the full interval is returned unchanged.
     */
    int judgeCircle(int startTime, int intervalHigh, Calendar mCalendar) {
        Calendar now = Calendar.getInstance();
        //获取此时的小时分钟和秒
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int seconds = now.get(Calendar.SECOND);

        int nowTimes = hour * 60 * 60 + minute * 60 + seconds;
        if (nowTimes < startTime) {
            if ((startTime - nowTimes) < intervalHigh) {
                intervalHigh = startTime - nowTimes;
            }
        }
        return intervalHigh;
    }
}
