/*
 * Holds one monitored site's settings and latest check results as a mutable, Serializable record.
 * An instance is built from all values at once or from a database Cursor row whose columns must
 * follow a fixed order. After that, protocol code and the UI read fields through getters and
 * record results through setters. In the shown files, port_type picks the protocol through
 * ProtocolFactory and the message wording in SiteNotification, while site_name, id and is_server
 * drive the grid cell. Boolean flags are stored in the database as integers and are read back as
 * true only when greater than zero.
 */
package com.telmelio.servermonitorplus.provider;

import android.database.Cursor;

import java.io.Serializable;

public class SiteInfo implements Serializable {

    /**
     * Row id; the grid cell shows it with a '#' prefix, so 7 is shown as "#7".
     */
    private int id;
    private String site_name;
    private String site_address;
    /**
     * Picks the server icon rather than the website icon in SortByManualAdapter.
     */
    private boolean is_server;
    /**
     * Protocol key such as "ICMP", "HTTP" or "HTTPS". It is passed to ProtocolFactory to choose
     * the checker and is switched on in SiteNotification, so a null value makes that switch throw
     * NullPointerException.
     */
    private String port_type;
    /**
     * For ICMP sites, a value above 1 makes SiteNotification use the port wording instead of the
     * ping wording.
     */
    private int server_port;
    private int monitor_interval;
    private boolean is_monitoring;
    private String status_codes;
    private long next_request_time;
    /**
     * No setter exists, so create_time can be set only through a constructor.
     */
    private long create_time;
    private long update_time;
    private boolean is_success;
    private boolean precheck;
    private String other2;
    private int position;
    /**
     * Int time value that SiteNotification writes into every status message, together with the
     * port or the status code.
     */
    private int request_time;
    /**
     * Latest status code, kept as text; the website messages insert it as a string.
     */
    private String status_code;
    private String protocol_content;
    /**
     * Not set by the 25-argument constructor, so it stays null there. The 26-argument constructor
     * and the Cursor constructor fill it.
     */
    private String protocol_identity;

    /**
     * Read from column 18, which comes before protocol_content's column 20 even though the field
     * is declared after it.
     */
    private int priority_code;

    private int category_code;

    /**
     * State of the most recent check; the Cursor constructor reads these four values from columns
     * 22 to 25.
     */
    private long last_request_start_time;
    private int last_status;
    private long status_start_time;
    private String response_content;

    /**
     * Leaves every field at its Java default (0, false or null) until the setters fill it.
     */
    public SiteInfo() {

    }

    /**
     * Sets every field except protocol_identity, which stays null. Use the next constructor when
     * that value is known.
     */
    public SiteInfo(int id, String site_name, String site_address, boolean is_server, String port_type, int server_port, int monitor_interval, boolean is_monitoring, String status_codes, long next_request_time, long create_time, long update_time, boolean is_success, boolean precheck, String other2, int position, int request_time, String status_code, int priority_code, int category_code, String protocol_content, long last_request_start_time, int last_status, long status_start_time, String response_content) {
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
        this.is_success = is_success;
        this.precheck = precheck;
        this.other2 = other2;
        this.position = position;
        this.request_time = request_time;
        this.status_code = status_code;
        this.protocol_content = protocol_content;
        this.priority_code = priority_code;
        this.category_code = category_code;
        this.last_request_start_time = last_request_start_time;
        this.last_status = last_status;
        this.status_start_time = status_start_time;
        this.response_content = response_content;
    }

    /**
     * Same as the previous constructor, but protocol_identity comes right after protocol_content.
     * Many neighbouring parameters share a type, so arguments passed in the wrong order still
     * compile and land in the wrong fields.
     */
    public SiteInfo(int id, String site_name, String site_address, boolean is_server, String port_type, int server_port, int monitor_interval, boolean is_monitoring, String status_codes, long next_request_time, long create_time, long update_time, boolean is_success, boolean precheck, String other2, int position, int request_time, String status_code, int priority_code, int category_code, String protocol_content, String protocol_identity, long last_request_start_time, int last_status, long status_start_time, String response_content) {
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
        this.is_success = is_success;
        this.precheck = precheck;
        this.other2 = other2;
        this.position = position;
        this.request_time = request_time;
        this.status_code = status_code;
        this.protocol_content = protocol_content;
        this.protocol_identity = protocol_identity;
        this.priority_code = priority_code;
        this.category_code = category_code;
        this.last_request_start_time = last_request_start_time;
        this.last_status = last_status;
        this.status_start_time = status_start_time;
        this.response_content = response_content;
    }

