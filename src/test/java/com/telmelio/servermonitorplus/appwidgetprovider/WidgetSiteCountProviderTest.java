/*
 * Checks the site count widget, which has no configuration screen. Creating it is enough for the
 * provider to draw how many sites are monitored, plus a status background. Its layout carries an
 * immutable PendingIntent that opens the main screen. Both tests depend on the four monitored
 * sites and the pre-check log the app seeds.
 */
package com.telmelio.servermonitorplus.appwidgetprovider;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.service.ShadowSimpleJobSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static com.telmelio.servermonitorplus.appwidgetprovider.WidgetHost.clickIntent;
import static com.telmelio.servermonitorplus.appwidgetprovider.WidgetHost.image;
import static com.telmelio.servermonitorplus.appwidgetprovider.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleJobSchedule.class)
public class WidgetSiteCountProviderTest {

    private final ServerMonitorPlus app = (ServerMonitorPlus) RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * No log is inserted here, so the result depends only on the seeded rows.
     */
    @Test
    public void showsTheMonitoredSeededSitesWhileThePreCheckHasNoTiming() {
        // The seeded pre-check site's only log has no request time, which counts as a failing
        // pre-check: the widget warns and counts every monitored site (the four seeded ones).
        int widgetId = widgets.createWidget(WidgetSiteCountProvider.class, R.layout.widget_site_count_item);

        // The provider has already pushed the view when the widget was created; no broadcast or
        // idle is needed.
        View view = widgets.getViewFor(widgetId);
        // The count is shown as text: four monitored seeded sites read "4".
        assertEquals("4", text(view, R.id.amount_tv));
        // The warning background follows from the failing pre-check rather than from any site
        // being down.
        assertEquals(R.drawable.widget_image_warn, image(view, R.id.widget_status_background));
    }

    @Test
    public void tapOpensTheApp() {
        int widgetId = widgets.createWidget(WidgetSiteCountProvider.class, R.layout.widget_site_count_item);

        View view = widgets.getViewFor(widgetId);
        // The flag is checked before the click that sends this intent.
        assertTrue(shadowOf(clickIntent(view, R.id.widget_count_layout)).isImmutable());
        view.findViewById(R.id.widget_count_layout).performClick();
        // Idling lets the intent's start reach the application shadow.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        // Only the target class is checked; unlike the site widget, this intent carries no site id
        // that the test reads.
        assertEquals(ServerMonitorPlusActivity.class.getName(), started.getComponent().getClassName());
    }
}
