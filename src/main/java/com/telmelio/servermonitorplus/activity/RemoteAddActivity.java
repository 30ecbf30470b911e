/*
 * Turns the device into a local web endpoint through which sites are listed, added, updated and
 * deleted from another machine. On resume, the activity keeps the screen on and starts a WebServer
 * on a background thread, and it shows the link as the phone's IP address followed by port 6678.
 * The server calls back through OnResponseListener: initDataResponse returns JSON built by
 * getAllData, updateSiteResponse parses incoming JSON to update or insert rows, deleteSiteResponse
 * removes a row and getDatabaseFile streams the database file. All database work goes through the
 * application object's mDateBaseAdapter, and onStop stops the server and clears the keep-screen-on
 * flag.
 */
package com.telmelio.servermonitorplus.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.fragment.MonitoringFragment;
import com.telmelio.servermonitorplus.provider.DataCenter;
import com.telmelio.servermonitorplus.provider.RemoteSiteInfo;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.util.PhoneInfo;
import com.telmelio.servermonitorplus.util.PublicFunction;
import com.telmelio.webserver.WebServer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemoteAddActivity extends AppCompatActivity implements
        WebServer.OnResponseListener {

    private Toolbar mToolbar;
    private TextView mLinkInfo;

    /**
     * Application object cast from getApplicationContext; every callback uses its mDateBaseAdapter
     * to reach the database.
     */
    private ServerMonitorPlus mServerMonitor;

    /**
     * Assigned on the worker thread in openWebServer and stays null until that thread has run.
     */
    private WebServer mWebServer;

    private static final int REQUEST_CODE_SERVER = 1;
    private static final int REQUEST_CODE_WEBSITE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_add);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mServerMonitor = (ServerMonitorPlus) getApplicationContext();
        setSupportActionBar(mToolbar);
        mLinkInfo = (TextView) findViewById(R.id.textview);
        initialInfo();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop clears this flag again.
        keepScreenOn();
        openWebServer();
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initialInfo() {
        String prefix = " ";
        // Builds the link from the address PhoneInfo reports plus the fixed port 6678, placed into
        // the open_link format string; the refresh menu item calls this method again.
        String info = String.format(getString(R.string.open_link),
                (PhoneInfo.getIPAddress(true)) + ":6678");
        String results = prefix + info;
        mLinkInfo.setText(results);
    }

    private void openWebServer() {
        // A second server is not started while one is still running; once onStop has stopped it,
        // the next onResume creates a new one.
        if ((mWebServer != null) && (mWebServer.isAlive()))
            return;
        // openServer runs off the main thread; an IOException from it is only printed, which
        // leaves the activity with no running server.
        new Thread(() -> {
            mWebServer = new WebServer(RemoteAddActivity.this);
            mWebServer.setOnResponseListener(RemoteAddActivity.this);
            try {
                mWebServer.openServer();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void initDataResponse(int requestCode) {
        // The request code picks servers (1) or websites (2) in getAllData, and the resulting JSON
        // is handed back to the server.
        mWebServer.setData(getAllData(requestCode));
    }

    @Override
    public void updateSiteResponse(String actionCode, String jsonObject) {
        // Each entry is matched by its site id: an existing row is updated, and a missing one is
        // inserted under a newly allocated id.
        List<RemoteSiteInfo> siteList = PublicFunction.getRemoteSiteInfoList(jsonObject);

        Iterator<RemoteSiteInfo> siteListIt = siteList.iterator();
        while (siteListIt.hasNext()) {

            RemoteSiteInfo siteData = siteListIt.next();


            int siteId = siteData.getSiteId();
            String siteName = siteData.getSiteName();
            String siteAddress = siteData.getSiteAddress();
            int sitePort = siteData.getPort();
            String statusCodes = siteData.getStatusCodes();
            char c = siteAddress.length() > 4 ? siteAddress.charAt(4) : ' ';
            String protocol_content = "HTTP";
            if (c == 's' || c == 'S')
                protocol_content = "HTTPS";

            Cursor cursor = mServerMonitor.mDateBaseAdapter.getSiteById(siteId);
            // A null cursor stops the whole loop, so the remaining entries in the list are not
            // processed.
            if (cursor == null)
                break;

            if (cursor.getCount() > 0) {
                // update
                cursor.moveToFirst();
                // Website updates pass the inferred protocol, and server updates pass null in its
                // place.
                if (actionCode.equals("website")) {
                    mServerMonitor.mDateBaseAdapter.updateBasicSiteInfoById(siteId, siteName, siteAddress, sitePort, statusCodes, protocol_content);
                } else {
                    mServerMonitor.mDateBaseAdapter.updateBasicSiteInfoById(siteId, siteName, siteAddress, sitePort, statusCodes, null);

                }
            } else {
                // add
                // get max int for site_id
                int maxIdOk = 0;
                Cursor cursor_maxId = mServerMonitor.mDateBaseAdapter.getMaxSiteId();
                if (cursor_maxId == null)
                    break;

                if (cursor_maxId.getCount() > 0) {
                    cursor_maxId.moveToFirst();
                    // The new id is one above the current maximum, so a maximum of 7 gives 8, and
                    // the incoming siteId is not reused for inserts; if the query returns no row,
                    // the id stays 0.
                    maxIdOk = cursor_maxId.getInt(0) + 1;
                }
                cursor_maxId.close();

                SiteInfo siteInfo = null;
                long currentTime = System.currentTimeMillis();
                // Servers are stored with port type ICMP and the fourth argument true, and only
                // they carry the JSON credential template string; websites get the inferred
                // protocol and false. Any other action code leaves siteInfo null when it reaches
                // the insert.
                if (actionCode.equals("server")) {
                    siteInfo = new SiteInfo(
                            maxIdOk, siteName, siteAddress, true, "ICMP", sitePort,
                            5, true, statusCodes, 0,
                            currentTime, currentTime, false, false,
                            "0", 0, 0, "2", 2,
                            -1, "\"{\"server_password\":\"\",\"server_username\":\"\" }\"", 0, 0, 0, "");

                } else if (actionCode.equals("website")) {
                    siteInfo = new SiteInfo(
                            maxIdOk, siteName, siteAddress, false, protocol_content, sitePort,
                            5, true, statusCodes, 0,
                            currentTime, currentTime, false, false,
                            "0", 0, 0, "2", 2,
                            -1, "", 0, 0, 0, "");

                }
                mServerMonitor.mDateBaseAdapter.insertSiteByManully(siteInfo);

            }
            // The site cursor is closed once per entry, after either branch.
            cursor.close();
        }

    }

    @Override
    public void deleteSiteResponse(int site_id) {
        // Removes the row whose id the remote client sent.
        mServerMonitor.mDateBaseAdapter.deleteSiteById(site_id);
    }

    @Override
    public InputStream getDatabaseFile() {
        FileInputStream fisData = null;
        try {
            // The caller receives an open stream on the database file and has to close it; if the
            // file is missing, the exception is printed and null is returned.
            fisData = new FileInputStream(DataCenter.getDBInData());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fisData;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.remote, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Going home cancels and clears the monitoring fragment's static countdown timer
                // and task, then opens ServerMonitorPlusActivity and finishes this activity.
                if (MonitoringFragment.mCountDownTimer != null) {
                    MonitoringFragment.mCountDownTimer.cancel();
                    MonitoringFragment.mCountDownTimer = null;
                }
                if (MonitoringFragment.mCountDownTask != null) {
                    MonitoringFragment.mCountDownTask.cancel();
                    MonitoringFragment.mCountDownTask = null;
                }
                startActivity(new Intent(RemoteAddActivity.this,
                        ServerMonitorPlusActivity.class));
                finish();
                break;
            case R.id.remote_refersh:
                // Refresh only rebuilds the link text; the server keeps running.
                initialInfo();
                break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here pairs with starting in onResume, so the server runs while this screen is
        // in the foreground.
        if ((mWebServer != null) && (mWebServer.isAlive()))
            mWebServer.stop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    // 1 = servers, 2 = websites; returns the sites as JSON
    private String getAllData(int getData) {
        ServerMonitorPlus serverMonitor = (ServerMonitorPlus) getApplicationContext();
        // Any code other than 1 or 2 leaves the cursor null, which gives an empty list and the
        // JSON "[]".
        Cursor cursor = null;
        // get all site's information
        if (getData == 1)
            cursor = serverMonitor.mDateBaseAdapter.getAllServer();
        else if (getData == 2)
            cursor = serverMonitor.mDateBaseAdapter.getAllWebSite();

        List<SiteInfo> mSiteInfoList = new ArrayList<SiteInfo>();

        if (cursor != null) {
            // Each row becomes a SiteInfo, and the cursor is closed after the walk.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                    .moveToNext()) {
                SiteInfo siteInfo = new SiteInfo(cursor);
                mSiteInfoList.add(siteInfo);
            }
            cursor.close();
        }

        // create sitelist
        List<RemoteSiteInfo> siteDataList = new ArrayList<RemoteSiteInfo>();
        Iterator<SiteInfo> siteDataListIt = mSiteInfoList.iterator();
        while (siteDataListIt.hasNext()) {
            SiteInfo siteData = siteDataListIt.next();

            int id = siteData.getId();
            String site_name = siteData.getSite_name();
            String site_address = siteData.getSite_address();
            boolean is_server = siteData.isIs_server();
            String port_type = siteData.getPort_type();
            // Websites are sent with port 80 whatever their stored port, and servers with status
            // codes "0"; a server on port 22 keeps 22, but its status codes become "0".
            int server_port = 80;
            if (is_server)
                server_port = siteData.getServer_port();
            int monitor_interval = siteData.getMonitor_interval();
            boolean is_monitoring = siteData.isIs_monitoring();
            String status_codes = "0";
            if (!is_server)
                status_codes = siteData.getStatus_codes();
            long next_request_time = siteData.getNext_request_time();
            long create_time = siteData.getCreate_time();
            long update_time = siteData.getUpdate_time();
            boolean is_success = siteData.isIs_success();
            boolean precheck = siteData.isPrecheck();
            String other2 = siteData.getOther2();
            int position = siteData.getPosition();
            int request_time = siteData.getRequest_time();
            String status_code = siteData.getStatus_code();
            int priority_code = siteData.getPriority_code();
            int category_code = siteData.getCategory_code();
            String protocol_content = siteData.getProtocol_content();
            String protocol_identity = siteData.getProtocol_identity();
            long last_request_start_time = siteData.getLast_request_start_time();
            int last_status = siteData.getLast_status();
            long status_start_time = siteData.getStatus_start_time();

            // The remaining fields are copied one-to-one into the RemoteSiteInfo that gets
            // serialized.
            RemoteSiteInfo siteLite = new RemoteSiteInfo(
                    id,
                    site_name,
                    site_address,
                    is_server,
                    port_type,
                    server_port,
                    monitor_interval,
                    is_monitoring,
                    status_codes,
                    next_request_time,
                    create_time,
                    update_time,
                    is_success,
                    precheck,
                    other2,
                    position,
                    request_time,
                    status_code,
                    priority_code,
                    category_code,
                    protocol_content,
                    protocol_identity,
                    last_request_start_time,
                    last_status,
                    status_start_time
            );
            siteDataList.add(siteLite);
        }

        // Gson turns the list into a JSON array for the web server.
        Gson gson = new Gson();
        String jsonData = gson.toJson(siteDataList);
        return jsonData;


    }

    private void setServerMonitor(ServerMonitorPlus serverMonitor) {
        mServerMonitor = serverMonitor;
    }

}
