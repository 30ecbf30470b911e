/*
 * Holds one log row: the same ten leading columns as LogInfo, read by position, plus port_type and
 * status_codes looked up by column name. Its only constructor takes a Cursor, so each instance is
 * built from a query result.
 */
package com.telmelio.servermonitorplus.provider;

import android.database.Cursor;

public class Log_siteInfo {
    private int _id;
    private int site_id;
    private String status_code;
    private int request_time;
    private int request_count;
    private long create_time;
    private String log_record;
    /**
     * The default 0 is overwritten by the constructor.
     */
    private int other1=0;
    private String other2;
    private int is_success;
    private String port_type;

    public String getStatus_codes() {
        return status_codes;
    }

    public void setStatus_codes(String status_codes) {
        this.status_codes = status_codes;
    }

    /**
     * Separate from status_code; filled from the "status_codes" column.
     */
    private String status_codes;

    /**
     * The first ten columns must follow LogInfo's order: id, site id, code, time, count, create
     * time, log text, other1, other2 and success flag.
     */
    public Log_siteInfo(Cursor data) {
        this._id = data.getInt(0);
        this.site_id = data.getInt(1);
        this.status_code = data.getString(2);
        this.request_time = data.getInt(3);
        this.request_count = data.getInt(4);
        this.create_time = data.getLong(5);
        this.log_record = data.getString(6);
        this.other1=data.getInt(7);
        this.other2=data.getString(8);
        this.is_success=data.getInt(9);
        // Found by name, so these two columns may sit anywhere after the first ten; a missing name
        // makes getColumnIndex return -1, and reading that index throws.
        this.port_type = data.getString(data.getColumnIndex("port_type"));
        this.status_codes = data.getString(data.getColumnIndex("status_codes"));
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getPort_type() {
        return port_type;
    }

    public void setPort_type(String port_type) {
        this.port_type = port_type;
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

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getLog_record() {
        return log_record;
    }

    public void setLog_record(String log_record) {
        this.log_record = log_record;
    }

    public int getOther1() {
        return other1;
    }

    public void setOther1(int other1) {
        this.other1 = other1;
    }

    public String getOther2() {
        return other2;
    }

    public void setOther2(String other2) {
        this.other2 = other2;
    }

    public int getIs_success() {
        return this.is_success;
    }

    public void setIs_success(int is_success) {
        this.is_success = is_success;
    }
}
