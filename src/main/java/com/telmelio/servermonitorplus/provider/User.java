package com.telmelio.servermonitorplus.provider;

/**
 * Login of an FTP or SSH server, stored as JSON in the site's protocol_identity. The field names
 * are the JSON keys (server_username, server_password) that EditServerActivity.analysisJson reads.
 */
public class User {
    private String server_username;
    private String server_password;

    public User() {

    }

    public String getServer_username() {
        return server_username;
    }

    public void setServer_username(String server_username) {
        this.server_username = server_username;
    }

    public String getServer_password() {
        return server_password;
    }

    public void setServer_password(String server_password) {
        this.server_password = server_password;
    }
}
