/*
 * Starts MonitorService while holding a wake lock, only for the alarm action that BootReceiver
 * schedules; every other action is ignored.
 */
package com.telmelio.servermonitor.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.telmelio.servermonitor.service.MonitorService;
import com.telmelio.servermonitor.util.Log;

public class MyWakefulReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.telmelio.servermonitor.receiver"
				.equals(intent.getAction())) {
			Log.i("AlarmReceiver onReceive()");
			Intent mIntent = new Intent(context, MonitorService.class);
			// The support library keeps the wake lock held until the service releases it by
			// calling completeWakefulIntent.
			startWakefulService(context, mIntent);
		}
	}
}
