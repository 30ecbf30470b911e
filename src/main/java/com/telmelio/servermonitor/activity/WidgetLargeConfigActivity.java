/*
 * Same flow as the small-widget configuration screen, but for the large widget. It reads the
 * widget id from the launching intent and lists sites from the application's shared database
 * adapter through WidgetAdapter. Any row tap is answered with a dialog whose two buttons both
 * finish the activity. The result starts as canceled; only intentClick reports RESULT_OK, after it
 * wires an ACTION_LARGE_WIDGET tap broadcast onto the large layout and pushes the views. After the
 * list is built, the activity also registers itself with the application object.
 */
package com.telmelio.servermonitor.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.appwidgetprovider.WidgetAdapter;
import com.telmelio.servermonitor.appwidgetprovider.WidgetData;
import com.telmelio.servermonitor.provider.DataBaseAdapter;
import com.umeng.analytics.MobclickAgent;

public class WidgetLargeConfigActivity extends AppCompatActivity {
    /**
     * Host-supplied widget id. It is left at 0, the invalid widget id, when the launching intent
     * has no extras.
     */
    private int mAppWidgetId;
    private SharedPreferences mSharedPreferences;
    public static int mTheSelectSiteID;
    private DataBaseAdapter mDatabaseAdapter;
    private ServerMonitor mServerMonitor;
    private Cursor mDataCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mServerMonitor = (ServerMonitor) getApplicationContext();
        mDatabaseAdapter = new DataBaseAdapter(this);
        mDatabaseAdapter.open();

        setContentView(R.layout.widget_config_layout);
        // Presets RESULT_CANCELED (0), so the host discards the large widget unless a success
        // result replaces it before finishing.
        setResult(0);

        Intent mIntent = getIntent();

        Bundle mBundle = mIntent.getExtras();
        mSharedPreferences = getSharedPreferences("com.telmelio.servermonitor", 0);

        if (mBundle != null) {
            // A missing EXTRA_APPWIDGET_ID reads as 0, which the following check treats as having
            // no widget to configure.
            mAppWidgetId = mBundle.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }
        if (mAppWidgetId == 0)
            finish();

        initialization();
        // Runs after initialization, so the list is already set up when the activity is handed to
        // the application object.
        mServerMonitor.addActivity(WidgetLargeConfigActivity.this);
    }

    private void initialization() {
        // 获取游标及初始化 listview
        Cursor dataCursor = mServerMonitor.mDateBaseAdapter.getNotAllPrecheckSites();
        // Stored so that onDestroy can close the cursor; it must stay open while the ListView's
        // adapter uses it.
        mDataCursor = dataCursor;
        WidgetAdapter widget_Adapter = new WidgetAdapter
                (this, R.layout.widget_list_item,
                        dataCursor,
                        new String[]{"site_name"},
                        new int[]{R.id.site_name}, 111);

        ListView listView = (ListView) findViewById(R.id.widget_list);
        listView.setAdapter(widget_Adapter);
        listView.setOnItemClickListener(clickListener);
    }

    public AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            getNoAd();
        }

    };

    private void getNoAd() {

        // Neither button sets a result, so either choice closes the screen with the preset cancel
        // result.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(WidgetLargeConfigActivity.this);
        alertDialog.setTitle(getString(R.string.without_permission));
        alertDialog.setNegativeButton(getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                });
        alertDialog.setPositiveButton(getString(R.string.button_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        finish();
                    }
                });
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Wires the large layout's tap to a broadcast with action ACTION_LARGE_WIDGET and the widget
     * id as a long extra. Using the id as the request code keeps one PendingIntent per widget;
     * FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
     */
    private void intentClick(long appWidgetId, AppWidgetManager appWidgetManager,
                             RemoteViews updateViews) {
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();

            mIntent.setAction(WidgetData.ACTION_LARGE_WIDGET);
            mBundle.putLong(WidgetData.APPWIDGET_ID, appWidgetId);
            mIntent.putExtras(mBundle);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(),
                (int) appWidgetId, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.widget_large_layout,
                pendingIntent);
        // The update targets the field mAppWidgetId from the launching intent, while the tap extra
        // uses the appWidgetId argument.
        appWidgetManager.updateAppWidget(mAppWidgetId, updateViews);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // Confirms the widget to the host; the result must carry the same widget id the host
        // passed in.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This screen reports under the same analytics page name as the small-widget screen, so
        // the two are counted as one page.
        MobclickAgent.onPageEnd("WidgetConfigActivity"); // 每个页面统计代码，必须在onPause统计onPause调用之前
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WidgetConfigActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Closes the list cursor from the shared adapter, then this activity's own adapter.
        if (mDataCursor != null) {
            mDataCursor.close();
        }
        mDatabaseAdapter.close();
        super.onDestroy();
    }

}
