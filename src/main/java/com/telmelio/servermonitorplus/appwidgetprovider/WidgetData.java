/*
 * Draws a single-site home-screen widget and pushes it to AppWidgetManager. upDateWidgetView reads
 * the widget's saved layout index from preferences and opens its own DataBaseAdapter to load the
 * chosen site. It fills the name, the mark and a click broadcast, then calls setStatusView.
 * setStatusView reads that site's last log row through the application's shared mDateBaseAdapter
 * and overwrites the status text and image. Preference keys are built by appending the widget id
 * to a prefix, and both single-site providers redraw each of their widgets through
 * upDateWidgetView.
 */
package com.telmelio.servermonitorplus.appwidgetprovider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.provider.DataBaseAdapter;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.provider.SiteInfo;

import java.util.Arrays;

public class WidgetData {

	/**
	 * The site id chosen for a widget is stored under WIDGET_SELECTED_ID plus the widget id, and
	 * its layout index under WIDGET_TYPE plus the widget id, e.g. "WidgetType42".
	 */
	public static final String WIDGET_SELECTED_ID = "widget_selected_id";  
	public final static String WIDGET_TYPE = "WidgetType";
	/**
	 * The widget id travels in the click intent as a long, so receivers must read it with
	 * getLongExtra.
	 */
	public static final String APPWIDGET_ID = "app_widget_id";
	/**
	 * These click actions are matched in the onReceive methods of WidgetProvider and
	 * WidgetLargeProvider respectively.
	 */
	public final static String ACTION_WIDGET = "action.widget.onclick";
	public final static String ACTION_LARGE_WIDGET = "action.large.widget.onclick";
	
	
	/**
	 * Each provider's onReceive matches one of these refresh actions and reruns its onUpdate.
	 */
	public static String REFRESH_ACTION = "com.telmelio.servermonitorplus.REFRESH";
	public static String REFRESH_ACTION_LARGE_WIDGET = "com.telmelio.servermonitorplus.LARGEWIDGET";
	public static String REFRESH_ACTION_SITE_COUNT_WIDGET = "com.telmelio.servermonitorplus.SITECOUNTWIDGET";
	
	
	/**
	 * These indexes are the values stored under WIDGET_TYPE; any other stored value reaches the
	 * default case and leaves the widget unchanged.
	 */
	public final static int WIDGET_1x1_INDEX = 0;
	
	public final static int WIDGET_1x2_INDEX = 1;
	
	
	/**
	 * id is the site id read from preferences (-1 when none was saved), and widgetId is the widget
	 * to redraw.
	 */
	public static void upDateWidgetView(AppWidgetManager mAppWidgetManager,int id, Context context, int widgetId) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
		DataBaseAdapter mDateBaseAdapter = new DataBaseAdapter(context);