    /**
     * Reads the current row by column position, so the query must return columns 0 through 25 in
     * exactly this layout; a reordered projection moves values into the wrong fields. The cursor
     * must already be on a row, and it is neither moved nor closed here.
     */
    public SiteInfo(Cursor cursor) {
        this.id = cursor.getInt(0);
        this.site_name = cursor.getString(1);
        this.site_address = cursor.getString(2);
        // Integer flag columns become true only when greater than zero: 1 gives true, while 0 or a
        // negative value gives false.
        this.is_server = cursor.getInt(3) > 0;
        this.port_type = cursor.getString(4);
        this.server_port = cursor.getInt(5);
        this.monitor_interval = cursor.getInt(6);
        this.is_monitoring = cursor.getInt(7) > 0;
        this.status_codes = cursor.getString(8);
        this.next_request_time = cursor.getLong(9);
        this.create_time = cursor.getLong(10);
        this.update_time = cursor.getLong(11);
        this.is_success = cursor.getInt(12) > 0 ? true : false;
        this.precheck = cursor.getInt(13) > 0 ? true : false;
        this.other2 = cursor.getString(14);
        this.position = cursor.getInt(15);
        this.request_time = cursor.getInt(16);
        this.status_code = cursor.getString(17);
        // Columns 18 and 19 hold priority and category, and protocol content and identity come
        // from 20 and 21. The order of these assignments therefore does not follow the column
        // order.
        this.protocol_content = cursor.getString(20);
        this.protocol_identity = cursor.getString(21);
        this.priority_code = cursor.getInt(18);
        this.category_code = cursor.getInt(19);
        this.protocol_identity = cursor.getString(21);
        // Columns 22 to 25 hold the last request start time, the last status, the status start
        // time and the last response text, in that order.
        this.last_request_start_time = cursor.getLong(22);
        this.last_status = cursor.getInt(23);
        this.status_start_time = cursor.getLong(24);
        this.response_content = cursor.getString(25);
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

    public boolean isIs_success() {
        return is_success;
    }

    public void setIs_success(boolean is_success) {
        this.is_success = is_success;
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
        return position;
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

    public String getProtocol_content() {
        return protocol_content;
    }

    public void setProtocol_content(String protocol_content) {
        this.protocol_content = protocol_content;
    }

    public String getProtocol_identity() {
        return protocol_identity;
    }

    public void setProtocol_identity(String protocol_identity) {
        this.protocol_identity = protocol_identity;
    }

    public int getPriority_code() {
        return priority_code;
    }

    public void setPriority_code(int priority_code) {
        this.priority_code = priority_code;
    }

    public int getCategory_code() {
        return category_code;
    }

    public void setCategory_code(int category_code) {
        this.category_code = category_code;
    }

    public long getLast_request_start_time() {
        return last_request_start_time;
    }

    public void setLast_request_start_time(long last_request_start_time) {
        this.last_request_start_time = last_request_start_time;
    }

    public int getLast_status() {
        return last_status;
    }

    public void setLast_status(int last_status) {
        this.last_status = last_status;
    }

    public long getStatus_start_time() {
        return status_start_time;
    }

    public void setStatus_start_time(long status_start_time) {
        this.status_start_time = status_start_time;
    }

    public String getResponse_content() {
        return response_content;
    }

    public void setResponse_content(String response_content) {
        this.response_content = response_content;
    }

    @Override
    public String toString() {
        // Two keys differ from the field names: last_request_start_time is printed as last_request
        // and response_content as last_response, so search logs for those keys.
        return "SiteInfo{" +
                "id=" + id +
                ", site_name='" + site_name + '\'' +
                ", site_address='" + site_address + '\'' +
                ", is_server=" + is_server +
                ", server_port=" + server_port +
                ", port_type='" + port_type + '\'' +
                ", monitor_interval=" + monitor_interval +
                ", is_monitoring=" + is_monitoring +
                ", status_codes='" + status_codes + '\'' +
                ", next_request_time=" + next_request_time +
                ", create_time=" + create_time +
                ", update_time=" + update_time +
                ", is_success=" + is_success +
                ", precheck=" + precheck +
                ", other2='" + other2 + '\'' +
                ", position=" + position +
                ", request_time=" + request_time +
                ", status_code='" + status_code + '\'' +
                ", priority_code=" + priority_code +
                ", category_code=" + category_code +
                ", protocol_content='" + protocol_content + '\'' +
                ", protocol_identity='" + protocol_identity + '\'' +
                ", last_request=" + last_request_start_time +
                ", last_status=" + last_status +
                ", status_start_time=" + status_start_time +
                ", last_response='" + response_content + '\'' +
                '}';
    }
}
