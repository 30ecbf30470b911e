/*
 * Shows response-time and status history for several monitored servers and websites as three
 * stacked time charts that can be panned sideways: request times, an error band and an unknown
 * band. A Timer posts a message every minute to MyHandler. On the main thread, MyHandler calls
 * initdate to read logs from the application's database adapter into per-site point lists, then
 * repaintChart to rebuild the series through LineServices. The chart style is kept in shared
 * preferences, and the site filter lives in the list adapters' static selection maps, which
 * FilterDialog edits. Call order matters: onCreate fetches the application, onCreateView finds the
 * buttons, onActivityCreated reads preferences and starts the timer, and onDestroyView cancels it.
 */
package com.telmelio.servermonitorplus.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.provider.MulServerListAdapter;
import com.telmelio.servermonitorplus.provider.MulWebsiteListAdapter;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.util.Log;
import com.telmelio.servermonitorplus.util.PublicFunction;
import com.telmelio.servermonitorplus.util.SegmentedRadioGroup;
import com.telerik.android.common.Function;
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

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MultiStatusFragment extends Fragment {

    /**
     * Application object, cast in onCreate; its mDateBaseAdapter supplies every cursor this
     * fragment reads.
     */
    private ServerMonitorPlus mServerMonitorPlus;

    private View mMultiStatusView;
    private LinearLayout linearLayout;
    /**
     * The three chart views; mChartView also serves as the flag in initChart that decides whether
     * charts and axes must be built, and GC nulls all three so the next repaint builds fresh
     * views.
     */
    private RadCartesianChartView mChartView;
    private RadCartesianChartView mErrorChartView;
    private RadCartesianChartView mUnknowChartView;
    private RadLegendView legendView;
    private ViewGroup mRootView;
    private ViewGroup mErrorrootView;
    private ViewGroup mUnknowrootView;
    /**
     * Created in onActivityCreated, cancelled and nulled in GC; while alive, the task posts one
     * refresh message per minute.
     */
    private Timer countDownTimer;
    private TimerTask countDownTask;
    private LinearAxis verticalAxis;
    private LinearAxis ErrorVertiCerticalAxis;
    private LinearAxis UnknownVertiCerticalAxis;
    private DateTimeContinuousAxis horizontalAxis;
    private DateTimeContinuousAxis ErrorhorizontalAxis;
    private DateTimeContinuousAxis UnknowhorizontalAxis;
    private LinearLayout statusView;
    private static String sLine = "Line chart";
    private static String sHistogram = "Bar chart";
    /**
     * Status levels plotted on the error and unknown charts: a sample is drawn at sErrortime (20)
     * for an error, at sUnknowntime (10) inside a gap and at sNomarltime (0) otherwise. The axis
     * label converters compare tick values with these by exact equality, so the three values must
     * stay distinct.
     */
    private static double sErrortime = 20;
    private static double sUnknowntime = 10;
    private double sNomarltime = 0;

    /**
     * Created with the fragment, so its messages are handled on the thread that built the
     * fragment.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Largest average or sample request time seen in the latest initdate pass; reset to 0 at the
     * start of each pass and in GC.
     */
    private double mRequestMax = 0;
    private int[] mColors;
    private Preference mStatusChartPref;
    /**
     * Tab the filter dialog opens on; GC resets it to 0.
     */
    private int mTabIndex = 0;
    /**
     * Display period in hours from the "status_chart_display_period_data" preference (default 24);
     * initdate uses it to limit the log query and drawhorizontalAxis switches on it.
     */
    int status_char_data;
    double mXAxisMin = 10000;
    Cursor websiteCursor = null;
    Cursor serverCursor = null;
    static int sPosition;
    /**
     * Set while scanning one site in initdate when that site is deselected in the filter; cleared
     * again as soon as that site is skipped, so it never carries over to the next site.
     */
    boolean isBreak = false;
    /**
     * One list of chart points per included site, in the same order as siteName; filled by
     * initdate and drawn by repaintChart. The arrays have 100 slots and are replaced on every
     * pass.
     */
    private List<TimeResult>[] timeResults;
    private List<TimeResult>[] errorTimeResults;
    private List<TimeResult>[] unknowTimeResults;
    int mDataNum;

    private AppCompatActivity mAllActivity;
    int mVersion;

    private int ServercheckNum;
    private int WebsitecheckNum;

    ProgressDialog progressDialog = null;
    /**
     * Per-site names and raw sample arrays built by initdate and consumed and cleared by
     * repaintChart. Because initdate only appends, each initdate must be followed by a
     * repaintChart; otherwise the next pass would find the previous entries still in front of its
     * own.
     */
    List<String> siteName = new ArrayList<String>();
    List<Calendar[]> xValues = new ArrayList<Calendar[]>();
    List<double[]> yValues = new ArrayList<double[]>();
    List<double[]> yErrorValues = new ArrayList<double[]>();
    List<double[]> yUnknowValues = new ArrayList<double[]>();
    /**
     * Current chart style text, either sLine or sHistogram, as stored under
     * "multistatus_chart_style".
     */
    private String mStyle;
    protected ActionMode mActionMode;
    private MenuItem mMenuStyleItem;
    private RadioButton mLineChart;
    private RadioButton mHistogram;
    private SegmentedRadioGroup mSegmentedRadioGroup;
    /**
     * Screen height less the tab bar height, set by getStatusViewHeight.
     */
    private int mChartViewHeight;
    /**
     * Screen size in portrait terms: onActivityCreated swaps width and height in landscape, so
     * mHeight holds the same value in both orientations. initChart sizes the chart containers as
     * fractions of mHeight.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Adapters for the filter dialog's two lists, built on the monitored-site cursors in
     * onActivityCreated; their static selection maps are what initdate consults.
     */
    private MulWebsiteListAdapter mMulStatusWebsiteListAdapter;
    private MulServerListAdapter mMulStatusServerListAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("MultiStatusFragment onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i("MultiStatusFragment onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // The spinner stays up until initChart dismisses it, which first happens when the timer's
        // first tick builds the charts one second after this method ends.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();

        // In landscape the display's width and height are swapped, so mWidth and mHeight always
        // describe portrait orientation; for example, a 1080x1920 screen gives mHeight 1920 either
        // way.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int ori = getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            mHeight = dm.widthPixels;
            mWidth = dm.heightPixels;
        } else {
            mWidth = dm.widthPixels;
            mHeight = dm.heightPixels;
        }
        SharedPreferences pref = getActivity().getSharedPreferences(
                SettingsActivity.PREFS_NAME, getActivity().MODE_PRIVATE);

        // Restores the saved chart style. mLineChart and mHistogram are already set because
        // onCreateView runs before this method; any stored value other than the two known styles
        // leaves both buttons as inflated.
        mStyle = pref.getString("multistatus_chart_style", sLine);

        if (mStyle.equals(sLine)) {
            Log.i("mLineChart", "true");
            mLineChart.setChecked(true);
            mHistogram.setChecked(false);
        } else if (mStyle.equals(sHistogram)) {
            Log.i("mHistogram", "true");
            mLineChart.setChecked(false);
            mHistogram.setChecked(true);
        }

        setListener();

        // Builds the filter adapters on cursors of monitored websites and servers; GC closes those
        // cursors. An exception here is swallowed, which leaves the adapters unset.
        try {
            websiteCursor = mServerMonitorPlus.mDateBaseAdapter
                    .getAllWebsitesByMonitoring();
            mMulStatusWebsiteListAdapter = new MulWebsiteListAdapter(
                    mAllActivity, websiteCursor);

            serverCursor = mServerMonitorPlus.mDateBaseAdapter
                    .getAllServersByMonitoring();
            mMulStatusServerListAdapter = new MulServerListAdapter(
                    mAllActivity, serverCursor);

        } catch (Exception e) {
        }

        getStatusViewHeight();

        mVersion = Build.VERSION.SDK_INT;
        countDownTimer = new Timer();

        // Runs on the Timer's background thread. Rebuilding and drawing are handed to mHandler
        // on the main thread, since the data lists and views are only touched there.
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    Log.e("开始折线图的定时刷新");
                    // Only the message code matters here; MyHandler rebuilds on code 1 and ignores
                    // the message body.
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // First tick after 1000 ms, then once per minute. The first chart is drawn on that first
        // tick, and every later tick re-reads the logs and redraws.
        countDownTimer.schedule(countDownTask, 1000, DateUtils.MINUTE_IN_MILLIS);

    }

    /**
     * Wires the two style buttons. A click checks its own button, unchecks the other, saves the
     * style under "multistatus_chart_style" and rebuilds data and charts; the rebuild is needed
     * because LineServices reads the stored style for every series. The focus listeners give the
     * focused button a focus drawable that matches its checked state and otherwise hand styling
     * back to the segmented group.
     */
    private void setListener() {
        mHistogram.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mLineChart.setChecked(false);

                mHistogram.setChecked(true);

                // A button that holds focus gets the checked or unchecked focus drawable; without
                // focus, the segmented group restyles itself.
                if (mHistogram.isFocused()) {
                    if (mHistogram.isChecked()) {
                        mHistogram
                                .setBackgroundResource(R.drawable.tvfocusbg_radiobtnchecked);
                    } else {
                        mHistogram.setBackgroundResource(R.drawable.tvfocusbg);
                    }
                } else {
                    mSegmentedRadioGroup.updateBackground();
                }

                SharedPreferences pref = getActivity().getSharedPreferences(
                        SettingsActivity.PREFS_NAME, Activity.MODE_PRIVATE);

                // mStyle is read before the new value is written, so here it still holds the
                // previous style. commit writes synchronously, so the read in LineServices during
                // the rebuild below already sees the new style.
                mStyle = pref.getString("multistatus_chart_style", sLine);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("multistatus_chart_style", sHistogram);
                editor.commit();
                initdate();
                repaintChart();
            }

        });

        mLineChart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mLineChart.setChecked(true);
                mHistogram.setChecked(false);

                if (mLineChart.isFocused()) {
                    if (mLineChart.isChecked()) {
                        mLineChart
                                .setBackgroundResource(R.drawable.tvfocusbg_radiobtnchecked);
                    } else {
                        mLineChart.setBackgroundResource(R.drawable.tvfocusbg);
                    }
                } else {
                    mSegmentedRadioGroup.updateBackground();
                }

                SharedPreferences pref = getActivity().getSharedPreferences(
                        SettingsActivity.PREFS_NAME, Activity.MODE_PRIVATE);

                // Same order as the bar-chart click: read the old value, store the line style,
                // then rebuild so LineServices picks up the new value.
                mStyle = pref.getString("multistatus_chart_style", sLine);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("multistatus_chart_style", sLine);
                editor.commit();
                initdate();
                repaintChart();
            }

        });

        mLineChart.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mLineChart.isChecked()) {
                        mLineChart
                                .setBackgroundResource(R.drawable.tvfocusbg_radiobtnchecked);
                    } else {
                        mLineChart.setBackgroundResource(R.drawable.tvfocusbg);
                    }
                } else {
                    mSegmentedRadioGroup.updateBackground();
                }
            }
        });

        mHistogram.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mHistogram.isChecked()) {
                        mHistogram
                                .setBackgroundResource(R.drawable.tvfocusbg_radiobtnchecked);
                    } else {
                        mHistogram.setBackgroundResource(R.drawable.tvfocusbg);
                    }
                } else {
                    mSegmentedRadioGroup.updateBackground();
                }
            }
        });

        // Focus starts on the line-chart button, so keyboard-style focus navigation begins there.
        mLineChart.setFocusable(true);
        mLineChart.requestFocus();
    }

    /**
     * Rebuilds the per-site point lists from the log database. For each monitored site not
     * deselected in the filter, it appends a name and three parallel arrays (request time, error
     * level, unknown level) covering the last status_char_data hours. A second pass turns those
     * arrays into TimeResult lists and inserts unknown markers where samples are more than ten
     * minutes apart. Results go into timeResults, errorTimeResults and unknowTimeResults at the
     * site's index in siteName, for repaintChart to draw.
     */
    private void initdate() {
        timeResults = new ArrayList[100];
        errorTimeResults = new ArrayList[100];
        unknowTimeResults = new ArrayList[100];
        SharedPreferences pref = getActivity().getSharedPreferences(
                SettingsActivity.PREFS_NAME, Activity.MODE_PRIVATE);

        status_char_data = pref.getInt("status_chart_display_period_data", 24);

        long timePeriodValues = 0;
        // Display period in milliseconds; the 1000L makes the final product long, e.g. 24 hours
        // gives 86,400,000 and 168 hours gives 604,800,000.
        timePeriodValues = status_char_data * 60 * 60 * 1000L;

        mRequestMax = 0;
        Cursor sitenameCursor = null;
        Cursor logCursor = null;
        Calendar mCalendar = Calendar.getInstance();
        try {

            sitenameCursor = mServerMonitorPlus.mDateBaseAdapter
                    .getAllServersAndWebsites();

            sitenameCursor.moveToFirst();
            System.out.println("sitenameCursor.getCount()"
                    + sitenameCursor.getCount());
            // Each iteration must advance sitenameCursor exactly once, which both branches below
            // do; SiteInfo reads the cursor's current row.
            for (int i = 0; i < sitenameCursor.getCount(); i++) {

                SiteInfo siteInfo = new SiteInfo(sitenameCursor);

                // A site is excluded only if its id appears in the matching adapter's site item
                // list and the selection flag at that same index is false. Ids missing from the
                // list are included. Server ids are looked up in the server adapter and website
                // ids in the website adapter.
                if (siteInfo.isIs_server()) {
                    for (int j = 0; j < MulServerListAdapter.getSiteItem()
                            .size(); j++) {
                        if ((MulServerListAdapter.getSiteItem().get(j) == (siteInfo
                                .getId()))) {
                            if (!MulServerListAdapter.getIsSelected().get(j)) {
                                isBreak = true;
                            }
                        }
                    }
                } else {
                    for (int k = 0; k < MulWebsiteListAdapter.getSiteItem()
                            .size(); k++) {
                        if ((MulWebsiteListAdapter.getSiteItem().get(k) == (siteInfo
                                .getId()))) {
                            if (!MulWebsiteListAdapter.getIsSelected().get(k)) {
                                isBreak = true;
                            }
                        }
                    }

                }
                // skip sites that are deselected in the filter or not monitored
                if (isBreak || !siteInfo.isIs_monitoring()) {
                    sitenameCursor.moveToNext();
                    isBreak = false;
                } else {
                    // Built from the chart_id_and_name format with the site id and name; it later
                    // becomes the series' legend title.
                    String name = String.format(
                            getString(R.string.chart_id_and_name),
                            siteInfo.getId(), siteInfo.getSite_name());
                    siteName.add(name);

                    // The site's average request time also raises mRequestMax, so the maximum
                    // covers averages as well as individual samples.
                    double tmpVal = mServerMonitorPlus.mDateBaseAdapter
                            .getAvgRequestTime(siteInfo.getId());
                    if (tmpVal > mRequestMax) {
                        mRequestMax = tmpVal;
                    }

                    // At most one log cursor is open at a time; the previous site's cursor is
                    // closed before the next query replaces it.
                    if (logCursor != null) {
                        logCursor.close();
                    }
                    // Logs are requested from now minus the display period onward, e.g. everything
                    // from the last 86,400,000 ms for 24 hours.
                    logCursor = mServerMonitorPlus.mDateBaseAdapter
                            .getLogByTime(siteInfo.getId(),
                                    System.currentTimeMillis()
                                            - timePeriodValues);
                    // Move to last entry
                    logCursor.moveToLast();
                    // The log cursor is walked from its last row backwards, so index 0 of each
                    // array holds the last row and the final index holds the first row.
                    mDataNum = logCursor.getCount();

                    double[] yArr = new double[mDataNum];
                    double[] yErrorArr = new double[mDataNum];
                    double[] yUnknowArr = new double[mDataNum];

                    Calendar[] xsValues = new Calendar[mDataNum];
                    mXAxisMin = mCalendar.get(Calendar.DAY_OF_YEAR);

                    // Each sample fills all three arrays at index t. An expected status with a
                    // non-negative request time is plotted at that time, with error and unknown at
                    // 0. A negative request time or an unexpected status puts 0 on the main chart
                    // and sErrortime (20) on the error chart. For example, with codes "200/301", a
                    // row with status 500 and time 120 gives 0, 20 and 0.
                    for (int t = 0; t < mDataNum; t++) {
                        Calendar serverStringTimes = Calendar.getInstance();
                        LogInfo logInfo = new LogInfo(logCursor);

                        // Integer.parseInt throws NumberFormatException on a non-numeric status
                        // code; such a row is treated as an unexpected status.
                        boolean flag;
                        try {
                            flag = isNonmal(
                                    Integer.parseInt(logInfo.getStatus_code()),
                                    siteInfo);
                        } catch (NumberFormatException nfe) {
                            flag = false;
                        }

                        serverStringTimes.clear();
                        serverStringTimes.setTimeInMillis(logInfo
                                .getCreate_time());

                        mCalendar.clear();
                        mCalendar.setTimeInMillis(System.currentTimeMillis());

                        serverStringTimes.get(Calendar.HOUR_OF_DAY);

                        serverStringTimes.get(Calendar.MINUTE);

                        if (flag == true) {
                            // An expected status with a negative request time is drawn exactly
                            // like an error, so it never raises mRequestMax.
                            if (logInfo.getRequest_time() < 0) {
                                yArr[t] = 0;
                                yErrorArr[t] = sErrortime;
                                yUnknowArr[t] = sNomarltime;
                            } else {
                                yArr[t] = logInfo.getRequest_time();
                                yErrorArr[t] = sNomarltime;
                                yUnknowArr[t] = sNomarltime;
                            }
                            if (yArr[t] > mRequestMax) {
                                mRequestMax = yArr[t];
                            }
                        } else {
                            yArr[t] = 0;
                            yErrorArr[t] = sErrortime;
                            yUnknowArr[t] = sNomarltime;
                        }

                        if (serverStringTimes.get(Calendar.DAY_OF_YEAR) < mCalendar
                                .get(Calendar.DAY_OF_YEAR)) {
                            xsValues[t] = serverStringTimes;
                            mXAxisMin = serverStringTimes.get(Calendar.DAY_OF_YEAR);
                        } else {
                            xsValues[t] = serverStringTimes;
                        }

                        logCursor.moveToPrevious();
                    }
                    // The four lists grow together, so position s in each belongs to the same site
                    // as siteName.get(s).
                    yErrorValues.add(yErrorArr);
                    xValues.add(xsValues);
                    yUnknowValues.add(yUnknowArr);
                    yValues.add(yArr);
                    sitenameCursor.moveToNext();
                }
            }

            // Second pass: copies each site's samples into TimeResult lists in array order, adding
            // gap markers between neighbours.
            for (int s = 0; s < siteName.size(); s++) {
                timeResults[s] = new ArrayList<TimeResult>();
                errorTimeResults[s] = new ArrayList<TimeResult>();
                unknowTimeResults[s] = new ArrayList<TimeResult>();
                Calendar[] x = xValues.get(s);
                double[] y = yValues.get(s);
                double[] yError = yErrorValues.get(s);
                double[] yknow = yUnknowValues.get(s);

                int seriesLength = x.length;
                Log.i("seriesLength", seriesLength + "");
                for (int xCount = 0; xCount < seriesLength; xCount++) {

                    // The gap is the earlier-indexed time minus the next one, in whole minutes
                    // after long division, so it counts only when samples run from newer to older.
                    // For example, 12:30 then 12:15 gives 15, so points at 12:29 and 12:16 are
                    // inserted before the 12:15 sample. 12:30 then 12:19:30 gives 10 and inserts
                    // nothing. At minute 0 the lenient Calendar rolls minute -1 back to 59 of the
                    // previous hour.
                    if (xCount >= 1) {
                        if ((x[xCount - 1].getTime().getTime() - x[xCount]
                                .getTime().getTime()) / (60 * 1000) > 10) {

                            // a gap of more than 10 minutes is drawn as unknown
                            Calendar calendarElse = (Calendar) x[xCount - 1]
                                    .clone();
                            // Clones are marked one minute inside each end of the gap, at 0 on the
                            // main and error charts and at sUnknowntime (10) on the unknown chart.
                            // The sample at xCount itself follows them.
                            calendarElse.set(Calendar.MINUTE,
                                    x[xCount - 1].get(Calendar.MINUTE) - 1);
                            timeResults[s].add(new TimeResult(calendarElse, 0));
                            errorTimeResults[s]
                                    .add(new TimeResult(calendarElse,
                                            sNomarltime));
                            unknowTimeResults[s]
                                    .add(new TimeResult(calendarElse,
                                            sUnknowntime));
                            Calendar calendar = (Calendar) x[xCount].clone();
                            calendar.set(Calendar.MINUTE,
                                    x[xCount].get(Calendar.MINUTE) + 1);
                            timeResults[s].add(new TimeResult(calendar, 0));
                            errorTimeResults[s].add(new TimeResult(calendar,
                                    sNomarltime));
                            unknowTimeResults[s].add(new TimeResult(calendar,
                                    sUnknowntime));
                        }
                    }
                    timeResults[s]
                            .add(new TimeResult(x[xCount], y[xCount]));
                    errorTimeResults[s].add(new TimeResult(x[xCount],
                            yError[xCount]));
                    unknowTimeResults[s].add(new TimeResult(x[xCount],
                            yknow[xCount]));
                }

            }
        } catch (Exception e) {
            // An exception only prints its stack trace, and the finally block still closes both
            // cursors; whatever the lists hold at that point is what repaintChart draws.
            e.printStackTrace();
        } finally {
            // The finally block closes the last log cursor; the cursors opened for earlier
            // sites are closed before logCursor is reassigned.
            if (sitenameCursor != null) {
                sitenameCursor.close();
            }
            if (logCursor != null) {
                logCursor.close();
            }
        }
    }

    /**
     * The application and the host activity are cached here, before onCreateView and
     * onActivityCreated use them. setHasOptionsMenu lets the fragment add and handle the filter
     * menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("MultiStatusFragment onCreate");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mServerMonitorPlus = (ServerMonitorPlus) getActivity()
                .getApplicationContext();

        mAllActivity = (AppCompatActivity) this.getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i("MultiStatusFragment onCreateOptionsMenu");

        // Inflates the menu whose filter item opens FilterDialog.
        inflater.inflate(R.menu.menu_multistatus, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.i("MultiStatusFragment onOptionsItemSelected");
        // The filter item opens the site selection dialog; the superclass still receives every
        // item.
        if (item.getItemId() == R.id.menu_multistatus_filter) {
            FilterDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i("MultiStatusFragment onCreateView");

        ((ServerMonitorPlusActivity) getActivity())
                .setCurrentFragment(new MultiStatusFragment());

        // Only the style buttons, the segmented group and the status container are looked up here;
        // the chart containers are looked up later in initChart.
        mMultiStatusView = inflater.inflate(R.layout.frag_multistatus, null);

        mSegmentedRadioGroup = (SegmentedRadioGroup) mMultiStatusView
                .findViewById(R.id.segment_text);

        mLineChart = (RadioButton) mMultiStatusView
                .findViewById(R.id.button_one);
        mHistogram = (RadioButton) mMultiStatusView
                .findViewById(R.id.button_two);

        statusView = (LinearLayout) mMultiStatusView
                .findViewById(R.id.multistatus_diagram);

        return mMultiStatusView;
    }

    @Override
    public void onDestroyView() {
        Log.i("MultiStatusFragment onDestroyView");
        // GC runs before the superclass teardown, so the refresh timer is stopped and the cursors
        // closed while the fragment's references are still intact; with the timer cancelled, no
        // further rebuild is posted.
        GC();

        super.onDestroyView();

    }

    @Override
    public void onDestroy() {

        Log.i("MultiStatusFragment onDestroy");
        super.onDestroy();
    }

    /**
     * Releases per-view state: drops the chart references so initChart creates new ones, closes
     * the filter cursors and stops the refresh timer. countDownTask and countDownTimer are
     * dereferenced without a check, so this relies on onActivityCreated having run.
     */
    private void GC() {

        mChartView = null;
        mErrorChartView = null;
        mUnknowChartView = null;
        mRequestMax = 0;
        mColors = null;
        mTabIndex = 0;
        if (websiteCursor != null) {
            websiteCursor.close();
        }
        if (serverCursor != null) {
            serverCursor.close();
        }
        websiteCursor = null;
        serverCursor = null;
        countDownTask.cancel();
        countDownTimer.cancel();
        countDownTask = null;
        countDownTimer = null;
    }

    @Override
    public void onPause() {
        Log.i("MultiStatusFragment onPause");
        // Finishes any open action mode before the fragment pauses.
        if (mActionMode != null) {
            mActionMode.finish();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i("MultiStatusFragment onResume");
        super.onResume();

    }

    /**
     * Draws the data prepared by initdate: makes sure the charts exist, empties all three, then
     * adds one series per included site. The series are cleared so a rebuild replaces the earlier
     * series instead of adding to them. Afterwards the name and raw sample lists are cleared so
     * the next initdate starts empty; the TimeResult arrays stay until initdate replaces them.
     */
    private void repaintChart() {

        initChart();
        mUnknowChartView.getSeries().clear();
        mChartView.getSeries().clear();
        mErrorChartView.getSeries().clear();

        int rendererLength = siteName.size();
        System.out.println("rendererLength" + rendererLength);
        for (int index = 0; index < rendererLength; index++) {

            LineServices(timeResults[index], errorTimeResults[index],
                    unknowTimeResults[index], index, siteName.get(index));
        }

        xValues.clear();
        siteName.clear();
        yValues.clear();
        yErrorValues.clear();
        yUnknowValues.clear();
    }

    /**
     * Charts and axes are built only on the first call after creation or after GC; later calls
     * reuse them and only rebuild the legend. The main container holds a vertical LinearLayout
     * with the legend above the chart, while the error and unknown charts go straight into their
     * containers. The container heights are 40%, 20% and 20% of mHeight, e.g. 768, 384 and 384 px
     * for 1920.
     */
    public void initChart() {
        if (mChartView == null) {
            initErrorChart();
            initUnknowChartView();
            initNormalChartView();

            // Axes are set only after all three charts exist, because DrawAxis attaches an axis to
            // each of them.
            DrawAxis();

            // reference chart view
            mRootView = (ViewGroup) mMultiStatusView
                    .findViewById(R.id.container);
            mErrorrootView = (ViewGroup) mMultiStatusView
                    .findViewById(R.id.ErrorChat);
            mUnknowrootView = (ViewGroup) mMultiStatusView
                    .findViewById(R.id.UnknowChat);

            ViewGroup.LayoutParams lpNormal = mRootView.getLayoutParams();
            lpNormal.height = (int) (mHeight * 0.4);

            mRootView.setLayoutParams(lpNormal);

            ViewGroup.LayoutParams lpError = mErrorrootView.getLayoutParams();
            lpError.height = (int) (mHeight * 0.2);

            mErrorrootView.setLayoutParams(lpError);

            ViewGroup.LayoutParams lpUnknow = mUnknowrootView.getLayoutParams();

            lpUnknow.height = (int) (mHeight * 0.2);

            mUnknowrootView.setLayoutParams(lpUnknow);

            // add views
            if (mRootView.getChildAt(0) != null) {
                mRootView.removeAllViews();
            }
            if (mErrorrootView.getChildAt(0) != null) {
                mErrorrootView.removeAllViews();
            }
            if (mUnknowrootView.getChildAt(0) != null) {
                mUnknowrootView.removeAllViews();
            }
            linearLayout = new LinearLayout(getActivity()
                    .getApplicationContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            mUnknowrootView.addView(mUnknowChartView);
            mErrorrootView.addView(mErrorChartView);
            mRootView.addView(linearLayout);

        }
        // Rad Legend View
        legendView = new RadLegendView(getActivity().getApplicationContext());
        // remove the old views, then add the legend view
        linearLayout.removeAllViews();

        // add views in specific sequence
        legendView.setBackgroundColor(Color.rgb(204, 209, 209));
        linearLayout.addView(legendView);

        // add view at low level("linearLayout")
        linearLayout.addView(mChartView);

        legendView.setLegendProvider(mChartView);

        // Closes the loading spinner from onActivityCreated; later calls dismiss a dialog that is
        // already hidden.
        progressDialog.dismiss();
    }

    /**
     * Builds the main chart with a pan-and-zoom behaviour, a layout listener that resets the pan
     * offset, and a grid with white lines one unit thick and the Y stripe brushes removed.
     */
    private void initNormalChartView() {
        mChartView = new RadCartesianChartView(getActivity()
                .getApplicationContext());

        mChartView.setWillNotCacheDrawing(false);

        ChartPanAndZoomBehavior behavior = new ChartPanAndZoomBehavior();
        behavior.setZoomMode(0);
        behavior.setPanMode(1);
        mChartView.getBehaviors().add(behavior);

        mChartView
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top,
                            int right, int bottom, int oldLeft, int oldTop,
                            int oldRight, int oldBottom) {

                        // On every layout change the chart is panned by minus its zoom width times
                        // its pixel width, e.g. zoom 2 on a 1000 px view gives -2000. The error
                        // and unknown charts use the same formula.
                        double offsetNomal = -mChartView.getZoomWidth()
                                * mChartView.getWidth();
                        mChartView.setPanOffset(offsetNomal, 0);

                    }
                });

        CartesianChartGrid grid = new CartesianChartGrid();
        grid.setMajorYLinesRenderMode(6);
        grid.setLineThickness(1);
        grid.setLineColor(Color.WHITE);
        grid.setMajorLinesVisibility(2);
        grid.getYStripeBrushes().clear();

        mChartView.setGrid(grid);
    }

    /**
     * Error band chart: the same pan-and-zoom behaviour and layout-time pan offset as the main
     * chart, but no custom grid.
     */
    private void initErrorChart() {
        mErrorChartView = new RadCartesianChartView(getActivity()
                .getApplicationContext());

        // ChartPanAndZoomBehavior
        ChartPanAndZoomBehavior behavior = new ChartPanAndZoomBehavior();
        behavior.setZoomMode(0);
        behavior.setPanMode(1);
        mErrorChartView.getBehaviors().add(behavior);

        mErrorChartView
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top,
                            int right, int bottom, int oldLeft, int oldTop,
                            int oldRight, int oldBottom) {

                        double offsetError = -mErrorChartView
                                .getZoomWidth() * mErrorChartView.getWidth();
                        mErrorChartView.setPanOffset(offsetError, 0);

                    }
                });

    }

    /**
     * Unknown band chart, set up the same way as the error chart.
     */
    private void initUnknowChartView() {
        mUnknowChartView = new RadCartesianChartView(getActivity()
                .getApplicationContext());

        // ChartPanAndZoomBehavior
        ChartPanAndZoomBehavior behavior = new ChartPanAndZoomBehavior();
        behavior.setZoomMode(0);
        behavior.setPanMode(1);
        mUnknowChartView.getBehaviors().add(behavior);

        mUnknowChartView
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top,
                            int right, int bottom, int oldLeft, int oldTop,
                            int oldRight, int oldBottom) {

                        double offsetUnknow = -mUnknowChartView
                                .getZoomWidth() * mUnknowChartView.getWidth();
                        mUnknowChartView.setPanOffset(offsetUnknow, 0);

                    }
                });
    }

    /**
     * Builds a time axis for each of the three charts, then their vertical axes; each chart gets
     * its own axis objects.
     */
    private void DrawAxis() {

        drawhorizontalAxis(mChartView, horizontalAxis);
        drawhorizontalAxis(mUnknowChartView, UnknowhorizontalAxis);
        drawhorizontalAxis(mErrorChartView, ErrorhorizontalAxis);
        DrwaVertiCerticalUnknowAxis();
        DrawVertiCerticalErrorAxis();
        DrwaVertiCerticalNormalAxis();

    }

    /**
     * Main value axis starting at 0 with inner labels and its axis line shown.
     */
    private void DrwaVertiCerticalNormalAxis() {
        // verticalAxis
        verticalAxis = new LinearAxis();
        verticalAxis.setMinimum(0);
        verticalAxis.setShowLabels(true);

        // Maps tick values to labels in bands of 100 and scales each band differently. Values up
        // to 100 read as milliseconds as they are; higher bands are multiplied up. For example,
        // 150 gives 500ms, 250 gives 5s, 350 gives 50s and 450 gives 500s. The cast applies before
        // the multiplication, so fractions of a tick are dropped first.
        verticalAxis.setLabelValueToStringConverter(new Function<Object, String>() {

            @Override
            public String apply(Object tick) {
                String label = "";
                double value = ((AxisTickModel) tick).value();
                if (value <= 100) {
                    label = (int) value + "ms";
                } else if (value > 100 && value <= 200) {
                    label = (int) (value - 100) * 10 + "ms";
                } else if (value > 200 && value <= 300) {
                    label = (int) (value - 200) * 100 / 1000 + "s";
                } else if (value > 300 && value <= 400) {
                    label = (int) (value - 300) * 1000 / 1000 + "s";
                } else if (value > 400 && value <= 500) {
                    label = (int) (value - 400) * 10000 / 1000 + "s";
                } else {
                    label = (int) (value - 500) * 100000 / 1000 + "s";
                }

                return label;
            }
        });
        verticalAxis.setLabelFormat("%.0fms");
        verticalAxis.setShowLine(true);
        verticalAxis.setLabelLayoutMode(AxisLabelLayoutMode.INNER);
        mChartView.setVerticalAxis(verticalAxis);
        verticalAxis.setLabelTextColor(Color.WHITE);

    }

    /**
     * Unknown chart axis labels only the two levels: a tick at sNomarltime reads "Normal", a tick
     * at sUnknowntime reads "Unknown", and every other tick is left blank.
     */
    private void DrwaVertiCerticalUnknowAxis() {
        // UnknownVertiCerticalAxis
        UnknownVertiCerticalAxis = new LinearAxis();
        UnknownVertiCerticalAxis
                .setLabelValueToStringConverter(new Function<Object, String>() {

                    @Override
                    public String apply(Object tick) {
                        String label = "";
                        double value = ((AxisTickModel) tick).value();
                        if (value == sNomarltime) {
                            label = "Normal";
                        } else if (value == sUnknowntime) {
                            label = "Unknown";
                        }
                        return label;
                    }
                });

        UnknownVertiCerticalAxis.setLabelLayoutMode(AxisLabelLayoutMode.INNER);
        mUnknowChartView.setVerticalAxis(UnknownVertiCerticalAxis);
        UnknownVertiCerticalAxis.setLabelTextColor(Color.WHITE);
    }

    /**
     * Error chart axis labels only the two levels: a tick at sErrortime reads "Error", a tick at
     * sNomarltime reads "Normal", and every other tick is left blank.
     */
    private void DrawVertiCerticalErrorAxis() {
        ErrorVertiCerticalAxis = new LinearAxis();
        ErrorVertiCerticalAxis
                .setLabelValueToStringConverter(new Function<Object, String>() {

                    @Override
                    public String apply(Object tick) {
                        String label = "";
                        double value = ((AxisTickModel) tick).value();

                        if (value == sErrortime) {
                            label = "Error";
                        } else if (value == sNomarltime) {
                            label = "Normal";
                        }

                        return label;
                    }
                });

        ErrorVertiCerticalAxis.setLabelLayoutMode(AxisLabelLayoutMode.INNER);
        mErrorChartView.setVerticalAxis(ErrorVertiCerticalAxis);
        ErrorVertiCerticalAxis.setLabelTextColor(Color.WHITE);
    }

    /**
     * Builds a date-time axis for one chart from the display period. The minimum is now with the
     * hour advanced by one and minutes zeroed, moved back by 1, 2, 3 or 7 days; the zoom is 2, 2,
     * 3 or 7, and the major step is 120 minutes (240 for a week). Any other period keeps the
     * minimum at the next whole hour and sets no zoom. The maximum takes mCalendarMin's hour plus
     * one on today's date: at 14:37 with 24 hours, the range runs from 15:00 the previous day to
     * 16:00 today.
     */
    private void drawhorizontalAxis(RadCartesianChartView chartView,
            DateTimeContinuousAxis axiss) {
        DateTimeContinuousAxis axis = new DateTimeContinuousAxis();
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // Set limit
        Calendar mCalendarMin = Calendar.getInstance();

        mCalendarMin.set(Calendar.HOUR_OF_DAY,
                mCalendarMin.get(Calendar.HOUR_OF_DAY) + 1);

        mCalendarMin.set(Calendar.MINUTE, 0);

        switch (status_char_data) {

        case 24:

            chartView.setZoom(2, 1);

            mCalendarMin.set(Calendar.DAY_OF_MONTH,
                    mCalendarMin.get(Calendar.DAY_OF_MONTH) - 1);

            axis.setMajorStepUnit(TimeInterval.MINUTE);

            axis.setMajorStep(60 * 2);

            break;
        case 48:

            chartView.setZoom(2, 1);

            mCalendarMin.set(Calendar.DAY_OF_MONTH,
                    mCalendarMin.get(Calendar.DAY_OF_MONTH) - 2);

            axis.setMajorStepUnit(TimeInterval.MINUTE);

            axis.setMajorStep(60 * 2);

            break;
        case 72:
            chartView.setZoom(3, 1);

            mCalendarMin.set(Calendar.DAY_OF_MONTH,
                    mCalendarMin.get(Calendar.DAY_OF_MONTH) - 3);

            axis.setMajorStepUnit(TimeInterval.MINUTE);

            axis.setMajorStep(60 * 2);

            break;
        case 7 * 24:

            chartView.setZoom(7, 1);

            mCalendarMin.set(Calendar.DAY_OF_MONTH,
                    mCalendarMin.get(Calendar.DAY_OF_MONTH) - 7);

            axis.setMajorStepUnit(TimeInterval.MINUTE);

            axis.setMajorStep(60 * 4);

            break;

        default:
            break;
        }

        axis.setMinimum(mCalendarMin);
        // set Maximum
        Calendar mCalendarMax = Calendar.getInstance();
        mCalendarMax.set(Calendar.HOUR_OF_DAY,
                mCalendarMin.get(Calendar.HOUR_OF_DAY) + 1);
        mCalendarMax.set(Calendar.MINUTE, 0);
        axis.setMaximum(mCalendarMax);

        axis.setDateTimeFormat(sdf);

        chartView.setHorizontalAxis(axis);

        axis.setLabelTextColor(Color.WHITE);
        axis.setShowLabels(true);

        // Labels are rotated 60 degrees, and only every second major tick is labelled, to keep
        // dense time labels from overlapping.
        axis.setLabelFitMode(AxisLabelFitMode.ROTATE);
        axis.setLabelRotationAngle(60f);
        axis.setLabelInterval(2);

        // A tick falling exactly on midnight is labelled with month and day, and any other tick
        // with hours and minutes, so day boundaries show on the axis.
        axis.setLabelValueToStringConverter(new Function<Object, String>() {

            @Override
            public String apply(Object tick) {
                final SimpleDateFormat sdf = new SimpleDateFormat(
                        "HH:mm");
                final SimpleDateFormat sdf1 = new SimpleDateFormat(
                        "MM-dd");
                String label = "";

                MajorTickModel majorTick = (MajorTickModel) tick;
                String times = sdf.format(majorTick.value());
                if (times.equals("00:00")) {
                    label = sdf1.format(majorTick.value());
                } else {

                    label = sdf.format(majorTick.value());
                }

                return label;

            }
        });
    }

    /**
     * Adds one site's series to all three charts. The main chart gets a bar or line series
     * according to the stored style; the error and unknown charts always get lines of thickness 3.
     * Points bind to the TimeResult properties named "Time" for the category and "Result" for the
     * value, so TimeResult must expose properties with those names.
     */
    public void LineServices(List<TimeResult> timeResultsIndex,
            List<TimeResult> esTimeResultsIndex,
            List<TimeResult> unknowTimeResultsIndex, int number, String name) {
        LinearLayout.LayoutParams lp;
        // The legend layout is reset on each call, so the last site decides it. With up to five
        // sites (indices 0 to 4) the legend wraps its content; from the sixth site on, its height
        // is fixed at 240 px.
        if (number < 5) {
            lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

        } else {
            lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 240);
        }
        lp.setMargins(30, 10, 10, 10);

        legendView.setLayoutParams(lp);

        SharedPreferences pref = getActivity().getSharedPreferences(
                SettingsActivity.PREFS_NAME, Activity.MODE_PRIVATE);

        mStyle = pref.getString("multistatus_chart_style", sLine);
        final CategoricalSeries series;
        if (mStyle.equals(sHistogram)) {

            series = new BarSeries();
            ((BarSeries) series).setMaxBarWidth(0.1d);
        } else {

            series = new LineSeries();
            ((LineSeries) series).setStrokeThickness(3);

        }
        series.setData(timeResultsIndex);
        series.setLegendTitle(name);
        // Only the main series joins the legend, titled with the site's id-and-name label.
        series.setIsVisibleInLegend(true);
        series.setShowLabels(false);
        series.setCategoryBinding(new PropertyNameDataPointBinding("Time"));
        series.setValueBinding(new PropertyNameDataPointBinding("Result"));

        mChartView.getSeries().add(series);

        LineSeries series1 = new LineSeries();
        series1.setStrokeThickness(3);
        mErrorChartView.getSeries().add(series1);
        series1.setData(esTimeResultsIndex);

        series1.setCategoryBinding(new PropertyNameDataPointBinding("Time"));
        series1.setValueBinding(new PropertyNameDataPointBinding("Result"));

        LineSeries series2 = new LineSeries();
        series2.setStrokeThickness(3);
        mUnknowChartView.getSeries().add(series2);
        series2.setData(unknowTimeResultsIndex);

        series2.setCategoryBinding(new PropertyNameDataPointBinding("Time"));
        series2.setValueBinding(new PropertyNameDataPointBinding("Result"));

    }

    /**
     * Shows a dialog with website and server tabs, each a checkable list on the adapters built in
     * onActivityCreated. Taps toggle the selection right away in the adapters' static maps, so
     * Cancel does not undo them. OK refreshes both lists and rebuilds the charts; after Cancel,
     * the toggles show at the next timer tick.
     */
    private void FilterDialog() {
        View view = LayoutInflater.from(mAllActivity).inflate(
                R.layout.tab_multistatus_view, null);
        TabHost tabHost = (TabHost) view.findViewById(R.id.tab_multistatus);
        tabHost.setup();

        // Icon tabs from composeLayout are used only above API level 15, since composeLayout calls
        // View.setBackground, which was added in API 16; older versions get text-only indicators.
        if (mVersion > 15) {
            tabHost.addTab(tabHost
                    .newTabSpec("tab1")
                    .setIndicator(
                            composeLayout(getString(R.string.website),
                                    R.drawable.ic_website))
                    .setContent(R.id.tab_multistatus_website_list));
            tabHost.addTab(tabHost
                    .newTabSpec("tab2")
                    .setIndicator(
                            composeLayout(getString(R.string.server),
                                    R.drawable.ic_server))
                    .setContent(R.id.tab_multistatus_server_list));
        } else {
            tabHost.addTab(tabHost.newTabSpec("tab1")
                    .setIndicator(getString(R.string.website))
                    .setContent(R.id.tab_multistatus_website_list));
            tabHost.addTab(tabHost.newTabSpec("tab2")
                    .setIndicator(getString(R.string.server))
                    .setContent(R.id.tab_multistatus_server_list));
        }
        ListView website_listview = (ListView) view
                .findViewById(R.id.tab_multistatus_website_list);
        ListView server_listview = (ListView) view
                .findViewById(R.id.tab_multistatus_server_list);
        // Opens on the tab at mTabIndex before the adapters are attached.
        tabHost.setCurrentTab(mTabIndex);
        website_listview.setAdapter(mMulStatusWebsiteListAdapter);
        server_listview.setAdapter(mMulStatusServerListAdapter);

        website_listview.setOnItemClickListener(new WebsiteListOnItemListener());
        server_listview.setOnItemClickListener(new ServerListOnItemListener());

        AlertDialog.Builder adb = new AlertDialog.Builder(mAllActivity);
        adb.setView(view);
        adb.setNegativeButton(getString(R.string.button_cancel), null);
        adb.setPositiveButton(getString(R.string.button_ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Both lists are refreshed so the checkboxes match the stored selection,
                        // then the data is re-read and redrawn with the new filter.
                        mMulStatusServerListAdapter.notifyDataSetChanged();
                        mMulStatusWebsiteListAdapter.notifyDataSetChanged();

                        initdate();
                        repaintChart();

                    }
                });

        adb.create();
        adb.show();
    }

    /**
     * Toggles a server's checkbox and stores the new state in the server adapter's static
     * selection map at the clicked position, which initdate reads by the same index. The clicked
     * row's tag must be the adapter's ViewHolder.
     */
    class ServerListOnItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            int position = arg2;
            MulServerListAdapter.ViewHolder viewHolder = (MulServerListAdapter.ViewHolder) arg1
                    .getTag();

            viewHolder.cb.toggle();
            MulServerListAdapter.getIsSelected().put(position,
                    viewHolder.cb.isChecked());

            if (viewHolder.cb.isChecked()) {
                ServercheckNum++;
            } else {
                ServercheckNum--;
            }

        }

    }

    /**
     * Toggles a website's checkbox and stores the state at the clicked position in the website
     * adapter's static selection map; initdate reads that map by the same index.
     */
    class WebsiteListOnItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            int position = arg2;
            MulWebsiteListAdapter.ViewHolder viewHolder = (MulWebsiteListAdapter.ViewHolder) arg1
                    .getTag();

            viewHolder.cb.toggle();
            MulWebsiteListAdapter.getIsSelected().put(position,
                    viewHolder.cb.isChecked());

            if (viewHolder.cb.isChecked()) {
                WebsitecheckNum++;
            } else {
                WebsitecheckNum--;
            }

        }

    }

    /**
     * Builds a centred tab indicator: the tab background, then the icon, then a single-line label,
     * with 20 px of padding above and below.
     */
    public View composeLayout(String name, int image) {

        LinearLayout linearLayout = new LinearLayout(mAllActivity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        linearLayout.setBackground(getResources().getDrawable(
                R.drawable.vpi__tab_indicator));

        linearLayout.setGravity(17);
        linearLayout.setPadding(0, 20, 0, 20);

        ImageView mImageView = new ImageView(mAllActivity);
        mImageView.setImageResource(image);
        linearLayout.addView(mImageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView mTextView = new TextView(mAllActivity);
        mTextView.setGravity(17);
        mTextView.setSingleLine(true);

        mTextView.setText(name);
        linearLayout.addView(mTextView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        return linearLayout;
    }

    /*
     * returns true if the status code is one of the site's expected
     * status codes, false otherwise
     */
    private static boolean isNonmal(int statusCode, SiteInfo siteInfo) {
        // Splits the site's expected codes on "/" and compares them as text; e.g. "200/301"
        // accepts 200 and 301 and rejects 404.
        List<String> listStatusCode = Arrays.asList(siteInfo.getStatus_codes()
                .split("/"));
        boolean isNormal = listStatusCode.contains(String.valueOf(statusCode)) ? true
                : false;
        return isNormal;
    }

    /**
     * Tablets reserve 90 px for the tab bar and other devices 50; e.g. a phone 1920 px high gives
     * 1870.
     */
    private void getStatusViewHeight() {
        int tabHeight = PublicFunction.isTablet(getActivity()) ? 90 : 50;
        mChartViewHeight = PublicFunction.getHeightPixels(mAllActivity)
                - tabHeight;
    }

    /**
     * Holds the fragment weakly, so queued refresh messages do not keep a destroyed fragment
     * reachable.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MultiStatusFragment> myFragment;

        public MyHandler(MultiStatusFragment fragment) {
            myFragment = new WeakReference<MultiStatusFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            MultiStatusFragment fragment = myFragment.get();
            // Code 1 is the timer's refresh request: the data is rebuilt and then drawn, in that
            // order because repaintChart consumes the lists initdate fills.
            if (msg.what == 1) {

                fragment.initdate();
                fragment.repaintChart();
            }
            super.handleMessage(msg);
        }

    }

    @Override
    public void onStart() {
        Log.i("MultiStatusFragment onStart");

        super.onStart();
    }

    @Override
    public void onStop() {
        Log.i("MultiStatusFragment onStop");
        super.onStop();
    }

    /**
     * Recomputes mChartViewHeight and redraws with fresh data. mWidth and mHeight are not
     * recomputed, since they already hold portrait values in any orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        getStatusViewHeight();

        initdate();
        repaintChart();
        super.onConfigurationChanged(newConfig);
    }

}
