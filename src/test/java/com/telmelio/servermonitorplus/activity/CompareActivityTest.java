/*
 * Checks the statistics that CompareActivity charts for two sites by seeding hand-made log rows
 * and reading the plotted values back out of each chart. The first test opens the screen with site
 * 1 and sets site 2 and a start time through the options panel. It then switches to the 48-hour
 * preset and finally changes the Apdex threshold, checking each step against figures worked out
 * from the seeded rows. The second test repeats a small case under a German default locale, where
 * decimals are written with a comma.
 */
package com.telmelio.servermonitorplus.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.provider.DataBaseAdapter;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.util.PublicFunction;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.common.ChartSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Compares seeded sites 1 and 2 (websites; CompareActivity only reads their stored logs).
 */
@RunWith(RobolectricTestRunner.class)
public class CompareActivityTest {

    private static final long MIN = 60000;
    private static final long HOUR = 60 * MIN;

    /**
     * Set by each test before log() is called, since log() writes through it.
     */
    private DataBaseAdapter db;

    @Test
    public void computesTheFiguresOfTwoSitesFromTheirLogs() {
        ServerMonitorPlus app = (ServerMonitorPlus) RuntimeEnvironment.getApplication();
        db = app.mDateBaseAdapter;
        // Clearing the existing logs of both sites leaves only the rows below, so every expected
        // figure can be derived from them.
        db.deleteLog(1);
        db.deleteLog(2);
        long now = System.currentTimeMillis();
        // Site 1: the three normal times 100, 200, 600 and one error of 1500 ms in the last hour,
        // and a 5000 ms normal row three hours back.
        log(1, now - 3 * HOUR, "200", 5000, 1);
        log(1, now - 60 * MIN, "200", 100, 1);
        log(1, now - 50 * MIN, "200", 200, 1);
        log(1, now - 40 * MIN, "200", 600, 1);
        log(1, now - 30 * MIN, "500", 1500, 0);
        // Site 2: normal 50 and 450, an error of 2100, a 35000 ms success (a warning, not normal),
        // an unchecked row without a time, and a 700 ms normal row 30 hours back.
        log(2, now - 30 * HOUR, "200", 700, 1);
        log(2, now - 50 * MIN, "200", 50, 1);
        log(2, now - 40 * MIN, "200", 450, 1);
        log(2, now - 30 * MIN, "500", 2100, 0);
        log(2, now - 20 * MIN, "200", 35000, 1);
        // The row with code "0" is left out of every count: site 2 totals 4 rows over 24 hours and
        // 5 over 48 hours, not 5 and 6.
        log(2, now - 10 * MIN, "0", 0, 0);

        // As the status screen's compare item opens it, with site 1 chosen.
        CompareActivity activity = Robolectric.buildActivity(CompareActivity.class, new Intent(app, CompareActivity.class)
                .putExtra("default_site_id", 1).putExtra("open_compare_code", 0)).setup().get();
        idle();

        // Open the panel, pick site 2 for the second slot and start site 1 two hours back.
        activity.findViewById(R.id.site_info_layout).performClick();
        activity.findViewById(R.id.choose_site2).performClick();
        idle();
        RecyclerView sites = ShadowDialog.getLatestDialog().findViewById(R.id.compare_site_list);
        // Position 1 of the chooser's site list is taken as site 2, as the second heading
        // assertion confirms.
        sites.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.time_start).performClick();
        idle();
        pickTime(ShadowDialog.getLatestDialog(), now - 2 * HOUR);
        activity.findViewById(R.id.compare_ok).performClick();
        idle();
        // Site 1 from two hours back: 100, 200, 600 normal and 1500 failed. Site 2 over the last
        // 24 hours: 50, 450 normal; 2100 failed and 35000 slow count but are not normal.
        assertEquals("#1 Google", text(activity, R.id.site_name));
        assertEquals("#2 Bing", text(activity, R.id.site_name2));
        // Percent normal: site 1 has 3 normal rows of 4 counted (75.0), and site 2 has 2 of 4
        // (50.0).
        assertEquals(Arrays.asList(75.0, 50.0), figures(activity, R.id.status_container));
        assertEquals(Arrays.asList(4, 4), figures(activity, R.id.log_count_container));
        assertEquals(Arrays.asList(600, 450), figures(activity, R.id.max_container));
        assertEquals(Arrays.asList(100, 50), figures(activity, R.id.min_container));
        // Averages use only normal rows: for site 1, (100+200+600)/3 = 300; for site 2, (50+450)/2
        // = 250.
        assertEquals(Arrays.asList(300, 250), figures(activity, R.id.average_container));
        // For 100, 200 and 600 the median is the middle value, 200; for the two values 50 and 450
        // it is their mean, 250.
        assertEquals(Arrays.asList(200, 250), figures(activity, R.id.median_container));
        // sqrt(((100-300)^2 + (200-300)^2 + (600-300)^2) / 2) = 264.6; sqrt(2 * 200^2 / 1) = 282.8
        assertEquals(Arrays.asList(265, 283), figures(activity, R.id.standard_container));
        // T = 500: site 1 has 2 satisfied and 2 tolerating (below 2000) of 4; site 2 has 2 of 4.
        assertEquals(Arrays.asList(0.75, 0.5), figures(activity, R.id.apdex_container));

