/*
 * Holds shared constants as implicitly static final interface fields: two reference URLs, an
 * export directory, a timeout, a retry count and a status string.
 */
package com.telmelio.servermonitorplus.util;

import android.os.Environment;

public interface IConstant {
    public final String HTTP_STATUS_CODE = "http://www.w3.org/Protocols/HTTP/HTRESP.html";
    public final String PROTOCAL_NUM = "http://www.iana.org/assignments/service-names-port-numbers/service-names-port-numbers.xhtml";
	/**
	 * Evaluated once, when the interface is first loaded, from the external storage directory at
	 * that time.
	 */
	public final String Log_Export_Path = Environment.getExternalStorageDirectory().toString() + "/ServerMonitor";
	public final int TIMEOUT = 30000;
	/**
	 * Passed as TestUrl's retry, 0 means a single attempt with no retry.
	 */
	public final int RETRY = 0;
	public final String STATUS = "200";
}
