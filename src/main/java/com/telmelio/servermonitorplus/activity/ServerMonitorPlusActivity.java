/*
 * Hosts the app's main screen: a navigation drawer either swaps content fragments in one container
 * or starts other screens, and a back-press callback turns a quick double press on the monitoring
 * view into an app-wide exit. Exit handling reads and writes flags in the settings preferences
 * file, and the exit dialog and the background-service dialog use those flags to decide whether to
 * stop the monitor service, open settings or finish every activity through the application object.
 * On each resume the activity stops the service when no site is being monitored, then may ask for
 * the notification permission. Every touch event is passed to registered listeners before normal
 * dispatch.
 */
package com.telmelio.servermonitorplus.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.ads.InterstitialAdHelper;
import com.telmelio.servermonitorplus.dialog.DialogAdapter;
import com.telmelio.servermonitorplus.fragment.AllSitesFragment;
import com.telmelio.servermonitorplus.fragment.ContactsFragment;
import com.telmelio.servermonitorplus.fragment.MonitoringFragment;
import com.telmelio.servermonitorplus.fragment.MultiStatusFragment;
import com.telmelio.servermonitorplus.fragment.NsLookupFragment;
import com.telmelio.servermonitorplus.provider.DataBaseAdapter;
import com.telmelio.servermonitorplus.util.AdUtil;
import com.telmelio.servermonitorplus.util.AppRater;
import com.telmelio.servermonitorplus.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class ServerMonitorPlusActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String FIRST_TIME_INSTALL = "first_time_install";
    /**
     * Public key for other classes to use; this activity never reads or writes it.
     */
    public final static String FIRST_TIME_BACKGROUND = "first_time_background";

    private DataBaseAdapter dataBaseAdapter;
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 0;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 0;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the notification
     * permission answer.
     */
    private static final int REQUEST_POST_NOTIFICATIONS = 1001;
    /**
     * Stored as true once the notification permission has been requested, so a later denial with
     * no rationale can be told apart from never having asked.
     */
    private static final String PREF_KEY_POST_NOTIFICATIONS_REQUESTED = "post_notifications_requested";
    /**
     * Longest gap in milliseconds between two back presses that still counts as a confirmed exit.
     */
    private static final int BACK_PRESSED_INTERVAL = 2000;

    private InterstitialAdHelper mInterstitialHelper;
    private ServerMonitorPlus mServerMonitor;

    private DrawerLayout mDrawerLayout;
    private MaterialToolbar mToolbar;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Static, so the dialog state is shared by every instance of this activity; showExitDialog
     * reloads both flags from preferences each time it opens, and the OK button saves them.
     */
    private static boolean exitStatus;
    private static boolean remindStatus;
    /**
     * Counts confirmed exits only, not single presses; the back callback uses it to offer an
     * interstitial on every third exit.
     */
    private int mBackPressCount = 0;

    String vision;
    private String fileSize = null;
    private String fileChangeTime = null;
    private long currentBackPressedTime = 0;
    /**
     * Set only through setCurrentFragment; while it is null or not a MonitoringFragment, back
     * presses never reach the exit branch.
     */
    private Fragment mCurrentFragment;
    private final ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<>(10);
    private final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else if (mCurrentFragment instanceof MonitoringFragment) {
                String back = getResources().getString(R.string.exit);
                SharedPreferences shared = getSharedPreferences(SettingsActivity.PREFS_NAME, 0);

                // The first press, or any press more than 2000 ms after the last recorded one,
                // only records the time and shows the hint. For example, presses at 0 ms and 1500
                // ms confirm an exit, but presses at 0 ms and 2500 ms only reset the timer.
                if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
                    currentBackPressedTime = System.currentTimeMillis();
                    Toast.makeText(ServerMonitorPlusActivity.this, back, Toast.LENGTH_SHORT).show();
                } else {
                    mBackPressCount++;
                    // Exit action, run either directly or handed to the interstitial helper. If
                    // the user has not turned reminders off, the choice is left to the exit
                    // dialog. Otherwise it marks the exit and stops the service when background
                    // running is off, then finishes every activity.
                    Runnable onContinue = () -> {
                        boolean dataStatus = shared.getBoolean("do_not_remind_data", false);
                        if (!dataStatus) {
                            showExitDialog();
                        } else {
                            mEditor = shared.edit();
                            mEditor.putBoolean("exit_status", true);
                            mEditor.commit();

                            // Here a missing exit_reminder_data key reads as false, so the service
                            // is stopped. The exit dialog reads the same key with a default of
                            // true.
                            exitStatus = shared.getBoolean("exit_reminder_data", false);
                            if (!exitStatus) {
                                mServerMonitor.stopService();
                                Log.i("后台监听服务", "Monitor closed");
                            }

                            mServerMonitor.finishAll();
                        }
                    };
                    // Every third confirmed exit may show an interstitial first
                    if (mInterstitialHelper != null && mBackPressCount % 3 == 0) {
                        mInterstitialHelper.maybeShowAdBeforeAction(onContinue);
                    } else {
                        onContinue.run();
                    }
                }
            } else {
                // Disabling this callback before re-dispatching lets the next callback or the
                // default activity handling take the press; without it the dispatcher would call
                // this same callback again and loop. It is enabled again once the press is handled.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Iterator<MyOnTouchListener> it = onTouchListeners.iterator();
        while (it.hasNext()) {
            MyOnTouchListener listener = it.next();
            // The list accepts null, so null entries are skipped here.
            if (null != listener) {
                listener.onTouch(ev);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public void registerMyOnTouchListener(MyOnTouchListener listener) {
        onTouchListeners.add(listener);
    }

    public void unregisterMyOnTouchListener(MyOnTouchListener listener) {
        onTouchListeners.remove(listener);
    }

    /**
     * True only when the Espresso class can be loaded, which happens in instrumented test runs. It
     * is used to skip the rater, the preference and database setup, and the permission prompt
     * during tests.
     */
    public boolean isRunningTest() {
        try {
            Class.forName("androidx.test.espresso.Espresso");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_server_monitor);

        mToolbar = findViewById(R.id.app_toolbar);
        // Must come before the drawer toggle below, which takes this toolbar to draw its
        // navigation icon.
        setSupportActionBar(mToolbar);

        Log.i("ServerMonitorActivity", "init" + this);

        mSharedPreferences = getSharedPreferences(SettingsActivity.PREFS_NAME, 0);

        Log.i("ServerMonitorActivity onCreate");

        mServerMonitor = (ServerMonitorPlus) getApplicationContext();
        // Registers with the application so that finishAll can close this activity along with the
        // others on exit.
        mServerMonitor.addActivity(this);

        mEditor = mSharedPreferences.edit();

        if (!isRunningTest()) {
            // app Rater
            AppRater.app_launched(this);
            // Also reassigns mSharedPreferences and mEditor to the same settings file, so mEditor
            // below refers to the editor created there.
            firstOpenDrawer();

            // Clears the exit mark saved by the exit paths, so a new session starts as not exited.
            mEditor.putBoolean("exit_status", false);
            mEditor.commit();

            // DB init
            if (dataBaseAdapter == null) {
                dataBaseAdapter = new DataBaseAdapter(this);
            }

            dataBaseAdapter.open();

            boolean remindAgain = mSharedPreferences.getBoolean("remind_again", true);
            if (remindAgain) {
                // Passing false means cancelling this dialog only dismisses it; the exit path
                // passes true instead.
                requestSetBackground(false);
            }

            // Static field, set here so DataBaseAdapter code can read settings without a context.
            DataBaseAdapter.sharedPreferences = getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
            boolean firstTime = DataBaseAdapter.sharedPreferences.getBoolean(FIRST_TIME_INSTALL, false);
            // Resets the first-install flag once it has been seen set.
            if (firstTime) {
                mEditor.putBoolean(FIRST_TIME_INSTALL, false);
                mEditor.commit();
            }

            dataBaseAdapter.close();

        }

        try {
            vision = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Version name lookup can fail only if the package cannot be found; vision then stays
            // null.
            vision = null;
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);
        NavigationView mNavigationView = findViewById(R.id.navigation_view);

        mNavigationView.setNavigationItemSelectedListener(this);
        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // The monitoring view is always the first content, whether the activity is new or
        // recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MonitoringFragment()).commit();

        // Bound to this activity's lifecycle, so the callback is active only while the activity is
        // at least started.
        getOnBackPressedDispatcher().addCallback(this, callback);

        mInterstitialHelper = new InterstitialAdHelper(this);
        mInterstitialHelper.preloadAd();
        FrameLayout adContainer = findViewById(R.id.ad_view_container);
        if (adContainer != null) {
            AdUtil.loadBanner(adContainer, this);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Items that show a fragment replace the single container, items that open a screen start
        // an activity, the version item shows a dialog and any other id clears the toolbar menu.
        // Returning true tells NavigationView to show the item as selected.
        int id = menuItem.getItemId();
        if (id == R.id.nav_home) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MonitoringFragment()).commit();
        } else if (id == R.id.nav_all_chart) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MultiStatusFragment()).commit();
        } else if (id == R.id.nav_all) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new AllSitesFragment()).commit();
        } else if (id == R.id.nav_upgrade) {
            // Opens a fixed web address with a new-task flag, then closes the drawer and returns
            // early, so the shared close at the end is not reached.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telmelio.servermonitorplus"));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return true;
        } else if (id == R.id.nav_contacts) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new ContactsFragment()).commit();
        } else if (id == R.id.nav_nslookup) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new NsLookupFragment()).commit();
        } else if (id == R.id.nav_ping) {
            Intent i = new Intent(this, JumpActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_remoting) {
            Intent i = new Intent(this, RemoteAddActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_backup_restore) {
            Intent i = new Intent(this, BackUpAndRestoreSetting.class);
            startActivity(i);
        } else if (id == R.id.nav_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_version) {
            DialogAdapter dialogAdapter = new DialogAdapter(this);
            dialogAdapter.showTipsDialog();
        } else {
            mToolbar.getMenu().clear();
        }
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Picks the largest unit the size reaches and divides with integer truncation, so 1536 gives
     * "1KB" and 5242880 gives "5MB". Values below 1024, including negative ones, are shown in
     * bytes.
     */
    public static String FormatFileSize(long fileS) {
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = fileS + "B";
        } else if (fileS < 1048576) {
            fileSizeString = fileS / 1024 + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = fileS / 1048576 + "MB";
        } else {
            fileSizeString = fileS / 1073741824 + "GB";
        }
        return fileSizeString;
    }

    /**
     * Uses the current time as the default for install_time. A match therefore means the key was
     * missing, which is the first launch: the time is stored and install_true is set. On later
     * launches the stored earlier time differs, so install_true becomes false.
     */
    private void firstOpenDrawer() {
        mSharedPreferences = getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
        long mNowTime = System.currentTimeMillis();
        long mLastTime = mSharedPreferences.getLong("install_time", mNowTime);

        mEditor = mSharedPreferences.edit();
        if (mLastTime == mNowTime) {
            mEditor.putLong("install_time", mNowTime);
            mEditor.commit();
            mEditor.putBoolean("install_true", true);
        } else {
            mEditor.putBoolean("install_true", false);
        }
        mEditor.commit();
    }


    @Override
    protected void onResume() {
        super.onResume();

        Log.i("ServerMonitorActivity", "onResume" + this);
        // Uses the application's shared adapter rather than this activity's own one. With zero
        // monitored sites the background service has nothing to do and is stopped. The cursor is
        // closed either way.
        Cursor c = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
        if (c != null) {
            if (c.getCount() <= 0) {
                mServerMonitor.stopService();
            }
            c.close();
        }

        ensureNotificationPermissionIfNeeded();

      }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("ServerMonitorActivity", "onStart");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("ServerMonitorActivity", "onPause");

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("ServerMonitorActivity", "onStop");

    }

    @Override
    protected void onDestroy() {
        // Detaches the back callback explicitly before teardown.
        callback.remove();
        super.onDestroy();
        // No adapter is created in onCreate during test runs, so one is built here before close is
        // called.
        if (dataBaseAdapter == null) {
            dataBaseAdapter = new DataBaseAdapter(this);
        }
        dataBaseAdapter.close();
        Log.i("ServerMonitorActivity", "onDestroy" + this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("ServerMonitorActivity", "onRestart");

    }

    @Override
    public void recreate() {
        super.recreate();
        Log.i("ServerMonitorActivity", "recreate");
    }

    public void showExitDialog() {
        SharedPreferences shared = getSharedPreferences(SettingsActivity.PREFS_NAME, 0);

        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final String[] items = new String[] {
                getResources().getString(R.string.background_service_running),
                getResources().getString(R.string.do_not_remind)};
        // Defaults differ from the back callback's read: a missing exit_reminder_data key means
        // background running is on here.
        exitStatus = shared.getBoolean("exit_reminder_data", true);
        remindStatus = shared.getBoolean("do_not_remind_data", false);
        boolean[] status = new boolean[]{exitStatus, remindStatus};

        // Each tap flips the stored flag instead of reading isChecked. This keeps the flag in step
        // as long as the flag began equal to the checkbox state set just above. Cancel leaves the
        // flipped statics unsaved until the next load.
        dialog.setTitle(R.string.app_name).setMultiChoiceItems(items, status, (dlg, which, isChecked) -> {
            switch (which) {
                case 0:
                    exitStatus = !exitStatus;
                    break;
                case 1:
                    remindStatus = !remindStatus;
                    break;
            }
        });
        // Saves both choices and marks the exit. With background running off, it stops the service
        // and finishes everything. With it on, it first shows the background-service prompt if
        // reminders are still enabled, and that prompt's cancel button finishes the app because
        // finish is true.
        dialog.setPositiveButton(R.string.button_ok, (dlg, which) -> {
            SharedPreferences shared1 = getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
            SharedPreferences.Editor editor = shared1.edit();
            editor.putBoolean("exit_reminder_data", exitStatus);
            editor.putBoolean("do_not_remind_data", remindStatus);
            editor.putBoolean("exit_status", true);
            editor.apply();

            if (!exitStatus) {
                mServerMonitor.stopService();
                Log.i("后台监听服务", "Monitor closed");

                mServerMonitor.finishAll();
            } else {
                boolean rAginStatus = shared1.getBoolean("remind_again", true);
                if (rAginStatus) {
                    requestSetBackground(true);
                } else {
                    mServerMonitor.finishAll();
                }

            }
        });
        dialog.setNegativeButton(R.string.button_cancel, null);
        dialog.show();
    }

    /**
     * Both buttons save remind_again as false when the checkbox is ticked, using the shared
     * mEditor field. Go-to-settings opens SettingsActivity without finishing anything. Cancel
     * finishes every activity only when finish is true.
     */
    public void requestSetBackground(boolean finish) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        final View view = mInflater.inflate(R.layout.background_service_dialog, null);

        new AlertDialog.Builder(this).setView(view).setTitle(R.string.attention).setIcon(R.drawable.ic_website)
                .setPositiveButton(R.string.go_to_set, (dialogInterface, i) -> {
                    CheckBox cb = view.findViewById(R.id.not_alert_next_time);
                    if (cb.isChecked()) {
                        mEditor.putBoolean("remind_again", false);
                        android.util.Log.d("Settings", "requestSetBackground: ");
                        mEditor.commit();
                    }

                    Intent intent = new Intent(ServerMonitorPlusActivity.this, SettingsActivity.class);
                    startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    CheckBox cb = view.findViewById(R.id.not_alert_next_time);
                    if (cb.isChecked()) {
                        mEditor.putBoolean("remind_again", false);
                        android.util.Log.d("Settings", "requestSetBackground: ");
                        mEditor.commit();
                    }
                    if (finish) {
                        mServerMonitor.finishAll();
                    }

                }).show();
    }

    /**
     * Applies only from API 33, outside tests, when the notifications preference is on and the
     * permission is not yet granted. For example, the first call requests the permission. After
     * one denial the system asks for a rationale, so a hint is shown and the request is made
     * again. Once the system stops asking for a rationale after a request, a denied toast is shown
     * and no further request is made.
     */
    private void ensureNotificationPermissionIfNeeded() {
        if (Build.VERSION.SDK_INT < 33)
            return;
        if (isRunningTest())
            return;

        boolean notificationsEnabled = mSharedPreferences.getBoolean("use_notifications_data", false);
        if (!notificationsEnabled)
            return;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
            return;

        boolean requestedBefore = mSharedPreferences.getBoolean(PREF_KEY_POST_NOTIFICATIONS_REQUESTED, false);
        if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            Toast.makeText(this, R.string.notification_permission_rationale, Toast.LENGTH_LONG).show();
        }

        if (requestedBefore && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            Toast.makeText(this, R.string.notification_permission_denied, Toast.LENGTH_LONG).show();
            return;
        }

        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                REQUEST_POST_NOTIFICATIONS);
        // Saved with apply right after the request starts, so the next check knows a request was
        // already made, whatever the user answers.
        mSharedPreferences.edit().putBoolean(PREF_KEY_POST_NOTIFICATIONS_REQUESTED, true).apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_POST_NOTIFICATIONS) {
            // An empty result array, as when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.notification_permission_granted, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.notification_permission_denied, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The back callback treats a back press as an exit attempt only while this holds a
     * MonitoringFragment.
     */
    public void setCurrentFragment(Fragment fragment) {
        this.mCurrentFragment = fragment;
    }

    /**
     * Callback for dispatchTouchEvent; each listener receives every event and returns nothing.
     */
    public interface MyOnTouchListener {
        void onTouch(MotionEvent ev);
    }

}
