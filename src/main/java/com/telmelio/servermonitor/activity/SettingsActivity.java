/*
 * Hosts a preference screen that reads monitoring settings from one SharedPreferences file, shows
 * each setting as a summary line, and writes the user's new choice back when a list dialog, time
 * picker or ringtone picker returns. The activity only inflates its layout and reports page start
 * and end to MobclickAgent. The nested fragment does the work. On creation it looks up its
 * preferences, then loadPrefernece fills their summaries from stored values; onPreferenceTreeClick
 * opens the matching chooser, and the per-setting click helpers or onActivityResult commit the new
 * value and refresh the summary. Each list setting stores both the real value and the chosen row
 * index, so its dialog reopens with that row checked.
 */
package com.telmelio.servermonitor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.timepicker.TimePicker;
import com.telmelio.servermonitor.timepicker.TimePickerDialog;
import com.telmelio.servermonitor.util.Log;
import com.umeng.analytics.MobclickAgent;

public class SettingsActivity extends AppCompatActivity {
	/**
	 * Name of the SharedPreferences file the fragment reads and writes; every key used below lives
	 * in this one file.
	 */
	public static final String PREFS_NAME = "com.telmelio.servermonitor";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		// Elevation 0 removes the action bar's shadow.
		getSupportActionBar().setElevation(0);
	}

	@Override
	public void onPause() {
		Log.i("ServerMonitor", "SettingsFragment.onPause()");
		// Page end is reported before the session pause, the reverse of onResume, so page tracking
		// stays nested inside the session.
		MobclickAgent.onPageEnd("SettingsFragment");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i("ServerMonitor", "SettingsFragment.onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		Log.i("ServerMonitor", "SettingsFragment.onRestart()");
		super.onRestart();
	}

	@Override
	public void onResume() {
		Log.i("ServerMonitor", "SettingsFragment.onResume()");
		// Page start is reported after the session resume, mirroring the order in onPause.
		MobclickAgent.onPageStart("SettingsFragment");
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.i("ServerMonitor", "SettingsFragment.onStart()");
		super.onStart();
	}
	/**
	 * Static, so the framework can instantiate the fragment without an enclosing SettingsActivity
	 * instance.
	 */
	public static class SettingsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			Log.i("ServerMonitor", "SettingsFragment.onCreate");
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings);
			mServerMonitor = (ServerMonitor) getActivity()
					.getApplicationContext();
			// Mode 0 is private mode. One editor is kept for the fragment's lifetime, and every
			// change goes through it with commit.
			mSaveDataPref = getActivity().getSharedPreferences(PREFS_NAME, 0);
			mEditor = mSaveDataPref.edit();
			// Order matters: the XML must be inflated before the keys can be resolved, and the
			// fields must be set before loadPrefernece writes summaries into them.
			findPreference();
			loadPrefernece(mSaveDataPref);

		}

		private CheckBoxPreference mBackgroundService;
		private Preference mStatusChartPref;
		/**
		 * Caches the preferences by their XML keys, such as connection_timerout, which must match
		 * the settings resource exactly or the field stays null and later summary calls fail.
		 */
		private void findPreference() {
			mRequestStatusPref = (PreferenceScreen) findPreference("request_status_interval");
			mConnectionTimeoutPref = (PreferenceScreen) findPreference("connection_timerout");
			mReconnectTriesPref = (PreferenceScreen) findPreference("reconnect_tries");
			mUseNotificationsPref = (CheckBoxPreference) findPreference("use_notifications");
			mNotificationRingtone = (PreferenceScreen) findPreference("notification_ringtone");
			mBackgroundService = (CheckBoxPreference) findPreference("background_service");
			mStatusChartPref = (PreferenceScreen) findPreference("status_chart");
		}

		/**
		 * Reads every stored value, falling back to defaults, and turns each into summary text. It
		 * also copies the stored row indices into the static select fields and splits the interval
		 * into mHour, mMinute and mSecond for the time picker.
		 */
		@SuppressLint("StringFormatInvalid")
		private void loadPrefernece(SharedPreferences set) {
			// interval in seconds, split into hours, minutes and seconds
			wheeldata = set.getInt("request_status_interval_data", 300);
			// Example: 3725 seconds gives 1 hour, (3725 % 3600) / 60 = 2 minutes and 5 seconds;
			// the default 300 gives 0, 5 and 0.
			mHour = wheeldata / 3600;
			mMinute = (wheeldata % 3600)/60;
			mSecond = (wheeldata % 3600)%60;
			String thetimeStr = "";

			// Positional specifiers %1$s, %2$s and %3$s let zero parts be left out while
			// String.format still receives all three numbers; for 300 the pattern is only the
			// minute part, giving 5 followed by the minute word.
			if (mHour != 0) {
				thetimeStr += "%1$s " + getString(R.string.hour_lowercase) + " ";
			}
			if (mMinute != 0) {
				thetimeStr += "%2$s " + getString(R.string.minute_lowercase) + " ";
			}
			if (mSecond != 0) {
				thetimeStr += "%3$s " + getString(R.string.second_lowercase);
			}
			String theTime = String.format(thetimeStr ,mHour ,mMinute ,mSecond);
			mRequestStatusPref.setSummary(theTime);

			// Row indices for the three list dialogs. The defaults match the default values: row 3
			// of the timeout list stores 30000 ms, and row 0 of the other lists stores 0 tries and
			// 24 hours.
			connectionSelect = set.getInt("connection_timeout_select_data",3);
			reconnectSelect = set.getInt("reconnect_tries_select_data",0);
			statusSelect = set.getInt("status_chart_display_select_data",0);
			int timeout = set.getInt("connection_timeout_data", 30000);
			String timeString;
			// Values above 500 ms are shown in whole seconds, so 30000 becomes 30 followed by the
			// seconds word; 500 itself is shown in milliseconds.
			if (timeout > 500) {
				timeString = (timeout / 1000) + getString(R.string.second_lowercase);
			} else {
				timeString = timeout + " " + getString(R.string.millisecond_lowercase);
			}
			mConnectionTimeoutPref.setSummary(timeString);
			// para_timers is a format string that takes the try count; zero gets its own fixed
			// text.
			if (set.getInt("reconnect_tries_data", 0) != 0) {
				mReconnectTriesPref.setSummary(String.format(getString(R.string.para_timers), set.getInt("reconnect_tries_data", 0)));
			} else {
				mReconnectTriesPref.setSummary(getString(R.string.zero_time));
			}
			mUseNotificationsPref.setChecked(set.getBoolean("use_notifications_data", false));
			// The background service checkbox is backed by the key exit_reminder_data, which
			// defaults to true.
			mBackgroundService.setChecked(set.getBoolean("exit_reminder_data", true));
			// Null means no ringtone has been picked yet, so the default-ringtone text is shown. A
			// silent pick stores a name, so it does not land here.
			String notificationRingtoneTitleName = set.getString("notification_ringtone_name", null);
			if (notificationRingtoneTitleName != null) {
				mNotificationRingtone.setSummary(notificationRingtoneTitleName);
			} else {
				mNotificationRingtone.setSummary(getString(R.string.default_ringtone));
			}
			// Periods up to 72 hours are shown as a number of hours; the only larger value ever
			// written, 168, is shown as one week.
			if (set.getInt("status_chart_display_period_data", 24) < 73) {
				String s = set.getInt("status_chart_display_period_data", 24) + " " + getString(R.string.hours_lowercase);
				mStatusChartPref.setSummary(s);
			} else {
				mStatusChartPref.setSummary(getString(R.string.week_1));
			}

		}

		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
			if (preference == mRequestStatusPref) {
				// Opens on the current mHour, mMinute and mSecond; the chosen time arrives in
				// mTimeSetListener.
				TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),					
						mTimeSetListener, mHour, mMinute, mSecond, true);
				timePickerDialog.show();
			} else if (preference == mConnectionTimeoutPref) {
				new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.connection_timerout))
						.setSingleChoiceItems(getResources().getStringArray(R.array.connection_timeout),connectionSelect,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										mConnectionTimeoutPref.setSummary(mConnectionTimeoutPrefclick(which));
										dialog.dismiss();

									}
								}).setNegativeButton(getString(R.string.button_cancel), null).show();
			} else if (preference == mReconnectTriesPref) {
				new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.reconnect_tries))
						.setSingleChoiceItems(getResources().getStringArray(R.array.reconnect_tries),reconnectSelect,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										mReconnectTriesPref.setSummary(mReconnectTriesPrefclick(which));
										dialog.dismiss();

									}
								}).setNegativeButton(getString(R.string.button_cancel), null).show();
			} else if (preference == mNotificationRingtone) {
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,true);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_NOTIFICATION);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
				// Null means nothing has been stored or silent was picked, so in both cases the
				// picker opens on the system default notification sound.
				nontificationRingtoneName = mSaveDataPref.getString("notification_ringtone", null);
				if (nontificationRingtoneName != null) {
					Uri notificationUri = Uri.parse(nontificationRingtoneName);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,notificationUri);
				} else {
					Uri notificationUri = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,notificationUri);
				}
				// The result comes back to onActivityResult under NOTI_RINGTONE_PICKED.
				startActivityForResult(intent, NOTI_RINGTONE_PICKED);
			} else if (preference == mStatusChartPref) {
				new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.status_chart_display_period))
						.setSingleChoiceItems(getResources().getStringArray(R.array.status_chart),statusSelect,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										mStatusChartPref.setSummary(mStatusChartPrefclick(which));
										dialog.dismiss();

									}
								}).setNegativeButton(getString(R.string.button_cancel), null).show();
			} else if (preference == mUseNotificationsPref) {
				mEditor.putBoolean("use_notifications_data", mUseNotificationsPref.isChecked());
				mEditor.commit();
			} else if (preference == mBackgroundService) {
				mEditor.putBoolean("exit_reminder_data", mBackgroundService.isChecked());
				mEditor.commit();
			}
			// Every preference is passed on to the superclass as well, including the ones handled
			// above.
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		/**
		 * Maps a dialog row to a try count equal to the row index, 0 to 5. It stores both keys,
		 * updates reconnectSelect and returns the label; any other row writes nothing and returns
		 * null.
		 */
		protected String mReconnectTriesPrefclick(int tag) {
			String string = null;
			switch (tag) {
			case 0:
				reconnectSelect = 0;
				string = getString(R.string.zero_time);
				mEditor.putInt("reconnect_tries_data",0);
				mEditor.putInt("reconnect_tries_select_data",0);
				mEditor.commit();
				break;
			case 1:
				reconnectSelect = 1;
				string = getString(R.string.one_time);
				mEditor.putInt("reconnect_tries_data",1);
				mEditor.putInt("reconnect_tries_select_data",1);
				mEditor.commit();
				break;
			case 2:
				reconnectSelect = 2;
				string = getString(R.string.two_times);
				mEditor.putInt("reconnect_tries_data",2);
				mEditor.putInt("reconnect_tries_select_data",2);
				mEditor.commit();
				break;
			case 3:
				reconnectSelect = 3;
				string = getString(R.string.thr_times);
				mEditor.putInt("reconnect_tries_data",3);
				mEditor.putInt("reconnect_tries_select_data",3);
				mEditor.commit();
				break;
			case 4:
				reconnectSelect = 4;
				string = getString(R.string.fou_times);
				mEditor.putInt("reconnect_tries_data",4);
				mEditor.putInt("reconnect_tries_select_data",4);
				mEditor.commit();
				break;
			case 5:
				reconnectSelect = 5;
				string = getString(R.string.fiv_times);
				mEditor.putInt("reconnect_tries_data",5);
				mEditor.putInt("reconnect_tries_select_data",5);
				mEditor.commit();
				break;

			default:
				break;
			}
			return string;
		}

		/**
		 * Maps rows 0 to 9 to timeouts from 60000 ms down to 500 ms, so row 3 stores 30000 and row
		 * 9 stores 500, each with its row index. The label comes from a separate string resource
		 * rather than from the stored number. Other rows store nothing and return null.
		 */
		protected String mConnectionTimeoutPrefclick(int tag) {
			String string = null;
			switch (tag) {
			case 0:
				connectionSelect = 0;
				string = getString(R.string.h600_ms);
				mEditor.putInt("connection_timeout_data", 60000);
				mEditor.putInt("connection_timeout_select_data",0);
				mEditor.commit();
				break;
			case 1:
				connectionSelect = 1;
				string = getString(R.string.h500_ms);
				mEditor.putInt("connection_timeout_data", 50000);
				mEditor.putInt("connection_timeout_select_data",1);
				mEditor.commit();
				break;
			case 2:
				connectionSelect = 2;
				string = getString(R.string.h400_ms);
				mEditor.putInt("connection_timeout_data", 40000);
				mEditor.putInt("connection_timeout_select_data",2);
				mEditor.commit();
				break;
			case 3:
				connectionSelect = 3;
				string = getString(R.string.h300_ms);
				mEditor.putInt("connection_timeout_data", 30000);
				mEditor.putInt("connection_timeout_select_data",3);
				mEditor.commit();
				break;
			case 4:
				connectionSelect = 4;
				string = getString(R.string.h200_ms);
				mEditor.putInt("connection_timeout_data", 20000);
				mEditor.putInt("connection_timeout_select_data",4);
				mEditor.commit();
				break;
			case 5:
				connectionSelect = 5;
				string = getString(R.string.h100_ms);
				mEditor.putInt("connection_timeout_data", 10000);
				mEditor.putInt("connection_timeout_select_data",5);
				mEditor.commit();
				break;
			case 6:
				connectionSelect = 6;
				string = getString(R.string.h50_ms);
				mEditor.putInt("connection_timeout_data", 5000);
				mEditor.putInt("connection_timeout_select_data",6);
				mEditor.commit();
				break;
			case 7:
				connectionSelect = 7;
				string = getString(R.string.h20_ms);
				mEditor.putInt("connection_timeout_data", 2000);
				mEditor.putInt("connection_timeout_select_data",7);
				mEditor.commit();
				break;
			case 8:
				connectionSelect = 8;
				string = getString(R.string.h10_ms);
				mEditor.putInt("connection_timeout_data", 1000);
				mEditor.putInt("connection_timeout_select_data",8);
				mEditor.commit();
				break;
			case 9:
				connectionSelect = 9;
				string = getString(R.string.h5_ms);
				mEditor.putInt("connection_timeout_data", 500);
				mEditor.putInt("connection_timeout_select_data",9);
				mEditor.commit();
				break;
			default:
				break;
			}
			return string;
		}

		/**
		 * Rows 0 to 3 store 24, 48, 72 or 168 hours together with the row index; loadPrefernece
		 * shows 168 as one week because it exceeds 72.
		 */
		protected String mStatusChartPrefclick(int tag) {
			String string = null;
			switch (tag) {
			case 0:
				statusSelect = 0;
				string = getString(R.string.hour_24);
				mEditor.putInt("status_chart_display_period_data", 24);
				mEditor.putInt("status_chart_display_select_data",0);
				mEditor.commit();
				break;
			case 1:
				statusSelect = 1;
				string = getString(R.string.hour_48);
				mEditor.putInt("status_chart_display_period_data", 48);
				mEditor.putInt("status_chart_display_select_data",1);
				mEditor.commit();
				break;
			case 2:
				statusSelect = 2;
				string = getString(R.string.hour_72);
				mEditor.putInt("status_chart_display_period_data", 72);
				mEditor.putInt("status_chart_display_select_data",2);
				mEditor.commit();
				break;
			case 3:
				statusSelect = 3;
				string = getString(R.string.week_1);
				mEditor.putInt("status_chart_display_period_data", 168);
				mEditor.putInt("status_chart_display_select_data",3);
				mEditor.commit();
				break;

			default:
				break;
			}
			return string;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				switch (requestCode) {
				case NOTI_RINGTONE_PICKED:
					Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					// A null picked URI is the silent choice: the silent label is saved as the
					// name and the URI key is cleared.
					if (pickedUri == null) {
						mEditor.putString("notification_ringtone_name",getString(R.string.ringtone_silent));
						mEditor.putString("notification_ringtone", null);
						mEditor.commit();
					} else {
						// The ringtone's title is saved for the summary, and the URI string is
						// saved so the picker can reopen on this sound.
						Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), pickedUri);
						String strRingtone = ringtone.getTitle(getActivity());
						mEditor.putString("notification_ringtone_name", strRingtone);
						mEditor.putString("notification_ringtone", pickedUri.toString());
						mEditor.commit();
					}
					// Reads back what was just committed, so the summary matches what
					// loadPrefernece would show.
					String notificationRingtoneTitleName = mSaveDataPref.getString("notification_ringtone_name", null);
					if (notificationRingtoneTitleName != null) {
						mNotificationRingtone.setSummary(notificationRingtoneTitleName);
					} else {
						mNotificationRingtone.setSummary(getString(R.string.default_ringtone));
					}
				}
				break;
			}
		}

		/**
		 * Receives the picked time. mHour, mMinute and mSecond are updated before the check, and a
		 * total of zero seconds is rejected with a toast, leaving the stored interval and the
		 * summary unchanged.
		 */
		private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@SuppressLint("StringFormatInvalid")
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute, int second) {
				mHour = hourOfDay;
				mMinute = minute;
				mSecond = second;
				String thetimeStr = "";  
				thetimeStr += (mHour != 0?"%1$s " + getString(R.string.hour_lowercase) + " ":"");
				thetimeStr += (mMinute != 0?"%2$s " + getString(R.string.minute_lowercase) + " ":"");
				thetimeStr += (mSecond != 0?"%3$s " + getString(R.string.second_lowercase):"");
				String theTime = String.format(thetimeStr ,mHour,mMinute,mSecond);
				// Example: 1 h 0 min 30 s stores 3600 + 0 + 30 = 3630 seconds, the same unit that
				// loadPrefernece splits back into parts.
				if ((mHour * 3600 + mMinute * 60 + mSecond) != 0) {
					mRequestStatusPref.setSummary(theTime);
					mEditor.putInt("request_status_interval_data",((mHour * 3600) + (mMinute * 60) + (mSecond)));
					mEditor.commit();
				} else {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.interval_error),
							Toast.LENGTH_SHORT).show();
				}

			}
		};
		private static final int TIME_DIALOG_ID = 0;
		private static final int NOTI_RINGTONE_PICKED = 1;
		/**
		 * Static, so the selected rows are shared across fragment instances; loadPrefernece
		 * reloads them from preferences on each creation.
		 */
		private static int connectionSelect ;
		private static int statusSelect ;
		private static int reconnectSelect ;
		/**
		 * Current interval split, shared between loadPrefernece, the time picker and
		 * mTimeSetListener.
		 */
		private int mHour;
		private int mMinute;
		private int mSecond;
		private int wheeldata;
		private static String nontificationRingtoneName ;
		private Toolbar mActionBar;
		private SharedPreferences mSaveDataPref;
		private SharedPreferences.Editor mEditor;
		private ServerMonitor mServerMonitor;
		private Preference mRequestStatusPref;
		private Preference mConnectionTimeoutPref;
		private Preference mReconnectTriesPref;
		private Preference mNotificationRingtone;
		private CheckBoxPreference mUseNotificationsPref;
		public static Preference mBackupRestore;

	}

}
