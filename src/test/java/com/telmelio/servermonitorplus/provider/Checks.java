package com.telmelio.servermonitorplus.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.util.PublicFunction;
import com.telmelio.servermonitorplus.util.PublicLogFunction;
import com.telmelio.servermonitorplus.util.PublicSiteFunction;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: adds a site row to the app's database and runs one check on it the way "check all
 * now" does for each site (ProtocolFactory, accessServer, PublicFunction.setLog,
 * PublicSiteFunction.updateSiteStatus), with the timeout and retries from the settings.
 */
final class Checks {

    private Checks() {
    }

    static ServerMonitorPlus app() {
        return (ServerMonitorPlus) RuntimeEnvironment.getApplication();
    }

    /** Inserts a monitored, not yet checked server or website row and returns it as stored. */
    static SiteInfo site(String type, String address, int port, String statusCodes, String content,
                         String identity) {
        long now = System.currentTimeMillis();
        SiteInfo site = new SiteInfo(0, type + " " + address, address, !type.startsWith("HTTP"), type, port,
                5, true, statusCodes, 0, now, now, false, false, "", 0, 0, "0", 2, -1, content, identity,
                0, 0, 0, "");
        return row((int) app().mDateBaseAdapter.insertSite(site));
    }

    static SiteInfo row(int id) {
        return PublicSiteFunction.getLatestSiteInfo(id, app());
    }

    /**
     * Checks the site and returns its status word ("normal", "false", ...) as the app shows it
     * from the site row afterwards; also asserts that the new log row and the site row agree.
     */
    static String check(SiteInfo site) {
        ServerMonitorPlus app = app();
        SharedPreferences sp = app.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
        int timeout = sp.getInt("connection_timeout_data", 30000);
        int retry = sp.getInt("reconnect_tries_data", 0);

        UpdateStatusAbstractProtocol protocol = ProtocolFactory.getProtocolEntity(site.getPort_type());
        LogInfo log = protocol.accessServer(site, timeout, retry);
        PublicFunction.setLog(app.mDateBaseAdapter, log.getCreate_time(), log);
        PublicSiteFunction.updateSiteStatus(site, PublicSiteFunction.judgeStatusCode(
                protocol.checkStatusByLogInfo(log, site, timeout)), log.getCreate_time(),
                PublicSiteFunction.getInterval(sp), app);

        SiteInfo after = row(site.getId());
        String status = protocol.getStatus(after, null, timeout).isNormal();
        LogInfo logged = lastLog(site.getId());
        assertEquals(log.getCreate_time(), logged.getCreate_time());
        assertEquals(after.getStatus_code(), logged.getStatus_code());
        assertEquals(after.isIs_success() ? 1 : 0, logged.getIs_success());
        return status;
    }

    static LogInfo lastLog(int siteId) {
        return PublicLogFunction.getLatestLogInfo(siteId, app().mDateBaseAdapter);
    }
}
