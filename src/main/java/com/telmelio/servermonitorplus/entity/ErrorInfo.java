package com.telmelio.servermonitorplus.entity;

/**
 * One error log record as it is sent to the reporting server. Gson writes the fields under these
 * names, so they are the keys the server receives.
 */
public class ErrorInfo {

    private int siteId;
    private String siteName;
    private String siteAddress;
    private boolean isServer;
    private int serverPort;
    private String statusCode;
    private String errorTime;
    private long responseTime;
    private String logRecord;

    public ErrorInfo(int siteId, String siteName, String siteAddress, boolean isServer,
                     int serverPort, String statusCode, String errorTime, long responseTime,
                     String logRecord) {
        this.siteId = siteId;
        this.siteName = siteName;
        this.siteAddress = siteAddress;
        this.isServer = isServer;
        this.serverPort = serverPort;
        this.statusCode = statusCode;
        this.errorTime = errorTime;
        this.responseTime = responseTime;
        this.logRecord = logRecord;
    }
}
