/*
 * Talks over real HTTP to the server that RemoteAddActivity runs on WebServer.REMOTE_PORT. The
 * first test fetches the page, lists sites, adds a server and a website, updates and deletes the
 * website and downloads the database, checking each step against the app's database. The second
 * test checks that the port closes once the screen is destroyed after a pause and resume.
 * waitForServer polls the port before any request, get demands status 200, and site encodes a site
 * the way the page sends one.
 */
package com.telmelio.servermonitorplus.activity;

import android.database.Cursor;

import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.webserver.WebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteAddActivityTest {

    @Test
    public void browserListsAddsUpdatesAndDeletesSitesAndDownloadsTheDatabase() throws Exception {
        ServerMonitorPlus app = (ServerMonitorPlus) RuntimeEnvironment.getApplication();
        ActivityController<RemoteAddActivity> screen = Robolectric.buildActivity(RemoteAddActivity.class).setup();
        try {
            waitForServer();
            assertTrue(text(get("/")).contains("display_origin_data")); // the page, from assets/www

            // display_origin_data on its own lists the stored sites without changing them, and
            // Google DNS is among the servers.
            assertTrue(text(get("/data?type=server&display_origin_data")).contains("\"SiteName\":\"Google DNS\""));
            // The website count before the add is kept so it can be compared after the add and
            // after the delete.
            int websites = new JSONArray(text(get("/data?type=website&display_origin_data"))).length();
            // Id -1 adds a new server. The reply lists all servers with the new one last.
            JSONArray servers = new JSONArray(text(get("/data?type=server&" + site(-1, "Short", "db1", "1000/0"))));
            assertEquals("db1", servers.getJSONObject(servers.length() - 1).getString("SiteAddress"));

            JSONArray listed = new JSONArray(text(get("/data?type=website&"
                    + site(-1, "Local web", "http://127.0.0.1:9/", "200"))));
            assertEquals(websites + 1, listed.length());
            JSONObject added = listed.getJSONObject(listed.length() - 1);
            assertEquals("Local web", added.getString("SiteName"));
            // The id the database gave the new site is read from the list and reused for the
            // update and the delete.
            int id = added.getInt("SiteId");
            SiteInfo row = row(app, id);
            assertEquals("http://127.0.0.1:9/", row.getSite_address());
            assertEquals("HTTP", row.getPort_type());

            get("/data?type=website&" + site(id, "Local tls", "https://127.0.0.1:9/", "200/301"));
            row = row(app, id);
            assertEquals("Local tls", row.getSite_name());
            assertEquals("HTTPS", row.getPort_type());
            assertEquals("200/301", row.getStatus_codes());

            // Sending the id followed by delete removes the site, and the list returns to its
            // earlier count.
            listed = new JSONArray(text(get("/data?type=website&" + id + "&delete")));
            assertEquals(websites, listed.length());
            assertNull(row(app, id));

            byte[] db = get("/data?download_db");
            // The download must equal the database file byte for byte. Its first 15 bytes are the
            // text of the SQLite file header.
            assertArrayEquals(java.nio.file.Files.readAllBytes(app.getDatabasePath("ServerMonitor.db").toPath()), db);
            assertEquals("SQLite format 3", new String(Arrays.copyOf(db, 15), StandardCharsets.US_ASCII));
        } finally {
            // The screen is torn down in finally, so this runs even when an assertion fails.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void serverStopsWithItsScreenAfterAPauseAndResume() throws Exception {
        ActivityController<RemoteAddActivity> screen = Robolectric.buildActivity(RemoteAddActivity.class).setup();
        waitForServer();
        // The extra pause and resume come before the final teardown.
        screen.pause().resume().pause().stop().destroy();
        Thread.sleep(1000); // time for a server thread the resume may have started
        // A refused connection shows that nothing listens on the port any more.
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", WebServer.REMOTE_PORT).close());
    }

    /** A site as the page sends it: one JSON object of parallel arrays, as the query's only key. */
    private static String site(int id, String name, String address, String codes) throws Exception {
        // Each field is a one-element array, with Port fixed at 80 and SitePortType at HTTP.
        // URL-encoding lets the JSON text stand on its own as the query's key.
        JSONObject site = new JSONObject()
                .put("SiteId", new JSONArray().put(id))
                .put("SiteName", new JSONArray().put(name))
                .put("SiteAddress", new JSONArray().put(address))
                .put("Port", new JSONArray().put(80))
                .put("StatusCodes", new JSONArray().put(codes))
                .put("SitePortType", new JSONArray().put("HTTP"));
        return URLEncoder.encode(site.toString(), "UTF-8");
    }

    private static SiteInfo row(ServerMonitorPlus app, int id) {
        // Walks the website rows looking for the id, and returns null when it is absent, as after
        // the delete.
        try (Cursor cursor = app.mDateBaseAdapter.getAllWebSite()) {
            while (cursor.moveToNext()) {
                SiteInfo site = new SiteInfo(cursor);
                if (site.getId() == id) {
                    return site;
                }
            }
        }
        return null;
    }

    private static void waitForServer() throws InterruptedException {
        // Tries up to 100 times, 100 ms apart (about ten seconds), because the port may not accept
        // connections yet when setup returns.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", WebServer.REMOTE_PORT)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("WebServer did not start");
    }

    private static byte[] get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://127.0.0.1:" + WebServer.REMOTE_PORT + path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
