/*
 * Shows the state of one monitored site or server: the newest, previous and latest-error check
 * results, a time chart of request times, a pie of normal, error and warning counts, a histogram
 * of response-time buckets, average and median lines, and the site's contacts. A main-thread
 * Handler drives everything. onResume loads the site, repaints the charts from stored logs and
 * starts a background check. Message 1 repaints the charts, message 2 rebuilds the three status
 * texts from fields left by the repaint and by the background threads, and message 3 is a timer
 * tick that triggers a UI-only refresh once the interval has passed. The arrays mIsError and
 * mErrorDetailsString pass error details between these steps: index 0 is the current result, 1 the
 * previous and 2 the latest error. Each flag is consumed and cleared when the texts are drawn.
 */
package com.telmelio.servermonitorplus.activity;

import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.ads.InterstitialAdHelper;
import com.telmelio.servermonitorplus.fragment.MonitoringFragment;
import com.telmelio.servermonitorplus.fragment.TextViewMultilineEllipse;
import com.telmelio.servermonitorplus.provider.ContactInfo;
import com.telmelio.servermonitorplus.provider.ContactStatusAdapter;
import com.telmelio.servermonitorplus.provider.DataBaseAdapter;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.provider.ProtocolFactory;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.provider.UpdateStatusAbstractProtocol;
import com.telmelio.servermonitorplus.util.AdUtil;
import com.telmelio.servermonitorplus.util.IsInternet;
import com.telmelio.servermonitorplus.util.Log;
import com.telmelio.servermonitorplus.util.PublicFunction;
import com.telmelio.servermonitorplus.util.PublicLogFunction;
import com.telmelio.servermonitorplus.util.PublicSiteFunction;
import com.telmelio.servermonitorplus.util.TimeFormatter;
import com.telerik.android.common.Function;
import com.telerik.android.common.math.RadPoint;
import com.telerik.widget.chart.engine.axes.AxisTickModel;
import com.telerik.widget.chart.engine.axes.AxisType;
import com.telerik.widget.chart.engine.axes.MajorTickModel;
import com.telerik.widget.chart.engine.axes.common.TimeInterval;
import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;
import com.telerik.widget.chart.visualization.annotations.cartesian.CartesianGridLineAnnotation;
import com.telerik.widget.chart.visualization.behaviors.ChartPanAndZoomBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.CartesianChartGrid;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CategoricalAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.DateTimeContinuousAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LogarithmicAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.CartesianSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;
import com.telerik.widget.chart.visualization.pieChart.PieSeries;
import com.telerik.widget.chart.visualization.pieChart.PieSeriesLabelRenderer;
import com.telerik.widget.chart.visualization.pieChart.RadPieChartView;
import com.telerik.widget.chart.visualization.pieChart.SliceStyle;
import com.telerik.widget.palettes.ChartPalette;
import com.telerik.widget.palettes.PaletteEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Many fields are written by repaintChart and by the background check threads and read later when
 * message 2 redraws the texts, so what they hold depends on which of those steps ran last.
 */
public class StatusActivity extends AppCompatActivity {

    /**
     * Points at the most recent instance; onCreate assigns it and this class never clears it.
     */
    public static StatusActivity sStatusActivity;

    /**
     * Sent to CompareActivity as open_compare_code when the compare menu item opens it.
     */
    public static final int REQUEST_COMPARE = 0;
    private Button mRefresh;
    private TextView mLastTimeText;
    private TextView mPreviousTimeText;
    private TextView mErrorTimeText;
    private RadCartesianChartView mChartView = null;
    private RadCartesianChartView mChartViewCount = null;
    private RadPieChartView mPiechartView = null;
    private SwitchMaterial mSwitch;
    private TextViewMultilineEllipse mStatusText;
    private TextViewMultilineEllipse mPreviousStatusText;
    private TextViewMultilineEllipse mErrorStatusText;
    private LinearLayout statusView;
    private LinearLayout mMedianAverageLayout;
    private LinearLayout mMedianAverageLayoutCopy;
    private ContactStatusAdapter mContactAdapter;
    private ListView mContactListView;
    private GridView mContactGridView;
    private TextView mSiteAddress;
    private TextView mContactsTextView;
    private TextView mAverageText;
    private TextView mMedianText;
    private TextView mAverageTextCopy;
    private TextView mMedianTextCopy;
    /**
     * True makes the next repaintChart build new chart views and series. False makes it replace
     * the data of the existing series. initialize sets it to true; refreshSite and refreshSiteUI
     * set it to false before their background work posts a repaint.
     */
    boolean isRepaint = true;

    private CartesianGridLineAnnotation mAverageAnnotation;
    private CartesianGridLineAnnotation mMedianAnnotation;

    /**
     * These texts are filled by the repaint and by message 2 and shown by message 2. Message 2
     * then resets them to empty, so each round starts from nothing.
     */
    private String currentStatusString = "";
    private String previousStatusStirng = "";
    private String errorStatusStirng = "";
    private String LastTimeTextString;
    private String PreviousTimeTextString;
    private String ErrorTimeTextString;
    /**
     * Comes from the PrecheckMark extra. When it is true, findView hides the monitoring switch and
     * the contacts and adds an explanation view in their place.
     */
    private boolean mPrecheckMark;
    /**
     * Per-category log counts for the chart period. repaintChart rebuilds them, and every pie
     * series takes them as its data in the order normal, error, warning.
     */
    private int errorSize;
    private int norSize;
    private int waringSize;
    /**
     * Set by setMedianAverageLayout. It selects which of the two average/median text pairs exists.
     * Only that pair is looked up in findView, so the other pair's fields stay null.
     */
    private Boolean isShownLayoutCopy;
    private TextView mStatusDurationView;
    private ServerMonitorPlus mServerMonitor;
    private Handler mHandler;
    /**
     * Becomes true once the first background check in refreshSite has finished. Until then,
     * message 2 shows the refreshing text instead of a result.
     */
    private boolean mIsConected = false;
    /**
     * Period in milliseconds, used both as the timer period and as the step added to
     * countDownTime.
     */
    private long mInterval;
    private int mSiteId;
    /**
     * Status code parsed from the last log fetched by refreshSite. Message 2 compares it with the
     * site's custom codes and with the codes 250, 1000 and 1001.
     */
    private int mStatusCode;
    private SiteInfo mSiteInfo;
    private int mIs_success;
    private SharedPreferences mPreferences;
    private DateTimeContinuousAxis horizontalAxis;
    /**
     * Records whether the second-newest log in the chart period was judged normal. Message 2 uses
     * it to pick the wording of the previous-result text, and repaintChart uses it to choose which
     * time array holds the previous request time.
     */
    private Boolean errorOrNormal = true;
    private int mCurrentStatusCode;
    /**
     * Histogram bucket bounds in milliseconds, parsed from the TimeSubsection preference inside
     * repaintChart.
     */
    private int[] timeSub = new int[3];
    private String[] mTimeSubsection;
    /**
     * Wall-clock time at which the next timer tick may refresh the UI. onCreate sets it one
     * interval ahead, so the tick that runs immediately on resume does nothing.
     */
    private long countDownTime;
    /**
     * These are static, so they outlive the instance. They must be cancelled before navigating
     * away, which the edit, compare and home menu items and onKeyDown do.
     */
    private static Timer countDownTimer;
    private static TimerTask countDownTask;
    /**
     * Connection timeout in milliseconds, default 30000. It is passed to every check and is also
     * the threshold at which a normal request time is counted as a warning.
     */
    private int waring_out_time;
    private int mReTry;
    private int status_char_data;
    /**
     * Status codes and request times for the previous and the latest-error rows, copied out of the
     * chart arrays by repaintChart for the texts of message 2.
     */
    private int mErrorStatusCode;
    private int mPreviousStatusCode;
    private int mCurrentRequestTime;
    private double MaxTime;
    private int mPreviousRequestTime;
    private int mErrorRequestTime;
    /**
     * Creation time of the newest log. Message 2 looks up the log at this time to append its
     * detail text.
     */
    private long mBefore;
    /**
     * Parallel to mIsError. Index 0 is the current result, 1 the previous and 2 the latest error.
     * A detail string is kept only while its text shows that detail, and the matching text's click
     * dialog opens only when the string is non-empty.
     */
    private String[] mErrorDetailsString = new String[3];
    private boolean[] mIsError = new boolean[3];
    private InterstitialAdHelper mInterstitialHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("StatusActivity onCreate");
        super.onCreate(savedInstanceState);
        // Start time for the creation-duration log written at the end of onCreate.
        long t1 = System.currentTimeMillis();
        setContentView(R.layout.activity_status);
        initErrorArray();
        mPreferences = getSharedPreferences(SettingsActivity.PREFS_NAME, MODE_PRIVATE);
        mInterval = PublicSiteFunction.getInterval(mPreferences);
        // Timeout and retry count are read once here. repaintChart and refreshSiteUI re-read them,
        // so changes made in settings take effect on the next refresh.
        waring_out_time = mPreferences.getInt("connection_timeout_data", 30000);
        mReTry = mPreferences.getInt("reconnect_tries_data", 0);
        // Pushes the first timer-driven refresh one interval into the future, because initialize
        // already refreshes on resume.
        countDownTime = System.currentTimeMillis() + mInterval;
        //设置ActionBar标题及响应事件
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The application object owns the shared database adapter used throughout this class.
        // addActivity registers this screen with it.
        mServerMonitor = (ServerMonitorPlus)getApplicationContext();
        mServerMonitor.addActivity(this);

