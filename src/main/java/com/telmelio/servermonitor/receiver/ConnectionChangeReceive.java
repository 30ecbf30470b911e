/*
 * Passes each broadcast it receives to IsInternet.isNetworkAvalible with the receiving context and
 * ignores the result.
 */
package com.telmelio.servermonitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmelio.servermonitor.util.IsInternet;

public class ConnectionChangeReceive extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		IsInternet.isNetworkAvalible(context);
	}

}
