/*
 * Holds helpers for site status. judgeStatusCode and judgeStatus convert status words to codes 0
 * to 2 and back. getCurrentStatusCode asks the protocol entity for a site to judge a log and
 * converts its answer. updateSiteStatus then compares that code with the stored site row to decide
 * whether the current status streak goes on or restarts. Supporting helpers format a streak
 * duration and pick the shortest polling interval.
 */
package com.telmelio.servermonitorplus.util;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.provider.ProtocolFactory;
import com.telmelio.servermonitorplus.provider.SiteInfo;

public class PublicSiteFunction {

	/**
	 * Maps "unknown", "normal" and "false" to 0, 1 and 2. Any other text, including null, gives
	 * -1.
	 */
	public static int judgeStatusCode(String status) {

		int statusCode = -1;
		if ("unknown".equals(status)) {
			statusCode = 0;
		} else if ("normal".equals(status)) {
			statusCode = 1;
		} else if ("false".equals(status)) {
			statusCode = 2;
		}
		return statusCode;
	}

	/**
	 * Codes outside 0 to 2 give an empty string.
	 */
	public static String judgeStatus(int statusCode) {

		String theStatus = "";
		if (statusCode == 0) {
			theStatus = "Unknown";
		} else if (1 == statusCode) {
			theStatus = "Up";
		} else if (2 == statusCode) {
			theStatus = "Down";
		}
		return theStatus;
	}

	/**
	 * Takes a span in milliseconds and drops seconds. For example, 90061000 ms is 1501 minutes: 1
	 * day, hour 61 / 60 = 1, minute 1. That gives "1Days 01:01". Spans under a day give only
	 * "HH:MM".
	 */
	public static String getDuration(long startTime) {
		long dur = startTime / 1000;
		int min1 = (int) (dur / 60);
		int day = min1 / 1440;
		int hour = min1 % 1440 / 60;
		int min = min1 % 60;
		if (day == 0) {
			return String.format("%1$02d:%2$02d", hour, min);
		} else {
			return String.format("%1$dDays %2$02d:%3$02d", day, hour, min);
		}
	}

	/**
	 * Returns the smallest of the three priority intervals in milliseconds. With the defaults,
	 * that is 120 seconds, or 120000.
	 */
	public static long getInterval(SharedPreferences sp) {
		int time1 = sp.getInt(
				"high_priority_request_status_interval_data",
				120) * 1000;
		int time2 = sp.getInt(
				"normal_priority_request_status_interval_data",
				300) * 1000;
		int time3 = sp.getInt(
				"low_priority_request_status_interval_data",
				600) * 1000;
		long interval = time1 <= time2 ? time1 : time2;
		interval = time3 <= interval ? time3 : interval;
		return interval;
	}

	/**
	 * Assumes the site row exists. moveToFirst's result is not checked before the row is read.
	 */
	public static SiteInfo getLatestSiteInfo(int id, ServerMonitorPlus application) {

		Cursor cursor = application.mDateBaseAdapter.getSiteById(id);
		cursor.moveToFirst();
		SiteInfo siteInfo = new SiteInfo(cursor);
		cursor.close();
		return siteInfo;
	}

    public static int getCurrentStatusCode(String protocal, LogInfo messageg, SiteInfo latestSiteInfo, int timeOutOnce) {

        int currentStatusCode = 0;

        String status = ProtocolFactory.getProtocolEntity(protocal).checkStatusByLogInfo(messageg, latestSiteInfo, timeOutOnce);
        currentStatusCode = PublicSiteFunction.judgeStatusCode(status);
        
        return currentStatusCode;
    }

    /**
     * optimum_interval is in seconds and liscurrenttime in milliseconds. The method returns how
     * long the current status has lasted, or 0 when the status restarts.
     */
    public static long updateSiteStatus(SiteInfo latestSiteInfo, int currentStatus, long liscurrenttime, long optimum_interval, ServerMonitorPlus application) {

    	long status_time = 0;
    	long last_request_start_time = latestSiteInfo.getLast_request_start_time();
    	int last_status = latestSiteInfo.getLast_status();
    	long pre_status_time = latestSiteInfo.getStatus_start_time();

    	// A gap of more than 1.5 intervals since the last request counts as missed checks. For
    	// example, with an interval of 120, any gap over 180000 ms counts.
    	if(liscurrenttime - last_request_start_time > optimum_interval * 1000 * 1.5) {

        	// After a gap, the streak goes on only when both the old and the new status are
        	// unknown (0). Otherwise the status resets to 0, starting now.
        	if (!(last_status == 0 && currentStatus == 0)) {

        		status_time = 0;
            	application.mDateBaseAdapter.updateSiteById(latestSiteInfo.getId(), liscurrenttime, 0, liscurrenttime);
        	} else {

        		status_time = liscurrenttime - pre_status_time;
            	application.mDateBaseAdapter.updateSiteById(latestSiteInfo.getId(), liscurrenttime);
        	}
    	} else {

        	// Without a gap, a changed status starts a new streak at the current time. An
        	// unchanged one extends the streak from its stored start.
        	if(currentStatus != last_status) {

        		status_time = 0;
            	application.mDateBaseAdapter.updateSiteById(latestSiteInfo.getId(), liscurrenttime, currentStatus, liscurrenttime);
        	} else {

        		status_time = liscurrenttime - pre_status_time;
            	application.mDateBaseAdapter.updateSiteById(latestSiteInfo.getId(), liscurrenttime);
        	}
    	}

    	return status_time;
    }
}
