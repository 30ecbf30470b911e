/*
 * Holds static helpers shared across the app: display metrics and density conversion, tablet
 * detection, writing a check result to the database, copying asset folders to storage, scheduling
 * alarms by API level, and parsing a JSON site list. The helpers share no state. setLog is
 * synchronized on the class, so writing a log and updating its site row run as one step for all
 * callers.
 */
package com.telmelio.servermonitorplus.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.telmelio.servermonitorplus.provider.DataBaseAdapter;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.provider.RemoteSiteInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicFunction {

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For example,
	 * 3dp at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeightPixels(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getXdpi(Context context) {
		return (int) context.getResources().getDisplayMetrics().xdpi;
	}

	/**
	 * Keeps only the screen-size bits of the layout, so both large and xlarge screens count as
	 * tablets.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

    /**
     * Inserts the log row first, then copies its request time, status, record and success flag
     * onto the site row. Both steps run under the class lock.
     */
    public static synchronized void setLog(DataBaseAdapter adapter, long currentTime, LogInfo logInfo) {
    	adapter.insertLog(logInfo);
    	adapter.updateSitesById(
    			logInfo.getSite_id(),
				logInfo.getRequest_time(),
				currentTime,
    			logInfo.getStatus_code(),
    			logInfo.getLog_record(),
    			logInfo.getIs_success()
    	);
    }


    public static synchronized void insertSSHRecord(LogInfo logInfo) {
    }
    
    /**
     * Copies assets recursively. A path whose list is non-empty is treated as a folder and
     * recreated under newPath. Any other path is opened as a single file. Errors are printed and
     * swallowed; each recursive call has its own catch, so a failed entry does not stop its
     * siblings.
     */
    public static void copyFilesAssets(Context context, String oldPath, String newPath) {
        try {
            String fileNames[] = context.getAssets().list(oldPath);
            if (fileNames.length > 0) {
                //directory
                File file = new File(newPath);
                // The result of mkdirs is ignored, so an existing folder is fine.
                file.mkdirs();
                for (String fileName : fileNames)
                    copyFilesAssets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
            } else {
                //file
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                byte[] buffer = new byte[1024];
                int byteCount;
                while ((byteCount = is.read(buffer)) != -1)
                    fos.write(buffer, 0, byteCount);

                fos.flush();
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Below API 19, a repeating alarm is set; otherwise a single exact alarm is set, from API 23
	 * one that fires even in idle mode, and the caller must schedule the next one.
	 */
	public static void setExactAlarmCompat(long startTime, PendingIntent mPendingIntent, long intervalTime, AlarmManager alarmManager) {
		// The first branch sets a repeating alarm, so intervalTime is used only below API 19.
		if(getApiLevel()<19){
			Log.d("api<19","setExactAlarmCompat: ");
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, intervalTime, mPendingIntent);
		}else if(getApiLevel()<23){
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, startTime, mPendingIntent);
		}else {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, mPendingIntent);
			Log.d("api>23","setExactAlarmCompat: ");
		}
	}

	/**
	 * Reads Build.VERSION.SDK_INT by reflection and returns 3 if the lookup fails.
	 */
	public static int getApiLevel() {
		try {
			Class<?> versionClass = Build.VERSION.class;
			Field sdkInt = versionClass.getField("SDK_INT");
			sdkInt.setAccessible(true);
			return sdkInt.getInt(null);
		} catch (Throwable t) {
			return 3;
		}
	}

	/**
	 * Reads six parallel arrays and builds one entry per index, taking the count from SiteName. If
	 * a key is missing or an entry is not valid, the JSONException is printed and the entries
	 * built so far are returned. Invalid JSON gives an empty list.
	 */
	public static List<RemoteSiteInfo> getRemoteSiteInfoList(String result) {
		List<RemoteSiteInfo> mlist = new ArrayList<>();
		try {
			JSONObject lastObject = new JSONObject(result);
			JSONArray site_idArray = lastObject.getJSONArray("SiteId");
			JSONArray site_nameArray = lastObject.getJSONArray("SiteName");
			JSONArray site_addressArray = lastObject.getJSONArray("SiteAddress");
			JSONArray site_portArray = lastObject.getJSONArray("Port");
			JSONArray statusCodesArray = lastObject.getJSONArray("StatusCodes");
			JSONArray sitePortTypeArray = lastObject.getJSONArray("SitePortType");

			for (int i = 0; i < site_nameArray.length(); i++) {
				RemoteSiteInfo remoteSiteInfo = new RemoteSiteInfo();
				remoteSiteInfo.setSiteId(site_idArray.getInt(i));
				remoteSiteInfo.setSiteName(site_nameArray.getString(i));
				remoteSiteInfo.setSiteAddress(site_addressArray.getString(i));
				remoteSiteInfo.setPort(site_portArray.getInt(i));
				remoteSiteInfo.setStatusCodes(statusCodesArray.getString(i));
				remoteSiteInfo.setSitePortType(sitePortTypeArray.getString(i));
				mlist.add(remoteSiteInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mlist;
	}
}
