/*
 * Reads error log rows for a time window from the app database and drops those whose status code
 * is in the owning site's accepted code list. The rest are posted as JSON to a reporting server
 * whose host comes from SharedPreferences. The upload happens only when a network is available and
 * the "is_permitted_to_upload" preference is true. The server response sets the next window in
 * preferences: a response containing "errorTime" keeps the same start, while "SUCCESS" moves past
 * mEndTime. The database adapter and the Volley queue are static, so all instances share them.
 */
package com.telmelio.servermonitorplus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.telmelio.servermonitorplus.entity.ErrorInfo;
import com.telmelio.servermonitorplus.provider.DataBaseAdapter;
import com.telmelio.servermonitorplus.provider.IChangeUploadStartTime;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.provider.SiteInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads error log records from the database to a reporting server.
 */
public class ErrorInfoUploader {
    /**
     * Query window in epoch milliseconds; both ends are inclusive in the log create-time filter.
     */
    public long mStartTime;
    /**
     * Upper bound of the window; after a SUCCESS response the next window starts one millisecond
     * after it.
     */
    public long mEndTime;
    /**
     * Replaced on each upLoadErrorInfo call; it holds null when the query found no rows.
     */
    private List<ErrorInfo> mErrorList;
    private Context mContext;
    private IChangeUploadStartTime mChangeTimeListener;
    private SharedPreferences mSharedPreference;

    /**
     * Static and created only once, with the application context, so every uploader uses the same
     * adapter.
     */
    private static DataBaseAdapter sDateBaseAdapter;

    private static RequestQueue sRequestQueue;

    /**
     * Synchronized lazy creation, so concurrent first callers still get a single shared queue.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context);
        }
        return sRequestQueue;
    }

    /**
     * This constructor leaves the window at 0..0 until the public fields or setmStartTime set it.
     */
    public ErrorInfoUploader(Context context) {
        mContext = context.getApplicationContext();
        if (sDateBaseAdapter == null) {
            sDateBaseAdapter = new DataBaseAdapter(mContext);
        }
        // open() runs on every construction, even when the shared adapter already exists.
        sDateBaseAdapter.open();
        mSharedPreference = mContext.getSharedPreferences("send_error_pref", Context.MODE_PRIVATE);
    }

    public ErrorInfoUploader(Context context, long startTime, long endTime) {
        mContext = context.getApplicationContext();
        mStartTime = startTime;
        mEndTime = endTime;
        if (sDateBaseAdapter == null) {
            sDateBaseAdapter = new DataBaseAdapter(mContext);
        }
        sDateBaseAdapter.open();
        mSharedPreference = mContext.getSharedPreferences("send_error_pref", Context.MODE_PRIVATE);
    }

    /**
     * Check whether there is available network.
     */
    private boolean isNetworkAvailable() {
        return IsInternet.isNetworkAvalible(mContext);
    }

    /**
     * Gets the list of error info packed into ErrorInfo object.
     */
    private List<ErrorInfo> getListErrorByCursor(long startTime, long endTime) {

        Cursor cursor = sDateBaseAdapter.getErrorInfoByCreateTime(startTime, endTime);
        Log.i("response", "cursor的大小为" + cursor.getCount());
        List<ErrorInfo> errorList = new ArrayList<ErrorInfo>();
        // An empty result returns null rather than an empty list, and upLoadErrorInfo passes that
        // value straight on to the upload.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                LogInfo errorInfo = new LogInfo(cursor);
                int siteId = errorInfo.getSite_id();
                String logRecord = errorInfo.getLog_record();
                String statusCode = errorInfo.getStatus_code();
                long createTime = errorInfo.getCreate_time();
                String formattedErrorTime = TimeFormatter.getLocalTime(createTime, mContext, "yyyy-MM-dd HH:mm:ss");

                String siteName = "";
                Log.i("response:", "" + createTime);
                long responseTime = errorInfo.getRequest_time();
                // Each row costs one more site lookup; a missing site leaves an empty name,
                // address and code list, no server flag, and port 0.
                Cursor siteInfoCursor = sDateBaseAdapter.getSiteById(siteId);
                String siteAddress = "";
                boolean isServer = false;
                int serverPort = 0;
                String statusCodes = "";
                if (siteInfoCursor != null && siteInfoCursor.getCount() > 0) {
                    siteInfoCursor.moveToFirst();
                    SiteInfo siteInfo = new SiteInfo(siteInfoCursor);
                    siteName = siteInfo.getSite_name();
                    siteAddress = siteInfo.getSite_address();
                    isServer = siteInfo.isIs_server();
                    serverPort = siteInfo.getServer_port();
                    statusCodes = siteInfo.getStatus_codes();
                    siteInfoCursor.close();
                } else {
                    if (siteInfoCursor != null) {
                        siteInfoCursor.close();
                    }
                }
                // Example: site codes "200/301" keep a row with code "500" and drop one with
                // "301". For a missing site, "".split("/") yields [""], so any non-empty code is
                // kept.
                List<String> codes = Arrays.asList(statusCodes.split("/"));
                // The time window is checked again here with both ends inclusive, on top of the
                // database filter.
                if (!codes.contains(statusCode) && createTime >= startTime && createTime <= endTime) {
                    ErrorInfo errorObj = new ErrorInfo(siteId, siteName, siteAddress, isServer, serverPort, statusCode, formattedErrorTime, responseTime, logRecord);
                    Log.i("response", "statusCodes:" + statusCodes);
                    Log.i("response", "筛选上了");
                    errorList.add(errorObj);
                }
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        return errorList;
    }

