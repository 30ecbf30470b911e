/*
 * Backs up the app's database and preferences to a temporary folder through the document-tree
 * picker, changes both, and restores them from that same folder. The backup preference first asks
 * for a folder, and the returned tree Uri is fed back as the picker's result. The restore
 * preference then reuses that folder without asking again. Success is judged by the two files
 * written, the last-backup summary no longer reading n/a, and the site count and connection
 * timeout returning to their pre-backup values.
 */
package com.telmelio.servermonitorplus.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackUpAndRestoreSettingTest {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    @Test
    public void backupThenRestoreBringsBackTheDatabaseAndSettings() throws Exception {
        ServerMonitorPlus app = (ServerMonitorPlus) RuntimeEnvironment.getApplication();
        // 5000 is the marker value. It is changed to 500 after the backup, so reading 5000 after
        // the restore proves the preferences file came back.
        app.getSharedPreferences(SettingsActivity.PREFS_NAME, 0).edit()
                .putInt("connection_timeout_data", 5000).commit();
        int sites = siteCount(app);
        File folder = temporaryFolder.newFolder("backup");
        // The returned Uri is handed back below as the result of the folder picker, standing for
        // the user's choice of this folder.
        Uri picked = FolderDocumentsProvider.serve(folder);

        BackUpAndRestoreSetting activity = Robolectric.buildActivity(BackUpAndRestoreSetting.class).setup().get();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(activity.getString(R.string.last_backup) + ": n/a",
                screen.findPreference("restore_data_local").getSummary());

        // back up: no folder yet, so the folder picker opens first
        screen.findPreference("backup_data_local").performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Idling lets the activity handle the picker result and write the backup before the
        // follow-up dialog is answered.
        shadowOf(Looper.getMainLooper()).idle();
        button(DialogInterface.BUTTON_NEGATIVE); // no e-mail
        assertTrue(new File(folder, "ServerMonitor.db").length() > 0);
        assertTrue(new File(folder, "com.telmelio.servermonitor.xml").length() > 0);
        assertNotEquals(activity.getString(R.string.last_backup) + ": n/a",
                screen.findPreference("restore_data_local").getSummary());

        app.mDateBaseAdapter.deleteSiteById(1);
        app.getSharedPreferences(SettingsActivity.PREFS_NAME, 0).edit()
                .putInt("connection_timeout_data", 500).commit();
        // Deleting site 1 must lower the count by one; otherwise the final comparison with sites
        // would not show that the restore brought the row back.
        assertEquals(sites - 1, siteCount(app));

        // restore from the folder chosen above
        screen.findPreference("restore_data_local").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        button(DialogInterface.BUTTON_POSITIVE);

        assertEquals(sites, siteCount(app));
        SharedPreferences settings = app.getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
        // 30000 is only the fallback for a missing key; the expected 5000 can come only from the
        // restored file.
        assertEquals(5000, settings.getInt("connection_timeout_data", 30000));
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * try-with-resources closes the cursor once its row count is read.
     */
    private static int siteCount(ServerMonitorPlus app) {
        try (Cursor cursor = app.mDateBaseAdapter.getAllServersAndWebsites()) {
            return cursor.getCount();
        }
    }
}
