/*
 * Maps a protocol name to a new status-checking protocol object, with HTTP and HTTPS both mapped
 * to WebsiteProtocol.
 */
package com.telmelio.servermonitorplus.provider;

public class ProtocolFactory {
    /**
     * Matching is exact and case-sensitive, so "icmp" or any unlisted name returns null and
     * callers must check for it. A null name throws NullPointerException at the first equals.
     */
    public static UpdateStatusAbstractProtocol getProtocolEntity(String strProtocolType) {
        UpdateStatusAbstractProtocol product = null;
        if (strProtocolType.equals("ICMP")) {
            product = new ICMPProtocol();
        } else if (strProtocolType.equals("SSH")) {
            product = new SSHProtocol();
        } else if (strProtocolType.equals("FTP")) {
            product = new FTPProtocol();
        } else if (strProtocolType.equals("HTTP") || strProtocolType.equals("HTTPS")) {
            product = new WebsiteProtocol();
        } else if (strProtocolType.equals("DNS")) {
            product = new DNSProtocol();
        } else if (strProtocolType.equals("SOCKET")) {
            product = new SOCKETProtocol();
        } else if (strProtocolType.equals("SMTP")) {
            product = new SMTPProtocol();
        }
        return product;
    }
}
