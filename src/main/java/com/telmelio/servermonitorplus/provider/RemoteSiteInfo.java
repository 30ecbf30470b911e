/*
 * Holds one monitored site's settings and last-check state as plain fields, filled through the
 * setters or through one of the constructors. Nothing here reads, checks or derives a value: each
 * getter returns exactly what the matching setter or constructor stored. toString prints every
 * field in declaration order for logging. The 5-argument constructor fills only id, name, address,
 * port and StatusCodes, and leaves every other field at its Java default (0, false or null).
 */
package com.telmelio.servermonitorplus.provider;

public class RemoteSiteInfo {

    /**
     * ID
     */
    private int SiteId;

    /**
     * site name
     */
    private String SiteName;

    /**
     * site address
     */
    private String SiteAddress;

    /**
     * site category
     */
    private boolean SiteIsServer;

    /**
     * site protocol
     */
    private String SitePortType;

    /**
     * server port
     */
    private int Port;

    /**
     * site interval
     */
    private int MonitorInterval;

    /**
     * true: monitoring, false: paused
     * **/
    private boolean IsMonitoring;

    /**
     * Kept apart from the singular StatusCode field below. Both are stored and printed separately,
     * and only this one is set by the 5-argument constructor.
     */
    private String StatusCodes;

    /**
     * Held as a long, like the other time fields below, while RequestTime is an int; this class
     * never converts between them.
     */
    private long NextRequestTime;

    private long CreateTime;

    /**
     * Only their own setters and the full constructor change CreateTime and UpdateTime; nothing
     * here refreshes UpdateTime when another field changes.
     */
    private long UpdateTime;

    /**
     * MarkError and IsPreCheck stay false when either short constructor is used, since Java
     * initialises boolean fields to false.
     */
    private boolean MarkError;

    private boolean IsPreCheck;

    /**
     * Free string carried through toString and the full constructor with no other use inside this
     * class; it is null unless set.
     */
    private String Other2;


    /**
     * site order, default is 0
     */
    private int Position;

    /**
     * the request duration
     * */
    private int RequestTime;

    /**
     * status code
     * */
    private String StatusCode;

    /**
     * priority code
     * */
    private int PriorityCode;

    /**
     * category code
     * */
    private int CategoryCode;

    /**
     * ProtocolContent and ProtocolIdentity are opaque strings here: they are stored and printed as
     * given, and stay null after either short constructor.
     */
    private String ProtocolContent;

    private String ProtocolIdentity;

    /**
     * toString prints this under the label LastRequest rather than its field name, so log searches
     * for LastRequestStartTime will not match.
     */
    private long LastRequestStartTime;

    /**
     * An int status, unlike the String fields StatusCode and StatusCodes; it defaults to 0.
     */
    private int LastStatus;

    private long StatusStartTime;

    /**
     * Built by string concatenation with string fields wrapped in single quotes, so a null string
     * prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "RemoteSiteInfo{" +
                "SiteId=" + SiteId +
                ", SiteName='" + SiteName + '\'' +
                ", SiteAddress='" + SiteAddress + '\'' +
                ", SiteIsServer=" + SiteIsServer +
                ", SitePortType='" + SitePortType + '\'' +
                ", Port=" + Port +
                ", MonitorInterval=" + MonitorInterval +
                ", IsMonitoring=" + IsMonitoring +
                ", StatusCodes='" + StatusCodes + '\'' +
                ", NextRequestTime=" + NextRequestTime +
                ", CreateTime=" + CreateTime +
                ", UpdateTime=" + UpdateTime +
                ", MarkError=" + MarkError +
                ", IsPreCheck=" + IsPreCheck +
                ", Other2='" + Other2 + '\'' +
                ", Position=" + Position +
                ", RequestTime=" + RequestTime +
                ", StatusCode='" + StatusCode + '\'' +
                ", PriorityCode=" + PriorityCode +
                ", CategoryCode=" + CategoryCode +
                ", ProtocolContent='" + ProtocolContent + '\'' +
                ", ProtocolIdentity='" + ProtocolIdentity + '\'' +
                ", LastRequest=" + LastRequestStartTime +
                ", LastStatus=" + LastStatus +
                ", StatusStartTime=" + StatusStartTime +
                '}';
    }

    /**
     * Leaves every field at its Java default: ints and longs 0, booleans false, strings null.
     */
    public RemoteSiteInfo() {
    }

    /**
     * Sets only five fields; SiteIsServer, IsMonitoring and the other flags stay false, and all
     * time fields stay 0 until their setters run.
     */
    public RemoteSiteInfo(int siteId, String siteName, String siteAddress, int port, String statusCodes) {
        SiteId = siteId;
        SiteName = siteName;
        SiteAddress = siteAddress;
        Port = port;
        StatusCodes = statusCodes;
    }