        // The 48 h preset takes in the 5000 ms row of site 1 and the 700 ms row of site 2.
        shadowOf(activity).clickMenuItem(R.id.menu_compare_48);
        idle();
        assertEquals(Arrays.asList(80.0, 60.0), figures(activity, R.id.status_container));
        assertEquals(Arrays.asList(5, 5), figures(activity, R.id.log_count_container));
        assertEquals(Arrays.asList(5000, 700), figures(activity, R.id.max_container));
        // With the 5000 row, site 1 averages (5000+100+200+600)/4 = 1475; with the 700 row, site 2
        // averages (700+50+450)/3 = 400.
        assertEquals(Arrays.asList(1475, 400), figures(activity, R.id.average_container));
        // With an even count the median is the mean of the middle pair, so site 1 gives
        // (200+600)/2 = 400; site 2's odd count gives 450 from 50, 450 and 700.
        assertEquals(Arrays.asList(400, 450), figures(activity, R.id.median_container));
        // For site 1 around 1475: (3525^2 + 1375^2 + 1275^2 + 875^2) / 3 = 5569167, whose root is
        // 2360. For site 2 around 400: (300^2 + 350^2 + 50^2) / 2 = 107500, whose root is 328.
        assertEquals(Arrays.asList(2360, 328), figures(activity, R.id.standard_container));
        // At T = 500, site 1 has 100 and 200 satisfied, 600 and 1500 tolerating, and 5000 above
        // 2000, giving (2 + 2/2) / 5 = 0.6. Site 2 has 50 and 450 satisfied and 700 tolerating,
        // giving (2 + 0.5) / 5 = 0.5.
        assertEquals(Arrays.asList(0.6, 0.5), figures(activity, R.id.apdex_container));

        // The Apdex threshold takes 1 to 100000 ms: 0 is refused, 1000 rescores.
        activity.findViewById(R.id.compare_apdex_set).performClick();
        idle();
        AlertDialog threshold = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText ms = threshold.findViewById(R.id.compare_edit_time);
        ms.setText("0");
        threshold.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A refused value leaves the dialog open and shows a range toast instead of applying the
        // value.
        assertTrue(threshold.isShowing());
        assertEquals(activity.getString(R.string.input_reminder_range), ShadowToast.getTextOfLatestToast());
        ms.setText("1000");
        threshold.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(threshold.isShowing());
        assertEquals("Apdex (T = 1000 ms)", text(activity, R.id.apdex_t_string));
        // T = 1000: site 1 has 100, 200, 600 satisfied and 1500 tolerating of 5 -> 0.7; site 2
        // has 700, 50, 450 satisfied and 2100 tolerating of 5 -> 0.7.
        assertEquals(Arrays.asList(0.7, 0.7), figures(activity, R.id.apdex_container));
    }

    @Test
    public void figuresAreChartedWhereTheDecimalMarkIsAComma() {
        Locale shown = Locale.getDefault();
        // The previous default is kept and put back in finally, because Locale.setDefault changes
        // the default for the whole JVM and so for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            ServerMonitorPlus app = (ServerMonitorPlus) RuntimeEnvironment.getApplication();
            db = app.mDateBaseAdapter;
            db.deleteLog(1);
            long now = System.currentTimeMillis();
            log(1, now - 20 * MIN, "200", 100, 1);
            log(1, now - 10 * MIN, "500", 300, 0);
            CompareActivity activity = Robolectric.buildActivity(CompareActivity.class, new Intent(app, CompareActivity.class)
                    .putExtra("default_site_id", 1).putExtra("open_compare_code", 0)).setup().get();
            idle();
            assertEquals(50.0, figures(activity, R.id.status_container).get(0));
            // 50.0 is 1 normal row of 2, and both rows lie under the 500 ms threshold the screen
            // starts with, so the score is 1.0. Reading them back as numbers shows the values stay
            // intact under the comma locale.
            assertEquals(1.0, figures(activity, R.id.apdex_container).get(0));
        } finally {
            Locale.setDefault(shown);
        }
    }

    /**
     * Sets the dialog's date picker to the day of the given time and sets the last two number
     * wheels found in its view tree to the hour and minute, then confirms. This relies on those
     * two wheels being the hour and minute wheels of the dialog's layout.
     */
    private static void pickTime(Dialog dialog, long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        View root = dialog.getWindow().getDecorView();
        DatePicker date = find(root, DatePicker.class).get(0);
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        List<NumberPicker> wheels = find(root, NumberPicker.class);
        wheels.get(wheels.size() - 2).setValue(c.get(Calendar.HOUR_OF_DAY));
        wheels.get(wheels.size() - 1).setValue(c.get(Calendar.MINUTE));
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Collects views of the given type depth first. A view that matches is returned without its
     * children being searched.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Reads the chart that is the container's first child and returns each data point's value
     * through its series' own value binding. The list follows series order and then data order, so
     * index 0 holds the first site's figure.
     */
    private static List<Object> figures(CompareActivity activity, int containerId) {
        RadCartesianChartView chart = (RadCartesianChartView) ((ViewGroup) activity.findViewById(containerId)).getChildAt(0);
        List<Object> values = new ArrayList<>();
        for (ChartSeries series : chart.getSeries()) {
            for (Object point : series.getData()) {
                values.add(series.getValueBinding().getValue(point));
            }
        }
        return values;
    }

    private static String text(CompareActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void log(int site, long time, String code, int ms, int success) {
        // time goes both to setLog and into the LogInfo. Only the site, code, milliseconds and
        // success flag vary between rows.
        PublicFunction.setLog(db, time, new LogInfo(0, site, code, ms, 1, time, "", 0, "", success));
    }

    /**
     * Runs everything queued on the main looper, so that clicks, dialogs and chart updates have
     * settled before the next read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
