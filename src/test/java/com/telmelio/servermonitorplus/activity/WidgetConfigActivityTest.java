/*
 * Checks that choosing a site on either widget configuration screen stores the site id and widget
 * type per widget id, finishes the screen with RESULT_OK, and draws the widget from that site's
 * newest log. Each test first writes a log through the application's database adapter and creates
 * a widget with Robolectric's ShadowAppWidgetManager. It then drives the screen with
 * WidgetHost.configure, which taps the row whose name matches, and reads the widget back with
 * WidgetHost's text, image and clickIntent helpers. ShadowSimpleJobSchedule is installed for the
 * whole class.
 */
package com.telmelio.servermonitorplus.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetLargeProvider;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetProvider;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.service.ShadowSimpleJobSchedule;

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
public class WidgetConfigActivityTest {

    /**
     * Cast to ServerMonitorPlus so the tests can reach mDateBaseAdapter and write logs directly.
     */
    private final ServerMonitorPlus app = (ServerMonitorPlus) RuntimeEnvironment.getApplication();
    /**
     * The shadow creates widget ids without a launcher and keeps the views the provider pushes, so
     * assertions read what the home screen would show.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * The same preferences file the configuration screens write. The asserts read it with a
     * default of -1, so a missing key fails instead of passing as zero.
     */
    private final SharedPreferences prefs =
            app.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);

    /**
     * The log's timestamp is one second ahead of now, so it is later than any log written when the
     * app was set up.
     */
    @Test
    public void smallWidgetShowsChosenSiteAndItsLastCheck() {
        // Site 1 (Google, expects 200) was last checked a second after seeding: 200 in 85 ms.
        app.mDateBaseAdapter.insertLog(new LogInfo(0, 1, "200", 85, 1,
                System.currentTimeMillis() + 1000, "succeed", 1, "", 1));
        // Each createWidget call binds a new id to the given provider and layout. Because the
        // preference keys below end in this id, tests cannot collide.
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget_item);

        // configure idles the main looper after the tap, so the stored choice and the widget
        // update can be read as soon as it returns.
        Activity config = configure(WidgetConfigActivity.class, widgetId, "Google");

        // Keys are a prefix plus the widget id. Here the id is 1 for Google and the type is 0,
        // where the large screen stores 1.
        assertEquals(1, prefs.getInt("widget_selected_id" + widgetId, -1));
        assertEquals(0, prefs.getInt("WidgetType" + widgetId, -1));
        // The launcher keeps a newly placed widget only if its config screen returns RESULT_OK, so
        // the result code and the finish are both checked.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
        View view = widgets.getViewFor(widgetId);
        assertEquals("Google", text(view, R.id.widget_name_text));
        // The status is built from the newest log's code and time: "200" and 85 ms become "200
        // (OK) in 85 ms".
        assertEquals("200 (OK) in 85 ms", text(view, R.id.txt_widget_status));
        assertEquals(R.drawable.widget_image_normal, image(view, R.id.image_view_off_or_on));
        // The flag is checked on the intent attached to the whole widget layout, which a tap
        // anywhere on the widget sends.
        assertTrue(shadowOf(clickIntent(view, R.id.widget_layout)).isImmutable());
    }

    /**
     * Same flow on the large widget, whose layout also shows the site id and a kind mark.
     */
    @Test
    public void largeWidgetShowsChosenServerAndItsLastCheck() {
        // Site 3 (Google DNS, port 53) was last found with its port open in 12 ms.
        app.mDateBaseAdapter.insertLog(new LogInfo(0, 3, "1000", 12, 1,
                System.currentTimeMillis() + 1000, "succeed", 1, "", 1));
        // The large provider and layout get a separate id from the one the small test creates.
        int widgetId = widgets.createWidget(WidgetLargeProvider.class, R.layout.large_widget_item);

        configure(WidgetLargeConfigActivity.class, widgetId, "Google DNS");

        assertEquals(3, prefs.getInt("widget_selected_id" + widgetId, -1));
        assertEquals(1, prefs.getInt("WidgetType" + widgetId, -1));
        View view = widgets.getViewFor(widgetId);
        assertEquals("Google DNS", text(view, R.id.wiget_site_name));
        // The site id is shown with a "#" prefix: site 3 reads "#3".
        assertEquals("#3", text(view, R.id.widget_view_site_id));
        assertEquals(R.drawable.ic_server, image(view, R.id.widget_site_mark));
        // The log's status "1000" is shown as an open port. The port number comes from the site,
        // not from the log.
        assertEquals("Port 53 (open) in 12 ms", text(view, R.id.txt_widget_status));
        assertTrue(shadowOf(clickIntent(view, R.id.widget_large_layout)).isImmutable());
    }
}
