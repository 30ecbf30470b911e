/*
 * Runs one monitoring pass per start on a background thread, and on the calling thread schedules
 * its own next start as an exact alarm broadcast. The pass takes a static partial wake lock and
 * checks that the current second of the day lies inside the configured request window. Inside the
 * window it refreshes each monitored site's error mark, removes the error notification when no
 * site is in error, and probes the priority-2 sites. Each probe runs on a shared pool and counts
 * down a latch that testSites awaits before deciding whether to open the alarm screen. The wake
 * lock is released at the end of every pass and again in onDestroy.
 */
package com.telmelio.servermonitorplus.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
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

public class MonitorServiceNormalPriority extends Service {
    /**
     * Capped at 1, because networkUnAvailibleOperation increments it only while it is below 1.
     */
    private static int NO_NETWORK;
    /**
     * Static, so every instance of the service shares one lock. acquireWakeLock creates it only
     * when it is null, and destroyTimerTask sets it back to null after releasing it.
     */
    private static PowerManager.WakeLock mWakeLock = null;
    private Calendar mCalendar;
    /**
     * Priority value that selects the sites to probe, tags the AlarmInfo and configures SiteAlarm.
     */
    private int normalPriority = 2;
    /**
     * Seconds until the next start, as computed by setAlarm after the judgeCircle adjustment.
     * testSites also uses it as the upper bound of the latch wait, and it is passed on to
     * updateSiteStatus.
     */
    private int intervalNormal;
    private AlarmManager am;
    private Intent mIntent;
    private PendingIntent mPendingIntent;

    /**
     * Result of judgeRequestPeriod; the pass does any work only when this is true.
     */
    private boolean mIsNormalPeriod = false;

    /**
     * Connection timeout in milliseconds, with a default of 30000. testSites reads it again so
     * that a changed setting applies to the next pass.
     */
    private int mTimeout;
    private ServerMonitorPlus mServerMonitor;
    private SharedPreferences mPreferences;
    private int mRetry;
    /**
     * Created anew in each testSites call, sized to that pass's site count.
     */
    private CountDownLatch mLatch;
    /**
     * Return codes of checkPreCheckSites. Its literal returns -1, 1, 2 and 3 match these values.
     */
    public static final int PRE_CHECK_INITIAL_VALUE = -1;
    public static final int PRE_CHECK_STATUS_UNKNOWN = 1;
    public static final int PRE_CHECK_STATUS_ERROR = 2;
    public static final int PRE_CHECK_STATUS_NORMAL = 3;



