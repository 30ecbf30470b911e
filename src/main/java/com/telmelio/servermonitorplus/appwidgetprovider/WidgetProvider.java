/*
 * Provider for the 1x1 single-site widget. Every onUpdate call re-reads all widget ids bound to
 * this class from the manager, ignoring its argument. It gets each widget's saved site id from
 * preferences and lets WidgetData.upDateWidgetView draw it, then schedules the background job.
 * onReceive reruns onUpdate for REFRESH_ACTION. For ACTION_WIDGET, sent by the widget's own click
 * PendingIntent, it opens StatusActivity for the saved site before redrawing.
 */
package com.telmelio.servermonitorplus.appwidgetprovider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.activity.StatusActivity;
import com.telmelio.servermonitorplus.provider.DataBaseAdapter;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.service.WidgetBackgroundJobService;

public class WidgetProvider extends AppWidgetProvider {

	private SharedPreferences mSharedPreferences;
	/**
	 * onReceive calls this with null ids, so the id list always comes from getAppWidgetIds.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.e("widgetonUpdatea: ", "widgetonUpdate");
		mSharedPreferences = context.getSharedPreferences(SettingsActivity.PREFS_NAME,
				Context.MODE_PRIVATE);
		ComponentName name = new ComponentName(context,
				WidgetProvider.class);
		AppWidgetManager appwidgetmanager = AppWidgetManager.getInstance(context);
		int[] appWidgetIdsa = appwidgetmanager.getAppWidgetIds(name);
		for(int i=0 ; i<appWidgetIdsa.length; i++){
			// A missing key yields -1, which upDateWidgetView renders as the unknown state.
			int id = mSharedPreferences.getInt(WidgetData.WIDGET_SELECTED_ID
					+ appWidgetIdsa[i], -1);
			
			WidgetData.upDateWidgetView(appWidgetManager,id,context,appWidgetIdsa[i]);
		}

		// The job is scheduled again after every redraw.
		WidgetBackgroundJobService.scheduleWidgetService(mSharedPreferences);
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("widgetonReceivea: ", "widgetonUpdate");
		// The action checks are separate ifs, and super.onReceive runs last so the framework's own
		// widget broadcasts are still dispatched.
		if(WidgetData.REFRESH_ACTION.equals(intent.getAction())){
			AppWidgetManager appWidget = AppWidgetManager.getInstance(context);
			onUpdate(context, appWidget,null);
		}
		// A click opens the status screen first and then redraws every widget of this class.
		if(WidgetData.ACTION_WIDGET.equals(intent.getAction())){
			intentAction(context,intent);
			AppWidgetManager appWidget = AppWidgetManager.getInstance(context);
			onUpdate(context, appWidget,null);
		}
		super.onReceive(context, intent);
	}

	
	private void intentAction(Context context, Intent intent) {
		DataBaseAdapter dateBaseAdapter = new DataBaseAdapter(
				context);
		dateBaseAdapter.open();
		mSharedPreferences = context.getSharedPreferences(SettingsActivity.PREFS_NAME,
				Context.MODE_PRIVATE);


		// The extra is read as a long because WidgetData stores it with putLong; a missing extra
		// gives -1.
		long id = intent.getLongExtra(WidgetData.APPWIDGET_ID, -1);
		int mID = mSharedPreferences.getInt(WidgetData.WIDGET_SELECTED_ID + id, -1);
		Cursor mCursor = null;
		try {
			mCursor = dateBaseAdapter.getSiteById(mID);
			// A site id with no matching row starts no activity.
			if(mCursor.moveToFirst()){
				SiteInfo mSiteInfo = new SiteInfo(mCursor);
				
				
				Intent mIntent = new Intent(context, StatusActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putInt("intent_site_id", mID);
				mIntent.putExtras(bundle);
				// A receiver context has no task of its own, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			
		}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed only if it was assigned, since getSiteById may throw first.
			if (mCursor != null) {
				mCursor.close();
			}
			dateBaseAdapter.close();
		}

		
	}
	@Override
	public void onDisabled(Context context) {
		// Called when the last widget of this class is removed, and cancels the background job
		// through the shared static call.
		WidgetBackgroundJobService.cancelWidgetJobService();
		super.onDisabled(context);
	}
	


	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}
	
}