    /**
     * Takes all 25 fields in the order they are declared, so adding or reordering a field means
     * updating this parameter list and every call site together.
     */
    public RemoteSiteInfo(int siteId, String siteName, String siteAddress, boolean siteIsServer, String sitePortType, int port, int monitorInterval, boolean isMonitoring, String statusCodes, long nextRequestTime, long createTime, long updateTime, boolean markError, boolean isPreCheck, String other2, int position, int requestTime, String statusCode, int priorityCode, int categoryCode, String protocolContent, String protocolIdentity, long lastRequestStartTime, int lastStatus, long statusStartTime) {
        SiteId = siteId;
        SiteName = siteName;
        SiteAddress = siteAddress;
        SiteIsServer = siteIsServer;
        SitePortType = sitePortType;
        Port = port;
        MonitorInterval = monitorInterval;
        IsMonitoring = isMonitoring;
        StatusCodes = statusCodes;
        NextRequestTime = nextRequestTime;
        CreateTime = createTime;
        UpdateTime = updateTime;
        MarkError = markError;
        IsPreCheck = isPreCheck;
        Other2 = other2;
        Position = position;
        RequestTime = requestTime;
        StatusCode = statusCode;
        PriorityCode = priorityCode;
        CategoryCode = categoryCode;
        ProtocolContent = protocolContent;
        ProtocolIdentity = protocolIdentity;
        LastRequestStartTime = lastRequestStartTime;
        LastStatus = lastStatus;
        StatusStartTime = statusStartTime;
    }

    public int getSiteId() {
        return SiteId;
    }

    public void setSiteId(int siteId) {
        SiteId = siteId;
    }

    public String getSiteName() {
        return SiteName;
    }

    public void setSiteName(String siteName) {
        SiteName = siteName;
    }

    public String getSiteAddress() {
        return SiteAddress;
    }

    public void setSiteAddress(String siteAddress) {
        SiteAddress = siteAddress;
    }

    /**
     * isSiteIsServer keeps the full field name after the is prefix, unlike isMonitoring and
     * isPreCheck.
     */
    public boolean isSiteIsServer() {
        return SiteIsServer;
    }

    public void setSiteIsServer(boolean siteIsServer) {
        SiteIsServer = siteIsServer;
    }

    public String getSitePortType() {
        return SitePortType;
    }

    public void setSitePortType(String sitePortType) {
        SitePortType = sitePortType;
    }

    public int getPort() {
        return Port;
    }

    public void setPort(int port) {
        Port = port;
    }

    public int getMonitorInterval() {
        return MonitorInterval;
    }

    public void setMonitorInterval(int monitorInterval) {
        MonitorInterval = monitorInterval;
    }

    /**
     * These accessor names drop the Is prefix of the field, so bean-style introspection sees the
     * IsMonitoring field as a property named monitoring.
     */
    public boolean isMonitoring() {
        return IsMonitoring;
    }

    public void setMonitoring(boolean monitoring) {
        IsMonitoring = monitoring;
    }

    public String getStatusCodes() {
        return StatusCodes;
    }

    public void setStatusCodes(String statusCodes) {
        StatusCodes = statusCodes;
    }

    public long getNextRequestTime() {
        return NextRequestTime;
    }

    public void setNextRequestTime(long nextRequestTime) {
        NextRequestTime = nextRequestTime;
    }

    public long getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(long createTime) {
        CreateTime = createTime;
    }

    public long getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        UpdateTime = updateTime;
    }

    public boolean isMarkError() {
        return MarkError;
    }

    public void setMarkError(boolean markError) {
        MarkError = markError;
    }

    /**
     * Same naming as isMonitoring: isPreCheck and setPreCheck map to the IsPreCheck field.
     */
    public boolean isPreCheck() {
        return IsPreCheck;
    }

    public void setPreCheck(boolean preCheck) {
        IsPreCheck = preCheck;
    }

    public String getOther2() {
        return Other2;
    }

    public void setOther2(String other2) {
        Other2 = other2;
    }

    public int getPosition() {
        return Position;
    }

    public void setPosition(int position) {
        Position = position;
    }

    public int getRequestTime() {
        return RequestTime;
    }

    public void setRequestTime(int requestTime) {
        RequestTime = requestTime;
    }

    public String getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(String statusCode) {
        StatusCode = statusCode;
    }

    public int getPriorityCode() {
        return PriorityCode;
    }

    public void setPriorityCode(int priorityCode) {
        PriorityCode = priorityCode;
    }

    public int getCategoryCode() {
        return CategoryCode;
    }

    public void setCategoryCode(int categoryCode) {
        CategoryCode = categoryCode;
    }

    public String getProtocolContent() {
        return ProtocolContent;
    }

    public void setProtocolContent(String protocolContent) {
        ProtocolContent = protocolContent;
    }

    public String getProtocolIdentity() {
        return ProtocolIdentity;
    }

    public void setProtocolIdentity(String protocolIdentity) {
        ProtocolIdentity = protocolIdentity;
    }

    public long getLastRequestStartTime() {
        return LastRequestStartTime;
    }

    public void setLastRequestStartTime(long lastRequestStartTime) {
        LastRequestStartTime = lastRequestStartTime;
    }

    public int getLastStatus() {
        return LastStatus;
    }

    public void setLastStatus(int lastStatus) {
        LastStatus = lastStatus;
    }

    public long getStatusStartTime() {
        return StatusStartTime;
    }

    public void setStatusStartTime(long statusStartTime) {
        StatusStartTime = statusStartTime;
    }
}
