package com.telmelio.servermonitorplus.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.SettingsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the background-monitoring tests: a loopback HTTP answer, the seeded sites pointed at
 * it, and a job run the way the app schedules it.
 */
public final class MonitorJobs {

    /** Answers every request on 127.0.0.1 with {@code code} after 20 ms, so a check takes time. */
    public static final class Http implements Closeable {
        public volatile int code;
        private final ServerSocket server;

        public Http(int code) throws IOException {
            this.code = code;
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
                        Thread.sleep(20);
                        OutputStream out = socket.getOutputStream();
                        out.write(("HTTP/1.1 " + this.code + " X\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok").getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                    } catch (Exception ignored) {
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        public int port() {
            return server.getLocalPort();
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }

    public static ServerMonitorPlus app() {
        return (ServerMonitorPlus) RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
    }

    /**
     * Points the seeded sites 1-3 at the loopback answer with priorities high, normal, low, and
     * the seeded pre-check site (4) at its listening port, all through the site rows.
     */
    public static void pointSitesAt(Http http) {
        String url = "http://127.0.0.1:" + http.port() + "/";
        for (int id = 1; id <= 3; id++) {
            app().mDateBaseAdapter.updateBasicSiteInfoById(id, "Site " + id, url, 80, "200", "HTTP");
            app().mDateBaseAdapter.updatePriorityById(id, 4 - id);
        }
        app().mDateBaseAdapter.updateBasicSiteInfoById(4, "Pre-check", "127.0.0.1", http.port(), "1000/0", "SOCKET");
        // the whole day is the active window (the app's default ends at 23:59:00)
        prefs().edit().putInt("high_priority_request_period_end_time_data", 86399)
                .putInt("normal_priority_request_period_end_time_data", 86399)
                .putInt("low_priority_request_period_end_time_data", 86399).commit();
    }

    /** Starts MonitorForegroundService as Application.onCreate asked, which schedules the jobs. */
    public static ServiceController<MonitorForegroundService> startForegroundService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        return Robolectric.buildService(MonitorForegroundService.class, intent).create().startCommand(0, 1);
    }

    /** Runs the scheduled job once, the way the system starts it, and waits until it finishes. */
    public static void runJob(int jobId) throws Exception {
        JobInfo info = app().getSystemService(JobScheduler.class).getPendingJob(jobId);
        Class<? extends JobService> type = Class.forName(info.getService().getClassName()).asSubclass(JobService.class);
        JobService service = Robolectric.buildService(type).create().get();
        JobParameters params = new JobParameters(null, null, jobId, info.getExtras(), null, null, 0,
                false, false, false, null, null, null);
        service.onStartJob(params);
        waitFor(() -> shadowOf(service).getIsJobFinished());
        service.onStopJob(params);
    }

    /** Lets the main looper run until {@code condition} holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Log rows of a site written after {@code since}. */
    public static int logRows(int siteId, long since) {
        try (Cursor cursor = app().mDateBaseAdapter.getLogByTime(siteId, since)) {
            return cursor.getCount();
        }
    }

    private MonitorJobs() {
    }
}
