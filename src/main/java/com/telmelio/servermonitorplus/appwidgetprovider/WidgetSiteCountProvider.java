/*
 * Draws a widget that shows a count of monitored sites and a status image. setSiteStatusNumber
 * first asks getPrecheckSiteStatus about the precheck site. If that check reports a problem, the
 * widget shows a warn image and the number of monitored sites. Otherwise it shows the error image
 * with the error count when any site is in error, or the normal image with the normal-site count.
 * All database reads go through the application's shared mDateBaseAdapter. A click opens the main
 * activity and redraws, and every onUpdate reschedules the background job.
 */
package com.telmelio.servermonitorplus.appwidgetprovider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.service.WidgetBackgroundJobService;

import java.util.Arrays;

public class WidgetSiteCountProvider extends AppWidgetProvider {

	private SharedPreferences mSharedPreferences;
	
	/**
	 * setIntentClick attaches this click action; onReceive matches it to open
	 * ServerMonitorPlusActivity.
	 */
	public static final String ACTION_SITECOUT_WIDGET = "action.site.count.widget.onclick";
	
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
    	WidgetBackgroundJobService.cancelWidgetJobService();
        super.onDisabled(context);
    }

    @Override
	public void onReceive(Context context, Intent intent) {
		if(WidgetData.REFRESH_ACTION_SITE_COUNT_WIDGET.equals(intent.getAction())){
			AppWidgetManager appWidget = AppWidgetManager.getInstance(context);
			onUpdate(context, appWidget,null);
		}
		if(ACTION_SITECOUT_WIDGET.equals(intent.getAction())){
			// A click starts the main activity in a new task, since this is a receiver context,
			// then redraws every count widget.
			Intent mIntent = new Intent(context,ServerMonitorPlusActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(mIntent);
			
			AppWidgetManager appWidget = AppWidgetManager.getInstance(context);
			onUpdate(context, appWidget,null);
		}
		super.onReceive(context, intent);
	}

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
    		int[] appWidgetIds) {
        // The ids argument is ignored and may be null when called from onReceive; the bound ids
        // are fetched from the manager.
        mSharedPreferences = context.getSharedPreferences(SettingsActivity.PREFS_NAME,
				Context.MODE_PRIVATE);
    	ComponentName name = new ComponentName(context,
    			WidgetSiteCountProvider.class);
		AppWidgetManager appwidgetmanager = AppWidgetManager.getInstance(context);
		int[] appWidgetIdsa = appwidgetmanager.getAppWidgetIds(name);
		
		for(int appWidgetId:appWidgetIdsa){
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
		WidgetBackgroundJobService.scheduleWidgetService(mSharedPreferences);
		}

	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId){
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget_site_count_item);
		// setSiteStatusNumber may push the views itself; the update here pushes them again,
		// including on the exception path with whatever was set before it.
		setSiteStatusNumber(views,context,appWidgetId,appWidgetManager);
		appWidgetManager.updateAppWidget(appWidgetId, views); 
	}

	public static void setSiteStatusNumber(RemoteViews views, Context context,
			int appWidgetId, AppWidgetManager appWidgetManager) {
		ServerMonitorPlus serverMonitor = (ServerMonitorPlus) context
				.getApplicationContext();
		// normalCursor holds the monitored sites; its count is used only in the precheck-problem
		// branch.
		Cursor normalCursor = null,errorCursor = null;
		boolean precheckStatus=false;
		try{
			normalCursor = serverMonitor
			.mDateBaseAdapter.getSitesByMonitoring();
			
			precheckStatus = getPrecheckSiteStatus(serverMonitor);
			if(!precheckStatus){
				Cursor normalSitesCursor = serverMonitor
				.mDateBaseAdapter.getNormalSites();
				// Normal and error counts come from separate queries. With 5 normal and 2 error
				// sites the widget shows the error image and "2"; with 0 errors it shows the
				// normal image and "5".
				int normalSize = normalSitesCursor.getCount();
				normalSitesCursor.close();
				normalCursor.close();
				errorCursor = 
					serverMonitor
					.mDateBaseAdapter.getErrorSitesByMonitoring();
				int errorSize = errorCursor.getCount();
				errorCursor.close();
				if(errorSize == 0){
				    views.setImageViewResource(R.id.widget_status_background,
						R.drawable.widget_image_normal);
		            views.setTextViewText(R.id.amount_tv, normalSize+"");
				    }
				   else {
					   views.setImageViewResource(R.id.widget_status_background,
								R.drawable.widget_image_eorror);
					   	views.setTextViewText(R.id.amount_tv, errorSize+"");
			        }
				setIntentClick(views,context);	
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}else{
				// On a precheck problem the total number of monitored sites is shown, e.g. 7
				// monitored sites show "7" with the warn image; the caller's updateAppWidget
				// pushes it.
				int size = normalCursor.getCount();
				views.setImageViewResource(R.id.widget_status_background,
					R.drawable.widget_image_warn);
			   	views.setTextViewText(R.id.amount_tv, size+"");
			   	setIntentClick(views,context);
			}
		  
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			normalCursor.close();
		}
	
	}

	public static void setIntentClick(RemoteViews views, Context context) {
		Intent intent = new Intent();
		intent.setAction(ACTION_SITECOUT_WIDGET);
		intent.setClass(context, com.telmelio.servermonitorplus.appwidgetprovider.WidgetSiteCountProvider.class);
		// Request code 0 and an intent without extras mean every count widget shares one
		// PendingIntent, which needs no per-widget data.
		views.setOnClickPendingIntent(R.id.widget_count_layout,
				PendingIntent.getBroadcast(context, 0,
						intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		
	}
	
	
		// True when the precheck site has no log yet or its last check failed.
		public static boolean getPrecheckSiteStatus(ServerMonitorPlus serverMonitorPlus) {
			boolean precheckStatus;
			Cursor precheckCursor = null;
			SiteInfo siteInfo;
			try{
			precheckCursor = serverMonitorPlus
					.mDateBaseAdapter.getPrecheckSitesByMonitoring();
			// A missing cursor or no precheck row means no precheck site, and the method returns
			// false; when there is more than one row, only the first is examined.
			precheckStatus = precheckCursor != null && precheckCursor.moveToFirst();
			
			if (precheckStatus) {
				siteInfo = new SiteInfo(precheckCursor);
				precheckCursor.close();
					Cursor cursor = serverMonitorPlus
							.mDateBaseAdapter.getLogBySiteId(siteInfo
									.getId());
					if(cursor != null && cursor.moveToFirst()){
						cursor.moveToLast();
						LogInfo mLogInfo = new LogInfo(cursor);
						cursor.close();
						boolean isNomarl = true;
						// A check fails when its request time is 0, when its code is not in the
						// "/"-separated list, or when the code is 1001; any other code, 1000
						// included, is judged by the list alone.
						if (mLogInfo.getRequest_time() == 0)
							isNomarl = false;
						else {
							String[] monitorStatusCodes = siteInfo
									.getStatus_codes().split("/");
							String statusCode = mLogInfo
									.getStatus_code();
							isNomarl = Arrays.asList(monitorStatusCodes)
									.contains(statusCode);
							if (Integer.parseInt(statusCode) == 1001) {
								isNomarl = false;
							}
						}
						if(!isNomarl){
							return true;
						}
					}else if(cursor != null && !cursor.moveToFirst()){
						cursor.close();
						return true;
					}else if(cursor != null){
						cursor.close();
					}
			}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(precheckCursor != null)
					precheckCursor.close();
			}
			// This point is reached when there is no precheck site, when its last check was
			// normal, or after a caught exception, and each of these reports no problem.
			return false;
		}
    
	
	
}
