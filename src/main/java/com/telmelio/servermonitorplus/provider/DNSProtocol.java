/*
 * Runs and grades DNS checks for a monitored server. accessServer sends one query of the
 * configured type to the server's address, compares the answers with the expected list stored on
 * the site, and turns the outcome into a LogInfo with code 1000 for a match or 1001 otherwise.
 * getStatus builds a display result from the code and timing already stored on a SiteInfo.
 * checkStatusByLogInfo grades a single log entry as unknown, false, warning or normal, and
 * verifyDNSRecord is the comparison accessServer relies on.
 */
package com.telmelio.servermonitorplus.provider;

import android.text.TextUtils;

import com.telmelio.servermonitorplus.activity.EditServerActivity;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public class DNSProtocol extends UpdateStatusAbstractProtocol {
    @Override
    public LogInfo accessServer(SiteInfo mSiteInfo, int timeout, int logtype) {
        long startTime = System.currentTimeMillis();
        long requestTime;
        StringBuilder recordTypes;

        String recordType;
        LogInfo mLogInfo = null;
        try {
            String identifyProtocol = mSiteInfo.getProtocol_identity();
            String content = mSiteInfo.getProtocol_content();
            // With no DNS settings there is nothing to query, so the method returns null and
            // builds no log.
            if (TextUtils.isEmpty(identifyProtocol)){
                return mLogInfo;
            }

            DNSConfiguration mDNSConfiguration = EditServerActivity.analysisDNSJson(identifyProtocol);

            // A is the default, so a record type other than the four listed still queries A
            // records.
            int _type = Type.A;
            recordType = mDNSConfiguration.getRecord_type();
            switch (recordType) {
                case "A":
                    _type = Type.A;
                    break;
                case "CNAME":
                    _type = Type.CNAME;
                    break;
                case "NS":
                    _type = Type.NS;
                    break;
                case "MX":
                    _type = Type.MX;
                    break;
            }

            int finalStatusCode = 0;
            Lookup mLookup = new Lookup(mDNSConfiguration.getLookup_domain(), _type);

            // The monitored site's address is the DNS server being asked; the domain to look up
            // comes from the settings.
            SimpleResolver resolver = new SimpleResolver(mSiteInfo.getSite_address());
            resolver.setTimeout(java.time.Duration.ofMillis(timeout));

            mLookup.setResolver(resolver);
            mLookup.setCache(null);
            mLookup.run();

            Record[] records = mLookup.getAnswers();
            requestTime = System.currentTimeMillis() - startTime;
            recordTypes = new StringBuilder();
            recordType = null;
            if (records != null) {
                if (records.length > 0) {
                    for (int j = 0; j < records.length; j++) {
                        recordTypes.append(records[j].rdataToString());
                        if (j < records.length - 1) {
                            recordTypes.append(',');
                        }
                    }
                }

                recordType = recordTypes.toString();
                if (verifyDNSRecord(content, recordType)) {
                    finalStatusCode = 1000;
                } else {
                    finalStatusCode = 1001;
                }
            } else {
                finalStatusCode = 1001;
            }


            // A match stores an empty detail and 1 as the last argument; a failure stores the
            // joined answers, so the log shows what came back, and 0.
            if (finalStatusCode == 1000) {
                mLogInfo = new LogInfo(0, mSiteInfo.getId(), String.valueOf(finalStatusCode), (int) requestTime, logtype,
                        startTime, "", 0, "",1);
            } else {
                mLogInfo = new LogInfo(0, mSiteInfo.getId(), String.valueOf(finalStatusCode), (int) requestTime, logtype,
                        startTime, recordType, 0, "",0);
            }
        } catch (TextParseException | UnknownHostException e) {
            // A domain that fails to parse or a server address that cannot be resolved is logged
            // as a failure with the exception text as detail; other exceptions are not caught
            // here.
            requestTime = System.currentTimeMillis() - startTime;
            recordType = e.toString();

            mLogInfo = new LogInfo(0, mSiteInfo.getId(), String.valueOf(1001), (int) requestTime, logtype,
                    startTime, recordType, 0, "",0);

            e.printStackTrace();
        }

        return mLogInfo;
    }

    @Override
    public StatusResult getStatus(SiteInfo mSiteInfo, List<StatusResult> mListStatusResult,int warningTime) {
        StatusResult mStatusResult = new StatusResult();
        String aSiteName = mSiteInfo.getSite_name();
        String siteId = mSiteInfo.getId() + "";
        String statusCode = mSiteInfo.getStatus_code();
        int requestTime = mSiteInfo.getRequest_time();
        int serverPort = mSiteInfo.getServer_port();

        mStatusResult.setSiteType("server");
        mStatusResult.setSiteId("#" + siteId);
        mStatusResult.setSiteName(aSiteName);

        mStatusResult.setIsTitle(String.valueOf("NotTitle"));
        mStatusResult.setTitleInfo(" ");

        // set status description
        if (!TextUtils.isEmpty(statusCode) && statusCode.equals(String.valueOf(1000))) {
            // At or above warningTime a successful check counts as a warning: with warningTime
            // 500, 500 ms gives warning and 499 ms gives normal.
            if (requestTime >= warningTime) {
                mStatusResult.setNormal("warning");
            } else {
                mStatusResult.setNormal("normal");
            }
            mStatusResult.setStatusString(String.format(String.valueOf("Port %1$s (open) in %2$d ms"), String.valueOf(serverPort), requestTime));
        } else if (!TextUtils.isEmpty(statusCode) && statusCode.equals(String.valueOf(1001))) {
            mStatusResult.setNormal("false");
            mStatusResult.setStatusString(String.format(String.valueOf("(Error) in %1$d ms"), requestTime));
        } else {
            mStatusResult.setNormal("unknown");
            mStatusResult.setStatusString(String.valueOf("Unknown"));
        }
        return mStatusResult;
    }

    @Override
    public String checkStatusByLogInfo(LogInfo mLogInfo, SiteInfo mSiteInfo,int warningTime) {
        String status = "";
        int requestTime = mLogInfo.getRequest_time();
        String statusCode = mLogInfo.getStatus_code();
        int isSuccess = mLogInfo.getIs_success();
        // && binds tighter than ||, so the result is unknown when the code is null, or when it is
        // "0" with a request time of 0; a "0" code with any other time goes on to the success
        // test.
        if (statusCode == null || statusCode.equals("0") && requestTime == 0) {
            status = "unknown";
        } else {
            if (isSuccess == 0) {
                status = "false";
            } else {

                if (requestTime >= warningTime) {
                    status = "warning";
                } else {
                    status = "normal";
                }
            }
        }

        return status;
    }

    //验证DNS记录的请求
    public boolean verifyDNSRecord(String optionData, String responseData){
        // Compares as sets in both directions, so order and repeats don't matter: expected "a,b"
        // matches answers "b,a,a", but "a" does not match "a,b".
        List<String> servers = Arrays.asList(optionData.split(","));
        List<String> received = Arrays.asList(responseData.split(","));
        if (servers.containsAll(received) && received.containsAll(servers)) {
            return true;
        }
        return false;
    }
}
