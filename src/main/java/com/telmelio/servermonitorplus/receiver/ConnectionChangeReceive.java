/*
 * Runs the IsInternet network availability check with the given context each time this receiver
 * gets a broadcast.
 */
package com.telmelio.servermonitorplus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmelio.servermonitorplus.util.IsInternet;

public class ConnectionChangeReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取有关当前网络连接的信息
		IsInternet.isNetworkAvalible(context);
	}
}
