/*
 * Lets the user edit, for one of three priority levels picked by the "priority_type" intent extra,
 * the status-request interval, the daily request window, and the alarm's on/off flag, duration,
 * mute period and ringtone. The activity reads the extra into the static mPriorityCode, sets the
 * toolbar title and loads a bottom ad banner. PriorityFragment reads the extra again, and init()
 * picks a per-level set of SharedPreferences keys and defaults. It then shows the stored values as
 * summaries and writes each change back through one editor with commit(). Destroying the activity
 * cancels the monitor job and asks the application to start its background service again.
 */
package com.telmelio.servermonitorplus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.provider.JobServiceFunction;
import com.telmelio.servermonitorplus.timepicker.TimePicker;
import com.telmelio.servermonitorplus.timepicker.TimePickerDialog;
import com.telmelio.servermonitorplus.util.AdUtil;
import com.telmelio.servermonitorplus.util.Android15Adapter;

/**
 * 緊急度の設定
 */
public class PrioritySettings extends AppCompatActivity {

    /**
     * Name of the shared preferences file that holds every priority setting: the settings file
     * that the job services and SiteAlarm read. The fragment opens it in private mode.
     */
    public static final String PREFS_NAME = SettingsActivity.PREFS_NAME;


    /**
     * Priority level shared by the activity and its fragment because it is static: 3 is high, 2
     * normal, 1 low. Any other value gives the generic settings title and, in the fragment, no key
     * set. Both onCreate methods overwrite it from the same intent extra, which defaults to 0 when
     * absent.
     */
    private static int mPriorityCode;


    /**
     * Edge-to-edge setup runs before setContentView, and the title is chosen from the priority
     * code before the toolbar is configured. The navigation icon only calls finish(), which leads
     * on to onDestroy and its service restart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Android15Adapter.setupEdgeToEdge(this);
        setContentView(R.layout.activity_priority_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        mPriorityCode = getIntent().getIntExtra("priority_type", 0);
        // Nested choice on the code: for example priority_type 2 selects the normal-priority
        // string, while 0, a missing extra, or 4 falls through to the plain settings title.
        String title = mPriorityCode == 3 ?
                getString(R.string.high_priority) :
                (mPriorityCode == 2 ?
                        getString(R.string.normal_priority) :
                        (mPriorityCode == 1 ?
                                getString(R.string.low_priority) :
                                getString(R.string.settings)));
        Android15Adapter.setupToolbar(this, toolbar, title, true);
        toolbar.setNavigationOnClickListener(v -> finish());

        // The container is looked up in the layout set by setContentView above, so this must stay
        // after that call, or findViewById returns null.
        FrameLayout bannerContainer = findViewById(R.id.ad_container_bottom);
        AdUtil.loadBanner(bannerContainer, this);
    }

    /**
     * Runs the default back handling and then finish(); either way the activity ends and onDestroy
     * below follows.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * For the back key, finish() is requested before the superclass sees the event. The event
     * still goes on to the default handling, whose return value is passed back unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancels the monitor job first and then calls the application's background-service start, in
     * that order, each time this activity is destroyed. The fragment's writes use commit(), which
     * writes synchronously, so every setting the user changed is already in the preferences file
     * when the start call runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JobServiceFunction jobServiceFunction = new JobServiceFunction();
        jobServiceFunction.cancelMonitorJobService();
        ((ServerMonitorPlus) ServerMonitorPlus.getInstance()).startBackgroundService();
    }

    /**
     * 緊急度の設定画面
     */
    public static class PriorityFragment extends PreferenceFragment {

