/*
 * Shows an alarm for a site alert and lets the user delay or dismiss it. onCreate reads an
 * AlarmInfo from the intent and starts its ringtone. When the keyguard is active it draws its own
 * layout over the lock screen; otherwise it shows a system overlay dialog. Both paths stop the
 * ring and close after continueRing milliseconds. Delay stores use_mute true and a next_alarm_time
 * putOut minutes ahead, while dismiss stores use_mute false and returns to the server list. A
 * static wake lock is taken in onResume and released in onPause, and onDestroy stops any playing
 * sound.
 */
package com.telmelio.servermonitorplus.activity;

import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.entity.AlarmInfo;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmClockActivity extends AppCompatActivity {

    // Saved Preference name
    public static final String PREFS_NAME = "com.telmelio.servermonitor";

    /**
     * Static, so it outlives a single instance; acquireWakeLock creates one only when none exists,
     * and releaseWakeLock nulls it after release.
     */
    private static PowerManager.WakeLock mWakeLock;

    /**
     * Use this note reminder to notify this site error status
     */
    private TextView alarmTitle;

    private TextView alarmMessage;

    private TextView alarmDelay;

    private TextView alarmDismiss;

    private String siteMessage;

    private int sitePriority;

    /**
     * How long the alarm rings, in milliseconds, before the timers stop the sound and finish the
     * activity.
     */
    private int continueRing;

    /**
     * MediaPlayer object is used to play the ring
     */
    private MediaPlayer mp = null;

    /**
     * Timer that stops the ring after continueRing milliseconds; cancelled in onDestroy
     */
    private Timer timerStop;

    /**
     * Use "putOut" to save the current value of mute time
     */
    private int putOut;

    /**
     * Use "ring"'s value to set the ring for alarm clock ring later
     */
    public String ring;

    private Uri uri;
    /**
     * Codes passed to saveNextAlarmTime: 0 means dismiss, and any other value means delay.
     */
    private int clickDismiss = 0;
    private int clickMute = 1;


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set our window flags to pass over the lock screen
        final Window window = getWindow();
        final int flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        // These flags let the window appear above the lock screen, turn the screen on and dismiss
        // a non-secure keyguard; they are OR-ed into the existing attributes so flags already set
        // stay set.
        window.getAttributes().flags |= flags;


        //---------------------------------------------------------------------------------------
        // Add everything here to prepare the alarm: content, sound, ring time and mute time
        AlarmInfo alarmInfo = (AlarmInfo) getIntent().getSerializableExtra("alarmInfo");

        // prepare the content
        if (alarmInfo != null) {
            // If no AlarmInfo arrives, these fields keep their defaults: no sound plays and putOut
            // and continueRing stay 0, so the stop timer fires at once and the activity finishes
            // right away.
            sitePriority = alarmInfo.getPriority();
            siteMessage = alarmInfo.getAlarmContent();
            continueRing = alarmInfo.getContinueRing();
            putOut = alarmInfo.getMuteTime();
            ring = alarmInfo.getRingtone();

            //---------------------------------------------------------------------------------------
            // Run the ringtone sound; no ringtone ("silent" picked in PrioritySettings) rings nothing
            uri = ring != null ? Uri.parse(ring) : null;
            if (uri != null) {
                startMedia(uri);
            }
        }

        // If the keyguard service is unavailable, neither the layout nor the dialog is shown, and
        // nothing schedules the activity to finish.
        final KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM != null) {
            // Check whether our device is in "locked" mode
            if (myKM.inKeyguardRestrictedInputMode()) {
                setContentView(R.layout.activity_alarm_clock);

                // The current wallpaper becomes the window background, so the alert is drawn over
                // it rather than over a blank window.
                final Drawable wallpaperDrawable = WallpaperManager.getInstance(this).getDrawable();
                window.setBackgroundDrawable(wallpaperDrawable);

                // Set up the views, their listeners and the ring timeout
                findView();
                // stopRing runs after the views are set up; it schedules the automatic stop that
                // applies if the user never taps a control.
                setListener();
                stopRing();
            } else {
                createDialog(siteMessage);
            }
        }
    }

    private void findView() {

        // Set delay and dismiss controls here
        alarmDelay = findViewById(R.id.delay);
        alarmDismiss = findViewById(R.id.dismiss);

        alarmMessage = findViewById(R.id.message);
        alarmTitle = findViewById(R.id.title);
        alarmTitle.setText(getString(R.string.app_name) + " " + getString(R.string.alert));
        alarmMessage.setText(siteMessage);

        // The delay label shows putOut, the same number of minutes the delay control later adds to
        // the current time.
        alarmDelay.setText(getString(R.string.delay) + " " + putOut + " " + getString(R.string.minute));
        alarmDismiss.setText(R.string.dismiss);
    }

    private void setListener() {
        // Dismiss stops the sound, records that no delayed alarm is pending, and opens the server
        // list before finishing.
        alarmDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the ringtone
                if (mp != null) {
                    mp.stop();
                }

                // Set the ringtone status here
                saveNextAlarmTime(putOut, clickDismiss);

                // go back to server list page
                AlarmClockActivity.this.startActivity(new Intent(AlarmClockActivity.this, ServerMonitorPlusActivity.class));
                AlarmClockActivity.this.finish();
            }
        });

        // Delay stops the sound and schedules the next alarm putOut minutes ahead, then finishes
        // without opening another screen.
        alarmDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // We only stop the ringtone here
                if (mp != null) {
                    mp.stop();
                }
                saveNextAlarmTime(putOut, clickMute);
                AlarmClockActivity.this.finish();
            }
        });
    }

    /**
     * Start ring
     *
     * @param ring the ringtone URI
     */
    private void startMedia(Uri ring) {
        // prepare() is synchronous, so the sound starts before onCreate continues; any failure is
        // only printed, and the player is released and cleared.
        mp = new MediaPlayer();
        try {
            mp.setDataSource(this, ring);
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
            mp = null;
        }
    }

    /**
     * Create the dialog for immediately activate the alarm clock
     *
     * @param message alert dialog message
     */
    private void createDialog(String message) {

        // The dialog is built on the activity, whose AppCompat theme it needs (the application
        // context has none), and its window type is switched below so it can be shown outside an
        // activity window; these overlay types need the draw-over-other-apps permission.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name) + " " + getString(R.string.alert))
                .setMessage(message)
                // Add the delay as the OK button
                .setPositiveButton(getString(R.string.delay) + " " + putOut + " " + getString(R.string.minute),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (mp != null) {
                                    mp.stop();
                                }
                                // Set the ringtone status here
                                saveNextAlarmTime(putOut, clickMute);

                                dialog.dismiss();

                                AlarmClockActivity.this.finish();
                            }
                        })
                // Add the dismiss as the cancel button
                .setNegativeButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mp != null) {
                            mp.stop();
                        }
                        // Set the ringtone status here
                        saveNextAlarmTime(putOut, clickDismiss);
                        dialog.dismiss();
                        startActivity(new Intent(AlarmClockActivity.this, ServerMonitorPlusActivity.class));
                        AlarmClockActivity.this.finish();
                    }
                }).create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Do not allow the cancel dialog
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }

        // After continueRing milliseconds the task runs on the Timer's own thread. It stops the
        // sound, closes the dialog if it is still open and finishes the activity, even if the user
        // has not answered.
        timerStop = new Timer();
        timerStop.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mp != null) {
                    mp.stop();
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlarmClockActivity.this.finish();
            }
        }, continueRing);
    }

    /**
     * Sets the next alarm time
     * putOut: mute time
     */
    public void saveNextAlarmTime(int putOut, int value) {

        // Get the shared preferences and create an editor
        final SharedPreferences prefs = getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
        // Writes to the preferences file named by SettingsActivity.PREFS_NAME, not this class's
        // PREFS_NAME; apply() saves in the background.
        final SharedPreferences.Editor editor = prefs.edit();

        // If the alarm was dismissed, "use mute" will become false, or retrieve the time
        if (value == 0) {
            editor.putBoolean("use_mute", false);
            editor.apply();
        } else {
            // Get a calendar instance, set it to the appropriate time, and return its value
            final Calendar nextCalendar = Calendar.getInstance();
            // Example: with putOut 10 and delay tapped at 12:00, next_alarm_time is stored as the
            // epoch milliseconds of 12:10 and use_mute as true; a dismiss writes only use_mute
            // false and leaves any earlier next_alarm_time in place.
            nextCalendar.add(Calendar.MINUTE, putOut);
            final long nextTime = nextCalendar.getTimeInMillis();

            // Put the relevant values in the editor and apply the changes
            editor.putBoolean("use_mute", true);
            editor.putLong("next_alarm_time", nextTime);
            editor.apply();
        }
    }

    private void stopRing() {
        // Unlike the dialog timer, this one only stops the sound and finishes; it is used by the
        // lock-screen layout path.
        timerStop = new Timer();
        timerStop.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mp != null) {
                    mp.stop();
                }
                AlarmClockActivity.this.finish();
            }
        }, continueRing);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wake lock is held only while the activity is in the foreground;
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when it is taken.
        acquireWakeLock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Acquired without a timeout, so it stays held until onPause releases it.
            mWakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
            mWakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // isHeld guards against releasing a lock that is no longer held; nulling the field lets
        // the next onResume create a new one.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerStop != null) {
            timerStop.cancel();
        }
        // Stop the ringtone
        if (mp != null) {
            // Covers the case where the activity is destroyed before a control or a timer has
            // stopped the sound.
            mp.stop();
            mp.release();
            mp = null;
        }
    }

}
