/*
 * Lets the user pick which monitored site a newly placed small home-screen widget shows, then
 * draws that widget once and confirms the placement. onCreate reads the widget id from the
 * launching intent, fills a list from the sites query and attaches clickListener. A tap stores the
 * choice in shared preferences, builds RemoteViews from the site row and its last log row, and
 * hands them to intentClick. intentClick attaches the tap broadcast for WidgetProvider, pushes the
 * views through AppWidgetManager, returns RESULT_OK and finishes. The cursor behind the list stays
 * open while the activity lives and is closed in onDestroy.
 */
package com.telmelio.servermonitorplus.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetAdapter;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetProvider;
import com.telmelio.servermonitorplus.provider.DataBaseAdapter;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.util.AdUtil;

import java.util.Arrays;

public class WidgetConfigActivity extends AppCompatActivity {

    /**
     * Static, so it holds the site picked most recently by any instance of this activity.
     */
    public static int mTheSelectSiteID;
    private ServerMonitorPlus serverMonitorPlus;
    private int mAppWidgetId;
    private DataBaseAdapter dataBaseAdapter;

    private SharedPreferences sharedPreferences;
    private Cursor mSiteCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serverMonitorPlus = (ServerMonitorPlus) getApplicationContext();
        dataBaseAdapter = new DataBaseAdapter(this);
        dataBaseAdapter.open();

        setContentView(R.layout.widget_config_layout);
        // Cancel is the default result, so backing out without a pick makes the host drop the new
        // widget; intentClick is where it becomes RESULT_OK.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();

        sharedPreferences = getSharedPreferences(SettingsActivity.PREFS_NAME,
                Context.MODE_PRIVATE);
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // When the intent carries no extras the field keeps its default 0, which equals
        // INVALID_APPWIDGET_ID, so that case also reaches finish.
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
        // Kept in a field rather than closed here because the list adapter reads rows from it
        // while it is shown; onDestroy closes it.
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

            // The list row id is used as the site's database id for every lookup below.
            mTheSelectSiteID = (int) id;
            SharedPreferences.Editor prefs = sharedPreferences.edit();
            // Keys carry the widget id, e.g. widget 42 gets "widget_selected_id42" and
            // "WidgetType42", so several widgets keep separate choices. Type 0 marks the small
            // layout. commit writes synchronously, before the widget is drawn.
            prefs.putInt("widget_selected_id" + mAppWidgetId, mTheSelectSiteID);
            prefs.putInt("WidgetType" + mAppWidgetId, 0);
            prefs.commit();

            final AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(WidgetConfigActivity.this);

            // site stays null when no row matches the id.
            Cursor sites = serverMonitorPlus.mDateBaseAdapter.getSiteById(mTheSelectSiteID);
            SiteInfo site = null;
            if (sites.moveToFirst()) {
                site = new SiteInfo(sites);
            }
            sites.close();

            RemoteViews views = new RemoteViews(getPackageName(),
                    R.layout.widget_item);

            views.setTextViewText(R.id.widget_name_text, site.getSite_name());
            // Starts from the normal icon; later branches swap in the unknown or error image.
            views.setImageViewResource(R.id.image_view_off_or_on, R.drawable.widget_image_normal);
            Cursor cur = null;
            try {
                cur = serverMonitorPlus.mDateBaseAdapter.getLogBySiteId(mTheSelectSiteID);
                // Allowed codes are stored slash-separated, e.g. "200/301" becomes {"200", "301"}.
                String[] status_code = site.getStatus_codes().split("/");

                LogInfo log;
                // moveToFirst tests whether any log row exists; moveToLast then takes the final
                // row of the result as the one to show. With no rows the widget shows unknown and
                // returns, and finally still closes the cursor.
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
                // A request time of 0 counts as no measurement and is shown as unknown, whatever
                // the code.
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
                // Normal when the log code is one of the site's allowed codes, e.g. "301" against
                // {"200", "301"} is normal and "500" is not.
                normal_status = Arrays.asList(status_code).contains(log_status_code);
                // Code "0" is blanked so the website text gets an empty code instead of "0"; the
                // normal check above has already used the raw value.
                if (log.getStatus_code().equals("0")) {
                    log_status_code = "";
                }
                // Server entries use the ping strings with only the request time; websites also
                // pass the status code into the format.
                if (site.isIs_server()) {
                    response_text_status = String.format(normal_status ? getApplicationContext().getString(R.string.normal_ping_status) : getApplicationContext().getString(R.string.error_ping_status), log.getRequest_time());
                } else {
                    response_text_status = String.format(normal_status ? getResources().getString(R.string.normal_website_status) : getResources().getString(R.string.error_website_status), log_status_code, log.getRequest_time());
                }

                // Codes 1000 and 1001 mark a port check as open or closed. They override the ping
                // or website text and normal flag set above. parseInt throws on a non-numeric
                // code; the catch then shows the widget with the name and the unknown state.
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
                // A normal result keeps the icon set at the start.
                if (!normal_status) {
                    views.setImageViewResource(R.id.image_view_off_or_on, R.drawable.widget_image_eorror);
                }
            } catch (Exception e) {
                e.printStackTrace();
                views.setImageViewResource(R.id.image_view_off_or_on, R.drawable.widget_image_unknow);
                views.setTextViewText(R.id.txt_widget_status, getResources().getString(R.string.unknown));
            } finally {
                cur.close();
            }
            // Reached after a full status build or after the catch; the two early returns inside
            // try call intentClick themselves.
            intentClick(mAppWidgetId, appWidgetManager, views);
        }
    };

    /**
     * Makes a tap anywhere on the widget layout send "action.widget.onclick" to WidgetProvider,
     * carrying the widget id as the long extra "app_widget_id". The widget id is also the request
     * code, so each widget gets its own PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras
     * of an existing one. After updateAppWidget draws the views, RESULT_OK with EXTRA_APPWIDGET_ID
     * tells the host that setup succeeded.
     */
    private void intentClick(long widget_id, AppWidgetManager appWidgetManager, RemoteViews views) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setAction("action.widget.onclick");
        intent.setClass(getApplicationContext(), WidgetProvider.class);
        bundle.putLong("app_widget_id", widget_id);
        intent.putExtras(bundle);
        views.setOnClickPendingIntent(R.id.widget_layout,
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
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Closes the adapter opened in onCreate and the cursor that fed the list.
        dataBaseAdapter.close();
        if (mSiteCursor != null) {
            mSiteCursor.close();
        }
        super.onDestroy();
    }

}
