/*
 * Checks when the rate prompt appears on the main screen, based on the launch count and
 * first-launch time stored in the apprater preferences. launchPrompts writes both values, builds
 * and sets up the activity, and idles the main looper. It then searches the shown dialogs for one
 * whose message is the rate question. Each call overwrites the stored values, so the three cases
 * do not depend on each other.
 */
package com.telmelio.servermonitorplus.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void promptShowsOnlyFromTheThirtiethLaunchAfterSevenDays() {
        // Launching adds one to the stored count, so 28 becomes 29. That is short of 30, so there
        // is no prompt even after eight days.
        assertFalse(launchPrompts(28, 8 * DAY));
        // This is the thirtieth launch, but it comes one minute short of seven days, so there is
        // no prompt.
        assertFalse(launchPrompts(29, 7 * DAY - 60 * 1000));
        // The thirtieth launch at seven days prompts, so both limits are reached at their boundary
        // values.
        assertTrue(launchPrompts(29, 7 * DAY));
        // Proves the launch added one to the stored count, from 29 to 30.
        assertEquals(30, RuntimeEnvironment.getApplication()
                .getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }

    /** Launches the main screen after the given launches, the first of them the given time ago. */
    private static boolean launchPrompts(long launches, long sinceFirst) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - sinceFirst).commit();
        ServerMonitorPlusActivity activity =
                Robolectric.buildActivity(ServerMonitorPlusActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String question = activity.getString(R.string.please_commet);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // Only a dialog still showing whose message is the rate question counts; any other
            // dialog is ignored.
            if (dialog.isShowing() && message != null && question.equals(message.getText().toString())) {
                return true;
            }
        }
        return false;
    }
}
