/*
 * Reacts to the boot-completed broadcast by scheduling one wake-up alarm that fires the
 * "com.telmelio.servermonitor.receiver" action, which MyWakefulReceiver handles to start
 * monitoring; other actions are ignored.
 */
package com.telmelio.servermonitor.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

	private SharedPreferences mPreferences;

	private Calendar mCalendar;

	private Intent mIntent;

	private AlarmManager mAlarmManager;

	private PendingIntent mPendingIntent;

	private int interval;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		mPreferences = context.getSharedPreferences(
				"com.telmelio.servermonitor", 0);
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			interval = mPreferences.getInt(
					"request_status_interval_data", 300);
			mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(System.currentTimeMillis());
			// The stored interval is added as minutes, so the default of 300 puts the alarm five
			// hours after boot.
			mCalendar.add(Calendar.MINUTE, interval);
			mIntent = new Intent(
					"com.telmelio.servermonitor.receiver");
			mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
			mAlarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP wakes the device at that wall-clock time; set schedules a single
			// delivery, not a repeating alarm.
			mAlarmManager.set(AlarmManager.RTC_WAKEUP,
					mCalendar.getTimeInMillis(), mPendingIntent);
		}
	}
}
