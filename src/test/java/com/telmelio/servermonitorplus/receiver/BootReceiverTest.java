/*
 * Checks that a boot-completed broadcast leaves three pending jobs, ids 7776 to 7778. Each job
 * must be bound to the high, normal or low monitoring service, in that order, with a minimum
 * latency taken from the interval settings. The test confirms the scheduler starts empty and sets
 * one interval preference. It then sends the broadcast and idles the main looper so the receiver
 * runs before the pending jobs are read.
 */
package com.telmelio.servermonitorplus.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.telmelio.servermonitorplus.service.MonitorJobServiceHigh;
import com.telmelio.servermonitorplus.service.MonitorJobServiceLow;
import com.telmelio.servermonitorplus.service.MonitorJobServiceNormal;
import com.telmelio.servermonitorplus.service.ShadowSimpleJobSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.telmelio.servermonitorplus.service.MonitorJobs.app;
import static com.telmelio.servermonitorplus.service.MonitorJobs.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleJobSchedule.class)
public class BootReceiverTest {

    @Test
    public void bootSchedulesTheThreeJobs() {
        JobScheduler scheduler = app().getSystemService(JobScheduler.class);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        // The value 90 comes back as a latency of 90000 ms on the high job, so the stored interval
        // is read as seconds.
        prefs().edit().putInt("high_priority_request_status_interval_data", 90).commit();

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Without idling, the broadcast would still be queued and no job would be pending yet.
        shadowOf(Looper.getMainLooper()).idle();

        Class<?>[] services = {MonitorJobServiceHigh.class, MonitorJobServiceNormal.class, MonitorJobServiceLow.class};
        // The normal and low intervals are not set in this test, so these two values are what the
        // app falls back to.
        long[] latency = {90000, 300000, 600000};
        for (int i = 0; i < 3; i++) {
            // Job ids are consecutive from 7776, in the same order as the services array.
            JobInfo job = scheduler.getPendingJob(7776 + i);
            assertEquals(services[i].getName(), job.getService().getClassName());
            assertEquals(latency[i], job.getMinLatencyMillis());
        }
    }
}
