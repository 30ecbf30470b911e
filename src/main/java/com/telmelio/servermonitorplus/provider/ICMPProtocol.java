/*
 * Checks a host by ping through ServerPing and maps the outcome into LogInfo records and display
 * statuses. accessServer stores the ping's status code, where "0" means success, together with the
 * wall-clock duration. getStatus reads the site's stored code and request time to build a
 * StatusResult. checkStatusByLogInfo grades one log entry against the mDetailRequestCount
 * threshold.
 */
package com.telmelio.servermonitorplus.provider;

import com.telmelio.servermonitorplus.util.ServerPing;

import java.util.List;

public class ICMPProtocol extends UpdateStatusAbstractProtocol{

    @Override
    public LogInfo accessServer(SiteInfo siteInfo, int mOutTime, int mRequestCount) {

        long siteStartTime = System.currentTimeMillis();

        // From the returned LogInfo only the status code and, on failure, the log text are used;
        // the stored duration is measured here around the whole call.
        LogInfo result_log = ServerPing.pingHost(siteInfo.getSite_address(), mOutTime, mRequestCount);
        long siteEndTime = System.currentTimeMillis();
        int dur = (int) (siteEndTime - siteStartTime);
        // String.valueOf turns a null code into the text "null", so a null result counts as a
        // failure rather than a success.
        String status_code = String.valueOf(result_log.getStatus_code());
        if (("0").equals(status_code)) {
            return new LogInfo(0, siteInfo.getId(), String.valueOf(result_log.getStatus_code()), dur, mRequestCount, siteStartTime, "", 0, "", 1);

        } else {
            return new LogInfo(0, siteInfo.getId(), String.valueOf(result_log.getStatus_code()), dur, mRequestCount, siteStartTime, result_log.getLog_record(), 0, "", 0);
        }
    }

    @Override
    public StatusResult getStatus(SiteInfo siteInfo,List<StatusResult> statusResultList, int mDetailRequestCount) {

        StatusResult status = new StatusResult();
        String site_name = siteInfo.getSite_name();
        String siteId = siteInfo.getId() + "";
        String site_status_code = siteInfo.getStatus_code();
        int okRequestCount = siteInfo.getRequest_time();

        status.setSiteType("server");
        status.setSiteId("#" + siteId);
        status.setSiteName(site_name);
        status.setTitleInfo(" ");
        status.setIsTitle("NotTitle");
        // e.g. code "0" with request time 0 means no ping result yet and shows as unknown.
        if (site_status_code == null || (okRequestCount == 0 && site_status_code.equals("0"))) {
            //when site status_code is null or is send ping fail ,get status is unknown
            status.setStatusString(String.valueOf("Unknown"));
            status.setNormal("unknown");

        } else {
            boolean isOk = false;
            // Success needs code "0" and a non-zero time; e.g. code "0" with 120 ms and threshold
            // 500 gives "(OK) in 120 ms" and "normal".
            if ("0".equals(site_status_code) && okRequestCount != 0) {
                isOk = true;
            }
            String statusString = "";
            statusString = String.valueOf(isOk ? "(OK) in %1$d ms" : "(Error) in %1$d ms");

            status.setStatusString(String.format(statusString, siteInfo.getRequest_time()));

            if (!isOk) {
                status.setNormal("false");
            } else {
                if (okRequestCount >= mDetailRequestCount) {
                    status.setNormal("warning");
                } else {
                    status.setNormal("normal");
                }
            }

        }

        return status;
    }

    @Override
    public String checkStatusByLogInfo(LogInfo log, SiteInfo info, int mDetailRequestCount) {
        int responseTime = log.getRequest_time();
        String status_code = log.getStatus_code();
        int is_success = log.getIs_success();
        // Same rule as getStatus: a null code, or "0" with zero time, is unknown; after that
        // is_success decides failure rather than the code.
        if (status_code == null || (responseTime == 0 && "0".equals(status_code))) {
            return "unknown";
        }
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
