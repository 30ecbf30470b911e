/*
 * Checks a TCP port by delegating to ServerPing.testPort and re-wrapping the outcome in a LogInfo
 * for this site, timed here around the whole call. A ping status code of "1000" is success;
 * anything else is a failure that carries the ping's log record as error text. getStatus and
 * checkStatusByLogInfo turn stored codes and log entries into display states.
 */
package com.telmelio.servermonitorplus.provider;

import android.text.TextUtils;

import com.telmelio.servermonitorplus.util.ServerPing;

import java.util.List;

public class SOCKETProtocol extends UpdateStatusAbstractProtocol {

    @Override
    public LogInfo accessServer(SiteInfo info, int test_connection_timeout, int priority) {

        long start, duration, end;

        start = System.currentTimeMillis(); // Start the clock

        LogInfo logInfo1 = ServerPing.testPort(info.getSite_address(),info.getServer_port(),test_connection_timeout,priority);

        end = System.currentTimeMillis();
        // The ping's own request time is not reused, so this duration also includes any overhead
        // inside testPort.
        duration = end-start;

        LogInfo logInfo;

        // Compared as a string, so a null status code from the ping goes to the failure branch.
        if("1000".equals(logInfo1.getStatus_code()))
        {
            logInfo = new LogInfo(0,info.getId(),String.valueOf(logInfo1.getStatus_code()),(int)duration,priority,start,"",0,"",1);
        }else
        {
            logInfo = new LogInfo(0,info.getId(),String.valueOf(logInfo1.getStatus_code()),(int)duration,priority,start,logInfo1.getLog_record(),0,"",0);
        }

        return logInfo;
    }

    @Override
    public StatusResult getStatus(SiteInfo info, List<StatusResult> resultList, int request_api_slow_setting) {

        StatusResult result = new StatusResult();

        String site_name = info.getSite_name();
        String site_id = ""+info.getId();
        String site_status_code = info.getStatus_code();
        int request_time = info.getRequest_time();
        int server_port   = info.getServer_port();

        result.setSiteType("server");
        result.setSiteId("#"+site_id);
        result.setSiteName(site_name);
        result.setIsTitle(String.valueOf("NotTitle"));
        result.setTitleInfo(" ");

        // Only "1000" shows as open and only "1001" as error. An empty, null or any other code,
        // such as "0", shows Unknown whatever the request time.
        if(!TextUtils.isEmpty(site_status_code) && site_status_code.equals(String.valueOf(1000)))
        {
            // A time equal to the threshold already counts as warning.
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
        }else {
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
        // Same classification as the SMTP and SSH protocols: unknown is checked before the success
        // flag, then the slow threshold.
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
