/*
 * Drives the large home-screen widgets. Every refresh ignores the ids it is given and redraws all
 * widgets of this provider, each from the site id stored under WIDGET_SELECTED_ID plus its widget
 * id, then starts WidgetBackgroundService. A tap broadcast with ACTION_LARGE_WIDGET opens
 * StatusActivity for the widget's site and then redraws; REFRESH_ACTION_LARGE_WIDGET only redraws.
 * onDisabled stops the service.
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

public class WidgetLargeProvider extends AppWidgetProvider {

    private SharedPreferences mSharedPreferences;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        mSharedPreferences = context.getSharedPreferences(
                "com.telmelio.servermonitor", 0);

        ComponentName componetName = new ComponentName(context,
                WidgetLargeProvider.class);

        // The appWidgetIds argument is not read; the ids come from the manager, which is why
        // onReceive can pass null.
        int[] widgetIds = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(componetName);

        for (int i = 0; i < widgetIds.length; i++) {
            // The default of -1 is passed on as the site id when no site was saved for this
            // widget.
            int thSelectID = mSharedPreferences.getInt(WidgetData.WIDGET_SELECTED_ID
                    + widgetIds[i], -1);

            // 刷新 widget
            WidgetData.upDateWidgetView(appWidgetManager, thSelectID,
                    context, widgetIds[i]);
        }

        // 启动后台更新检查的服务
        context.startService(new Intent(context, WidgetBackgroundService.class));
    }

    public void onReceive(Context ctx, Intent intent) {
        Log.e("onReceive", intent.getAction());
        if (WidgetData.REFRESH_ACTION_LARGE_WIDGET.equals(intent.getAction())) {
            onUpdate(ctx, AppWidgetManager.getInstance(ctx), null);
        }
        if (WidgetData.ACTION_LARGE_WIDGET.equals(intent.getAction())) {
            // The status screen is opened before the redraw, and both happen on every tap.
            intentAction(ctx, intent);
            onUpdate(ctx, AppWidgetManager.getInstance(ctx), null);
        }
        // super.onReceive still routes the standard widget broadcasts, such as update, deleted and
        // disabled, to the callbacks in this class, so an update broadcast also redraws through
        // onUpdate.
        super.onReceive(ctx, intent);
    }

    private void intentAction(Context context, Intent intent) {
        DataBaseAdapter mDatabaseAdapter;
        mDatabaseAdapter = new DataBaseAdapter(context);
        mDatabaseAdapter.open();
        mSharedPreferences = context.getSharedPreferences("com.telmelio.servermonitor", 0);
        // The widget id arrives as a long. Concatenated into the key, it gives the same digits as
        // the int ids onUpdate uses, for example "widget_selected_id42".
        long mSiteId = intent.getLongExtra(WidgetData.APPWIDGET_ID, -1);

        int clickSitedId = mSharedPreferences.getInt
                (WidgetData.WIDGET_SELECTED_ID + mSiteId, -1);

        Cursor mCursor = null;
        SiteInfo mTheSite = null;

        try {
            mCursor = mDatabaseAdapter.getSiteById(clickSitedId);
            // If no row is found, nothing is opened, so tapping a widget whose site no longer
            // exists only redraws it.
            if (mCursor.moveToFirst()) {
                mTheSite = new SiteInfo(mCursor);
                Intent mStatusIntent = new Intent(context,
                        StatusActivity.class);
                Bundle mStatusBundle = new Bundle();
                // StatusActivity receives the site id as a long under "intent_site_id".
                mStatusBundle.putLong("intent_site_id", clickSitedId);
                mStatusIntent.putExtras(mStatusBundle);
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // activity.
                mStatusIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mStatusIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        // onDisabled runs when the last widget of this provider is removed, so the background
        // service stops along with it.
        context.stopService(new Intent(context, WidgetBackgroundService.class));
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetId) {

        super.onDeleted(context, appWidgetId);
    }
}
