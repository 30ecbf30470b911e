/*
 * Lets the user pick which sites are monitored from a list built from getNotAllPrecheckSites, and
 * opens the server or website editor to add a new site. Every way out (OK, Cancel, the toolbar
 * navigation icon and the home menu item) runs goBack. goBack cancels the countdown timer and task
 * held in MonitoringFragment's static fields, asks the site-count widget to refresh, finishes this
 * screen and starts ServerMonitorPlusActivity. onCreate must call findView before initValues, and
 * onResume re-queries the list so that sites saved in the editors show up on return.
 */
package com.telmelio.servermonitorplus.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetData;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetSiteCountProvider;
import com.telmelio.servermonitorplus.fragment.MonitoringFragment;
import com.telmelio.servermonitorplus.provider.AddMonitorAdapter;
import com.telmelio.servermonitorplus.util.Android15Adapter;
import com.telmelio.servermonitorplus.util.Log;

public class AddMonitorActivity extends AppCompatActivity {
    private ServerMonitorPlus mServerMonitor;
    private Button mBtnAddServer;
    private Button mBtnAddWebsite;
    private Button mBtnOK;
    private Button mBtnCancel;
    private Toolbar mToolbar;
    private AddMonitorAdapter mAdapter;

    @Override
    protected void onStop() {
        Log.i("AddMonitorActivity", "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i("AddMonitorActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void finish() {
        Log.i("AddMonitorActivity", "finish");
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("AddMonitorActivity", "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_monitor);

        // The application object supplies the database adapter used for every query here, and this
        // activity registers itself with it.
        mServerMonitor = (ServerMonitorPlus)getApplicationContext();
        mServerMonitor.addActivity(this);

        // findView has to run first: initValues sets listeners on the buttons it finds, and they
        // would still be null otherwise.
        findView();
        initValues();

        // Setup RecyclerView with LinearLayoutManager
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.add_monitor_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        Android15Adapter.setupActivity(this, mToolbar, mServerMonitor.getResources().getString(R.string.add_monitor), true);
        // The toolbar's navigation icon takes the same exit path as OK and Cancel.
        mToolbar.setNavigationOnClickListener(v -> {
            goBack();
        });

    }


    private void findView(){
        mBtnAddServer = this.findViewById(R.id.add_new_server);
        mBtnAddWebsite = this.findViewById(R.id.add_new_website);
        mBtnOK = this.findViewById(R.id.add_save);
        mBtnCancel = this.findViewById(R.id.add_cancel);
        mToolbar = this.findViewById(R.id.toolbar);
    }

    private void initValues(){
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getNotAllPrecheckSites();
        // The adapter is built around this first cursor; onResume later swaps in a fresh one with
        // changeCursor.
        mAdapter = new AddMonitorAdapter(this, cursor, 111);

        // Toggle monitoring of the clicked site
        mAdapter.setOnItemClickListener((view, position, itemId) -> {
            // A row tap is a tap on its checkbox, whose click toggles it, writes is_monitoring and
            // keeps the adapter's selected positions in step.
            view.findViewById(R.id.add_site_checkbox).performClick();
        });

        mBtnAddServer.setOnClickListener(v -> {
            Intent intent;
            intent = new Intent(AddMonitorActivity.this, EditServerActivity.class);
            Bundle bundle = new Bundle();
            // No existing site is named: the id passed is -1, and the website button below sends
            // the same value.
            bundle.putLong("intent_site_id", (long) -1);
            intent.putExtras(bundle);
            startActivity(intent);
        });

        mBtnAddWebsite.setOnClickListener(v -> {
            Intent intent;
            intent = new Intent(AddMonitorActivity.this, EditWebsiteActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("intent_site_id", (long) -1);
            intent.putExtras(bundle);
            startActivity(intent);
        });

        // OK and Cancel both just call goBack, so neither commits or undoes anything beyond what
        // the row taps already did.
        mBtnOK.setOnClickListener(v -> {
            goBack();

        });

        mBtnCancel.setOnClickListener(v -> {
            goBack();
        });

    }

    public void goBack(){
        // The steps run in a fixed order: stop the shared countdown, notify the widget, then leave
        // for the main screen.
        cancelTimerAndTimerTask();
        saveRefreshActionBroadCast();
        finishActivity();
    }

    public void cancelTimerAndTimerTask() {
        // Cancel timer and timertask using MonitoringFragment
        if(MonitoringFragment.mCountDownTimer != null){
            MonitoringFragment.mCountDownTimer.cancel();
            MonitoringFragment.mCountDownTimer = null;
        }
        if(MonitoringFragment.mCountDownTask != null){
            MonitoringFragment.mCountDownTask.cancel();
            MonitoringFragment.mCountDownTask = null;
        }
    }

    public void saveRefreshActionBroadCast() {
        // Ask the site count widget to refresh
        Intent refreshIntent = new Intent();
        refreshIntent.setAction(WidgetData.REFRESH_ACTION_SITE_COUNT_WIDGET);
        // Naming the provider class sends the broadcast only to WidgetSiteCountProvider.
        refreshIntent.setClass(AddMonitorActivity.this, WidgetSiteCountProvider.class);
        sendBroadcast(refreshIntent);
    }

    public void finishActivity() {
        // The screen is finished and the main activity is started in its place, rather than simply
        // returning to whatever lay beneath.
        finish();
        Intent intent = new Intent(AddMonitorActivity.this, ServerMonitorPlusActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        Log.i("AddMonitorActivity", "onRestart");
        super.onRestart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow arrives as android.R.id.home and follows the same exit path.
        if (item.getItemId() == android.R.id.home) {
            goBack(); // Reuse the same method as back button
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        Log.i("AddMonitorActivity", "onResume");
        super.onResume();
        // Query for fresh data instead of reusing the old cursor
        Cursor freshCursor = mServerMonitor.mDateBaseAdapter.getNotAllPrecheckSites();
        mAdapter.changeCursor(freshCursor);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        Log.i("AddMonitorActivity", "onPause");
        super.onPause();
    }


    @Override
    protected void onStart() {
        Log.i("AddMonitorActivity", "onStart");
        super.onStart();
    }


    @Override
    public void recreate() {
        Log.i("AddMonitorActivity", "recreate");
        super.recreate();
    }

}
