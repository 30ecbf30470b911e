/*
 * Turns a site's check result into a status value and a readable message. getSiteStatus runs a new
 * check through the protocol chosen by the site's port type, and isChanged decides whether two
 * such values count as a change. makeStatusString picks a localized template by protocol and
 * status and fills it with the site's port, status code and request time. Templates come from the
 * Context given to the constructor, and the timeout given there is used for every check.
 */
package com.telmelio.servermonitorplus.provider;

import android.content.Context;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;

public class SiteNotification {

    private int mTimeout;
    private Context mContext;
    private ServerMonitorPlus mServerMonitorPlus;

    /**
     * The timeout stored here is passed to each protocol check that getSiteStatus makes.
     */
    public SiteNotification(Context c, int timeout) {
        this.mContext = c;
        this.mTimeout = timeout;
        this.mServerMonitorPlus = (ServerMonitorPlus) ServerMonitorPlus.getInstance();
    }

    /**
     * Looks up the protocol for the site's port type and returns the isNormal string of the new
     * result. The list of normal status codes is passed as null.
     */
    public String getSiteStatus(SiteInfo siteInfo) {
        UpdateStatusAbstractProtocol updateStatusAbstractProtocol = ProtocolFactory.getProtocolEntity(siteInfo.getPort_type());
        return updateStatusAbstractProtocol.getStatus(siteInfo, null, mTimeout).isNormal();
    }

    /**
     * Reports a change only when both values are known and differ: "normal" to "false" gives true,
     * while "unknown" to "false" or "normal" to "normal" gives false. A null oldStatus counts as
     * different from any non-null new value, but a null newStatus throws NullPointerException at
     * the final equals.
     */
    public boolean isChanged(String oldStatus, String newStatus) {
        return !"unknown".equals(oldStatus) && !"unknown".equals(newStatus) && !newStatus.equals(oldStatus);
    }

    /**
     * Fills the chart_id_and_name template with the id turned into text and then the name.
     */
    public String getSiteIdAndName(int siteId, String siteName) {
        return String.format(mContext.getString(R.string.chart_id_and_name), String.valueOf(siteId), siteName);
    }

    /**
     * Chooses a template first by protocol and then by status. A null port type throws when the
     * switch runs on it.
     */
    public String makeStatusString(SiteInfo siteInfo, String status) {
        int port = siteInfo.getServer_port();
        int request_time = siteInfo.getRequest_time();
        String statusCode = siteInfo.getStatus_code();
        switch (siteInfo.getPort_type()) {
            case UpdateStatusAbstractProtocol.ICMP:
                // ICMP sites with a port above 1 use the server wording with the port. Other ICMP
                // sites use the ping wording, which takes only the request time. Example: port 0,
                // status "normal" and request_time 45 fill normal_ping_status_change with 45.
                if (port > 1) {
                    if (status.equals(UpdateStatusAbstractProtocol.NORMAL)) {
                        return String.format(mContext.getString(R.string.normal_server_status_change), String.valueOf(port), request_time);
                    }
                    if (status.equals(UpdateStatusAbstractProtocol.FALSE)) {
                        return String.format(mContext.getString(R.string.error_server_status_change), String.valueOf(port), request_time);
                    }
                    if (status.equals(UpdateStatusAbstractProtocol.WARNING)) {
                        return String.format(mContext.getString(R.string.warning_server_status_change), String.valueOf(port), request_time);
                    }
                    if (status.equals(UpdateStatusAbstractProtocol.UNKNOWN)) {
                        return String.format(mContext.getString(R.string.unknown_server_status_change), String.valueOf(port), request_time);
                    }
                } else {
                    if (status.equals(UpdateStatusAbstractProtocol.NORMAL)) {
                        return String.format(mContext.getString(R.string.normal_ping_status_change), request_time);
                    }
                    if (status.equals(UpdateStatusAbstractProtocol.FALSE)) {
                        return String.format(mContext.getString(R.string.error_ping_status_change), request_time);
                    }
                    if (status.equals(UpdateStatusAbstractProtocol.WARNING)) {
                        return String.format(mContext.getString(R.string.warning_ping_status_change), request_time);
                    }
                    if (status.equals(UpdateStatusAbstractProtocol.UNKNOWN)) {
                        return String.format(mContext.getString(R.string.unknown_ping_status_change), request_time);
                    }
                }
                break;
            // HTTPS falls through to HTTP, so both use the website templates, filled with the
            // status code text and the request time.
            case "HTTPS":
            case "HTTP":
                if (status.equals(UpdateStatusAbstractProtocol.NORMAL)) {
                    String normalTips = String.format(mContext.getString(R.string.normal_website_status_change), statusCode, request_time);
                    return normalTips;
                }
                if (status.equals(UpdateStatusAbstractProtocol.FALSE)) {
                    String errorTips = String.format(mContext.getString(R.string.error_website_status_change), statusCode, request_time);
                    return errorTips;
                }
                if (status.equals(UpdateStatusAbstractProtocol.WARNING)) {
                    String warningTips = String.format(mContext.getString(R.string.warning_website_status_change), statusCode, request_time);
                    return warningTips;
                }
                if (status.equals(UpdateStatusAbstractProtocol.UNKNOWN)) {
                    String unknownTips = String.format(mContext.getString(R.string.unknown_website_status_change), statusCode, request_time);
                    return unknownTips;
                }
                break;
            // Every other port type uses the server wording, built from the port and the request
            // time.
            default:
                if (status.equals(UpdateStatusAbstractProtocol.NORMAL)) {
                    return String.format(mContext.getString(R.string.normal_server_status_change), String.valueOf(port), request_time);
                }
                if (status.equals(UpdateStatusAbstractProtocol.FALSE)) {
                    return String.format(mContext.getString(R.string.error_server_status_change), String.valueOf(port), request_time);
                }
                if (status.equals(UpdateStatusAbstractProtocol.WARNING)) {
                    return String.format(mContext.getString(R.string.warning_server_status_change), String.valueOf(port), request_time);
                }
                if (status.equals(UpdateStatusAbstractProtocol.UNKNOWN)) {
                    return String.format(mContext.getString(R.string.unknown_server_status_change), String.valueOf(port), request_time);
                }
                break;
        }
        // Reached when the status matches none of normal, false, warning or unknown; the
        // comparison is case-sensitive, so "Normal" also ends here.
        return "";
    }

}
