/*
 * Shows response-time, error and unknown-state charts for several monitored sites together, with a
 * banner ad and a filter dialog that picks which sites are drawn. onActivityCreated reads the
 * saved chart style, builds the website and server list adapters from the database, fills mColors
 * and starts a Timer whose ticks reach MyHandler, which calls initdate and then repaintChart.
 * initdate turns each selected, monitored site's recent logs into per-site TimeResult series.
 * repaintChart creates the three chart views once through initChart, adds one series per site to
 * each chart, then empties the shared lists. The style radio buttons, the filter dialog's OK
 * button and onConfigurationChanged run the same initdate-then-repaintChart pair, and GC stops the
 * timer and closes the cursors when the view is destroyed.
 */
package com.telmelio.servermonitor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.activity.ServerMonitorActivity;
import com.telmelio.servermonitor.provider.LogInfo;
import com.telmelio.servermonitor.provider.MulServerListAdapter;
import com.telmelio.servermonitor.provider.MulWebsiteListAdapter;
import com.telmelio.servermonitor.provider.SiteInfo;
import com.telmelio.servermonitor.util.Log;
import com.telmelio.servermonitor.util.PublicFunction;
import com.telmelio.servermonitor.util.RandomColor;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.telerik.android.common.Function;
import com.telerik.android.common.ObservableCollection;
import com.telerik.widget.chart.engine.axes.AxisLabelLayoutMode;
import com.telerik.widget.chart.engine.axes.AxisTickModel;
import com.telerik.widget.chart.engine.axes.MajorTickModel;
import com.telerik.widget.chart.engine.axes.common.AxisLabelFitMode;
import com.telerik.widget.chart.engine.axes.common.TimeInterval;
import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;
import com.telerik.widget.chart.visualization.behaviors.ChartPanAndZoomBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.CartesianChartGrid;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.DateTimeContinuousAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.CategoricalSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.LineSeries;
import com.telerik.widget.primitives.legend.RadLegendView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MultiStatusFragment extends Fragment implements MoPubView.BannerAdListener,
        CustomEventBanner.CustomEventBannerListener {
    private ServerMonitor mServerMonitor;
    /**
     * Receives the timer's what == 1 messages; it holds the fragment weakly, so a pending message
     * does not by itself keep the fragment alive.
     */
    private MyHandler mHandler = new MyHandler(this);

    static int p = 0;
    private View mMultiStatusView;
    private LinearLayout linearLayout;
    private LinearLayout statusView;
    private DateTimeContinuousAxis horizontalAxis;
    private LinearAxis verticalAxis;
    private DateTimeContinuousAxis ErrorhorizontalAxis;
    private DateTimeContinuousAxis UnknowhorizontalAxis;
    private LinearAxis ErrorVertiCerticalAxis;
    private LinearAxis UnknowVertiCerticalAxis;
    /**
     * Arrays of lists indexed by a site's position in siteName, so timeResults[r],
     * errorTimeResults[r] and unknowTimeResults[r] belong to siteName.get(r); initdate reallocates
     * all three on every call.
     */
    private List<TimeResult> timeResults[];
    private List<TimeResult> errorTimeResults[];
    private List<TimeResult> unknowTimeResults[];
    private RadioButton mHistogram;
    private RadioButton mLineChart;
    private RadLegendView legendView;
    private RadCartesianChartView mChartView;
    private RadCartesianChartView mErrorChartView;
    private RadCartesianChartView mUnknowChartView;
    private ViewGroup mRootView;
    private ViewGroup mErrorrootView;
    private ViewGroup mUnknowrootView;
    private MoPubView moPubView;

    /**
     * Largest request time initdate sees, taken from each site's average and each normal sample;
     * it goes back to 0 at the start of initdate and in GC.
     */
    private double mRequestMax = 0;
    private int[] mColors;
    private String mStyle;
    /**
     * These two strings are stored under "multistatus_chart_style" and compared with equals, so
     * changing their text stops previously saved values from matching either style.
     */
    private static String sHistogram = "Bar chart";
    private static String sLine = "Line chart";
    /**
     * Y values on the unknown and error charts; the axis label converters test tick values against
     * them for exact equality, so "Unknown" and "Error" show only where a tick lands on 10 or 20.
     */
    private static double sUnknowntime = 10;
    private static double sErrortime = 20;
    /**
     * Tab shown first when the filter dialog opens; GC resets it to 0.
     */
    private int mTabIndex = 0;
    /**
     * Day of year of the earliest sample older than today, set while initdate reads the logs.
     */
    double mXAxisMin = 10000.0;
    Cursor websiteCursor = null;
    Cursor serverCursor = null;
    private MenuItem mMenuStyleItem;
    protected ActionMode mActionMode;
    private Activity mAllActivity;
    /**
     * Display period in hours, read from preferences by initdate; drawhorizontalAxis has cases for
     * 24, 48, 72 and 168.
     */
    int status_char_data;
    /**
     * Field rather than local, so initdate clears it before moving to the next site; otherwise one
     * skipped site would skip every site after it.
     */
    boolean isBreak = false;
    private MulWebsiteListAdapter mMulStatusWebsiteListAdapter;
    private MulServerListAdapter mMulStatusServerListAdapter;
    /**
     * Running counts of checked websites and servers; the item click listeners refuse a check that
     * would take their sum above 2.
     */
    public static int WebsitecheckNum = 0;
    public static int ServercheckNum = 0;
    /**
     * Y value meaning normal on the error and unknown charts; both label converters print "Normal"
     * for it.
     */
    private double sNomarltime = 0;
    /**
     * Screen size in portrait terms, set in onActivityCreated; mHeight then loses the ad height in
     * getStatusViewHeight and sizes the chart containers in initChart.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private Timer countDownTimer;
    private TimerTask countDownTask;
    ProgressDialog progressDialog = null;
    int mVersion;

    /**
     * Parallel per-site lists: index r in siteName, xValues, yValues, yErrorValues and
     * yUnknowValues all describe the same site.
     */
    List<String> siteName = new ArrayList<String>();
    int mDataNum;
    List<Calendar[]> xValues = new ArrayList<Calendar[]>();
    List<double[]> yValues = new ArrayList<double[]>();
    List<double[]> yErrorValues = new ArrayList<double[]>();
    List<double[]> yUnknowValues = new ArrayList<double[]>();

    // -------------------------------------------------//
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    // -------------------------------------------------//
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only logs; the views are looked up in onCreateView and wired in onActivityCreated.
        Log.i("MultiStatusFragment onViewCreated");

        super.onViewCreated(view, savedInstanceState);

    }

    // -------------------------------------------------//
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i("MultiStatusFragment onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // 加入progress dialog
        progressDialog = new ProgressDialog(getActivity());
        // The dialog cannot be cancelled and stays up until initChart dismisses it, which first
        // happens on the timer's first tick about 1 s later.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        DisplayMetrics dm;
        dm = getResources().getDisplayMetrics();

        // Swaps the landscape values so mWidth is the short side and mHeight the long one; a
        // 1920x1080 landscape screen gives mWidth 1080 and mHeight 1920, the same as in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mHeight = dm.widthPixels;
            mWidth = dm.heightPixels;
        } else {
            mWidth = dm.widthPixels;
            mHeight = dm.heightPixels;
        }

        // The app's private preference file; the chart style and the display period are both kept
        // here.
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                "com.telmelio.servermonitor", Context.MODE_PRIVATE);

        // Defaults to the line chart when nothing is saved; a saved value equal to neither string
        // leaves both radio buttons as the layout set them.
        mStyle = sharedPref.getString("multistatus_chart_style", sLine);

        // mLineChart and mHistogram were found in onCreateView, which runs before this method, so
        // they are non-null here.
        if (mStyle.equals(sLine)) {
            Log.i("mLineChart", "true");
            mLineChart.setChecked(true);
            mHistogram.setChecked(false);
        } else if (mStyle.equals(sHistogram)) {
            Log.i("mHistogram", "true");
            mLineChart.setChecked(false);
            mHistogram.setChecked(true);
        }

        // Selecting the bar chart saves the style, re-reads the data and redraws; the series type
        // itself is chosen from the preference inside LineServices.
        mHistogram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mLineChart.setChecked(false);
                mHistogram.setChecked(true);

                // This read returns the style that was saved before the click, because the new
                // value is written only below.
                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                        "com.telmelio.servermonitor", Context.MODE_PRIVATE);
                mStyle = sharedPref.getString("multistatus_chart_style", sLine);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("multistatus_chart_style", sHistogram);
                // commit writes synchronously, so LineServices, called through repaintChart,
                // already reads the new style.
                editor.commit();
                initdate();
                repaintChart();
            }
        });

        mLineChart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mLineChart.setChecked(true);
                mHistogram.setChecked(false);

                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                        "com.telmelio.servermonitor", Context.MODE_PRIVATE);
                mStyle = sharedPref.getString("multistatus_chart_style", sLine);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("multistatus_chart_style", sLine);
                editor.commit();

                initdate();
                repaintChart();
            }
        });

        // The cursors stay open in fields because the adapters read from them; GC closes them. Any
        // exception here is swallowed, so an adapter whose creation failed stays null.
        try {
            websiteCursor = mServerMonitor.mDateBaseAdapter.getAllWebsitesByMonitoring();
            mMulStatusWebsiteListAdapter = new MulWebsiteListAdapter(mAllActivity, websiteCursor);
            serverCursor = mServerMonitor.mDateBaseAdapter.getAllServersByMonitoring();
            mMulStatusServerListAdapter = new MulServerListAdapter(mAllActivity, serverCursor);
        } catch (Exception e) {

        }

        // Colors are sized from the current site count; getStatusViewHeight then takes the ad
        // height off mHeight and must follow the orientation code above that set mHeight.
        InitiaColor();
        // 得到显示的linearlayout的高度
        getStatusViewHeight();

        String androidVer = Build.VERSION.SDK;
        Log.e("androidSDK: " + androidVer);
        // Build.VERSION.SDK is the API level as a string; FilterDialog uses the parsed value to
        // choose icon tabs above level 15.
        mVersion = Integer.parseInt(androidVer);

        // Refreshes the data every 60 s after a 1 s delay. The timer only posts to mHandler, which
        // runs initdate and the drawing on the main thread, because views can only be touched there.
        countDownTimer = new Timer();
        // Runs on the Timer's background thread, so it only sends a message; views are touched in
        // MyHandler.
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    Log.e("开始折线图的定时刷新");
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // First tick after 1000 ms, then every 60000 ms; nothing is drawn in this method, so the
        // first chart appears on that first tick.
        countDownTimer.schedule(countDownTask, 1000, 60000);
    }

    /**
     * Resets both counters, then counts the entries in each adapter's static selection map whose
     * value is false.
     */
    private void InitiaCheckNum() {
        ServercheckNum = 0;
        WebsitecheckNum = 0;

        for (int i = 0; i < MulServerListAdapter.getIsSelected().size(); i++) {
            if (!MulServerListAdapter.getIsSelected().get(i)) {
                ServercheckNum = ServercheckNum + 1;

            }
        }

        for (int i = 0; i < MulWebsiteListAdapter.getIsSelected().size(); i++) {
            if (!MulWebsiteListAdapter.getIsSelected().get(i)) {
                WebsitecheckNum = WebsitecheckNum + 1;

            }
        }

    }

    /**
     * Fills siteName, xValues and the y lists, then builds the TimeResult series per site.
     * siteName and the value lists are only appended to here and only cleared in repaintChart, so
     * every call must be followed by repaintChart before the next call. The timer refresh calls
     * this through mHandler on the main thread.
     */
    private void initdate() {
        // Room for 100 sites; replacing the arrays drops the series built by the previous call.
        timeResults = new ArrayList[100];
        errorTimeResults = new ArrayList[100];
        unknowTimeResults = new ArrayList[100];

        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                "com.telmelio.servermonitor", Context.MODE_PRIVATE);
        // Hours to show, default 24; 24 gives displayTime 24 * 3600 * 1000 = 86,400,000 ms, so
        // only logs newer than now minus one day are read.
        status_char_data = sharedPref.getInt("status_chart_display_period_data", 24);
        long displayTime = status_char_data * 3600L * 1000;

        Cursor sitenameCursor = null;
        Cursor logCursor = null;
        mRequestMax = 0;
        // Used to compare each sample's day of year with today's; it is reset to the current time
        // for every log row.
        Calendar calendarNow = Calendar.getInstance();

        try {
            // All sites from the database, servers and websites together; each row is checked
            // against the filter before its logs are read.
            sitenameCursor = mServerMonitor.mDateBaseAdapter.getAllServersAndWebsites();
            // The cursor is advanced by hand, so both the skip branch and the end of the loop body
            // must call moveToNext or the same row would be read again.
            sitenameCursor.moveToFirst();
            System.out.println("sitenameCursor.getCount()" + sitenameCursor.getCount());

            for (int s = 0; s < sitenameCursor.getCount(); ++s) {
                // SiteInfo is built from the cursor's current row.
                SiteInfo siteInfo = new SiteInfo(sitenameCursor);

                // 勾选不是Stop monitoring
                if (siteInfo.isIs_server()) {
                    // Finds the site's id in the adapter's site list and reads the selection flag
                    // at the same position n; a site absent from the list is never skipped by this
                    // check.
                    for (int n = 0; n < MulServerListAdapter.getSiteItem().size(); n++) {

                        if (MulServerListAdapter.getSiteItem().get(n) == siteInfo.getId()) {
                            boolean isCheckedS = MulServerListAdapter.getIsSelected().get(n);
                            if (!isCheckedS) {
                                isBreak = true;
                            }
                        }
                    }
                } else {
                    for (int m = 0; m < MulWebsiteListAdapter.getSiteItem().size(); m++) {

                        if (MulWebsiteListAdapter.getSiteItem().get(m) == siteInfo.getId()) {
                            boolean isCheckedW = MulWebsiteListAdapter.getIsSelected().get(m);
                            if (!isCheckedW) {
                                isBreak = true;
                            }
                        }
                    }
                }
                // Skips sites that are unchecked in the filter or not being monitored; isBreak is
                // cleared here so the next site starts unmarked.
                if (isBreak || !siteInfo.isIs_monitoring()) {
                    sitenameCursor.moveToNext();
                    isBreak = false;
                    continue;
                }

                // Legend title built from the chart_id_and_name format resource with the site's id
                // and name.
                String siteNameAndId = String.format(
                        getString(R.string.chart_id_and_name), siteInfo.getId(),
                        siteInfo.getSite_name());

                // siteName.add marks the index r that the x and y arrays added below will share.
                siteName.add(siteNameAndId);

                // Y轴站点的最大值
                int time = mServerMonitor.mDateBaseAdapter.getAvgRequestTime(siteInfo.getId());
                // The site's average request time seeds mRequestMax before its samples are read.
                if (time > mRequestMax) {
                    mRequestMax = time;
                }

                // logs within the display period, used for the chart
                logCursor = mServerMonitor.mDateBaseAdapter.getLogByTime(siteInfo.getId(),
                        System.currentTimeMillis() - displayTime);
                // With moveToLast here and moveToPrevious at the end of the loop, rows are walked
                // from the cursor's last to its first, so index k = 0 holds the final row.
                logCursor.moveToLast();
                mDataNum = logCursor.getCount();

                // Arrays are sized by the row count; a site with no logs in the period gets empty
                // arrays and an empty series.
                double[] yTime = new double[mDataNum];

                double[] yErrorTime = new double[mDataNum];
                double[] yUnknowTime = new double[mDataNum];

                Calendar[] X = new Calendar[mDataNum];

                // x轴的最小值
                mXAxisMin = calendarNow.get(Calendar.DAY_OF_YEAR);

                // Each row fills index k of the time, error and unknown arrays and the matching
                // Calendar in X.
                for (int k = 0; k < mDataNum; k++) {
                    Calendar calendarn = Calendar.getInstance();
                    LogInfo logInfo = new LogInfo(logCursor);
                    // The status code is stored as text; a non-numeric value throws
                    // NumberFormatException, which ends the whole loop at the catch below and
                    // leaves the lists partly filled.
                    boolean nomal = isNonmal(Integer.parseInt(logInfo.getStatus_code()),
                            siteInfo);

                    calendarn.clear();
                    calendarn.setTimeInMillis(logInfo.getCreate_time());
                    // calendarNow is reset to the present on every row and is used only for the
                    // day-of-year test below.
                    calendarNow.clear();
                    calendarNow.setTimeInMillis(System.currentTimeMillis());

                    double Hour = calendarn.get(Calendar.HOUR_OF_DAY);
                    double minu = calendarn.get(Calendar.MINUTE);
                    double P = minu / 60;

                    // Status in the site's accepted list: a non-negative time goes on the main
                    // chart, e.g. status 200 with list "200/301" and 150 ms gives yTime 150 and
                    // error 0; time -1 gives yTime 0 and error 20.
                    if (nomal) {
                        // A negative request time with an accepted status is shown the same way as
                        // a rejected status.
                        if (logInfo.getRequest_time() < 0) {

                            yTime[k] = 0;
                            yErrorTime[k] = sErrortime;
                            yUnknowTime[k] = sNomarltime;
                        } else {

                            yTime[k] = logInfo.getRequest_time();
                            yErrorTime[k] = sNomarltime;
                            yUnknowTime[k] = sNomarltime;
                        }

                        if (yTime[k] > mRequestMax) {
                            mRequestMax = yTime[k];
                        }
                    } else {
                        // Status not in the accepted list: no time on the main chart and the error
                        // chart at sErrortime, 20.
                        yTime[k] = 0;
                        yErrorTime[k] = sErrortime;
                        yUnknowTime[k] = sNomarltime;
                    }

                    // 求x的最小值
                    if (calendarn.get(Calendar.DAY_OF_YEAR) < calendarNow
                            .get(Calendar.DAY_OF_YEAR)) {
                        // X[k] gets the sample time in both branches; only this branch also moves
                        // mXAxisMin to the sample's day of year.
                        X[k] = calendarn;
                        mXAxisMin = X[k].get(Calendar.DAY_OF_YEAR);
                    } else {
                        X[k] = calendarn;
                    }

                    // Walks backwards to match the moveToLast above.
                    logCursor.moveToPrevious();
                }

                // The four lists get their entries in the same call, keeping index r aligned with
                // siteName.
                yErrorValues.add(yErrorTime);
                xValues.add(X);
                yUnknowValues.add(yUnknowTime);
                yValues.add(yTime);
                // logCursor is nulled after closing so the finally block does not close it a
                // second time.
                logCursor.close();
                logCursor = null;
                sitenameCursor.moveToNext();

            }

            // Second pass: turns each site's arrays into TimeResult lists for the charts.
            for (int r = 0; r < siteName.size(); r++) {
                timeResults[r] = new ArrayList<TimeResult>();
                errorTimeResults[r] = new ArrayList<TimeResult>();
                unknowTimeResults[r] = new ArrayList<TimeResult>();

                Calendar[] xV = xValues.get(r);
                double[] yV = yValues.get(r);
                double[] yEV = yErrorValues.get(r);
                double[] yUV = yUnknowValues.get(r);

                // All four arrays of a site have this length, since they were allocated together
                // from mDataNum.
                int seriesLength = xV.length;
                Log.i("seriesLength", seriesLength + "");
                // 供折线图调用
                for (int i = 0; i < seriesLength; i++) {
                    // millis is the earlier index's time minus the later one's, so only a positive
                    // gap over 10 minutes counts; an increasing series gives negative differences
                    // and never enters the gap branch.
                    if (i >= 1) {
                        long millis = xV[i - 1].getTime().getTime()
                                - xV[i].getTime().getTime();
                        long minutes = millis / 60000;

                        // Gap of more than 10 minutes: instead of sample i, two markers are added,
                        // one minute inside each end of the gap. With xV[i-1] at 10:30 and xV[i]
                        // at 10:00, millis is 1,800,000, minutes is 30, and points at 10:29 and
                        // 10:01 get time 0, error 0 and unknown 10.
                        if (minutes > 10) {
                            Calendar lasttime = (Calendar) xV[i - 1].clone();
                            // Calendar is lenient by default, so minute 0 minus 1 rolls back to
                            // minute 59 of the previous hour.
                            lasttime.set(Calendar.MINUTE, xV[i - 1].get(Calendar.MINUTE) - 1);
                            timeResults[r].add(new TimeResult(lasttime, 0));
                            errorTimeResults[r]
                                    .add(new TimeResult(lasttime, sNomarltime));
                            unknowTimeResults[r]
                                    .add(new TimeResult(lasttime, sUnknowntime));

                            Calendar thistime = (Calendar) xV[i].clone();
                            thistime.set(Calendar.MINUTE, xV[i].get(Calendar.MINUTE) + 1);
                            timeResults[r].add(new TimeResult(thistime, 0));
                            errorTimeResults[r].add(new TimeResult(thistime, sNomarltime));
                            unknowTimeResults[r]
                                    .add(new TimeResult(thistime, sUnknowntime));

                        } else {

                            timeResults[r].add(new TimeResult(xV[i], yV[i]));
                            errorTimeResults[r].add(new TimeResult(xV[i], yEV[i]));
                            unknowTimeResults[r].add(new TimeResult(xV[i], yUV[i]));
                        }
                    } else {
                        // The first sample has no predecessor and is always copied as is.
                        timeResults[r].add(new TimeResult(xV[i], yV[i]));
                        errorTimeResults[r].add(new TimeResult(xV[i], yEV[i]));
                        unknowTimeResults[r].add(new TimeResult(xV[i], yUV[i]));
                    }
                }
            }

        } catch (Exception e) {
            // Any failure prints the trace and keeps what was already built; repaintChart still
            // draws the sites whose series exist.
            e.printStackTrace();
        } finally {
            // Closes the site cursor, and a log cursor left open by an exception, on every exit
            // path.
            if (sitenameCursor != null)
                sitenameCursor.close();

            if (logCursor != null)
                logCursor.close();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("MultiStatusFragment onCreate");
        super.onCreate(savedInstanceState);
        // Without this the filter menu from menu_multistatus is not shown.
        setHasOptionsMenu(true);
        // The application object owns mDateBaseAdapter, through which every query in this fragment
        // goes.
        mServerMonitor = (ServerMonitor) getActivity().getApplicationContext();
        // Kept for the adapters, dialogs and tab views built later.
        mAllActivity = getActivity();
    }

    // -------------------------------------------------//
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i("MultiStatusFragment onCreateOptionsMenu");

        // The menu holds the filter item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_multistatus, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    // -------------------------------------------------//
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("MultiStatusFragment onOptionsItemSelected");

        switch (item.getItemId()) {

            // Opens the site filter; OK in that dialog redraws the charts.
            case R.id.menu_multistatus_filter:
                FilterDialog();
                break;

            default:
                break;
        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    // -------------------------------------------------//
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new instance, not this one, is registered with the activity as the current fragment.
        Log.i("MultiStatusFragment onCreateView");
        // 判断当前Fragment为MultiStatusFragment
        ((ServerMonitorActivity) getActivity()).setCurrentFragment(new MultiStatusFragment());

        // Inflated with no parent; the fragment machinery attaches the returned view.
        mMultiStatusView = inflater.inflate(R.layout.frag_multistatus, null);
        statusView = (LinearLayout) mMultiStatusView.findViewById(R.id.multistatus_diagram);

        mLineChart = (RadioButton) mMultiStatusView.findViewById(R.id.button_one);
        mHistogram = (RadioButton) mMultiStatusView.findViewById(R.id.button_two);
        // Reads manifest meta-data to get the ad unit ids; if the lookup fails appInfo stays null.
        ApplicationInfo appInfo = null;
        try {
            appInfo = getActivity().getPackageManager().getApplicationInfo(
                    getActivity().getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Tablets use the adview_tablet banner and phones the adview banner, each with its own ad
        // unit id.
        if (PublicFunction.isTablet(getActivity())) {
            Log.e("This is a Tablet");
            moPubView = (MoPubView) mMultiStatusView.findViewById(R.id.adview_tablet);
            moPubView.setAdUnitId(appInfo.metaData.getString("AdUnitId_Tablet"));
        } else {
            Log.e("This is a Phone");
            moPubView = (MoPubView) mMultiStatusView.findViewById(R.id.adview);
            // On phones the tablet banner is hidden so only one ad area takes space.
            moPubView.setAdUnitId(appInfo.metaData.getString("AdUnitId"));
            ((MoPubView) mMultiStatusView.findViewById(R.id.adview_tablet))
                    .setVisibility(View.GONE);
        }

        // Starts the ad request; banner callbacks are handled by the empty methods at the end of
        // this class.
        moPubView.loadAd();
        moPubView.setBannerAdListener(this);

        return mMultiStatusView;

    }

    // -------------------------------------------------//
    @Override
    public void onDestroyView() {
        Log.i("MultiStatusFragment onDestroyView");
        // GC stops the timer before the view goes away, so no more refreshes reach views that are
        // being destroyed.
        GC();
        super.onDestroyView();
    }

    // -------------------------------------------------//
    @Override
    public void onDestroy() {
        Log.i("MultiStatusFragment onDestroy");
        // moPubView is released here, after onDestroyView has already run GC.
        moPubView.destroy();
        super.onDestroy();
    }

    // -------------------------------------------------//
    private void GC() {
        // Nulling mChartView makes initChart build new chart views if a later view is created.
        mErrorChartView = null;
        mUnknowChartView = null;
        mChartView = null;
        mRequestMax = 0;
        mColors = null;
        mTabIndex = 0;
        // Closes the cursors opened in onActivityCreated that the list adapters were reading.
        if (websiteCursor != null)
            websiteCursor.close();
        websiteCursor = null;
        if (serverCursor != null)
            serverCursor.close();
        serverCursor = null;
        // Cancels the pending task and the timer thread so no further messages are posted to
        // mHandler.
        countDownTask.cancel();
        countDownTimer.cancel();
        countDownTask = null;
        countDownTimer = null;
    }

    // -------------------------------------------------//
    @Override
    public void onPause() {
        Log.i("MultiStatusFragment onPause");
        // Umeng page timing: paired with onPageStart in onResume.
        MobclickAgent.onPageEnd("MultiStatusFragment");
        // Closes any open action mode when the fragment leaves the screen.
        if (mActionMode != null) {
            mActionMode.finish();
        }

        super.onPause();
    }

    // -------------------------------------------------//
    @Override
    public void onResume() {
        Log.i("MultiStatusFragment onResume");
        super.onResume();
        // Starts Umeng page timing after the superclass resumes.
        MobclickAgent.onPageStart("MultiStatusFragment");
    }

    // -------------------------------------------------//
    private void InitiaColor() {
        // Counts all sites in the database to size the color array.
        Cursor sitenameCursor = null;
        int length = 0;
        try {
            sitenameCursor = mServerMonitor.mDateBaseAdapter.getAllServersAndWebsites();

            length = sitenameCursor.getCount();

        } catch (Exception e) {

        } finally {
            sitenameCursor.close();
        }

        // One color per site; a failed query leaves length 0 and an empty array.
        mColors = new int[length];
        for (int i = 0; i < length; i++) {
            RandomColor cc = new RandomColor();
            // RandomColor is asked for the color of index i.
            mColors[i] = cc.getRandomColor(i);
        }

    }

    // -------------------------------------------------//
    private void repaintChart() {
        // initChart runs first so the three chart views exist before their series lists are
        // cleared.
        initChart();
        mUnknowChartView.getSeries().clear();
        mChartView.getSeries().clear();
        mErrorChartView.getSeries().clear();

        // Draws one series per entry in siteName; index i selects matching lists in the three
        // TimeResult arrays.
        int rendererLength = siteName.size();
        System.out.println("rendererLength" + rendererLength);
        for (int i = 0; i < rendererLength; i++) {
            LineServices(timeResults[i], errorTimeResults[i], unknowTimeResults[i], i, siteName.get(i));
        }

        // Empties the per-site lists so the next initdate starts from nothing instead of appending
        // to this call's sites.
        xValues.clear();
        siteName.clear();
        yValues.clear();
        yErrorValues.clear();
        yUnknowValues.clear();
    }

    // -------------------------------------------------//
    public void initChart() {
        // Builds the three chart views and their axes once per view lifetime: at first use and
        // again after GC has nulled mChartView.
        if (mChartView == null) {
            initErrorChart();
            initUnknowChartView();
            initNormalChartView();
            DrawAxis();
            mRootView = (ViewGroup) mMultiStatusView.findViewById(R.id.container);
            mErrorrootView = (ViewGroup) mMultiStatusView.findViewById(R.id.ErrorChat);
            mUnknowrootView = (ViewGroup) mMultiStatusView.findViewById(R.id.UnknowChat);

            // Heights are 40%, 20% and 20% of mHeight; with mHeight 1870 this gives 748, 374 and
            // 374 pixels.
            ViewGroup.LayoutParams rootviewparams = mRootView.getLayoutParams();
            rootviewparams.height = (int) (mHeight * 0.4);
            mRootView.setLayoutParams(rootviewparams);

            ViewGroup.LayoutParams errorviewparams = mErrorrootView.getLayoutParams();
            errorviewparams.height = (int) (mHeight * 0.2);
            mErrorrootView.setLayoutParams(errorviewparams);

            ViewGroup.LayoutParams unknowviewparams = mUnknowrootView.getLayoutParams();
            unknowviewparams.height = (int) (mHeight * 0.2);
            mUnknowrootView.setLayoutParams(unknowviewparams);

            // Clears anything already inside the three containers before the new charts are added.
            if (mRootView.getChildAt(0) != null) {
                mRootView.removeAllViews();
            }

            if (mErrorrootView.getChildAt(0) != null) {
                mErrorrootView.removeAllViews();
            }

            if (mUnknowrootView.getChildAt(0) != null) {
                mUnknowrootView.removeAllViews();
            }

            // Holds the legend above the main chart inside the main container.
            linearLayout = new LinearLayout(getActivity().getApplicationContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            mUnknowrootView.addView(mUnknowChartView);
            mErrorrootView.addView(mErrorChartView);
            mRootView.addView(linearLayout);
        }

        // Runs on every repaint; removing the children first detaches mChartView so it can be
        // added again, since a view that still has a parent cannot be added.
        linearLayout.removeAllViews();
        legendView = new RadLegendView(getActivity().getApplicationContext());
        linearLayout.addView(legendView);
        linearLayout.addView(mChartView);
        legendView.setLegendProvider(mChartView);

        // Hides the loading spinner once the charts are in place; later calls dismiss a dialog
        // that is no longer showing, which has no effect.
        progressDialog.dismiss();

    }

    // -------------------------------------------------//
    // init chart view
    private void initNormalChartView() {
        // Built with the application context; zoom and pan come from the behavior below.
        mChartView = new RadCartesianChartView(getActivity().getApplicationContext());
        mChartView.setWillNotCacheDrawing(false);
        // The zoom and pan mode values are the chart library's own codes.
        ChartPanAndZoomBehavior behavior = new ChartPanAndZoomBehavior();
        behavior.setZoomMode(0);
        behavior.setPanMode(1);
        mChartView.getBehaviors().add(behavior);
        // On every layout the pan offset is set to minus zoom width times view width, so any
        // relayout returns the chart to that fixed pan position.
        mChartView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mChartView.setPanOffset(-(mChartView
                                .getZoomWidth() * mChartView.getWidth()),
                        0);
            }
        });
        // Grid settings use the library's numeric codes; clearing the y stripe brushes leaves no y
        // stripe fills.
        CartesianChartGrid grid = new CartesianChartGrid();
        grid.setMajorYLinesRenderMode(6);
        grid.setLineThickness(1f);
        grid.setLineColor(Color.WHITE);
        grid.setMajorLinesVisibility(2);
        grid.setStripLinesVisibility(2);
        ObservableCollection<Paint> yBrushes = grid.getYStripeBrushes();
        yBrushes.clear();

        mChartView.setGrid(grid);

    }

    private void initErrorChart() {
        // Error chart: same pan and zoom behavior and layout listener as the main chart, without a
        // grid.
        mErrorChartView = new RadCartesianChartView(getActivity().getApplicationContext());
        ChartPanAndZoomBehavior errorbehavior = new ChartPanAndZoomBehavior();
        errorbehavior.setZoomMode(0);
        errorbehavior.setPanMode(1);
        mErrorChartView.getBehaviors().add(errorbehavior);
        // Keeps the error chart's pan offset in step with its own zoom width and view width after
        // each layout.
        mErrorChartView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mErrorChartView.setPanOffset(-(mErrorChartView.getZoomWidth() * mErrorChartView
                        .getWidth()), 0);
            }
        });

    }

    private void initUnknowChartView() {
        // Unknown chart: same pan and zoom setup as the error chart.
        mUnknowChartView = new RadCartesianChartView(getActivity().getApplicationContext());
        ChartPanAndZoomBehavior behavior = new ChartPanAndZoomBehavior();
        behavior.setZoomMode(0);
        behavior.setPanMode(1);
        mUnknowChartView.getBehaviors().add(behavior);
        mUnknowChartView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mUnknowChartView.setPanOffset(-(mUnknowChartView.getZoomWidth() * mUnknowChartView
                        .getWidth()), 0);
            }
        });

    }

    private void DrawAxis() {
        // drawhorizontalAxis gives each chart its own new time axis built from status_char_data,
        // so this must run after initdate has read that value.
        drawhorizontalAxis(mChartView, horizontalAxis);
        drawhorizontalAxis(mUnknowChartView, UnknowhorizontalAxis);
        drawhorizontalAxis(mErrorChartView, ErrorhorizontalAxis);
        // Vertical axes follow; each label converter gives its chart its own labels.
        DrwaVertiCerticalUnknowAxis();
        DrawVertiCerticalErrorAxis();
        DrwaVertiCerticalNormalAxis();

    }

    // -------------------------------------------------//
    // normal axis
    private void DrwaVertiCerticalNormalAxis() {
        // The response-time axis starts at 0 ms.
        verticalAxis = new LinearAxis();
        verticalAxis.setMinimum(0);

        verticalAxis.setShowLabels(true);

        // Labels come from this converter, piecewise on the tick value; e.g. 50 gives "50ms", 150
        // gives (150 - 100) * 10 = "500ms", and 250 gives (250 - 200) * 100 = 5000, shown as "5s".
        verticalAxis.setLabelValueToStringConverter(new Function<Object, String>() {
            @Override
            public String apply(Object obj) {
                AxisTickModel tick = (AxisTickModel) obj;
                double val = tick.value();
                String s;
                // Ticks up to 100 are shown as their own value in milliseconds.
                if (val <= 100) {
                    s = (int) val + "ms";
                } else if (val > 100 && val <= 200) {
                    // The cast to int applies before the multiplication, so a tick of 150.7 is
                    // truncated to 50 before scaling.
                    int value = (int) (val - 100) * 10;
                    s = value + "ms";
                } else if (val > 200 && val <= 300) {
                    // Integer division by 1000 drops the remainder: 230 gives 3000 and "3s", while
                    // 205 gives 500 and "0s".
                    int value = (int) (val - 200) * 100;
                    s = value / 1000 + "s";
                } else if (val > 300 && val <= 400) {
                    int value = (int) (val - 300) * 1000;
                    s = value / 1000 + "s";
                } else if (val > 400 && val <= 500) {
                    int value = (int) (val - 400) * 10000;
                    s = value / 1000 + "s";
                } else {
                    int value = (int) (val - 500) * 100000;
                    s = value / 1000 + "s";
                }

                return s;
            }
        });

        // A label format is also set next to the converter above.
        verticalAxis.setLabelFormat("%.0fms");
        verticalAxis.setShowLine(true);
        verticalAxis.setLabelLayoutMode(AxisLabelLayoutMode.INNER);
        mChartView.setVerticalAxis(verticalAxis);
        verticalAxis.setLabelTextColor(Color.WHITE);
    }

    // -------------------------------------------------//
    // Unknow Axis
    private void DrwaVertiCerticalUnknowAxis() {
        UnknowVertiCerticalAxis = new LinearAxis();

        // Only the exact values 0 and 10 get text; every other tick on the unknown chart is blank.
        UnknowVertiCerticalAxis.setLabelValueToStringConverter(new Function<Object, String>() {
            @Override
            public String apply(Object obj) {
                AxisTickModel tick = (AxisTickModel) obj;
                double val = tick.value();
                // Ternary chain: 0 gives "Normal", 10 gives "Unknown", anything else an empty
                // string.
                return val == sNomarltime ? "Normal" : val == sUnknowntime ? "Unknown" : "";
            }
        });

        UnknowVertiCerticalAxis.setLabelFormat("%.0fms");
        UnknowVertiCerticalAxis.setShowLine(true);
        UnknowVertiCerticalAxis.setLabelLayoutMode(AxisLabelLayoutMode.INNER);
        mUnknowChartView.setVerticalAxis(UnknowVertiCerticalAxis);
        UnknowVertiCerticalAxis.setLabelTextColor(Color.WHITE);
    }

    // -------------------------------------------------//
    private void DrawVertiCerticalErrorAxis() {
        ErrorVertiCerticalAxis = new LinearAxis();
        // Only 20 and 0 get labels on the error chart; every other tick is blank.
        ErrorVertiCerticalAxis.setLabelValueToStringConverter(new Function<Object, String>() {
            @Override
            public String apply(Object obj) {
                AxisTickModel tick = (AxisTickModel) obj;
                double val = tick.value();
                // Ternary chain: 20 gives "Error", 0 gives "Normal", anything else an empty
                // string.
                return val == sErrortime ? "Error" : val == sNomarltime ? "Normal" : "";
            }
        });

        ErrorVertiCerticalAxis.setLabelFormat("%.0fms");
        ErrorVertiCerticalAxis.setShowLine(true);
        ErrorVertiCerticalAxis.setLabelLayoutMode(AxisLabelLayoutMode.INNER);
        mErrorChartView.setVerticalAxis(ErrorVertiCerticalAxis);
        ErrorVertiCerticalAxis.setLabelTextColor(Color.WHITE);
    }

    // -------------------------------------------------//
    // horizontal Axis
    private void drawhorizontalAxis(RadCartesianChartView mChartView, DateTimeContinuousAxis horizontalAxis) {
        // A new axis is built each call, and the chart passed in receives it.
        DateTimeContinuousAxis horizontalAxis1 = new DateTimeContinuousAxis();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        // 获得当前时间
        Calendar calendar = Calendar.getInstance();
        // Rounds up to the next full hour: at 14:25 the calendar becomes 15:00, then the switch
        // moves it back by the display period in days.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);
        calendar.set(Calendar.MINUTE, 0);
        // Periods other than 24, 48, 72 and 168 hit no case, leaving the minimum at the next hour
        // and the chart's zoom and step unchanged.
        switch (status_char_data) {
            // 24 hours: twice zoomed, starting one day back, with a major tick every 2 hours.
            case 24:
                mChartView.setZoom(2, 1);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
                horizontalAxis1.setMajorStepUnit(TimeInterval.HOUR);
                horizontalAxis1.setMajorStep(2);
                break;
            case 48:
                mChartView.setZoom(2, 1);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 2);
                horizontalAxis1.setMajorStepUnit(TimeInterval.HOUR);
                horizontalAxis1.setMajorStep(2);
                break;
            case 72:
                mChartView.setZoom(3, 1);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 3);
                horizontalAxis1.setMajorStepUnit(TimeInterval.HOUR);
                horizontalAxis1.setMajorStep(2);
                break;
            // 168 hours: a week back, zoom 7 and ticks every 4 hours to keep the labels apart.
            case 168:
                mChartView.setZoom(7, 1);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 7);
                horizontalAxis1.setMajorStepUnit(TimeInterval.HOUR);
                horizontalAxis1.setMajorStep(4);
                break;
        }

        // The minimum is the rounded-up hour minus the period, e.g. 15:00 yesterday for 24 at
        // 14:25.
        horizontalAxis1.setMinimum(calendar);

        // The maximum is today at the hour read from calendar plus one, so at 14:25 it is 16:00.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);
        calendar1.set(Calendar.MINUTE, 0);
        horizontalAxis1.setMaximum(calendar1);

        // Times are shown as hours and minutes, rotated 60 degrees, on every second major tick.
        horizontalAxis1.setDateTimeFormat(df);
        mChartView.setHorizontalAxis(horizontalAxis1);
        horizontalAxis1.setLabelTextColor(Color.WHITE);
        horizontalAxis1.setShowLabels(true);
        horizontalAxis1.setLabelFitMode(AxisLabelFitMode.ROTATE);
        horizontalAxis1.setLabelRotationAngle(60);
        horizontalAxis1.setLabelInterval(2);
        // A tick at exactly midnight shows the month and day instead of "00:00", marking day
        // changes on the axis.
        horizontalAxis1.setLabelValueToStringConverter(new Function<Object, String>() {
            @Override
            public String apply(Object obj) {
                SimpleDateFormat simpleFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleFormat2 = new SimpleDateFormat("MM-dd");
                return simpleFormat.format(((MajorTickModel) obj).value()).equals("00:00") ?
                        simpleFormat2.format(((MajorTickModel) obj).value()) : simpleFormat.format(((MajorTickModel) obj).value());

            }
        });

    }

    // -------------------------------------------------//
    public void LineServices(List<TimeResult> timeResult, List<TimeResult> errorTimeResult, List<TimeResult> unknowTimeResult, int index, String title) {

        LinearLayout.LayoutParams params;
        // The legend is re-sized on each call, so the last site's index decides: up to five sites
        // wrap content, six or more give a fixed 240-pixel height.
        if (index < 5) {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

        } else {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 240);
        }
        // Margins are raw pixels: 30 on the left and 10 on the other sides.
        params.setMargins(30, 10, 10, 10);
        legendView.setLayoutParams(params);

        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                "com.telmelio.servermonitor", Context.MODE_PRIVATE);
        // Re-reads the saved style so a radio button click that just committed a new value takes
        // effect in this repaint.
        mStyle = sharedPref.getString("multistatus_chart_style", sLine);

        CategoricalSeries mainSeries;
        // Bar style uses a bar width capped at 0.1; line style uses a stroke of 3.
        if (mStyle.equals(sHistogram)) {
            mainSeries = new BarSeries();
            ((BarSeries) mainSeries).setMaxBarWidth(0.1);

        } else {
            mainSeries = new LineSeries();
            ((LineSeries) mainSeries).setStrokeThickness(3.0f);
        }

        // Only the main series gets a legend title, so the legend lists one entry per site.
        mainSeries.setData(timeResult);
        mainSeries.setLegendTitle(title);
        mainSeries.setIsVisibleInLegend(true);
        mainSeries.setShowLabels(false);
        // The bindings look up the Time and Result properties by name on each TimeResult for the x
        // and y values.
        mainSeries.setCategoryBinding(new PropertyNameDataPointBinding("Time"));
        mainSeries.setValueBinding(new PropertyNameDataPointBinding("Result"));
        mChartView.getSeries().add(mainSeries);

        // Error and unknown lines for the same site go into their own charts with the same
        // property bindings and no legend entry.
        LineSeries errorlineSeries = new LineSeries();
        errorlineSeries.setStrokeThickness(3.0f);
        mErrorChartView.getSeries().add(errorlineSeries);
        errorlineSeries.setData(errorTimeResult);
        errorlineSeries.setCategoryBinding(new PropertyNameDataPointBinding("Time"));
        errorlineSeries.setValueBinding(new PropertyNameDataPointBinding("Result"));

        LineSeries unknowlineSeries = new LineSeries();
        unknowlineSeries.setStrokeThickness(3.0f);
        mUnknowChartView.getSeries().add(unknowlineSeries);
        unknowlineSeries.setData(unknowTimeResult);
        unknowlineSeries.setCategoryBinding(new PropertyNameDataPointBinding("Time"));
        unknowlineSeries.setValueBinding(new PropertyNameDataPointBinding("Result"));

    }

    // -------------------------------------------------//
    private void FilterDialog() {

        // A fresh tab view is built on each call, while the two list adapters are reused.
        View myTabView = LayoutInflater.from(mAllActivity).inflate(
                R.layout.tab_multistatus_view, null);

        TabHost tabHost = (TabHost) myTabView
                .findViewById(R.id.tab_multistatus);
        tabHost.setup();

        // Icon tabs use composeLayout, which calls View.setBackground, added in API 16; older
        // devices get plain text tabs.
        if (mVersion > 15) {
            tabHost.addTab(tabHost
                    .newTabSpec("tab1")
                    .setIndicator(composeLayout(getString(R.string.website), R.drawable.ic_website))
                    .setContent(R.id.tab_multistatus_website_list));
            tabHost.addTab(tabHost
                    .newTabSpec("tab2")
                    .setIndicator(composeLayout(getString(R.string.server), R.drawable.ic_server))
                    .setContent(R.id.tab_multistatus_server_list));
        } else {
            tabHost.addTab(tabHost
                    .newTabSpec("tab1")
                    .setIndicator(getString(R.string.website))
                    .setContent(R.id.tab_multistatus_website_list));
            tabHost.addTab(tabHost
                    .newTabSpec("tab2")
                    .setIndicator(getString(R.string.server))
                    .setContent(R.id.tab_multistatus_server_list));
        }

        ListView websiteList = (ListView) myTabView
                .findViewById(R.id.tab_multistatus_website_list);
        ListView serverList = (ListView) myTabView
                .findViewById(R.id.tab_multistatus_server_list);

        // Opens on the tab held in mTabIndex.
        tabHost.setCurrentTab(mTabIndex);

        // The adapters built in onActivityCreated supply the rows and their checked states.
        websiteList.setAdapter(mMulStatusWebsiteListAdapter);
        serverList.setAdapter(mMulStatusServerListAdapter);

        // Clicks go to the listeners that enforce the limit of two checked sites.
        websiteList.setOnItemClickListener(new WebsiteListOnItemListener());
        serverList.setOnItemClickListener(new ServerListOnItemListener());

        // show dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mAllActivity);

        builder.setView(myTabView);

        // if user click cancel
        builder.setNegativeButton(getString(R.string.button_cancel), null);
        // OK refreshes both lists and redraws with the current selection. Choices are written into
        // the adapters' maps as items are clicked, so Cancel closes without redrawing but keeps
        // those changes.
        builder.setPositiveButton(getString(R.string.button_ok), new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mMulStatusServerListAdapter.notifyDataSetChanged();
                mMulStatusWebsiteListAdapter.notifyDataSetChanged();
                initdate();
                repaintChart();
            }
        });
        builder.create();
        builder.show();

    }

    // -------------------------------------------------//
    private static boolean isNonmal(int status, SiteInfo siteInfo) {

        // Accepted codes are stored as one string split on "/"; with "200/301", status 301 matches
        // and 404 does not.
        String[] statusStrings = siteInfo.getStatus_codes().split("/");
        // Exact text match, so an entry with spaces around a code never matches.
        return Arrays.asList(statusStrings).contains(String.valueOf(status));

    }

    // -------------------------------------------------//
    private void getStatusViewHeight() {
        // Ad height in pixels: 50 on phones, 90 on tablets.
        int adHeight = 50;
        if (PublicFunction.isTablet(getActivity())) {
            adHeight = 90;
        }

        // Subtracts from the current mHeight, so each call takes the ad height off again.
        mHeight = mHeight - adHeight;

    }

    // -------------------------------------------------//
    private static class MyHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected while messages are still queued.
         */
        private final WeakReference<MultiStatusFragment> myFragment;

        public MyHandler(MultiStatusFragment mfragment) {
            myFragment = new WeakReference<MultiStatusFragment>(mfragment);
        }

        @Override
        public void handleMessage(Message msg) {

            // Resolves the fragment at delivery time; what == 1 is the only message that does
            // work.
            MultiStatusFragment fragment = myFragment.get();

            // Case 1 reloads the data and redraws, in that order, as the timer task requests.
            switch (msg.what) {
                case 1:
                    fragment.initdate();
                    fragment.repaintChart();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    // -------------------------------------------------//
    // 控制在有限个checkBox勾选情况下不执行操作
    class WebsiteListOnItemListener implements AdapterView.OnItemClickListener {
        /**
         * Toggles the clicked row's checkbox and updates WebsitecheckNum, rejecting a change that
         * makes the total checked sites exceed 2.
         */
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Refreshes the list first so its rows redraw from the selection map.
            mMulStatusWebsiteListAdapter.notifyDataSetChanged();
            final MulWebsiteListAdapter.ViewHolder holder = (MulWebsiteListAdapter.ViewHolder) arg1.getTag();
            // The checkbox comes from the ViewHolder stored in the row's tag.
            holder.cb.toggle();

            // Checking adds one to the count and unchecking removes one.
            if (holder.cb.isChecked()) {
                WebsitecheckNum += 1;
            } else {
                WebsitecheckNum -= 1;
            }
            // Over the limit: with two websites checked, checking a third makes the sum 3, so the
            // count drops back to 2, a dialog is shown and the map keeps its old value.
            if (WebsitecheckNum + ServercheckNum > 2) {
                WebsitecheckNum = WebsitecheckNum - 1;
                getNoAd();
            } else {
                // Within the limit the new state is stored under the row position, which initdate
                // reads to choose the sites.
                MulWebsiteListAdapter.getIsSelected()
                        .put(arg2, holder.cb.isChecked());
            }
        }
    }

    class ServerListOnItemListener implements AdapterView.OnItemClickListener {
        /**
         * Same rule as the website listener, applied to the server list and ServercheckNum.
         */
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            mMulStatusServerListAdapter.notifyDataSetChanged();
            final MulServerListAdapter.ViewHolder holder = (MulServerListAdapter.ViewHolder) arg1.getTag();
            holder.cb.toggle();
            if (holder.cb.isChecked()) {
                ServercheckNum += 1;
            } else {
                ServercheckNum -= 1;
            }

            // The limit is shared: a checked website and two checked servers already make 3 and
            // are refused.
            if (WebsitecheckNum + ServercheckNum > 2) {
                ServercheckNum = ServercheckNum - 1;
                getNoAd();
            } else {
                MulServerListAdapter.getIsSelected()
                        .put(arg2, holder.cb.isChecked());
            }

        }
    }

    // tab indicator with icon and title
    public View composeLayout(String title, int iconId) {
        // Tab indicator with the icon on the left and the title beside it, centered.
        LinearLayout layout = new LinearLayout(mAllActivity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // setBackground needs API 16, which is why FilterDialog uses this only above level 15.
        layout.setBackground(getResources().getDrawable(R.drawable.vpi__tab_indicator));
        layout.setGravity(Gravity.CENTER);
        // 20 pixels of padding above and below make the tab taller.
        layout.setPadding(0, 20, 0, 20);

        ImageView iv = new ImageView(mAllActivity);
        iv.setImageResource(iconId);
        layout.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tv = new TextView(mAllActivity);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setText(title);
        layout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        return layout;

    }

    // -------------------------------------------------//
    @Override
    public void onStart() {
        Log.i("MultiStatusFragment onStart");
        super.onStart();

    }

    // -------------------------------------------------//
    @Override
    public void onStop() {
        Log.i("MultiStatusFragment onStop");

        super.onStop();

    }

    // -------------------------------------------------//
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Takes the ad height off mHeight again, then reloads and redraws.
        getStatusViewHeight();
        initdate();
        repaintChart();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shown when a filter click would exceed two checked sites; both buttons only close the
     * dialog.
     */
    private void getNoAd() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mAllActivity);
        builder.setTitle(getString(R.string.without_permission));
        builder.setNegativeButton(getString(R.string.button_cancel), null);
        // The OK listener is empty, so OK only closes the dialog.
        builder.setPositiveButton(getString(R.string.button_ok), new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Banner ad callbacks: required by MoPubView.BannerAdListener, none of them react.
     */
    @Override
    public void onBannerLoaded(MoPubView banner) {

    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    }

    /**
     * Custom banner callbacks: required by CustomEventBanner.CustomEventBannerListener, none of
     * them react.
     */
    @Override
    public void onBannerLoaded(View view) {

    }

    @Override
    public void onBannerFailed(MoPubErrorCode errorCode) {
    }

    @Override
    public void onBannerClicked() {
    }

    @Override
    public void onLeaveApplication() {

    }

    @Override
    public void onBannerExpanded() {

    }

    @Override
    public void onBannerCollapsed() {
    }
}
