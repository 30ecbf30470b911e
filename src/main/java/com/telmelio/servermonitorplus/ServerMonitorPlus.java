/*
 * Application subclass that, on every process start, opens the database adapter, reads the
 * settings file, starts the foreground monitor service and, when allowed, starts the error-upload
 * service. It also holds the shared preference keys, job IDs, URL pieces and three shared thread
 * pools used across the app. A lifecycle callback counts started activities to detect when the app
 * comes to the foreground, which begins a new ad session and schedules an app-open ad load. On
 * each activity resume the cached ad is shown if AdGating allows it and it has not expired. A list
 * of registered activities lets finishAll close them together.
 */
package com.telmelio.servermonitorplus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.ads.AdGating;
import com.telmelio.servermonitorplus.ads.AdManager;
import com.telmelio.servermonitorplus.provider.DataBaseAdapter;
import com.telmelio.servermonitorplus.provider.JobServiceFunction;
import com.telmelio.servermonitorplus.service.MonitorForegroundService;
import com.telmelio.servermonitorplus.service.MonitorServiceHighPriority;
import com.telmelio.servermonitorplus.service.MonitorServiceLowPriority;
import com.telmelio.servermonitorplus.service.MonitorServiceNormalPriority;
import com.telmelio.servermonitorplus.service.SendErrorService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerMonitorPlus extends MultiDexApplication {

    private static final String LOG_TAG = ServerMonitorPlus.class.getSimpleName();
    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms, or four hours, which fits in int arithmetic before
     * widening to long; a cached ad older than this is dropped in maybeShowAppOpenAd rather than
     * shown.
     */
    private static final long APP_OPEN_AD_TIMEOUT_MS = 4 * 60 * 60 * 1000;
    public final static boolean ENABLE_DEBUG = true;

    public static final String TIMINGEXECUTEPRIORITY = "timing_execute_priority";
    public static final String TIMINGEXECUTEHIGHPRIORITY = "timing_execute_high_priority";
    public static final String TIMINGEXECUTENORMALPRIORITY = "timing_execute_normal_priority";
    public static final String TIMINGEXECUTELOWPRIORITY = "timing_execute_low_priority";
    public static final String TIMINGEXECUTEALLPRIORITY = "timing_execute_all_priority";
    public static final String PRIORITY_TYPE ="priority_type";
    /*  Default User Settings */
    public static final String USE_NOTIFICATIONS_DATA = "use_notifications_data";
    public static final String STATUS_CHART_DISPLAY_PERIOD_DATA = "status_chart_display_period_data";
    public static final String STATUS_CHART_DISPLAY_SELECT_DATA = "status_chart_display_select_data";
    public static final String HIGH_PRIORITY_REQUEST_STATUS_INTERVAL_DATA = "high_priority_request_status_interval_data";
    public static final String NORMAL_PRIORITY_REQUEST_STATUS_INTERVAL_DATA = "normal_priority_request_status_interval_data";
    public static final String LOW_PRIORITY_REQUEST_STATUS_INTERVAL_DATA = "low_priority_request_status_interval_data";
    public static final String HIGH_PRIORITY_REQUEST_PERIOD_START_TIME = "high_priority_request_period_start_time_data";
    public static final String HIGH_PRIORITY_REQUEST_PERIOD_END_TIME = "high_priority_request_period_end_time_data";
    public static final String NORMAL_PRIORITY_REQUEST_PERIOD_START_TIME = "normal_priority_request_period_start_time_data";
    public static final String NORMAL_PRIORITY_REQUEST_PERIOD_END_TIME = "normal_priority_request_period_end_time_data";
    public static final String LOW_PRIORITY_REQUEST_PERIOD_START_TIME = "low_priority_request_period_start_time_data";
    public static final String LOW_PRIORITY_REQUEST_PERIOD_END_TIME = "low_priority_request_period_end_time_data";
    public static final String CONNECTION_TIMEOUT_DATA = "connection_timeout_data";
    public static final String CONNECTION_TIMEOUT_SELECT_DATA = "connection_timeout_select_data";
    public static final String RECONNECT_TRIES_DATA = "reconnect_tries_data";
    public static final String RECONNECT_TRIES_SELECT_DATA = "reconnect_tries_select_data";
    public static final String HIGH_PRIORITY_ALARM_MUTE_SELECT_DATA = "high_alarm_mute_select_data";
    public static final String NORMAL_PRIORITY_ALARM_MUTE_SELECT_DATA = "normal_alarm_mute_select_data";
    public static final String LOW_PRIORITY_ALARM_MUTE_SELECT_DATA = "low_alarm_mute_select_data";
    public static final String HIGH_PRIORITY_ALARM_MUTE_DATA = "high_alarm_mute_data";
    public static final String NORMAL_PRIORITY_ALARM_MUTE_DATA = "normal_alarm_mute_data";
    public static final String LOW_PRIORITY_ALARM_MUTE_DATA = "low_alarm_mute_data";
    public static final String HIGH_PRIORITY_ALARM_DURATION_SELECT_DATA = "high_alarm_duration_select_data";
    public static final String NORMAL_PRIORITY_ALARM_DURATION_SELECT_DATA = "normal_alarm_duration_select_data";
    public static final String LOW_PRIORITY_ALARM_DURATION_SELECT_DATA = "low_alarm_duration_select_data";
    public static final String HIGH_PRIORITY_ALARM_DURATION_DATA = "high_alarm_duration_data";
    public static final String NORMAL_PRIORITY_ALARM_DURATION_DATA = "normal_alarm_duration_data";
    public static final String LOW_PRIORITY_ALARM_DURATION_DATA = "low_alarm_duration_data";
    public static final String HIGH_PRIORITY_USE_ALARM_DATA = "high_use_alarm_data";
    public static final String NORMAL_PRIORITY_USE_ALARM_DATA = "normal_use_alarm_data";
    public static final String LOW_PRIORITY_USE_ALARM_DATA = "low_use_alarm_data";
    public static final String HIGH_PRIORITY_ALARM_RINGTONE = "high_alarm_ringtone";
    public static final String NORMAL_PRIORITY_ALARM_RINGTONE = "normal_alarm_ringtone";
    public static final String LOW_PRIORITY_ALARM_RINGTONE = "low_alarm_ringtone";
    public static final String HIGH_PRIORITY_ALARM_RINGTONE_TITLE_NAME = "high_alarm_ringtone_name";
    public static final String NORMAL_PRIORITY_ALARM_RINGTONE_TITLE_NAME = "normal_alarm_ringtone_name";
    public static final String LOW_PRIORITY_ALARM_RINGTONE_TITLE_NAME = "low_alarm_ringtone_name";
    public static final String MULTISTATUS_CHART_STYLE = "multistatus_chart_style";
    public static final String IP_ADDRESS = "ip_address";
    public static final String DO_NOT_REMIND_DATA = "do_not_remind_data";
    public static final String IS_TEST_IP_OK = "test_ip_status";

    public static final String SERVER_USERNAME = "server_username";
    public static final String SERVER_PASSWORD = "server_password";
    public static final String EXPECTED_RESULTS = "expected_results";
    public static final String LOOKUP_DOMAIN = "lookup_domain";
    public static final String NOTIFICATION_RINGTONE = "notification_ringtone";
    public static final String NOTIFICATION_RINGTONE_TITLE_NAME = "notification_ringtone_name";
    public static final String NEXT_ALARM_TIME = "next_alarm_time";
    public final static String BACKUP_PATH = "backup_path";
    public final static String RESTORE_PATH = "restore_path";
    public final static String RECORD_TYPE = "record_type";
    public final static String USE_MUTE = "use_mute";
    public final static String SERVER_JSON = "server_json";
    public final static String REMIND_BACKGROUND_AGAIN = "remind_again";
    public final static String REMIND_DIALOG = "remind_dialog";
    /*  Constants of our own package  */
    public static final String EXIT_STATUS = "exit_status";
    public static final String EXIT_REMINDER_DATA = "exit_reminder_data";
    public static final String INSTALL_TIME = "install_time";
    public static final String INSTALL_TRUE = "install_true";
    public static final String UPLOAD_SITE_STYLE = "upload_site_style";
    public static final String INTENT_SITE_ID = "intent_site_id";

    /*Send Error Data*/
    public static final String TIME_OF_START_UPLOAD_ERROR = "time_of_start_upload_error";
    public static final String TIME_OF_END_UPLOAD_ERROR = "time_of_end_upload_error";
    public static final String IS_PERMITTED_TO_UPLOAD = "is_permitted_to_upload";
    public static final String IS_FINISH_OR_NOT = "is_finish_or_not";
    public static final String SEND_ERROR_PREF = "send_error_pref";
    public static final String UPLOAD_ERROR_DATA_INTERVAL = "upload_error_data_interval";

    /**
     * Path tails appended to a server address by callers; urlHeader below supplies the scheme.
     */
    public static final String testUrlTail = "/servermonitorReportingServer/index.php/home/test/testConnect/";
    public static final String uploadUrlTail = "/servermonitorReportingServer/index.php/home/index/getDataFromAndroid";
    public static final int DRAW_HOME = 0;
    public static final int DRAW_ALL_CHART = 1;
    public static final int DRAW_ALL = 2;
    public static final int DRAW_CONTACTS = 3;
    public static final int DRAW_SETTINGS = 4;
    public static final int DRAW_ABOUT = 5;

    /*job function*/
    public static final int JOB_HIGH_ID = 7776;
    public static final int JOB_NORMAL_ID = 7777;
    public static final int JOB_LOW_ID = 7778;
    /*New Thread Pool*/
    public static final ExecutorService sRequestAutollyFixedPool = Executors.newFixedThreadPool(50);
    public static final ExecutorService sRequestInServiceFixedPool = Executors.newFixedThreadPool(50);
    public static final ExecutorService sRequestManuallyFixedPool = Executors.newFixedThreadPool(50);

    public static final String urlHeader = "http://";

    public SharedPreferences.Editor mEditor;
    /**
     * Bound in onCreate to the file named by SettingsActivity.PREFS_NAME.
     */
    public SharedPreferences mPref;
    /**
     * Bound in onCreate to the SEND_ERROR_PREF file, which holds the upload window, interval and
     * permission flags.
     */
    private SharedPreferences mSharedPreference;
    SettingsActivity settingsActivity;

    /**
     * Static handle set in onCreate so getInstance can hand out the running Application.
     */
    private static ServerMonitorPlus mContext;

    /**
     * Cached app-open ad; null means none is ready, and it is cleared after each show attempt so
     * an instance is never shown twice.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * Guards preloadAppOpenAd against starting a second load while one is in flight.
     */
    private boolean isLoadingAppOpenAd = false;
    /**
     * Time of the last successful load, compared against APP_OPEN_AD_TIMEOUT_MS for expiry.
     */
    private long appOpenAdLoadTime = 0;
    /**
     * Number of activities started and not yet stopped; zero means nothing is visible.
     */
    private int activityReferences = 0;
    /**
     * Starts true so the very first activity start counts as entering the foreground and opens a
     * session.
     */
    private boolean isAppInBackground = true;
    private Activity currentActivity = null;

    /**
     * Filled by addActivity and pruned in onActivityDestroyed; finishAll walks it.
     */
    private List<AppCompatActivity> mainActivity = new ArrayList<>();

    public DataBaseAdapter mDateBaseAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so anything reached during the rest of onCreate through getInstance sees this
        // instance.
        mContext = this;

        // Ads are set up before the lifecycle callbacks are registered, so SDK setup has begun
        // before any activity start can schedule an ad load.
        initializeAds();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks());

        // The adapter is built only when absent, then opened; nothing in this class closes it, so
        // it stays open for the process lifetime.
        if (mDateBaseAdapter == null) {
            mDateBaseAdapter = new DataBaseAdapter(this);
        }
        mDateBaseAdapter.open();
        mPref = getSharedPreferences(
                SettingsActivity.PREFS_NAME, 0);
        // The foreground monitor service is started on every process start, before the
        // error-upload checks.
        startBackgroundService();

        /*Error data upload*/
        mSharedPreference = getSharedPreferences(SEND_ERROR_PREF, Context.MODE_PRIVATE);
        // Interval is in seconds and defaults to 10 when never stored.
        int intervalTime = mSharedPreference.getInt(UPLOAD_ERROR_DATA_INTERVAL, 10);
        // When uploading is permitted, the window is reset to end now and start one interval
        // earlier; for example, an interval of 10 at now = 1,000,000 ms gives start 990,000 and
        // end 1,000,000.
        if (mSharedPreference.getBoolean(IS_PERMITTED_TO_UPLOAD, false)) {
            SharedPreferences.Editor editor = mSharedPreference.edit();
            long newStartTime = System.currentTimeMillis();
            editor.putLong(TIME_OF_START_UPLOAD_ERROR, newStartTime - intervalTime * 1000);
            editor.putLong(TIME_OF_END_UPLOAD_ERROR, newStartTime);
            editor.apply();
        }
        // The permission flag is read again after the edit, and IS_TEST_IP_OK comes from the
        // send-error file, not mPref; the upload service starts only when both are true.
        boolean permitted = mSharedPreference.getBoolean(IS_PERMITTED_TO_UPLOAD, false);
        boolean ipOk = mSharedPreference.getBoolean(IS_TEST_IP_OK, false);
        if (permitted && ipOk) {
            startService(new Intent(this, SendErrorService.class));
        }
    }

    private void initializeAds() {
        // The completion callback only logs; ad loads do not wait for it here.
        MobileAds.initialize(this, initializationStatus -> {
            Log.d(LOG_TAG, "AdMob initialized");
        });

        // Registers one fixed test device ID for every later ad request in the process.
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB"))
                .build();
        MobileAds.setRequestConfiguration(configuration);
    }

    private void preloadAppOpenAd() {
        // Returns early when a load is running or an ad is already cached, so repeated calls from
        // resumes and dismissals never stack loads or replace a ready ad.
        if (isLoadingAppOpenAd || appOpenAd != null) {
            return;
        }
        isLoadingAppOpenAd = true;
        
        AdManager.loadAppOpen(this, new AdManager.LoadCallback<AppOpenAd>() {
            @Override
            public void onLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                appOpenAdLoadTime = System.currentTimeMillis();
                // The loading flag is cleared on both success and failure so a later call can
                // retry.
                isLoadingAppOpenAd = false;
                Log.d(LOG_TAG, "AppOpenAd preloaded successfully");
            }

            @Override
            public void onFailed(LoadAdError error) {
                isLoadingAppOpenAd = false;
                Log.d(LOG_TAG, "AppOpenAd preload failed: " + error.getMessage());
            }
        });
    }

    private void maybeShowAppOpenAd(Activity activity) {
        if (activity == null) {
            return;
        }

        // AdGating decides first; when it refuses, nothing is loaded or shown on this resume.
        if (!AdGating.shouldShowAppOpenAd(this, activity)) {
            return;
        }

        // Expiry is checked only when an ad is cached; an expired one is dropped and then handled
        // like a missing one below.
        if (appOpenAd != null && 
            System.currentTimeMillis() - appOpenAdLoadTime > APP_OPEN_AD_TIMEOUT_MS) {
            Log.d(LOG_TAG, "AppOpenAd expired, discarding");
            appOpenAd = null;
        }

        // With no usable ad, a load is started and the method returns, so the ad can appear at a
        // later resume, never this one.
        if (appOpenAd == null) {
            Log.d(LOG_TAG, "AppOpenAd not available, preloading");
            preloadAppOpenAd();
            return;
        }

        // The callback is attached before show so every outcome of this show is observed.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(LOG_TAG, "AppOpenAd dismissed");
                // Dismissal clears the cache, records the show with AdGating and loads a
                // replacement for the next eligible resume.
                appOpenAd = null;
                AdGating.recordAppOpenAdShown(ServerMonitorPlus.this);
                preloadAppOpenAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(LOG_TAG, "AppOpenAd failed to show: " + adError.getMessage());
                // A failed show is not recorded with AdGating; the ad is dropped and a fresh load
                // begins.
                appOpenAd = null;
                preloadAppOpenAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(LOG_TAG, "AppOpenAd showed");
                // The show is recorded as soon as the ad appears, not only on dismissal.
                AdGating.recordAppOpenAdShown(ServerMonitorPlus.this);
            }
        });

        appOpenAd.show(activity);
    }

    /**
     * Tracks foreground and background transitions by counting start and stop events, and forwards
     * each resume to the ad logic.
     */
    private class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // A new session begins only when no activity was started and the app was marked
            // background; when moving from one activity to another, the new one starts before the
            // old one stops, so the count stays above zero and no session is opened.
            if (activityReferences == 0 && isAppInBackground) {
                isAppInBackground = false;
                AdGating.initializeNewSession(ServerMonitorPlus.this);
                
                // Preload the app open ad shortly after the app comes to the foreground
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    preloadAppOpenAd();
                }, 2000); // 2 second delay
                
                Log.d(LOG_TAG, "App came to foreground - new session");
            }
            activityReferences++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
            // Runs on every resume, including returns from other activities in the app; AdGating
            // and the cache decide whether anything is shown.
            maybeShowAppOpenAd(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // When the last started activity stops, the app is marked background so the next start
            // opens a session.
            activityReferences--;
            if (activityReferences == 0) {
                isAppInBackground = true;
                Log.d(LOG_TAG, "App went to background");
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears the reference only if the destroyed activity is the current one, so a later
            // resume's activity is kept.
            if (activity == currentActivity) {
                currentActivity = null;
            }
            // Keeps the list in finishAll limited to activities that have not been destroyed.
            mainActivity.remove(activity);
        }
    }

    public void stopService() {
        // Cancels the scheduled monitoring jobs through JobServiceFunction.
        new JobServiceFunction().cancelJobService();
    }

    public void startBackgroundService() {

        Log.d("jobService","onCreate: version>25 jobService");
        Intent mMonitorServiceIntent = new Intent(this, MonitorForegroundService.class);
        // From API 26, a service started while the app may be in the background must be started
        // with startForegroundService; older versions use plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(mMonitorServiceIntent);
        }
        else {
            startService(mMonitorServiceIntent);
        }
    }

    public void manageService(Cursor mCursor) {

        Intent mMonitorHighServiceIntent = new Intent(this, MonitorServiceHighPriority.class);
        Intent mMonitorNormalServiceIntent = new Intent(this, MonitorServiceNormalPriority.class);
        Intent mMonitorLowServiceIntent = new Intent(this, MonitorServiceLowPriority.class);
        // A null cursor leaves all three services as they are.
        if (mCursor != null) {
            // Any rows start all three priority services and zero rows stop all three; starting
            // one that is already running delivers another start command to it.
            if (mCursor.getCount() > 0) {
                com.telmelio.servermonitorplus.util.Log.d("后台监听服务","Monitor opened");
                startService(mMonitorHighServiceIntent);
                startService(mMonitorNormalServiceIntent);
                startService(mMonitorLowServiceIntent);
            } else {

                stopService(mMonitorHighServiceIntent);
                stopService(mMonitorNormalServiceIntent);
                stopService(mMonitorLowServiceIntent);
            }
        }
    }

    public static Context getInstance() {
        // Returns the instance stored in onCreate.
        if (mContext == null) {
            mContext = new ServerMonitorPlus();
        }
        return mContext;
    }

    public List<AppCompatActivity> getAllActivity() {
        // Returns the live list, not a copy, so callers that change it change the tracked set.
        return mainActivity;
    }

    /**
     * Activities are removed from the list when they are destroyed.
     */
    public void addActivity(AppCompatActivity acty) {
        // There is no duplicate check: adding the same activity twice keeps two entries, and the
        // removal in onActivityDestroyed takes out only the first.
        mainActivity.add(acty);
    }

    /**
     * 关闭所有的活动
     */
    public void finishAll() {

        for (AppCompatActivity acty : mainActivity) {
            // Null entries and activities already finishing are skipped, so finish is called at
            // most once per pass for each entry.
            if (null != acty && !acty.isFinishing()) {
                acty.finish();
            }
        }
        try {
            finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
