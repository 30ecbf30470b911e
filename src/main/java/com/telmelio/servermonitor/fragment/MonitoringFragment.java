/*
 * Shows monitored websites and servers in a grid, with a separate panel for the precheck site. It
 * runs their status requests and keeps the grid in step with the logged results. A request pass
 * checks the network first, then the precheck site, and only when both pass does it test each
 * monitored site on an executor pool and store a log row. Grid rows are rebuilt from database
 * cursors into maps keyed by view ids and kept in an all, an error and a normal list. Background
 * threads hand results to the views through two handlers, while a one-second timer counts down the
 * interval and reloads the grid when it runs out.
 */
package com.telmelio.servermonitor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.activity.AddMonitorActivity;
import com.telmelio.servermonitor.activity.ServerMonitorActivity;
import com.telmelio.servermonitor.activity.ServerSortByManualActivity;
import com.telmelio.servermonitor.activity.StatusActivity;
import com.telmelio.servermonitor.provider.LogInfo;
import com.telmelio.servermonitor.provider.MonitoringBaseAdapter;
import com.telmelio.servermonitor.provider.SiteInfo;
import com.telmelio.servermonitor.util.HttpConnect;
import com.telmelio.servermonitor.util.IsInternet;
import com.telmelio.servermonitor.util.Log;
import com.telmelio.servermonitor.util.PublicFunction;
import com.telmelio.servermonitor.util.ServerPing;
import com.telmelio.servermonitor.util.TimeFormatter;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

/**
 * Acts as its own click, long-click and banner ad listener; every MoPub callback below has an
 * empty body, so ad events change nothing in this class.
 */
public class MonitoringFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, MoPubView.BannerAdListener, CustomEventBanner.CustomEventBannerListener {
    /**
     * The kind values 1, 2 and 3 also serve as refresh ids in refreshGridView and
     * getCursorByKindOFSelect and as message codes in ItemClickHandler, where each picks the all,
     * error or normal list.
     */
    private static final int NORMAL_SITE = 3;
    private static final int ERROR_SITE = 2;
    private static final int ALL_SITE = 1;
    /**
     * Static, so the chosen filter is shared by every instance of the fragment and outlives a
     * recreated one; background runnables write it and the handlers read it to decide which list
     * backs the grid.
     */
    private static int CURRENT_KIND_OF_SITE = ALL_SITE;
    /**
     * Message code for ItemClickHandler meaning a list was re-sorted in place; it shares the value
     * 4 with REFRESH_GRIDVIEW, which is only used as a refreshGridView id and a MyHandler case, so
     * the two never meet in one switch.
     */
    private static final int SORT_OPTION_CLICK = 4;
    private static final String SHOW_MODE = "show_mode";
    /**
     * Message code 0 for ItemClickHandler: rebuild the adapter over the full list, but only if the
     * all filter is still current when the message arrives.
     */
    public static final int ALL_SITE_OPTION_CLICK = 0;
    /**
     * Used as a map key, not a flag value: every grid row map stores under key 1 either "" for
     * normal, "false" for an error or "waring" for a slow response, and refreshError reads key 1
     * directly.
     */
    private static final int IS_NOMAL = 1;
    private View mMonitoringView;
    private ServerMonitor mServerMonitor;
    private MonitoringBaseAdapter mMonitoringBaseAdapter;
    private LinearLayout mPrecheckLinearLayout;
    private TextView mLastRefreshTime;
    private ProgressBar mProgressBar;
    /**
     * Filled from the reconnect_tries_data preference inside requestSite, so checkPrecheckSites,
     * which runs before any requestSite call of the same pass, uses whatever value the previous
     * pass left, 0 on the first pass.
     */
    private int mRetry;
    private CursorAdapter mGridViewAdapter;
    /**
     * Each row map holds the site mark, the "#id" text, the status text, the site name and the
     * IS_NOMAL flag; the error and normal lists hold the very same map objects picked out of
     * mMonitoringData.
     */
    private List<Map<Integer, String>> mErrorMonitoringData;
    private List<Map<Integer, String>> mNomalMonitoringData;
    private List<Map<Integer, String>> mMonitoringData;
    /**
     * Read by onPrepareOptionsMenu to swap the refresh item for a progress view; the handler sets
     * it before a request refresh and sendMessageWhenRunnableFinished clears it.
     */
    private boolean isRefreshing = false;
    /**
     * Built with the fragment, so it delivers on the looper of the thread that creates the
     * fragment; timer and worker threads post to it to reach the views.
     */
    private MyHandler mHandler = new MyHandler(this);
    private Activity mActivity;
    private ActionBar actionBar;
    /**
     * Progress counters for a manual request pass: requestSites sets the total to the cursor row
     * count and each finished request raises the finished count under the lock of object.
     */
    private int mRequestManuallyFinishedCount = 0;
    private int mRequestManuallyTotalCount = 0;
    private final Object object = new Object();
    private GridView mGridView;
    /**
     * Static editor; the sort menu items write sort_by through it, and each sort or refresh reads
     * the value back from mPreferences.
     */
    private static SharedPreferences.Editor mEditor;
    private SharedPreferences mPreferences;
    private static final int NARROW_SCREEN_ITEM = 2;
    private static final int WIDE_SCREEN_ITEM = 3;
    private static final int XLARGE_SCREEN_ITEM = 4;
    /**
     * refreshGridView ids 4 and 5 reload all sites and refilter; 5 then also stops the timer and
     * restarts ServerMonitorActivity. In MyHandler, message 5 only hides the progress bar.
     */
    private static final int REFRESH_GRIDVIEW = 4;
    private static final int REFRESH_GRIDVIEW_AND_RESTART_ACTIVITY = 5;
    private AnActionModeOfEpicProportions actionModeOfEpicProportions;
    /**
     * Request interval in milliseconds, taken from the request_status_interval_data preference in
     * seconds times 1000; onCreate, onResume and a manual request all recompute it.
     */
    private long mInteval;

    /**
     * Static, so a new fragment's onCreate replaces the timer and task of any earlier one; the
     * copy action, the restart refresh, onDestroyView and onDestroyOptionsMenu cancel them and set
     * them to null.
     */
    public static Timer countDownTimer;
    public static TimerTask countDownTask;
    /**
     * Wall-clock deadline in epoch milliseconds for the next countdown reload; the timer message
     * compares it with System.currentTimeMillis() each second.
     */
    private long countDownTime;
    private ActionMode mMode;
    /**
     * Site id chosen by the last long press, parsed from the row's "#id" text; the action mode
     * items copy, close or delete the site with this id.
     */
    private static int mId;
    /**
     * Last sort mode read from the sort_by preference: 0 id ascending, 1 id descending, 2 name A
     * to Z, 3 name Z to A.
     */
    public static int mSort;
    private SiteInfo siteInfo;
    /**
     * Second handler on the same looper, used only to swap or notify the grid adapter once a
     * background thread has changed a list.
     */
    private ItemClickHandler itemClickHandler = new ItemClickHandler(this);
    public static final String SORT_BY = "sort_by";
    public static final String SITE_NAME = "site_name";
    /**
     * Local broadcast action whose SITE_NAME extra replaces the name shown in the precheck panel;
     * RefreshPrecheckReceiver listens for it from onCreate to onDestroy.
     */
    public static final String CHANGE_PRECHECK_TYPE_REFRESH_PRECHECK_TEXT = "change_precheck_type_refresh_precheck_text";

    /**
     * Connection timeout in milliseconds, default 30000, passed to ServerPing and HttpConnect;
     * requestSite re-reads it from preferences on every call.
     */
    private int timeout;