        /**
         * Preferences found by key in findView(). Their summaries show the stored values, and
         * onPreferenceTreeClick matches clicks against these references by identity.
         */
        Preference mRequestStatusIntervalPref;
        Preference mStartTimePref;
        Preference mEndTimePref;
        Preference mAlarmDuration;
        Preference mAlarmRingtone;
        Preference mAlarmMute;
        /**
         * Checkbox whose checked state is written to the level's use_alarm key on every click.
         */
        private CheckBoxPreference mAlarmClock;
        /**
         * Alarm values read once in init(): alarmTimeOut is in milliseconds (default 300000, five
         * minutes) and mute is in minutes (default 60). The choice dialogs later write new values
         * straight to storage without touching these two fields, so they only drive the summaries
         * built at creation.
         */
        private int alarmTimeOut;
        private int mute;
        private boolean useAlarm;
        /**
         * Working copies in seconds: the interval is a duration, and start and end are seconds
         * since midnight, for example 8:30 is 8*3600+30*60 = 30600. They are re-read from storage
         * before each picker opens.
         */
        private int mRequestIntervalTime;
        private int mStartTime;
        private int mEndTime;
        /**
         * Per-level key names set in init(). They stay null when the priority code is not 1, 2 or
         * 3.
         */
        private String mSharedPrefStartTimeStr;
        private String mSharedPrefEndTimeStr;
        /**
         * Fallbacks used when a key has no stored value: a window from 0 to 86340 (23:59), and an
         * interval of 120, 300 or 600 seconds depending on the level.
         */
        private int mInitStartTime;
        private int mInitEndTime;
        private int mInitRequestIntervalTime;
        private String mSharedPrefRequestIntervalTimeStr;
        /**
         * Scratch fields shared by every loader and picker callback. Each use overwrites them, so
         * a value only holds right after it is set.
         */
        private int mHour, mMinute, mSecond;
        /**
         * Indexes of the checked rows in the duration and mute dialogs. They are stored next to
         * the values themselves so each dialog reopens on the last choice.
         */
        private int durationSelect;
        private int muteSelect;
        /**
         * alarmRingtoneName holds the stored ringtone URI string and is used to preselect the
         * picker; alarmRingtoneTitleName holds the display title stored with it.
         */
        private String alarmRingtoneName;
        private String alarmRingtoneTitleName;
        /**
         * Request code that links the ringtone picker result in onActivityResult to the request
         * made in onPreferenceTreeClick.
         */
        private static final int ALARM_RINGTONE_PICKED = 1;
        /**
         * Single editor on mSaveDataPref reused for every write. Each change is followed by
         * commit(), so it reaches storage before the method returns.
         */
        private SharedPreferences.Editor mEditor;
        private ServerMonitorPlus mServerMonitorPlus;
        /**
         * Receives hours, minutes and seconds from the three-field picker. The summary uses
         * positional format arguments, so a zero part is dropped without shifting the others: 1, 0
         * and 5 produce only the hour and second parts. A total of zero shows a toast and stores
         * nothing; otherwise the total, for example 1*3600+0*60+5 = 3605, is committed under the
         * interval key.
         */
        private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute, int second) {
                mHour = hour;
                mMinute = minute;
                mSecond = second;
                //noinspection ConstantConditions
                String strSummary = String.format(
                        (mHour != 0 ? ("%1$s " + getString(R.string.hour_lowercase) + " ") : "") +
                        (mMinute != 0 ? ("%2$s " + getString(R.string.minute_lowercase) + " ") : "") +
                        (mSecond != 0 ? ("%3$s " + getString(R.string.second_lowercase)) : ""),
                        mHour, mMinute, mSecond);
                //检查时间
                if (mHour * 3600 + mMinute * 60 + mSecond != 0) {
                    //イベント間隔
                    mRequestStatusIntervalPref.setSummary(strSummary);
                    //设置数据
                    mEditor.putInt(mSharedPrefRequestIntervalTimeStr, mHour * 3600 + mMinute * 60 + mSecond);
                    mEditor.commit();
                } else {
                    // Unlike the window pickers, this branch does not reopen the picker, so the
                    // previously stored interval stays in effect.
                    Toast.makeText(getActivity(), getResources().getString(R.string.interval_error), Toast.LENGTH_SHORT).show();
                }
            }
        };
        /**
         * Accepts a new start only if, in seconds since midnight, it is strictly earlier than the
         * stored end, which defaults to 86340 (23:59) when unset. Example: with end 08:00 (28800),
         * picking 09:00 (32400) fails. A toast is shown and the picker reopens with this same
         * listener, so it repeats until a valid time is picked or the dialog is cancelled.
         */
        private android.app.TimePickerDialog.OnTimeSetListener mStartTimeSetListener = new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(android.widget.TimePicker view, int hour, int minute) {
                //檢查時間
                if (hour * 3600 + minute * 60 < mSaveDataPref.getInt(mSharedPrefEndTimeStr, 23 * 3600 + 59 * 60)) {
                    mHour = hour;
                    mMinute = minute;
                    // Hours and minutes below ten get the zero string put in front, then both are
                    // joined by the colon string; the value saved is hour*3600+minute*60.
                    String strSummary = String.format("%1$s" + getString(R.string.colon) + "%2$s",
                            mHour < 10 ? getString(R.string.zero) + Integer.toString(mHour) : Integer.toString(mHour),
                            mMinute < 10 ? getString(R.string.zero) + Integer.toString(mMinute) : Integer.toString(mMinute));
                    //リクエスト期間開始時間
                    mStartTimePref.setSummary(strSummary);
                    mEditor.putInt(mSharedPrefStartTimeStr, mHour * 3600 + mMinute * 60);
                    mEditor.commit();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.start_time_should_be_less), Toast.LENGTH_LONG).show();
                    // The reopened picker starts from the stored start, not from the rejected
                    // time, and falls back to mInitStartTime when nothing is stored.
                    mStartTime = mSaveDataPref.getInt(mSharedPrefStartTimeStr, mInitStartTime);
                    mHour = mStartTime / 3600;
                    mMinute = mStartTime % 3600 / 60;

                    android.app.TimePickerDialog timePickerDialog = new android.app.TimePickerDialog(getActivity(), 2, mStartTimeSetListener, mHour, mMinute, true);
                    timePickerDialog.show();
                }
            }
        };

        /**
         * Mirror of the start check: the end must be strictly later than the stored start, which
         * defaults to 0 here. Equal times fail: with start 08:00, an end of 08:00 gives 28800 >
         * 28800, which is false, so the error shows and the picker reopens at the stored end.
         */
        private android.app.TimePickerDialog.OnTimeSetListener mEndTimeSetListener = new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(android.widget.TimePicker view, int hour, int minute) {
                //檢查時間
                if (hour * 3600 + minute * 60 > mSaveDataPref.getInt(mSharedPrefStartTimeStr, 0)) {
                    mHour = hour;
                    mMinute = minute;
                    String strSummary = String.format("%1$s" + getString(R.string.colon) + "%2$s",
                            mHour < 10 ? getString(R.string.zero) + Integer.toString(mHour) : Integer.toString(mHour),
                            mMinute < 10 ? getString(R.string.zero) + Integer.toString(mMinute) : Integer.toString(mMinute));
                    //リクエスト期間終了時間
                    mEndTimePref.setSummary(strSummary);
                    //设置数据
                    mEditor.putInt(mSharedPrefEndTimeStr, mHour * 3600 + mMinute * 60);
                    mEditor.commit();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.end_time_should_be_greater), Toast.LENGTH_LONG).show();
                    mEndTime = mSaveDataPref.getInt(mSharedPrefEndTimeStr, mInitEndTime);
                    mHour = mEndTime / 3600;
                    mMinute = mEndTime % 3600 / 60;

                    android.app.TimePickerDialog timePickerDialog = new android.app.TimePickerDialog(getActivity(), 2, mEndTimeSetListener, mHour, mMinute, true);
                    timePickerDialog.show();
                }
            }
        };
        /**
         * Preferences file named by PREFS_NAME, assigned in onCreate. The listeners above read it
         * only when a picker returns, which is after onCreate has run.
         */
        private SharedPreferences mSaveDataPref;


        /**
         * Order matters here. The preferences and editor must exist before init() reads values.
         * init() must run before the loaders because it sets the key names and defaults they use.
         * findView() must also run before them because they write summaries onto the preferences
         * it finds. The level is read again from the host activity's intent.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.priorityfragment);
            mServerMonitorPlus = (ServerMonitorPlus) getActivity().getApplicationContext();
            mSaveDataPref = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mEditor = mSaveDataPref.edit();
            //緊急度のパラメータを受け取る
            mPriorityCode = getActivity().getIntent().getIntExtra("priority_type", 0);
            init();
            findView();
            loadRequestStatusIntervalPreference(mSaveDataPref);
            loadStartTimePreference(mSaveDataPref);
            loadEndTimePreference(mSaveDataPref);
            loadEnableAlarm();


        }

        /**
         * The three alarm entries are cast to PreferenceScreen and the alarm toggle to
         * CheckBoxPreference. The XML must declare them with those types, or the cast throws
         * ClassCastException.
         */
        void findView() {
            mRequestStatusIntervalPref = findPreference("request_status_interval");
            mStartTimePref = findPreference("start_time");
            mEndTimePref = findPreference("end_time");
            mAlarmClock = (CheckBoxPreference) findPreference("request_alarm_clock");
            mAlarmDuration = (PreferenceScreen) findPreference("alarm_clock_time");
            mAlarmMute = (PreferenceScreen) findPreference("alarm_mute_time");
            mAlarmRingtone = (PreferenceScreen) findPreference("alarm_ringtone");
        }

        /**
         * Loads the key names, defaults and current alarm values for one level. The three branches
         * differ only in the key prefix (high_, normal_, low_) and the interval default. Any other
         * code leaves every field at its Java default: null keys, zero numbers and false.
         */
        void init() {
            if (mPriorityCode == 3) {
                mInitRequestIntervalTime = 120;
                mInitStartTime = 0;
                mInitEndTime = 23 * 3600 + 59 * 60;
                mSharedPrefRequestIntervalTimeStr = "high_priority_request_status_interval_data";
                mSharedPrefStartTimeStr = "high_priority_request_period_start_time_data";
                mSharedPrefEndTimeStr = "high_priority_request_period_end_time_data";
                // When unset, the alarm defaults of 300000 ms and 60 minutes with select index 0
                // match row 0 of both choice dialogs, so the dialogs open on the value actually in
                // use.
                durationSelect = mSaveDataPref.getInt("high_alarm_duration_select_data", 0);
                muteSelect = mSaveDataPref.getInt("high_alarm_mute_select_data", 0);
                alarmTimeOut = mSaveDataPref.getInt("high_alarm_duration_data", 300000);
                mute = mSaveDataPref.getInt("high_alarm_mute_data", 60);
                alarmRingtoneName = mSaveDataPref.getString("high_alarm_ringtone", null);
                alarmRingtoneTitleName = mSaveDataPref.getString("high_alarm_ringtone_name", null);
                useAlarm = mSaveDataPref.getBoolean("high_use_alarm_data", false);
            } else if (mPriorityCode == 2) {
                mInitRequestIntervalTime = 300;
                mInitStartTime = 0;
                mInitEndTime = 23 * 3600 + 59 * 60;
                mSharedPrefRequestIntervalTimeStr = "normal_priority_request_status_interval_data";
                mSharedPrefStartTimeStr = "normal_priority_request_period_start_time_data";
                mSharedPrefEndTimeStr = "normal_priority_request_period_end_time_data";
                durationSelect = mSaveDataPref.getInt("normal_alarm_duration_select_data", 0);
                muteSelect = mSaveDataPref.getInt("normal_alarm_mute_select_data", 0);
                alarmTimeOut = mSaveDataPref.getInt("normal_alarm_duration_data", 300000);
                mute = mSaveDataPref.getInt("normal_alarm_mute_data", 60);
                alarmRingtoneName = mSaveDataPref.getString("normal_alarm_ringtone", null);
                alarmRingtoneTitleName = mSaveDataPref.getString("normal_alarm_ringtone_name", null);
                useAlarm = mSaveDataPref.getBoolean("normal_use_alarm_data", false);
            } else if (mPriorityCode == 1) {
                mInitRequestIntervalTime = 600;
                mInitStartTime = 0;
                mInitEndTime = 23 * 3600 + 59 * 60;
                mSharedPrefRequestIntervalTimeStr = "low_priority_request_status_interval_data";
                mSharedPrefStartTimeStr = "low_priority_request_period_start_time_data";
                mSharedPrefEndTimeStr = "low_priority_request_period_end_time_data";
                durationSelect = mSaveDataPref.getInt("low_alarm_duration_select_data", 0);
                muteSelect = mSaveDataPref.getInt("low_alarm_mute_select_data", 0);
                alarmTimeOut = mSaveDataPref.getInt("low_alarm_duration_data", 300000);
                mute = mSaveDataPref.getInt("low_alarm_mute_data", 60);
                alarmRingtoneName = mSaveDataPref.getString("low_alarm_ringtone", null);
                alarmRingtoneTitleName = mSaveDataPref.getString("low_alarm_ringtone_name", null);
                useAlarm = mSaveDataPref.getBoolean("low_use_alarm_data", false);
            }
        }

        // イベント間隔の表示
        private void loadRequestStatusIntervalPreference(SharedPreferences pref) {
            // Splits the stored seconds into parts: 3725 gives 1 hour (3725/3600), 2 minutes
            // (125/60) and 5 seconds (125%60). With the high default of 120, only the minute part,
            // 2, appears in the summary.
            mRequestIntervalTime = pref.getInt(mSharedPrefRequestIntervalTimeStr, mInitRequestIntervalTime);
            mHour = mRequestIntervalTime / 3600;
            mMinute = mRequestIntervalTime % 3600 / 60;
            mSecond = mRequestIntervalTime % 3600 % 60;
            //noinspection ConstantConditions
            String strSummary = String.format(
                    (mHour != 0 ? ("%1$s " + getString(R.string.hour_lowercase) + " ") : "") +
                    (mMinute != 0 ? ("%2$s " + getString(R.string.minute_lowercase) + " ") : "") +
                    (mSecond != 0 ? ("%3$s " + getString(R.string.second_lowercase)) : ""),
                    mHour, mMinute, mSecond);
            //全発信間隔表示
            mRequestStatusIntervalPref.setSummary(strSummary);
        }

        // 開始時間の表示
        private void loadStartTimePreference(SharedPreferences pref) {
            // Seconds since midnight are split into hour and minute, and any leftover seconds are
            // dropped. For example 30600 gives 8 and 30, shown with the zero string before the 8.
            mStartTime = pref.getInt(mSharedPrefStartTimeStr, mInitStartTime);
            mHour = mStartTime / 3600;
            mMinute = mStartTime % 3600 / 60;
            String strSummary =
                    String.format("%1$s" + getString(R.string.colon) + "%2$s",
                            mHour < 10 ? getString(R.string.zero) + Integer.toString(mHour) : Integer.toString(mHour),
                            mMinute < 10 ? getString(R.string.zero) + Integer.toString(mMinute) : Integer.toString(mMinute));
            mStartTimePref.setSummary(strSummary);
        }

        // 終了時間の表示
        private void loadEndTimePreference(SharedPreferences pref) {
            // Same conversion for the end, falling back to 86340, which gives 23 and 59.
            mEndTime = pref.getInt(mSharedPrefEndTimeStr, mInitEndTime);
            mHour = mEndTime / 3600;
            mMinute = mEndTime % 3600 / 60;
            String strSummary =
                    String.format("%1$s" + getString(R.string.colon) + "%2$s",
                            mHour < 10 ? getString(R.string.zero) + Integer.toString(mHour) : Integer.toString(mHour),
                            mMinute < 10 ? getString(R.string.zero) + Integer.toString(mMinute) : Integer.toString(mMinute));
            mEndTimePref.setSummary(strSummary);
        }

        private void loadEnableAlarm() {
            // Durations under a minute are shown in seconds and longer ones in whole minutes. For
            // example 30000 gives 30 followed directly by the second label, while 120000 gives 2
            // followed by the minute label.
            String strSummary = alarmTimeOut < 60000 ?
                    alarmTimeOut / 1000 + getString(R.string.second_lowercase) :
                    alarmTimeOut / 60000 + " " + getString(R.string.minute_lowercase);
            mAlarmDuration.setSummary(strSummary);

            // Mute values above 50 are shown in hours, so the default of 60 shows 1 with the hour
            // label. Values of 50 and below show as minutes.
            String strSummaryMute = mute > 50 ?
                    getString(R.string.mute_message) + " " + mute / 60 + " " + getString(R.string.h_lowercase) :
                    getString(R.string.mute_message) + " " + mute + " " + getString(R.string.minute_lowercase);
            mAlarmMute.setSummary(strSummaryMute);
            mAlarmClock.setChecked(useAlarm);

            // When no title is stored, the summary shows the default label, and the system default
            // alarm URI is written under the level's ringtone key. alarmRingtoneName is not
            // updated here. Because no title gets stored, this repeats each time the screen opens
            // until the picker returns a result.
            if (alarmRingtoneTitleName != null) {
                mAlarmRingtone.setSummary(alarmRingtoneTitleName);
            } else {
                mAlarmRingtone.setSummary(getString(R.string.default_ringtone));
                Uri alarmRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                if (mPriorityCode == 3) {
                    mEditor.putString("high_alarm_ringtone", alarmRingtoneUri.toString());
                } else if (mPriorityCode == 2) {
                    mEditor.putString("normal_alarm_ringtone", alarmRingtoneUri.toString());
                } else if (mPriorityCode == 1) {
                    mEditor.putString("low_alarm_ringtone", alarmRingtoneUri.toString());
                }
                mEditor.commit();
            }
        }


            /**
             * Dispatches by preference identity. Each picker is seeded from storage rather than
             * from the fields, so it opens on the last committed value; saving happens later in
             * the matching listener or dialog callback. The superclass call runs for every click,
             * including the ones handled here.
             */
            @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            if (preference == mRequestStatusIntervalPref) {

                // Example: a stored 300 opens the picker at 0 hours, 5 minutes and 0 seconds.
                mRequestIntervalTime = mSaveDataPref.getInt(mSharedPrefRequestIntervalTimeStr, mInitRequestIntervalTime);
                mHour = mRequestIntervalTime / 3600;
                mMinute = mRequestIntervalTime % 3600 / 60;
                mSecond = mRequestIntervalTime % 3600 % 60;

                //时间选择器对话框
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), mTimeSetListener, mHour, mMinute, mSecond, true);
                timePickerDialog.show();
            } else if (preference == mStartTimePref) {

                mStartTime = mSaveDataPref.getInt(mSharedPrefStartTimeStr, mInitStartTime);
                mHour = mStartTime / 3600;
                mMinute = mStartTime % 3600 / 60;

                android.app.TimePickerDialog timePickerDialog = new android.app.TimePickerDialog(getActivity(), 2, mStartTimeSetListener, mHour, mMinute, true);
                timePickerDialog.show();
            } else if (preference == mEndTimePref) {

                mEndTime = mSaveDataPref.getInt(mSharedPrefEndTimeStr, mInitEndTime);
                mHour = mEndTime / 3600;
                mMinute = mEndTime % 3600 / 60;

                android.app.TimePickerDialog timePickerDialog = new android.app.TimePickerDialog(getActivity(), 2, mEndTimeSetListener, mHour, mMinute, true);
                timePickerDialog.show();
            } else if (preference == mAlarmRingtone) {
                // Opens the system ringtone picker for alarm sounds, with both a default row and a
                // silent row; the default row maps to the system default alarm URI.
                Intent defaultRingtone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                defaultRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                defaultRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                defaultRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                defaultRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);

                // The current choice is preselected from the stored URI string, falling back to
                // the default alarm URI when none is held.
                if (alarmRingtoneName != null) {
                    Uri alarmUri = Uri.parse(alarmRingtoneName);
                    defaultRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, alarmUri);
                    Log.d("SSS", "onPreferenceTreeClick: alarmUri不为空" + alarmUri);
                } else {
                    defaultRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                    Log.d("SSS", "onPreferenceTreeClick: alarmUri默认");
                }

                startActivityForResult(defaultRingtone, ALARM_RINGTONE_PICKED);
            } else if (preference == mAlarmClock) {
                // By the time this branch runs, the checkbox has already toggled itself, so
                // isChecked() returns the new state that gets stored. For codes other than 1 to 3,
                // no key is written, but commit still runs.
                if (mPriorityCode == 3) {
                    mEditor.putBoolean("high_use_alarm_data", mAlarmClock.isChecked());
                } else if (mPriorityCode == 2) {
                    mEditor.putBoolean("normal_use_alarm_data", mAlarmClock.isChecked());
                } else if (mPriorityCode == 1) {
                    mEditor.putBoolean("low_use_alarm_data", mAlarmClock.isChecked());
                }
                mEditor.commit();
            } else if (preference == mAlarmDuration) {
                // The row checked when the dialog opens is durationSelect. Choosing a row stores
                // the value through mAlarmTimeclick, sets the summary to its return value and
                // closes the dialog. Cancel closes without writing anything.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.alarm_duration))
                        .setSingleChoiceItems(getResources().getStringArray(R.array.alarm_duration), durationSelect, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mAlarmDuration.setSummary(mAlarmTimeclick(which));

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.button_cancel), null)
                        .show();
            } else if (preference == mAlarmMute) {
                // Works like the duration dialog, starting on muteSelect and storing through
                // mAlarmMuteclick.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.alarm_mute))
                        .setSingleChoiceItems(getResources().getStringArray(R.array.alarm_mute), muteSelect, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mAlarmMute.setSummary(mAlarmMuteclick(which));

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.button_cancel), null)
                        .show();
            }
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        /**
         * Maps a dialog row to a mute length in minutes: rows 0 to 5 give 60, 50, 40, 30, 20 and
         * 10. Each is stored with its row index under the level's keys and committed at once. Any
         * code other than 3 or 2 writes the low_ keys. The summary comes from the row's string
         * resource after the mute message, not from the mute field, which keeps its loaded value.
         */
        protected String mAlarmMuteclick(int which) {
            String time = null;

            switch (which) {
                case 0:
                    muteSelect = 0;
                    time = getString(R.string.t60_min);
                    if (mPriorityCode == 3) {
                        mEditor.putInt("high_alarm_mute_data", 60);
                        mEditor.putInt("high_alarm_mute_select_data", 0);
                    } else if (mPriorityCode == 2) {
                        mEditor.putInt("normal_alarm_mute_data", 60);
                        mEditor.putInt("normal_alarm_mute_select_data", 0);
                    } else {
                        mEditor.putInt("low_alarm_mute_data", 60);
                        mEditor.putInt("low_alarm_mute_select_data", 0);
                    }
                    mEditor.commit();
                    break;

                case 1:
                    muteSelect = 1;
                    time = getString(R.string.t50_min);
                    if (mPriorityCode == 3) {
                        mEditor.putInt("high_alarm_mute_data", 50);
                        mEditor.putInt("high_alarm_mute_select_data", 1);
                    } else if (mPriorityCode == 2) {
                        mEditor.putInt("normal_alarm_mute_data", 50);
                        mEditor.putInt("normal_alarm_mute_select_data", 1);
                    } else {
                        mEditor.putInt("low_alarm_mute_data", 50);
                        mEditor.putInt("low_alarm_mute_select_data", 1);
                    }
                    mEditor.commit();
                    break;

                case 2:
                    muteSelect = 2;
                    time = getString(R.string.t40_min);
                    if (mPriorityCode == 3) {
                        mEditor.putInt("high_alarm_mute_data", 40);
                        mEditor.putInt("high_alarm_mute_select_data", 2);
                    } else if (mPriorityCode == 2) {
                        mEditor.putInt("normal_alarm_mute_data", 40);
                        mEditor.putInt("normal_alarm_mute_select_data", 2);
                    } else {
                        mEditor.putInt("low_alarm_mute_data", 40);
                        mEditor.putInt("low_alarm_mute_select_data", 2);
                    }
                    mEditor.commit();
                    break;

                case 3:
                    muteSelect = 3;
                    time = getString(R.string.t30_min);
                    if (mPriorityCode == 3) {
                        mEditor.putInt("high_alarm_mute_data", 30);
                        mEditor.putInt("high_alarm_mute_select_data", 3);
                    } else if (mPriorityCode == 2) {
                        mEditor.putInt("normal_alarm_mute_data", 30);
                        mEditor.putInt("normal_alarm_mute_select_data", 3);
                    } else {
                        mEditor.putInt("low_alarm_mute_data", 30);
                        mEditor.putInt("low_alarm_mute_select_data", 3);
                    }
                    mEditor.commit();
                    break;

                case 4:
                    muteSelect = 4;
                    time = getString(R.string.t20_min);
                    if (mPriorityCode == 3) {
                        mEditor.putInt("high_alarm_mute_data", 20);
                        mEditor.putInt("high_alarm_mute_select_data", 4);
                    } else if (mPriorityCode == 2) {
                        mEditor.putInt("normal_alarm_mute_data", 20);
                        mEditor.putInt("normal_alarm_mute_select_data", 4);
                    } else {
                        mEditor.putInt("low_alarm_mute_data", 20);
                        mEditor.putInt("low_alarm_mute_select_data", 4);
                    }
                    mEditor.commit();
                    break;

                case 5:
                    muteSelect = 5;
                    time = getString(R.string.t10_min);
                    if (mPriorityCode == 3) {
                        mEditor.putInt("high_alarm_mute_data", 10);
                        mEditor.putInt("high_alarm_mute_select_data", 5);
                    } else if (mPriorityCode == 2) {
                        mEditor.putInt("normal_alarm_mute_data", 10);
                        mEditor.putInt("normal_alarm_mute_select_data", 5);
                    } else {
                        mEditor.putInt("low_alarm_mute_data", 10);
                        mEditor.putInt("low_alarm_mute_select_data", 5);
                    }
                    mEditor.commit();
                    break;
            }
            return getString(R.string.mute_message) + " " + time;
        }

        /**
         * Rows 0 to 4 store durations in milliseconds: 300000, 120000, 60000, 30000 and 10000,
         * that is 5 min, 2 min, 1 min, 30 s and 10 s. The row index is saved as the select value.
         * The returned label is the row's string resource, and alarmTimeOut is left unchanged.
         */
        protected String mAlarmTimeclick(int which) {
            String time = null;

            switch (which) {
                case 0:
                    durationSelect = 0;
                    time = getString(R.string.h5_min);
                    if (mPriorityCode == 3) {
                        mEditor.putInt("high_alarm_duration_data", 300000);
                        mEditor.putInt("high_alarm_duration_select_data", 0);
                    } else if (mPriorityCode == 2) {
                        mEditor.putInt("normal_alarm_duration_data", 300000);
                        mEditor.putInt("normal_alarm_duration_select_data", 0);
                    } else {
                        mEditor.putInt("low_alarm_duration_data", 300000);
                        mEditor.putInt("low_alarm_duration_select_data", 0);
                    }
                    mEditor.commit();
                    break;

                case 1:
                    durationSelect = 1;
                    time = getString(R.string.h2_min);
                    if (mPriorityCode == 3) {
                        mEditor.putInt("high_alarm_duration_data", 120000);
                        mEditor.putInt("high_alarm_duration_select_data", 1);
                    } else if (mPriorityCode == 2) {
                        mEditor.putInt("normal_alarm_duration_data", 120000);
                        mEditor.putInt("normal_alarm_duration_select_data", 1);
                    } else {
                        mEditor.putInt("low_alarm_duration_data", 120000);
                        mEditor.putInt("low_alarm_duration_select_data", 1);
                    }
                    mEditor.commit();
                    break;

                case 2:
                    durationSelect = 2;
                    time = getString(R.string.h1_min);
                    if (mPriorityCode == 3) {
                        mEditor.putInt("high_alarm_duration_data", 60000);
                        mEditor.putInt("high_alarm_duration_select_data", 2);
                    } else if (mPriorityCode == 2) {
                        mEditor.putInt("normal_alarm_duration_data", 60000);
                        mEditor.putInt("normal_alarm_duration_select_data", 2);
                    } else {
                        mEditor.putInt("low_alarm_duration_data", 60000);
                        mEditor.putInt("low_alarm_duration_select_data", 2);
                    }
                    mEditor.commit();
                    break;

                case 3:
                    durationSelect = 3;
                    time = getString(R.string.h30_s);
                    if (mPriorityCode == 3) {
                        mEditor.putInt("high_alarm_duration_data", 30000);
                        mEditor.putInt("high_alarm_duration_select_data", 3);
                    } else if (mPriorityCode == 2) {
                        mEditor.putInt("normal_alarm_duration_data", 30000);
                        mEditor.putInt("normal_alarm_duration_select_data", 3);
                    } else {
                        mEditor.putInt("low_alarm_duration_data", 30000);
                        mEditor.putInt("low_alarm_duration_select_data", 3);
                    }
                    mEditor.commit();
                    break;

                case 4:
                    durationSelect = 4;
                    time = getString(R.string.h10_s);
                    if (mPriorityCode == 3) {
                        mEditor.putInt("high_alarm_duration_data", 10000);
                        mEditor.putInt("high_alarm_duration_select_data", 4);
                    } else if (mPriorityCode == 2) {
                        mEditor.putInt("normal_alarm_duration_data", 10000);
                        mEditor.putInt("normal_alarm_duration_select_data", 4);
                    } else {
                        mEditor.putInt("low_alarm_duration_data", 10000);
                        mEditor.putInt("low_alarm_duration_select_data", 4);
                    }
                    mEditor.commit();
                    break;
            }
            return time;
        }

        /**
         * Any result other than RESULT_OK is ignored, so backing out of the picker keeps the old
         * ringtone. A null picked URI means the silent row was chosen: the silent label is stored
         * as the name, and the URI key is given null, which SharedPreferences.Editor treats as
         * removing it. Otherwise the ringtone's title is looked up and stored together with the
         * URI string.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {

            String title = null;
            String ringtoneName = null;
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            switch (requestCode) {
                case ALARM_RINGTONE_PICKED:
                    Uri uri = (Uri) intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri == null) {
                        if (mPriorityCode == 3) {
                            mEditor.putString("high_alarm_ringtone_name", getString(R.string.ringtone_silent));
                            mEditor.putString("high_alarm_ringtone", null);
                        } else if (mPriorityCode == 2) {
                            mEditor.putString("normal_alarm_ringtone_name", getString(R.string.ringtone_silent));
                            mEditor.putString("normal_alarm_ringtone", null);
                        } else if (mPriorityCode == 1) {
                            mEditor.putString("low_alarm_ringtone_name", getString(R.string.ringtone_silent));
                            mEditor.putString("low_alarm_ringtone", null);
                        }
                        mEditor.commit();
                    } else {
                        // The title is read from the Ringtone that RingtoneManager builds for the
                        // picked URI.
                        title = RingtoneManager.getRingtone(getActivity(), uri).getTitle(getActivity());
                        // Set the option to set the ringtone.
                        if (mPriorityCode == 3) {
                            mEditor.putString("high_alarm_ringtone_name", title);
                            mEditor.putString("high_alarm_ringtone", uri.toString());
                            mEditor.commit();
                        } else if (mPriorityCode == 2) {
                            mEditor.putString("normal_alarm_ringtone_name", title);
                            mEditor.putString("normal_alarm_ringtone", uri.toString());
                            mEditor.commit();
                        } else if (mPriorityCode == 1) {
                            mEditor.putString("low_alarm_ringtone_name", title);
                            mEditor.putString("low_alarm_ringtone", uri.toString());
                            mEditor.commit();
                        }
                    }

                    // Both values are read back from storage after the commit, so the field and
                    // the summary match what was saved. After choosing silent, alarmRingtoneName
                    // becomes null, so the next time the picker opens it preselects the default
                    // alarm URI rather than the silent row.
                    if (mPriorityCode == 3) {
                        ringtoneName = mSaveDataPref.getString("high_alarm_ringtone_name", null);
                        alarmRingtoneName = mSaveDataPref.getString("high_alarm_ringtone", null);
                    } else if (mPriorityCode == 2) {
                        ringtoneName = mSaveDataPref.getString("normal_alarm_ringtone_name", null);
                        alarmRingtoneName = mSaveDataPref.getString("normal_alarm_ringtone", null);
                    } else {
                        ringtoneName = mSaveDataPref.getString("low_alarm_ringtone_name", null);
                        alarmRingtoneName = mSaveDataPref.getString("low_alarm_ringtone", null);
                    }
                    // The default label shows only when no name is stored under the key read just
                    // above.
                    if (ringtoneName != null) {
                        mAlarmRingtone.setSummary(ringtoneName);
                    } else {
                        mAlarmRingtone.setSummary(getString(R.string.default_ringtone));
                    }
                    break;
            }
        }
    }

}