    @Override
    public void onCreate() {
        super.onCreate();
        // The application object supplies mDateBaseAdapter, the database access used throughout.
        mServerMonitor = ((ServerMonitorPlus) getApplicationContext());
        mPreferences = getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
        mTimeout = mPreferences.getInt("connection_timeout_data", 30000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The pass runs off the main thread because it makes blocking network requests and waits
        // on the latch.
        Runnable runnable = () -> {
            acquireWakeLock();
            judgeRequestPeriod();

            if (mIsNormalPeriod) {

                updateMarkErrorInSite();
                isCancelErrorNotification();
                try {
                    testSites();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            // Runs whether or not the pass was inside the window, so the lock never outlives a
            // pass that held it.
            this.destroyTimerTask();
        };
        Thread thread = new Thread(runnable);
        thread.start();
        // The next start is scheduled right away, independent of the thread. Monitoring therefore
        // keeps ticking even outside the window or when the pass fails.
        setAlarm();
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    /**
     * Derives each monitored site's status through its protocol's getStatus and stores it as the
     * site's error mark.
     */
    private void updateMarkErrorInSite(){
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
        if (cursor != null && cursor.getCount() > 0) {
            SiteInfo siteInfo = null;
            while (cursor.moveToNext()) {
                siteInfo = new SiteInfo(cursor);
                String protocol = siteInfo.getPort_type();
                UpdateStatusAbstractProtocol protocolCurrent = ProtocolFactory.getProtocolEntity(protocol);
                String normal = protocolCurrent.getStatus(siteInfo, null, mTimeout).isNormal();
                // "normal" passes true and "false" passes false. Any other string, such as
                // "unknown", leaves the mark as it was.
                if (normal.equals("normal")) {
                    mServerMonitor.mDateBaseAdapter.markSiteErrorOrNot(siteInfo.getId(),true);
                } else if (normal.equals("false")) {
                    mServerMonitor.mDateBaseAdapter.markSiteErrorOrNot(siteInfo.getId(),false);
                }
            }
            cursor.close();
        } else if (cursor != null){
            cursor.close();
        }
    }

    /**
     * Removes the error notification only when no monitored site is currently in error.
     */
    private void isCancelErrorNotification(){
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getErrorSitesByMonitoring();
        if (cursor != null){
            if (cursor.getCount() == 0){
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null){
                    // From Android O the whole channel is deleted; on earlier versions
                    // notification id 1 is cancelled.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        notificationManager.deleteNotificationChannel("servermonitorplus_channel_1");
                    } else {
                        notificationManager.cancel(1);
                    }
                }
            }
            cursor.close();
        }
    }



    /**
     * The start time is read as seconds of the day and the interval as seconds (default 300).
     * judgeCircle may shorten the interval, and the result sets when the next broadcast fires.
     */
    private void setAlarm() {
        int mStartTime = mPreferences.getInt("normal_priority_request_period_start_time_data", 0);
        intervalNormal = mPreferences.getInt("normal_priority_request_status_interval_data", 300);
        int intervalAJudge;
        Calendar nowCalendar = Calendar.getInstance();
        intervalAJudge = judgeCircle(mStartTime, intervalNormal, nowCalendar);
        intervalNormal = intervalAJudge;
        Log.d("judgePriority", "setAlarm: " + normalPriority);
        Log.d("judgePriority", "setAlarm: " + intervalNormal);

        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // Example: with an interval of 300 the alarm is set 300 seconds from now.
        mCalendar.add(Calendar.SECOND, intervalNormal);

        mIntent = new Intent("com.telmelio.servermonitorplus.MonitorServiceNormalPriority");
        // Request code 2 and the same action give the same PendingIntent on every call, which lets
        // onDestroy cancel it with am.cancel.
        mPendingIntent = PendingIntent.getBroadcast(this, 2, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am = (AlarmManager) getSystemService(ALARM_SERVICE);
        PublicFunction.setExactAlarmCompat(mCalendar.getTimeInMillis(), mPendingIntent, intervalNormal, am);


    }

    @Override
    public IBinder onBind(Intent paramIntent) {
        return null;
    }




    @Override
    public void onDestroy() {
        android.util.Log.d("foreground normal", "onDestroy: ");
        super.onDestroy();
        // Cancels the pending next start, then releases the wake lock if this service still holds
        // it.
        am.cancel(mPendingIntent);
        this.destroyTimerTask();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Toast.makeText(this, "Low memory", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        Log.d("shunxu", "onStart");
    }




    /**
     * Acquires only when no lock exists yet. If a previous pass left one in place, the method
     * returns early, so at most one acquire is outstanding against destroyTimerTask's single
     * release.
     */
    private void acquireWakeLock() {
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, "myService");
            android.util.Log.d("锁", "acquireWakeLock:是否使用 ");
        } else return;
        mWakeLock.acquire();
    }


    /**
     * Synchronized on the service instance; destroyTimerTask locks the same monitor.
     */
    private synchronized void testSites() throws InterruptedException {
        android.util.Log.d("foreground normal", "testSites2: ");

        mTimeout = mPreferences.getInt("connection_timeout_data", 30000);
        mRetry = mPreferences.getInt("reconnect_tries_data", 0);
        // Nothing is probed when there is no network or the pre-check site is not normal. Every
        // monitored site gets an "unknown" log row instead. When the network is down,
        // networkUnAvailibleOperation has already inserted that batch, so it is not inserted again.
        if (this.networkUnAvailibleOperation() == -1) {
            return;
        }
        // When no pre-check site is configured, checkPreCheckSites returns -1, so this branch logs
        // unknown and nothing is probed.
        if (checkPreCheckSites() != PRE_CHECK_STATUS_NORMAL) {
            this.insertUnknownData();
            return;
        }
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getSitesByPriority(normalPriority);


        // If no site has this priority, the method returns before the alarm evaluation.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return;
        }
        // One count per site of this priority. Each pool task counts down once, on either of its
        // return paths. await blocks until every request has finished, or one interval (seconds)
        // has passed, so the alarm evaluation below sees all the fresh statuses.
        mLatch = new CountDownLatch(cursor.getCount());
        while (cursor.moveToNext()) {
            SiteInfo siteInfo = new SiteInfo(cursor);
            this.requestSites(siteInfo);
        }
        cursor.close();
        // If the timeout expires, await returns even though some counts remain, and the evaluation
        // then uses whatever statuses were already written.
        mLatch.await(intervalNormal, TimeUnit.SECONDS);

        // SiteAlarm decides from the stored state of this priority's sites whether the alarm
        // screen should open.
        SiteAlarm alarmClock = new SiteAlarm(normalPriority, mPreferences, this.getApplicationContext(), mServerMonitor.mDateBaseAdapter);
        if (alarmClock.isTriggerAlarm()) {
            startAlarm(alarmClock);
        }
    }

    /**
     * Writes one all-zero LogInfo, stamped with the current time, for every monitored site.
     */
    private void insertUnknownData() {
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
        if (cursor != null && cursor.moveToFirst()) {
            try {
                // moveToFirst has already positioned the cursor, so each iteration reads the
                // current row first and then advances.
                for (int i = 0; i < cursor.getCount(); i++) {
                    SiteInfo siteInfo = new SiteInfo(cursor);
                    cursor.moveToNext();
                    long logTime = System.currentTimeMillis();
                    int siteId = siteInfo.getId();
                    LogInfo log = new LogInfo(0, siteId, "0", 0, 0, logTime, "", 0, "", 0);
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
     * The notification helper is built on the calling thread. The request itself runs on the
     * shared fixed pool, so sites are probed in parallel up to that pool's size.
     */
    private void requestSites(SiteInfo siteInfo) {
        android.util.Log.d("foreground normal", "requestSites: ");
        SiteNotification siteNotification = new SiteNotification(getApplicationContext(), mTimeout);
        ServerMonitorPlus.sRequestInServiceFixedPool.execute(() -> {
            String currentStatus = null;
            String previousStatus = null;
            UpdateStatusAbstractProtocol protocol = ProtocolFactory.getProtocolEntity(siteInfo.getPort_type());
            // The status is captured before the request so it can be compared with the stored
            // status after the update.
            previousStatus = siteNotification.getSiteStatus(siteInfo);
            android.util.Log.d("notification", "previouStatus" + previousStatus);
            LogInfo logNew = protocol.accessServer(siteInfo, mTimeout, mRetry);

            // The log row is saved first, and the site's status is then updated from that same
            // log.
            PublicFunction.setLog(mServerMonitor.mDateBaseAdapter, logNew.getCreate_time(), logNew);
            PublicSiteFunction.updateSiteStatus(siteInfo, PublicSiteFunction.judgeStatusCode(protocol.checkStatusByLogInfo(logNew, siteInfo, mTimeout)), logNew.getCreate_time(), intervalNormal, mServerMonitor);
            // The before/after comparison and any notification happen only when both the new log
            // and the site have a nonzero request time. Otherwise execution falls through to the
            // single countDown at the end.
            if (logNew.getRequest_time() != 0 && siteInfo.getRequest_time() != 0) {
                boolean isChanged = false;
                SiteInfo siteAfter = null;
                Cursor cursor = mServerMonitor.mDateBaseAdapter.getSiteById(siteInfo.getId());
                if (cursor != null && cursor.moveToFirst()) {
                    siteAfter = new SiteInfo(cursor);
                    cursor.close();
                    currentStatus = siteNotification.getSiteStatus(siteAfter);
                    android.util.Log.d("notification", "currentStatus" + currentStatus);

                    isChanged = siteNotification.isChanged(previousStatus, currentStatus);
                    android.util.Log.d("notification", "isChanged" + isChanged);
                }

                // The count is released before the notification is built, so the wait in testSites
                // does not include the broadcast.
                mLatch.countDown();
                android.util.Log.d("SSS_2", "run: 计数锁减一");

                boolean isUse = mPreferences.getBoolean("use_notifications_data", false);
                // isChanged can only be true when siteAfter was read above, so siteAfter is
                // non-null here.
                if (isUse && isChanged) {
                    String msg = siteNotification.makeStatusString(siteAfter, currentStatus);
                    String title = siteNotification.getSiteIdAndName(siteAfter.getId(), siteAfter.getSite_name());
                    String toneUri = null;
                    // A ringtone URI is used only when a ringtone name is stored. Otherwise the
                    // notification carries a null tone.
                    if (mPreferences.getString("notification_ringtone_name", null) == null) {
                        toneUri = null;
                    } else {
                        toneUri = mPreferences.getString("notification_ringtone", null);
                    }
                    NotificationInfo notificationInfo = new NotificationInfo(toneUri, msg, title);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("notification_info", notificationInfo);
                    intent.setAction("com.telmelio.servermonitorplus.STATUSRECEIVE");
                    intent.putExtras(bundle);
                    // Setting the class explicitly delivers the broadcast to StatusReceive.
                    intent.setClass(MonitorServiceNormalPriority.this, StatusReceive.class);
                    sendBroadcast(intent);

                }
                return;
            }
            // every finished request releases one count of the latch awaited in testSites
            mLatch.countDown();
        });
    }

    /**
     * Fills AlarmInfo from the preferences, with a default duration of 300000 and a default mute
     * of 60. It then opens AlarmClockActivity.
     */
    private void startAlarm(SiteAlarm alarmClock) {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setPriority(normalPriority);
        alarmInfo.setAlarmContent(alarmClock.getAlarmContent());
        alarmInfo.setRingtone(mPreferences.getString("normal_alarm_ringtone", null));
        alarmInfo.setContinueRing(mPreferences.getInt("normal_alarm_duration_data", 300000));
        alarmInfo.setMuteTime(mPreferences.getInt("normal_alarm_mute_data", 60));
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarmInfo", alarmInfo);
        Intent intent = new Intent(this, AlarmClockActivity.class);
        intent.putExtras(bundle);
        // NEW_TASK is needed because the activity is started from a service context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    /**
     * Reads up to two log rows for the site and derives a status from the last one. It returns ""
     * when there are none.
     */
    public String getPreviousStatus(SiteInfo siteInfo, ServerMonitorPlus serverMonitor) {
        LogInfo logInfo = null;
        String previousStatus = "";
        Cursor cursor = serverMonitor.mDateBaseAdapter.getLogByNum(siteInfo.getId(), 2);
        if (cursor.moveToLast()) {
            logInfo = new LogInfo(cursor);
            cursor.close();
            UpdateStatusAbstractProtocol protocol = ProtocolFactory.getProtocolEntity(siteInfo.getPort_type());
            previousStatus = protocol.checkStatusByLogInfo(logInfo, siteInfo, mTimeout);
        }

        return previousStatus;
    }


    /**
     * Only the first pre-check site is used. It is probed and logged, its status is updated, and
     * it is then read back to map its status string to a code. For example, "false" yields 2.
     */
    private int checkPreCheckSites() {
        Cursor precheckSitesCursor = mServerMonitor.mDateBaseAdapter.getPrecheckSitesByMonitoring();
        if (precheckSitesCursor != null && precheckSitesCursor.moveToFirst()) {
            SiteInfo precheckSiteInfo = new SiteInfo(precheckSitesCursor);
            precheckSitesCursor.close();
            UpdateStatusAbstractProtocol protocol = ProtocolFactory.getProtocolEntity(precheckSiteInfo.getPort_type());
            LogInfo logInfo = protocol.accessServer(precheckSiteInfo, mTimeout, mRetry);
            PublicFunction.setLog(mServerMonitor.mDateBaseAdapter, logInfo.getCreate_time(), logInfo);

            PublicSiteFunction.updateSiteStatus(precheckSiteInfo, PublicSiteFunction.judgeStatusCode(protocol.checkStatusByLogInfo(logInfo, precheckSiteInfo, mTimeout)), logInfo.getCreate_time(), intervalNormal, mServerMonitor);
            Cursor siteCursor = mServerMonitor.mDateBaseAdapter.getSiteById(precheckSiteInfo.getId());
            if (siteCursor != null && siteCursor.moveToFirst()) {
                String currentStatus = null;
                SiteInfo siteInfo = new SiteInfo(siteCursor);
                siteCursor.close();
                currentStatus = protocol.getStatus(siteInfo, null, mTimeout).isNormal();
                if (currentStatus.equals("normal")) {
                    return 3;
                } else if (currentStatus.equals("false")) {
                    return 2;
                } else if (currentStatus.equals("unknown")) {
                    return 1;
                }
                // A status string outside the three known values also yields -1.
                return -1;
            }
            if (siteCursor != null) siteCursor.close();
        } else if (precheckSitesCursor != null) {
            precheckSitesCursor.close();
        }
        return -1;
    }

    /**
     * Returns 0 when online. When offline it inserts the unknown batch and returns -1.
     */
    private int networkUnAvailibleOperation() {
        if (IsInternet.isNetworkAvalible(this)) return 0;
        else {
            if (NO_NETWORK < 1) {
                NO_NETWORK += 1;
            }
            this.insertUnknownData();
            return -1;
        }
    }

    /**
     * The lock is released only while held and is then nulled, so the next acquireWakeLock creates
     * a fresh one.
     */
    private void destroyTimerTask() {
        synchronized (this) {
            if (null != mWakeLock) {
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

    /**
     * The defaults cover 0 to 86340 seconds of the day, which is 00:00:00 to 23:59:00.
     */
    public void judgeRequestPeriod() {
        int mStartTime = mPreferences.getInt("normal_priority_request_period_start_time_data", 0);
        int mStopTime = mPreferences.getInt("normal_priority_request_period_end_time_data", 86340);
        mIsNormalPeriod = isTimeOutOrNot(mStartTime, mStopTime);
        Log.d("judgePriority", "JudgeRequestPeriod:   " + mIsNormalPeriod);
    }

    /**
     * Both ends of the window are inclusive. The window does not wrap past midnight, so a start
     * later than the stop never matches.
     */
    public static boolean isTimeOutOrNot(int startTime, int stopTime) {
        boolean isTimeOut = false;
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);

        Log.d("lololo", "hour:" + hour + "minute:" + minute + "second:" + second + "  normal");
        int startSecond = startTime;
        int stopSecond = stopTime;

        // Example: 10:30:15 gives 10*3600 + 30*60 + 15 = 37815.
        int nowSecondOfDay = hour * 3600 + minute * 60 + second;

        if (nowSecondOfDay >= startSecond && nowSecondOfDay <= stopSecond) {
            isTimeOut = true;
        }

        return isTimeOut;
    }

    /**
     * Shortens the interval so that the next start lands exactly at the window start. Example:
     * with start 28800 (08:00:00), now 28700 and interval 300, the gap is 100 and 100 is returned.
     * If now is at or after the start, or the gap is at least the interval, the interval is
     * returned unchanged.
     */
    int judgeCircle(int startTime, int interval, Calendar nowCalendar) {
        int nowTimeInSecond = nowCalendar.get(Calendar.HOUR_OF_DAY) * 3600 + nowCalendar.get(Calendar.MINUTE) * 60 + nowCalendar.get(Calendar.SECOND);
        int intervalNew = interval;
        if (nowTimeInSecond < startTime) {
            int timeDifference = startTime - nowTimeInSecond;
            if (timeDifference < interval) {
                intervalNew = timeDifference;
                System.out.println(intervalNew);
            }
        }
        return intervalNew;
    }

}
