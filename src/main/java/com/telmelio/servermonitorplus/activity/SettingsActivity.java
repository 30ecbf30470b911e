/*
 * Shows the app's settings screen: the activity sets up the toolbar, a bottom banner and a
 * rewarded-ad helper, and its nested preference fragment reads and writes the shared preferences
 * file named by PREFS_NAME. On creation the fragment looks up its preferences by key, then fills
 * their summaries and checkbox states from stored values. Clicks are routed by preference identity
 * to single-choice dialogs, the system ringtone picker, other activities or system settings
 * screens, and each choice is written back through one shared editor. The activity publishes
 * itself in a static field that the fragment uses to build intents and dialogs, and clears it on
 * destroy.
 */
package com.telmelio.servermonitorplus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.ads.RewardedAdSettingsHelper;
import com.telmelio.servermonitorplus.util.AdUtil;
import com.telmelio.servermonitorplus.util.Android15Adapter;
import com.telmelio.servermonitorplus.util.Log;
import com.telmelio.servermonitorplus.util.RequestPermission;

public class SettingsActivity extends AppCompatActivity{
	/**
	 * Preferences file name; the fragment opens it with mode 0 (MODE_PRIVATE), so other code
	 * reading the same settings must use this exact name.
	 */
	public static String PREFS_NAME = "com.telmelio.servermonitor";

	/**
	 * Computed once when the class is initialised, from the external storage root plus
	 * "/ServerMonitor"; WWWROOT below is built from it, which works because static initialisers
	 * run in textual order.
	 */
	public static final String DEFAULT_PATH = Environment.getExternalStorageDirectory().toString() + "/ServerMonitor";

	public static final String WWWROOT = DEFAULT_PATH + "/www";
    
    /**
     * Points to the most recently created SettingsActivity; the fragment's click handler uses it
     * to start activities, inflate views and build dialogs.
     */
    private static Context context;
    /**
     * Kept static alongside context and cleared together with it in onDestroy.
     */
    private static RewardedAdSettingsHelper rewardedAdHelper;

