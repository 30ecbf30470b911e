/*
 * Takes a broadcast carrying a serialized NotificationInfo and, when preferences allow it, posts
 * that notification through NotificationUtils and then sends an in-app "refresh" broadcast. The
 * public constants give senders the extra key, a notification id and the broadcast action.
 * isSetNotification reads preferences through mContext, so it depends on onReceive having set that
 * field first.
 */
package com.telmelio.servermonitorplus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.entity.NotificationInfo;
import com.telmelio.servermonitorplus.util.Log;
import com.telmelio.servermonitorplus.util.NotificationUtils;

public class StatusReceive extends BroadcastReceiver {

    public static final String NOTIFICATION_INFO = "notification_info";
    public static final int ERROR_SITE_NOTI_ID = 1;
    public static final String STATUS_BROADCAST = "com.telmelio.servermonitorplus.STATUSRECEIVE";
    private Context mContext;
    private SharedPreferences mSaveDataPref;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Bundle bundle = intent.getExtras();
        // The intent must carry extras with a NotificationInfo under NOTIFICATION_INFO. It is read
        // before the preference check.
        NotificationInfo notificationInfo = (NotificationInfo) bundle.getSerializable(NOTIFICATION_INFO);
        if (isSetNotification()) {

            NotificationUtils notificationUtils = new NotificationUtils(context);
            notificationUtils.sendNotification(notificationInfo);
            Log.i("receive broadcast");
            Intent startIntent = new Intent();
            startIntent.setAction("refresh");
            // LocalBroadcastManager delivers only to receivers registered with it inside this app
            // process.
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(startIntent);
        }
    }

    public boolean isSetNotification() {
        mSaveDataPref = mContext.getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
        boolean isExitStatusAppWork = mSaveDataPref.getBoolean("exit_status", false);
        boolean isExitAppWork = mSaveDataPref.getBoolean("exit_reminder_data", false);
        // Notifications are sent unless exit_status is true and exit_reminder_data is false. Both
        // true still notifies, and exit_status false always notifies.
        if (!isExitStatusAppWork || isExitAppWork) {
            return true;
        }
        return false;
    }

}
