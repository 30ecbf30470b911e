/*
 * Hosts the app's main navigation drawer and its exit handling. init registers the activity with
 * the ServerMonitor application object, records the install time, may ask for storage permission,
 * and builds drawer sections: four fragments, a store link, backup/restore and settings screens,
 * and a version entry that opens a tips dialog. When the permission is granted, the saved database
 * backup is located and passed to BackAndRestoreData. Back presses on the monitoring fragment need
 * a second press within two seconds to exit. Exiting then either shows a dialog or uses stored
 * choices to stop the background services before finishAll. The shared preferences file carries
 * the exit and reminder flags between these paths.
 */
package com.telmelio.servermonitor.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.dialog.DialogAdapter;
import com.telmelio.servermonitor.fragment.AllSitesFragment;
import com.telmelio.servermonitor.fragment.ContactsFragment;
import com.telmelio.servermonitor.fragment.MonitoringFragment;
import com.telmelio.servermonitor.fragment.MultiStatusFragment;
import com.telmelio.servermonitor.provider.BackAndRestoreData;
import com.telmelio.servermonitor.provider.DataBaseAdapter;
import com.telmelio.servermonitor.service.MonitorService;
import com.telmelio.servermonitor.service.WidgetBackgroundService;
import com.telmelio.servermonitor.util.AppRater;
import com.telmelio.servermonitor.util.Log;
import com.telmelio.servermonitor.util.RequestPermission;
import com.umeng.analytics.MobclickAgent;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;
import it.neokree.materialnavigationdrawer.elements.listeners.MaterialSectionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ServerMonitorActivity extends MaterialNavigationDrawer implements
		MaterialSectionListener {

	/**
	 * Set in init to the package's versionName and used as the title of the bottom version
	 * section; null when the package lookup fails.
	 */
	String vision;

	public static final String GET_ADS_FREE_URL = "https://play.google.com/store/apps/details?id=com.telmelio.servermonitorplus&hl=en-US";

	private static final String FIRST_TIME_INSTALL = "first_time_install";

	/**
	 * Milliseconds allowed between two back presses for them to count as an exit request.
	 */
	private static final int BACK_PRESSED_INTERVAL = 2000;

	private static final int REQUEST_READ_EXTERNAL_STORAG = 0;
	private static final int REQUEST_WRITE_EXTERNAL_STORAG = 0;

	/**
	 * Set from outside through setCurrentFragment; onBackPressed runs the double-press exit only
	 * while this is a MonitoringFragment.
	 */
	private Fragment mCurrentFragment;
	private SharedPreferences mSharedPreferences;
	private ServerMonitor mServerMonitor;
	private DataBaseAdapter dataBaseAdapter;
	private SharedPreferences.Editor mEditor;

	/**
	 * Static, so these values survive between the exit dialog's listeners and later dialogs; they
	 * are reloaded from preferences each time the dialog opens.
	 */
	private static boolean exitStatus;
	private static boolean remindStatus;

	/**
	 * Time of the back press that showed the exit toast; 0 makes the first press always fall
	 * outside the interval.
	 */
	private long currentBackPressedTime = 0;

	/**
	 * Filled by onRequestPermissionsResult from the backup file found on storage, then passed on
	 * to BackAndRestoreData.
	 */
	private String fileSize = null;
	private String fileChangeTime = null;

	/**
	 * Detects the first launch by reading install_time with the current time as the default. The
	 * read can only equal now when nothing is stored, so the value is saved then; on any later
	 * launch disableLearningPattern runs instead.
	 */
	private void firstOpenDrawer() {
		mSharedPreferences = getSharedPreferences(
				"com.telmelio.servermonitor", Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		long instaillTime = mSharedPreferences.getLong(
				"install_time", now);

		if (instaillTime == now) {
			mEditor = mSharedPreferences.edit();
			mEditor.putLong("install_time", now);
			mEditor.commit();
		} else {
			disableLearningPattern();
		}

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ServerMonitorActivity");
		MobclickAgent.onResume(this);

		// If no site is being monitored, the monitor service is stopped whenever the activity
		// comes back to the foreground.
		Cursor monitoringCursor = mServerMonitor.mDateBaseAdapter
				.getSitesByMonitoring();
		Intent monitorService = new Intent(ServerMonitorActivity.this,
				MonitorService.class);
		if (monitoringCursor.getCount() <= 0) {
			stopService(monitorService);
		}

		// The cursor is only needed for its count, so it is closed right away.
		monitoringCursor.close();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onPause() {
		super.onPause();
		Log.i("ServerMonitorActivity onPause");
		MobclickAgent.onPageEnd("ServerMonitorActivity");
		MobclickAgent.onPause(this);
	}

	protected void onStop() {
		super.onStop();
		Log.i("ServerMonitorActivity onStop");
	}

	protected void onDestroy() {
		super.onDestroy();
		// The adapter is normally created in init; this guard makes sure close has an object to
		// work on.
		if (dataBaseAdapter == null) {
			dataBaseAdapter = new DataBaseAdapter(this);
		}
		dataBaseAdapter.close();
		Log.i("ServerMonitorActivity onDestroy");
	}

	@Override
	public void init(Bundle savedInstanceState) {
		Log.i("ServerMonitorActivity onCreate");

		mSharedPreferences = getSharedPreferences(
				"com.telmelio.servermonitor", Context.MODE_PRIVATE);
		// 友盟脚本
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setDebugMode(true);

		// 评分脚本
		AppRater.app_launched(this);

		// 首次开启抽屉栏
		firstOpenDrawer();

		// 添加Activity到框架
		mServerMonitor = (ServerMonitor) getApplicationContext();
		mServerMonitor.addActivity(this);

		// 在此处重置退出标志
		mEditor = mSharedPreferences.edit();
		// Clears the exit flag on every start; the exit dialog and the double back press set it
		// back to true.
		mEditor.putBoolean("exit_status", false);
		mEditor.commit();

		// 应用首次安装时检测，如果重新安装需要恢复以前的数据
		if (dataBaseAdapter == null) {
			dataBaseAdapter = new DataBaseAdapter(this);
		}
		dataBaseAdapter.open();
		DataBaseAdapter.sharedPreferences = getSharedPreferences(
				"com.telmelio.servermonitor", Context.MODE_PRIVATE);
		// The default is false, so the permission request only runs when this flag was stored as
		// true. It is then cleared so the request happens once.
		if (DataBaseAdapter.sharedPreferences.getBoolean(FIRST_TIME_INSTALL, false)) {
			RequestPermission mayRequest = new RequestPermission();
			mayRequest
					.FragmentmayRequestSD(true, null, this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							REQUEST_READ_EXTERNAL_STORAG);
			mEditor.putBoolean(FIRST_TIME_INSTALL, false);
			mEditor.commit();
		}
		// The database is opened only for this first-install check and closed again;
		// onRequestPermissionsResult reopens it.
		dataBaseAdapter.close();

		// 抽屉菜单
		try {
			vision = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			vision = null;
		}
		final View view = LayoutInflater.from(this).inflate(
				R.layout.custom_drawer_header, null);
		setDrawerHeaderCustom(view);

		this.addSection(newSection(getResources().getString(R.string.home),
				R.drawable.ic_btn_home, new MonitoringFragment()));

		this.addSection(newSection(getResources().getString(R.string.all_chart),
				R.drawable.ic_btn_chart, new MultiStatusFragment()));
		this.addSection(newSection(getResources().getString(R.string.all),
				R.drawable.ic_btn_all, new AllSitesFragment()));
		this.addSection(newSection(getResources().getString(R.string.contacts),
				R.drawable.ic_btn_contacts, new ContactsFragment()));

		// 专业版页面
		Uri uri = Uri.parse(GET_ADS_FREE_URL);
		Intent getAdFreeIntent = new Intent(Intent.ACTION_VIEW, uri);

		this.addSection(newSection(getResources()
				.getString(R.string.get_pro_version), R.drawable.ic_btn_pro,
				getAdFreeIntent));

		this.addBottomSection(newSection(getResources().getString(
				R.string.backup_restore),
				R.drawable.ic_backup_restore_grey600_32dp, new Intent(this,
						BackUpAndRestoreSetting.class)));
		this.addBottomSection(newSection(getResources().getString(
				R.string.settings), R.drawable.ic_btn_settings, new Intent(
				this, SettingsActivity.class)));
		this.addBottomSection(newSection(vision, R.drawable.ic_btn_version,
				new MaterialSectionListener() {

					@Override
					public void onClick(MaterialSection section) {
						DialogAdapter dialogadapter = new DialogAdapter(
								ServerMonitorActivity.this);
						dialogadapter.showTipsDialog();
					}
				}));

		// 设置返回键模式
		this.setBackPattern(1);
	}

	// 字节换算为B、KB、MB、GB
	public static String FormetFileSize(long file) {
		String fileSizeString;
		if (file < 1024) {
			fileSizeString = file + "B";
		} else if (file < 1048576) {
			fileSizeString = file / 1024 + "KB";
		} else if (file < 1073741824) {
			fileSizeString = file / 1048576 + "MB";
		} else {
			fileSizeString = file / 1073741824 + "GB";
		}
		return fileSizeString;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

		// Both request constants are 0, so the inner check passes whenever the outer one does.
		if (requestCode == REQUEST_READ_EXTERNAL_STORAG) {

			if (requestCode == REQUEST_WRITE_EXTERNAL_STORAG) {

				if (grantResults.length == 1
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					SharedPreferences mSaveDataPref = getSharedPreferences(
							"com.telmelio.servermonitor",
							Context.MODE_PRIVATE);
					// The backup folder defaults to a ServerMonitor directory under external
					// storage when no backup_path is stored.
					String backupStr = mSaveDataPref.getString(
							"backup_path", Environment
									.getExternalStorageDirectory().toString()
									+ "/ServerMonitor");
					File backUpPath = new File(backupStr);

					File[] tempList = backUpPath.listFiles();
					// listFiles returns null when the folder is missing or cannot be read, so the
					// size and time stay as they were.
					if (tempList != null) {
						for (int i = 0; i < tempList.length; i++) {
							if (tempList[i].isFile()
									&& tempList[i].getName().equals(
											"ServerMonitor.db")) {
								fileSize = FormetFileSize(tempList[i].length());
								long time = tempList[i].lastModified();
								SimpleDateFormat format = new SimpleDateFormat(
										"MMMM dd, yyyy HH:mm:ss", Locale.ENGLISH);
								fileChangeTime = format.format(time);
							}
						}
					}

					// The restore step is offered only when the backup folder exists and external
					// storage can be read.
					if (backUpPath.exists()) {

						File sdcardRead = Environment
								.getExternalStorageDirectory();
						if (!sdcardRead.exists() || !sdcardRead.canRead()) {
							Toast.makeText(
									this,
									getString(R.string.no_sdcard),
									Toast.LENGTH_SHORT).show();
						} else {
							BackAndRestoreData backAndRestoreData = new BackAndRestoreData(
									this, mSaveDataPref);
							backAndRestoreData
									.backupAndRestoreData(
											1,
											getString(R.string.cover_data),
											true, fileSize, fileChangeTime,
											ServerMonitorActivity.this);
						}
					}
				} else {
					Toast.makeText(this, R.string.don_not_permission,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Always reopens the database, whatever the result, because init closed it.
		if (dataBaseAdapter == null) {
			dataBaseAdapter = new DataBaseAdapter(this);
		}
		dataBaseAdapter.open();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("ServerMonitorActivity Restart");
	}

	@Override
	public void recreate() {
		super.recreate();
		Log.i("ServerMonitorActivity recreate");
	}

	// 退出对话框
	public void showExitDialog() {
		SharedPreferences set = getSharedPreferences(
				"com.telmelio.servermonitor", Context.MODE_PRIVATE);
		String[] multiChoiceItems = {
				getResources().getString(
						R.string.background_service_running),
				getResources().getString(R.string.do_not_remind) };
		exitStatus = set.getBoolean("exit_reminder_data", true);
		remindStatus = set.getBoolean("do_not_remind_data",
				false);

		boolean[] defaultSelectedStatus = { exitStatus, remindStatus };
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMultiChoiceItems(multiChoiceItems, defaultSelectedStatus,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								// Each click flips the matching static flag, whether the box is
								// checked or unchecked, so the flags follow the checkbox states
								// only as long as they start out equal.
								switch (which) {
								case 0:
									if (isChecked) {
										exitStatus = !exitStatus;
									} else {
										exitStatus = !exitStatus;
									}
									break;
								case 1:
									if (isChecked) {
										remindStatus = !remindStatus;
									} else {
										remindStatus = !remindStatus;
									}
									break;

								default:
									break;
								}
							}
						})
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SharedPreferences mSPreferences = ServerMonitorActivity.this
										.getSharedPreferences(
												"com.telmelio.servermonitor",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor mEditor = mSPreferences
										.edit();
								mEditor.putBoolean(
										"exit_reminder_data",
										exitStatus);
								mEditor.putBoolean(
										"do_not_remind_data",
										remindStatus);
								mEditor.putBoolean(
										"exit_status", true);
								mEditor.commit();

								if (!exitStatus) {
									Intent monitorService = new Intent(
											ServerMonitorActivity.this,
											MonitorService.class);
									stopService(monitorService);
									Intent widgetService = new Intent(
											ServerMonitorActivity.this,
											WidgetBackgroundService.class);
									stopService(widgetService);
									Log.i("后台监听服务", "Monitor closed");
								}
								// Closes every activity registered with the application object
								// through addActivity.
								mServerMonitor.finishAll();
							}
						}).setNegativeButton(R.string.button_cancel, null)
				.show();
	}

	@Override
	public void onBackPressed() {

		// An open drawer takes the back press first. Only the monitoring fragment triggers exit
		// handling; other fragments get the default behaviour.
		if (isDrawerOpen()) {
			this.closeDrawer();
		} else if (mCurrentFragment instanceof MonitoringFragment) {

			String exit = getResources().getString(R.string.exit);
			SharedPreferences set = getSharedPreferences(
					"com.telmelio.servermonitor", Context.MODE_PRIVATE);

			// For example, a press at t=10000 ms shows the toast and stores 10000. A second press
			// at 11500 differs by 1500, which is not above 2000, so it exits; a press at 12500
			// would only show the toast again.
			if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
				currentBackPressedTime = System.currentTimeMillis();
				Toast.makeText(this, exit, Toast.LENGTH_SHORT).show();
			} else {
				// Once the user chose not to be reminded, the saved choices are applied directly.
				// Note the default here is false, while the dialog defaults exit_reminder_data to
				// true.
				if (!set.getBoolean("do_not_remind_data", false)) {
					showExitDialog();
				} else {
					mEditor = set.edit();
					mEditor.putBoolean("exit_status", true);
					mEditor.commit();
					exitStatus = set.getBoolean(
							"exit_reminder_data", false);
					if (!exitStatus) {
						Intent widgetService = new Intent(this,
								WidgetBackgroundService.class);
						stopService(widgetService);
						Intent monitorService = new Intent(
								ServerMonitorActivity.this,
								MonitorService.class);
						stopService(monitorService);
						Log.i("后台监听服务", "Monitor closed");
					}
					mServerMonitor.finishAll();
				}
			}
		} else {
			super.onBackPressed();
		}

	}

	public void setCurrentFragment(Fragment mCurrentFragment) {
		this.mCurrentFragment = mCurrentFragment;
	}
}
