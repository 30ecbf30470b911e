/*
 * Checks an FTP server by connecting and logging in, then turns the outcome into LogInfo records
 * and display statuses. accessServer times the attempt and stores "1000" with success flag 1, or
 * "1001" with the server reply or exception text and flag 0. getStatus later reads the site's
 * stored status code and request time to build a StatusResult. checkStatusByLogInfo grades a
 * single log entry. Both grading methods report a time at or above mDetailRequestCount as
 * "warning".
 */
package com.telmelio.servermonitorplus.provider;

import android.text.TextUtils;

import com.telmelio.servermonitorplus.activity.EditServerActivity;

import java.io.IOException;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPProtocol extends UpdateStatusAbstractProtocol{

    @Override
    public LogInfo accessServer(SiteInfo siteInfo, int mOutTime, int mRequestCount) {

        // The start time is both the log's create time and the base of the measured duration,
        // which covers connect, login and disconnect.
        long siteStartTime = System.currentTimeMillis();
        // 1000 = logged in, 1001 = error
        int status_code = 1001;
        String log_info = null;
        FTPClient ftp = new FTPClient();
        // The same timeout value bounds the connect and each later socket read.
        ftp.setConnectTimeout(mOutTime);
        ftp.setDefaultTimeout(mOutTime);
        try {
            ftp.connect(siteInfo.getSite_address(), siteInfo.getServer_port());
            int reply = ftp.getReplyCode();

            boolean login = false;
            // Login is tried only when the greeting reply is a 2xx completion and credentials are
            // stored; otherwise login stays false and the server's last reply becomes the log
            // text.
            if (FTPReply.isPositiveCompletion(reply) && !TextUtils.isEmpty(siteInfo.getProtocol_identity())) {

                // The stored identity is JSON, parsed into a User that holds the username and
                // password.
                User user = EditServerActivity.analysisJson(siteInfo.getProtocol_identity());

                login = ftp.login(user.getServer_username(), user.getServer_password());
            }

            if (!login) {
                log_info = ftp.getReplyString();
            } else {
                status_code = 1000;
            }

        } catch (Exception ex) {
            // The exception message becomes the log text.
            log_info = ex.getMessage();
        } finally {
            // The connection is closed on every path.
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        long siteEndTime = System.currentTimeMillis();
        int dur = (int) (siteEndTime - siteStartTime);
        if (status_code == 1000) {

            // Success records carry an empty log text and is_success 1; failures keep the reply or
            // exception message and is_success 0.
            return new LogInfo(0, siteInfo.getId(), String.valueOf(status_code), dur, mRequestCount, siteStartTime, "", 0, "", 1);
        } else {

            return new LogInfo(0, siteInfo.getId(), String.valueOf(status_code), dur, mRequestCount, siteStartTime, log_info, 0, "", 0);
        }
    }

    @Override
    public StatusResult getStatus(SiteInfo siteInfo, List<StatusResult> statusResultList, int mDetailRequestCount) {

        StatusResult status = new StatusResult();
        String sitename = siteInfo.getSite_name();
        String siteId = siteInfo.getId() + "";
        String code = siteInfo.getStatus_code();
        int request_count = siteInfo.getRequest_time();
        int port = siteInfo.getServer_port();

        status.setSiteType("server");
        status.setSiteId("#" + siteId);
        status.setSiteName(sitename);
        status.setIsTitle(String.valueOf("NotTitle"));
        status.setTitleInfo(" ");
        // "1000" means the last login succeeded; e.g. request time 800 with mDetailRequestCount
        // 500 and port 21 gives "warning" and "Port 21 (open) in 800 ms".
        if (!TextUtils.isEmpty(code) && code.equals(String.valueOf(1000))) {

            if (request_count >= mDetailRequestCount) {
                status.setNormal("warning");
            } else {
                status.setNormal("normal");
            }
            status.setStatusString(String.format(String.valueOf("Port %1$s (open) in %2$d ms"), String.valueOf(port), request_count));
        } else if (!TextUtils.isEmpty(code) && code.equals(String.valueOf(1001))) {
            status.setNormal("false");
            status.setStatusString(String.format(String.valueOf("(Error) in %1$d ms"), request_count));
        } else {
            status.setNormal("unknown");
            status.setStatusString(String.valueOf("Unknown"));
        }
        return status;
    }

    @Override
    public String checkStatusByLogInfo(LogInfo log, SiteInfo info, int mDetailRequestCount) {
        int responseTime = log.getRequest_time();
        String status_code = log.getStatus_code();
        int is_success = log.getIs_success();
        // A null code, or code "0" with zero time, counts as no result yet; logs written by
        // accessServer carry "1000" or "1001", so this test does not match them.
        if (status_code == null || (responseTime == 0 && "0".equals(status_code))) {
            return "unknown";
        }
        // After that, the is_success flag alone decides failure, and the duration decides between
        // warning and normal.
        if (is_success == 0) {
            return "false";
        } else {
            if (responseTime >= mDetailRequestCount) {
                return "warning";
            } else {
                return "normal";
            }
        }
    }
}
