/*
 * Checks that alarm settings changed on the priority screen reach the alarm that a monitoring job
 * starts. Sites are pointed at a local Http(500) server, the foreground service runs, and the
 * screen for priority_type 3 turns its alarm on and picks a 30-minute mute. The screen then closes
 * and the service is started again. After job 7776 runs, the alarm activity it starts must carry
 * those settings. click and startAgain carry the shared steps.
 */
package com.telmelio.servermonitorplus.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.entity.AlarmInfo;
import com.telmelio.servermonitorplus.service.MonitorForegroundService;
import com.telmelio.servermonitorplus.service.ShadowSimpleJobSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.telmelio.servermonitorplus.service.MonitorJobs.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleJobSchedule.class)
public class PrioritySettingsTest {

    @Test
    public void alarmSetOnTheHighScreenIsWhatTheHighJobRings() throws Exception {
        try (Http http = new Http(500)) {
            pointSitesAt(http);
            ServiceController<MonitorForegroundService> service = startForegroundService();
            ActivityController<PrioritySettings> screen = Robolectric.buildActivity(PrioritySettings.class,
                    new Intent(app(), PrioritySettings.class).putExtra("priority_type", 3)).setup();
            PreferenceFragment fragment = (PreferenceFragment) screen.get().getFragmentManager().findFragmentById(R.id.priority_fragment);
            // click idles the main looper after each tap, so each preference change is handled
            // before the next one.
            click(fragment.getListView(), "request_alarm_clock"); // alarm on
            click(fragment.getListView(), "alarm_mute_time");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3); // 30 min
            // Idling lets the dialog's choice be handled before the screen is closed.
            shadowOf(Looper.getMainLooper()).idle();
            screen.pause().stop().destroy(); // restarts the background service
            // Delivers the start that closing the screen asked for.
            startAgain(service);

            runJob(7776);
            // The AlarmInfo extra must carry the mute time chosen above and the system's default
            // alarm ringtone Uri.
            AlarmInfo alarm = (AlarmInfo) shadowOf(app()).getNextStartedActivity().getSerializableExtra("alarmInfo");
            assertEquals(30, alarm.getMuteTime());
            assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString(), alarm.getRingtone());
        }
    }

    /** Hands the next start to the service as the system would: a new one once it has stopped itself. */
    private static void startAgain(ServiceController<MonitorForegroundService> running) {
        // A service that called stopSelf is replaced by a fresh instance, as the system would do.
        // Otherwise the same instance gets the intent with a new start id.
        Intent intent = shadowOf(app()).getNextStartedService();
        if (shadowOf(running.get()).isStoppedBySelf()) {
            running.destroy();
            Robolectric.buildService(MonitorForegroundService.class, intent).create().startCommand(0, 1);
        } else {
            running.withIntent(intent).startCommand(0, 2);
        }
    }

    private static void click(ListView list, String key) {
        // Taps every preference row whose key matches. Each adapter item is cast to Preference.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
