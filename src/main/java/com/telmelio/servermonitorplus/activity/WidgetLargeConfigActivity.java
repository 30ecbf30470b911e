/*
 * Lets the user pick which monitored site a newly placed large home-screen widget shows, then
 * draws it once and confirms the placement. onCreate reads the widget id, lists the sites and
 * attaches clickListener. A tap records the choice, builds the large layout from the site row and
 * its last log row, and intentClick wires a broadcast to WidgetLargeProvider, updates the widget,
 * returns RESULT_OK and finishes. Compared with the small layout it also shows a server or website
 * mark and the site id. The list cursor lives until onDestroy.
 */
package com.telmelio.servermonitorplus.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetAdapter;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetLargeProvider;
import com.telmelio.servermonitorplus.provider.DataBaseAdapter;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.util.AdUtil;

import java.util.Arrays;

public class WidgetLargeConfigActivity extends AppCompatActivity {


    /**
     * Static, so it is shared by every instance and holds the most recent pick.
     */
    public static int mTheSelectSiteID;
    private ServerMonitorPlus serverMonitorPlus;
    private int mAppWidgetId;
    private DataBaseAdapter dataBaseAdapter;
    private Cursor mSiteCursor;

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("WidgetononCreate", "onDestroy:Widget");
        serverMonitorPlus = (ServerMonitorPlus) getApplicationContext();
        dataBaseAdapter = new DataBaseAdapter(this);
        dataBaseAdapter.open();

        setContentView(R.layout.widget_config_layout);
        // Until intentClick sets RESULT_OK, leaving the screen reports a cancelled setup and the
        // host removes the widget.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();

        sharedPreferences = getSharedPreferences(SettingsActivity.PREFS_NAME,
                Context.MODE_PRIVATE);
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Missing extras leave the field at 0, the value of INVALID_APPWIDGET_ID, so they lead
        // here as well.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        initialization();
        serverMonitorPlus.addActivity(this);

