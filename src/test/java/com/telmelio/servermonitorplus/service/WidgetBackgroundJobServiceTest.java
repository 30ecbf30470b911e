/*
 * Checks that the widget background job, once started, redraws a large site widget and a
 * site-count widget after new log rows change site states. The test creates both widgets,
 * configures the large one for the site named Google, and checks that the job is pending under
 * WIDGET_JOB_ID. It then inserts fresh log rows and starts the job by hand. Because the job
 * redraws from its own timer, the test idles the main looper in a bounded loop until the count
 * widget changes, then destroys the service and inspects the drawn views.
 */
package com.telmelio.servermonitorplus.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.WidgetLargeConfigActivity;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetLargeProvider;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetSiteCountProvider;
import com.telmelio.servermonitorplus.provider.LogInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static com.telmelio.servermonitorplus.appwidgetprovider.WidgetHost.clickIntent;
import static com.telmelio.servermonitorplus.appwidgetprovider.WidgetHost.configure;
import static com.telmelio.servermonitorplus.appwidgetprovider.WidgetHost.image;
import static com.telmelio.servermonitorplus.appwidgetprovider.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleJobSchedule.class)
public class WidgetBackgroundJobServiceTest {

    private final ServerMonitorPlus app = (ServerMonitorPlus) RuntimeEnvironment.getApplication();
    /**
     * The shadow widget manager both creates the widgets and returns the views last drawn for
     * them.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void scheduledJobRedrawsTheWidgetsAfterAStatusChange() throws Exception {
        int large = widgets.createWidget(WidgetLargeProvider.class, R.layout.large_widget_item);
        configure(WidgetLargeConfigActivity.class, large, "Google");
        int count = widgets.createWidget(WidgetSiteCountProvider.class, R.layout.widget_site_count_item);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job must already be pending at this point, with no start of its own by the test.
        JobInfo job = scheduler.getPendingJob(WidgetBackgroundJobService.WIDGET_JOB_ID);
        assertNotNull(job);
        assertEquals(WidgetBackgroundJobService.class.getName(), job.getService().getClassName());
        assertEquals("Unknown", text(widgets.getViewFor(large), R.id.txt_widget_status));
        // The wait loop below keys on this value moving away from 4.
        assertEquals("4", text(widgets.getViewFor(count), R.id.amount_tv));

        // The pre-check port now answers in 20 ms, Google answers 500 in 230 ms; Bing and Google
        // DNS keep their seeded unsuccessful state.
        long later = System.currentTimeMillis() + 1000;
        // Both rows carry a time one second ahead of now.
        app.mDateBaseAdapter.insertLog(new LogInfo(0, 4, "1000", 20, 1, later, "succeed", 1, "", 1));
        app.mDateBaseAdapter.insertLog(new LogInfo(0, 1, "500", 230, 1, later, "Internal Server Error", 1, "", 0));

        // The system starts the scheduled job.
        ServiceController<WidgetBackgroundJobService> controller =
                Robolectric.buildService(WidgetBackgroundJobService.class).create();
        WidgetBackgroundJobService service = controller.get();
        try {
            // The job is started directly with null parameters rather than through the scheduler.
            service.onStartJob(null);
            // The job's own timer ticks once a second; wait (bounded) for the tick that redraws.
            long deadline = System.currentTimeMillis() + 5000;
            // The loop ends when the count leaves 4 or after 5 s. A timeout throws nothing here;
            // the asserts below then fail on the old values instead.
            while (text(widgets.getViewFor(count), R.id.amount_tv).equals("4")
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Destroying the service in finally ends it even if the wait throws.
            controller.destroy();
        }

        View view = widgets.getViewFor(large);
        // The text combines the logged code and time from the inserted row: code 500 and 230 ms
        // give "500 Error in 230 ms".
        assertEquals("500 Error in 230 ms", text(view, R.id.txt_widget_status));
        // The click intent of the redrawn widget must be immutable.
        assertTrue(shadowOf(clickIntent(view, R.id.widget_large_layout)).isImmutable());
        view = widgets.getViewFor(count);
        assertEquals("3", text(view, R.id.amount_tv));
        // The count widget's background switches to the error drawable along with the lower count.
        assertEquals(R.drawable.widget_image_eorror, image(view, R.id.widget_status_background));
    }
}
