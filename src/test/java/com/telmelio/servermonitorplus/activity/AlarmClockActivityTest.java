/*
 * Exercises the alarm path. With the high-use alarm preference on and the foreground service
 * started, running the job starts AlarmClockActivity. Its delay button sets use_mute and pushes
 * next_alarm_time about an hour ahead, so a rerun of the job starts nothing. Its dismiss button
 * clears use_mute and opens the main screen, so the next run rings again. try-with-resources
 * closes the Http instance once the checks end.
 */
package com.telmelio.servermonitorplus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.telmelio.servermonitorplus.service.ShadowSimpleJobSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.telmelio.servermonitorplus.service.MonitorJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleJobSchedule.class)
public class AlarmClockActivityTest {

    @Test
    public void errorSitesRingTheAlarmThatDelayMutesAndDismissClears() throws Exception {
        try (Http http = new Http(500)) {
            pointSitesAt(http);
            prefs().edit().putBoolean("high_use_alarm_data", true).commit();
            startForegroundService();
            runJob(7776);
            Intent alarm = shadowOf(app()).getNextStartedActivity();
            assertEquals(AlarmClockActivity.class.getName(), alarm.getComponent().getClassName());

            Robolectric.buildActivity(AlarmClockActivity.class, alarm).setup();
            click(DialogInterface.BUTTON_POSITIVE); // delay 60 min
            assertTrue(prefs().getBoolean("use_mute", false));
            // 59 rather than 60 minutes leaves slack for the time that passes between the click
            // and this read.
            assertTrue(prefs().getLong("next_alarm_time", 0) > System.currentTimeMillis() + 59 * 60000);
            runJob(7776);
            assertNull(shadowOf(app()).getNextStartedActivity());

            Robolectric.buildActivity(AlarmClockActivity.class, alarm).setup();
            click(DialogInterface.BUTTON_NEGATIVE); // dismiss
            assertFalse(prefs().getBoolean("use_mute", true));
            assertEquals(ServerMonitorPlusActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
            runJob(7776);
            assertEquals(AlarmClockActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Clicks a button of the newest dialog, then drains the main looper so any work the click
     * posts has run before the next assertion.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
