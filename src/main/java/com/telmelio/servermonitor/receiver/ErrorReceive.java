/*
 * Turns a site status-change broadcast into one status-bar notification that lists every monitored
 * site currently in a warning state. onReceive unpacks the extras, asks isSetNotification whether
 * the preferences allow alerts, then calls myNotification and sends a local "refresh" broadcast.
 * myNotification walks the monitored sites from the application's database adapter, classifying
 * each through getPreviousStatus and checkSiteStatus and rendering one localized line per site
 * with getStatusString. The broadcast site is merged into that list, and because one notification
 * id is reused each alert replaces the last. mContext is set by onReceive and must be set before
 * any helper runs.
 */
package com.telmelio.servermonitor.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.activity.ServerMonitorActivity;
import com.telmelio.servermonitor.provider.LogInfo;
import com.telmelio.servermonitor.provider.SiteInfo;
import com.telmelio.servermonitor.util.Log;

import java.util.Arrays;
import java.util.List;

public class ErrorReceive extends BroadcastReceiver {

    private Context mContext;
    private SharedPreferences mSaveDataPref;
    /**
     * Action for this receiver; the keys below name the extras onReceive reads from it.
     */
    public static final String ERROR_BROADCAST = "com.telmelio.servermonitor.ERRORRECEIVE";
    public static final String ERROR_SITE_NAME = "error_site_name";
    public static final String ERROR_LOG_STATUS = "error_log_status";
    public static final String ERROR_LOG_TIME = "error_log_time";
    public static final String SITE_MARK = "site_mark";
    public static final String SITE_STTUS = "site_status";
    public static final int ERROR_SITE_NOTI_ID = 1;
    /**
     * Site marks that pick a message template in getStatusString; ERROR_PING shares the value 1
     * with ERROR_SITE_NOTI_ID, but the two are used for unrelated purposes.
     */
    public static final int ERROR_PING = 1;
    public static final int ERROR_PORT = 2;
    public static final int ERROR_WEBSITE = 0;
    public static final String ERROR_SITE_PORT = "error_site_port";
    public static int NOTIFICATION_NUM = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because isSetNotification, myNotification and getStatusString all read
        // resources and preferences through it.
        mContext = context;

        String siteName = intent.getStringExtra(ERROR_SITE_NAME);
        String logStatus = intent.getStringExtra(ERROR_LOG_STATUS);
        String logTime = intent.getStringExtra(ERROR_LOG_TIME);
        // A missing port extra falls back to 1, a missing mark to the website template, and a
        // missing status to 1, which getStatusString renders as an error.
        int sitePort = intent.getIntExtra(ERROR_SITE_PORT,
                ErrorReceive.ERROR_PING);
        int siteMark = intent.getIntExtra(SITE_MARK, ERROR_WEBSITE);
        int siteStatus = intent.getIntExtra(SITE_STTUS, 1);

        // A status code of "0" is blanked so the message shows no code rather than a literal zero.
        if (logStatus.equals("0")) {
            logStatus = "";
        }

