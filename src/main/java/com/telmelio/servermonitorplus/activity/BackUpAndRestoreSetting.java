/*
 * Hosts the local backup-and-restore settings screen: the activity sets up the toolbar, puts the
 * nested preference fragment in its container and loads a bottom banner. The fragment ties three
 * preferences to one shared state, the saved backup folder Uri, kept in backupUriString and in
 * shared preferences. When a folder is stored, a backup or restore click acts on it directly;
 * otherwise the system folder picker opens. The picker's result goes through handleActivityResult,
 * which stores the new Uri and then runs the pending backup or restore. After a backup, a callback
 * refreshes the restore entry's last-backup summary.
 */
package com.telmelio.servermonitorplus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.provider.BackAndRestoreData;
import com.telmelio.servermonitorplus.util.AdUtil;
import com.telmelio.servermonitorplus.util.Android15Adapter;
import com.telmelio.servermonitorplus.util.FilePickerUtils;
import com.telmelio.servermonitorplus.util.Log;

public class BackUpAndRestoreSetting extends AppCompatActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
        
        Toolbar mToolbar = findViewById(R.id.toolbar);
        Android15Adapter.setupActivity(this, mToolbar, getString(R.string.backup_restore), true); 

        // All of the settings UI lives in the fragment; replace swaps whatever is in
        // fragment_container for a new fragment instance.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new SettingLocalBackupAndRestorePreferenceFragment())
                .commit();

        // The container is looked up from the layout set above, so the banner can only load after
        // setContentView.
        FrameLayout mContainer = findViewById(R.id.ad_container_bottom);
        AdUtil.loadBanner(mContainer, this);
    }
	

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The toolbar's home button closes this screen; every other item falls through to the
    	// default handling.
    	if (item.getItemId() == android.R.id.home)
        {								
    		finish();
	        return true;
        }else
        	return super.onOptionsItemSelected(item);    
       
    }



	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i("ServerMonitor", "SettingsActivity.onDestroy()");
		super.onDestroy();
	}

	// *************************************************************************
	// PreferenceFragmentCompat
	// *************************************************************************
    public static class SettingLocalBackupAndRestorePreferenceFragment extends PreferenceFragmentCompat {

    	/**
    	 * This name goes to FilePickerUtils.updatePreferenceSummary when the summaries are first
    	 * filled, while saving and reading the Uri elsewhere use SettingsActivity.PREFS_NAME.
    	 */
    	private static final String PREFS_NAME = "com.telmelio.servermonitor";
        /**
         * Shared-preference key under which the chosen backup folder Uri is stored as a string.
         */
        public static final String BACKUP_LOCATION_URI = "backup_location_uri";
        private static final String SETUP_BACKUP_LOCATION = "setup_backup_location";
        public static final String BACKUP_DATA_LOCAL = "backup_data_local";
        private static final String LOCAL_DATA_RECOVERY = "restore_data_local";
        /**
         * Key of the last local backup time, stored as a string holding a long that
         * updateRestorePreferenceSummary parses and formats as a date.
         */
        public final String LAST_LOCAL_BACKUP_TIME = "last_local_backup_time";
        private ActivityResultLauncher<Intent> setupBackupLocationLauncher;
        private ActivityResultLauncher<Intent> backupLauncher;
        private ActivityResultLauncher<Intent> restoreLauncher;
        /**
         * Cached folder Uri string, read at creation and replaced by handleActivityResult; null
         * means no folder has been chosen, so backup and restore clicks open the picker first.
         */
        private String backupUriString;
        
        // BackAndRestore Action Interface
        public interface BackAndRestoreAction {
            /**
             * Deferred operation run after the picker returns; it gets a new BackAndRestoreData
             * and the chosen folder Uri.
             */
            void performAction(BackAndRestoreData appData, Uri locationUri);
        }
        
        // onCreatePreferences
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.backup_restore, rootKey);

            // restore summary
            BackAndRestoreData.BackupCallback callback = this::updateRestorePreferenceSummary;

            // Register Launcher
            setupBackupLocationLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> handleActivityResult(result, null)
            );

            // Picks a folder, saves it, then backs up into it and passes the summary callback.
            backupLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> handleActivityResult(result, (appData, uri) -> 
                    appData.backupData(uri, callback))
            );

            // Picks a folder, saves it, then restores from it; no callback is passed, so the
            // restore summary is not refreshed on this path.
            restoreLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> handleActivityResult(result, 
                    (appData, uri) -> appData.restoreData(uri))
            );

            // Get Context and Activity
            Context context = getContext();
            Activity activity = getActivity();
            // Without an attached context the preferences get no summaries or click listeners, but
            // the launchers are already registered.
            if (context == null || activity == null) {
                return;
            }

            // Init BackupRestoreData
            BackAndRestoreData backupRestoreData = new BackAndRestoreData(context);

            // Read Backup Uri String
            backupUriString = activity.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(BACKUP_LOCATION_URI, null);

            // set up BackUp Location
            Preference setupPreference = findPreference(SETUP_BACKUP_LOCATION);

            if (setupPreference != null) {
                // Fills the setup entry's summary from the stored Uri before any click.
                FilePickerUtils.updatePreferenceSummary(
                    context,
                    PREFS_NAME,
                    BACKUP_LOCATION_URI,
                    setupPreference::setSummary
                );

                // Opens the picker even when a folder is already stored, so the user can change
                // it; the result only saves the new location.
                setupPreference.setOnPreferenceClickListener(preference -> {
                    Intent intent = createSelectLocationIntent();
                    setupBackupLocationLauncher.launch(intent);
                    return true;
                });
            }

            // back up data
            Preference backupPreference = findPreference(BACKUP_DATA_LOCAL);
            if (backupPreference != null) {
                // The result is also written into the setup entry's summary, behind a null check
                // because the setup preference may be absent from the XML.
                FilePickerUtils.updatePreferenceSummary(
                    context,
                    PREFS_NAME,
                    BACKUP_LOCATION_URI,
                    summary -> {
                        if (setupPreference != null) {
                            setupPreference.setSummary(summary);
                        }
                    }
                );

                backupPreference.setOnPreferenceClickListener(preference -> {
                    // check,if has Uri String
                    if (backupUriString != null) {
                    	
                        // A stored folder is used directly; Uri.parse rebuilds the Uri from the
                        // saved string.
                        backupRestoreData.backupData(Uri.parse(backupUriString), callback);
                    } else {
                        // if no,open select location intent
                        Intent intent = createSelectLocationIntent();
                        // No folder yet, so the picker result first saves the folder and then runs
                        // the backup.
                        backupLauncher.launch(intent);
                    }
                    return true;
                });
            }

            // recover from BackUp Data 
            Preference restorePreference = findPreference(LOCAL_DATA_RECOVERY);
            if (restorePreference != null) {
                // Recovery Summary
                updateRestorePreferenceSummary();
                
                // Set Data Recovery listener
                restorePreference.setOnPreferenceClickListener(preference -> {
                    // check if has Uri String,if yes,recovery data
                    if (backupUriString != null) {
                        backupRestoreData.restoreData(Uri.parse(backupUriString));
                    } else {
                        Intent intent = createSelectLocationIntent();
                        // The restore launcher saves the picked folder before restoring from it,
                        // so later restores skip the picker.
                        restoreLauncher.launch(intent);
                    }
                    return true;
                });
            }
        }
        
        // handleActivityResult
        private void handleActivityResult(ActivityResult result, BackAndRestoreAction action) {
            // A cancelled picker (any code other than RESULT_OK) or a missing result Intent ends
            // here, without changing the stored location or running the action.
            if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) return;

            Context context = getContext();
            // Covers the fragment being detached while the picker was open.
            if (context == null) return;

            Uri locationUri = result.getData().getData();
            // The chosen tree Uri is carried in the Intent's data; without it there is nothing to
            // save.
            if (locationUri == null) return;

            // Save Uri String
            FilePickerUtils.saveLocationUri(
                context,
                locationUri,
                SettingsActivity.PREFS_NAME,
                BACKUP_LOCATION_URI
            );

            // update Uri String
            backupUriString = locationUri.toString();

            // backupUriString is set before this, so later backup and restore clicks reuse the
            // folder without the picker; the setup summary then shows the new location.
            Preference setupPreference = findPreference(SETUP_BACKUP_LOCATION);
            if (setupPreference != null) {
                setupPreference.setSummary(FilePickerUtils.getLocationSummary(context, locationUri));
            }

            // if BackAndRestoreAction,perform backup or recover
            if (action != null) {
                // A new BackAndRestoreData is built here because the instance created in
                // onCreatePreferences is local to that method.
                action.performAction(new BackAndRestoreData(context), locationUri);
            }
        }
        
        // update Restore Preference Summary
        public void updateRestorePreferenceSummary() {
            Activity activity = getActivity();
            if (activity == null) return;

            // Reads from the same preferences file that holds the stored Uri.
            SharedPreferences prefs = activity.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
            Preference restorePreference = findPreference(LOCAL_DATA_RECOVERY);
            
            if (restorePreference != null) {
                String lastBackupTime = prefs.getString(LAST_LOCAL_BACKUP_TIME, null);
                if (lastBackupTime != null) {
                    // The stored value has to be a parsable long; any other text makes
                    // Long.parseLong throw NumberFormatException.
                    String lastBackupDate = BackAndRestoreData.formatDate(Long.parseLong(lastBackupTime));
                    restorePreference.setSummary(getString(R.string.last_backup)+ ": " + lastBackupDate);
                } else {
                    // When no backup has been recorded, the summary shows the label followed by
                    // n/a.
                    restorePreference.setSummary(getString(R.string.last_backup)+ ": n/a");
                }
            }
        }
        
        // create Select Location Intent
        private Intent createSelectLocationIntent() {
            // ACTION_OPEN_DOCUMENT_TREE lets the user pick a whole folder rather than a single
            // file; the flags ask for read and write access to the returned tree.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION 
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return intent;
        }
	}

}
