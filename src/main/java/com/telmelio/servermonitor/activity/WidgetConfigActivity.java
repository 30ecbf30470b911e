/*
 * Lets the user pick a site for a newly placed small widget. The widget id comes from the
 * launching intent's extras, and the sites come from a cursor shown through WidgetAdapter. Tapping
 * any row opens a dialog, and both of its buttons close the screen. The result is preset to
 * canceled so that leaving early discards the widget. Only intentClick sets RESULT_OK, after it
 * wires the widget's tap broadcast and pushes its views. The activity opens its own
 * DataBaseAdapter, but the list cursor comes from the application's shared adapter.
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

/**
 * Widget配置页面
 * WidgetList
 */
public class WidgetConfigActivity extends AppCompatActivity {

    /**
     * Widget id supplied by the host. It stays 0 when the extra is missing, and 0 is the value of
     * AppWidgetManager.INVALID_APPWIDGET_ID.
     */
    private int mAppWidgetId;
    private SharedPreferences mSharedPreferences;
    public static int mTheSelectSiteID;
    private ServerMonitor mServerMonitor;
    private DataBaseAdapter mDatabaseAdapter;
    private Cursor mDataCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mServerMonitor = (ServerMonitor) getApplicationContext();
        mDatabaseAdapter = new DataBaseAdapter(this);
        mDatabaseAdapter.open();

        setContentView(R.layout.widget_config_layout);
        // 0 is RESULT_CANCELED. If the activity ends before a success result is set, the host
        // drops the widget being placed.
        setResult(0);

        Intent mIntent = getIntent();
        Bundle mBundle = mIntent.getExtras();

        mSharedPreferences = getSharedPreferences("com.telmelio.servermonitor", 0);

        if (mBundle != null) {
            // The default of 0 turns a missing extra into the invalid id that the next check tests
            // for.
            mAppWidgetId = mBundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }
        if (mAppWidgetId == 0)
            finish();

        initialization();
    }

    private void initialization() {
        // 获取游标及初始化 listview
        Cursor dataCursor = mServerMonitor.mDateBaseAdapter.getNotAllPrecheckSites();
        // The cursor is kept in a field so that onDestroy can close it; the list adapter reads
        // from it for as long as the list is shown.
        mDataCursor = dataCursor;

        WidgetAdapter widget_Adapter = new WidgetAdapter(this,
                R.layout.widget_list_item,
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

        // Both buttons only finish the activity, so the preset cancel result stands and the host
        // does not keep the widget.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(WidgetConfigActivity.this);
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
     * Builds the broadcast fired when the widget is tapped: action ACTION_WIDGET plus the widget
     * id as a long extra under APPWIDGET_ID. The id is also the PendingIntent request code, so
     * each widget gets its own PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of an
     * existing one.
     */
    private void intentClick(long appWidgetId, AppWidgetManager appWidgetManager,RemoteViews updateViews) {

        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();


            mIntent.setAction(WidgetData.ACTION_WIDGET);
            mBundle.putLong(WidgetData.APPWIDGET_ID, appWidgetId);
            mIntent.putExtras(mBundle);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(),
               (int) appWidgetId, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        updateViews.setOnClickPendingIntent(R.id.widget_layout,
                pendingIntent);

        // The views are pushed to the field mAppWidgetId, the id the host supplied, while the
        // click extra carries the appWidgetId parameter.
        appWidgetManager.updateAppWidget(mAppWidgetId, updateViews);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // RESULT_OK together with the widget id tells the host that configuration succeeded and
        // the widget should be kept.
        setResult(RESULT_OK, resultValue);
        finish();

    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // Releases the list cursor and this activity's own database connection; the application's
        // shared adapter, which produced the cursor, is left open.
        if (mDataCursor != null)
            mDataCursor.close();
        mDatabaseAdapter.close();
        super.onDestroy();
    }

}