        // Arrays.toString stores these bounds as "[1000, 10000, 30000]". repaintChart strips the
        // brackets and splits on ", " to read them back, so the format must stay in step with that
        // parsing.
        mTimeSubsection = new String[]{"1000", "10000", "30000"};
        String sub = Arrays.toString(mTimeSubsection);
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString("TimeSubsection", sub);
        edit.commit();
        Intent intent = getIntent();
        //获取站点Id
        mSiteId = intent.getIntExtra("intent_site_id", -1);
        //获取PrecheckMark(Website Checker)
        mPrecheckMark = intent.getBooleanExtra("PrecheckMark", false);
        sStatusActivity = this;
        // findView must run first, because setListener attaches listeners and the adapter to the
        // views it resolves.
        findView();
        setListener();
        // Created on the main thread, so messages posted from the check threads and the Timer
        // thread are handled on the UI thread, where touching views is allowed.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Posted by refreshSite and refreshSiteUI after their background work, so the
                    // charts are rebuilt on the UI thread.
                    case 1:
                        repaintChart();
                        break;
                    // Reloads the site row so that edits made elsewhere, such as changed custom
                    // status codes, apply to this round's texts.
                    case 2:
                        Cursor mSiteListCursor = mServerMonitor.mDateBaseAdapter.getSiteById(
                                mSiteInfo.getId());
                        //处理mCursor
                        if (mSiteListCursor.moveToFirst()) {
                            mSiteInfo = new SiteInfo(mSiteListCursor);
                        }
                        UpdateStatusAbstractProtocol protocol = ProtocolFactory
                                .getProtocolEntity(mSiteInfo.getPort_type());
                        // getStatus is called with a null second argument. Only the "normal"
                        // string of the returned LogInfo is used here, to choose the normal or
                        // error wording for the current text.
                        com.telmelio.servermonitorplus.provider.StatusResult loginfo = protocol.getStatus(mSiteInfo, null, waring_out_time);
                        boolean is_nomal = loginfo.isNormal().equals("normal");

                        // For servers the ping templates are used. The previous text follows
                        // errorOrNormal, and the error text always uses the error template.
                        if (mSiteInfo.isIs_server()) {

                            currentStatusString = String.format(is_nomal ?
                                    getString(R.string.normal_ping_status) :
                                    getString(R.string.error_ping_status), mCurrentRequestTime);
                            previousStatusStirng = String.format(errorOrNormal ?
                                    getString(R.string.normal_ping_status) :
                                    getString(R.string.error_ping_status), mPreviousRequestTime);
                            errorStatusStirng = String.format(getString(R.string.error_ping_status),
                                    mErrorRequestTime);

                        } else {

                            List<String> mStatus_codes;
                            String statusCode = String.valueOf(mStatusCode);
                            // Custom codes are slash-separated. With "200/404", a check that was
                            // not normal but returned 404 with a non-zero request time is still
                            // worded with the normal template further down.
                            String[] statusCodes = mSiteInfo.getStatus_codes().split("/");
                            mStatus_codes = Arrays.asList(statusCodes);
                            boolean isCustomCode = false;

                            if (!is_nomal && mStatus_codes.contains(statusCode) && mCurrentRequestTime != 0) {
                                isCustomCode = true;
                            }

                            currentStatusString = String.format(is_nomal ?
                                            getString(R.string.normal_website_status) : getString(R.string.error_website_status),
                                    statusCode, mCurrentRequestTime);
                            previousStatusStirng = String.format(errorOrNormal ?
                                            getString(R.string.normal_website_status) :
                                            getString(R.string.error_website_status), mPreviousStatusCode,
                                    mPreviousRequestTime);
                            errorStatusStirng = String.format(
                                    getString(R.string.error_website_status), mErrorStatusCode,
                                    mErrorRequestTime);

                            if (isCustomCode) {
                                currentStatusString = String.format(getString(R.string.normal_website_status), statusCode, mCurrentRequestTime);
                            }
                            // Code 1001 replaces the current text with the cannot-find message and
                            // clears its time label, overriding the custom-code wording above.
                            if (mStatusCode == 1001) {
                                currentStatusString = getString(R.string.cant_find);
                                mLastTimeText.setText("");
                            }
                        }

                        // For non-ICMP servers, codes 250 and 1000 switch to the normal port
                        // template and 1001 to the error port template. Any other code keeps the
                        // ping wording set above.
                        if (mSiteInfo.isIs_server() && !mSiteInfo.getPort_type().equals("ICMP")) {
                            String port = "" + mSiteInfo.getServer_port();
                            switch (mStatusCode) {
                                case 250:
                                    currentStatusString = String.format(
                                            getString(R.string.normal_server_status), port,
                                            mCurrentRequestTime);
                                    break;
                                case 1000:
                                    currentStatusString = String.format(
                                            getString(R.string.normal_server_status), port,
                                            mCurrentRequestTime);
                                    break;
                                case 1001:
                                    currentStatusString = String.format(
                                            getString(R.string.error_server_status), port,
                                            mCurrentRequestTime);
                                    break;
                            }
                            switch (mPreviousStatusCode) {
                                case 250:
                                    previousStatusStirng = String.format(
                                            getString(R.string.normal_server_status), port,
                                            mPreviousRequestTime);
                                    break;
                                case 1000:
                                    previousStatusStirng = String.format(
                                            getString(R.string.normal_server_status), port,
                                            mPreviousRequestTime);
                                    break;
                                case 1001:
                                    previousStatusStirng = String.format(
                                            getString(R.string.error_server_status), port,
                                            mPreviousRequestTime);
                                    break;
                            }
                            errorStatusStirng = String
                                    .format(getString(R.string.error_server_status), port,
                                            mErrorRequestTime);
                        }

                        // When the current result is not normal, the log stored at mBefore is
                        // fetched. Its column 6 is appended as detail and saved at index 0, so the
                        // text and its dialog both show it.
                        if (!is_nomal || mStatusCode == 1001) {

                            Cursor latestLog = mServerMonitor.mDateBaseAdapter.getLogBySiteIdAndTime(
                                    mSiteInfo.getId(), mBefore);
                            if (latestLog.moveToFirst()) {
                                mIsError[0] = true;
                                String detailString = latestLog.getString(6);
                                if (!"".equals(detailString) && !TextUtils.isEmpty(detailString)) {
                                    currentStatusString += "\n" + detailString;
                                }
                                mErrorDetailsString[0] = currentStatusString;
                                latestLog.close();
                            }
                        }
                        // Before the first background check completes, the stored result is not
                        // shown; the text says refreshing and the time label is emptied.
                        if (!mIsConected) {
                            currentStatusString = getString(R.string.refreshing);
                            LastTimeTextString = "";
                        }
                        mLastTimeText.setText(LastTimeTextString);
                        mPreviousTimeText.setText(PreviousTimeTextString);
                        mErrorTimeText.setText(ErrorTimeTextString);

