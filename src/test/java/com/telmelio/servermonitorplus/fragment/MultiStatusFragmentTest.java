package com.telmelio.servermonitorplus.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.provider.DataBaseAdapter;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.util.PublicFunction;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;
import com.telerik.widget.chart.visualization.common.ChartSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The all-sites charts over the four seeded sites (all monitored), opened from the drawer. They
 * only read the stored logs.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiStatusFragmentTest {

    private static final long MIN = 60000;
    private static final long HOUR = 60 * MIN;

    private DataBaseAdapter db;

    @Test
    public void buildsOneSeriesPerChosenSiteForThePeriod() throws Exception {
        ServerMonitorPlus app = (ServerMonitorPlus) RuntimeEnvironment.getApplication();
        db = app.mDateBaseAdapter;
        SharedPreferences prefs = app.getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
        prefs.edit().putInt("status_chart_display_period_data", 48).commit();
        db.deleteAllLog();
        long now = System.currentTimeMillis();
        log(1, now - 50 * HOUR, "200", 900, 1);
        log(1, now - 30 * HOUR, "200", 300, 1);
        log(1, now - 9 * MIN, "200", 500, 1);
        log(1, now - 4 * MIN, "500", 800, 0);
        log(2, now - 5 * MIN, "200", 50, 1);
        log(3, now - 5 * MIN, "1000", 20, 1);

        ActivityController<ServerMonitorPlusActivity> controller = Robolectric.buildActivity(ServerMonitorPlusActivity.class).setup();
        ServerMonitorPlusActivity activity = controller.get();
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_all_chart, 0);
        // The fragment's timer builds the charts a second after it starts.
        for (int i = 0; i < 200 && values(activity, R.id.ErrorChat).isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }

        // One series per monitored site, newest point first, from the last 48 hours. Site 1: its
        // error at -4 min is 0 (20 on the error chart), its 500 ms at -9 min is 150 on the
        // compressed scale, and the gap back to its -30 h row becomes two unknown points before
        // that row's 300 ms (130); its -50 h row is outside the period. Sites 2 and 3 have one
        // point each, site 4 none.
        assertEquals(Arrays.asList(Arrays.asList(0.0, 150.0, 0.0, 0.0, 130.0), Arrays.asList(50.0), Arrays.asList(20.0),
                Arrays.asList()), values(activity, R.id.container));
        assertEquals(Arrays.asList(20.0, 0.0, 0.0, 0.0, 0.0), values(activity, R.id.ErrorChat).get(0));
        assertEquals(Arrays.asList(0.0, 0.0, 10.0, 10.0, 0.0), values(activity, R.id.UnknowChat).get(0));

        // The filter dialog: untick Bing in the website tab.
        shadowOf(activity).clickMenuItem(R.id.menu_multistatus_filter);
        idle();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView websites = filter.findViewById(R.id.tab_multistatus_website_list);
        websites.performItemClick(websites.getChildAt(1), 1, websites.getItemIdAtPosition(1));
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(Arrays.asList(0.0, 150.0, 0.0, 0.0, 130.0), Arrays.asList(20.0), Arrays.asList()),
                values(activity, R.id.container));

        // Bar chart instead of lines.
        activity.findViewById(R.id.button_two).performClick();
        assertEquals("Bar chart", prefs.getString("multistatus_chart_style", null));
        assertEquals(3, chart(activity, R.id.container).getSeries().size());
        for (ChartSeries series : chart(activity, R.id.container).getSeries()) {
            assertTrue(series instanceof BarSeries);
        }
        controller.pause().stop().destroy();
    }

    /** The main chart sits under the legend in its container; the other two fill theirs. */
    private static RadCartesianChartView chart(ServerMonitorPlusActivity activity, int containerId) {
        View child = ((ViewGroup) activity.findViewById(containerId)).getChildAt(0);
        if (child instanceof RadCartesianChartView) {
            return (RadCartesianChartView) child;
        }
        return (RadCartesianChartView) ((ViewGroup) child).getChildAt(1);
    }

    private static List<List<Object>> values(ServerMonitorPlusActivity activity, int containerId) {
        List<List<Object>> all = new ArrayList<>();
        ViewGroup container = activity.findViewById(containerId);
        if (container == null || container.getChildCount() == 0) {
            return all;
        }
        for (ChartSeries series : chart(activity, containerId).getSeries()) {
            List<Object> values = new ArrayList<>();
            for (Object point : series.getData()) {
                values.add(series.getValueBinding().getValue(point));
            }
            all.add(values);
        }
        return all;
    }

    private void log(int site, long time, String code, int ms, int success) {
        PublicFunction.setLog(db, time, new LogInfo(0, site, code, ms, 1, time, "", 0, "", success));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
