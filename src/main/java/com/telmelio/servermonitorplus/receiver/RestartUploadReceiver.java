/*
 * Starts SendErrorService as a started service on every broadcast received, without checking the
 * intent's action or passing any extras.
 */
package com.telmelio.servermonitorplus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmelio.servermonitorplus.service.SendErrorService;

public class RestartUploadReceiver extends BroadcastReceiver {
	   @Override
	   public void onReceive(Context context, Intent intent) {
		   
		   Intent startServiceIntent = new Intent(context, SendErrorService.class);  		
		   context.startService(startServiceIntent);    
		   
	   }
	}