    public void upLoadErrorInfo() {
        mErrorList = new ArrayList<ErrorInfo>();
        Log.i("response", "查询数据库开始时间为" + TimeFormatter.getLocalTime(mStartTime, mContext, "HH-mm-ss"));
        Log.i("response", "查询数据库结束时间为" + TimeFormatter.getLocalTime(mEndTime, mContext, "HH-mm-ss"));
        mErrorList = getListErrorByCursor(mStartTime, mEndTime);
        // The preference defaults to false, so the query runs but nothing is sent until the flag
        // is set to true.
        boolean isAvailableToUpload = mSharedPreference.getBoolean("is_permitted_to_upload", false);
        if (isNetworkAvailable() && isAvailableToUpload) {
            doUpLoadErrorInfo(mErrorList);
        }
    }

    private void doUpLoadErrorInfo(List<ErrorInfo> errorList) {
        Map<String, List<ErrorInfo>> map = new HashMap<String, List<ErrorInfo>>();
        // The body has the shape {"ErrorInfos":[...]}; Gson builds the string, which is then
        // parsed into the JSONObject that Volley's request takes.
        map.put("ErrorInfos", errorList);
        Gson gson = new Gson();
        String maps = gson.toJson(map);
        Log.i("response", maps);

        JSONObject jsonO;
        String url = "";
        String prefix = "http://";
        String postfix = "/servermonitorReportingServer/index.php/home/index/getDataFromAndroid";

        // Any exception while building the JSON or the request ends the upload silently, with the
        // preferences unchanged.
        try {
            jsonO = new JSONObject(maps);

            // The interval is in seconds (default 10) and is multiplied by 1000 to give
            // milliseconds below.
            final int interval = mSharedPreference.getInt("upload_error_data_interval", 10);
            String ip = mSharedPreference.getString("ip_address", "");

            url = prefix + ip + postfix;

            // Volley's JsonObjectRequest sends a POST when it is given a non-null body.
            JsonObjectRequest mRequest = new JsonObjectRequest(url, jsonO, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // "errorTime" is checked first, so a response containing both markers counts
                    // as a retry. Example: start 1,000,000, end 1,009,999, interval 10 gives a
                    // retry window of 1,000,000–1,010,000, or 1,010,000–1,020,000 after SUCCESS.
                    if (response.toString().contains("errorTime")) {
                        SharedPreferences.Editor editor = mSharedPreference.edit();
                        editor.putLong("time_of_start_upload_error", mStartTime);
                        editor.putLong("time_of_end_upload_error", mStartTime + interval * 1000);
                        editor.apply();
                    } else if (response.toString().contains("SUCCESS")) {
                        SharedPreferences.Editor editor = mSharedPreference.edit();
                        editor.putLong("time_of_start_upload_error", mEndTime + 1);
                        editor.putLong("time_of_end_upload_error", mEndTime + 1 + interval * 1000);
                        editor.apply();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server errors are only logged; the stored window is not moved, so
                    // the same range can be sent again.
                    Log.i("response:", error.toString());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };

            // 5000 ms timeout, one retry, and backoff multiplier 1, so the retry uses the same
            // timeout.
            mRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));

            RequestQueue mRequestQueue = getRequestQueue(mContext.getApplicationContext());
            mRequestQueue.add(mRequest);

        } catch (Exception e) {
        }
    }

    private String getJSONErrorInfo(List<ErrorInfo> errorInfos) {
        String JSON = "";
        Gson gson = new Gson();
        JSON = gson.toJson(errorInfos);
        return JSON;
    }

    public void setListener(IChangeUploadStartTime changeUploadStartTimeListener) {
        mChangeTimeListener = changeUploadStartTimeListener;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public long getmStartTime() {
        return mStartTime;
    }

    public void setmStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }

}