                        // Each set flag recolours its text, swaps in the stored detail and is
                        // cleared, so it applies for one redraw only. When a flag is not set, its
                        // text gets its normal colour (its time label's) back and its detail is
                        // emptied, which makes the click dialog do nothing.
                        if (mIsError[0]) {
                            mStatusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorDetailMessage));
                            currentStatusString = mErrorDetailsString[0];
                            mIsError[0] = false;
                        } else {
                            mStatusText.setTextColor(mLastTimeText.getTextColors());
                            mErrorDetailsString[0] = "";
                        }
                        if (mIsError[1]) {
                            mPreviousStatusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorDetailMessage));
                            previousStatusStirng = mErrorDetailsString[1];
                            mIsError[1] = false;
                        } else {
                            mPreviousStatusText.setTextColor(mPreviousTimeText.getTextColors());
                            mErrorDetailsString[1] = "";
                        }
                        if (mIsError[2]) {
                            mErrorStatusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorDetailMessage));
                            errorStatusStirng = mErrorDetailsString[2];
                            mIsError[2] = false;
                        } else {
                            mErrorStatusText.setTextColor(mErrorTimeText.getTextColors());
                            mErrorDetailsString[2] = "";
                        }

                        mStatusText.setText(currentStatusString);
                        mPreviousStatusText.setText(previousStatusStirng);
                        mErrorStatusText.setText(errorStatusStirng);
                        // Cleared after display so that the next repaint builds these texts from
                        // scratch.
                        currentStatusString = "";
                        previousStatusStirng = "";
                        errorStatusStirng = "";
                        LastTimeTextString = "";
                        PreviousTimeTextString = "";
                        ErrorTimeTextString = "";

                        // A duration of 0 means there is no log yet, and a placeholder label is
                        // shown in place of a status and time.
                        long duration = getDuration();
                        if (duration == 0) {
                            mStatusDurationView.setText("Unknown 00:00");
                        } else {
                            mStatusDurationView.setText(PublicSiteFunction.judgeStatus(mCurrentStatusCode) + " " + PublicSiteFunction.getDuration(duration));
                        }
                        break;
                    // Timer tick. It acts only once countDownTime has passed, and then moves
                    // countDownTime one interval ahead before refreshing. For example, with a
                    // 60000 ms interval, a tick 10 ms before the deadline is skipped and the next
                    // tick does the refresh.
                    case 3:
                        if (countDownTime - System.currentTimeMillis() <= 0) {
                            countDownTime = System.currentTimeMillis() + mInterval;
                            refreshSiteUI();
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);

            }
        };

        android.util.Log.e("Monitor", "onCreate: " + (System.currentTimeMillis()- t1) + "ms");

    }

    /**
     * Makes every detail string empty and every flag false, so the click dialogs stay closed until
     * a check records an error.
     */
    private void initErrorArray() {
        for (int i=0;i<mErrorDetailsString.length;i++){
            mErrorDetailsString[i] = "";
        }
        for (int i=0;i<mIsError.length;i++){
            mIsError[i] = false;
        }
    }

    /**
     * Splits the site's codes on "/" and checks whether the given code appears. For example,
     * "200/301" with 301 gives true and with 500 gives false.
     */
    private boolean isNonmal(int mStatusCode, SiteInfo mSiteInfo) {

        List<String> mStatus_codes;
        String statusCode = String.valueOf(mStatusCode);
        String[] statusCodes = mSiteInfo.getStatus_codes().split("/");
        mStatus_codes = Arrays.asList(statusCodes);

        if (mStatus_codes.contains(statusCode)) {

            return true;
        }
        return false;
    }

    private void findView() {
        // The adapter is created here, before setListener attaches it to whichever contact view
        // this orientation has.
        mContactAdapter = new ContactStatusAdapter(this);
        statusView = (LinearLayout) findViewById(R.id.status_diagram);
        mRefresh = (Button) findViewById(R.id.status_refresh);
        mSwitch = (SwitchMaterial) findViewById(R.id.switch_start_monitoring);
        mLastTimeText = (TextView) findViewById(R.id.last_time);
        mPreviousTimeText = (TextView) findViewById(R.id.previous_time);
        mErrorTimeText = (TextView) findViewById(R.id.error_time);
        mStatusText = (TextViewMultilineEllipse) findViewById(R.id.status_request_time);
        mStatusText.setRightAlignEllipsizeMoreString(true);
        mPreviousStatusText = (TextViewMultilineEllipse) findViewById(R.id.status_lastrequest_time);
        mPreviousStatusText.setRightAlignEllipsizeMoreString(true);
        mErrorStatusText = (TextViewMultilineEllipse) findViewById(R.id.status_error_time);
        mErrorStatusText.setRightAlignEllipsizeMoreString(true);
        mSiteAddress = (TextView) findViewById(R.id.status_site_url);
        mContactsTextView = (TextView) findViewById(R.id.contacts_textview);
        mMedianAverageLayout = (LinearLayout) findViewById(R.id.median_average_layout);
        mMedianAverageLayoutCopy = (LinearLayout) findViewById(
                R.id.median_average_layout0);
        mStatusDurationView = (TextView) findViewById(R.id.status_duration);
        // The layout choice must be made before the text fields are resolved, because only the
        // visible pair is looked up.
        setMedianAverageLayout();
        if (isShownLayoutCopy) {
            mAverageTextCopy = (TextView) findViewById(R.id.average_date0);
            mMedianTextCopy = (TextView) findViewById(R.id.median_date0);
        } else {
            mAverageText = (TextView) findViewById(R.id.average_date);
            mMedianText = (TextView) findViewById(R.id.median_date);
        }

        // Only one of the contact views is resolved, depending on orientation. Later code repeats
        // the same orientation test before touching either view, because the other field stays
        // null.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mContactListView = (ListView) findViewById(R.id.site_conteact);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mContactGridView = (GridView) findViewById(R.id.site_conteact_land);
        }
        if (mPrecheckMark) {
            mSwitch.setVisibility(View.GONE);
            mContactsTextView.setVisibility(View.GONE);
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                mContactListView.setVisibility(View.GONE);
            }
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                mContactGridView.setVisibility(View.GONE);
            }
            LinearLayout mPrecheckExplanation = (LinearLayout) findViewById(
                    R.id.precheck_explanation);
            // The explanation layout is inflated without a parent and then added to the precheck
            // container.
            View view = LayoutInflater.from(this).inflate(R.layout.precheck_explanation_layout, null);
            mPrecheckExplanation.addView(view);
        }

        // Each status text is cut to two lines, with a tab pair as ellipsis and no "more" text.
        // The full detail can still be opened through the click dialog.
        mStatusText.setEllipsis("\t\t");
        mStatusText.setEllipsisMore("");
        mStatusText.setMaxLines(2);
        mStatusText.setPadding(10, 10, 10, 10);
        mStatusText.setVisibility(View.VISIBLE);
        mPreviousStatusText.setVisibility(View.VISIBLE);
        // Preloading here gives onBackPressed a ready helper to ask before leaving.
        mInterstitialHelper = new InterstitialAdHelper(this);
        mInterstitialHelper.preloadAd();
        mPreviousStatusText.setEllipsis("\t\t");
        mPreviousStatusText.setEllipsisMore("");
        mPreviousStatusText.setMaxLines(2);
        mPreviousStatusText.setPadding(10, 10, 10, 10);
        mErrorStatusText.setVisibility(View.VISIBLE);
        mErrorStatusText.setEllipsis("\t\t");
        mErrorStatusText.setEllipsisMore("");
        mErrorStatusText.setMaxLines(2);
        mErrorStatusText.setPadding(10, 10, 10, 10);
        mErrorStatusText.setVisibility(View.VISIBLE);
        AdUtil.loadBanner((FrameLayout) findViewById(R.id.ad_container_bottom), this);
    }


    public void setMedianAverageLayout() {
        // isLand becomes true only when the mode type is not 4 and the display is taller than it
        // is wide. In that case the copy layout is shown and the primary one hidden.
        DisplayMetrics dm = getResources().getDisplayMetrics();

        UiModeManager uiModeManager = (UiModeManager) getApplicationContext().getSystemService(UI_MODE_SERVICE);

        int windowSize = uiModeManager.getCurrentModeType();
        Boolean isLand = false;
        if (windowSize == 4) {
            isLand = false;
        } else if (dm.widthPixels >= dm.heightPixels) {
            isLand = false;
        } else {
            isLand = true;
        }

        if (isLand) {
            mMedianAverageLayout.setVisibility(View.GONE);
            mMedianAverageLayoutCopy.setVisibility(View.VISIBLE);
            isShownLayoutCopy = true;
        } else {
            mMedianAverageLayout.setVisibility(View.VISIBLE);
            mMedianAverageLayoutCopy.setVisibility(View.GONE);
            isShownLayoutCopy = false;
        }
    }

    private int setCollapseTextSize() {
        // The width checks leave textSize untouched, so the result is always 12 dp converted to
        // pixels through PublicFunction.dip2px.
        int SITE_ERROR_STATE_TEXT_SIZE = 12;
        int textSize = PublicFunction.dip2px(this, SITE_ERROR_STATE_TEXT_SIZE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.widthPixels < 320) {
            int heightPixels = dm.heightPixels;
        }
        if (dm.widthPixels < 400) {
            int heightPixels = dm.heightPixels;
        }
        if (dm.widthPixels < 800) {
            int heightPixels = dm.heightPixels;
        }
        return textSize;
    }

    private void setListener() {

        // The orientation test mirrors findView, so the adapter goes to whichever contact view was
        // resolved.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mContactListView.setAdapter(mContactAdapter);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mContactGridView.setAdapter(mContactAdapter);

        }

        // Writes is_monitoring as 1 or 0 for this site on every change. initialize calls
        // setChecked after this listener is attached, so a change made there is written back as
        // well.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                mServerMonitor.mDateBaseAdapter.updateSite(
                        mSiteId,
                        new String[]{"is_monitoring"},
                        new int[]{isChecked ? 1 : 0}
                );
            }
        });

        mRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Does nothing without a network, as judged by IsInternet.checkNetwork.
                if (!IsInternet.checkNetwork(StatusActivity.this)){
                    return;
                }

                refreshSite();


            }
        });

        mStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a dialog with the current result's stored detail only when one is present.
                // Message 2 empties that detail whenever no error flag was set.
                if (!TextUtils.isEmpty(mErrorDetailsString[0])) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StatusActivity.this);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    };
                    builder.setMessage(mErrorDetailsString[0]).setPositiveButton("ok", listener);
                    builder.show();
                }
            }
        });

        mPreviousStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous and error texts follow the same rule, using indexes 1 and 2 of the
                // detail array.
                if (!TextUtils.isEmpty(mErrorDetailsString[1])) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StatusActivity.this);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    };
                    builder.setMessage(mErrorDetailsString[1]).setPositiveButton("ok", listener);
                    builder.show();
                }
            }
        });

        mErrorStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mErrorDetailsString[2])) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StatusActivity.this);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    };
                    builder.setMessage(mErrorDetailsString[2]).setPositiveButton("ok", listener);
                    builder.show();
                }
            }
        });

    }

    /**
     * get current site duration
     */
    private long getDuration() {

        // Returns 0 when the site has no log. Otherwise it judges the latest log into a status
        // code, keeps that code in mCurrentStatusCode for the duration label, and lets
        // PublicSiteFunction.updateSiteStatus compute the duration from the freshly read site row,
        // the log time and the interval.
        UpdateStatusAbstractProtocol protocol = ProtocolFactory.getProtocolEntity(mSiteInfo.getPort_type());
        LogInfo log = PublicLogFunction.getLatestLogInfo(mSiteInfo.getId(), mServerMonitor.mDateBaseAdapter);
        if (log == null) {
            return 0;
        }
        mCurrentStatusCode = PublicSiteFunction.judgeStatusCode(protocol.checkStatusByLogInfo(log, mSiteInfo, waring_out_time));
        long time = log.getCreate_time();
        SiteInfo mSiteInfo1 = PublicSiteFunction.getLatestSiteInfo(mSiteInfo.getId(), mServerMonitor);
        return PublicSiteFunction.updateSiteStatus(mSiteInfo1, mCurrentStatusCode, time, mInterval / 1000, mServerMonitor);
    }

    private void refreshSite() {
        // Setting this to false makes the repaint triggered below update the existing series
        // instead of building new charts.
        isRepaint = false;

        int textSize = setCollapseTextSize();
        mErrorStatusText.setTextSize(textSize);
        mPreviousStatusText.setTextSize(textSize);
        mStatusText.setTextSize(textSize);

        // The refreshing text shows right away, while the check itself runs off the UI thread.
        mStatusText.setText(getString(R.string.refreshing));
        mLastTimeText.setText("");

        Runnable refreshSiteRunnable = new Runnable() {

            @Override
            public void run() {

                UpdateStatusAbstractProtocol entity = ProtocolFactory
                        .getProtocolEntity(mSiteInfo.getPort_type());
                // Blocks this worker thread for up to the timeout for each of the configured
                // retries. The resulting log is stored through PublicFunction.setLog before any
                // field is updated.
                LogInfo log = entity.accessServer(mSiteInfo, waring_out_time, mReTry);

                long nowTime = log.getCreate_time();
                PublicFunction.setLog(mServerMonitor.mDateBaseAdapter, nowTime, log);
                // The creation time is kept so that message 2 can read this very log's detail.
                mBefore = nowTime;
                // Marks that a real check has completed. From now on, message 2 shows the result
                // in place of the refreshing text.
                mIsConected = true;
                mStatusCode = Integer.parseInt(log.getStatus_code());
                mIs_success = Integer.parseInt(String.valueOf(log.getIs_success()));
                mCurrentRequestTime = log.getRequest_time();
                //Judge the latest site is "normal" or "Error";
                String judgeResult = entity.checkStatusByLogInfo(log, mSiteInfo, waring_out_time);
                String errorDetailsString = log.getLog_record();

                // Only a "false" verdict with non-empty log text flags index 0. Message 2 then
                // shows that text in the error colour.
                if (judgeResult.equals("false") && !TextUtils.isEmpty(errorDetailsString)) {
                    mIsError[0] = true;
                    mErrorDetailsString[0] = errorDetailsString;
                }
                // The worker thread cannot touch views, so it posts message 1 and the main thread
                // repaints.
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        };
        new Thread(refreshSiteRunnable).start();
    }

    /**
     * 不会更新log，仅更新UI
     */
    private void refreshSiteUI() {
        // Same sequence as refreshSite, except that the newest stored log is judged in place of a
        // new check. Only mCurrentRequestTime, mBefore and the index-0 error detail are refreshed.
        isRepaint = false;

        int textSize = setCollapseTextSize();
        mErrorStatusText.setTextSize(textSize);
        mPreviousStatusText.setTextSize(textSize);
        mStatusText.setTextSize(textSize);

        mStatusText.setText(getString(R.string.refreshing));
        mLastTimeText.setText("");
        // Re-read on each tick so that a retry count changed in settings is used by the next real
        // check.
        mReTry = mPreferences.getInt("reconnect_tries_data", 0);

        Runnable refreshSiteRunnable = new Runnable() {

            @Override
            public void run() {

                LogInfo log = PublicLogFunction.getLatestLogInfo(mSiteInfo.getId(), mServerMonitor.mDateBaseAdapter);
                // With no stored log (cleared logs), only the repaint below follows.
                if (log != null) {
                    UpdateStatusAbstractProtocol entity = ProtocolFactory
                            .getProtocolEntity(mSiteInfo.getPort_type());
                    String judgeResult = entity.checkStatusByLogInfo(log, mSiteInfo, waring_out_time);
                    String errorDetailsString = log.getLog_record();
                    mCurrentRequestTime = log.getRequest_time();
                    mBefore = log.getCreate_time();

                    if (judgeResult.equals("false") && !TextUtils.isEmpty(errorDetailsString)) {
                        mIsError[0] = true;
                        mErrorDetailsString[0] = errorDetailsString;
                    }
                }
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        };
        new Thread(refreshSiteRunnable).start();
        // This runs right after the thread starts, so the pies get the counts from the previous
        // repaint. It relies on Services having already added three pie series.
        List<Integer> data3 = new ArrayList<>();
        data3.add(norSize);
        data3.add(errorSize);
        data3.add(waringSize);
        ((PieSeries) mPiechartView.getSeries().get(0)).setData(data3);
        ((PieSeries) mPiechartView.getSeries().get(1)).setData(data3);
        ((PieSeries) mPiechartView.getSeries().get(2)).setData(data3);

        // When the axis end is within 30 minutes of now, the axis is rebuilt and the chart
        // scrolled to its newest end. For example, with the axis ending at 16:00 and the time now
        // 15:35, there are 25 minutes left, so the axis is rebuilt to end at 17:00.
        if (horizontalAxis.getMaximum().getTimeInMillis() - System.currentTimeMillis() <= 1800000) {
            DrawAxis();
            mChartView.setPanOffset(
                    -this.mChartView.getZoomWidth() * this.mChartView.getWidth(), 0);
        }
    }

    /**
     * {@link #mHandler}
     */
    private void repaintChart() {
        // Rebuilds every chart from the logs in the display period and prepares the fields that
        // message 2 turns into texts. It runs on the UI thread, from message 1, initialize and the
        // clear-log dialog.
        norSize = 0;
        errorSize = 0;
        waringSize = 0;
        SharedPreferences sPrefs = getSharedPreferences(SettingsActivity.PREFS_NAME, MODE_PRIVATE);
        status_char_data = sPrefs.getInt("status_chart_display_period_data", 24);
        waring_out_time = sPrefs.getInt("connection_timeout_data", 30000);
        // The period preference is in hours. For the default of 24, drawPeriod is 1000 × 60 × 60 ×
        // 24 = 86,400,000 ms, so only logs from the last day are read.
        long drawPeriod = 1000L * 60 * 60 * status_char_data;

        long currentTime = System.currentTimeMillis();
        Cursor mCursor = mServerMonitor.mDateBaseAdapter.getLogByTime(mSiteId,
                currentTime - drawPeriod);
        mServerMonitor.mDateBaseAdapter.getAvgRequestTime(mSiteId);

        mCursor.moveToFirst();
        Log.e("加载日志数目：", mCursor.getCount() + "条");

        // The three time arrays are indexed by cursor row. A row sets only the array of its own
        // category, and the other two keep 0 at that index.
        errorTime = new double[mCursor.getCount()];
        norTime = new double[mCursor.getCount()];
        waringTime = new double[mCursor.getCount()];

        String[] dataLabel = new String[mCursor.getCount()];
        Calendar[] timeCol = new Calendar[mCursor.getCount()];
        int[] errorOrNors = new int[mCursor.getCount()];
        int[] mcodes = new int[mCursor.getCount()];
        // Histogram buckets: indexes 0 to 3 count normal times by the timeSub bounds, and index 4
        // holds the error count.
        int[] timeValues = new int[5];
        SimpleDateFormat sdf = null;
        SimpleDateFormat sdf1 = null;
        DateFormat dtf = null;
        sdf = new SimpleDateFormat(TimeFormatter.DATE_FORMAT);
        sdf1 = new SimpleDateFormat("HH:mm");
        dtf = new SimpleDateFormat("MMM, dd HH:mm:ss", Locale.ENGLISH);

        int lineNumber1 = 0;
        int lineNumber2 = 0;
        MaxTime = 0;
        Boolean isNewDay = false;
        UpdateStatusAbstractProtocol protocol = ProtocolFactory
                .getProtocolEntity(mSiteInfo.getPort_type());
        int lastDate = 0;
        // Each LogInfo is built from the current row before moveToNext, so the row is never
        // skipped.
        for (int index = 0; index < mCursor.getCount(); index++) {

            Calendar calendar = Calendar.getInstance();
            LogInfo log = new LogInfo(mCursor);
            String detais = protocol.checkStatusByLogInfo(log, mSiteInfo, waring_out_time);
            String errorDetails = log.getLog_record();
            mCursor.moveToNext();

            mcodes[index] = Integer.parseInt(log.getStatus_code());
            mCurrentRequestTime = log.getRequest_time(); // 今回リクエスト時間

            boolean result = detais.equals("normal") || detais.equals("warning");

            // Rows with a zero request time are left out of every category. Their errorOrNors
            // stays 0 and their timeCol entry stays null, so no series picks them up.
            if (log.getRequest_time() != 0) {
                if (result) {
                    double time = log.getRequest_time();
                    // A successful verdict at or above the timeout is counted as a warning (category
                    // 3). With a 30000 ms timeout, 31000 ms is a warning and 800 ms is normal
                    // (category 1).
                    if (time >= waring_out_time) {
                        waringTime[index] = time;
                        waringSize++;
                        errorOrNors[index] = 3;
                    } else {
                        norTime[index] = time;
                        norSize++;
                        errorOrNors[index] = 1;
                    }
                    // The second-to-last row is treated as the previous result, and its verdict
                    // sets errorOrNormal.
                    if (index == mCursor.getCount() - 2) {
                        errorOrNormal = true;
                        lineNumber1 = index;
                    }
                    // Warning rows leave norTime at zero, so only normal and error times can raise
                    // MaxTime.
                    if (norTime[index] > MaxTime)
                        MaxTime = norTime[index];
                } else {
                    // A non-normal verdict is category 2. Each error row with log text overwrites
                    // index 2, so after the loop index 2 holds the detail of the last such row.
                    errorTime[index] = log.getRequest_time();
                    errorSize++;
                    errorOrNors[index] = 2;
                    if (!TextUtils.isEmpty(errorDetails)) {
                        mIsError[2] = true;
                        mErrorDetailsString[2] = errorDetails;
                    }
                    // An error in the second-to-last row also supplies the detail for the previous
                    // text at index 1.
                    if (index == mCursor.getCount() - 2) {
                        errorOrNormal = false;
                        lineNumber1 = index;
                        if (!TextUtils.isEmpty(errorDetails)) {
                            mIsError[1] = true;
                            mErrorDetailsString[1] = errorDetails;
                        }
                    }
                    if (errorTime[index] > MaxTime)
                        MaxTime = errorTime[index];
                    // Ends up as the index of the last error row. Its code, time and label feed
                    // the error text.
                    lineNumber2 = index;


                }

                calendar.clear();
                calendar.setTimeInMillis(log.getCreate_time());
                isNewDay = false;
                // Both branches format the same label. A row on a later day of the year than
                // lastDate also zeroes the milliseconds and moves lastDate forward.
                if (calendar.get(Calendar.DAY_OF_YEAR) > lastDate) {
                    isNewDay = true;
                }
                if (isNewDay) {
                    dataLabel[index] = dtf.format(calendar.getTime());

                    calendar.set(Calendar.MILLISECOND, 0);
                    // The plotted time is 30 minutes before the log time. For example, a log
                    // created at 14:10 is placed at 13:40.
                    calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 30);
                    lastDate = calendar.get(Calendar.DAY_OF_YEAR);
                } else {
                    calendar.get(Calendar.HOUR_OF_DAY);
                    dataLabel[index] = dtf.format(calendar.getTime());

                    calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 30);
                }
                timeCol[index] = calendar;
            }

        }

        currentStatusString = "";
        errorStatusStirng = "";
        previousStatusStirng = "";

        // The newest row's label becomes the current time text. With no rows this stays as it was.
        if (mCursor.getCount() >= 1) {
            LastTimeTextString = "" + dataLabel[mCursor.getCount() - 1];
        }
        // The previous text and time are shown only when the previous row index is at least 1. Its
        // request time is taken from norTime or errorTime according to errorOrNormal.
        if (lineNumber1 >= 1) {
            mPreviousStatusText.setVisibility(View.VISIBLE);
            mPreviousTimeText.setVisibility(View.VISIBLE);
            mPreviousStatusCode = mcodes[lineNumber1];
            PreviousTimeTextString = "" + dataLabel[lineNumber1];
            if (errorOrNormal) {
                mPreviousRequestTime = (int) norTime[lineNumber1];
            } else {
                mPreviousRequestTime = (int) errorTime[lineNumber1];
            }
        } else {
            mPreviousStatusText.setVisibility(View.GONE);
            mPreviousTimeText.setVisibility(View.GONE);
        }
        // The error text and time are shown only when the last error row sits at an index above 0.
        if (lineNumber2 > 0) {
            mErrorStatusText.setVisibility(View.VISIBLE);
            mErrorTimeText.setVisibility(View.VISIBLE);
            mErrorRequestTime = (int) errorTime[lineNumber2];
            mErrorStatusCode = mcodes[lineNumber2];
            ErrorTimeTextString = "" + dataLabel[lineNumber2];
        } else {
            mErrorStatusText.setVisibility(View.GONE);
            mErrorTimeText.setVisibility(View.GONE);
        }
        // Queued on the same main-thread handler, so message 2 runs only after this method returns
        // and sees the fields set above.
        Message message = new Message();
        message.what = 2;
        mHandler.sendMessage(message);

        mCursor.close();

        int ColorOranges = getResources().getColor(R.color.Orange);
        // Per-category colours in the order normal, error, warning, matching the index j in the
        // loops below. colors3 gives the four time buckets green and the error bucket red.
        int[] colors = new int[]{Color.rgb(124, 252, 0), Color.RED, ColorOranges};
        int[] colors3 = new int[]{Color.rgb(124, 252, 0), Color.rgb(124, 252, 0), Color.rgb(124, 252, 0), Color.rgb(124, 252, 0), Color.RED};
        getString(R.string.error);
        getString(R.string.normal);
        getString(R.string.waring);


        List<double[]> values = new ArrayList<>();

        // These either keep the existing charts or build new ones, depending on isRepaint.
        InitChart();
        InitChartCount();

        values.add(norTime);
        values.add(errorTime);
        values.add(waringTime);

        String times = mPreferences.getString("TimeSubsection", null);
        // Parses the stored "[1000, 10000, 30000]" back into three integers. It relies on exactly
        // that bracketed, comma-and-space format.
        String trimmedString = times.substring(1, times.length() - 1);
        String[] times00 = trimmedString.split(", ");
        for (int i = 0; i < timeSub.length; i++) {
            timeSub[i] = Integer.valueOf(times00[i]);
        }

        // A normal time goes into the first bucket whose upper bound it is below. With the stored
        // bounds, 500 goes to bucket 0, 2500 to 1, 15000 to 2 and 40000 to 3. Zeros are not
        // counted.
        for (int i = 0; i < norTime.length; i++) {

            double col03 = norTime[i];
            if (col03 > 0 && col03 < timeSub[0]) {
                timeValues[0]++;
            }
            if (col03 >= timeSub[0] && col03 < timeSub[1]) {
                timeValues[1]++;
            }
            if (col03 >= timeSub[1] && col03 < timeSub[2]) {
                timeValues[2]++;
            }
            if (col03 >= timeSub[2]) {
                timeValues[3]++;
            }
            timeValues[4] = errorSize;
        }
        // Collects the times of all three categories, each read only at rows of its own category,
        // so every classified row contributes once.
        DescriptiveStatistics statistics = new DescriptiveStatistics();
        for (int j = 0; j < 3; j++) {
            for (int index = 0; index < values.get(j).length; index++) {

                if (errorOrNors[index] - 1 != j) {
                    continue;
                }
                statistics.addValue(values.get(j)[index]);
            }
        }
        // Mean and median over all classified times. For 100, 200 and 900 this gives 400 and 200.
        // With no data both are NaN, and Math.round turns NaN into 0.
        int average = (int) Math.round(statistics.getMean());
        int median = (int) Math.round(statistics.getPercentile(50));
        statistics.clear();


        // One bar series per category, built from the row times and values of that category only.
        for (int j = 0; j < 3; j++) {
            List<TimeResultforStatus> data = new ArrayList<>();
            for (int index = 0; index < values.get(j).length; index++) {
                if (errorOrNors[index] - 1 != j) {
                    continue;
                }
                data.add(new TimeResultforStatus(timeCol[index], values.get(j)[index]));
            }
            android.util.Log.e("StatusActivity", "repaintChart: result" + data.size());

            // On a refresh the existing series j gets the new data. The average and median lines
            // and the pie are refreshed along with it, without rebuilding the chart.
            if (!isRepaint && mChartView != null) {
                ((CartesianSeries) mChartView.getSeries().get(j)).setData(data);
                setAverageAndMedianLine(average, median);
                List<Integer> data3 = new ArrayList<>();
                data3.add(norSize);
                data3.add(errorSize);
                data3.add(waringSize);
                ((PieSeries) mPiechartView.getSeries().get(j)).setData(data3);
            } else {
                if (mChartView == null) {
                    isRepaint = true;
                    InitChart();
                }
                // On the first paint after initialize, Services adds a new bar series and a pie
                // series for this category.
                Services(data, average, median, colors[j]);
            }
            data.clear();
        }
        // Each of the five histogram buckets has its own series holding one point: its count and
        // its bucket index.
        for (int i = 0; i < 5; i++) {
            List<CountResultforStatus> data2 = new ArrayList<>();
            data2.add(new CountResultforStatus(timeValues[i], i));
            if (!isRepaint && mChartViewCount != null) {
                ((CartesianSeries) mChartViewCount.getSeries().get(i)).setData(data2);
            } else {
                if (mChartViewCount == null) {
                    isRepaint = true;
                    InitChartCount();
                }
                ServicesCount(data2, colors3[i]);
            }
            data2.clear();
        }

        new RadCartesianChartView(this);

        // The arrays are reallocated at the start of each call, so the references are released
        // until the next repaint.
        errorTime = null;
        norTime = null;
    }

    public void InitChartCount() {
        // Keeps the existing count chart when it is a refresh and a chart already exists.
        // Otherwise it builds a new view and replaces whatever sits in the histogram container.
        if (!isRepaint && mChartViewCount != null) {

        } else {
            mChartViewCount = new RadCartesianChartView(this);
            // After each layout, the view is panned to its far end by the zoom width times the
            // view width.
            mChartViewCount.addOnLayoutChangeListener(
                    new View.OnLayoutChangeListener() {

                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            mChartViewCount.setPanOffset(-mChartViewCount.getZoomWidth()
                                    * mChartViewCount.getWidth(), 0);
                        }
                    });
            // The first four bar entries are green and the fifth red, which matches the histogram
            // order where index 4 is the error count.
            ChartPalette palette1 = mChartViewCount.getPalette().clone();
            PaletteEntry paletteEntry = palette1.getEntry("Bar", 0);
            paletteEntry.setFill(Color.GREEN);
            paletteEntry.setStroke(Color.GREEN);
            PaletteEntry paletteEntry1 = palette1.getEntry("Bar", 1);
            paletteEntry1.setFill(Color.GREEN);
            paletteEntry1.setStroke(Color.GREEN);
            PaletteEntry paletteEntry2 = palette1.getEntry("Bar", 2);
            paletteEntry2.setFill(Color.GREEN);
            paletteEntry2.setStroke(Color.GREEN);
            PaletteEntry paletteEntry3 = palette1.getEntry("Bar", 3);
            paletteEntry3.setFill(Color.GREEN);
            paletteEntry3.setStroke(Color.GREEN);
            PaletteEntry paletteEntry4 = palette1.getEntry("Bar", 4);
            paletteEntry4.setFill(Color.RED);
            paletteEntry4.setStroke(Color.RED);
            mChartViewCount.setPalette(palette1);
            DrawCountAxis();
            CartesianChartGrid filed = new CartesianChartGrid();
            filed.setMajorYLinesRenderMode(6);
            filed.setLineThickness(0.1f);
            filed.setLineColor(Color.WHITE);
            filed.setMajorLinesVisibility(2);
            filed.getYStripeBrushes().clear();
            mChartViewCount.setGrid(filed);
            // Old children are removed first, so the container never holds more than one chart.
            ViewGroup histogram3 = (ViewGroup) findViewById(R.id.histogramCount);
            if (histogram3.getChildAt(0) != null) {
                histogram3.removeAllViews();
            }
            histogram3.addView(mChartViewCount);
        }

    }

    public void InitChart() {

        // Skips the rebuild when refreshing and either chart exists. Otherwise both the bar chart
        // and the pie chart are recreated together.
        if (!isRepaint && (mChartView != null || mPiechartView != null)) {

        } else {

            ChartPanAndZoomBehavior panZoom = new ChartPanAndZoomBehavior();
            mChartView = new RadCartesianChartView(this);
            mPiechartView = new RadPieChartView(this);

            // This default zoom stays in effect only for period values that DrawAxis does not
            // handle.
            mChartView.setZoom(5, 1);
            panZoom.setZoomMode(0);
            panZoom.setPanMode(1);
            mChartView.getBehaviors().add(panZoom);
            Calendar.getInstance();

            // Scroll to the newest data after each layout
            mChartView.addOnLayoutChangeListener(
                    new View.OnLayoutChangeListener() {

                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            mChartView.setPanOffset(
                                    -mChartView.getZoomWidth() * mChartView.getWidth(), 0);
                        }
                    });

            // Bar entry 0 is green and entry 1 red. Services also gives each series its own colour
            // through CustomBarRenderer.
            ChartPalette palette = mChartView.getPalette().clone();
            PaletteEntry paletteEntry = palette.getEntry("Bar");
            paletteEntry.setFill(Color.GREEN);
            paletteEntry.setStroke(Color.GREEN);
            PaletteEntry paletteEntry1 = palette.getEntry("Bar", 1);
            paletteEntry1.setFill(Color.RED);
            paletteEntry1.setStroke(Color.RED);
            mChartView.setPalette(palette);
            DrawAxis();
            CartesianChartGrid filed = new CartesianChartGrid();
            filed.setMajorYLinesRenderMode(6);
            filed.setLineThickness(0.1f);
            filed.setLineColor(Color.WHITE);
            filed.setMajorLinesVisibility(2);
            filed.getYStripeBrushes().clear();
            mChartView.setGrid(filed);
            // Each container is emptied before the new chart is added, so repeated rebuilds do not
            // stack views.
            final ViewGroup histogram = (ViewGroup) findViewById(R.id.histogram);
            final ViewGroup histogram2 = (ViewGroup) findViewById(R.id.piechart);

            if (histogram.getChildAt(0) != null) {
                histogram.removeAllViews();
            }
            if (histogram2.getChildAt(0) != null) {
                histogram2.removeAllViews();
            }
            histogram.addView(mChartView);
            histogram2.addView(mPiechartView);
        }
    }

    private void DrawAxis() {
        // A new axis replaces the field each time. refreshSiteUI reads its maximum to decide when
        // to redraw.
        horizontalAxis = new DateTimeContinuousAxis();
        Calendar mLastDate = Calendar.getInstance();
        // Starts at the next whole hour; Calendar rolls the date over when the hour passes 23. The
        // switch below subtracts the period in days. For example, at 14:25 with 24 hours, the
        // minimum is 15:00 the previous day.
        mLastDate.set(Calendar.HOUR_OF_DAY, mLastDate.get(Calendar.HOUR_OF_DAY) + 1);
        mLastDate.set(Calendar.MINUTE, 0);
        // Zoom and tick step depend on orientation and period. Portrait zooms in further for 24 to
        // 72 hours, and 168 hours uses 240-minute steps in both orientations. A period that
        // matches no case keeps the minimum at the next whole hour.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (status_char_data) {
                case 24:
                    mChartView.setZoom(1, 1);
                    mLastDate.set(Calendar.DATE, mLastDate.get(Calendar.DATE) - 1);
                    horizontalAxis.setMajorStepUnit(TimeInterval.MINUTE);
                    horizontalAxis.setMajorStep(120);
                    break;
                case 48:
                    mChartView.setZoom(1, 1);
                    mLastDate.set(Calendar.DATE, mLastDate.get(Calendar.DATE) - 2);
                    horizontalAxis.setMajorStepUnit(TimeInterval.MINUTE);
                    horizontalAxis.setMajorStep(120);
                    break;
                case 72:
                    mChartView.setZoom(2, 1);
                    mLastDate.set(Calendar.DATE, mLastDate.get(Calendar.DATE) - 3);
                    horizontalAxis.setMajorStepUnit(TimeInterval.MINUTE);
                    horizontalAxis.setMajorStep(120);
                    break;
                case 168:
                    mChartView.setZoom(6, 1);
                    mLastDate.set(Calendar.DATE, mLastDate.get(Calendar.DATE) - 7);
                    horizontalAxis.setMajorStepUnit(TimeInterval.MINUTE);
                    horizontalAxis.setMajorStep(240);
                    break;
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            // Portrait also adjusts the window flags before the zoom is chosen.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= 0x00000400;
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            switch (status_char_data) {
                case 24:
                    mChartView.setZoom(2, 1);
                    mLastDate.set(Calendar.DATE, mLastDate.get(Calendar.DATE) - 1);

                    horizontalAxis.setMajorStepUnit(TimeInterval.MINUTE);
                    horizontalAxis.setMajorStep(120);
                    break;
                case 48:
                    mChartView.setZoom(2, 1);
                    mLastDate.set(Calendar.DATE, mLastDate.get(Calendar.DATE) - 2);
                    horizontalAxis.setMajorStepUnit(TimeInterval.MINUTE);
                    horizontalAxis.setMajorStep(120);
                    break;
                case 72:
                    mChartView.setZoom(3, 1);
                    mLastDate.set(Calendar.DATE, mLastDate.get(Calendar.DATE) - 3);
                    horizontalAxis.setMajorStepUnit(TimeInterval.MINUTE);
                    horizontalAxis.setMajorStep(120);
                    break;
                case 168:
                    mChartView.setZoom(7, 1);
                    mLastDate.set(Calendar.DATE, mLastDate.get(Calendar.DATE) - 7);
                    horizontalAxis.setMajorStepUnit(TimeInterval.MINUTE);
                    horizontalAxis.setMajorStep(240);
                    break;
            }
        }
        horizontalAxis.setMinimum(mLastDate);

        // The end is two hours ahead at minute 0. For example, at 14:25 the axis ends at 16:00,
        // leaving room to the right of the newest bars.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 2);
        cal.set(Calendar.MINUTE, 0);
        horizontalAxis.setMaximum(cal);

        // A tick at midnight is labelled with its date as month-day, and any other tick with hour
        // and minute.
        horizontalAxis.setLabelValueToStringConverter(new Function<Object, String>() {

            @Override
            public String apply(Object value) {

                SimpleDateFormat sdf = null;
                SimpleDateFormat sdf0 = null;
                sdf0 = new SimpleDateFormat("MM-dd");
                sdf = new SimpleDateFormat("HH:mm");
                MajorTickModel tick = (MajorTickModel) value;
                if (sdf.format(tick.value()).equals("00:00")) {
                    return sdf0.format(tick.value());
                } else {
                    return sdf.format(tick.value());
                }
            }
        });

        mChartView.setHorizontalAxis(horizontalAxis);
        horizontalAxis.setLabelTextColor(Color.WHITE);
        horizontalAxis.setLabelInterval(2);
        horizontalAxis.setShowLabels(true);
        // A logarithmic scale from 1 to 100000 ms keeps both fast responses and timeouts visible.
        LogarithmicAxis linearAxis = new LogarithmicAxis();
        linearAxis.setShowLabels(true);
        linearAxis.setAxisType(AxisType.FIRST);

        linearAxis.setMaximum(100000);
        linearAxis.setMinimum(1);
        // Values of 1000 or more are shown in whole seconds: the cast happens before the integer
        // division, so 2500 becomes "2s". Smaller values stay in ms, so 100 becomes "100ms".
        linearAxis.setLabelValueToStringConverter(new Function<Object, String>() {

            @Override
            public String apply(Object value) {

                AxisTickModel tick = (AxisTickModel) value;
                double view = tick.value();
                if (view >= 1000)
                    return (int) view / 1000 + "s";
                else
                    return (int) view + "ms";

            }
        });
        linearAxis.setLabelFormat("%.0fms");
        RadPoint panOffset = new RadPoint(100, 100);
        mChartView.setPanOffset(
                panOffset);

        linearAxis.setShowLine(true);
        mChartView.setVerticalAxis(linearAxis);

        linearAxis.setLabelTextColor(Color.WHITE);
    }

    private void DrawCountAxis() {
        CategoricalAxis axis = new CategoricalAxis();
        // Maps tick values to bucket labels built from timeSub. A value up to 0 gives "1s", up to
        // 0.2 "10s", up to 0.4 "30s", up to 0.7 ">30s", and anything above gives "error".
        axis.setLabelValueToStringConverter(new Function<Object, String>() {
            @Override
            public String apply(Object obj) {

                AxisTickModel tick = (AxisTickModel) obj;
                double view = tick.value();
                if (view <= 0)
                    return timeSub[0] / 1000 + "s";
                else if (view > 0 && view <= 0.2)
                    return timeSub[1] / 1000 + "s";
                else if (view > 0.2 && view <= 0.4)
                    return timeSub[2] / 1000 + "s";
                else if (view > 0.4 && view <= 0.7)
                    return ">" + timeSub[2] / 1000 + "s";
                else
                    return "error";
            }
        });

        axis.setShowLine(true);
        mChartViewCount.setVerticalAxis(axis);

        axis.setLabelTextColor(Color.WHITE);

        // The horizontal axis carries the counts, labelled as whole numbers.
        LinearAxis axis2 = new LinearAxis();
        axis2.setShowLine(true);

        axis2.setLabelFormat("%.0f");


        mChartViewCount.setHorizontalAxis(axis2);

        axis2.setLabelTextColor(Color.WHITE);

        RadPoint panOffset = new RadPoint(100, 100);
        mChartViewCount.setPanOffset(
                panOffset);
    }

    /**
     * Called once per category on a full repaint. Each call adds one pie series with the three
     * counts and one bar series with the category's points. After three calls the pie holds three
     * series, which is the layout refreshSiteUI and repaintChart later index.
     */
    public void Services(List<TimeResultforStatus> mData, int average, int median, int color) {

        PieSeries pie = new PieSeries();
        List<Integer> data3 = new ArrayList<>();
        data3.add(norSize);
        data3.add(errorSize);
        data3.add(waringSize);
        pie.setValueBinding(new PropertyNameDataPointBinding("result"));
        pie.setData(data3);
        ChartPalette pieChartPalette = setColor(pie);
        mPiechartView.setPalette(pieChartPalette);
        pie.setShowLabels(true);
        mPiechartView.getSeries().add(pie);
        BarSeries mSeries = new BarSeries();
        mSeries.setShowLabels(false);
        mSeries.setData(mData);
        pie.setLabelRenderer(new CustomLabelRenderer(pie));
        pie.setLabelOffset(5);

        mSeries.setCategoryBinding(new PropertyNameDataPointBinding("Time"));
        mSeries.setValueBinding(new PropertyNameDataPointBinding("Result"));
        mSeries.setIsVisibleInLegend(true);

        mSeries.setMaxBarWidth(0.1f);
        mSeries.setZIndex(1);
        mChartView.getSeries().add(mSeries);

        // The colour passed in decides how every bar of this series is drawn.
        mSeries.setDataPointRenderer(new CustomBarRenderer(mSeries, new int[]{color}));
        setAverageAndMedianLine(average, median);
    }

    private void setAverageAndMedianLine(int average, int median) {
        // The previous average and median lines are removed before new ones are added, so each
        // redraw leaves exactly one of each.
        if (mChartView.getAnnotations().size() != 0) {
            mChartView.getAnnotations().remove(mAverageAnnotation);
            mChartView.getAnnotations().remove(mMedianAnnotation);
        }
        mAverageAnnotation = new CartesianGridLineAnnotation(mChartView.getVerticalAxis(),
                average);
        mChartView.getAnnotations().add(mAverageAnnotation);
        mAverageAnnotation.setStrokeColor(getResources().getColor(R.color.average_color));
        mAverageAnnotation.setStrokeWidth(0.5f);
        mAverageAnnotation.setZIndex(2);
        mMedianAnnotation = new CartesianGridLineAnnotation(mChartView.getVerticalAxis(), median);
        mChartView.getAnnotations().add(mMedianAnnotation);
        mMedianAnnotation.setStrokeColor(getResources().getColor(R.color.median_color));
        mMedianAnnotation.setStrokeWidth(0.5f);
        mMedianAnnotation.setZIndex(2);

        // Writes into whichever text pair findView resolved. Both places use isShownLayoutCopy, so
        // the pair written here is never null.
        if (!isShownLayoutCopy) {
            mAverageText.setText(average + "ms");
            mMedianText.setText(median + "ms");
        } else {
            mAverageTextCopy.setText(average + "ms");
            mMedianTextCopy.setText(median + "ms");
        }
    }

    private ChartPalette setColor(PieSeries pie) {

        // Slice styles are listed in the same order as the data, green for normal, red for error
        // and orange for warning.
        pie.setLabelRenderer(new PieSeriesLabelRenderer(pie));

        ChartPalette chartPalette = mPiechartView.getPalette().clone();
        pie.setIsVisibleInLegend(true);
        chartPalette.getEntry("Pie", 0).setFill(0xff33cc00);
        chartPalette.getEntry("Pie", 1).setFill(0xffcc3333);
        SliceStyle slice1Style = new SliceStyle();
        slice1Style.setFillColor(Color.GREEN);
        slice1Style.setStrokeColor(Color.GREEN);
        slice1Style.setStrokeWidth(2);
        slice1Style.setArcColor(Color.GREEN);
        slice1Style.setArcWidth(2);
        SliceStyle slice2Style = new SliceStyle();
        slice2Style.setFillColor(Color.RED);
        slice2Style.setStrokeColor(Color.RED);
        slice2Style.setStrokeWidth(2);
        slice2Style.setArcColor(Color.RED);
        slice2Style.setArcWidth(2);
        SliceStyle slice3Style = new SliceStyle();
        slice3Style.setFillColor(getResources().getColor(R.color.Orange));
        slice3Style.setStrokeColor(getResources().getColor(R.color.Orange));
        slice3Style.setStrokeWidth(2);
        slice3Style.setArcColor(getResources().getColor(R.color.Orange));
        slice3Style.setArcWidth(2);
        List<SliceStyle> sliceStyles = new ArrayList<>();
        sliceStyles.add(slice1Style);
        sliceStyles.add(slice2Style);
        sliceStyles.add(slice3Style);
        pie.setSliceStyles(sliceStyles);
        return chartPalette;
    }


    public void ServicesCount(List<CountResultforStatus> mData, int color) {
        // Binds category to TimeLog and value to Count, and fills the bars with the colour passed
        // in.
        BarSeries mSeries = new BarSeries();
        mSeries.setCategoryBinding(new PropertyNameDataPointBinding("TimeLog"));
        mSeries.setValueBinding(new PropertyNameDataPointBinding("Count"));
        mSeries.setData(mData);
        mSeries.setIsVisibleInLegend(true);
        mSeries.setMaxBarWidth(0.1);
        mChartViewCount.getSeries().add(mSeries);
        mSeries.setFillColor(color);
    }

    /**
     * Row-indexed request times per category, reallocated by each repaintChart.
     */
    private double[] errorTime;
    private double[] norTime;
    private double[] waringTime;
    List<double[]> values;

    /**
     * 随站点信息的更改更新联系人
     */
    private void contactChangedRefresh() {

        // Each cursor holds one contact. Its first row is read into the adapter and the cursor is
        // closed right away. The adapter is cleared first, so contacts removed from the site
        // disappear.
        List<Cursor> cursorList = mServerMonitor.mDateBaseAdapter.getAllContactCursorList(mSiteInfo.getId());
        mContactAdapter.clear();
        Cursor contactCursor;
        for (int i = 0; i < cursorList.size(); i++) {
            contactCursor = cursorList.get(i);
            contactCursor.moveToFirst();
            ContactInfo mNowContactInfo = new ContactInfo(contactCursor);
            mContactAdapter.addItem(mNowContactInfo);
            cursorList.get(i).close();
        }
        mContactAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        Log.i("StatusActivity onPause");
        super.onPause();
        // The refresh timer stops here; onResume starts a new one.
        cancelCountDown();
    }

    @Override
    protected void onStop() {
        Log.i("StatusActivity onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i("StatusActivity onDestroy");
        super.onDestroy();
        // Dropping the chart references means any later InitChart or InitChartCount call builds
        // new views.
        mChartView = null;
        mChartViewCount = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i("StatusActivity onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.status, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("StatusActivity onOptionsItemSelected");

        switch (item.getItemId()) {
            // Opens the server or website editor according to the site type, after stopping the
            // refresh timer so it does not fire while the editor is open.
            case R.id.menu_status_edit:
                Class<?> mTargetActivity;
                if (mSiteInfo.isIs_server()) {
                    mTargetActivity = EditServerActivity.class;
                } else {
                    mTargetActivity = EditWebsiteActivity.class;
                }
                cancelCountDown();

                Intent mIntentToStatus = new Intent(this, mTargetActivity);
                Bundle mBundle = new Bundle();
                mBundle.putLong("intent_site_id", mSiteInfo.getId());
                mBundle.putBoolean("PrecheckMark", mPrecheckMark);
                mIntentToStatus.putExtras(mBundle);
                startActivity(mIntentToStatus);
                break;
            case R.id.menu_status_clear:
                // After confirmation, a separate adapter is opened to delete this site's logs and
                // reset its site record, closed again, and the charts are then repainted from the
                // now empty log table.
                new AlertDialog.Builder(StatusActivity.this)
                        .setMessage(getResources().getString(R.string.waring_deletelog))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(getResources().getString(R.string.button_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        DataBaseAdapter mDataBaseAdapterLocad = new DataBaseAdapter(
                                                StatusActivity.this);
                                        Calendar mCalendar = Calendar.getInstance();
                                        mDataBaseAdapterLocad.open();
                                        mDataBaseAdapterLocad.deleteLog(mSiteInfo.getId());
                                        mDataBaseAdapterLocad.updateSitesById(mSiteInfo.getId(), 0,
                                                mCalendar.getTimeInMillis(), "0", "", 0);
                                        mDataBaseAdapterLocad.close();
                                        repaintChart();
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.button_cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }
                        )
                        .show();
                break;
            // Stops the timer and opens the compare screen with this site preselected.
            case R.id.menu_status_compare:
                cancelCountDown();

                Intent intent = new Intent();
                intent.putExtra("default_site_id", mSiteInfo.getId());
                intent.putExtra("open_compare_code", REQUEST_COMPARE);
                intent.setClass(this, CompareActivity.class);
                startActivity(intent);
                break;
            // Closes this screen, cancels both this screen's timer and MonitoringFragment's static
            // one, and starts the main activity. No break follows, because this is the last case.
            case android.R.id.home:
                finish();
                if (MonitoringFragment.mCountDownTimer != null) {
                    MonitoringFragment.mCountDownTimer.cancel();
                    MonitoringFragment.mCountDownTimer = null;
                }
                if (MonitoringFragment.mCountDownTask != null) {
                    MonitoringFragment.mCountDownTask.cancel();
                    MonitoringFragment.mCountDownTask = null;
                }
                cancelCountDown();

                Intent intent1 = new Intent(this, ServerMonitorPlusActivity.class);
                startActivity(intent1);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        Log.i("StatusActivity finish");
        super.finish();
    }

    @Override
    protected void onRestart() {
        Log.i("StatusActivity onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.i("StatusActivity onResume");
        super.onResume();
        // Order matters here. initialize loads mSiteInfo, which the contact refresh needs, and the
        // timer starts last, after the first repaint and check have begun.
        initialize();
        if (isFinishing()) return;
        contactChangedRefresh();
        EditWebsiteActivity.refreshContactList(mContactListView != null ? mContactListView : mContactGridView, mContactAdapter);
        countDownTimeAndTask();
    }

    /**
     * Stops the refresh timer; countDownTimeAndTask starts a new one.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (countDownTask != null) {
            countDownTask.cancel();
            countDownTask = null;
        }
    }

    private void countDownTimeAndTask() {
        countDownTimer = new Timer();
        // Runs on the Timer thread, so it only posts message 3 and leaves the interval test to the
        // main thread.
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    Message message0 = new Message();
                    message0.what = 3;
                    mHandler.sendMessage(message0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Fires immediately and then once every interval. A new Timer is created on each resume.
        countDownTimer.schedule(countDownTask, 0, mInterval);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press stops the refresh timer before default handling, including a back key that
        // leaves the screen.
        cancelCountDown();
        return super.onKeyDown(keyCode, event);

    }

    private void initialize() {

        //获取mSiteInfo
        Cursor mSiteListCursor = mServerMonitor.mDateBaseAdapter.getSiteById(mSiteId);
        // A missing row finishes the activity and ends here. Otherwise the site row is read and
        // its cursor closed.
        if (mSiteListCursor != null && mSiteListCursor.moveToFirst()) {
            mSiteInfo = new SiteInfo(mSiteListCursor);
            mSiteListCursor.close();
        } else {
            finish();
            return;
        }
        if (mSiteInfo.isIs_server()) {
            getSupportActionBar().setIcon(R.drawable.ic_server);
        } else {
            getSupportActionBar().setIcon(R.drawable.ic_website);
        }
        // Switch, title and address are filled from the freshly loaded row. The title has the form
        // "#id - name".
        mSwitch.setChecked(mSiteInfo.isIs_monitoring());
        getSupportActionBar().setTitle("#" + mSiteInfo.getId() + " - " + mSiteInfo.getSite_name());
        mSiteAddress.setText(mSiteInfo.getSite_address());
        // Forces this repaint to build new charts, so series from an earlier visit are not reused.
        isRepaint = true;
        repaintChart();
        // With a network, a real check starts. Without one, the three texts ask for a connection
        // and only the stored logs are charted.
        if (IsInternet.isNetworkAvalible(this)) {
        refreshSite();
        } else {// Offline: tell the user a network connection is required
            int textSize = setCollapseTextSize();
            mPreviousStatusText.setTextSize(textSize);
            mPreviousStatusText.setText(getString(R.string.network_required) + "···");
            mErrorStatusText.setTextSize(textSize);
            mErrorStatusText.setText(getString(R.string.network_required) + "···");
            mStatusText.setTextSize(textSize);
            mStatusText.setText(getString(R.string.network_required) + "···");
        }
    }

    @Override
    protected void onStart() {
        Log.i("StatusActivity onStart ");
        super.onStart();
    }

    @Override
    public void recreate() {
        Log.i("StatusActivity recreate");
        super.recreate();
    }

    /**
     * Give the interstitial ad helper a chance to show an ad before leaving the activity.
     */
    @Override
    public void onBackPressed() {

        // Both paths end the same way, calling the default back handling and then finish. With a
        // helper, that sequence runs inside the callback passed to maybeShowAdBeforeAction.
        if (mInterstitialHelper != null) {
            mInterstitialHelper.maybeShowAdBeforeAction(() -> {
                super.onBackPressed();
                finish();
            });
        } else {
            super.onBackPressed();
            finish();
        }
    }

}
