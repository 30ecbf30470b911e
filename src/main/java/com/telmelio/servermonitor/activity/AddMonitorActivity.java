/*
 * Lets the user choose which stored sites are monitored, and opens the screens that create a new
 * server or website. The list is a cursor from getNotAllPrecheckSites shown through
 * AddMonitorAdapter. It is built in onCreate and queried again in onResume, so sites saved on the
 * edit screens appear when the user returns. Tapping a row flips its checkbox and immediately
 * writes is_monitoring 1 or 0 to the database. For that reason the OK, Cancel and home actions
 * only cancel MonitoringFragment's static countdown timer and task, finish this screen, and open
 * ServerMonitorActivity.
 */
package com.telmelio.servermonitor.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.fragment.MonitoringFragment;
import com.telmelio.servermonitor.provider.AddMonitorAdapter;
import com.telmelio.servermonitor.util.Log;
import com.umeng.analytics.MobclickAgent;

public class AddMonitorActivity extends ListActivity {

	private Button mBtnAddServer, mBtnAddWebsite;
	private Button mBtnOK, mBtnCancel;
	private ServerMonitor mServerMonitor;
	private AddMonitorAdapter mAdapter;
	private Toolbar toolbar;

	@Override
	protected void onStop() {
		Log.i("AddMonitorActivity", "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i("AddMonitorActivity","onDestroy");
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

		// The cast holds because the application class is ServerMonitor. Registering here lets
		// finishAll close this screen as well.
		mServerMonitor = (ServerMonitor) getApplicationContext();
		mServerMonitor.addActivity(this);

		// findView must run first, because initValues attaches listeners to the buttons it looks
		// up and the toolbar is used just below.
		findView();
		initValues();

		// 设置左上角返回标志
		toolbar.setTitle(mServerMonitor.getResources().getString(
				R.string.add_monitor));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setListAdapter(mAdapter);
	}

	private void findView() {
		mBtnAddServer = (Button) findViewById(R.id.add_new_server);
		mBtnAddWebsite = (Button) findViewById(R.id.add_new_website);

		mBtnOK = (Button) findViewById(R.id.add_save);
		mBtnCancel = (Button) findViewById(R.id.add_cancel);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
	}

	/**
	 * Builds the adapter over the sites cursor, mapping the site_name and site_address columns
	 * into the two text views of each row, and wires all four buttons.
	 */
	private void initValues() {

		Cursor sitesCursor = mServerMonitor.mDateBaseAdapter
				.getNotAllPrecheckSites();
		// 创建自定义适配器
		mAdapter = new AddMonitorAdapter(this, R.layout.list_add_monitor_item,
				sitesCursor, new String[] { "site_name", "site_address" },
				new int[] { R.id.add_site_name, R.id.add_site_address },
				111);

		mBtnAddServer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 启动新的编辑服务器的activity
				Intent addServer = new Intent(AddMonitorActivity.this,
						EditServerActivity.class);
				Bundle mBundle = new Bundle();
				// Passes -1 under the site id key instead of a database row id; the website button
				// below uses the same pattern.
				mBundle.putLong(ServerMonitor.INTENT_SITE_ID, -1);
				addServer.putExtras(mBundle);
				startActivity(addServer);
			}
		});
		mBtnAddWebsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 启动新的编辑网站的activity
				Intent addWebsite = new Intent(AddMonitorActivity.this,
						EditWebsiteActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putLong(ServerMonitor.INTENT_SITE_ID, -1);
				addWebsite.putExtras(mBundle);
				startActivity(addWebsite);
			}
		});

		mBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The timer and task are static fields of MonitoringFragment. Each is cancelled
				// and then set to null, so a later press of OK or Cancel finds null and skips it.
				if(MonitoringFragment.countDownTimer !=null){
					MonitoringFragment.countDownTimer.cancel();
					MonitoringFragment.countDownTimer = null;
				}
				if (MonitoringFragment.countDownTask != null) {
					MonitoringFragment.countDownTask.cancel();
					MonitoringFragment.countDownTask = null;
				}
				
				// finish is called before startActivity; the intent is still sent because this
				// context remains valid during the call.
				finish();
				Intent intent = new Intent(AddMonitorActivity.this,
						ServerMonitorActivity.class);
				startActivity(intent);
				
			}
		});
		// Does exactly what OK does. Checkbox taps have already been written to the database, so
		// nothing is undone here.
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(MonitoringFragment.countDownTimer !=null){
					MonitoringFragment.countDownTimer.cancel();
					MonitoringFragment.countDownTimer = null;
				}
				if (MonitoringFragment.countDownTask != null) {
					MonitoringFragment.countDownTask.cancel();
					MonitoringFragment.countDownTask = null;
				}
				
				finish();
				Intent intent = new Intent(AddMonitorActivity.this,
						ServerMonitorActivity.class);
				startActivity(intent);
				
			}
		});

	}

	@Override
	protected void onRestart() {
		Log.i("AddMonitorActivity", "onRestart");
		super.onRestart();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// 当条目被选中时的操作
		Log.e("clock" + id);
		CheckBox checkBox = ((CheckBox) v.findViewById(R.id.add_site_checkbox));

		// The checkbox's current state decides the write: a checked box becomes unchecked and
		// stores 0, an unchecked box stores 1. Two taps on the same row therefore restore its
		// original value.
		if (checkBox.isChecked()) {
			checkBox.setChecked(false);
			mServerMonitor.mDateBaseAdapter
					.updateSite((int) id,
							new String[] { "is_monitoring" },
							new int[] { 0 });
		} else {
			checkBox.setChecked(true);
			mServerMonitor.mDateBaseAdapter
					.updateSite((int) id,
							new String[] { "is_monitoring" },
							new int[] { 1 });
		}

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// The home item behaves like OK, finishing and reopening the main screen, and the event is
		// still passed on to the superclass.
		case android.R.id.home:
			finish();
			Intent intent = new Intent(this, ServerMonitorActivity.class);
			startActivity(intent);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onResume() {
		Log.i("AddMonitorActivity","onResume");
		MobclickAgent.onPageStart("AddMonitorActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		super.onResume();
		// Querying again on every resume picks up sites saved by the edit screens opened from this
		// activity.
		Cursor sitesCursor = mServerMonitor.mDateBaseAdapter
				.getNotAllPrecheckSites();
		mAdapter.changeCursor(sitesCursor);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		Log.i("AddMonitorActivity","onPause");
		MobclickAgent.onPageEnd("AddMonitorActivity");
		MobclickAgent.onPause(this);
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