        FrameLayout ad_container_bottom = (FrameLayout) findViewById(R.id.ad_container_bottom);
        AdUtil.loadBanner(ad_container_bottom, this);
    }

    private void initialization() {

        final Cursor data = serverMonitorPlus.mDateBaseAdapter.getNotAllPrecheckSites();
        // The adapter keeps reading from this cursor, so it is closed only in onDestroy.
        mSiteCursor = data;

        WidgetAdapter cur = new WidgetAdapter(this,
                R.layout.widget_list_item, data,
                new String[]{"site_name"},
                new int[]{R.id.site_name}, 0x006f);
        ListView mSiteListView = (ListView) findViewById(R.id.widget_list);
        mSiteListView.setAdapter(cur);

        mSiteListView.setOnItemClickListener(clickListener);
    }

    public AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            getApplicationContext();

            // The clicked row's id is taken as the site id.
            mTheSelectSiteID = (int) id;
            SharedPreferences.Editor prefs = sharedPreferences.edit();
            // Per-widget keys, e.g. widget 7 stores "widget_selected_id7" and "WidgetType7"; 1
            // marks the large layout, where the small one writes 0.
            prefs.putInt("widget_selected_id" + mAppWidgetId, mTheSelectSiteID);
            prefs.putInt("WidgetType" + mAppWidgetId, 1);
            prefs.commit();

            final AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(WidgetLargeConfigActivity.this);

            // When the id matches no row, site remains null.
            Cursor sites = serverMonitorPlus.mDateBaseAdapter.getSiteById(mTheSelectSiteID);
            SiteInfo site = null;
            if (sites.moveToFirst()) {
                site = new SiteInfo(sites);
            }
            sites.close();

            RemoteViews views = new RemoteViews(getPackageName(),
                    R.layout.large_widget_item);

            views.setTextViewText(R.id.wiget_site_name, site.getSite_name());
            // Picks the mark image from the server flag: server icon for servers, website icon
            // otherwise.
            if (site.isIs_server()) {
                views.setImageViewResource(R.id.widget_site_mark, R.drawable.ic_server);
            } else {
                views.setImageViewResource(R.id.widget_site_mark, R.drawable.ic_website);
            }

            // Shows the id with a leading hash, e.g. id 12 gives "#12".
            views.setTextViewText(R.id.widget_view_site_id, "#" + String.valueOf(site.getId()));
            // Default icon; the unknown and error branches below replace it.
            views.setImageViewResource(R.id.image_view_off_or_on, R.drawable.widget_image_normal);
            Cursor cur = null;
            try {
                cur = serverMonitorPlus.mDateBaseAdapter.getLogBySiteId(mTheSelectSiteID);
                // "200/204" splits into {"200", "204"}, the codes that count as normal.
                String[] status_code = site.getStatus_codes().split("/");

                LogInfo log;
                // An empty log result shows unknown and returns early; the finally block still
                // closes the cursor. Otherwise the last row of the result is read.
                if (cur.moveToFirst()) {
                    cur.moveToLast();
                    log = new LogInfo(cur);
                } else {
                    views.setImageViewResource(R.id.image_view_off_or_on, R.drawable.widget_image_unknow);
                    views.setTextViewText(R.id.txt_widget_status, getResources().getString(R.string.unknown));
                    intentClick(mAppWidgetId, appWidgetManager, views);
                    return;
                }

                int log_request_time = log.getRequest_time();
                // Zero request time means no usable measurement, so the status is unknown.
                if (log_request_time == 0) {
                    views.setTextViewText(R.id.txt_widget_status, getResources().getString(R.string.unknown));
                    views.setImageViewResource(R.id.image_view_off_or_on, R.drawable.widget_image_unknow);
                    intentClick(mAppWidgetId, appWidgetManager, views);
                    return;
                }

                String log_status_code;
                String response_text_status = "";
                boolean normal_status;

                log_status_code = log.getStatus_code();
                // e.g. allowed {"200", "204"} and log code "204" gives normal; "404" gives error.
                normal_status = Arrays.asList(status_code).contains(log_status_code);
                // Only the displayed code is cleared for "0"; normal_status was computed from the
                // original string.
                if (log.getStatus_code().equals("0")) {
                    log_status_code = "";
                }
                // Servers get the ping text with the request time only; websites get the code and
                // request time.
                if (site.isIs_server()) {
                    response_text_status = String.format(normal_status ? getApplicationContext().getString(R.string.normal_ping_status) : getApplicationContext().getString(R.string.error_ping_status), log.getRequest_time());
                } else {
                    response_text_status = String.format(normal_status ? getResources().getString(R.string.normal_website_status) : getResources().getString(R.string.error_website_status), log_status_code, log.getRequest_time());
                }

                // Codes 1000 and 1001 mark a port check as open or closed and replace the text and
                // normal flag set above. parseInt throws on a non-numeric code; this catch only
                // prints the trace, so the widget keeps the name, mark, id and whatever icon and
                // text were set before the throw.
                if (Integer.parseInt(log.getStatus_code()) == 1000) {
                    normal_status = true;
                    getResources().getString(R.string.open);
                    response_text_status = String.format(getResources().getString(R.string.normal_server_status), site.getServer_port() + "", log.getRequest_time());
                }
                if (Integer.parseInt(log.getStatus_code()) == 1001) {
                    normal_status = false;
                    getResources().getString(R.string.closed);
                    response_text_status = String.format(getResources().getString(R.string.error_server_status), site.getServer_port() + "", log.getRequest_time());
                }
                views.setTextViewText(R.id.txt_widget_status, response_text_status);
                // A normal result leaves the default icon in place.
                if (!normal_status) {
                    views.setImageViewResource(R.id.image_view_off_or_on, R.drawable.widget_image_eorror);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cur.close();
            }
            intentClick(mAppWidgetId, appWidgetManager, views);
        }
    };

    /**
     * A tap on the large layout broadcasts "action.large.widget.onclick" to WidgetLargeProvider
     * with "app_widget_id" as a long extra. Using the widget id as request code keeps one
     * PendingIntent per widget, and FLAG_UPDATE_CURRENT refreshes its extras. updateAppWidget
     * draws the views, then RESULT_OK with the widget id confirms setup and the activity finishes.
     */
    private void intentClick(long widget_id, AppWidgetManager appWidgetManager, RemoteViews views) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setAction("action.large.widget.onclick");
        intent.setClass(getApplicationContext(), WidgetLargeProvider.class);
        bundle.putLong("app_widget_id", widget_id);
        intent.putExtras(bundle);
        views.setOnClickPendingIntent(R.id.widget_large_layout,
                PendingIntent.getBroadcast(getApplicationContext(), (int) widget_id,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(mAppWidgetId, views);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("WidgetononPause", "onDestroy:Widget");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("WidgetonResume", "onDestroy:Widget");
    }

    @Override
    protected void onDestroy() {
        // Releases the list cursor, then the adapter opened in onCreate.
        if (mSiteCursor != null) {
            mSiteCursor.close();
        }
        dataBaseAdapter.close();
        Log.e("WidgetonDestroy:", "onDestroy:Widget");
        super.onDestroy();
    }

}