		// The adapter is opened before the try and closed in finally, so it is released on every
		// path, including exceptions.
		mDateBaseAdapter.open();
		try {
			// A widget with no saved type is drawn with the 1x1 layout.
			switch (mSharedPreferences.getInt(WIDGET_TYPE + widgetId,
					WIDGET_1x1_INDEX)) {
			case WIDGET_1x1_INDEX:
				RemoteViews updateViewsA = new RemoteViews(context
						.getPackageName(), R.layout.widget_item);
				Log.e("upDateWidgetViewid", String.valueOf(id));
				Cursor mCursor = mDateBaseAdapter.getSiteById(id);
				// When a row exists, SiteInfo reads it before the cursor is closed. When none
				// exists (for example id -1), the widget shows the unknown image, the unknown name
				// and a blank status.
				if (mCursor.moveToFirst()) {
					SiteInfo mSite = new SiteInfo(mCursor);
					mCursor.close();
					updateViewsA.setTextViewText(R.id.widget_name_text, 
							mSite.getSite_name());

					// The normal image goes in first; setStatusView replaces it only when the last
					// log reports an error or no data.
					updateViewsA.setImageViewResource(R.id.image_view_off_or_on,
							R.drawable.widget_image_normal);
					Intent mIntent = new Intent();
					mIntent.setAction(ACTION_WIDGET);
					mIntent.setClass(context, com.telmelio.servermonitorplus.appwidgetprovider.WidgetProvider.class);
					Bundle mBundle = new Bundle();
					mBundle.putLong(APPWIDGET_ID, widgetId);
					mIntent.putExtras(mBundle);
					
					// The request code is the widget id, so each widget gets its own
					// PendingIntent. Intents that differ only in extras would otherwise share one,
					// and FLAG_UPDATE_CURRENT would overwrite one widget's id with another's.
					updateViewsA.setOnClickPendingIntent(R.id.widget_layout,
							PendingIntent.getBroadcast(context, widgetId,
									mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
					// setStatusView may push an update itself on its unknown paths; the
					// updateAppWidget call that follows pushes the final views.
					setStatusView(updateViewsA, context, widgetId, mSite,
							mAppWidgetManager);
					mAppWidgetManager.updateAppWidget(widgetId, updateViewsA);
				} else {
					mCursor.close();
					updateViewsA.setImageViewResource(R.id.image_view_off_or_on,
							R.drawable.widget_image_unknow);
					updateViewsA.setTextViewText(R.id.widget_name_text,
							context.getString(R.string.unknown));
					updateViewsA.setTextViewText(R.id.txt_widget_status," ");
					mAppWidgetManager.updateAppWidget(widgetId, updateViewsA);
				}
				break;
			case WIDGET_1x2_INDEX:
				RemoteViews updateViewsB = new RemoteViews(context
						.getPackageName(), R.layout.large_widget_item);
				Cursor mCursorb = mDateBaseAdapter.getSiteById(id);
				if (mCursorb.moveToFirst()) {
					SiteInfo mSite = new SiteInfo(mCursorb);
					mCursorb.close();
					updateViewsB.setTextViewText(R.id.wiget_site_name, mSite
							.getSite_name());

					// The large layout also shows a server or website mark and "#id", which the
					// 1x1 layout does not.
					if (mSite.isIs_server())
						updateViewsB.setImageViewResource(
								R.id.widget_site_mark, R.drawable.ic_server);
					else
						updateViewsB.setImageViewResource(
								R.id.widget_site_mark, R.drawable.ic_website);
					
					updateViewsB.setTextViewText(R.id.widget_view_site_id,
							"#" + mSite.getId());

					updateViewsB.setImageViewResource(R.id.image_view_off_or_on,
							R.drawable.widget_image_normal);
					Intent mIntent = new Intent();
					mIntent.setAction(ACTION_LARGE_WIDGET);
					mIntent.setClass(context, com.telmelio.servermonitorplus.appwidgetprovider.WidgetLargeProvider.class);
					Bundle mBundle = new Bundle();
					mBundle.putLong(APPWIDGET_ID, widgetId);
					mIntent.putExtras(mBundle);
					
					updateViewsB.setOnClickPendingIntent(R.id.widget_large_layout,
							PendingIntent.getBroadcast(context, widgetId,
									mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
					setStatusView(updateViewsB, context, widgetId, mSite,
							mAppWidgetManager);
					mAppWidgetManager.updateAppWidget(widgetId, updateViewsB);
				} else {
					mCursorb.close();
					updateViewsB.setImageViewResource(R.id.image_view_off_or_on,
							R.drawable.widget_image_unknow);
					updateViewsB.setTextViewText(R.id.wiget_site_name,
							context.getString(R.string.unknown));
					updateViewsB.setTextViewText(R.id.txt_widget_status," ");
					mAppWidgetManager.updateAppWidget(widgetId, updateViewsB);
				}

				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDateBaseAdapter.close();
		}
	}

	/**
	 * Logs are read through the application-wide mDateBaseAdapter, not the adapter opened in
	 * upDateWidgetView, so that shared adapter must already be open.
	 */
	public static void setStatusView(RemoteViews updateViews, Context context, int widgetId,
			SiteInfo mSite, AppWidgetManager appWidgetManager) {
		ServerMonitorPlus serverMonitor = (ServerMonitorPlus) context
				.getApplicationContext();
		Cursor mCursor = null;
		try {
			mCursor = serverMonitor.mDateBaseAdapter
					.getLogBySiteId(mSite.getId());
			// moveToFirst tests that the cursor is not empty; the last row is then taken as the
			// most recent check.
			if (mCursor.moveToFirst()) {
				mCursor.moveToLast();
				LogInfo mLogInfo = new LogInfo(mCursor);
				// Status codes are a "/"-separated list of accepted codes: "200/301" splits to
				// ["200","301"], so a logged "301" counts as normal and "404" as an error.
				String monitorStatusCodes[] = mSite.getStatus_codes().split("/");

				// A request time of 0 is shown as unknown, and the method returns before any
				// status text is formatted.
				if (mLogInfo.getRequest_time() == 0) {
					updateViews.setImageViewResource(R.id.image_view_off_or_on,
							R.drawable.widget_image_unknow);
					updateViews.setTextViewText(
							R.id.txt_widget_status,
							context.getString(R.string.unknown));
					appWidgetManager.updateAppWidget(widgetId, updateViews);
					return;
				}
				String statusCode = mLogInfo.getStatus_code();
				boolean isNomarl = Arrays.asList(monitorStatusCodes).contains(
						statusCode);
				String shownCode = mLogInfo.getStatus_code();
				// A code of "0" is shown as an empty string in the website text.
				if ("0".equals(shownCode))
					shownCode = "";
				// Server sites format the ping template with the request time only; websites
				// format the website template with the shown code and the time.
				String statusInfo = mSite.isIs_server() ? String.format(
						isNomarl ? context.getString(R.string.normal_ping_status)
								: context.getString(R.string.error_ping_status),
						mLogInfo.getRequest_time())
						: String.format(
								isNomarl ? context.getString(R.string.normal_website_status)
										: context.getString(R.string.error_website_status),
								shownCode, mLogInfo.getRequest_time());
					
				// Codes 1000 and 1001 override the list result with port-open or port-closed text
				// that includes the site's port. For example, 1001 on port 22 gives the closed
				// message and the error image.
				if(Integer.parseInt(statusCode) == 1000){
					shownCode = context.getString(R.string.open);
					statusInfo = String.format(
							context.getString(R.string.normal_server_status)
									, mSite.getServer_port()+"", 
									mLogInfo.getRequest_time());
					isNomarl=true;
				}
				if(Integer.parseInt(statusCode) == 1001){
					shownCode = context.getString(R.string.closed);
					statusInfo = String.format(
							context.getString(R.string.error_server_status)
									, mSite.getServer_port()+"", 
									mLogInfo.getRequest_time());
					isNomarl=false;
				}
				updateViews.setTextViewText(
						R.id.txt_widget_status, statusInfo);
				// set image
				if (!isNomarl) {
					updateViews.setImageViewResource(R.id.image_view_off_or_on,
							R.drawable.widget_image_eorror);
				}
			} else {
				// A site with no log rows is shown as unknown.
				updateViews.setTextViewText(R.id.txt_widget_status,
						context.getString(R.string.unknown));
				updateViews.setImageViewResource(R.id.image_view_off_or_on,
						R.drawable.widget_image_unknow);
				appWidgetManager.updateAppWidget(widgetId, updateViews);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			mCursor.close();
		}
				
	}

}
