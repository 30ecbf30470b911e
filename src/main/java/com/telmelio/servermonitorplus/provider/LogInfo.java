/*
 * Holds one log entry of a site check: site id, status code, measured request time, request count,
 * creation time, log text and success flag. Protocol checks build it with the ten-argument
 * constructor. Rows read back use the Cursor constructor, which reads the same ten fields by
 * column position 0 to 9. expected_results, protocol_identity and port_type are set only through
 * setters and appear in toString.
 */
package com.telmelio.servermonitorplus.provider;

import android.database.Cursor;

public class LogInfo {

    private int id;
    private int site_id;
    private String status_code;
    /**
     * Duration in milliseconds as measured by the protocol checks; grading compares it with the
     * detail threshold.
     */
    private int request_time;
    private int request_count;
    /**
     * Start of the check in epoch milliseconds, taken from System.currentTimeMillis by the
     * protocols.
     */
    private long create_time;
    private String log_record;
    /**
     * Starts at 0; both filling constructors overwrite it.
     */
    private int other1=0;
    private String other2;
    private String expected_results;
    private String protocol_identity;
    private String port_type;
    /**
     * 1 for a successful check and 0 for a failure in the records the protocols build.
     */
    private int is_success;

    public String getLog_record() {
        return log_record;
    }

    public void setLog_record(String log_record) {
        this.log_record = log_record;
    }

    public LogInfo() {
    }

    public LogInfo(int id, int site_id, String status_code, int request_time, int request_count, long create_time, String log_record, int other1, String other2, int is_success) {
        this.id = id;
        this.site_id = site_id;
        this.status_code = status_code;
        this.request_time = request_time;
        this.request_count = request_count;
        this.create_time = create_time;
        this.log_record = log_record;
        this.other1 = other1;
        this.other2 = other2;
        this.is_success=is_success;
    }

    /**
     * Columns are read by fixed index, so the query must select id, site_id, status_code,
     * request_time, request_count, create_time, log_record, other1, other2 and is_success in that
     * order; any other order mixes up fields.
     */
    public LogInfo(Cursor cursor) {
        this.id = cursor.getInt(0);
        this.site_id = cursor.getInt(1);
        this.status_code = cursor.getString(2);
        this.request_time = cursor.getInt(3);
        this.request_count = cursor.getInt(4);
        this.create_time = cursor.getLong(5);
        this.log_record = cursor.getString(6);
        this.other1=cursor.getInt(7);
        this.other2=cursor.getString(8);
        this.is_success=cursor.getInt(9);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSite_id() {
        return site_id;
    }

    public void setSite_id(int site_id) {
        this.site_id = site_id;
    }

    public String getStatus_code() {
        return status_code;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    public int getRequest_time() {
        return request_time;
    }

    public void setRequest_time(int request_time) {
        this.request_time = request_time;
    }

    public int getRequest_count() {
        return request_count;
    }

    public void setRequest_count(int request_count) {
        this.request_count = request_count;
    }

    public int getId() {
        return id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getOther1() {
        return other1;
    }

    public String getOther2() {
        return other2;
    }


    public int getIs_success() {
        return is_success;
    }

    public void setIs_success(int is_success) {
        this.is_success = is_success;
    }


    public String getExpected_results() {
        return expected_results;
    }

    public void setExpected_results(String expected_results) {
        this.expected_results = expected_results;
    }

    public String getProtocol_identity() {
        return protocol_identity;
    }

    public void setProtocol_identity(String protocol_identity) {
        this.protocol_identity = protocol_identity;
    }

    public String getPort_type() {
        return port_type;
    }

    public void setPort_type(String port_type) {
        this.port_type = port_type;
    }
    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    /**
     * Includes the setter-only fields, which stay null in entries built by either constructor
     * unless set afterwards.
     */
    @Override
    public String toString() {
        return "LogInfo{" +
                "id=" + id +
                ", site_id=" + site_id +
                ", status_code='" + status_code + '\'' +
                ", request_time=" + request_time +
                ", request_count=" + request_count +
                ", create_time=" + create_time +
                ", log_record='" + log_record + '\'' +
                ", other1=" + other1 +
                ", other2='" + other2 + '\'' +
                ", expected_results='" + expected_results + '\'' +
                ", protocol_identity='" + protocol_identity + '\'' +
                ", port_type='" + port_type + '\'' +
                ", is_success=" + is_success +
                '}';
    }
}
