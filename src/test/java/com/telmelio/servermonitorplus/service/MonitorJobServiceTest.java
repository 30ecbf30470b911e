/*
 * Runs the monitoring jobs against a local HTTP server and uses the log rows each check writes to
 * see which sites a job checks and when. Every test points the seeded sites at the server and
 * starts the foreground service so the jobs get scheduled. It then runs jobs by id with runJob and
 * counts the log rows written since a start time. The tests cover the split by priority, the
 * active time window, a site with monitoring off, and the notification posted when a site's status
 * changes.
 */
package com.telmelio.servermonitorplus.service;

import android.app.Notification;
import android.app.NotificationManager;

import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.util.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static com.telmelio.servermonitorplus.service.MonitorJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleJobSchedule.class)
public class MonitorJobServiceTest {

    @Test
    public void eachJobChecksTheSitesOfItsPriorityInsideItsWindow() throws Exception {
        try (Http http = new Http(200)) {
            pointSitesAt(http);
            startForegroundService();
            // Stepping one millisecond back keeps rows written in the same millisecond as start
            // inside every count below.
            long start = System.currentTimeMillis() - 1;
            int[][] jobs = {{7776, 1}, {7777, 2}, {7778, 3}}; // job id, the one site of its priority
            for (int i = 0; i < jobs.length; i++) {
                int preChecks = logRows(4, start);
                runJob(jobs[i][0]);
                for (int site = 1; site <= 3; site++) {
                    // Counts are taken since start, so they add up across jobs: after job i
                    // (counting from 0), sites 1 to i+1 hold one row each and the rest none. For
                    // example, after the normal job (i = 1), sites 1 and 2 have one row and site 3
                    // has none. This shows each job checks only the site of its own priority, and
                    // only once.
                    assertEquals("job " + jobs[i][0] + " site " + site, site <= i + 1 ? 1 : 0, logRows(site, start));
                }
                // Site 4 must gain a row on every job, before that job's own site is checked.
                assertTrue(logRows(4, start) > preChecks); // the pre-check site, checked first
            }

            // a high window that leaves out now: the high job checks nothing
            int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 3600 + Calendar.getInstance().get(Calendar.MINUTE) * 60;
            // Builds a window, in seconds of the day, that leaves out the current time. At 01:30
            // (now 5400) the window is 9000 to 12600; at 14:00 (now 50400) it is 0 to 46800.
            int from = now < 7200 ? now + 3600 : 0, to = now < 7200 ? now + 7200 : now - 3600;
            prefs().edit().putInt("high_priority_request_period_start_time_data", from)
                    .putInt("high_priority_request_period_end_time_data", to).commit();
            int preChecks = logRows(4, start);
            runJob(7776);
            // Site 1 keeps only its row from the loop and site 4 gains none, so a job outside its
            // window skips the pre-check as well.
            assertEquals(1, logRows(1, start));
            assertEquals(preChecks, logRows(4, start));
        }
    }

    @Test
    public void jobsLeaveOutSitesWhoseMonitoringIsOff() throws Exception {
        try (Http http = new Http(200)) {
            pointSitesAt(http);
            // Site 2 is the normal-priority site, the only one job 7777 would otherwise check.
            app().mDateBaseAdapter.updateSite(2, new String[]{"is_monitoring"}, new int[]{0});
            startForegroundService();
            long start = System.currentTimeMillis() - 1;
            runJob(7777);
            assertEquals(0, logRows(2, start));
        }
    }

    @Test
    public void statusChangePostsNotification() throws Exception {
        try (Http http = new Http(200)) {
            pointSitesAt(http);
            prefs().edit().putBoolean("use_notifications_data", true).commit();
            startForegroundService();
            runJob(7776); // site 1: unknown -> normal, no notification
            // From here on, the server answers 500 to every request.
            http.code = 500;
            runJob(7776); // normal -> error
            NotificationManager manager = app().getSystemService(NotificationManager.class);
            // the foreground service's notification also has id 1; the status one replaces it
            waitFor(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n -> NotificationUtils.CHANNEL_ID.equals(n.getChannelId())));
            // The title carries the site id and name as set by pointSitesAt.
            Notification notification = shadowOf(manager).getNotification(1);
            assertEquals("#1 Site 1", notification.extras.getString(Notification.EXTRA_TITLE));
            // Tapping the notification must open the main activity.
            assertEquals(ServerMonitorPlusActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}
