package com.telmelio.servermonitorplus.entity;

/**
 * Result of one HTTP check as HttpConnect fills it: the status code as text ("1001" when the
 * request threw), the body read, and the error message of a failed attempt.
 */
public class HttpResponseInfo {

    private String statusCode;
    private String siteContent;
    private String siteErrorRecord;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getSiteContent() {
        return siteContent;
    }

    public void setSiteContent(String siteContent) {
        this.siteContent = siteContent;
    }

    public String getSiteErrorRecord() {
        return siteErrorRecord;
    }

    public void setSiteErrorRecord(String siteErrorRecord) {
        this.siteErrorRecord = siteErrorRecord;
    }
}
