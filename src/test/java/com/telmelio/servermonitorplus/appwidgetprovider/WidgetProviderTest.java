/*
 * Drives the small site widget after it has been set up for Google (site 1). A refresh broadcast
 * must redraw it from the newest log, and a tap must open that site's status screen. The @Before
 * step creates the widget and runs its configuration screen through WidgetHost.configure, so each
 * test starts with a configured widget whose id is held in widgetId.
 */
package com.telmelio.servermonitorplus.appwidgetprovider;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.StatusActivity;
import com.telmelio.servermonitorplus.activity.WidgetConfigActivity;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.service.ShadowSimpleJobSchedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static com.telmelio.servermonitorplus.appwidgetprovider.WidgetHost.clickIntent;
import static com.telmelio.servermonitorplus.appwidgetprovider.WidgetHost.configure;
import static com.telmelio.servermonitorplus.appwidgetprovider.WidgetHost.image;
import static com.telmelio.servermonitorplus.appwidgetprovider.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleJobSchedule.class)
public class WidgetProviderTest {

    private final ServerMonitorPlus app = (ServerMonitorPlus) RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private int widgetId;

    @Before
    public void placeWidgetForGoogle() {
        widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget_item);
        // Choosing Google stores site 1 for this id, so the refresh and the tap below concern site
        // 1.
        configure(WidgetConfigActivity.class, widgetId, "Google");
    }

    @Test
    public void refreshAfterAStatusChangeRedrawsTheWidget() {
        // Before the new log the status reads "Unknown", so the later text can only come from the
        // refresh redrawing the widget.
        assertEquals("Unknown", text(widgets.getViewFor(widgetId), R.id.txt_widget_status));
        // A check of Google (site 1) answers 500 in 230 ms.
        app.mDateBaseAdapter.insertLog(new LogInfo(0, 1, "500", 230, 1,
                System.currentTimeMillis() + 1000, "Internal Server Error", 1, "", 0));

        // setPackage makes this an explicit broadcast to the app. That is the form receivers
        // declared in the manifest get on Android 8 and later.
        app.sendBroadcast(new Intent(WidgetData.REFRESH_ACTION).setPackage(app.getPackageName()));
        // Idling the main looper delivers the broadcast and runs the provider's update before the
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();

        View view = widgets.getViewFor(widgetId);
        // A 500 log with 230 ms reads "500 Error in 230 ms" and switches to the error image,
        // unlike the "(OK)" wording for 200.
        assertEquals("500 Error in 230 ms", text(view, R.id.txt_widget_status));
        assertEquals(R.drawable.widget_image_eorror, image(view, R.id.image_view_off_or_on));
        assertTrue(shadowOf(clickIntent(view, R.id.widget_layout)).isImmutable());
    }

    @Test
    public void tapOpensTheSiteStatus() {
        // The click fires the PendingIntent that RemoteViews attached to the layout. Idling then
        // lets the started activity be recorded.
        widgets.getViewFor(widgetId).findViewById(R.id.widget_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StatusActivity.class.getName(), started.getComponent().getClassName());
        // The status screen receives the id the widget was configured with, as an int extra; -1 as
        // the default makes a missing extra fail.
        assertEquals(1, started.getIntExtra("intent_site_id", -1));
    }
}
