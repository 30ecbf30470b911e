/*
 * Tests the status screen of one seeded site under Robolectric. setUp points the site at a fresh
 * loopback ServerSocket, replaces its logs with four stored checks, and turns the network off so
 * the screen opens on stored data only. Tests that refresh switch the saved NetworkInfo back on,
 * then wait for the refreshing text to give way to a result. The helpers start the screen, reread
 * the site, write logs, and read chart series and texts.
 */
package com.telmelio.servermonitorplus.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.Ui;
import com.telmelio.servermonitorplus.provider.ContactInfo;
import com.telmelio.servermonitorplus.provider.DataBaseAdapter;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.provider.SiteContactInfo;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.util.PublicFunction;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.common.ChartSeries;
import com.telerik.widget.chart.visualization.pieChart.PieSeries;
import com.telerik.widget.chart.visualization.pieChart.RadPieChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The status screen of seeded site 3, pointed at a loopback ServerSocket through its row, over
 * four stored checks: 400 ms normal, 2000 ms error, 31000 ms (at or above the 30000 ms timeout,
 * so a warning) and 2500 ms normal.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {

    /**
     * The seeded site id, sent as the intent_site_id extra and used for every log and contact
     * link.
     */
    private static final int SITE = 3;

    private ServerMonitorPlus app;
    private DataBaseAdapter db;
    private ServerSocket server;
    private ConnectivityManager cm;
    private NetworkInfo online;

    @Before
    public void setUp() throws Exception {
        app = (ServerMonitorPlus) RuntimeEnvironment.getApplication();
        db = app.mDateBaseAdapter;
        // Port 0 picks a free loopback port, and a backlog of 50 leaves room for repeated checks.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        db.updateBasicSiteInfoById(SITE, "Local", "127.0.0.1", server.getLocalPort(), "1000/0", "SOCKET");
        // Deleting the seeded logs first leaves exactly the four checks written below.
        db.deleteLog(SITE);
        long now = System.currentTimeMillis();
        // The checks are 40, 30, 20 and 10 minutes back. The 2000 ms one is the failure, with
        // success 0 and the record "Connection refused".
        log(now - 40 * 60000, "1000", 400, "", 1);
        log(now - 30 * 60000, "1001", 2000, "Connection refused", 0);
        log(now - 20 * 60000, "1000", 31000, "", 1);
        log(now - 10 * 60000, "1000", 2500, "", 1);
        // Offline at first, so the screen opens on what the stored logs give and checks nothing.
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so tests can switch back online; a null active network
        // reads as offline.
        online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @After
    public void tearDown() throws Exception {
        // A test may close and rebind this socket, so tearDown closes whichever instance is
        // current.
        server.close();
    }

    @Test
    public void chartsTheLogsAndRefreshNowShowsTheTexts() throws Exception {
        // Links the seeded contact with id 2 to the site, which the contact list below must show.
        db.insertSiteContact(new SiteContactInfo(0, 2, SITE, ""));
        StatusActivity activity = start();

        // Bars hold the request times on the compressed scale: 400 -> 140, 2500 -> 225,
        // 2000 -> 220, 31000 -> 331.
        RadCartesianChartView bars = (RadCartesianChartView) chart(activity, R.id.histogram);
        // Series 0 holds the two normal checks in time order, series 1 the error and series 2 the
        // warning.
        assertEquals(Arrays.asList(140.0, 225.0), values(bars.getSeries().get(0)));
        assertEquals(Arrays.asList(220.0), values(bars.getSeries().get(1)));
        assertEquals(Arrays.asList(331.0), values(bars.getSeries().get(2)));
        for (PieSeries pie : ((RadPieChartView) chart(activity, R.id.piechart)).getSeries()) {
            // Each pie series counts two normal, one error and one warning check.
            assertEquals(Arrays.<Object>asList(2, 1, 1), pie.getData());
        }
        // Histogram: <1s, 1-10s, 10-30s, >30s (normal times only), then the error count.
        List<Object> buckets = new ArrayList<>();
        for (ChartSeries series : ((RadCartesianChartView) chart(activity, R.id.histogramCount)).getSeries()) {
            buckets.addAll(values(series));
        }
        // 400 ms falls in the under-one-second bucket and 2500 ms in one to ten seconds. The error
        // is counted in the last slot, and the 31000 ms warning is in no time bucket, giving 1, 1,
        // 0, 0, 1.
        assertEquals(Arrays.<Object>asList(1, 1, 0, 0, 1), buckets);
        // Mean of 400, 2000, 31000, 2500 is 8975; their median is 2250.
        assertEquals("8975ms", text(activity, R.id.average_date0));
        assertEquals("2250ms", text(activity, R.id.median_date0));
        ListView contacts = activity.findViewById(R.id.site_conteact);
        assertEquals(1, contacts.getAdapter().getCount());
        assertEquals("Lily", ((ContactInfo) contacts.getAdapter().getItem(0)).getContact_name());

        // Refresh now, online, checks the loopback port and shows the texts.
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.status_refresh).performClick();
        String refreshing = activity.getString(R.string.refreshing);
        // Polls up to 500 times at 20 ms, about 10 seconds, while the current text still reads
        // refreshing.
        for (int i = 0; i < 500 && refreshing.equals(text(activity, R.id.status_request_time)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first row from getLogBySiteId is taken as the new check written by the refresh.
        Cursor newest = db.getLogBySiteId(SITE);
        newest.moveToFirst();
        LogInfo fresh = new LogInfo(newest);
        newest.close();
        int port = server.getLocalPort();
        assertEquals("1000", fresh.getStatus_code());
        // The current text uses the new check's time, the last-request text uses the newest stored
        // check (2500 ms), and the error text uses the stored failure's record.
        assertEquals("Port " + port + " (open) in " + fresh.getRequest_time() + " ms", text(activity, R.id.status_request_time));
        assertEquals("Port " + port + " (open) in 2500 ms", text(activity, R.id.status_lastrequest_time));
        assertEquals("Connection refused", text(activity, R.id.status_error_time));
        activity.findViewById(R.id.status_error_time).performClick();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connection refused", ((TextView) details.findViewById(android.R.id.message)).getText().toString());

        // Tapping the switch turns monitoring off in the database, which site() reads back.
        activity.findViewById(R.id.switch_start_monitoring).performClick();
        assertFalse(site().isIs_monitoring());

        // Edit and compare open their screens on this site (and stop the refresh timer).
        shadowOf(activity).clickMenuItem(R.id.menu_status_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditServerActivity.class.getName(), edit.getComponent().getClassName());
        // Edit receives the site id as a long extra and compare as an int extra, so each is read
        // with the matching getter.
        assertEquals(SITE, edit.getLongExtra("intent_site_id", -1));
        shadowOf(activity).clickMenuItem(R.id.menu_status_compare);
        Intent compare = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompareActivity.class.getName(), compare.getComponent().getClassName());
        assertEquals(SITE, compare.getIntExtra("default_site_id", -1));
    }

    @Test
    public void currentTextLosesTheErrorColourOnceTheCheckPasses() throws Exception {
        StatusActivity activity = start();
        TextView current = activity.findViewById(R.id.status_request_time);
        // The colour before any check is the normal colour that the last assertion expects again.
        int normal = current.getCurrentTextColor();
        String refreshing = activity.getString(R.string.refreshing);
        shadowOf(cm).setActiveNetworkInfo(online);
        int port = server.getLocalPort();

        // The port refuses, so the current text turns red; open again, it must turn back.
        server.close();
        activity.findViewById(R.id.status_refresh).performClick();
        Ui.idleUntil(() -> !refreshing.equals(text(activity, R.id.status_request_time)));
        assertEquals(ContextCompat.getColor(activity, R.color.errorDetailMessage), current.getCurrentTextColor());
        // Rebinding the same port lets the next refresh reach an open port again.
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        activity.findViewById(R.id.status_refresh).performClick();
        Ui.idleUntil(() -> !refreshing.equals(text(activity, R.id.status_request_time)));
        assertTrue(text(activity, R.id.status_request_time).startsWith("Port " + port + " (open) in "));
        assertEquals(normal, current.getCurrentTextColor());
    }

    @Test
    public void clearLogsEmptiesThem() {
        StatusActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_status_clear);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog deletes the logs; the idle runs the screen's redraw of the charts.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // getLogByTime with 0 covers the site's logs back to epoch start, so a count of 0 means
        // all are gone.
        Cursor logs = db.getLogByTime(SITE, 0);
        assertEquals(0, logs.getCount());
        logs.close();
        for (ChartSeries series : ((RadCartesianChartView) chart(activity, R.id.histogram)).getSeries()) {
            assertTrue(series.getData().isEmpty());
        }
        // Leaving with back stops the screen's refresh timer.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void screenOfAMissingSiteCloses() {
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class,
                new Intent(app, StatusActivity.class).putExtra("intent_site_id", 999)).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timerTickOfASiteWithoutLogsEndsItsRefresh() throws Exception {
        // Sets the high_priority interval to 1 before the screen starts, so its refresh timer uses
        // it.
        app.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("high_priority_request_status_interval_data", 1).commit();
        shadowOf(cm).setActiveNetworkInfo(online);
        StatusActivity activity = start();
        String refreshing = activity.getString(R.string.refreshing);
        Ui.idleUntil(() -> !refreshing.equals(text(activity, R.id.status_request_time)));
        db.deleteLog(SITE);
        // A tick comes each second and reads the stored logs, of which there are none now.
        long cleared = SystemClock.uptimeMillis();
        // After more than 3000 ms of uptime, several ticks have run with no logs stored, and the
        // text must still not be stuck on refreshing.
        Ui.idleUntil(() -> SystemClock.uptimeMillis() - cleared > 3000
                && !refreshing.equals(text(activity, R.id.status_request_time)));
    }

    @Test
    public void pauseStopsTheRefreshTimerThatResumeStartsAgain() throws Exception {
        ActivityController<StatusActivity> screen = Robolectric.buildActivity(StatusActivity.class,
                new Intent(app, StatusActivity.class).putExtra("intent_site_id", SITE)).setup();
        // Counts the timer threads alive after the first resume. Two pause and resume cycles must
        // not leave more, and a final pause must leave fewer.
        long timers = timerThreads();
        screen.pause().resume().pause().resume();
        Ui.idleUntil(() -> timerThreads() <= timers);
        screen.pause();
        Ui.idleUntil(() -> timerThreads() < timers);
    }

    private static long timerThreads() {
        // java.util.Timer names its thread Timer- followed by a serial number, so this counts live
        // timers of the whole process.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.isAlive() && thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void everyLinkedContactRowIsShownWhole() {
        // Links contacts 1 to 3, so the portrait list must lay out three rows.
        for (int contact = 1; contact <= 3; contact++) {
            db.insertSiteContact(new SiteContactInfo(0, contact, SITE, ""));
        }
        assertLastRowWhole(start().findViewById(R.id.site_conteact), 3);
    }

    @Test
    @Config(qualifiers = "land")
    public void everyLinkedContactRowIsShownWholeInTheTurnedGrid() {
        for (int contact = 1; contact <= 5; contact++) {
            if (contact > 3) {
                // Contacts 4 and 5 are inserted before being linked, giving five rows for the
                // landscape grid; phone numbers run 555-0104 and 555-0105.
                db.insertContact(new ContactInfo(0, "Contact " + contact, "555-010" + contact, "", 0, 0, "", 0));
            }
            db.insertSiteContact(new SiteContactInfo(0, contact, SITE, ""));
        }
        assertLastRowWhole(start().findViewById(R.id.site_conteact_land), 5);
    }

    /**
     * The child count shows every row is laid out, and the last child's bottom within the list
     * height shows it is not cut off.
     */
    private static void assertLastRowWhole(AbsListView list, int rows) {
        assertEquals(rows, list.getChildCount());
        assertTrue(list.getChildAt(rows - 1).getBottom() <= list.getHeight());
    }

    private StatusActivity start() {
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class,
                new Intent(app, StatusActivity.class).putExtra("intent_site_id", SITE)).setup().get();
        // Idling runs work the screen posted during setup, such as filling the charts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private SiteInfo site() {
        Cursor cursor = db.getSiteById(SITE);
        cursor.moveToFirst();
        SiteInfo site = new SiteInfo(cursor);
        cursor.close();
        return site;
    }

    private void log(long time, String code, int ms, String record, int success) {
        // The log's time is passed both to setLog and inside the LogInfo.
        PublicFunction.setLog(db, time, new LogInfo(0, SITE, code, ms, 1, time, record, 0, "", success));
    }

    private static Object chart(StatusActivity activity, int containerId) {
        // Each chart is the first child of its container view.
        return ((ViewGroup) activity.findViewById(containerId)).getChildAt(0);
    }

    private static String text(StatusActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Applies the series' value binding to each data point, giving the plotted numbers in data
     * order.
     */
    private static List<Object> values(ChartSeries series) {
        List<Object> values = new ArrayList<>();
        for (Object point : series.getData()) {
            values.add(series.getValueBinding().getValue(point));
        }
        return values;
    }
}
