package com.telmelio.servermonitorplus.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class WakefulReceiverHighPriority extends WakefulBroadcastReceiver {
    /**
     * Only the action is checked, so this receiver never starts work or holds a wake lock.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // only the action is checked; no work is started here
        "com.telmelio.servermonitorplus.MonitorServiceHighPriority".equals(intent.getAction());
    }
}
