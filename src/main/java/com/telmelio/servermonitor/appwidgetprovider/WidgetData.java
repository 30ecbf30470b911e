/*
 * Renders one home-screen widget for one monitored site. upDateWidgetView reads the widget's type
 * from preferences, picks the small or large layout, loads the site by id, and sets its name, icon
 * and tap broadcast. setStatusView then turns the last row of the site's log into a status line
 * and an error or unknown image, and the views are pushed. The tap broadcast carries the widget
 * id, which providers map back to a site through WIDGET_SELECTED_ID plus that id. upDateWidgetView
 * opens and closes its own DataBaseAdapter, while setStatusView reads logs through the
 * application's shared adapter.
 */
package com.telmelio.servermonitor.appwidgetprovider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.provider.DataBaseAdapter;
import com.telmelio.servermonitor.provider.LogInfo;
import com.telmelio.servermonitor.provider.SiteInfo;

import java.util.Arrays;
import java.util.List;

public class WidgetData {

    /**
     * Refresh broadcast actions; WidgetLargeProvider redraws all its widgets on
     * REFRESH_ACTION_LARGE_WIDGET.
     */
    public static String REFRESH_ACTION = "com.telmelio.servermonitor.REFRESH";
    public static String REFRESH_ACTION_LARGE_WIDGET = "com.telmelio.servermonitor.LARGEWIDGET";
    /**
     * Preference key prefix for a widget's chosen site: the site id for widget 42 is stored under
     * "widget_selected_id42".
     */
    public static final String WIDGET_SELECTED_ID = "widget_selected_id";
    public static final String APPWIDGET_ID = "app_widget_id";

    /**
     * Preference key prefix for a widget's layout type, for example "WidgetType42". The stored
     * value is one of the two indexes below.
     */
    public static final String WIDGET_TYPE = "WidgetType";

    /**
     * 0 selects the small widget_item layout and 1 the large_widget_item layout; any other stored
     * value makes upDateWidgetView leave the widget unchanged.
     */
    public static final int WIDGET_1x1_INDEX = 0;
    public static final int WIDGET_1x2_INDEX = 1;

    /**
     * Actions of the tap broadcasts. The intents built here set only an action and no target
     * component.
     */
    public static final String ACTION_WIDGET = "action.widget.onclick";
    public static final String ACTION_LARGE_WIDGET = "action.large.widget.onclick";

