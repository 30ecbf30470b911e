package com.telmelio.servermonitorplus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.entity.NotificationInfo;
import com.telmelio.servermonitorplus.provider.DataBaseAdapter;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.provider.ProtocolFactory;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.receiver.StatusReceive;
import com.telmelio.servermonitorplus.util.PublicFunction;
import com.telmelio.servermonitorplus.util.PublicLogFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import fi.iki.elonen.NanoHTTPD;

/**
 * The dashboard's "check all now": pre-check site, then every monitored site on the pool, against
 * servers on this machine. The seeded rows point at public hosts, so each one is pointed at
 * loopback through its site row before the dashboard starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckAllNowTest {

    @Test
    public void checkAllNow_recordsStatusesRecoloursCardsAndSendsStatusChange() throws Exception {
        ServerMonitorPlus app = (ServerMonitorPlus) RuntimeEnvironment.getApplication();
        DataBaseAdapter db = app.mDateBaseAdapter;
        // Port 0 lets the system pick a free port, which getListeningPort later reports.
        NanoHTTPD http = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                // Only /slow waits, 1500 ms. Every path returns the same body, which contains
                // "monitor ok" but not "database up".
                if (session.getUri().equals("/slow")) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so that stopping the server can still end
                        // this thread.
                        Thread.currentThread().interrupt();
                    }
                }
                return newFixedLengthResponse("<p>server monitor ok</p>");
            }
        };
        // The second argument starts daemon threads, so a server thread left running cannot keep
        // the test JVM alive.
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        // A listening socket on loopback is enough for the port to read as open; no connection is
        // ever accepted. try-with-resources closes it after the test.
        try (ServerSocket precheck = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Ends in "/" so that appending "slow" gives the /slow path.
            String url = "http://127.0.0.1:" + http.getListeningPort() + "/";
            // Seeded: 1 Google, 2 Bing (HTTPS), 3 Google DNS (ICMP), 4 the pre-check (SOCKET).
            point(db, 1, "HTTP", url, 1, "monitor ok");
            // Bing answers last, after the others, and lacks the expected text.
            SiteInfo wasUp = point(db, 2, "HTTP", url + "slow", 1, "database up");
            // Bing is stored as last up (200 in 5 ms). Its failure in this run is therefore a
            // change from up to down, which is what the single broadcast asserted below reports.
            wasUp.setStatus_code("200");
            wasUp.setRequest_time(5);
            wasUp.setIs_success(true);
            db.updateSite(wasUp);
            point(db, 3, "ICMP", "127.0.0.1", 1, "");
            point(db, 4, "SOCKET", "127.0.0.1", precheck.getLocalPort(), "");
            // Guard that every monitored row now targets loopback, so no check leaves the machine.
            try (Cursor monitored = db.getSitesByMonitoring()) {
                while (monitored.moveToNext()) {
                    assertTrue(new SiteInfo(monitored).getSite_address().contains("127.0.0.1"));
                }
            }

            ServerMonitorPlusActivity activity =
                    Robolectric.buildActivity(ServerMonitorPlusActivity.class).setup().get();
            RecyclerView grid = activity.findViewById(R.id.monitoring_griview);
            // Cards are drawn after an asynchronous load, so the wait lets them appear before the
            // adapter is captured.
            waitFor(() -> grid.getChildCount() > 0);
            // The action installs a new adapter when it finishes, so a different reference is the
            // signal that the UI refreshed.
            RecyclerView.Adapter<?> before = grid.getAdapter();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) ServerMonitorPlus.sRequestManuallyFixedPool;
            // Baseline for the pool's counter: four more completed tasks, one per pointed site,
            // mean all checks ran.
            long done = pool.getCompletedTaskCount();

            shadowOf(activity).clickMenuItem(R.id.menu_monitoring_request_all);
            waitFor(() -> pool.getCompletedTaskCount() == done + 4 && grid.getAdapter() != before);
            // One more second of looper time lets updates posted after the last task run.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

            Map<String, String> status = new HashMap<>();
            for (int id = 1; id <= 4; id++) {
                SiteInfo row = row(db, id);
                // isNormal returns text, so states compare as "normal" or "false".
                status.put("#" + id, ProtocolFactory.getProtocolEntity(row.getPort_type())
                        .getStatus(row, null, 30000).isNormal());
            }
            // Bing is "false" even though its server answers, because the expected text "database
            // up" is not in the body.
            assertEquals(Map.of("#1", "normal", "#2", "false", "#3", "normal", "#4", "normal"), status);
            // The latest log for site 2 records the content mismatch rather than an HTTP error.
            assertEquals("check content error.", PublicLogFunction.getLatestLogInfo(2, db).getLog_record());
            // The pre-check's status starts with the actual port number the ServerSocket received.
            assertTrue(((TextView) activity.findViewById(R.id.precheck_status)).getText().toString()
                    .startsWith("Port " + precheck.getLocalPort() + " (open)"));
            // The progress indicator is hidden once the run ends.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.request_progress).getVisibility());

            int up = ContextCompat.getColor(activity, R.color.siteRunningBackground);
            int down = ContextCompat.getColor(activity, R.color.siteDownBackground);
            // Map equality requires exactly these three keys, so a card for the pre-check site #4
            // would make it fail.
            Map<String, Integer> recoloured = Map.of("#1", up, "#2", down, "#3", up);
            // Colours can change after the adapter swap, so they are polled before the final
            // assert.
            waitFor(() -> recoloured.equals(cardColours(grid)));
            assertEquals(recoloured, cardColours(grid));

            List<Intent> changes = new ArrayList<>();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (StatusReceive.STATUS_BROADCAST.equals(sent.getAction())) {
                    changes.add(sent);
                }
            }
            // Exactly one status broadcast is sent, for Bing, the only site that went from up to
            // down.
            assertEquals(1, changes.size());
            NotificationInfo info = (NotificationInfo) changes.get(0)
                    .getSerializableExtra(StatusReceive.NOTIFICATION_INFO);
            assertEquals("#2 Bing", info.getNotificationTitle());
        } finally {
            http.stop();
        }
    }

    @Test
    public void aSlowSuccessTurnsItsCardDeepOrange() throws Exception {
        ServerMonitorPlus app = (ServerMonitorPlus) RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // 31000 ms is past the default 30000 ms timeout: a success, but a warning.
        PublicFunction.setLog(app.mDateBaseAdapter, now, new LogInfo(0, 1, "200", 31000, 1, now, "", 0, "", 1));

        ServerMonitorPlusActivity activity =
                Robolectric.buildActivity(ServerMonitorPlusActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.monitoring_griview);
        waitFor(() -> grid.getChildCount() > 0);

        // Cast to int so the primitive assertEquals overload is chosen rather than the Object one.
        assertEquals(ContextCompat.getColor(activity, R.color.deepOrange), (int) cardColours(grid).get("#1"));
    }

    /**
     * The cursor is closed by try-with-resources after the row is copied into a SiteInfo.
     */
    private static SiteInfo row(DataBaseAdapter db, int id) {
        try (Cursor c = db.getSiteById(id)) {
            c.moveToFirst();
            return new SiteInfo(c);
        }
    }

    /**
     * Rewrites a seeded site's type, address, port and expected content, then stores it. The row
     * is returned so a caller can change more fields and update it again.
     */
    private static SiteInfo point(DataBaseAdapter db, int id, String type, String address, int port,
                                  String expectedText) {
        SiteInfo site = row(db, id);
        site.setPort_type(type);
        site.setSite_address(address);
        site.setServer_port(port);
        site.setProtocol_content(expectedText);
        db.updateSite(site);
        return site;
    }

    /** Lets the main looper run every 100 ms of real time until the condition holds; at most 30 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of 100 ms give the 30 s limit. Each round sleeps in real time for the pool
        // threads and advances the main looper for posted UI work.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // Checked once more after the loop, so running out of rounds fails with this message.
        assertTrue("not done within 30 s", condition.getAsBoolean());
    }

    /** Site id text ("#1") to the background colour of each card shown. */
    private static Map<String, Integer> cardColours(RecyclerView grid) {
        Map<String, Integer> colours = new HashMap<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Children without this view are skipped by the null check.
            View card = grid.getChildAt(i).findViewById(R.id.layout_gridview_item);
            if (card != null) {
                // Keyed by the id text, such as "#1". Each card's background is expected to be a
                // ColorDrawable.
                colours.put(((TextView) card.findViewById(R.id.gridview_site_id)).getText().toString(),
                        ((ColorDrawable) card.getBackground()).getColor());
            }
        }
        return colours;
    }
}
