/*
 * Holds one log row for a monitored site: status code, request time and count, creation time, a
 * text record and two extra fields. The Cursor constructor reads columns by position, so the query
 * must return them in the order id, site id, status code, request time, request count, create
 * time, log record, an int and then a string extra.
 */
package com.telmelio.servermonitor.provider;

import android.database.Cursor;

public class LogInfo {
	private int id;
	private int site_id;
	private String status_code;
	private int request_time;
	private int request_count;
	private long create_time;
	private String log_record;
	private int other1;
	private String other2;
	
	/**
	 * Sets all nine fields directly; super() is the Object constructor.
	 */
	public LogInfo(int id, int site_id, String status_code, int request_time,
			int request_count, long create_time, String log_record, int other1,
			String other2) {
		super();
		this.id = id;
		this.site_id = site_id;
		this.status_code = status_code;
		this.request_time = request_time;
		this.request_count = request_count;
		this.create_time = create_time;
		this.log_record = log_record;
		this.other1 = other1;
		this.other2 = other2;
	}
	
	public String getLog_record() {
		return log_record;
	}

	public void setLog_record(String log_record) {
		this.log_record = log_record;
	}
	/**
	 * The cursor must already be on a row; values are copied out, so it can be closed afterwards.
	 */
	public LogInfo(Cursor cursor){
		id = cursor.getInt(0);
		site_id = cursor.getInt(1);
		status_code = cursor.getString(2);
		request_time = cursor.getInt(3);
		request_count = cursor.getInt(4);
		create_time = cursor.getLong(5);
		log_record = cursor.getString(6);
		other1 = cursor.getInt(7);
		other2 = cursor.getString(8);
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

	/**
	 * id, create time and both extras have getters only, so only a constructor sets them.
	 */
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

	
	
}
