/*
 * Tests the settings screen under Robolectric. Picking a connection timeout from its list dialog
 * stores it in milliseconds and updates the preference summary. The high_priority entry opens
 * PrioritySettings with priority_type 3, and that screen's request interval picker starts at
 * 0:02:00. The click helper taps a preference's row in the fragment's list, and findTimePicker
 * walks a dialog's views to reach the custom picker.
 */
package com.telmelio.servermonitorplus.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.timepicker.TimePicker;
import com.telmelio.servermonitorplus.timepicker.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void chosenTimeoutIsReadFromTheSettingsAndPriorityEntriesOpenTheirScreen() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings use the framework PreferenceFragment, so they are found through
        // getFragmentManager, not the support manager.
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.settings_fragment);

        click(settings, "connection_timerout");
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view for position 6 is built from the adapter so performItemClick has a view to
        // pass along, then the idle runs the dialog's click handling.
        choices.performItemClick(choices.getAdapter().getView(6, null, choices), 6, 6); // "5 s"
        shadowOf(Looper.getMainLooper()).idle();
        // where the checks (UpdateStatusAbstractProtocol, the job services, StatusActivity ...) read it
        assertEquals(5000, activity.getSharedPreferences(SettingsActivity.PREFS_NAME, 0)
                .getInt("connection_timeout_data", 30000));
        // The chosen option also becomes the preference's summary, compared against the h50_ms
        // string resource.
        assertEquals(activity.getString(R.string.h50_ms),
                settings.findPreference("connection_timerout").getSummary());

        click(settings, "high_priority");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrioritySettings.class.getName(), started.getComponent().getClassName());
        // The intent carries priority_type 3 for the high entry; the default of 0 makes a missing
        // extra fail.
        assertEquals(3, started.getIntExtra("priority_type", 0));

        // the screen it opens is the high one: its H:M:S picker starts at high's default of 120 s
        PrioritySettings priority = Robolectric.buildActivity(PrioritySettings.class, started).setup().get();
        assertEquals(activity.getString(R.string.high_priority), priority.getSupportActionBar().getTitle());
        // The priority screen's preferences live in its own PreferenceFragment under
        // priority_fragment.
        click((PreferenceFragment) priority.getFragmentManager().findFragmentById(R.id.priority_fragment),
                "request_status_interval");
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof TimePickerDialog);
        TimePicker wheels = findTimePicker(picker.getWindow().getDecorView());
        // The wheels read 0 hours, 2 minutes and 0 seconds, which is 120 seconds.
        assertEquals(0, wheels.getCurrentHour());
        assertEquals(2, wheels.getCurrentMinute());
        assertEquals(0, wheels.getCurrentSecond());
    }

    /** Taps the preference's row in the fragment's list, as a finger would. */
    static void click(PreferenceFragment fragment, String key) {
        // Idling first lets the list bind its rows before the adapter is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference object, so the row found is the
            // same one the fragment holds. A key with no row in the list ends in AssertionError.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /**
     * Depth-first search that returns the first TimePicker in the tree, or null when there is
     * none.
     */
    private static TimePicker findTimePicker(android.view.View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TimePicker found = findTimePicker(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