        // The local "refresh" broadcast goes out only when the notification is shown, so listeners
        // are not told about suppressed alerts.
        if (isSetNotification()) {
            myNotification(siteMark, siteName, logStatus, logTime, sitePort,
                    siteStatus);
            Log.i("receive broadcast");
            Intent refresh = new Intent();
            refresh.setAction("refresh");
            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
                    .getInstance(mContext.getApplicationContext());
            mLocalBroadcastManager.sendBroadcast(refresh);
        }
    }

    /*
     * to check it whether can send notification
     */
    public boolean isSetNotification() {
        // Alerts are suppressed only when "exit_status" is true and "exit_reminder_data" is false;
        // for example exit true with reminder true still returns true, and exit false always
        // returns true.
        mSaveDataPref = mContext.getSharedPreferences(
                "com.telmelio.servermonitor", 0);
        boolean isExit = mSaveDataPref.getBoolean("exit_status",
                false);
        boolean isExitReminder = mSaveDataPref.getBoolean(
                "exit_reminder_data", false);

        if (isExit && !isExitReminder) {
            return false;
        }

        return true;
    }

    /**
     * show the notification to the user
     *
     * @param siteName
     * @param logStatus
     * @param logTime
     */
    private void myNotification(int siteMark, String siteName, String logStatus,
            final String logTime, int sitePort, int siteStatus) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext);
        // The ringtone choice is read from the same preference file that isSetNotification uses.
        mSaveDataPref = mContext.getSharedPreferences(
                "com.telmelio.servermonitor", 0);
        Log.e("mSaveDataPref-----------------" + mSaveDataPref);

        String titleText;
        // logTime arrives as a string extra and is converted to a number here because the
        // templates take it as a numeric argument.
        String errorInfo = getStatusString(siteMark, siteName, logStatus,
                Integer.valueOf(logTime), sitePort, siteStatus);

        mBuilder.setAutoCancel(true);

        Log.e("mSaveDataPref", mSaveDataPref + "---------------");
        String notificationRingtoneName = mSaveDataPref.getString(
                "notification_ringtone_name", null);
        Log.e("notificationRingtoneTitleName", notificationRingtoneName
                + "---------------");
        // When a ringtone name is stored, only the stored ringtone URI is used as the sound and no
        // defaults are applied; when no name is stored, DEFAULT_ALL enables the system sound,
        // vibration and lights.
        if (notificationRingtoneName != null) {
            String notificationRingtoneName1 = mSaveDataPref.getString(
                    "notification_ringtone",
                    null);
            Log.e("ringtone", notificationRingtoneName1 + "---------------");
            if (notificationRingtoneName1 != null) {
                Uri ringtone = Uri.parse(notificationRingtoneName1);
                mBuilder.setSound(ringtone);
            }
        } else {
            mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }

        ServerMonitor serverMonitor = (ServerMonitor) mContext
                .getApplicationContext();
        // find all sites that should be monitored.
        Cursor c = serverMonitor.mDateBaseAdapter.getSitesByMonitoring();

        int sitesCount = c.getCount();
        Log.i("StatusReceive", "sitesCount" + sitesCount);

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

        /**
         * check the status of sites.
         */
        int[] siteIsNormal = new int[1];

        // Both arrays are sized to the number of monitored sites, so errorSitesCount can never
        // index past them.
        String[] errorSitesInfo = new String[sitesCount];
        String[] errSitesName = new String[sitesCount];
        int errorSitesCount = 0;

        c.moveToFirst();
        for (int i = 0; i < sitesCount; i++) {
            SiteInfo siteInfo = new SiteInfo(c);
            // Sites with a request time of 0 are skipped, so they never appear in the summary.
            if (siteInfo.getRequest_time() != 0) {
                String status = siteInfo.getStatus_code();
                // A fresh one-element array per site receives the normal/error flag that
                // checkSiteStatus writes, and that flag later chooses the error or recovery
                // template.
                siteIsNormal = new int[1];

                int preStatus = getPreviousStatus(
                        siteInfo, serverMonitor);
                Boolean isWarning = checkSiteStatus(serverMonitor, siteInfo,
                        preStatus, siteIsNormal);
                Cursor log = serverMonitor.mDateBaseAdapter
                        .getLogBySiteId(siteInfo.getId());

                if (isWarning) {
                    if (log != null && log.getCount() > 0) {
                        log.moveToFirst();
                        log.close();

                        if (status.equals("0")) {
                            status = "";
                        }
                        int siteMarkFor = ERROR_WEBSITE;
                        // Non-server sites keep the website template; a server whose current code
                        // is neither 1000 nor 1001 gets the ping template, and one with 1000 or
                        // 1001 gets the port template.
                        if (siteInfo.isIs_server()) {
                            if (Integer.parseInt(siteInfo
                                    .getStatus_code())
                                    != 1001
                                    && Integer.parseInt(siteInfo
                                    .getStatus_code())
                                    != 1000) {
                                siteMarkFor = ERROR_PING;
                            } else {
                                siteMarkFor = ERROR_PORT;
                            }
                        }

                        String message = getStatusString(siteMarkFor, siteInfo.getSite_name()
                                , status, siteInfo.getRequest_time(),
                                siteInfo.getServer_port(), siteIsNormal[0]);

                        // Only warning sites that also have log rows are added, so errorSitesCount
                        // counts those sites alone.
                        errorSitesInfo[errorSitesCount] = message;
                        errSitesName[errorSitesCount] = siteInfo.getSite_name();
                        errorSitesCount++;

                        log.close();
                    } else {
                        if (log != null) {
                            log.close();
                        }
                    }
                } else if (log != null) {
                    log.close();
                }
            }
            c.moveToNext();
        }
        c.close();

        StringBuilder errSiteNameBuilder = new StringBuilder();
        Boolean isContain = false;
        for (int i = 0; i < errorSitesCount; i++) {
            // Notes whether the site from the broadcast is already among the warning sites, so it
            // is not listed twice.
            if (errSitesName[i].equals(siteName)) {
                isContain = true;
            }
            errSiteNameBuilder.append(errSitesName[i]);
            if (i != errorSitesCount - 1) {
                errSiteNameBuilder.append(", ");
            }
        }
        // The broadcast site is appended at the end when missing; for example warning sites A and
        // B plus broadcast site C give the title "A, B, C".
        if (!isContain) {
            errSiteNameBuilder.append(", ").append(siteName);
        }
        String errorSitesName = errSiteNameBuilder.toString();

        StringBuilder errSiteInfoBuilder = new StringBuilder();
        for (int i = 0; i < errorSitesCount; i++) {
            errSiteInfoBuilder.append(errorSitesInfo[i]);
            if (i != errorSitesCount - 1) {
                errSiteInfoBuilder.append('\n');
            }
        }
        // In the same case the broadcast's own message becomes the last line, so the text holds
        // A's line, B's line, then C's line.
        if (!isContain) {
            errSiteInfoBuilder.append('\n').append(errorInfo);
        }
        String errorContext = errSiteInfoBuilder.toString();

        // With no warning sites found, the title is a space followed by the broadcast site name
        // and the text is only that site's message.
        if (errorSitesCount >= 1) {
            mBuilder.setContentTitle(errorSitesName);
            bigStyle.setBigContentTitle(errorSitesName);
            mBuilder.setContentText(errorContext);
            bigStyle.bigText(errorContext);
        } else {
            titleText = "";
            mBuilder.setContentTitle(titleText + " " + siteName);
            bigStyle.setBigContentTitle(titleText + " " + siteName);
            mBuilder.setContentText(errorInfo);
            bigStyle.bigText(errorInfo);
        }
        mBuilder.setStyle(bigStyle);
        // 通知里的小图标
        mBuilder.setSmallIcon(R.drawable.ic_status_bar_app);

        final Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ic_logo);
        mBuilder.setLargeIcon(bmp);
        // 点击通知之后需要跳转的页面
        Intent resultIntent = new Intent(mContext, ServerMonitorActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same request, so tapping
        // opens ServerMonitorActivity with the intent built here.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mContext, 0, resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr =
                (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        /**
         * mId allows you to update the notification later on.
         */
        mNotifyMgr.notify(ERROR_SITE_NOTI_ID, mBuilder.build());
    }


    /**
     * Builds "name: message" from a localized template chosen by siteMark and siteStatus, where 1
     * means error and 0 means recovered. Website templates get the status code and time, ping
     * templates only the time, and port templates the port and time. Any other mark or status
     * returns an empty string.
     */
    public String getStatusString(int siteMark, String siteName, String logStatus,
                                  long logTime, int sitePort, int siteStatus) {
        String statusString = "";
        switch (siteMark) {
            case ERROR_WEBSITE:
                if (siteStatus == 1) {
                    statusString = siteName + ": " + String.format(
                                    mContext.getString(R.string.error_website_status_change),
                            logStatus, logTime);
                } else if (siteStatus == 0) {
                    statusString = siteName + ": " + String.format(
                                    mContext.getString(R.string.normal_website_status_change),
                            logStatus, logTime);
                }
                break;
            case ERROR_PING:
                if (siteStatus == 1) {
                    statusString = siteName + ": " + String.format(
                                    mContext.getString(R.string.error_ping_status_change), logTime);
                } else if (siteStatus == 0) {
                    statusString = siteName + ": " + String.format(
                                    mContext.getString(R.string.normal_ping_status_change),
                            logTime);
                }

                break;
            case ERROR_PORT:
                if (siteStatus == 1) {
                    statusString = siteName + ": " + String.format(
                            mContext.getString(R.string.error_server_status_change),
                            sitePort, logTime);
                } else if (siteStatus == 0) {
                    statusString = siteName + ": " + String.format(
                                    mContext.getString(R.string.normal_server_status_change),
                            sitePort, logTime);
                }
                break;
        }
        return statusString;
    }

    /**
     * Classifies the site's newest log row and reports through ret[0] whether it is in error (1)
     * or normal (0). The site's normal codes come from splitting its status codes on "/". Code
     * 1001, or any code that is not 1000 and not in that list, means error and returns true; for
     * example with "200/301" a last code of 500 gives true. Code 1000 or a listed code sets ret[0]
     * to 0 and returns true only when preStatus is 1, marking a recovery. No rows or a thrown
     * exception, such as a non-numeric code, return false.
     */
    public Boolean checkSiteStatus(ServerMonitor mApplication, SiteInfo siteInfo,
                                    int preStatus, int[] ret) {
        Cursor log = null;
        try {
            log = mApplication.mDateBaseAdapter.getLogBySiteId(siteInfo
                    .getId());
            String[] status_normals = siteInfo.getStatus_codes().split("/");
            if (log.moveToLast()) {
                LogInfo logInfo = new LogInfo(log);
                log.close();
                String tmpCode = logInfo.getStatus_code();
                List<String> statusList = Arrays.asList(status_normals);
                if (Integer.parseInt(tmpCode) == 1001
                        || (Integer.parseInt(tmpCode) != 1000 && !statusList.contains(tmpCode))) {
                    ret[0] = 1;
                    return true;
                }
                if (Integer.parseInt(tmpCode) == 1000
                        || statusList.contains(tmpCode)) {
                    ret[0] = 0;
                    if (preStatus == 1) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            log.close();
        }
        return false;
    }

    /**
     * Applies the same error/normal rules as checkSiteStatus to the last row of the cursor that
     * getLogByNum returns for this site with a count of 2. It returns 1 for error, 0 for normal,
     * and -1 when the cursor is empty or an exception is caught, so checkSiteStatus reports a
     * recovery only when this returns 1.
     */
    public int getPreviousStatus(SiteInfo siteInfo, ServerMonitor mApplication) {
        Cursor log = null;
        try {
            log = mApplication.mDateBaseAdapter.getLogByNum(siteInfo
                    .getId(), 2);
            android.util.Log.e("notification", "siteInfo.getSite_name()" +
                    siteInfo.getSite_name());
            String[] status_normals = siteInfo.getStatus_codes().split("/");
            if (log.moveToLast()) {
                LogInfo logInfo = new LogInfo(log);
                log.close();

                String tmpCode = logInfo.getStatus_code();
                List<String> statusList = Arrays.asList(status_normals);
                if (Integer.parseInt(tmpCode) == 1001
                        || (Integer.parseInt(tmpCode) != 1000 && !statusList.contains(tmpCode))) {
                    return 1;
                } else if (Integer.parseInt(tmpCode) ==
                        1000
                        || statusList.contains(tmpCode)) {
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            log.close();

        }
        return -1;
    }
}
