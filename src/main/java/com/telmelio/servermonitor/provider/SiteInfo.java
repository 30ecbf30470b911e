/*
 * Holds one site's monitoring settings together with its position and latest request time and
 * status code. The cursor constructor reads columns by index, 0 through 17, so the query must
 * return them in exactly that order. Integer flag columns become booleans, and the adapters build
 * a new instance from the current row on each bind to read the name, id, type, monitoring flag and
 * accepted status codes.
 */
package com.telmelio.servermonitor.provider;

import android.database.Cursor;

public class SiteInfo {
	private int id;
	private String site_name;
	private String site_address;
	private boolean is_server;
	private String port_type;
	private int server_port;
	private int monitor_interval;
	private boolean is_monitoring;
	/**
	 * Slash-separated accepted codes such as "200/301", which the grid adapter splits and compares
	 * with the logged code.
	 */
	private String status_codes;
	private long next_request_time;
	private long create_time;
	private long update_time;
	private boolean mark_error;
	private boolean precheck;
	private String other2;
	
	/**
	 * Position and the two request fields come from columns 15 to 17, so plain site-table rows
	 * without them cannot feed the cursor constructor.
	 */
	private int position;
	
	private int request_time;
	private String status_code;
	
	/**
	 * Takes no mark_error argument, so objects built here always start with mark_error false.
	 */
	public SiteInfo(int id, String site_name, String site_address,
			boolean is_server, String port_type, int server_port, int monitor_interval,
			boolean is_monitoring, String status_codes, long next_request_time,long create_time, long update_time,
			boolean precheck, String other2, int position, int request_time, String status_code) {
		super();
		this.id = id;
		this.site_name = site_name;
		this.site_address = site_address;
		this.is_server = is_server;
		this.port_type = port_type;
		this.server_port = server_port;
		this.monitor_interval = monitor_interval;
		this.is_monitoring = is_monitoring;
		this.status_codes = status_codes;
		this.next_request_time = next_request_time;
		this.create_time = create_time;
		this.update_time = update_time;
		this.precheck = precheck;
		this.other2 = other2;
		this.position = position;
		this.request_time = request_time;
		this.status_code = status_code;
	}

	public SiteInfo(Cursor cursor){
		id = cursor.getInt(0);
		site_name = cursor.getString(1);
		site_address = cursor.getString(2);
		// Any value above zero reads as true; zero and negative values read as false.
		is_server = cursor.getInt(3) > 0 ? true : false;
		port_type = cursor.getString(4);
		server_port = cursor.getInt(5);
		monitor_interval = cursor.getInt(6);
		is_monitoring = cursor.getInt(7) > 0 ? true : false;
		status_codes = cursor.getString(8);
		next_request_time = cursor.getLong(9);
		create_time = cursor.getLong(10);
		update_time = cursor.getLong(11);
		// mark_error is set only from column 12 or through its setter.
		mark_error = cursor.getInt(12) > 0 ? true : false;
		precheck = cursor.getInt(13) > 0 ? true : false;
		other2 = cursor.getString(14);
		
		// Read as an int from column 15; setPosition can change it later.
		position = cursor.getInt(15);
		
		request_time = cursor.getInt(16);
		status_code = cursor.getString(17);
	}

	public int getId() {
		return id;
	}

	public String getSite_name() {
		return site_name;
	}

	public void setSite_name(String site_name) {
		this.site_name = site_name;
	}

	public String getSite_address() {
		return site_address;
	}

	public void setSite_address(String site_address) {
		this.site_address = site_address;
	}

	public boolean isIs_server() {
		return is_server;
	}

	public void setIs_server(boolean is_server) {
		this.is_server = is_server;
	}

	public String getPort_type() {
		return port_type;
	}

	public void setPort_type(String port_type) {
		this.port_type = port_type;
	}

	public int getServer_port() {
		return server_port;
	}

	public void setServer_port(int server_port) {
		this.server_port = server_port;
	}

	public int getMonitor_interval() {
		return monitor_interval;
	}

	public void setMonitor_interval(int monitor_interval) {
		this.monitor_interval = monitor_interval;
	}

	public boolean isIs_monitoring() {
		return is_monitoring;
	}

	public void setIs_monitoring(boolean is_monitoring) {
		this.is_monitoring = is_monitoring;
	}

	public String getStatus_codes() {
		return status_codes;
	}

	public void setStatus_codes(String status_codes) {
		this.status_codes = status_codes;
	}

	public long getNext_request_time() {
		return next_request_time;
	}

	public void setNext_request_time(long next_request_time) {
		this.next_request_time = next_request_time;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public boolean isMark_error() {
		return mark_error;
	}

	public void setMark_error(boolean mark_error) {
		this.mark_error = mark_error;
	}

	public boolean isPrecheck() {
		return precheck;
	}

	public void setPrecheck(boolean precheck) {
		this.precheck = precheck;
	}

	public String getOther2() {
		return other2;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	public int getPosition() {
		return  position;
	}

	public int getRequest_time() {
		return request_time;
	}

	public void setRequest_time(int request_time) {
		this.request_time = request_time;
	}

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}
	
}
