/*
 * Decides whether to raise an alarm for one priority level and builds the alarm text. Candidates
 * come from the database rows for that priority: a row counts when it has a nonzero request time,
 * is being monitored, and its protocol's getStatus reports "false". isTriggerAlarm combines the
 * per-priority switch, that list and the mute window stored in SharedPreferences.
 */
package com.telmelio.servermonitorplus.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.telmelio.servermonitorplus.R;

import java.util.ArrayList;

//get alarm list
public class SiteAlarm {
	private int mPriority;
	private SharedPreferences mSharedPreferences;
	private DataBaseAdapter mDataBaseAdapter;
	Context mContext;
	
	public SiteAlarm(int priority, SharedPreferences sharedPreferences, Context context,DataBaseAdapter dataBaseAdapter) {
		mPriority = priority;
		mSharedPreferences = sharedPreferences;
		mDataBaseAdapter = dataBaseAdapter;
		mContext = context;
	}


	public boolean isAlarmEnabled(){
		boolean isAlarmEnabled;
		// Priorities 3 and 2 each have their own key; any other value, including 0 or a negative
		// one, reads the low-priority key. Every key defaults to off.
		if (mPriority == 3) {
			isAlarmEnabled = mSharedPreferences.getBoolean("high_use_alarm_data", false);
		} else if (mPriority == 2) {
			isAlarmEnabled = mSharedPreferences.getBoolean("normal_use_alarm_data", false);
		} else {
			isAlarmEnabled = mSharedPreferences.getBoolean("low_use_alarm_data", false);
		}
		return isAlarmEnabled;
	}

	public boolean isMuteClicked() {
		boolean isMuteClicked = mSharedPreferences.getBoolean("use_mute", false);
 		return isMuteClicked;
	}

	private boolean isAllowAlarm() {
		long currentTime = System.currentTimeMillis();
		long nextAlarmTime = mSharedPreferences.getLong("next_alarm_time", 0);
		Log.d("SSS", "isAllowAlarm: currentTime:" + currentTime + ",nextAlarmTime:" + nextAlarmTime);
		// A missing next_alarm_time reads as 0, so alarms are allowed until a later time is
		// stored.
		if (currentTime >= nextAlarmTime)
			return true;
		else
			return false;
	}

	public boolean isTriggerAlarm() {
		// Muting only delays alarms: the condition reduces to enabled, a non-empty list, and
		// either not muted or past the next alarm time. getAlarmList queries the database again on
		// each call.
		if ((isAlarmEnabled() && getAlarmList().size() > 0 && (!isMuteClicked() || (isMuteClicked() && isAllowAlarm())))) {

			return true;
		}

		return false;
	}


	public String getAlarmContent() {
		StringBuilder alarmContent = new StringBuilder();
		SiteInfo[] errorList = getAlarmList().toArray(
				new SiteInfo[0]);
		for (SiteInfo info : errorList) {
			String singleAlarmContent = getSingleAlarmContent(info, mContext);
			alarmContent.append(singleAlarmContent).append("\n");
		}
		return alarmContent.toString();
	}
	public String getSingleAlarmContent(SiteInfo info,Context context){
		int connectionTimeOut = mSharedPreferences.getInt("connection_timeout_data", 30000);
		SiteNotification siteNotification = new SiteNotification(context, connectionTimeOut);
		String siteId = info.getId() + " " + info.getSite_name() + " ";
		// Every line is built with the "false" state, which is how getAlarmList selected the site.
		String content = String.format(context.getString(R.string.compare_site_id), siteId) + siteNotification. makeStatusString(info, "false");
		return content;
	}
	public ArrayList<SiteInfo> getAlarmList(){

		Cursor cursor = mDataBaseAdapter.getSitesByPriority(mPriority);
		ArrayList<SiteInfo> errorList = new ArrayList<>();
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				SiteInfo siteInfo = new SiteInfo(cursor);
				if (siteInfo.getRequest_time() != 0 && isError(siteInfo) && siteInfo.isIs_monitoring()) {
					errorList.add(siteInfo);
				}
			}
			// The cursor is closed on both branches, so an empty result does not leave it open.
			cursor.close();
		}else {
			if(cursor != null) {
				cursor.close();
			}
		}

		return errorList;
	}
	public boolean isError(SiteInfo siteInfo) {
		int connectionTimeOut = mSharedPreferences.getInt("connection_timeout_data", 30000);
			// The connection timeout fills the slow-threshold argument, which only separates
			// warning from normal, so it cannot change whether the result is "false". Passing null
			// as the list is harmless for the SMTP, SOCKET and SSH getStatus, which never read it.
			StatusResult statusResult = ProtocolFactory.getProtocolEntity(siteInfo.getPort_type()).getStatus(siteInfo, null, connectionTimeOut);
			boolean isError = "false".equals(statusResult.isNormal());
		return isError;
	}
}