    /**
     * Dispatches on msg.what: 3 is the countdown tick, 1 is no network, 5 hides the progress bar,
     * 2 reloads after a request with a toast, and 4 carries a precheck status in arg1 with its
     * text in obj.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MonitoringFragment> myFragment;

        public MyHandler(MonitoringFragment mfragment) {
            myFragment = new WeakReference<MonitoringFragment>(mfragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference means this handler does not keep the fragment alive by itself;
            // the fragment and its activity are fetched again for each message.
            MonitoringFragment fragment = myFragment.get();
            Activity activity = fragment.mActivity;
            switch (msg.what) {
                case 3:
                    // Remaining time to the deadline; for example, with a 300000 ms interval and
                    // 120 seconds elapsed, times is 180000, which TimeFormatter turns into the
                    // next-refresh label.
                    long times = fragment.countDownTime - System.currentTimeMillis();
                    if (times <= 0) {
                        // When the deadline has passed, the next deadline is set one full interval
                        // from now before reloading, so the following ticks count down again from
                        // the whole interval.
                        fragment.countDownTime = System.currentTimeMillis() + fragment.mInteval;
                        try {
                            // The tick only reloads grid rows from the database; it starts no
                            // network requests itself. A reload of the error or normal list is
                            // added when that filter is showing.
                            fragment.refreshGridView(ALL_SITE);
                            if (CURRENT_KIND_OF_SITE == 2) {
                                fragment.refreshGridView(2);
                            }
                            if (CURRENT_KIND_OF_SITE == 3) {
                                fragment.refreshGridView(3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // The label is written on every tick, including the one that reset the
                        // deadline, where times is zero or slightly negative.
                        String nextrefresh = activity.getString(R.string.next_refresh);
                        fragment.mLastRefreshTime.setTextColor(activity.getResources().getColor(R.color.white));
                        fragment.mLastRefreshTime.setText(nextrefresh + " "
                                + TimeFormatter.TimeFormat(times));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        // No network: the precheck panel turns to the unknown style with the
                        // unknown text, and a short toast tells the user.
                        fragment.refershPreCheckView(PRECHECK_STATUS_UNKNOW,
                                activity.getString(R.string.unknown));
                        Toast.makeText(activity, activity.getString(R.string.no_network_reminder),
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REFRESH_GRIDVIEW_AND_RESTART_ACTIVITY:
                    // Sent by refreshAll when the network or precheck check fails, so a manual
                    // pass that never starts requests still resets and hides the bar.
                    fragment.mProgressBar.setProgress(0);
                    fragment.mProgressBar.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    // Marks a refresh in progress and rebuilds the menu so the refresh item shows
                    // its progress view until sendMessageWhenRunnableFinished clears the flag.
                    fragment.isRefreshing = true;
                    activity.invalidateOptionsMenu();
                    try {
                        fragment.refreshGridView(REFRESH_GRIDVIEW);
                        Toast.makeText(fragment.getActivity(), R.string.refresh_successfully,
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        // Message 4 is built by checkPrecheckSites with a PRECHECK_STATUS value in
                        // arg1 and the formatted text in obj.
                        int status = msg.arg1;
                        String statusText = (String) msg.obj;
                        fragment.refershPreCheckView(status, statusText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Precheck panel states passed as arg1 of message 4 and read by refershPreCheckView: unknown
     * when a request took 0 ms, error, or normal.
     */
    public static final int PRECHECK_STATUS_UNKNOW = 1;
    public static final int PRECHECK_STATUS_ERROR = 2;
    public static final int PRECHECK_STATUS_NORMAL = 3;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i("MonitoringFragment onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i("MonitoringFragment onAttach");
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        Log.i("MonitoringFragment onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registers the precheck-name receiver with the local broadcast manager; onDestroy
        // unregisters it through the same manager field.
        manager = LocalBroadcastManager.getInstance(getActivity());
        filter = new IntentFilter(CHANGE_PRECHECK_TYPE_REFRESH_PRECHECK_TEXT);
        manager.registerReceiver(RefreshPrecheckReceiver, filter);
        // The application object is cast to ServerMonitor, which supplies the database adapter and
        // the request pools for the whole class.
        mServerMonitor = (ServerMonitor) getActivity().getApplicationContext();
        mPreferences = mServerMonitor.getSharedPreferences("com.telmelio.servermonitor",
                Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
        mSort = mPreferences.getInt("sort_by", 0);
        // Default timeout of 30000 ms when the connection_timeout_data preference is unset; the
        // same default is used when grading slow responses.
        this.timeout = mPreferences.getInt("connection_timeout_data", 30000);
        mEditor = mPreferences.edit();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new Timer();
        // Runs on the timer's own thread, so it only posts message 3 and leaves all view work to
        // MyHandler.
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    Message message = new Message();
                    message.what = 3;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Label: cal time to next request
        mInteval = mPreferences.getInt("request_status_interval_data", 300) * 1000;
        // Example: with the default interval preference of 300 seconds, mInteval is 300000 ms and
        // the first reload falls five minutes after onCreate.
        countDownTime = System.currentTimeMillis() + mInteval;
        // First run after 1 ms, then every 1000 ms, so the countdown label updates about once a
        // second.
        countDownTimer.schedule(countDownTask, 1, 1000);
        Log.i("hi", "onCreate-finish");
        // Creates the three empty row lists; the delayed loader in onCreateView and every refresh
        // add to them, so this call must come before either can run.
        initGlobleValue();
		/* label: Get notification */
        lbm = LocalBroadcastManager.getInstance(getActivity());
        // Any local broadcast with the action "refresh" reloads all rows from the database and
        // refilters the visible list, like a finished manual request.
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshGridView(REFRESH_GRIDVIEW);
            }
        };
        lbm.registerReceiver(mRefreshReceiver, new IntentFilter("refresh"));
    }

    /**
     * Holds the local broadcast manager used for the "refresh" receiver.
     */
    LocalBroadcastManager lbm;
    private BroadcastReceiver mRefreshReceiver;

