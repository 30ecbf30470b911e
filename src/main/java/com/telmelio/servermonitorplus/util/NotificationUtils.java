/*
 * Posts the app's status notification. sendNotification makes sure the notification channel exists
 * on Android 8.0 and later, builds the notification from a NotificationInfo, and posts it. The
 * NotificationManager is looked up once and cached. The built notification opens the main activity
 * when tapped. Every call posts under the same ID, so a new notification replaces the one already
 * shown.
 */
package com.telmelio.servermonitorplus.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.entity.NotificationInfo;

public class NotificationUtils extends ContextWrapper {
    public static final String CHANNEL_ID = "servermonitorplus_channel_1";
    public static final String CHANNEL_NAME = "servermonitorplus_channel_name_1";

    private Context mContext;
    private NotificationManager mManager;

    public NotificationUtils(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Creating a channel that already exists with the same values does nothing, so this is safe to
     * call before every notification.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        // Register the channel with the system
        NotificationManager notificationManager = getManager();
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Lazily fetches the system NotificationManager and caches it for later calls on this
     * instance.
     */
    private NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    /**
     * Builds a notification with the fixed channel ID. A null ringtone falls back to the default
     * sound, vibration and lights. A null content leaves out the title and text, and the
     * notification is then not auto-cancelled.
     */
    private Notification createNotification(NotificationInfo notificationInfo) {

        // Constructs a builder for a notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

        String content = notificationInfo.getNotificationContent();
        String notificationSound = notificationInfo.getRingtone();
        String notificationTitle = notificationInfo.getNotificationTitle();

        // Notification Sound
        if (notificationSound != null) {
            mBuilder.setSound(Uri.parse(notificationSound));
        } else {
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        }

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

        // Notification text
        if (content != null) {
            // auto-cancel the notification when clicked
            mBuilder.setAutoCancel(true);
            // for expandable text view
            if (DeviceInfo.getSysVersion() >= 16) {
                // Sets the title and text both on the collapsed view and on the BigTextStyle, so
                // long content can be read in full when the notification is expanded.
                style.setBigContentTitle(notificationTitle);
                mBuilder.setContentTitle(notificationTitle);
                mBuilder.setContentText(content);
                style.bigText(content);
                mBuilder.setStyle(style);
            } else {
                mBuilder.setContentTitle(notificationTitle);
                mBuilder.setContentText(content);
            }
        }

        // Notification Icon
        mBuilder.setSmallIcon(R.drawable.ic_status_bar_app);
        // The stream is closed automatically. The only checked exception comes from that close,
        // after decoding has finished.
        try (InputStream logoStream = mContext.getResources().openRawResource(R.drawable.ic_logo)) {
            mBuilder.setLargeIcon(BitmapFactory.decodeStream(logoStream));
        } catch (IOException e) {
            // Closing the stream failed; the large icon is already set
        }

        // Creates the PendingIntent
        Intent notifyIntent = new Intent(mContext, ServerMonitorPlusActivity.class);

        // Request code 0 with the same intent gives the same PendingIntent on each call.
        // FLAG_IMMUTABLE keeps the receiver from changing the intent.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(
                mContext,
                0,
                notifyIntent,
                PendingIntent.FLAG_IMMUTABLE
        );

        // Sets the content Intent for the notification
        mBuilder.setContentIntent(notifyPendingIntent);
        // Notification ready, returns
        return mBuilder.build();
    }

    /**
     * Posts under the fixed ID 1, so each call replaces the notification already shown instead of
     * adding another.
     */
    public void sendNotification(NotificationInfo notificationInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        getManager().notify(1, createNotification(notificationInfo));
    }
}
