/*
 * Tests the report-server configuration screen under Robolectric against a local ReportServer,
 * which is started on a free port before each test and stopped after it. Each test drives the
 * screen the way a user would: it types an address, taps Test, picks the upload interval, and
 * saves from the menu. It then checks the upload window kept in the "send_error_pref" preferences,
 * the SendErrorService intents that were started, the JSON the server received, and the alarm that
 * starts the next upload. The connection answer and the upload do not appear after a single looper
 * idle, so waitUntil polls for them.
 */
package com.telmelio.servermonitorplus.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telmelio.reportserver.ReportServer;
import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.receiver.RestartUploadReceiver;
import com.telmelio.servermonitorplus.service.SendErrorService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportServerConfigurationActivityTest {
    private final ServerMonitorPlus app = (ServerMonitorPlus) RuntimeEnvironment.getApplication();
    /**
     * This preferences file holds the upload window bounds, time_of_start_upload_error and
     * time_of_end_upload_error, in epoch milliseconds, along with upload_error_data_interval.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("send_error_pref", Context.MODE_PRIVATE);
    private ReportServer reportServer;
    private ActivityController<ReportServerConfigurationActivity> controller;
    private ReportServerConfigurationActivity screen;

    @Before
    public void startReportServerAndScreen() throws Exception {
        // Port 0 lets the server take any free port; getPort gives the real one for the address
        // typed into the screen.
        reportServer = new ReportServer(0, null);
        reportServer.start();
        // setup() takes the activity through create, start and resume, so its views and options
        // menu exist before any test touches them.
        controller = Robolectric.buildActivity(ReportServerConfigurationActivity.class).setup();
        screen = controller.get();
    }

    @After
    public void stopReportServer() {
        reportServer.stop();
    }

    @Test
    public void uploadSendsTheErrorRowsOfTheWindowAndSuccessMovesTheWindowOn() throws Exception {
        long now = System.currentTimeMillis();
        // site 3, the seeded "Google DNS" (accepted codes 1000/0): one old error, two recent ones
        app.mDateBaseAdapter.insertLog(new LogInfo(0, 3, "-1", 11, 1, now - 3_600_000, "old error", 0, "", 0));
        // The two rows 40,000 and 20,000 ms back fall inside the two-minute window that ends near
        // now. The row 3,600,000 ms back lies before that window, so only these two should reach
        // the server.
        app.mDateBaseAdapter.insertLog(new LogInfo(0, 3, "-1", 12, 1, now - 40_000, "error one", 0, "", 0));
        app.mDateBaseAdapter.insertLog(new LogInfo(0, 3, "-2", 13, 1, now - 20_000, "error two", 0, "", 0));

        assertEquals(app.getString(R.string.server_configuration_is_ok),
                testConnection("127.0.0.1:" + reportServer.getPort()));
        ((CheckBox) screen.findViewById(R.id.is_start_upload_error_checkBox)).setChecked(true);
        screen.findViewById(R.id.pick_time_btn).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to 0 hours 2 minutes, which is 120,000 ms, the window width checked by
        // the start and end keys below.
        picker.updateTime(0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving with the upload box checked answers with start_uploading once the server is
        // reachable.
        shadowOf(screen).clickMenuItem(R.id.save_upload_btn);
        assertEquals(app.getString(R.string.start_uploading), answerShown());

        long end = prefs.getLong("time_of_end_upload_error", 0);
        assertEquals(end - 120_000, prefs.getLong("time_of_start_upload_error", 0));
        // the site is checked again after the window's end; its errors in the window still count
        app.mDateBaseAdapter.insertLog(new LogInfo(0, 3, "0", 14, 1, end + 1_000, "later check", 0, "", 0));
        // startedUploadService returns the intent that the save queued, and the test runs the
        // service with it directly.
        Intent upload = startedUploadService();
        Robolectric.buildService(SendErrorService.class, upload).create().startCommand(0, 1);
        // A successful upload moves the window on. If the old end was E, the new start is E + 1
        // and the new end is E + 1 + 120,000, as checked next.
        waitUntil(() -> prefs.getLong("time_of_start_upload_error", 0) == end + 1);
        assertEquals(end + 1 + 120_000, prefs.getLong("time_of_end_upload_error", 0));

        assertEquals(1, reportServer.getReports().size());
        // The server keeps each report as a JSON string; its ErrorInfos array lists the rows in
        // time order, each with logRecord, statusCode and siteName.
        JSONArray rows = new JSONObject(reportServer.getReports().get(0)).getJSONArray("ErrorInfos");
        assertEquals(2, rows.length());
        assertEquals("error one", rows.getJSONObject(0).getString("logRecord"));
        assertEquals("error two", rows.getJSONObject(1).getString("logRecord"));
        assertEquals("-2", rows.getJSONObject(1).getString("statusCode"));
        assertEquals("Google DNS", rows.getJSONObject(1).getString("siteName"));

        // the next upload is due after the interval: the alarm wakes RestartUploadReceiver, which starts it
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next alarm may be set only after the upload finishes, so the test waits for it
        // instead of reading it at once.
        waitUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(RestartUploadReceiver.class.getName(),
                shadowOf(alarm).getSavedIntent().getComponent().getClassName());
        // Sending the PendingIntent delivers the broadcast, and idling the main looper runs
        // RestartUploadReceiver, which queues a new SendErrorService start.
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(startedUploadService());

        // Pausing and resuming makes the screen read the last upload time again. The label shows
        // the new window start, E + 1, formatted as yyyy-MM-dd HH:mm.
        controller.pause().resume();
        assertEquals(app.getString(R.string.last_report_time) + " "
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(end + 1)),
                ((TextView) screen.findViewById(R.id.last_upload_textView)).getText().toString());
    }

    @Test
    public void failedConnectionTestLeavesUploadingOff() throws Exception {
        assertEquals(app.getString(R.string.server_configuration_is_ok),
                testConnection("127.0.0.1:" + reportServer.getPort())); // an earlier server answered
        int closedPort;
        // A ServerSocket bound to port 0 and closed by try-with-resources leaves a loopback port
        // with no listener, so the connection test is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(app.getString(R.string.server_configuration_is_unavailable),
                testConnection("127.0.0.1:" + closedPort));

        ((CheckBox) screen.findViewById(R.id.is_start_upload_error_checkBox)).setChecked(true);
        // Saving with upload checked tests the same address again; the failure shows
        // server_configuration_is_unavailable and starts no service.
        shadowOf(screen).clickMenuItem(R.id.save_upload_btn);
        assertEquals(app.getString(R.string.server_configuration_is_unavailable), answerShown());
        assertNull(startedUploadService());
    }

    @Test
    public void savingWithUploadTestsTheServerBeforeUploading() throws Exception {
        ((EditText) screen.findViewById(R.id.ip_address_editText)).setText("127.0.0.1:" + reportServer.getPort());
        ((CheckBox) screen.findViewById(R.id.is_start_upload_error_checkBox)).setChecked(true);
        // Saving alone, with no earlier tap on Test, checks the typed address and starts uploading
        // when it answers.
        shadowOf(screen).clickMenuItem(R.id.save_upload_btn);
        assertEquals(app.getString(R.string.start_uploading), answerShown());
        assertNotNull(startedUploadService());
    }

    @Test
    public void reopenedScreenSavesTheSavedInterval() {
        screen.findViewById(R.id.pick_time_btn).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to 0 hours 1 minute, which is stored as 60 in
        // upload_error_data_interval, in seconds rather than milliseconds.
        picker.updateTime(0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(screen).clickMenuItem(R.id.save_upload_btn);

        ReportServerConfigurationActivity reopened = Robolectric.buildActivity(ReportServerConfigurationActivity.class).setup().get();
        // The reopened screen is saved without touching the picker, so it must write back the 60
        // it loaded and not a default.
        shadowOf(reopened).clickMenuItem(R.id.save_upload_btn);
        assertEquals(60, prefs.getInt("upload_error_data_interval", 0));
    }

    /** Types the address, taps Test, waits for the answer and returns what it says. */
    private String testConnection(String address) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.ip_address_editText)).setText(address);
        screen.findViewById(R.id.test_btn).performClick();
        String shown = answerShown();
        // Dismissing the dialog makes the next answerShown wait for a new showing dialog instead
        // of reading this one again.
        ShadowDialog.getLatestDialog().dismiss();
        return shown;
    }

    /** Waits until the answer dialog of a connection test shows and returns its message. */
    private static String answerShown() throws InterruptedException {
        // The condition needs both checks: the latest dialog must be an AlertDialog, not the time
        // picker, and it must be showing, not one already dismissed.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /**
     * Drains the application's queue of started services, skipping any other service, and returns
     * the first SendErrorService intent, or null when none is queued. Each call consumes what it
     * reads, so a later call sees only services started since.
     */
    private Intent startedUploadService() {
        Application application = app;
        for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
            if (SendErrorService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Each round idles the main looper, so posted UI work runs before the check, then sleeps 50
     * ms. 200 rounds allow about 10 seconds before AssertionError.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
