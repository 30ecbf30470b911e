package com.telmelio.servermonitorplus.entity;

/**
 * Reply of the reporting server's connection test; a status of "SUCCESS" means it is reachable.
 */
public class TestIpInfo {

    private String status;

    public String getStatus() {
        return status;
    }
}
