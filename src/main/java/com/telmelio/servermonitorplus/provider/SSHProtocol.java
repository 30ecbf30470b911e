/*
 * Checks an SSH server by opening a JSch session with credentials parsed from the site's protocol
 * identity, timing only the connect call. It logs 1000 when connected, 0 when connect returns
 * without a session, or 1001 with the JSch message on a JSchException. getStatus shows stored
 * codes 1000 and 1001 as open and error, and anything else as unknown. checkStatusByLogInfo
 * classifies a log entry by its success flag and the slow threshold.
 */
package com.telmelio.servermonitorplus.provider;

import android.text.TextUtils;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.telmelio.servermonitorplus.activity.EditServerActivity;

import java.util.List;
import java.util.Properties;

public class SSHProtocol extends UpdateStatusAbstractProtocol {

    @Override
    public LogInfo accessServer(SiteInfo info, int test_connection_timeout, int priority) {

        long start, duration, end;
        String msg;
        int mStatusCode;

        start = System.currentTimeMillis(); // Start the clock

        try {

            JSch jsch = new JSch();
            // Without a stored identity the default User is used, so the username and password are
            // whatever a new User holds.
            User user = new User();
            if(!TextUtils.isEmpty(info.getProtocol_identity()))
                user = EditServerActivity.analysisJson(info.getProtocol_identity());
            Session session = jsch.getSession(user.getServer_username(), info.getSite_address(), info.getServer_port());
            session.setPassword(user.getServer_password());

            Properties config = new Properties();
            // With StrictHostKeyChecking set to no, JSch does not reject a host whose key is
            // missing from known hosts, so the first contact with a server can succeed.
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);
            // Restarting the clock here keeps credential parsing and session setup out of the
            // measured time. If getSession throws first, the catch measures from the earlier start
            // instead.
            start = System.currentTimeMillis(); // Start the clock, after have config
            session.connect(test_connection_timeout);
            end = System.currentTimeMillis();
            duration = end-start;
            boolean success = session.isConnected();
            // Disconnecting right after the check means no session stays open between runs.
            session.disconnect();
            if(success)
                mStatusCode = 1000;
            else
                mStatusCode = 0;
            msg = "";

        } catch (JSchException e) {
            // Only JSchException is caught; any other exception, for example one from parsing the
            // identity, leaves the method with no log entry.
            end = System.currentTimeMillis();
            duration = end - start;
            msg = e.getMessage();
            mStatusCode = 1001;
        }

        LogInfo logInfo;

        if(mStatusCode == 1000)
        {
            logInfo = new LogInfo(0,info.getId(),String.valueOf(mStatusCode),(int)duration,0,start,"",0,"", 1);
        }else
        {
            logInfo = new LogInfo(0,info.getId(),String.valueOf(mStatusCode),(int)duration,0,start,msg,0,"", 0);
        }

        return logInfo;
    }

    @Override
    public StatusResult getStatus(SiteInfo info, List<StatusResult> resultList, int request_api_slow_setting) {

        StatusResult result = new StatusResult();

        String site_name = info.getSite_name();
        String site_status_code = info.getStatus_code();
        String site_id = ""+info.getId();
        int request_time = info.getRequest_time();
        int server_port   = info.getServer_port();

        result.setSiteType("server");
        result.setSiteId("#"+site_id);
        result.setSiteName(site_name);
        result.setIsTitle(String.valueOf("NotTitle"));
        result.setTitleInfo(" ");

        // Code 0, from a session that returned without connecting, shows as Unknown rather than as
        // an error.
        if(!TextUtils.isEmpty(site_status_code) && site_status_code.equals(String.valueOf(1000)))
        {
            if(request_time>=request_api_slow_setting)
                result.setNormal("warning");
            else
                result.setNormal("normal");

            result.setStatusString(String.format(String.valueOf("Port %1$s (open) in %2$d ms"), String.valueOf(server_port), request_time));
        }
        else if(!TextUtils.isEmpty(site_status_code) && site_status_code.equals(String.valueOf(1001)))
        {
            result.setNormal("false");
            result.setStatusString(String.format(String.valueOf("(Error) in %1$d ms"), request_time));
        }
        else {
            result.setNormal("unknown");
            result.setStatusString(String.valueOf("Unknown"));
        }

        return result;
    }

    @Override
    public String checkStatusByLogInfo(LogInfo logInfo, SiteInfo siteInfo, int request_api_slow) {
        int responseTime = logInfo.getRequest_time();
        String code = logInfo.getStatus_code();
        int is_success = logInfo.getIs_success();
        String status;
        if (code == null || (responseTime == 0 && "0".equals(code))) {
            status = "unknown";
        } else  if (is_success == 0) {
            status = "false";
        } else if (responseTime >= request_api_slow) {
            status = "warning";
        } else {
            status = "normal";
        }
        return status;
    }
}