    @Override
    public void onBannerLoaded(MoPubView moPubView) {

    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {

    }

    @Override
    public void onBannerClicked(MoPubView moPubView) {

    }

    @Override
    public void onBannerExpanded(MoPubView moPubView) {

    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView) {

    }

    /**
     * The CustomEventBanner.CustomEventBannerListener callbacks from here to onLeaveApplication
     * are also empty.
     */
    @Override
    public void onBannerLoaded(View bannerView) {

    }

    @Override
    public void onBannerFailed(MoPubErrorCode errorCode) {

    }

    @Override
    public void onBannerExpanded() {

    }

    @Override
    public void onBannerCollapsed() {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void onLeaveApplication() {

    }

    /**
     * Inflates the monitoring menu; onPrepareOptionsMenu then decides whether the refresh item
     * shows a progress view.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i("MonitoringFragment onCreateOptionsMenu");
        inflater.inflate(R.menu.site_monitor, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Label: Refresh the UI
    private void sendMessageWhenRunnableFinished(Cursor cursor) {
        // Runs on a worker thread. It turns each cursor row into a grid row map and writes it into
        // mMonitoringData, replacing the entry with the same site id in place or appending a new
        // one. Then it re-sorts the list, closes the cursor, clears the refreshing flag and posts
        // message 1 so ItemClickHandler notifies the adapter on its looper. A null or empty cursor
        // skips the rows but still clears the flag and posts.
        if (cursor != null && cursor.moveToFirst()) {
            // The loop runs getCount() times and moves the cursor by hand at the end of each
            // branch, since it started with moveToFirst.
            for (int i = 0; i < cursor.getCount(); i++) {
                try {
                    SiteInfo siteInfo = new SiteInfo(cursor);
                    String status_codes = siteInfo.getStatus_codes();
                    // The site's accepted status codes are kept as one slash-separated string; for
                    // example "200/301" splits to ["200", "301"].
                    String[] str = status_codes.split("/");
                    Map<Integer, String> map = new HashMap<Integer, String>();
                    // A request time of 0 marks a site with no real result yet, such as after the
                    // zero-time logs written when the network or precheck check fails, so the row
                    // shows the unknown text with an empty flag.
                    if (siteInfo.getRequest_time() == 0) {
                        map.clear();
                        if (siteInfo.isIs_server()) {
                            map.put(R.id.gridview_site_mark, "server");
                        } else {
                            map.put(R.id.gridview_site_mark, "website");
                        }
                        // The id is stored as "#" plus the number, for example "#12"; every reader
                        // gets 12 back with substring(1) and Integer.parseInt.
                        map.put(R.id.gridview_site_id, "#" + siteInfo.getId());
                        map.put(R.id.gridview_status, getString(R.string.unknown));
                        map.put(R.id.gridview_site_name, siteInfo.getSite_name());
                        map.put(IS_NOMAL, "");
                        Log.i("unknown", "request_time=0");
                        // Replace the ArrayList item. If can not be found, to add values.
                        boolean isReplace = false;
                        for (int j = 0; j < mMonitoringData.size(); j++) {
                            if (Integer.parseInt(mMonitoringData.get(j)
                                    .get(R.id.gridview_site_id).substring(1)) == siteInfo.getId()) {
                                // Inserting at j pushes the old map to j + 1, where it is removed,
                                // so the new map takes the old one's place without moving other
                                // rows or the user's scroll position.
                                mMonitoringData.add(j, map);
                                mMonitoringData.remove(j + 1);
                                isReplace = true;
                                break;
                            }
                        }
                        if (!isReplace) {
                            mMonitoringData.add(map);
                        }
                        // This branch moves the cursor itself before skipping the rest of the
                        // body, because the common moveToNext at the end would be passed over by
                        // continue.
                        cursor.moveToNext();
                        continue;

                    }
                    String statusLog = siteInfo.getStatus_code();
                    List<String> list = Arrays.asList(str);
                    boolean is_nomal = true;
                    // The site counts as normal only when its last status code appears exactly in
                    // the accepted list; "404" against ["200", "301"] is an error.
                    if (!list.contains(statusLog)) {
                        is_nomal = false;
                    }
                    String status = siteInfo.getStatus_code();
                    // A stored status of "0" is shown as an empty code in the website status text.
                    if (status.equals("0")) {
                        status = "";
                    }
                    String statusString = "";
                    // Servers use the ping format with only the request time; websites use the
                    // website format with the status code and the request time.
                    if (siteInfo.isIs_server()) {
                        statusString = String.format(
                                is_nomal ? getActivity().getString(R.string.normal_ping_status)
                                        : getActivity().getString(R.string.error_ping_status),
                                siteInfo.getRequest_time());
                    } else {
                        statusString = String.format(
                                is_nomal ? getActivity().getString(R.string.normal_website_status)
                                        : getActivity().getString(R.string.error_website_status),
                                status, siteInfo.getRequest_time());
                    }

                    // Status 1000 always counts as normal and is shown with the open text and the
                    // server port, whatever the accepted codes list says.
                    if (Integer.parseInt(statusLog) == 1000) {
                        is_nomal = true;
                        status = getActivity().getString(R.string.open);
                        statusString = String.format(
                                getActivity().getString(R.string.normal_server_status),
                                siteInfo.getServer_port() + "", siteInfo.getRequest_time());
                    }

                    // Status 1001 always counts as an error and is shown with the closed text and
                    // the server port.
                    if (Integer.parseInt(statusLog) == 1001) {
                        status = getActivity().getString(R.string.closed);
                        is_nomal = false;
                        statusString = String.format(
                                getActivity().getString(R.string.error_server_status),
                                siteInfo.getServer_port() + "", siteInfo.getRequest_time());
                    }
                    map.clear();
                    if (siteInfo.isIs_server()) {
                        map.put(R.id.gridview_site_mark, "server");
                    } else {
                        map.put(R.id.gridview_site_mark, "website");
                    }
                    map.put(R.id.gridview_site_id, "#" + siteInfo.getId());
                    map.put(R.id.gridview_status, statusString);
                    map.put(R.id.gridview_site_name, siteInfo.getSite_name());
                    // The flag drives the adapter's colouring: "false" for an error, "waring" for
                    // a normal result that took at least the timeout, "" otherwise.
                    if (is_nomal == false) {
                        map.put(IS_NOMAL, "false");
                    } else {
                        SharedPreferences DataPref = getActivity().getSharedPreferences(
                                "com.telmelio.servermonitor", Context.MODE_PRIVATE);
                        // The timeout preference is re-read here, so a changed timeout applies to
                        // the next reload without recreating the fragment.
                        int waring_out_time = DataPref.getInt("connection_timeout_data", 30000);
                        // Example: with the default 30000 ms, a normal reply that took 31000 ms
                        // gets "waring", and one that took 29000 ms gets "".
                        if (siteInfo.getRequest_time() >= waring_out_time) {
                            map.put(IS_NOMAL, "waring");
                        } else {
                            map.put(IS_NOMAL, "");
                        }
                    }
                    // Replace the ArrayList item. If can not be found, to add values.
                    boolean isReplace = false;
                    for (int j = 0; j < mMonitoringData.size(); j++) {
                        if (Integer.parseInt(mMonitoringData.get(j).get(R.id.gridview_site_id)
                                .substring(1)) == siteInfo.getId()) {
                            mMonitoringData.add(j, map);
                            mMonitoringData.remove(j + 1);
                            isReplace = true;
                            break;
                        }
                    }
                    if (!isReplace) {
                        mMonitoringData.add(map);
                    }
                    cursor.moveToNext();
                } catch (Exception e) {
                    e.printStackTrace();
                    cursor.moveToNext();
                }
            }
            // The sort mode is read again because a sort menu item may have committed a new one
            // while this worker ran.
            mSort = mPreferences.getInt("sort_by", 0);
            sortGridViewByData(mMonitoringData, mSort);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        isRefreshing = false;
        Activity activity = mActivity;
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
        // Message 1 maps to ALL_SITE in ItemClickHandler, which only notifies the adapter; rows in
        // mMonitoringData were changed in place, so the adapter keeps its list.
        itemClickHandler.sendEmptyMessage(1);
    }

    // Select abnormal websites and server information to display the UI
    private void refreshError() {
        // Rebuilds the error list from the rows already in mMonitoringData, without a database
        // query, picking rows whose IS_NOMAL flag is "false"; slow "waring" rows stay out. Runs on
        // a worker thread and posts message 2 so the handler swaps the grid to this list.
        mErrorMonitoringData.clear();
        for (int i = 0; i < mMonitoringData.size(); i++) {
            if (mMonitoringData.get(i).get(1).equals("false")) {
                mErrorMonitoringData.add(mMonitoringData.get(i));
            }
        }
        // Any list size passes this check, so an empty error list still sets the error filter and
        // shows an empty grid.
        if (mErrorMonitoringData.size() >= 0) {
            mSort = mPreferences.getInt("sort_by", 0);
            sortGridViewByData(mErrorMonitoringData, mSort);
            CURRENT_KIND_OF_SITE = ERROR_SITE;
            itemClickHandler.sendEmptyMessage(2);
        }
    }

    // Select normal websites and server information to display the UI
    private void refreshNomal() {
        // Rebuilds the normal list from mMonitoringData by searching the displayed status text for
        // "OK" or "open", so it depends on the wording of the formatted status strings rather than
        // on the IS_NOMAL flag.
        mNomalMonitoringData.clear();
        for (int i = 0; i < mMonitoringData.size(); i++) {
            if (mMonitoringData.get(i).get(R.id.gridview_status).contains("OK")
                    || mMonitoringData.get(i).get(R.id.gridview_status).contains("open")) {
                mNomalMonitoringData.add(mMonitoringData.get(i));
            }
        }
        // With no matching row the filter stays as it was, unlike the error filter; a normal grid
        // that is showing is told its list is now empty.
        if (mNomalMonitoringData.size() > 0) {
            mSort = mPreferences.getInt("sort_by", 0);
            sortGridViewByData(mNomalMonitoringData, mSort);
            CURRENT_KIND_OF_SITE = NORMAL_SITE;
            itemClickHandler.sendEmptyMessage(3);
        } else if (CURRENT_KIND_OF_SITE == NORMAL_SITE) {
            itemClickHandler.sendEmptyMessage(SORT_OPTION_CLICK);
        }
    }

    public void sortGridView(int list) {
        // The local mSort hides the field; only the list that the argument names (1 all, 2 error,
        // 3 normal) is sorted, and message 4 then notifies the current adapter.
        int mSort = mPreferences.getInt("sort_by", 0);
        switch (list) {
            case 1:
                sortGridViewByData(mMonitoringData, mSort);
                break;
            case 2:
                sortGridViewByData(mErrorMonitoringData, mSort);
                break;
            case 3:
                sortGridViewByData(mNomalMonitoringData, mSort);
                break;
        }
        itemClickHandler.sendEmptyMessage(4);
    }

    /**
     * Sorts the given list in place by the mode: 0 and 1 compare the numbers parsed from "#id", 2
     * and 3 compare names ignoring case. Any other mode leaves the list unchanged.
     */
    private void sortGridViewByData(List<Map<Integer, String>> allMonitoringData, int mSort) {
        switch (mSort) {
            // Id ascending: rows "#3", "#12", "#7" end up as 3, 7, 12.
            case 0:
                Collections.sort(allMonitoringData, new Comparator<Map<Integer, String>>() {
                    @Override
                    public int compare(Map<Integer, String> lhs, Map<Integer, String> rhs) {
                        int lhsKey = Integer.parseInt(lhs.get(R.id.gridview_site_id).substring(1));
                        int rhsKey = Integer.parseInt(rhs.get(R.id.gridview_site_id).substring(1));
                        return lhsKey < rhsKey ? -1 : 1;
                    }
                });
                break;
            // Id descending: the same rows end up as 12, 7, 3.
            case 1:
                Collections.sort(allMonitoringData, new Comparator<Map<Integer, String>>() {
                    public int compare(Map<Integer, String> lhs, Map<Integer, String> rhs) {
                        int lhsKey = Integer.parseInt(lhs.get(R.id.gridview_site_id).substring(1));
                        int rhsKey = Integer.parseInt(rhs.get(R.id.gridview_site_id).substring(1));
                        return lhsKey < rhsKey ? 1 : -1;
                    }
                });
                break;
            // Name ascending, ignoring case, so "beta" sorts between "Alpha" and "Gamma".
            case 2:
                Collections.sort(allMonitoringData, new Comparator<Map<Integer, String>>() {
                    public int compare(Map<Integer, String> lhs, Map<Integer, String> rhs) {
                        String lhsKey = lhs.get(R.id.gridview_site_name);
                        String rhsKey = rhs.get(R.id.gridview_site_name);
                        return lhsKey.compareToIgnoreCase(rhsKey);
                    }
                });
                break;
            // Name descending: the negated comparison reverses the ascending order.
            case 3:
                Log.i("alphabetical", "Descend");
                Collections.sort(allMonitoringData, new Comparator<Map<Integer, String>>() {
                    public int compare(Map<Integer, String> lhs, Map<Integer, String> rhs) {
                        String lhsKey = lhs.get(R.id.gridview_site_name);
                        String rhsKey = rhs.get(R.id.gridview_site_name);
                        return -lhsKey.compareToIgnoreCase(rhsKey);
                    }
                });
                break;
        }
    }

    /**
     * Filters, sorts and reloads run on new threads so that the database and list work stays off
     * the UI thread, and their handlers update the grid when done; adding a site and manual
     * sorting open other activities.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle menu item selection
        switch (item.getItemId()) {

            // Sorts the full list, sets the all filter and posts message 0, which puts the adapter
            // back on mMonitoringData.
            case R.id.menu_monitoring_all:
                new Thread(runnableAllOptionClick).start();
                break;
            case R.id.menu_monitoring_error:
                Runnable runnableError = new Runnable() {
                    @Override
                    public void run() {
                        refreshError();
                    }
                };
                new Thread(runnableError).start();
                break;
            case R.id.menu_monitoring_normal:
                Runnable runnableNormal = new Runnable() {
                    @Override
                    public void run() {
                        refreshNomal();
                    }
                };
                new Thread(runnableNormal).start();
                break;
            // Opens AddMonitorActivity; new sites reach the grid on a later reload.
            case R.id.menu_monitoring_site_add:
                Intent add = new Intent(getActivity(), AddMonitorActivity.class);
                getActivity().startActivity(add);
                break;
            // Id 5 reloads every row, refilters, stops the countdown timer and restarts
            // ServerMonitorActivity.
            case R.id.menu_monitoring_site_refresh:
                refreshGridView(REFRESH_GRIDVIEW_AND_RESTART_ACTIVITY);
                break;
            case R.id.menu_monitoring_request_all:
                // Shows the progress bar from 0 and resets the finished counter before any request
                // can finish, so updateProgress counts only this pass.
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(0);
                mRequestManuallyFinishedCount = 0;
                refreshMonitorSite(false);
                // A manual pass pushes the countdown deadline one whole interval ahead, so the
                // timer's reload does not follow right after it.
                mInteval = mPreferences.getInt("request_status_interval_data", 300) * 1000;
                countDownTime = System.currentTimeMillis() + mInteval;
                break;
            case R.id.menu_sort_by_id_ascend:
                // commit() writes synchronously, so the sort thread started next reads the new
                // sort_by value when it re-reads preferences.
                mEditor.putInt("sort_by", 0);
                mEditor.commit();
                Runnable idAscendRunnable = new Runnable() {
                    @Override
                    public void run() {
                        switch (CURRENT_KIND_OF_SITE) {
                            case ALL_SITE:
                                sortGridView(ALL_SITE);
                                break;
                            case ERROR_SITE:
                                sortGridView(ERROR_SITE);
                                break;
                            case NORMAL_SITE:
                                sortGridView(NORMAL_SITE);
                                break;
                        }
                    }
                };
                new Thread(idAscendRunnable).start();
                break;
            case R.id.menu_sort_by_id_descend:
                mEditor.putInt("sort_by", 1);
                mEditor.commit();
                Runnable idDescendRunnable = new Runnable() {
                    @Override
                    public void run() {
                        switch (CURRENT_KIND_OF_SITE) {
                            case ALL_SITE:
                                sortGridView(ALL_SITE);
                                break;
                            case ERROR_SITE:
                                sortGridView(ERROR_SITE);
                                break;
                            case NORMAL_SITE:
                                sortGridView(NORMAL_SITE);
                                break;
                        }
                    }
                };
                new Thread(idDescendRunnable).start();
                break;
            case R.id.menu_sort_alphabetical_ascend:
                mEditor.putInt("sort_by", 2);
                mEditor.commit();
                Runnable alphabetialAscend = new Runnable() {
                    @Override
                    public void run() {
                        switch (CURRENT_KIND_OF_SITE) {
                            case ALL_SITE:
                                sortGridView(ALL_SITE);
                                break;
                            case ERROR_SITE:
                                sortGridView(ERROR_SITE);
                                break;
                            case NORMAL_SITE:
                                sortGridView(NORMAL_SITE);
                                break;
                        }
                    }
                };
                new Thread(alphabetialAscend).start();
                break;
            case R.id.menu_sort_alphabetical_descend:
                mEditor.putInt("sort_by", 3);
                mEditor.commit();
                Runnable alphabetialDescend = new Runnable() {
                    @Override
                    public void run() {
                        switch (CURRENT_KIND_OF_SITE) {
                            case ALL_SITE:
                                sortGridView(ALL_SITE);
                                break;
                            case ERROR_SITE:
                                sortGridView(ERROR_SITE);
                                break;
                            case NORMAL_SITE:
                                sortGridView(NORMAL_SITE);
                                break;
                        }
                    }
                };
                new Thread(alphabetialDescend).start();
                break;
            // Manual ordering happens in ServerSortByManualActivity; this fragment only starts it.
            case R.id.menu_sort_by_manual:
                Intent intent = new Intent(mActivity, ServerSortByManualActivity.class);
                startActivity(intent);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * While isRefreshing is set the refresh item shows the refresh_view layout as its action view;
     * clearing the action view restores the plain icon.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.i("hi", "onPrepareOptionsMenu");
        MenuItem it = menu.findItem(R.id.menu_monitoring_site_refresh);
        if (it != null) {
            if (isRefreshing) {
                it.setActionView(R.layout.refresh_view);
            } else {
                it.setActionView(null);
            }
        }
    }

    /***
     * Create Thread and call refreshAll() run it. isAuto run by Manual or Auto
     *
     * @param isAuto
     */
    @SuppressLint("NewApi")
    private void refreshMonitorSite(final boolean isAuto) {
        // Runs refreshAll on a new thread so the network check, precheck and database reads stay
        // off the UI thread. In this class it is only called from the request-all menu item, with
        // isAuto false, which selects the manual pool and progress updates.
        Runnable downloadRun = new Runnable() {
            @Override
            public void run() {
                refreshAll(isAuto);
            }
        };
        new Thread(downloadRun).start();
        Log.i("hi", "refreshMonitorsite-finish");
    }

    private void initGlobleValue() {
        // Three separate lists: the full set of rows, plus the error and normal selections, which
        // share map objects with the full list.
        mMonitoringData = new ArrayList<Map<Integer, String>>();
        mErrorMonitoringData = new ArrayList<Map<Integer, String>>();
        mNomalMonitoringData = new ArrayList<Map<Integer, String>>();
    }

    /**
     * Run request if network and precheck normal.
     *
     * @param isAuto
     */
    private void refreshAll(boolean isAuto) {
		/* Check network and precheck */
        if (networkUnavalibleOperation() == -1) {
            // Message 5 resets and hides the progress bar. A failed network check has already
            // written zero-time logs for every monitored site; a failed precheck also writes them
            // before returning -1.
            mHandler.sendEmptyMessage(5);
        } else if (checkPrecheckSites() == -1) {
            mHandler.sendEmptyMessage(5);
        } else {
            // Requests start only after the network is up and the precheck site passed;
            // checkPrecheckSites has already posted the panel update by then.
            requestSites(isAuto);
        }
    }

    /**
     * Send request thread(AutoRequest or ManuallyRequest) and take logInfo insert into DB.
     *
     * @param siteInfo
     * @param isAuto
     */
    private void requestSite(final SiteInfo siteInfo, final boolean isAuto) {
        // Retries and timeout are read fresh for every site and stored in shared fields that the
        // pool task reads later, so a settings change applies to the next request dispatched.
        mRetry = mPreferences.getInt("reconnect_tries_data", 0);
        timeout = mPreferences.getInt("connection_timeout_data", 30000);
        ExecutorService pool = null;
        // Automatic and manual requests go to separate fixed pools owned by ServerMonitor, so the
        // two kinds of pass run on different threads.
        if (isAuto) {
            pool = ServerMonitor.sRequestAutollyFixedPool;
        } else {
            pool = ServerMonitor.sRequestManuallyFixedPool;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
				/* Server Item detection */
                if (siteInfo.isIs_server()) {
                    // The start time is taken before the probe and passed to it; the same value
                    // becomes the log's timestamp and the base of the elapsed time.
                    long before = System.currentTimeMillis();
                    int status = 0;
                    // A server port above 1 means a TCP port test; 0 or 1 means a plain ping of
                    // the host address.
                    if (siteInfo.getServer_port() > 1) {
                        status = ServerPing.testPort(siteInfo.getSite_address(), siteInfo.getServer_port(), timeout, mRetry,
                                mServerMonitor, before);
                    } else {
                        status = ServerPing.pingHost(siteInfo.getSite_address(), timeout, mRetry, mServerMonitor, before);
                    }
                    // The elapsed wall time, including any retries inside the probe, is stored as
                    // the request time; for example, start at 1000 and end at 1450 stores 450.
                    long request = System.currentTimeMillis() - before;
                    // Server logs record the retry count; the website branch below stores 0
                    // retries.
                    LogInfo logInfo = new LogInfo(0, siteInfo.getId(), String.valueOf(status), (int) request, mRetry, before, "", 0, "");
                    /* Insert LogInfo tags and notification UI */
                    try {
                        // Writes the log row through PublicFunction; a failure is printed and the
                        // pass continues with the next site.
                        PublicFunction.setLog(mServerMonitor, before, logInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only manual requests advance the progress bar and trigger a grid reload per
                    // finished site.
                    if (!isAuto) {
                        updateProgress();
                    }
                } else {
                    long before = System.currentTimeMillis();
                    int status = 0;
                    try {
                        // If TestUrl throws, status stays 0, so the site is logged with code "0",
                        // which shows as an empty code in the website status text.
                        status = HttpConnect.TestUrl(siteInfo.getSite_address(), timeout, mRetry, mServerMonitor, before);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    long request = System.currentTimeMillis() - before;
                    LogInfo logInfo = new LogInfo(0, siteInfo.getId(), String.valueOf(status), (int) request, 0, before, "", 0, "");
                    try {
                        PublicFunction.setLog(mServerMonitor, before, logInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!isAuto) {
                        updateProgress();
                    }
                }
            }
        });
    }

    /**
     * After request Refresh display Update Progress spend time after update completed
     */
    private void updateProgress() {
        // Runs on a pool thread once per finished manual request. It raises the finished count
        // under the lock, converts the ratio to a whole percent, posts the bar update to the UI
        // thread and starts a grid reload.
        int progress = 0;
        synchronized (object) {
            mRequestManuallyFinishedCount++;
        }
        // Example: 2 of 8 done gives 0.25 and progress 25; 8 of 8 gives exactly 100, which resets
        // and hides the bar.
        double rate = (double) mRequestManuallyFinishedCount / ((double) mRequestManuallyTotalCount * 1.0);
        progress = (int) (rate * 100);
        final int progress1 = progress;
        // The progress value is copied into a final local so the posted runnable keeps this
        // request's percent even if later requests change the counter.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mProgressBar.setProgress(progress1);
                if (progress1 == 100) {
                    // At 100 percent the counter is reset as well, so a following manual pass
                    // starts from zero.
                    mRequestManuallyFinishedCount = 0;
                    mProgressBar.setProgress(0);
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Each finished request reloads all rows and refilters, so the grid fills in site by site
        // during a manual pass.
        refreshGridView(REFRESH_GRIDVIEW);
    }

    /**
     * Request for all of site data when precheck status is Normal.
     */
    private void requestSites(final boolean isAuto) {
        // Reads the monitored sites on a separate thread and hands each row to requestSite, which
        // only queues the work; the cursor is closed once every site is queued, not when the
        // requests finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
                if (cursor != null && cursor.getCount() > 0) {
                    // The total is set before any request is queued, so updateProgress always
                    // divides by the count of this pass.
                    mRequestManuallyTotalCount = cursor.getCount();
                    // A new cursor sits before its first row, so the first moveToNext lands on row
                    // 0 and the loop visits every site once.
                    while (cursor.moveToNext()) {
                        SiteInfo siteInfo = new SiteInfo(cursor);
                        requestSite(siteInfo, isAuto);
                    }
                    cursor.close();
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    mHandler.sendEmptyMessage(5);
                }
            }
        }).start();
    }

    /***
     * Check precheck status is Normal?
     *
     * @return -1 is abnormal, 0 is normal
     */
    private int checkPrecheckSites() {
        // Probes the first monitored precheck site, logs the result and judges it against that
        // site's accepted codes. On failure it writes a zero-time "0" log for every monitored site
        // and returns -1, so requestSites is skipped. Otherwise, or when no precheck site exists,
        // it posts message 4 with the panel status and text and returns 0.
        LogInfo logInfo;
        int precheckStatus = PRECHECK_STATUS_NORMAL;
        String precheckStatusText = "";
        long requsetTime = 0;
        // Only the first row of the precheck cursor is used; its data is copied into a SiteInfo
        // and the cursor is closed at once.
        Cursor preciteCursor = mServerMonitor.mDateBaseAdapter.getPrecheckSitesByMonitoring();
        if (preciteCursor != null && preciteCursor.moveToFirst()) {
            SiteInfo sInfo = new SiteInfo(preciteCursor);
            preciteCursor.close();
            if (sInfo.isIs_server()) {
				/* server Ping */
                long before = System.currentTimeMillis();
                int status = 0;
                if (sInfo.getServer_port() > 1) {
                    status = ServerPing.testPort(sInfo.getSite_address(), sInfo.getServer_port(), timeout, mRetry,
                            mServerMonitor, before);
                } else {
                    status = ServerPing.pingHost(sInfo.getSite_address(), timeout, mRetry, mServerMonitor, before);
                }
                requsetTime = System.currentTimeMillis() - before;
                // A request time of 0 ms marks the precheck as unknown rather than normal.
                if (requsetTime == 0) {
                    precheckStatus = PRECHECK_STATUS_UNKNOW;
                }
                logInfo = new LogInfo(0, sInfo.getId(), String.valueOf(status), (int) requsetTime, mRetry, before, "", 0,
                        "");
                try {
                    PublicFunction.setLog(mServerMonitor, before, logInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without a stored site the precheck counts as passed
                boolean isStatus = true;
                // The accepted codes come from a fresh read of the site by id; if that row is
                // missing, isStatus stays true and the precheck counts as passed.
                Cursor siteCursor = mServerMonitor.mDateBaseAdapter.getSiteById(logInfo.getSite_id());
                if (siteCursor != null && siteCursor.moveToFirst()) {
                    // Column 8 of the site row is read as the slash-separated accepted codes that
                    // the logged status is matched against.
                    String statusCode = siteCursor.getString(8);
                    siteCursor.close();
                    String[] strCodes = statusCode.split("/");
                    // Passed means the logged code is in the accepted list and the probe did not
                    // return 1001; a code of 1000 passes in every case.
                    isStatus = Arrays.asList(strCodes).contains(logInfo.getStatus_code()) && status != 1001;
                    if (Integer.parseInt(logInfo.getStatus_code()) == 1000) {
                        isStatus = true;
                    }

                } else if (siteCursor != null) {
                    siteCursor.close();
                }
                // On a failed precheck, every monitored site gets a log with code "0" and request
                // time 0, the value the grid and panel render as unknown, so no site keeps showing
                // its previous result.
                if (isStatus == false) {
                    Cursor mMonitoringCursor2 = mServerMonitor.mDateBaseAdapter
                            .getSitesByMonitoring();
                    if (mMonitoringCursor2 != null && mMonitoringCursor2.moveToFirst()) {
                        try {
                            for (int i = 0; i < mMonitoringCursor2.getCount(); i++) {
                                SiteInfo asInfo = new SiteInfo(mMonitoringCursor2);
                                mMonitoringCursor2.moveToNext();
                                long datetimelong = System.currentTimeMillis();
                                LogInfo aslogInfo = new LogInfo(0, asInfo.getId(), "0", 0, 0, datetimelong, "", 0, "");
                                mServerMonitor.mDateBaseAdapter.insertLog(aslogInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mMonitoringCursor2.close();
                    } else if (mMonitoringCursor2 != null) {
                        mMonitoringCursor2.close();
                    }
                    // Returning -1 makes refreshAll send message 5 instead of starting requests;
                    // message 4 with the error status is posted first so the panel shows it.
                    mHandler.obtainMessage(4, PRECHECK_STATUS_ERROR, 0, "").sendToTarget();
                    return -1;
                }
                // Builds the server panel text from the port, the status and the elapsed time
                // through getPreCheckText.
                precheckStatusText = getPreCheckText(sInfo.getServer_port(), precheckStatus, requsetTime);
            } else {
                /* Website HTTP Connect */
                long before = System.currentTimeMillis();
                // Website precheck: same flow as the server branch, using an HTTP test with no
                // retry count in the log.
                int status = HttpConnect.TestUrl(sInfo.getSite_address(), timeout, mRetry, mServerMonitor, before);
                requsetTime = System.currentTimeMillis() - before;
                if (requsetTime == 0) {
                    precheckStatus = PRECHECK_STATUS_UNKNOW;
                }
                logInfo = new LogInfo(0, sInfo.getId(), String.valueOf(status), (int) requsetTime, 0, before, "", 0, "");
                try {
                    PublicFunction.setLog(mServerMonitor, before, logInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // STATUS_OK=true,STATUS_ERROR=false;
                boolean isStatus = true;
                Cursor siteCursor = mServerMonitor.mDateBaseAdapter.getSiteById(logInfo.getSite_id());
                if (siteCursor != null && siteCursor.moveToFirst()) {
                    String statusCode = siteCursor.getString(8);
                    siteCursor.close();
                    String[] strCodes = statusCode.split("/");
                    isStatus = Arrays.asList(strCodes).contains(logInfo.getStatus_code()) && status != 1001;
                    if (Integer.parseInt(logInfo.getStatus_code()) == 1000) {
                        isStatus = true;
                    }
                } else if (siteCursor != null) {
                    siteCursor.close();
                }
                if (isStatus == false) {
                    Cursor mMonitoringCursor2 = mServerMonitor.mDateBaseAdapter
                            .getSitesByMonitoring();
                    if (mMonitoringCursor2 != null && mMonitoringCursor2.moveToFirst()) {
                        try {
                            for (int i = 0; i < mMonitoringCursor2.getCount(); i++) {
                                SiteInfo asInfo = new SiteInfo(mMonitoringCursor2);
                                mMonitoringCursor2.moveToNext();
                                long datetimelong = System.currentTimeMillis();
                                LogInfo aslogInfo = new LogInfo(0, asInfo.getId(), "0", 0, 0, datetimelong, "", 0, "");
                                mServerMonitor.mDateBaseAdapter.insertLog(aslogInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mMonitoringCursor2.close();
                    } else if (mMonitoringCursor2 != null) {
                        mMonitoringCursor2.close();
                    }
                    mHandler.obtainMessage(4, PRECHECK_STATUS_ERROR, 0, "").sendToTarget();
                    return -1;
                }
                // The website text shows the numeric status code and the logged request time; an
                // unknown status shows only the unknown string.
                if (precheckStatus == PRECHECK_STATUS_UNKNOW) {
                    precheckStatusText = mActivity.getString(R.string.unknown);
                } else {
                    boolean is_nomal = true;
                    if (precheckStatus == PRECHECK_STATUS_NORMAL) {
                        is_nomal = true;
                    } else {
                        is_nomal = false;
                    }
                    precheckStatusText = String.format(
                            mActivity.getString(is_nomal ? R.string.normal_website_status : R.string.error_website_status),
                            status, logInfo.getRequest_time());
                }
            }
        } else if (preciteCursor != null) {
            // With no precheck site the status stays normal with empty text, so message 4 gives
            // the panel the running style and an empty status line, and requests go ahead.
            preciteCursor.close();
        }
        // The panel update is posted to MyHandler because this method runs on a worker thread.
        Message message = mHandler.obtainMessage();
        message.what = 4;
        message.arg1 = precheckStatus;
        message.obj = precheckStatusText;
        mHandler.sendMessage(message);
        return 0;
    }

    /***
     * Check network if unvalible,return -1 and insert a error logInfo.
     *
     * @return -1 is abnormal,0 is normal
     */
    private int networkUnavalibleOperation() {
        // Returns -1 and writes a zero-time "0" log for every monitored site when IsInternet
        // reports no network, after posting message 1 to show the unknown panel and a toast;
        // returns 0 otherwise and writes nothing.
        LogInfo logInfo;
        if (!IsInternet.isNetworkAvalible(mActivity)) {
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
            Cursor mMonitoringCursor = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
            if (mMonitoringCursor != null && mMonitoringCursor.moveToFirst()) {
                try {
                    for (int i = 0; i < mMonitoringCursor.getCount(); i++) {
                        SiteInfo sInfo = new SiteInfo(mMonitoringCursor);
                        long datetimelong = System.currentTimeMillis();
                        // The timestamp is read per site, so rows written in one pass can differ
                        // by a few milliseconds.
                        logInfo = new LogInfo(0, sInfo.getId(), "0", 0, 0, datetimelong, "", 0, "");
                        mServerMonitor.mDateBaseAdapter.insertLog(logInfo);
                        mMonitoringCursor.moveToNext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMonitoringCursor.close();
            } else if (mMonitoringCursor != null) {
                mMonitoringCursor.close();
            }
            return -1;
        }
        return 0;
    }

    /**
     * @param serverport port of the server, a value above 1 means a port test
     * @param precheckStatus
     * @param requsetTime
     * @return PrecheckText
     */
    private String getPreCheckText(int serverport, int precheckStatus, long requsetTime) {
        // Formats the precheck panel text for a server: unknown text for an unknown status, the
        // port format with the port and time when the port is above 1, and the ping format with
        // only the time otherwise.
        String precheckStatusText = "";
        if (precheckStatus == PRECHECK_STATUS_UNKNOW) {
            precheckStatusText = mActivity.getString(R.string.unknown);
        } else {
            boolean is_nomal = false;
            if (precheckStatus == PRECHECK_STATUS_NORMAL) {
                is_nomal = true;
            } else {
                is_nomal = false;
            }
            // Example: port 443, normal, 120 ms fills normal_server_status with "443" and 120;
            // port 0 would use the ping format with 120.
            if (serverport > 1) {
                try {
                    precheckStatusText = String
                            .format(getActivity()
                                    .getString(
                                            is_nomal ? R.string.normal_server_status : R.string.error_server_status)
                                    + "", serverport + "", requsetTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                precheckStatusText = String.format(
                        mActivity.getString(is_nomal ? R.string.normal_ping_status : R.string.error_ping_status),
                        requsetTime);
            }
        }
        return precheckStatusText;
    }

    /**
     * Registers itself as the host's current fragment, so the host must be a
     * ServerMonitorActivity. It builds the grid, action bar, ad banner and precheck views, and
     * defers the first data load by 500 ms. Until that load creates mMonitoringBaseAdapter,
     * refreshGridView and getCursorByKindOFSelect do nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("MonitoringFragment onCreateView");
        ((ServerMonitorActivity) getActivity()).setCurrentFragment(this);
        mMonitoringView = inflater.inflate(R.layout.frag_monitoring, null);
		/* Initialize UI */
        TextView presitname = (TextView) mMonitoringView.findViewById(R.id.precheck_site_name);
        presitname.setFocusable(true);
        presitname.setBackgroundResource(R.drawable.tvfocusbg);
        mGridView = (GridView) mMonitoringView.findViewById(R.id.monitoring_griview);
        mLastRefreshTime = (TextView) mMonitoringView.findViewById(R.id.request_time);

        // Column setup needs mGridView, so it runs only after the grid is looked up.
        setItem();

        mProgressBar = (ProgressBar) mMonitoringView.findViewById(R.id.request_progress);
        actionBar = ((ServerMonitorActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.app_name));
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
        setHasOptionsMenu(true);
        mPrecheckSiteMark = (ImageView) mMonitoringView.findViewById(R.id.precheck_site_mark);
        mPrecheckSiteName = (TextView) mMonitoringView.findViewById(R.id.precheck_site_name);
        mPrecheckStatus = (TextView) mMonitoringView.findViewById(R.id.precheck_status);
        mPrecheckLinearLayout = (LinearLayout) mMonitoringView.findViewById(R.id.precheckview);
        
        mGridView.requestFocus();
        
        // The ad unit ids come from the manifest meta-data of this application; they are read
        // through the package manager with GET_META_DATA.
        ApplicationInfo appInfo = null;
        try {
            appInfo = mActivity
                    .getPackageManager()
                    .getApplicationInfo(mActivity.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // Adview
        if (PublicFunction.isTablet(mActivity)) {
            Log.e("This is a Tablet");
            moPubView = (MoPubView) mMonitoringView.findViewById(R.id.adview_tablet);
            moPubView.setAdUnitId(appInfo.metaData.getString("AdUnitId_Tablet"));
        } else {
            Log.e("This is a Phone");
            moPubView = (MoPubView) mMonitoringView.findViewById(R.id.adview);
            moPubView.setAdUnitId(appInfo.metaData.getString("AdUnitId"));
            ((MoPubView) mMonitoringView.findViewById(R.id.adview_tablet)).setVisibility(View.GONE);
        }
        moPubView.loadAd();
        moPubView.setBannerAdListener(this);
        // The first load runs 500 ms later on the UI thread; it is skipped if the fragment has
        // lost its activity by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    try {
                        // The grid lists only monitored sites that are not the precheck site, each
                        // first shown as unknown until a reload reads its log.
                        Cursor monitoringCursor = mServerMonitor.mDateBaseAdapter.getNotIsPrecheckSitesByMonitoring();
                        if (monitoringCursor != null && monitoringCursor.moveToFirst()) {
                            for (int i = 0; i < monitoringCursor.getCount(); i++) {
                                SiteInfo siteInfo = new SiteInfo(monitoringCursor);
                                Map<Integer, String> map = new HashMap<Integer, String>();
                                if (siteInfo.isIs_server()) {
                                    map.put(R.id.gridview_site_mark, "server");
                                } else {
                                    map.put(R.id.gridview_site_mark, "website");
                                }
                                map.put(R.id.gridview_site_id, "#" + siteInfo.getId());
                                map.put(R.id.gridview_status, getString(R.string.unknown));
                                map.put(R.id.gridview_site_name, siteInfo.getSite_name());
                                map.put(IS_NOMAL, "");
                                mMonitoringData.add(map);
                                monitoringCursor.moveToNext();
                            }
                            monitoringCursor.close();
                        } else if (monitoringCursor != null) {
                            monitoringCursor.close();
                        }
                        mSort = mPreferences.getInt("sort_by", 0);
                        sortGridViewByData(mMonitoringData, mSort);
                        // Creating the adapter here switches on refreshGridView and
                        // getCursorByKindOFSelect, which do nothing while it is null.
                        mMonitoringBaseAdapter = new MonitoringBaseAdapter(getActivity(), mMonitoringData);
                        mGridView.setAdapter(mMonitoringBaseAdapter);
                        // The precheck panel is filled in the same delayed step, after the grid
                        // has its adapter.
                        LoadPrecheckView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }, 500);
		/* Set mGridView item listeners */
        mGridView.setOnItemClickListener(this);
        // Taps open the site's status screen; long presses start the action mode for that site.
        mGridView.setOnItemLongClickListener(this);
        return mMonitoringView;
    }

    /**
     * Reads the id of the pressed row from the list that matches the current filter, stores it in
     * mId and starts the action mode, which highlights the pressed view. Returning true consumes
     * the press, so no tap follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid shows the list of the current kind of site
        List<Map<Integer, String>> data = mMonitoringData;
        if (CURRENT_KIND_OF_SITE == ERROR_SITE) {
            data = mErrorMonitoringData;
        } else if (CURRENT_KIND_OF_SITE == NORMAL_SITE) {
            data = mNomalMonitoringData;
        }
        // Example: a row whose id text is "#7" sets mId to 7 for the copy, close and delete
        // actions.
        mId = Integer.parseInt(data.get(position).get(R.id.gridview_site_id).substring(1));
        actionModeOfEpicProportions = new AnActionModeOfEpicProportions(view, position);
        mMode = getActivity().startActionMode(actionModeOfEpicProportions);
        return true;
    }

    /**
     * Action mode for one grid cell: it keeps the cell's view and original background, tints the
     * cell while the mode is shown and restores the background when the mode ends.
     */
    private final class AnActionModeOfEpicProportions implements ActionMode.Callback {
        View view;
        int p;
        Drawable drawable;

        public AnActionModeOfEpicProportions(View v, int p) {
            this.view = v;
            this.p = p;
            // The original background is saved here because onPrepareActionMode replaces it with
            // blue.
            this.drawable = v.getBackground();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.home_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            view.setBackgroundResource(R.color.blue);
            // Returning false tells the framework the menu itself was not changed; the tint is a
            // side effect on the cell.
            return false;
        }

        @Override
        // Label: Click event of the action mode menu item
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Every item ends the mode after its action; the delete dialog stays open on its own
            // after the mode ends.
            switch (item.getItemId()) {
                case R.id.menu_copy:
                    Cursor sitesCursor = mServerMonitor.mDateBaseAdapter.getSiteById(mId);
                    if (sitesCursor != null && sitesCursor.moveToFirst()) {
                        siteInfo = new SiteInfo(sitesCursor);
                        // insertData returns the new row id as a long; it is cast to int to match
                        // SiteInfo ids.
                        siteInfo.setId((int) insertData(siteInfo));
                        sitesCursor.close();
                    } else if (sitesCursor != null)
                        sitesCursor.close();
                    // The static timer and task are cancelled and set to null before
                    // ServerMonitorActivity is started again, so the old countdown stops ticking.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    if (countDownTask != null) {
                        countDownTask.cancel();
                        countDownTask = null;
                    }
                    Intent intent = new Intent(getActivity(), ServerMonitorActivity.class);
                    startActivity(intent);
                    break;
                case R.id.menu_close:
                    // Turns monitoring off for the site by setting is_monitoring to 0; the site
                    // stays stored, and the restarted activity no longer lists it.
                    mServerMonitor.mDateBaseAdapter.updateSite(mId, new String[]{
                            "is_monitoring"}, new int[]{0});
                    Intent intent2 = new Intent(getActivity(), ServerMonitorActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.menu_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.whether_delete)).setTitle(
                            getString(R.string.delete));
                    builder.setPositiveButton(getString(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletion happens only on OK, after which the host activity
                                    // is started again; Cancel leaves everything unchanged.
                                    mServerMonitor.mDateBaseAdapter.deleteSiteById(mId);
                                    mMonitoringBaseAdapter.notifyDataSetChanged();
                                    Intent intent = new Intent(getActivity(),
                                            ServerMonitorActivity.class);
                                    startActivity(intent);
                                }
                            });
                    builder.setNegativeButton(getString(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.create();
                    builder.show();
                    break;
                case R.id.menu_manual_sort:
                    Intent manualSortIntent = new Intent(mActivity, ServerSortByManualActivity.class);
                    startActivity(manualSortIntent);
                    break;
            }
            mode.finish();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Restores the background saved in the constructor when the action mode closes.
            view.setBackgroundDrawable(drawable);
        }

    }

    /**
     * Sets the number of grid columns by UI mode and orientation.
     *
     * @return always 1
     */
    int setItem() {
        // Chooses the grid column count from the UI mode and orientation: a TV gets 4 columns in
        // landscape and 2 in portrait, other devices get 3 and 2. Both keep a minimum height of
        // 300.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        UiModeManager uiModeManager = (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            mGridView.setMinimumHeight(300);
            // Landscape means width at least height; for example 1920 by 1080 pixels counts as
            // landscape.
            if (dm.widthPixels >= dm.heightPixels) {
                mGridView.setNumColumns(4);
            } else {
                mGridView.setNumColumns(2);
            }
        } else {
            mGridView.setMinimumHeight(300);
            if (dm.widthPixels >= dm.heightPixels) {
                mGridView.setNumColumns(3);
            } else {
                mGridView.setNumColumns(2);
            }
        }
        return 1;
    }

    private IntentFilter filter;
    private LocalBroadcastManager manager;

    /**
     * Builds a copy of the given site whose name ends in a space plus the localized copy word,
     * keeping the address, type, ports, interval and codes; the last three fields are set to 0, 0
     * and "0". Returns the new row id from insertSite.
     */
    public long insertData(SiteInfo info) {
        siteInfo = new SiteInfo(
                info.getId(),
                info.getSite_name() + " " + getResources().getString(R.string.copy),
                info.getSite_address(), info.isIs_server(), info.getPort_type(), info.getServer_port(),
                info.getMonitor_interval(), info.isIs_monitoring(), info.getStatus_codes(),
                info.getNext_request_time(), info.getCreate_time(), info.getUpdate_time(), info.isPrecheck(),
                info.getOther2(), 0, 0, "0");
        return mServerMonitor.mDateBaseAdapter.insertSite(siteInfo);
    }

    private MoPubView moPubView;
    private TextView mPrecheckSiteName;
    private ImageView mPrecheckSiteMark;
    private TextView mPrecheckStatus;

    /**
     * Fills the precheck panel from the database: the site name, click targets, text sizes and a
     * status worked out from the site's last log row, the same way as a grid row. It does nothing
     * when no monitored precheck site exists.
     */
    private void LoadPrecheckView() {
        Cursor PrecheckMonitoringCursor = mServerMonitor.mDateBaseAdapter.getPrecheckSitesByMonitoring();
        if (PrecheckMonitoringCursor != null && PrecheckMonitoringCursor.moveToFirst()) {
            SiteInfo mSite = new SiteInfo(PrecheckMonitoringCursor);
            PrecheckMonitoringCursor.close();
            // The click handlers query the precheck site again at click time, so a tap opens the
            // site that is the precheck site then, not the one loaded here.
            mPrecheckLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent statusiIntent = new Intent(mActivity, StatusActivity.class);
                    Cursor cr = mServerMonitor.mDateBaseAdapter.getPrecheckSitesByMonitoring();
                    if (cr != null && cr.moveToFirst()) {
                        SiteInfo siteInfo = new SiteInfo(cr);
                        cr.close();
                        int Id = siteInfo.getId();
                        statusiIntent.putExtra("intent_site_id", Id);
                        statusiIntent.putExtra("PrecheckMark", true);
                        startActivity(statusiIntent);
                    } else if (cr != null)
                        cr.close();

                }
            });
            mPrecheckSiteName.setText(mSite.getSite_name());
            mPrecheckSiteName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent statusiIntent = new Intent(mActivity, StatusActivity.class);
                    Cursor cr = mServerMonitor.mDateBaseAdapter.getPrecheckSitesByMonitoring();
                    if (cr != null && cr.moveToFirst()) {
                        SiteInfo siteInfo = new SiteInfo(cr);
                        cr.close();
                        int Id = siteInfo.getId();
                        statusiIntent.putExtra("intent_site_id", Id);
                        statusiIntent.putExtra("PrecheckMark", true);
                        startActivity(statusiIntent);
                    } else if (cr != null)
                        cr.close();
                }
            });
            // The running style is set first and stays in place unless the last log turns out
            // unknown or an error.
            mPrecheckLinearLayout.setBackgroundResource(R.color.siteRunningBackground);
            mPrecheckSiteMark.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_precheck));
            mPrecheckSiteName.setTextColor(getResources().getColor(R.color.siteRunningNameTextColor));
            mPrecheckStatus.setTextColor(getResources().getColor(R.color.siteRunningStatusTextColor));
            // Tablets get 16 sp text in the panel and the countdown label; phones get 13 sp.
            if (PublicFunction.isTablet(mActivity)) {
                mPrecheckSiteName.setTextSize(16);
                mLastRefreshTime.setTextSize(16);
                mPrecheckStatus.setTextSize(16);
            } else {
                mPrecheckSiteName.setTextSize(13);
                mLastRefreshTime.setTextSize(13);
                mPrecheckStatus.setTextSize(13);
            }
            Cursor logStatuscCursor = null;
            try {
                String status_codes = mSite.getStatus_codes();
                String[] str = status_codes.split("/");
                logStatuscCursor = mServerMonitor.mDateBaseAdapter.getLogBySiteId(mSite.getId());
                if (logStatuscCursor != null && logStatuscCursor.moveToFirst()) {
                    // The last row of the site's log cursor supplies the status shown; moveToFirst
                    // only confirmed the cursor has rows.
                    logStatuscCursor.moveToLast();
                    LogInfo req = new LogInfo(logStatuscCursor);
                    // A last log with request time 0, as written for offline or failed-precheck
                    // passes, shows the unknown style; the return still runs the finally block
                    // that closes the cursor.
                    if (req.getRequest_time() == 0) {
                        mPrecheckStatus.setText(R.string.unknown);
                        mPrecheckLinearLayout.setBackgroundResource(R.color.siteUnknowBackground);
                        mPrecheckSiteMark.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_precheck_unknown));
                        mPrecheckSiteName.setTextColor(getResources().getColor(R.color.siteUnknowNameTextColor));
                        mPrecheckStatus.setTextColor(getResources().getColor(R.color.siteUnknowStatusTextColor));
                        return;
                    }
                    String statusLog = req.getStatus_code();
                    List<String> list = Arrays.asList(str);
                    boolean is_nomal = true;
                    if (!list.contains(statusLog)) {
                        is_nomal = false;
                    }
                    String status = req.getStatus_code();
                    if (status.equals("0")) {
                        status = "";
                    }
                    String statusString = "";
                    if (mSite.isIs_server()) {
                        statusString = String.format(
                                is_nomal ? mActivity.getString(R.string.normal_ping_status)
                                        : mActivity.getString(R.string.error_ping_status),
                                req.getRequest_time());
                    } else {
                        statusString = String.format(
                                is_nomal ? mActivity.getString(R.string.normal_website_status)
                                        : getActivity().getString(R.string.error_website_status),
                                status, req.getRequest_time());
                    }
                    // Codes 1000 and 1001 override the status text with the open and closed
                    // formats and the server port, as in the grid rows.
                    if (Integer.parseInt(statusLog) == 1000) {
                        is_nomal = true;
                        status = getActivity().getString(R.string.open);
                        statusString = String.format(getActivity().getString(R.string.normal_server_status),
                                mSite.getServer_port() + "", req.getRequest_time());
                    }
                    if (Integer.parseInt(statusLog) == 1001) {
                        status = getActivity().getString(R.string.closed);
                        is_nomal = false;
                        statusString = String.format(getActivity().getString(R.string.error_server_status),
                                mSite.getServer_port() + "", req.getRequest_time());
                    }
                    mPrecheckStatus.setText(statusString);
                    // Only the error style needs setting here, since the running style was applied
                    // above.
                    if (!is_nomal) {
                        mPrecheckLinearLayout.setBackgroundResource(R.color.siteDownBackground);
                        mPrecheckSiteMark.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_precheck_failed));
                        mPrecheckSiteName.setTextColor(getResources().getColor(R.color.siteDownNameTextColor));
                        mPrecheckStatus.setTextColor(getResources().getColor(R.color.siteDownStatusTextColor));
                    }
                } else if (logStatuscCursor != null && !logStatuscCursor.moveToFirst()) {
                    // A precheck site with no log rows shows the unknown style.
                    mPrecheckStatus.setText(R.string.unknown);
                    mPrecheckLinearLayout.setBackgroundResource(R.color.siteUnknowBackground);
                    mPrecheckSiteMark.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_precheck_unknown));
                    mPrecheckSiteName.setTextColor(getResources().getColor(R.color.siteUnknowNameTextColor));
                    mPrecheckStatus.setTextColor(getResources().getColor(R.color.siteUnknowStatusTextColor));
                } else if (logStatuscCursor != null) {
                    logStatuscCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the log cursor on every path, including the early
                // return and an exception.
                if (logStatuscCursor != null)
                    logStatuscCursor.close();
            }

        } else if (PrecheckMonitoringCursor != null) {
            PrecheckMonitoringCursor.close();
        }
    }

    /**
     * Runs adapter changes on the fragment's looper after a worker thread has changed a list.
     * Codes 0, 2 and 3 swap the adapter to the all, error or normal list, but only if that filter
     * is still current; codes 1 and 4 only notify the current adapter of changes made in place.
     */
    static class ItemClickHandler extends Handler {
        private final WeakReference<MonitoringFragment> myFragment;

        public ItemClickHandler(MonitoringFragment mfragment) {
            myFragment = new WeakReference<MonitoringFragment>(mfragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MonitoringFragment fragment = myFragment.get();
            switch (msg.what) {
                // The filter check drops a stale swap when the user picked another filter before
                // this message arrived.
                case ALL_SITE_OPTION_CLICK:
                    if (CURRENT_KIND_OF_SITE == ALL_SITE) {
                        fragment.mMonitoringBaseAdapter = new MonitoringBaseAdapter(
                                fragment.mActivity, fragment.mMonitoringData);
                        fragment.mGridView.setAdapter(fragment.mMonitoringBaseAdapter);
                    }
                    break;
                case ALL_SITE:
                    fragment.mMonitoringBaseAdapter.notifyDataSetChanged();
                    break;
                case ERROR_SITE:
                    if (CURRENT_KIND_OF_SITE == ERROR_SITE) {
                        fragment.mMonitoringBaseAdapter = new MonitoringBaseAdapter(
                                fragment.mActivity, fragment.mErrorMonitoringData);
                        fragment.mGridView.setAdapter(fragment.mMonitoringBaseAdapter);
                    }
                    break;
                case 3:
                    if (CURRENT_KIND_OF_SITE == NORMAL_SITE) {
                        fragment.mMonitoringBaseAdapter = new MonitoringBaseAdapter(
                                fragment.mActivity, fragment.mNomalMonitoringData);
                        fragment.mGridView.setAdapter(fragment.mMonitoringBaseAdapter);
                    }
                    break;
                case SORT_OPTION_CLICK:
                    fragment.mMonitoringBaseAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Refresh the grid view.
     *
     * @param id AllRefresh, ErrorRefresh, NormalRefresh, RequestRefresh, RefreshAndRestart.
     */
    private void refreshGridView(int id) {
        // Starts the worker that matches the id: 1 reloads all rows, 2 and 3 rebuild the error or
        // normal list from the rows in memory, 4 reloads and refilters, and 5 also restarts the
        // activity. Nothing happens before the first load has created the adapter.
        mSort = mPreferences.getInt("sort_by", 0);
        if (mMonitoringBaseAdapter != null) {
            switch (id) {
                case ALL_SITE:
                    new Thread(runnableAll).start();
                    break;
                case ERROR_SITE:
                    new Thread(runnableErrorOptionClick).start();
                    break;
                case NORMAL_SITE:
                    new Thread(runnableNormalOptionClick).start();
                    break;
                case REFRESH_GRIDVIEW:
                    new Thread(runnableRequestManually).start();
                    break;
                case REFRESH_GRIDVIEW_AND_RESTART_ACTIVITY:
                    new Thread(runnableRefreshManually).start();
                    break;
            }
            Log.i("hi", "refreshGridView-finish");
        }
    }

    // Label: Get the data for the update
    private Cursor getCursorByKindOFSelect(int id) {
        // Returns a database cursor for the kind: 1 all monitored non-precheck sites, 2 the error
        // ones, 3 the normal ones. It returns null before the adapter exists or for any other id;
        // every caller in this class passes ALL_SITE.
        mSort = mPreferences.getInt("sort_by", 0);
        Cursor cursor = null;
        if (mMonitoringBaseAdapter != null) {
            switch (id) {
                case ALL_SITE:
                    cursor = mServerMonitor.mDateBaseAdapter.getNotIsPrecheckSitesByMonitoring();
                    break;
                case ERROR_SITE:
                    cursor = mServerMonitor.mDateBaseAdapter.getNotIsPrecheckErrorSitesyMonitoring();
                    break;
                case NORMAL_SITE:
                    cursor = mServerMonitor.mDateBaseAdapter.getNotIsPrecheckNormalSites();
                    break;
            }
        }
        return cursor;

    }

    /**
     * Reloads all non-precheck rows into mMonitoringData and notifies the adapter; used by the
     * countdown tick and by onResume.
     */
    Runnable runnableAll = new Runnable() {
        @Override
        public void run() {
            Cursor cursor = getCursorByKindOFSelect(ALL_SITE);
            sendMessageWhenRunnableFinished(cursor);
        }
    };
    /**
     * Re-sorts the rows already in memory without a database read, then posts message 0 to show
     * the full list.
     */
    Runnable runnableAllOptionClick = new Runnable() {
        @Override
        public void run() {
            mSort = mPreferences.getInt("sort_by", 0);
            sortGridViewByData(mMonitoringData, mSort);
            CURRENT_KIND_OF_SITE = ALL_SITE;
            itemClickHandler.sendEmptyMessage(ALL_SITE_OPTION_CLICK);
        }
    };
    Runnable runnableErrorOptionClick = new Runnable() {
        @Override
        public void run() {
            refreshError();
        }
    };

    Runnable runnableNormalOptionClick = new Runnable() {
        @Override
        public void run() {
            refreshNomal();
        }
    };

    /**
     * Reload first, refilter second: the error and normal lists are picked from mMonitoringData,
     * so they need its fresh rows.
     */
    Runnable runnableRequestManually = new Runnable() {
        @Override
        public void run() {
            synchronized (mMonitoringData) {
                Cursor cursor = getCursorByKindOFSelect(ALL_SITE);
                sendMessageWhenRunnableFinished(cursor);
                if (CURRENT_KIND_OF_SITE == ERROR_SITE) {
                    refreshError();
                }
                if (CURRENT_KIND_OF_SITE == NORMAL_SITE) {
                    refreshNomal();
                }
            }
        }
    };
    /**
     * Same reload and refilter as a request refresh, then the static timer is cancelled and
     * ServerMonitorActivity started again from this worker thread through mActivity.
     */
    Runnable runnableRefreshManually = new Runnable() {
        @Override
        public void run() {
            Cursor cursor = getCursorByKindOFSelect(ALL_SITE);
            sendMessageWhenRunnableFinished(cursor);
            if (CURRENT_KIND_OF_SITE == ERROR_SITE) {
                refreshError();
            }
            if (CURRENT_KIND_OF_SITE == NORMAL_SITE) {
                refreshNomal();
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (countDownTask != null) {
                countDownTask.cancel();
                countDownTask = null;
            }
            Intent intent = new Intent(mActivity, ServerMonitorActivity.class);
            mActivity.startActivity(intent);
        }
    };
    /**
     * Re-sorts the list of the current filter and notifies the adapter; its body matches the
     * runnables built by the sort menu items.
     */
    Runnable sortRunnable = new Runnable() {
        @Override
        public void run() {
            switch (CURRENT_KIND_OF_SITE) {
                case ALL_SITE:
                    sortGridView(ALL_SITE);
                    break;
                case ERROR_SITE:
                    sortGridView(ERROR_SITE);
                    break;
                case NORMAL_SITE:
                    sortGridView(NORMAL_SITE);
                    break;
            }
        }
    };

    /** Refresh the PrecheckView by BroadcastReceiver. */
    private final BroadcastReceiver RefreshPrecheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the displayed name changes; the status text and colours keep their current
            // state until the next precheck message.
            String siteName = intent.getStringExtra(SITE_NAME);
            mPrecheckSiteName.setText(siteName);
        }
    };

    /**
     * Applies one of the three panel styles. Normal and unknown also replace the status text,
     * while error keeps the text already shown; any other status value leaves the panel unchanged.
     */
    private void refershPreCheckView(int status, String statusText) {
        switch (status) {
            case PRECHECK_STATUS_NORMAL:
                mPrecheckStatus.setText(statusText);
                mPrecheckLinearLayout.setBackgroundResource(R.color.siteRunningBackground);
                mPrecheckSiteMark.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_precheck));
                mPrecheckSiteName.setTextColor(mActivity.getResources().getColor(R.color.siteRunningNameTextColor));
                mPrecheckStatus.setTextColor(mActivity.getResources().getColor(R.color.siteRunningStatusTextColor));
                break;
            case PRECHECK_STATUS_ERROR:
                mPrecheckLinearLayout.setBackgroundResource(R.color.siteDownBackground);
                mPrecheckSiteMark.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_precheck_failed));
                mPrecheckSiteName.setTextColor(getResources().getColor(R.color.siteDownNameTextColor));
                mPrecheckStatus.setTextColor(getResources().getColor(R.color.siteDownStatusTextColor));
                break;
            case PRECHECK_STATUS_UNKNOW:
                mPrecheckStatus.setText(statusText);
                mPrecheckLinearLayout.setBackgroundResource(R.color.siteUnknowBackground);
                mPrecheckSiteMark.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_precheck_unknown));
                mPrecheckSiteName.setTextColor(getResources().getColor(R.color.siteUnknowNameTextColor));
                mPrecheckStatus.setTextColor(getResources().getColor(R.color.siteUnknowStatusTextColor));
                break;
        }
    }

    @Override
    public void onDetach() {
        // Cleared here so code holding this fragment no longer reaches the detached activity
        // through mActivity.
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        Log.i("MonitoringFragment onDestroy");
        // Releases the banner's resources; onCreateView always assigns moPubView before this can
        // run.
        moPubView.destroy();
        mActivity = null;
        // unRegisterReceiver Precheck
        manager.unregisterReceiver(RefreshPrecheckReceiver);
        lbm.unregisterReceiver(mRefreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        Log.i("MonitoringFragment onDestroyOptionsMenu");
        // Stops the shared countdown when the options menu is torn down; the static fields are set
        // to null so later cancel checks skip them.
        if (countDownTask != null) {
            countDownTask.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTask = null;
        countDownTimer = null;
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        Log.i("MonitoringFragment onDestroyView");
        // Stops the countdown when the view goes away; a later onCreate schedules a fresh timer
        // and task.
        if (countDownTask != null) {
            countDownTask.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTask = null;
        countDownTimer = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.i("MonitoringFragment onPause");
        // Page-level analytics: this end pairs with the onPageStart call in onResume.
        MobclickAgent.onPageEnd("MonitoringFragment");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i("MonitoringFragment onResume");
        MobclickAgent.onPageStart("MonitoringFragment");
        super.onResume();
        // Resuming restarts the countdown from a full interval, re-reading the interval preference
        // in case it changed.
        mInteval = mPreferences.getInt("request_status_interval_data", 300) * 1000;
        countDownTime = System.currentTimeMillis() + mInteval;
        // Refresh GridView
        /**
         * Delay 550 millisecond to wait for the fragment to reconstruct
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 550 ms later, after the 500 ms initial load in onCreateView has had the
                // chance to create the adapter; if the adapter is still null, the reload does
                // nothing.
                refreshGridView(1);
            }
        }, 550);
        Log.i("eeeee", "onResume");
        // A resumed fragment starts with the refresh item in its plain state.
        isRefreshing = false;
    }

    @Override
    public void onStart() {
        Log.i("MonitoringFragment onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.i("MonitoringFragment onStop");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("MonitoringFragment onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens StatusActivity for the tapped site; the id comes from the list that matches the
        // current filter and is passed as the intent_site_id extra.
        Intent intent = new Intent(mActivity, StatusActivity.class);
        // The full list is read first; the switch then re-reads the id from the list of the
        // current filter.
        int Id = Integer.parseInt(mMonitoringData.get(position).get(R.id.gridview_site_id)
                .substring(1));
        switch (CURRENT_KIND_OF_SITE) {
            case ALL_SITE:
                Id = Integer.parseInt(mMonitoringData.get(position).get(R.id.gridview_site_id)
                        .substring(1));
                Log.e("eeeee", "Id:->" + Id + "position:->" + position);
                break;
            case ERROR_SITE:
                Id = Integer.parseInt(mErrorMonitoringData.get(position)
                        .get(R.id.gridview_site_id).substring(1));
                break;
            case NORMAL_SITE:
                Id = Integer.parseInt(mNomalMonitoringData.get(position).get(R.id.gridview_site_id)
                        .substring(1));
                break;

        }
        // StatusActivity receives the numeric id, for example 7 for a row showing "#7".
        intent.putExtra("intent_site_id", Id);
        startActivity(intent);
    }

}