    /**
     * thSelectID is the site id to show; an id with no matching row renders the unknown name and
     * image.
     */
    public static void upDateWidgetView(AppWidgetManager appWidgetManager, int thSelectID, Context context, int appWidgetId) {

        SharedPreferences  sharedPreferences = context.getSharedPreferences("com.telmelio.servermonitor", 0);
        DataBaseAdapter mDatabaseAdapter;
        mDatabaseAdapter = new DataBaseAdapter(context);
        mDatabaseAdapter.open();

        try {
            // A widget with no stored type reads as 0, so it is drawn with the small layout.
            int wdigetTypeID = sharedPreferences.getInt(WIDGET_TYPE + appWidgetId, 0);
            switch (wdigetTypeID) {

                case WIDGET_1x1_INDEX: {


                    // 得到 RemoteViews
                    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_item);

                    // 得到数据库数据, 网站名字和当前检查结果
                    SiteInfo mSiteInfo;

                    Cursor mNameCursor = mDatabaseAdapter.getSiteById(thSelectID);

                    // The cursor is closed on this branch and also when no row is found.
                    if (mNameCursor.moveToFirst()) {
                        mSiteInfo = new SiteInfo(mNameCursor);
                        mNameCursor.close();
                        String site_name = mSiteInfo.getSite_name();
                        updateViews.setTextViewText(R.id.widget_name_text, site_name);
                        // The normal image is set first so that setStatusView can replace it with
                        // the error or unknown image. RemoteViews apply actions in order, so the
                        // later setting wins.
                        updateViews.setImageViewResource(R.id.image_view_off_or_on, R.drawable.widget_image_normal);

                        //关联 layout onClick--pending
                        Intent mIntent = new Intent();
                        mIntent.setAction(ACTION_WIDGET);
                        Bundle mBundle = new Bundle();
                            mBundle.putLong(APPWIDGET_ID, appWidgetId);
                            mIntent.putExtras(mBundle);
                        // The widget id is the request code, so each widget keeps its own
                        // PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of one that
                        // already exists.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                              appWidgetId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        updateViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

                        // 设置widget状态显示
                        setStatusView(updateViews, context, appWidgetId, mSiteInfo, appWidgetManager);
                        // 更新用户界面
                        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
                    } else {
                        // 初始化，不知道那个是初始的状态
                        updateViews.setImageViewResource(R.id.image_view_off_or_on, R.drawable.widget_image_unknow);
                        mNameCursor.close();
                        updateViews.setTextViewText(R.id.widget_name_text, context.getString(R.string.unknown));

                        // 设置widget状态显示
                        updateViews.setTextViewText(R.id.txt_widget_status, " ");
                        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
                    }
                }
                break;

                case WIDGET_1x2_INDEX: {

                    //得到 RemoteViews
                    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.large_widget_item);

                    // 得到数据库数据, 网站名字和当前检查结果
                    SiteInfo mSiteInfo;
                    Cursor mNameCursor = mDatabaseAdapter.getSiteById(thSelectID);

                    if (mNameCursor.moveToFirst()) {

                        mSiteInfo = new SiteInfo(mNameCursor);
                        mNameCursor.close();
                        String site_name = mSiteInfo.getSite_name();
                        updateViews.setTextViewText(R.id.wiget_site_name, site_name);
                        // The large layout also shows a server or website icon and the
                        // '#'-prefixed id, for example "#7" for site 7.
                        if (mSiteInfo.isIs_server()) {
                        updateViews.setImageViewResource(R.id.widget_site_mark, R.drawable.ic_server);
                        } else {
                        updateViews.setImageViewResource(R.id.widget_site_mark, R.drawable.ic_website);
                        }
                        String siteIdString = String.valueOf(mSiteInfo.getId());
                        updateViews.setTextViewText(R.id.widget_view_site_id, "#" + siteIdString);
                        updateViews.setImageViewResource(R.id.image_view_off_or_on, R.drawable.widget_image_normal);

                        //关联 layout onClick--pending
                        Intent mIntent = new Intent();
                        mIntent.setAction(ACTION_LARGE_WIDGET);
                        Bundle mBundle = new Bundle();
                            mBundle.putLong(APPWIDGET_ID, appWidgetId);
                        mIntent.putExtras(mBundle);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                    context, appWidgetId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        updateViews.setOnClickPendingIntent(R.id.widget_large_layout, pendingIntent);

                        // 设置widget状态显示
                        setStatusView(updateViews, context, appWidgetId, mSiteInfo, appWidgetManager);
                        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
                    } else {

                        updateViews.setImageViewResource(R.id.image_view_off_or_on, R.drawable.widget_image_unknow);
                        mNameCursor.close();
                        updateViews.setTextViewText(R.id.wiget_site_name, context.getString(R.string.unknown));
                        updateViews.setTextViewText(R.id.txt_widget_status, " ");
                        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
                    }
                    break;
                }

                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure, including one from setStatusView, is printed and swallowed, and the
            // widget keeps whatever was last pushed; the finally block closes this method's
            // adapter either way.
            e.printStackTrace();
        } finally {
            mDatabaseAdapter.close();
        }
    }

    /**
     * Derives the status text and image from the last row of the site's log cursor. When there are
     * no log rows or the request time is 0, it sets the unknown image and text and pushes them
     * immediately. Otherwise it only edits updateViews and leaves the push to the caller.
     */
    public static void setStatusView(RemoteViews updateViews, Context context, int appWidgetId, SiteInfo mSiteInfo, AppWidgetManager appWidgetManager) {
        ServerMonitor serverMonitor = (ServerMonitor) context.getApplicationContext();

        Cursor mlogCursor = null;
        try {
            mlogCursor = serverMonitor.mDateBaseAdapter.getLogBySiteId(mSiteInfo.getId());

            if (mlogCursor.moveToFirst()) {
                // moveToFirst only checks that at least one row exists; the status itself is read
                // from the last row.
                mlogCursor.moveToLast();
                LogInfo mLog = new LogInfo(mlogCursor);
                // Accepted codes are stored as one '/'-separated string. With "200/301", a log
                // code of "301" counts as normal and "500" as an error. Matching is exact string
                // equality, so " 301" would not match.
                String[] statusStrings = mSiteInfo.getStatus_codes().split("/");

                if (mLog.getRequest_time() == 0) {
                    updateViews.setImageViewResource(R.id.image_view_off_or_on, R.drawable.widget_image_unknow);
                    updateViews.setTextViewText(R.id.txt_widget_status, context.getString(R.string.unknown));
                    appWidgetManager.updateAppWidget(appWidgetId, updateViews);
                } else {
                    // ls is parsed as an integer below. A non-numeric code throws
                    // NumberFormatException, which the catch swallows before any status text is
                    // set.
                    String ls = mLog.getStatus_code();
                    boolean is_normal = true;

                    List<String> list = Arrays.asList(statusStrings);
                    if (!(list.contains(mLog.getStatus_code()))) {
                        is_normal = false;
                    }

                    String set_status = mLog.getStatus_code();
                    // A code of "0" is shown as an empty string in the website status text.
                    if (set_status.equals("0")) {
                        set_status = "";
                    }
                    String status_result = "";

                    if (mSiteInfo.isIs_server()) {

                        // The format strings receive the request time, preceded by the shown code
                        // for websites, so their placeholders must follow that order.
                        status_result = String.format(is_normal ?
                                context.getString(R.string.normal_ping_status)
                                : context.getString(R.string.error_ping_status), mLog.getRequest_time());
                    } else {
                        status_result = String.format(is_normal ?
                                context.getString(R.string.normal_website_status)
                                : context.getString(R.string.error_website_status), set_status, mLog.getRequest_time());
                    }

                    // 1000: 端口开放, 1001: 端口关闭
                    if (Integer.parseInt(ls) == 1000) {
                        // Port-check results replace both the text built above and the normal
                        // flag, and they show the site's server port instead of the status code.
                        is_normal = true;
                        context.getString(R.string.open);
                        status_result = String.format(context.getString(R.string.normal_server_status),
                                mSiteInfo.getServer_port() + "", mLog.getRequest_time());
                    }
                    if (Integer.parseInt(ls) == 1001) {
                        context.getString(R.string.closed);
                        is_normal = false;
                        status_result = String.format(context.getString(R.string.error_server_status),
                                mSiteInfo.getServer_port() + "", mLog.getRequest_time());
                    }

                    // 设置widget状态显示
                    updateViews.setTextViewText(R.id.txt_widget_status, status_result);
                    // In the normal case the image is left as the caller set it.
                    if (!is_normal) {
                        updateViews.setImageViewResource(R.id.image_view_off_or_on, R.drawable.widget_image_eorror);
                    }
                }
            } else {
                // With no log rows the site has never been checked, so it is shown as unknown and
                // pushed right away.
                updateViews.setTextViewText(R.id.txt_widget_status, context.getString(R.string.unknown));
                updateViews.setImageViewResource(R.id.image_view_off_or_on, R.drawable.widget_image_unknow);
                appWidgetManager.updateAppWidget(appWidgetId, updateViews);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mlogCursor.close();
        }
    }
}
