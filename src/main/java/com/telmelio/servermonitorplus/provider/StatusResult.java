/*
 * Carries one check outcome as strings: site type, site id, descriptive text, site name, the
 * normal flag and the title fields. Protocol getStatus calls return it, and SiteNotification takes
 * its isNormal value as the site's status. equals and hashCode compare results by value, so they
 * can be matched or kept in hash-based collections.
 */
package com.telmelio.servermonitorplus.provider;

public class StatusResult {
    /**
     * Every field here is a String, so callers compare text rather than numbers or booleans.
     */
    private String siteType;

    //原始服务器的 id
    private String siteId;

    //响应结果描述
    private String statusString;
    //服务器名
    private String siteName;
    //服务器是否正常，如果false，代表异常
    private String isNormal;
    /**
     * Title marker and title text, both kept as Strings; they are null when no constructor or
     * setter fills them.
     */
    private String isTitle;
    private String titleInfo;

    /**
     * Leaves all fields null; toString then prints null for each, and equals treats two such
     * results as equal.
     */
    public StatusResult() {

    }

    public StatusResult(String siteType, String siteId, String statusString, String siteName, String isNormal, String isTitle, String titleInfo) {
        this.siteType = siteType;
        this.siteId = siteId;
        this.statusString = statusString;
        this.siteName = siteName;
        this.isNormal = isNormal;
        this.isTitle = isTitle;
        this.titleInfo = titleInfo;
    }

    public String getSiteType() {
        return siteType;
    }

    public void setSiteType(String siteType) {
        this.siteType = siteType;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getStatusString() {
        return statusString;
    }

    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    /**
     * Returns the status text, not a boolean, even though the name starts with "is".
     * SiteNotification compares it with "unknown" and with the NORMAL, WARNING and FALSE
     * constants.
     */
    public String isNormal() {
        return isNormal;
    }

    public void setNormal(String normal) {
        isNormal = normal;
    }

    public void setIsTitle(String isTitle) {
        this.isTitle = isTitle;
    }

    public String getIsTitle() {
        return isTitle;
    }

    public String getTitleInfo() {
        return titleInfo;
    }

    public void setTitleInfo(String titleInfo) {
        this.titleInfo = titleInfo;
    }


    @Override
    public String toString() {
        return "StatusResult{" +
                "siteType='" + siteType + '\'' +
                ", siteId='" + siteId + '\'' +
                ", statusString='" + statusString + '\'' +
                ", siteName='" + siteName + '\'' +
                ", isNormal='" + isNormal + '\'' +
                ", isTitle='" + isTitle + '\'' +
                ", titleInfo='" + titleInfo + '\'' +
                '}';
    }

    /**
     * Compares all seven fields. Two nulls count as equal, and null against non-null counts as
     * different. Only objects of the same concrete class can be equal, so a subclass instance
     * never equals a plain StatusResult.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        StatusResult that = (StatusResult) o;

        if (siteType != null ? !siteType.equals(that.siteType) : that.siteType != null)
            return false;

        if (siteId != null ? !siteId.equals(that.siteId) : that.siteId != null) return false;

        if (statusString != null ? !statusString.equals(that.statusString) : that.statusString != null)
            return false;

        if (siteName != null ? !siteName.equals(that.siteName) : that.siteName != null)
            return false;

        if (isNormal != null ? !isNormal.equals(that.isNormal) : that.isNormal != null)
            return false;

        if (isTitle != null ? !isTitle.equals(that.isTitle) : that.isTitle != null)
            return false;

        return titleInfo != null ? titleInfo.equals(that.titleInfo) : that.titleInfo == null;
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields, in the same order as equals, with null counting as 0, so
        // equal results always get equal hashes. The running value is multiplied by 31 before each
        // next field is added and wraps on int overflow; a result with all fields null hashes to
        // 0.
        int result = siteType != null ? siteType.hashCode() : 0;

        result = 31 * result + (siteId != null ? siteId.hashCode() : 0);

        result = 31 * result + (statusString != null ? statusString.hashCode() : 0);

        result = 31 * result + (siteName != null ? siteName.hashCode() : 0);

        result = 31 * result + (isNormal != null ? isNormal.hashCode() : 0);

        result = 31 * result + (isTitle != null ? isTitle.hashCode() : 0);

        result = 31 * result + (titleInfo != null ? titleInfo.hashCode() : 0);

        return result;
    }
}
