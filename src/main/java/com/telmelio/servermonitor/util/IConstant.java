/*
 * App-wide constants: request timeout, retry count, reference URLs, log export folder and a status
 * value.
 */
package com.telmelio.servermonitor.util;

import android.os.Environment;

public interface IConstant {
	   // read timeout in milliseconds
		public static int TIMEOUT = 30000;
		// re try times if request failed
		public static int RETRY = 0;

		public static String PROTOCAL_NUM = "http://www.iana.org/assignments/service-names-port-numbers/service-names-port-numbers.xhtml";
		public static String HTTP_STATUS_CODE = "http://www.w3.org/Protocols/HTTP/HTRESP.html";
		/**
		 * Resolved once when the interface is initialized, since interface fields are implicitly
		 * static and final.
		 */
		public static String Log_Export_Path =  Environment.getExternalStorageDirectory().toString()+"/ServerMonitor";
		public static String STATUS ="200";
}
