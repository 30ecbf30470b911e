/*
 * Shows a settings screen for backing up and restoring the app's database file on external
 * storage. The fragment reads the private preferences file "com.telmelio.servermonitor" and builds
 * summaries from "backup_path" and "restore_path", falling back to the storage path plus
 * "/ServerMonitor". Tapping the backup or restore entry asks for a storage permission through
 * RequestPermission. Once that permission is in place, backUpAndRestore hands the work to
 * BackAndRestoreData in mode 0 (backup) or 1 (restore). After a backup, the refresh() callback
 * reloads the summaries.
 */
package com.telmelio.servermonitor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.provider.BackAndRestoreData;
import com.telmelio.servermonitor.util.Log;
import com.telmelio.servermonitor.util.RequestPermission;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BackUpAndRestoreSetting extends AppCompatActivity {
    /**
     * Set in onCreate to the latest created activity, so outside code can reach the live screen
     * statically.
     */
    public static BackUpAndRestoreSetting instance;

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        Log.i("ServerMonitor", "SettingsFragment.onPause()");
        // Ends the "SettingsFragment" analytics page that onResume starts, so each visible period
        // is counted once.
        MobclickAgent.onPageEnd("SettingsFragment");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        Log.i("ServerMonitor", "SettingsFragment.onDestroy()");
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backupandrestoresettings);
        // Only assigned, never cleared in onDestroy, so it keeps pointing at this activity after
        // it is destroyed.
        instance = this;
    }

    /** {@inheritDoc} */
    @Override
    protected void onRestart() {
        Log.i("ServerMonitor", "SettingsFragment.onRestart()");
        super.onRestart();
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        Log.i("ServerMonitor", "SettingsFragment.onResume()");
        // Must pair with MobclickAgent.onPageEnd in onPause; the page name has to match for the
        // session to close.
        MobclickAgent.onPageStart("SettingsFragment");
        MobclickAgent.onResume(this);
        super.onResume();
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        Log.i("ServerMonitor", "SettingsFragment.onStart()");
        super.onStart();
    }

    public static class BackUpAndRestoreFragment extends PreferenceFragment implements
            BackAndRestoreData.IListenisBackup {
        /**
         * Both request codes are 0, so onRequestPermissionsResult matches the first branch for
         * either permission.
         */
        private static final int REQUEST_WRITE_EXTERNAL_STORAG = 0;
        private static final int REQUEST_READ_EXTERNAL_STORAG = 0;
        private SharedPreferences mSaveDataPref;
        private SharedPreferences.Editor mEditor;
        /**
         * Set on every preference click and read by backUpAndRestore to choose the backup or the
         * restore path; both are false for any other preference.
         */
        private boolean mIsBackUp, mIsRestore;
        /**
         * Static so the three preferences outlive a single fragment instance; findPreference
         * reassigns them on each onCreate.
         */
        public static Preference mLastPref;
        public static Preference mBackupPref;
        public static Preference mRestorePref;
        private Toolbar mActionBar;
        private ServerMonitor mServerMonitor;

        /** {@inheritDoc} */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            Log.i("ServerMonitor", "SettingsFragment.onCreate");
            super.onCreate(savedInstanceState);
            // Casts the application context, so the manifest's application class must be
            // ServerMonitor.
            mServerMonitor = (ServerMonitor) getActivity().getApplicationContext();
            addPreferencesFromResource(R.xml.backup_restore);
            // The same preferences file that refresh() reopens; the summaries depend on its
            // "backup_path" and "restore_path" keys.
            mSaveDataPref = getActivity().getSharedPreferences("com.telmelio.servermonitor",
                    Context.MODE_PRIVATE);
            mEditor = mSaveDataPref.edit();
            // Must run before loadPrefernece, which calls setSummary on the three fields it fills.
            findPreference();
            loadPrefernece(mSaveDataPref);
        }

        private void findPreference() {
            mLastPref = findPreference("last_backup");
            mBackupPref = findPreference("date_backup");
            mRestorePref = findPreference("date_restore");
        }

        /**
         * Called from onCreate and from refresh(), so changed paths show without recreating the
         * fragment.
         */
        private void loadPrefernece(SharedPreferences prefs) {
            mLastPref.setSummary(getLastBackupTime());
            String backupto = getString(R.string.backup_to);
            // If "backup_path" was never saved, the default folder name "/ServerMonitor" is
            // appended to the storage path.
            String backupStr = backupto
                    + " "
                    + prefs.getString(
                    "backup_path",
                    BackAndRestoreData.getStoragePath(getActivity(), true)
                            + "/ServerMonitor");
            mBackupPref.setSummary(backupStr);
            String restoredatafrom = getString(R.string.restore_form);
            String restoreStr = restoredatafrom
                    + " "
                    + prefs.getString(
                    "restore_path",
                    BackAndRestoreData.getStoragePath(
                            getActivity(), true) + "/ServerMonitor");
            mRestorePref.setSummary(restoreStr);
        }

        /**
         * Describes the backup database file as its path, size and modification time, or returns
         * "" when the file does not exist.
         */
        private String getLastBackupTime() {
            // A null result means no custom folder was chosen, so the default storage folder is
            // checked instead.
            String path = mSaveDataPref.getString("backup_path", null);
            String summary;
            if (path == null) {
                String filepath = BackAndRestoreData.getStoragePath(getActivity(), true)
                        + "/ServerMonitor/ServerMonitor.db";
                File file = new File(filepath);
                if (file.exists()) {
                    Long lasttime = file.lastModified();
                    // Uses the device's default locale for month names, unlike the Locale.ENGLISH
                    // format in backUpAndRestore.
                    DateFormat format = new SimpleDateFormat("MMMM dd, yyyy HH:mm:ss");
                    Date d = new Date(lasttime);
                    String day = format.format(d);
                    filepath = file.getAbsolutePath();
                    Long filesize = file.length();
                    // The size is integer-divided, so a 5000-byte file shows as "4KB" and files
                    // under 1024 bytes show "0KB".
                    summary = filepath + "\n" + (filesize / 1024) + "KB, " + day + "(" + getTimeString(Calendar.getInstance().getTimeInMillis() - lasttime) + ")";

                } else {
                    summary = "";
                }
            } else {
                File file = new File(
                        path + "/ServerMonitor.db");
                if (file.exists()) {
                    Long lasttime = file.lastModified();
                    Date d = new Date(lasttime);
                    DateFormat format = new SimpleDateFormat("MMMM dd, yyyy HH:mm:ss");
                    String day = format.format(d);
                    String filepath = file.getAbsolutePath();
                    Long filesize = file.length();
                    summary = filepath + "\n" + (filesize / 1024) + "KB, " + day + "("
                            + getTimeString(Calendar.getInstance().getTimeInMillis() - lasttime) + ")";

                } else {
                    summary = "";
                }
            }
            return summary;
        }

        /**
         * Picks the largest whole unit the duration exceeds, truncating the rest: 90,000 ms is 90
         * s, over 60, so it gives 1 minute; 7,200,000 ms is 7200 s, over 3600, so it gives 2
         * hours.
         */
        private String getTimeString(Long duration) {
            String StringDourtion;
            // The comparisons are strict, so exactly 3600 s falls to the minutes branch and prints
            // 60 minutes.
            if (duration / 1000 > 60 * 60 * 24) {
                StringDourtion = duration / (1000 * 60 * 60 * 24) + getString(R.string.day_acronmy) + " " + getString(R.string.time_age);
            } else if (duration / 1000 > 60 * 60) {
                StringDourtion = duration / (1000 * 60 * 60) + getString(R.string.hours_acronym) + " " + getString(R.string.time_age);
            } else if (duration / 1000 > 60) {
                StringDourtion = duration / (1000 * 60) + getString(R.string.minute_acronym) + " " + getString(R.string.time_age);
            } else {
                // Also covers negative durations, such as a file time in the future, which print
                // as negative seconds.
                StringDourtion = duration / 1000 + getString(R.string.seconds_acronmy) + " " + getString(R.string.time_age);
            }
            return StringDourtion;
        }

        /** {@inheritDoc} */
        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                             Preference preference) {
            // Identity comparison against the fields captured in findPreference decides which
            // action this click triggers.
            mIsBackUp = preference == mBackupPref;
            mIsRestore = preference == mRestorePref;
            RequestPermission mayRequest = new RequestPermission();
            if (mIsBackUp) {
                // A true result runs the operation at once; on false, the operation is left to
                // onRequestPermissionsResult.
                if (mayRequest.FragmentmayRequestSD(false, this, null,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        REQUEST_WRITE_EXTERNAL_STORAG)) {
                    backUpAndRestore();
                }
            }
            if (mIsRestore) {
                if (mayRequest.FragmentmayRequestSD(false, this, null,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        REQUEST_READ_EXTERNAL_STORAG)) {
                    backUpAndRestore();
                }
            }
            // The default handling still runs whether or not an operation started.
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
            // Resumes the pending operation once the grant arrives, and uses the mIsBackUp value
            // left by the last click.
            if (requestCode == REQUEST_WRITE_EXTERNAL_STORAG) {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    backUpAndRestore();
                } else {
                    Toast.makeText(getActivity(), R.string.don_not_permission, Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (requestCode == REQUEST_READ_EXTERNAL_STORAG) {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    backUpAndRestore();
                } else {
                    Toast.makeText(getActivity(), R.string.don_not_permission, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }

        /**
         * Gathers the existing backup's size and time (backup only), checks storage access, and
         * then opens the BackAndRestoreData flow.
         */
        private void backUpAndRestore() {
            String fileSize = null;
            String fileChangeTime = null;
            if (mIsBackUp) {
                // The root comes from BackAndRestoreData.getStoragePath with true, the same root
                // loadPrefernece uses for its default paths.
                File sdcardWrite = new File(BackAndRestoreData.getStoragePath(getActivity(), true));
                // Only the top level of the backup folder is scanned. fileSize and fileChangeTime
                // stay null unless a file named ServerMonitor.db sits directly in it.
                File backUpPath = new File(mSaveDataPref.getString("backup_path",
                        sdcardWrite + "/ServerMonitor"));
                File[] tempList = backUpPath.listFiles();
                // listFiles() returns null when the directory is missing or unreadable
                if (tempList != null) {
                    for (int i = 0; i < tempList.length; i++) {
                        if (tempList[i].isFile() && tempList[i].getName().equals("ServerMonitor.db")) {
                            fileSize = ServerMonitorActivity.FormetFileSize(tempList[i].length());
                            long time = tempList[i].lastModified();
                            SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy HH:mm:ss",
                                    Locale.ENGLISH);
                            fileChangeTime = format.format(time);

                        }
                    }
                }
                // The check runs on the storage root, not on the chosen backup folder.
                if (sdcardWrite.exists() && sdcardWrite.canWrite()) {
                    BackAndRestoreData backAndRestoreData = new BackAndRestoreData(getActivity(),
                            mSaveDataPref);
                    // Mode 0 selects backup; the size and time found above are passed along and
                    // may be null if no earlier backup file exists.
                    backAndRestoreData.backupAndRestoreData(0,
                            getString(R.string.choose_a_folder), false, fileSize, fileChangeTime,
                            ((BackUpAndRestoreSetting) getActivity()));
                    // Registered after backupAndRestoreData is called, and only for backups, so a
                    // restore never calls refresh().
                    backAndRestoreData.setIlistener(this);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_sdcard), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                // Restore checks the public external storage root, not the getStoragePath root
                // used for backup.
                File sdcardRead = Environment.getExternalStorageDirectory();
                if (sdcardRead.exists() && sdcardRead.canRead()) {
                    BackAndRestoreData backAndRestoreData = new BackAndRestoreData(getActivity(),
                            mSaveDataPref);
                    // Mode 1 selects restore; fileSize and fileChangeTime are always null here
                    // because only the backup branch fills them.
                    backAndRestoreData.backupAndRestoreData(1,
                            getString(R.string.cover_data), false, fileSize, fileChangeTime,
                            ((BackUpAndRestoreSetting) getActivity()));
                    
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_sdcard), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
        /** {@inheritDoc} */
        @Override
        public void refresh() {
            // Reopens the preferences so values that BackAndRestoreData saved during the backup
            // are read before the summaries are rebuilt.
            mSaveDataPref = getActivity().getSharedPreferences("com.telmelio.servermonitor",
                    Context.MODE_PRIVATE);
            loadPrefernece(mSaveDataPref);
            
        }
    }
}
