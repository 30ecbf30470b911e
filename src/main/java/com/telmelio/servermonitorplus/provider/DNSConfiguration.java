/*
 * Carries the two settings of a DNS check, the record type to ask for and the domain to look up;
 * DNSProtocol gets one from EditServerActivity.analysisDNSJson and reads both fields.
 */
package com.telmelio.servermonitorplus.provider;

public class DNSConfiguration {
    private String record_type;
    private String lookup_domain;

    public DNSConfiguration(){

    }

    public DNSConfiguration(String record_type, String lookup_domain) {
        this.record_type = record_type;
        this.lookup_domain = lookup_domain;
    }

    public String getRecord_type() {
        return record_type;
    }

    public void setRecord_type(String record_type) {
        this.record_type = record_type;
    }

    public String getLookup_domain() {
        return lookup_domain;
    }

    public void setLookup_domain(String lookup_domain) {
        this.lookup_domain = lookup_domain;
    }
}
