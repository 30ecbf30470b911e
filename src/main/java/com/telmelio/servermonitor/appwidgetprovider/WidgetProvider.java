/*
 * Refreshes every home-screen widget of this provider and opens a site's status screen when a
 * widget is tapped. onUpdate looks up the site chosen for each widget id in shared preferences,
 * under "widget_selected_id" plus the widget id. It passes the widget id and the site id to
 * WidgetData to redraw, then starts WidgetBackgroundService, which onDisabled stops again.
 * onReceive routes the refresh action and the click action back through onUpdate. A click first
 * goes through intentAction, which reads the same preference key to launch StatusActivity.
 */
package com.telmelio.servermonitor.appwidgetprovider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.telmelio.servermonitor.activity.StatusActivity;
import com.telmelio.servermonitor.provider.DataBaseAdapter;
import com.telmelio.servermonitor.provider.SiteInfo;
import com.telmelio.servermonitor.service.WidgetBackgroundService;

public class WidgetProvider extends AppWidgetProvider {

	private SharedPreferences mSharedPreferences;

	/**
	 * widget初始化 第一次启动或者系统启动
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		mSharedPreferences = context.getSharedPreferences("com.telmelio.servermonitor", 0);
		ComponentName mComponentName = new ComponentName(context, WidgetProvider.class);
		
		// The appWidgetIds argument is ignored and the ids are fetched again from the manager,
		// which is why onReceive can pass null for it.
		int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(mComponentName);
		for (int i = 0; i < ids.length; i++) {
			// Gives -1 when no site has been stored for this widget, and that value is handed to
			// WidgetData unchanged.
			int thSelectID = mSharedPreferences.getInt("widget_selected_id" + ids[i], -1);
			WidgetData.upDateWidgetView(appWidgetManager, thSelectID, context, ids[i]);
		}
		
		// start background service
		context.startService(new Intent(context, WidgetBackgroundService.class));
	}

	/**
	 * 广播接收 widget被戳时触发
	 */
	@Override
	public void onReceive(Context ctx, Intent intent){
		
		Log.e("onReceive", intent.getAction());
		
		if (WidgetData.REFRESH_ACTION.equals(intent.getAction())) 
		{
			// refresh data or refresh widget view
			onUpdate(ctx, AppWidgetManager.getInstance(ctx), null);
		}
		// A tap first opens the status screen and then redraws all widgets.
		if ("action.widget.onclick".equals(intent.getAction())) 
		{
			intentAction(ctx, intent);
			onUpdate(ctx, AppWidgetManager.getInstance(ctx), null);
		}

		// The super call lets AppWidgetProvider dispatch the standard widget broadcasts to
		// onUpdate, onDeleted and onDisabled.
		super.onReceive(ctx, intent);
	}

	/**
	 * 跳转 to
	 * 
	 * @param context
	 * @param intent
	 */
	private void intentAction(Context context, Intent intent) {
		SiteInfo mSs = null;
		DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(context);
		dataBaseAdapter.open();
		
		mSharedPreferences = context.getSharedPreferences("com.telmelio.servermonitor", 0);
		// The extra is read as a long but concatenated into the same key onUpdate builds from an
		// int, so widget 5 gives "widget_selected_id5" either way.
		long mSiteId = intent.getLongExtra("app_widget_id", -1);
		int clickSitedId = mSharedPreferences.getInt("widget_selected_id" + mSiteId, -1);
		
		Cursor cursor = null;	
		try {
			cursor = dataBaseAdapter.getSiteById(clickSitedId);
			// If no row matches, for example with the -1 default, nothing is launched.
			if (cursor.moveToFirst())
			{
				mSs = new SiteInfo(cursor);
				Intent intentStatus = new Intent(context, StatusActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("intent_site_id", clickSitedId);
				intentStatus.putExtras(mBundle);
				// Needed because the activity is started from a receiver context rather than an
				// activity.
				intentStatus.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentStatus);
			}

		} catch (Exception e) {
			// A failed lookup is only printed, and the finally block still closes the cursor.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * 当此应用程序的所有小部件实例从主机中删除时执行。这是清除所执行的任何工作第一次创建的onEnabled()的时刻，例如删除临时数据库
	 */
	@Override
	public void onDisabled(Context context) {
		// Stops the service that onUpdate starts, once the last widget instance is gone.
		context.stopService(new Intent(context, WidgetBackgroundService.class));
		super.onDisabled(context);
	}

	/**
	 * 删除小部件时调用此函数
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetId) {
		super.onDeleted(context, appWidgetId);
	}

}