	public SettingsActivity() {
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called before setContentView, so the edge-to-edge setup is in place before the layout is
		// inflated.
		Android15Adapter.setupEdgeToEdge(this);

		setContentView(R.layout.layout_settings);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The final argument enables the navigation icon, whose listener below simply finishes the
		// activity.
		Android15Adapter.setupToolbar(this, toolbar, getString(R.string.settings), true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Set after the layout is inflated and before any user click can reach the fragment's
		// handler that reads it.
		context = this;

		AdUtil.loadBanner((FrameLayout) findViewById(R.id.ad_container_bottom), this);

		rewardedAdHelper = new RewardedAdSettingsHelper(this);
	}

	
	protected void onRestart() {
		Log.i("ServerMonitor", "SettingsActivity.onRestart()");
		super.onRestart();
	}

	protected void onResume() {
		Log.i("ServerMonitor", "SettingsActivity.onResume()");
		super.onResume();
	}

	protected void onStart() {
		Log.i("ServerMonitor", "SettingsActivity.onStart()");
		super.onStart();
	}

	protected void onPause() {
		Log.i("ServerMonitor", "SettingsActivity.onPause()");
		super.onPause();
	}

	protected void onDestroy() {
		Log.i("ServerMonitor", "SettingsActivity.onDestroy()");
		// Clears the statics only while they still point to this instance, so if a newer
		// SettingsActivity was created before this one is destroyed, the newer one keeps its
		// context and helper.
		if (context == this) {
			context = null;
			rewardedAdHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * Preference screen inflated from R.xml.settings; it keeps a cached SharedPreferences and
	 * editor, loads summaries on creation and saves each user choice immediately with commit().
	 */
	public static class SettingsFragment extends PreferenceFragment {
        
		private Preference mHighPriority,mNormalPriority,mLowPriority;
		
        private Preference mConnectionTimeoutPref,mReconnectTriesPref;
        
        private CheckBoxPreference mUseNotificationsPref,mBackgroundService;

        private Preference mNotificationRingtone,mStatusChartPref;
        
        private Preference mPermissionManage,mIgnoreBattery;
        
        public static Preference mBackupRestore;
        
        private ServerMonitorPlus mServerMonitor;
        
        private SharedPreferences mSaveDataPref;
        
        private SharedPreferences.Editor mEditor;
        
        private int mHour,mMinute,mSecond;
        
        /**
         * Selected dialog indices mirroring the stored "_select_data" keys; static, so they
         * outlive a single fragment instance and preselect the matching row when a dialog opens.
         */
        private static int reconnectSelect;

        private static int connectionSelect;

        private Toolbar mActionBar;
		
        private static int statusSelect;
        
        private static String nontificationRingtoneName;
		
		private static final int TIME_DIALOG_ID = 0;

		/**
		 * Request code for the ringtone picker, matched in onActivityResult.
		 */
		private static final int NOTI_RINGTONE_PICKED = 1;
        
		@Override
		public void onCreate(Bundle savedInstanceState) {
			Log.i("ServerMonitor", "SettingsActivity.onCreate");
			
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.settings);

			// The application object must be a ServerMonitorPlus, otherwise this cast throws.
			mServerMonitor = (ServerMonitorPlus)getActivity().getApplicationContext();

			mSaveDataPref = getActivity().getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
			
			// One editor serves every handler; each handler puts its values and then commits
			// synchronously, so a later commit also flushes any value still pending from an
			// earlier put.
			mEditor = mSaveDataPref.edit();

			// Must run before loadPreference, which sets summaries on the fields this assigns.
			findPreference();

			loadPreference(mSaveDataPref);
		}
		
		/**
		 * Each key must exist in R.xml.settings with a matching type; a wrong type throws
		 * ClassCastException here, and a missing key leaves the field null for loadPreference.
		 */
		private void findPreference() {
			mHighPriority = (PreferenceScreen)findPreference("high_priority");
			                                                                        
			mNormalPriority = (PreferenceScreen)findPreference("normal_priority");
			                                                                         
			mLowPriority = (PreferenceScreen)findPreference("low_priority");
			
			mConnectionTimeoutPref = (PreferenceScreen)findPreference("connection_timerout");
			
			mReconnectTriesPref = (PreferenceScreen)findPreference("reconnect_tries");
			
			mUseNotificationsPref = (CheckBoxPreference)findPreference("use_notifications");
			
			mNotificationRingtone = (PreferenceScreen)findPreference("notification_ringtone");
			
			mBackgroundService = (CheckBoxPreference)findPreference("background_service");
			
			mStatusChartPref = (PreferenceScreen)findPreference("status_chart");
			
			mPermissionManage = (PreferenceScreen)findPreference("permission_management");
			
			mIgnoreBattery = (PreferenceScreen)findPreference("ignore_battery");
		}
		
        private void loadPreference(SharedPreferences pref){
        	// The default index 3 matches the default 30000 ms timeout below, the same pairing
        	// that case 3 of mConnectionTimeoutPrefclick writes.
        	connectionSelect = pref.getInt("connection_timeout_select_data", 3);

        	reconnectSelect = pref.getInt("reconnect_tries_select_data",0);

        	statusSelect = pref.getInt("status_chart_display_select_data",0);

        	int connectionTimeout = pref.getInt("connection_timeout_data", 30000);
        	// Values above 500 are shown in whole seconds, others in milliseconds: 30000 becomes
        	// "30" plus the seconds suffix, while 500 stays "500" plus the milliseconds suffix.
        	String connectionTimeoutGet = connectionTimeout > 500 ?
        		    (connectionTimeout / 1000) + getString(R.string.second_lowercase) :  connectionTimeout + getString(R.string.millisecond_lowercase);
        	mConnectionTimeoutPref.setSummary(connectionTimeoutGet);

        	// Zero uses its own string; any other count goes through the para_timers format, so a
        	// stored 3 is substituted into that pattern.
        	if(pref.getInt("reconnect_tries_data", 0) != 0)
        	    mReconnectTriesPref.setSummary(String.format(getString(R.string.para_timers), pref.getInt("reconnect_tries_data", 0)));
        	else
                mReconnectTriesPref.setSummary(getString(R.string.zero_time));
        	
        	mUseNotificationsPref.setChecked(pref.getBoolean("use_notifications_data", false));
        	
        	// Defaults to true, so the background-service box starts checked when nothing has been
        	// stored yet.
        	mBackgroundService.setChecked(pref.getBoolean("exit_reminder_data", true));
        	
        	// The name is written by onActivityResult; null means no ringtone was ever picked, so
        	// the default label is shown.
        	String nontificationRingTone = pref.getString("notification_ringtone_name", null);
        	
        	if(nontificationRingTone != null)
            	mNotificationRingtone.setSummary(nontificationRingTone );
        	else
            	mNotificationRingtone.setSummary(getString(R.string.default_ringtone));

        	// Stored periods of 24, 48 and 72 are shown as hours; anything from 73 up, which in
        	// practice is the 168 written for one week, shows the one-week label.
        	if(pref.getInt("status_chart_display_period_data", 24) < 73){
	        	String statusPeriod = (pref.getInt("status_chart_display_period_data", 24) + " "+ getString(R.string.hours_lowercase));
	        	
	        	mStatusChartPref.setSummary(statusPeriod);
	        }else{
	        	
	        	mStatusChartPref.setSummary(getString(R.string.week_1));
	        }
        }
		
    	/**
    	 * Matches the clicked preference by identity; every branch falls through to the super call
    	 * at the end, apart from the early return when the fragment has no activity.
    	 */
    	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    		if(preference == mHighPriority){
				// The priority_type extra is 3, 2 or 1 for the high, normal and low entries.
				Intent intent = new Intent(context, PrioritySettings.class);
				intent.putExtra("priority_type", 3);
				startActivity(intent);
			}else if(preference == mNormalPriority){
				Intent intent = new Intent(context, PrioritySettings.class);
				intent.putExtra("priority_type", 2);
				startActivity(intent);
			}else if(preference == mLowPriority){
				Intent intent = new Intent(context, PrioritySettings.class);
				intent.putExtra("priority_type", 1);
				startActivity(intent);
    		}else if(preference == mConnectionTimeoutPref){
    			// Opens with connectionSelect preselected; picking a row persists it through
    			// mConnectionTimeoutPrefclick and shows the returned summary, while Cancel changes
    			// nothing.
    			AlertDialog connectionTimeout = new AlertDialog.Builder(getActivity())
    			.setTitle(getString(R.string.connection_timerout))
    			.setSingleChoiceItems(getResources().getStringArray(R.array.connection_timeout), connectionSelect, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					mConnectionTimeoutPref.setSummary(mConnectionTimeoutPrefclick(which));
    					dialog.dismiss();

    				}
    			} )
    			.setNegativeButton(getString(R.string.button_cancel), null)
    			.show();
    		}else if(preference == mReconnectTriesPref){
    			AlertDialog reconnectTries = new AlertDialog.Builder(getActivity())
    			.setTitle(getString(R.string.reconnect_tries))
    			.setSingleChoiceItems(getResources().getStringArray(R.array.reconnect_tries), reconnectSelect, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					mReconnectTriesPref.setSummary(mReconnectTriesPrefclick(which));
    					dialog.dismiss();

    				}
    			} )
    			.setNegativeButton(getString(R.string.button_cancel), null)
    			.show();
    		}else if(preference == mNotificationRingtone){
    			
    			// Asks for a notification sound and offers both a default and a silent entry.
    			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
    			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
    			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
    			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
    			// The stored URI string, when present, becomes the picker's current selection;
    			// otherwise the system default notification sound is highlighted.
    			nontificationRingtoneName = mSaveDataPref.getString("notification_ringtone", null);
    			if(nontificationRingtoneName != null)
    				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,Uri.parse(nontificationRingtoneName));
    			else
    				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    			startActivityForResult(intent, NOTI_RINGTONE_PICKED);
    		}else if(preference == mStatusChartPref){
    			AlertDialog statusChartTries = new AlertDialog.Builder(getActivity())
    			.setTitle(getString(R.string.status_chart_display_period))
    			.setSingleChoiceItems(getResources().getStringArray(R.array.status_chart), statusSelect, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					mStatusChartPref.setSummary(mStatusChartPrefclick(which));
    					dialog.dismiss();

    				}
    			} )
    			.setNegativeButton(getString(R.string.button_cancel), null)
    			.show();
    		}else if(preference == mUseNotificationsPref) {
        		// Reads the box's state after the click has already toggled it, so the stored flag
        		// matches what the user now sees.
        		mEditor.putBoolean("use_notifications_data", mUseNotificationsPref.isChecked());
        		mEditor.commit();
    		}else if(preference == mBackgroundService){

				// Only staged here; it is committed further down, or earlier if the dialog's OK
				// handler commits the shared editor first.
				mEditor.putBoolean("exit_reminder_data", mBackgroundService.isChecked());

				LayoutInflater factory = LayoutInflater.from(context);
				final View view = factory.inflate(R.layout.background_service_dialog, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setView(view)
						.setTitle(R.string.attention)
						.setIcon(R.drawable.ic_website)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// When the user ticks this box in the dialog, remind_again becomes
								// false and the warning is skipped the next time the service is
								// enabled.
								CheckBox notAlertNextTime = (CheckBox) view.findViewById(R.id.not_alert_next_time);
								if(notAlertNextTime.isChecked()){
									mEditor.putBoolean("remind_again", false);
									mEditor.commit();
								}
							}
						});
				// Only turning the option on shows the warning (unless suppressed) and starts the
				// background service; turning it off only stores the flag.
				if(mBackgroundService.isChecked()){
					if(mSaveDataPref.getBoolean("remind_again", true)){
						builder.show();
					}

					((ServerMonitorPlus)ServerMonitorPlus.getInstance()).startBackgroundService();
				}


				Log.i("Background Service");

				mEditor.commit();
			} else if (preference == mIgnoreBattery) {
                RequestPermission.requestIgnoreBatteryOptimizations(context);
            } else if (preference == mPermissionManage) {

                // This local variable shadows the static context; getActivity() returns null while
                // the fragment is detached, and then the click falls back to the default handling.
                Context context = getActivity();
                if (context == null) {
                    return super.onPreferenceTreeClick(preferenceScreen, preference);
                }
                try {
                    Intent intent;
                    // Android O and later have a per-app notification settings screen; older
                    // versions open the app details screen.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    } else {
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    android.util.Log.e("SettingActivity", "onPreferenceTreeClick: "+e.getMessage());
                    // Fallback chain when the first screen cannot be started: first the app
                    // details screen, then the general system settings.
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        startActivity(intent);
                    } catch (Exception e2) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                }
            }
    	
			return super.onPreferenceTreeClick(preferenceScreen,preference); 
    	}
        
        /**
         * The row index equals the retry count, 0 to 5, and both count and index are stored; any
         * other index stores nothing and returns null.
         */
        protected String mReconnectTriesPrefclick(int which) {
			String summary = null;
			switch(which){
				case 0:reconnectSelect = 0;summary = getString(R.string.zero_time);mEditor.putInt("reconnect_tries_data", 0); mEditor.putInt("reconnect_tries_select_data", 0);mEditor.commit();break;
				case 1:reconnectSelect = 1;summary = getString(R.string.one_time);mEditor.putInt("reconnect_tries_data", 1);mEditor.putInt("reconnect_tries_select_data", 1);mEditor.commit();break;
				case 2:reconnectSelect = 2;summary = getString(R.string.two_times);mEditor.putInt("reconnect_tries_data", 2);mEditor.putInt("reconnect_tries_select_data", 2);mEditor.commit();break;
				case 3:reconnectSelect = 3;summary = getString(R.string.thr_times);mEditor.putInt("reconnect_tries_data", 3);mEditor.putInt("reconnect_tries_select_data", 3);mEditor.commit();break;
				case 4:reconnectSelect = 4;summary = getString(R.string.fou_times);mEditor.putInt("reconnect_tries_data", 4);mEditor.putInt("reconnect_tries_select_data", 4);mEditor.commit();break;
				case 5:reconnectSelect = 5;summary = getString(R.string.fiv_times);mEditor.putInt("reconnect_tries_data", 5);mEditor.putInt("reconnect_tries_select_data", 5);mEditor.commit();break;
				default:break;
			}
			return summary;
		}

		/**
		 * Rows run from 60000 ms at index 0 down to 500 ms at index 9; for example, index 6 stores
		 * 5000 and 6, which loadPreference later shows as 5 seconds.
		 */
		protected String mConnectionTimeoutPrefclick(int which) {
			String summary = null;
			switch(which){
				case 0:connectionSelect = 0;summary = getString(R.string.h600_ms);mEditor.putInt("connection_timeout_data", 60000);mEditor.putInt("connection_timeout_select_data", 0);mEditor.commit();break;
				case 1:connectionSelect = 1;summary = getString(R.string.h500_ms);mEditor.putInt("connection_timeout_data", 50000);mEditor.putInt("connection_timeout_select_data", 1);mEditor.commit();break;
				case 2:connectionSelect = 2;summary = getString(R.string.h400_ms);mEditor.putInt("connection_timeout_data", 40000);mEditor.putInt("connection_timeout_select_data", 2);mEditor.commit();break;
				case 3:connectionSelect = 3;summary = getString(R.string.h300_ms);mEditor.putInt("connection_timeout_data", 30000);mEditor.putInt("connection_timeout_select_data", 3);mEditor.commit();break;
				case 4:connectionSelect = 4;summary = getString(R.string.h200_ms);mEditor.putInt("connection_timeout_data", 20000);mEditor.putInt("connection_timeout_select_data", 4);mEditor.commit();break;
				case 5:connectionSelect = 5;summary = getString(R.string.h100_ms);mEditor.putInt("connection_timeout_data", 10000);mEditor.putInt("connection_timeout_select_data", 5);mEditor.commit();break;
				case 6:connectionSelect = 6;summary = getString(R.string.h50_ms);mEditor.putInt("connection_timeout_data", 5000);mEditor.putInt("connection_timeout_select_data", 6);mEditor.commit();break;
				case 7:connectionSelect = 7;summary = getString(R.string.h20_ms);mEditor.putInt("connection_timeout_data", 2000);mEditor.putInt("connection_timeout_select_data", 7);mEditor.commit();break;
				case 8:connectionSelect = 8;summary = getString(R.string.h10_ms);mEditor.putInt("connection_timeout_data", 1000);mEditor.putInt("connection_timeout_select_data", 8);mEditor.commit();break;
				case 9:connectionSelect = 9;summary = getString(R.string.h5_ms);mEditor.putInt("connection_timeout_data", 500);mEditor.putInt("connection_timeout_select_data", 9);mEditor.commit();break;
				default:break;
			}
			return summary;
		}

		/**
		 * Indexes 0 to 3 store 24, 48, 72 and 168 hours; 168 is above the 72-hour limit in
		 * loadPreference, so it reloads as the one-week label.
		 */
		protected String mStatusChartPrefclick(int which) {
			String summary = null;
			switch(which){
				case 0:statusSelect = 0;summary = getString(R.string.hour_24);mEditor.putInt("status_chart_display_period_data", 24);mEditor.putInt("status_chart_display_select_data", 0);mEditor.commit();break;
				case 1:statusSelect = 1;summary = getString(R.string.hour_48);mEditor.putInt("status_chart_display_period_data", 48);mEditor.putInt("status_chart_display_select_data", 1);mEditor.commit();break;
				case 2:statusSelect = 2;summary = getString(R.string.hour_72);mEditor.putInt("status_chart_display_period_data", 72);mEditor.putInt("status_chart_display_select_data", 2);mEditor.commit();break;
				case 3:statusSelect = 3;summary = getString(R.string.week_1);mEditor.putInt("status_chart_display_period_data", 24 * 7);mEditor.putInt("status_chart_display_select_data", 3);mEditor.commit();break;
				default:break;
			}
			return summary;
		}
        
        public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
			// A cancelled picker returns here, so the stored ringtone and the summary stay
			// unchanged.
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			
	        switch (requestCode) {
	            case NOTI_RINGTONE_PICKED: {
					// A null URI means the silent entry was chosen: the silent label is saved as
					// the name, and putString with null removes the stored URI key.
					Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					if (uri == null) {
						mEditor.putString("notification_ringtone_name", getString(R.string.ringtone_silent));
						mEditor.putString("notification_ringtone", null);
	        			mEditor.commit();
					} else {
						// The title is resolved through Ringtone to get a readable summary, while
						// the URI is stored as a string that the picker branch parses back with
						// Uri.parse.
						Ringtone tone = RingtoneManager.getRingtone(getActivity(), uri);
		    			
		    			mEditor.putString("notification_ringtone_name", tone.getTitle(getActivity()));
		    			mEditor.putString("notification_ringtone", uri.toString());
	        			mEditor.commit();
					}
					// Reads back the name just committed, so the summary comes from the stored
					// value the same way loadPreference does.
					String nontificationRingTone = mSaveDataPref.getString("notification_ringtone_name", null);
					if(nontificationRingTone != null)
						mNotificationRingtone.setSummary(nontificationRingTone);
					else
						mNotificationRingtone.setSummary(getString(R.string.default_ringtone));
		            return;
				}
	        }
		}
	}
}
