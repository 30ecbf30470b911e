/*
 * Lets the user pick two monitored sites, each with its own time range, and draws bar charts that
 * compare their logged response times side by side. When the selection panel opens, the live
 * selection is copied into the "Copy" fields. The site and time dialogs then edit only those
 * copies and the button captions. OK commits the copies and posts message 1 to the handler. The
 * handler rereads the logs through initChartData and rebuilds every chart, while a changed Apdex
 * threshold posts message 2, which recomputes and redraws only the Apdex chart.
 */
package com.telmelio.servermonitorplus.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.ads.InterstitialAdHelper;
import com.telmelio.servermonitorplus.provider.CompareSiteAdapter;
import com.telmelio.servermonitorplus.provider.CountForStatus;
import com.telmelio.servermonitorplus.provider.DividerItemDecoration;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.provider.ProtocolFactory;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.timepicker.DateTimeDialog;
import com.telmelio.servermonitorplus.util.TimeFormatter;
import com.telerik.android.common.Function;
import com.telerik.widget.chart.engine.axes.AxisTickModel;
import com.telerik.widget.chart.engine.axes.AxisType;
import com.telerik.widget.chart.engine.databinding.FieldNameDataPointBinding;
import com.telerik.widget.chart.visualization.cartesianChart.CartesianChartGrid;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CategoricalAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LogarithmicAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Index 0 of every two-element array below belongs to the first compared site and index 1 to the
 * second, matching mSiteNames and mBarColors.
 */
public class CompareActivity extends AppCompatActivity  {
    /**
     * Bundle keys used by onSaveInstanceState and read back in initView. The unsuffixed keys hold
     * the first site and the "1" keys hold the second.
     */
    private static final String TIME_SPAN_INDEX = "compare_time_span_index";
    private static final String APDEX_THRESHOLD = "compare_apdex_threshold";
    private static final String SITE_ID = "compare_site_id";
    private static final String SITE_ID1 = "compare_site_id1";
    private static final String TIME_START = "compare_time_start";
    private static final String TIME_START1 = "compare_time_start1";
    private static final String TIME_END = "compare_time_end";
    private static final String TIME_END1 = "compare_time_end1";
    private static final String SITE_TITLE = "compare_site_title";
    private static final String SITE_TITLE1 = "compare_site_title1";

    private TextView mSiteNameText;
    private TextView mSiteNameText1;
    private TextView mApdexTLabel;
    private TextView mApdexLink;
    private LinearLayout mContentView;
    private LinearLayout mHandleView;
    private ImageView mApdexSet;
    private ViewGroup mContainer;
    private ViewGroup mAverageContainer;
    private ViewGroup mMedianContainer;
    private ViewGroup mStandardContainer;
    private ViewGroup mApdexContainer;
    private ViewGroup mMaxContainer;
    private ViewGroup mMinContainer;
    private ViewGroup mLogCountContainer;
    private RadCartesianChartView mAverageChart = null;
    private RadCartesianChartView mMedianChart = null;
    private RadCartesianChartView mStandardChart = null;
    private RadCartesianChartView mStatusChart = null;
    private RadCartesianChartView mApdexChart = null;
    private RadCartesianChartView mMaxChart = null;
    private RadCartesianChartView mMinChart = null;
    private RadCartesianChartView mLogCountChart = null;
    private Button mOkbutton;
    private Button mCancelButton;
    private TextView mDateText;
    private TextView mDateText1;
    private Button mTimeStartBtn;
    private Button mTimeStartBtn1;
    private Button mTimeEndBtn;
    private Button mTimeEndBtn1;
    private Button mChooseSiteBtn;
    private Button mChooseSiteBtn1;

    private DateTimeDialog mDateTimeDialog;
    private ServerMonitorPlus mServerMonitorPlus;
    private SimpleDateFormat mFormatter = new SimpleDateFormat(TimeFormatter.DATE_TIME);
    private SharedPreferences mPreferences;

    /**
     * Pending selection edited while the panel is open. storeValue fills it from the live fields,
     * the dialogs change it, and saveSelections copies it back. The live fields below are what the
     * charts are built from.
     */
    private int mSiteIdCopy;
    private int mSiteId1Copy;
    private String mSiteNameCopy;
    private String mSiteName1Copy;
    private String mSiteTitleCopy;
    private String mSiteTitle1Copy;
    private long mTimeStartCopy;
    private long mTimeStart1Copy;
    private long mTimeEndCopy;
    private long mTimeEnd1Copy;

    private String mSiteName;
    private String mSiteName1;
    private String mSiteTitle;
    private String mSiteTitle1;
    private int mSiteId;
    private int mSiteId1;
    private long mTimeStart;
    private long mTimeStart1;
    private long mTimeEnd;
    private long mTimeEnd1;
    /**
     * Range lengths in milliseconds from the compare_time_ms array, indexed by the four menu
     * entries.
     */
    private int[] mTimeSpanMs;
    /**
     * Index of the preset range in use; -1 means a custom range set through the date dialogs.
     */
    private int mTimeSpanIndex;
    /**
     * Timeout read from preferences (default 30000) and passed to each log's status check.
     */
    private int mWaringOutTime;
    private int mApdexThreshold;
    private CompareSiteAdapter.MyOnItemClickListener mMyOnItemClickListener;
    private List<SiteInfo> mSiteInfoList;

    //data
    private int[] mBarColors;
    private String[] mSiteNames;
    private int[] mNormalCount;
    private int[] mAverage;
    private int[] mMedian;
    private int[] mStandard;
    private int[] mMaxRequest;
    private int[] mMinRequest;
    private int mSumRequest;
    private int mSumRequest1;
    /**
     * Per site, the response times of logs whose status was "normal". Each array is sized to the
     * whole log count, but only the first mNormalCount[i] slots are filled.
     */
    List<double[]> mYValues;
    /**
     * Per site, every non-zero response time. The first mSumRequest / mSumRequest1 slots are
     * filled, and only those are used for the Apdex score.
     */
    List<double[]> mValues;
    private double[] mApdexScore;

    private InterstitialAdHelper mInterstitialHelper;

    public final static String OPEN_COMPARE_CODE = "open_compare_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before the toolbar and listeners are set up, because it looks up every
        // view and loads the selection the charts depend on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare);
        initView(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setClickListeners();
        // First chart build, done directly rather than through the handler, since mHandler is only
        // assigned a few lines further down.
        initChart();

        // Initialize and preload interstitial ad
        mInterstitialHelper = new InterstitialAdHelper(this);
        mInterstitialHelper.preloadAd();

        // Message 1 means the selection changed: refresh the captions and rebuild all charts.
        // Message 2 means only the Apdex threshold changed, so the other charts stay as they are.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        initData();
                        initChart();
                        break;
                    case 2:
                        int[] sumRequest = {mSumRequest, mSumRequest1};
                        // Relabels the Apdex header with the new threshold before the score is
                        // recomputed from the response times already loaded in mValues.
                        mApdexTLabel.setText(String.format(getString(R.string.compare_apdex_t_string, mApdexThreshold)) + "ms)");
                        quantifyScore(mApdexThreshold, mApdexScore, sumRequest, mValues);
                        initApdexChart();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(APDEX_THRESHOLD, mApdexThreshold);
        outState.putInt(TIME_SPAN_INDEX, mTimeSpanIndex);
        outState.putInt(SITE_ID, mSiteId);
        outState.putInt(SITE_ID1, mSiteId1);
        outState.putLong(TIME_START, mTimeStart);
        outState.putLong(TIME_START1, mTimeStart1);
        outState.putLong(TIME_END, mTimeEnd);
        outState.putLong(TIME_END1, mTimeEnd1);
        outState.putString(SITE_TITLE, mSiteTitle);
        outState.putString(SITE_TITLE1, mSiteTitle1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_compare, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each preset moves both sites to the same window ending now, with its length taken from
        // mTimeSpanMs. A message 1 is then posted for every item, including home.
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_compare_24:
                mTimeSpanIndex = 0;
                initTimeByInterval(mTimeSpanMs[mTimeSpanIndex]);
                break;
            case R.id.menu_compare_48:
                mTimeSpanIndex = 1;
                initTimeByInterval(mTimeSpanMs[mTimeSpanIndex]);
                break;
            case R.id.menu_compare_72:
                mTimeSpanIndex = 2;
                initTimeByInterval(mTimeSpanMs[mTimeSpanIndex]);
                break;
            case R.id.menu_compare_168:
                mTimeSpanIndex = 3;
                initTimeByInterval(mTimeSpanMs[mTimeSpanIndex]);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);

        return super.onOptionsItemSelected(item);
    }

    private void initView(Bundle savedInstanceState) {
        // The preferences file is the one SettingsActivity writes and supplies the connection
        // timeout read at the end of this method.
        mPreferences = getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
        mServerMonitorPlus = (ServerMonitorPlus) getApplicationContext();

        mHandleView = (LinearLayout) this.findViewById(R.id.site_info_layout);
        mContentView = (LinearLayout) this.findViewById(R.id.expand_layout);

        mTimeStartBtn = (Button) this.findViewById(R.id.time_start);
        mTimeStartBtn1 = (Button) this.findViewById(R.id.time_start2);
        mTimeEndBtn = (Button) this.findViewById(R.id.time_end);
        mTimeEndBtn1 = (Button) this.findViewById(R.id.time_end2);
        mChooseSiteBtn = (Button) this.findViewById(R.id.choose_site);
        mChooseSiteBtn1 = (Button) this.findViewById(R.id.choose_site2);
        mOkbutton = (Button) this.findViewById(R.id.compare_ok);
        mCancelButton = (Button) this.findViewById(R.id.compare_cancel);

        mSiteNameText = (TextView) findViewById(R.id.site_name);
        mSiteNameText1 = (TextView) findViewById(R.id.site_name2);
        mDateText = (TextView) findViewById(R.id.site_date);
        mDateText1 = (TextView) findViewById(R.id.site_date2);
        mContainer = (ViewGroup) findViewById(R.id.status_container);
        mAverageContainer = (ViewGroup) findViewById(R.id.average_container);
        mMedianContainer = (ViewGroup) findViewById(R.id.median_container);
        mStandardContainer = (ViewGroup) findViewById(R.id.standard_container);
        mMaxContainer = (ViewGroup) findViewById(R.id.max_container);
        mMinContainer = (ViewGroup) findViewById(R.id.min_container);
        mApdexContainer = (ViewGroup) findViewById(R.id.apdex_container);
        mLogCountContainer = (ViewGroup) findViewById(R.id.log_count_container);
        mApdexLink = (TextView) findViewById(R.id.compare_apdex_link);
        mApdexTLabel = (TextView) findViewById(R.id.apdex_t_string);
        mApdexSet = (ImageView) findViewById(R.id.compare_apdex_set);
        mApdexLink.setMovementMethod(LinkMovementMethod.getInstance());

        mSiteInfoList = new ArrayList<SiteInfo>();
        mSiteNames = new String[]{this.getString(R.string.compare_one), this.getString(R.string.compare_two)};
        mTimeSpanMs = this.getResources().getIntArray(R.array.compare_time_ms);
        mBarColors = new int[]{ContextCompat.getColor(this, R.color.compare_color_2), ContextCompat.getColor(this, R.color.compare_color_gray)};
        // Every server and website is loaded once into mSiteInfoList, which backs the site picker
        // each time showSiteListDialog opens.
        Cursor cursor = mServerMonitorPlus.mDateBaseAdapter.getAllServersAndWebsites();
        Log.d("Compare", "getAllSites:Count  " + cursor.getCount());
        while (cursor.moveToNext()) {
            SiteInfo info = new SiteInfo(cursor);
            mSiteInfoList.add(info);
        }
        cursor.close();

        Intent intent = getIntent();
        // -1 when the extra is missing. Only 0 makes setDefaultInfo preselect a site.
        int requestCode = intent.getIntExtra(OPEN_COMPARE_CODE, -1);
        Log.d("Compare", "initView: requestCode" + requestCode);

        // A restored state wins over the intent. The threshold falls back to 500 and the span
        // index to -1 (custom) when a key is absent.
        if (savedInstanceState != null) {
            mApdexThreshold = savedInstanceState.getInt(APDEX_THRESHOLD, 500);
            mTimeSpanIndex = savedInstanceState.getInt(TIME_SPAN_INDEX, -1);
            mSiteId = savedInstanceState.getInt(SITE_ID, 0);
            mSiteId1 = savedInstanceState.getInt(SITE_ID1, 0);
            mTimeStart = savedInstanceState.getLong(TIME_START);
            mTimeStart1 = savedInstanceState.getLong(TIME_START1);
            mTimeEnd = savedInstanceState.getLong(TIME_END);
            mTimeEnd1 = savedInstanceState.getLong(TIME_END1);
            mSiteTitle = savedInstanceState.getString(SITE_TITLE, null);
            mSiteTitle1 = savedInstanceState.getString(SITE_TITLE1, null);
        } else {
            setDefaultInfo(requestCode);
        }

        // The threshold is formatted into the label resource and "ms)" is appended to it.
        mApdexTLabel.setText(String.format(getString(R.string.compare_apdex_t_string, mApdexThreshold)) + "ms)");
        mWaringOutTime = mPreferences.getInt("connection_timeout_data", 30000);
        initData();
    }

    /**
     * Fresh start: both ranges span the first preset ending now, and the Apdex threshold is 500
     * ms. When requestCode is 0, the site id from "default_site_id" becomes site one and its title
     * is built from the id and the name read from the database.
     */
    private void setDefaultInfo(int requestCode) {
        initTimeByInterval(mTimeSpanMs[0]);
        mApdexThreshold = 500;
        if (requestCode == 0) {
            mSiteId = getIntent().getIntExtra("default_site_id", -1);
            Cursor siteInfoCursor = mServerMonitorPlus.mDateBaseAdapter.getSiteById(mSiteId);
            if (siteInfoCursor.moveToFirst()) {
                SiteInfo mSite = new SiteInfo(siteInfoCursor);
                mSiteName = mSite.getSite_name();
            }
            siteInfoCursor.close();
            mSiteTitle = String.format(getApplicationContext().getString(R.string.compare_site_id), mSiteId + " " + mSiteName);
        }
    }

    /**
     * Both ranges end at the current time. For example, an interval of 86400000 and a current time
     * of T give the range [T − 86400000, T] for both sites.
     */
    private void initTimeByInterval(int interval) {
        mTimeEnd = System.currentTimeMillis();
        mTimeEnd1 = System.currentTimeMillis();
        mTimeStart = mTimeEnd - interval;
        mTimeStart1 = mTimeEnd1 - interval;
    }

    /**
     * A site id of 0 means no site has been chosen in that slot, so its caption keeps whatever the
     * layout or an earlier call set.
     */
    private void initData() {
        if (mSiteId != 0) {
            if (mSiteTitle != null) {
                mSiteNameText.setText(mSiteTitle);
                mChooseSiteBtn.setText(mSiteTitle);
            }
        }
        if (mSiteId1 != 0) {
            if (mSiteTitle1 != null) {
                mSiteNameText1.setText(mSiteTitle1);
                mChooseSiteBtn1.setText(mSiteTitle1);
            }
        }
        // Ranges are always displayed earliest-first. If the stored start is after the end, for
        // example start 10:00 and end 08:00, the start button shows 08:00 and the end button shows
        // 10:00.
        if (mTimeStart < mTimeEnd) {
            mTimeStartBtn.setText(mFormatter.format(mTimeStart));
            mTimeEndBtn.setText(mFormatter.format(mTimeEnd));
            mDateText.setText(getApplicationContext().getString(R.string.compare_site_date,
                    mFormatter.format(mTimeStart), mFormatter.format(mTimeEnd)));
        } else {
            mTimeStartBtn.setText(mFormatter.format(mTimeEnd));
            mTimeEndBtn.setText(mFormatter.format(mTimeStart));
            mDateText.setText(getApplicationContext().getString(R.string.compare_site_date,
                    mFormatter.format(mTimeEnd), mFormatter.format(mTimeStart)));
        }
        if (mTimeStart1 < mTimeEnd1) {
            mTimeStartBtn1.setText(mFormatter.format(mTimeStart1));
            mTimeEndBtn1.setText(mFormatter.format(mTimeEnd1));
            mDateText1.setText(getApplicationContext().getString(R.string.compare_site_date,
                    mFormatter.format(mTimeStart1), mFormatter.format(mTimeEnd1)));
        } else {
            mTimeStartBtn1.setText(mFormatter.format(mTimeEnd1));
            mTimeEndBtn1.setText(mFormatter.format(mTimeStart1));
            mDateText1.setText(getApplicationContext().getString(R.string.compare_site_date,
                    mFormatter.format(mTimeEnd1), mFormatter.format(mTimeStart1)));
        }

    }

    /**
     * Opens the date-time picker for one of the four time buttons. The chosen time is only written
     * to the matching Copy field and caption, so nothing changes until OK. A currentTime of 0
     * opens the picker without a preset date.
     */
    public void initDateTimeDialog(final View view, long currentTime) {
        DateTimeDialog.MyOnDateSetListener listener = new DateTimeDialog.MyOnDateSetListener() {
            @Override
            public void onDateSet(Date date) {
                switch (view.getId()) {
                    case R.id.time_start:
                        // The pick is compared with the pending copy. Picking the pending time
                        // again leaves the copy and the span index untouched.
                        if (mTimeStartCopy != date.getTime()) {
                            mTimeSpanIndex = -1;
                            mTimeStartCopy = date.getTime();
                            mTimeStartBtn.setText(mFormatter.format(date));
                        }
                        break;
                    case R.id.time_start2:
                        if (mTimeStart1Copy != date.getTime()) {
                            mTimeSpanIndex = -1;
                            mTimeStart1Copy = date.getTime();
                            mTimeStartBtn1.setText(mFormatter.format(date));
                        }
                        break;
                    case R.id.time_end:
                        if (mTimeEndCopy != date.getTime()) {
                            mTimeSpanIndex = -1;
                            mTimeEndCopy = date.getTime();
                            mTimeEndBtn.setText(mFormatter.format(date));
                        }
                        break;
                    case R.id.time_end2:
                        if (mTimeEnd1Copy != date.getTime()) {
                            mTimeSpanIndex = -1;
                            mTimeEnd1Copy = date.getTime();
                            mTimeEndBtn1.setText(mFormatter.format(date));
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        if (currentTime == 0) {
            mDateTimeDialog = new DateTimeDialog(this, listener);
        } else {
            Date currentDate = new Date(currentTime);
            mDateTimeDialog = new DateTimeDialog(this, currentDate, listener);
        }
        mDateTimeDialog.hideOrShow();
    }

    /**
     * Shows the list of all sites in a dialog titled for the slot that was tapped. The click
     * listener uses the id of the button passed in to decide whether the pending pick belongs to
     * site one or site two.
     */
    private void showSiteListDialog(View v) {
        mMyOnItemClickListener = new CompareSiteAdapter.MyOnItemClickListener() {

            @Override
            public void onItemClick(SiteInfo mInfo) {

                switch (v.getId()) {
                    case R.id.choose_site:
                        if (mSiteId != v.getId()) {
                            // The pending title is built as the formatted id label, a space and
                            // the site name. The same title is shown on the button and later on
                            // the summary text after OK.
                            mSiteIdCopy = mInfo.getId();
                            mSiteNameCopy = mInfo.getSite_name();
                            String siteInfo = String.format(getApplicationContext().getString(R.string.compare_site_id), "" + mSiteIdCopy);
                            mSiteTitleCopy = siteInfo + " " + mSiteNameCopy;
                            mChooseSiteBtn.setText(mSiteTitleCopy);
                        }
                        break;
                    case R.id.choose_site2:
                        if (mSiteId1 != v.getId()) {
                            mSiteId1Copy = mInfo.getId();
                            mSiteName1Copy = mInfo.getSite_name();
                            String siteInfo = String.format(getApplicationContext().getString(R.string.compare_site_id), "" + mSiteId1Copy);
                            mSiteTitle1Copy = siteInfo + " " + mSiteName1Copy;
                            mChooseSiteBtn1.setText(mSiteTitle1Copy);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_compare_sites, null);
        builder.setView(layout);

        if (v.getId() == R.id.choose_site) {
            builder.setTitle(getApplicationContext().getString(R.string.compare_one));
        } else if (v.getId() == R.id.choose_site2) {
            builder.setTitle(getApplicationContext().getString(R.string.compare_two));
        }

        AlertDialog alertDialog = builder.create();

        RecyclerView compareRecyclerView = (RecyclerView) layout.findViewById(R.id.compare_site_list);
        compareRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // The adapter receives the dialog as well as the listener, so a tap on a row can act on
        // the dialog that hosts the list.
        CompareSiteAdapter compareSiteAdapter = new CompareSiteAdapter(mSiteInfoList, this, alertDialog, mMyOnItemClickListener);
        RecyclerView.LayoutManager listLayoutManager = new LinearLayoutManager(this);
        compareRecyclerView.setLayoutManager(listLayoutManager);
        compareRecyclerView.setAdapter(compareSiteAdapter);

        alertDialog.show();
    }

    private Handler mHandler;

    /**
     * Asks for a new Apdex threshold in milliseconds. The hint shows the current value.
     */
    private void settingDialog(final Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_compare_edit, null);
        final EditText eTime = (EditText) layout.findViewById(R.id.compare_edit_time);
        eTime.setHint(String.valueOf(getString(R.string.compare_edit_last, mApdexThreshold)));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.compare_edit_title));
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.button_ok), null);
        builder.setNegativeButton(getString(R.string.button_cancel), null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The positive button only exists after show(). Replacing its click listener here keeps
        // the dialog open when the input is empty or out of range. The default listener passed to
        // the builder would dismiss it on every tap.
        Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if ("".equals(eTime.getText().toString())) {
                    Toast.makeText(context, getString(R.string.input_reminder), Toast.LENGTH_SHORT).show();
                } else {
                    int apdexTime = Integer.parseInt(eTime.getText().toString());
                    // Accepted range is 1 to 100000 ms inclusive. For example, 0 or 200000 shows
                    // the range reminder and keeps the dialog open.
                    if (!(apdexTime >= 1 && apdexTime <= 100000)) {
                        Toast.makeText(context, getString(R.string.input_reminder_range), Toast.LENGTH_SHORT).show();
                    } else {
                        mApdexThreshold = apdexTime;
                        alertDialog.dismiss();

                        Message msg = new Message();
                        msg.what = 2;
                        // Message 2 recomputes the score with the new threshold and redraws only
                        // the Apdex chart.
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Discards pending edits by putting the committed titles and times back on the buttons and
     * hiding the panel. The Copy fields are left as they are; storeValue overwrites them the next
     * time the panel opens.
     */
    private void cancelSelections() {
        mChooseSiteBtn.setText(mSiteTitle);
        mChooseSiteBtn1.setText(mSiteTitle1);
        mTimeStartBtn.setText(mFormatter.format(mTimeStart));
        mTimeStartBtn1.setText(mFormatter.format(mTimeStart1));
        mTimeEndBtn.setText(mFormatter.format(mTimeEnd));
        mTimeEndBtn1.setText(mFormatter.format(mTimeEnd1));
        expandOrCollapseView(mContentView, false);
    }

    /**
     * Commits all pending values at once, hides the panel and posts message 1 so the captions and
     * every chart are rebuilt from the new selection.
     */
    private void saveSelections() {
        mSiteId = mSiteIdCopy;
        mSiteId1 = mSiteId1Copy;
        mSiteName = mSiteNameCopy;
        mSiteName1 = mSiteName1Copy;
        mSiteTitle = mSiteTitleCopy;
        mSiteTitle1 = mSiteTitle1Copy;
        mTimeStart = mTimeStartCopy;
        mTimeStart1 = mTimeStart1Copy;
        mTimeEnd = mTimeEndCopy;
        mTimeEnd1 = mTimeEnd1Copy;
        expandOrCollapseView(mContentView, false);

        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);

    }

    /**
     * Snapshots the committed selection into the Copy fields as the panel opens, so an untouched
     * slot keeps its current site and range after OK.
     */
    private void storeValue() {
        mSiteIdCopy = mSiteId;
        mSiteId1Copy = mSiteId1;
        mSiteNameCopy = mSiteName;
        mSiteName1Copy = mSiteName1;
        // With no title yet, the generic dialog title is used both as the committed title and as
        // the pending one, so the button caption is never blank or "null".
        if (mSiteTitle == null || mSiteTitle.equals("")) {
            mSiteTitle = getString(R.string.compare_site_dialog_title);
            mSiteTitleCopy = getString(R.string.compare_site_dialog_title);
        } else mSiteTitleCopy = mSiteTitle;
        if (mSiteTitle1 == null || mSiteTitle.equals("")) {
            mSiteTitle1 = getString(R.string.compare_site_dialog_title);
            mSiteTitle1Copy = getString(R.string.compare_site_dialog_title);
        } else mSiteTitle1Copy = mSiteTitle1;
        mTimeStartCopy = mTimeStart;
        mTimeStart1Copy = mTimeStart1;
        mTimeEndCopy = mTimeEnd;
        mTimeEnd1Copy = mTimeEnd1;
    }

    private void setClickListeners() {
        mHandleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the header toggles the panel. Closing it this way discards pending
                // edits; opening it snapshots the current selection first.
                if (mContentView.getVisibility() == LinearLayout.VISIBLE) {
                    cancelSelections();
                    expandOrCollapseView(mContentView, false);
                } else {
                    storeValue();
                    expandOrCollapseView(mContentView, true);
                }
            }
        });
        // The panel starts collapsed, so the first header tap goes through storeValue before any
        // edit can happen.
        mContentView.setVisibility(LinearLayout.GONE);

        mChooseSiteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSiteListDialog(mChooseSiteBtn);
            }
        });
        mChooseSiteBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSiteListDialog(mChooseSiteBtn1);
            }
        });

        mTimeStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The committed time is passed in so the picker opens on the range currently
                // charted.
                initDateTimeDialog(mTimeStartBtn, mTimeStart);
            }
        });

        mTimeStartBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDateTimeDialog(mTimeStartBtn1, mTimeStart1);
            }
        });

        mTimeEndBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDateTimeDialog(mTimeEndBtn, mTimeEnd);
            }
        });
        mTimeEndBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDateTimeDialog(mTimeEndBtn1, mTimeEnd1);
            }
        });


        mOkbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSelections();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSelections();
            }
        });

        mApdexSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingDialog(CompareActivity.this);
            }
        });
    }

    /**
     * Collapsed uses GONE, so the hidden panel takes no layout space.
     */
    private void expandOrCollapseView(View container, boolean expand) {
        if (expand == false) {
            container.setVisibility(LinearLayout.GONE);
        } else {
            container.setVisibility(LinearLayout.VISIBLE);
        }
    }

    /**
     * The data is recomputed first because every chart reads the arrays that initChartData
     * replaces. Each container is emptied before a new chart is added, since every draw call
     * appends a fresh chart view.
     */
    public void initChart() {
        initChartData();

        if (mContainer.getChildAt(0) != null) {
            mContainer.removeAllViews();
        }
        //Status BarChart
        drawStatusBarChart();

        if (mLogCountContainer.getChildAt(0) != null) {
            mLogCountContainer.removeAllViews();
        }
        if (mMaxContainer.getChildAt(0) != null) {
            mMaxContainer.removeAllViews();
        }
        if (mMinContainer.getChildAt(0) != null) {
            mMinContainer.removeAllViews();
        }
        if (mAverageContainer.getChildAt(0) != null) {
            mAverageContainer.removeAllViews();
        }
        if (mMedianContainer.getChildAt(0) != null) {
            mMedianContainer.removeAllViews();
        }
        if (mStandardContainer.getChildAt(0) != null) {
            mStandardContainer.removeAllViews();
        }
        // Mode 2 charts log counts on a linear axis, and mode 0 charts milliseconds on a
        // logarithmic axis.
        int[] sum = {mSumRequest, mSumRequest1};
        //LogCount
        DrawStackBarChart(mLogCountChart, mLogCountContainer, sum, 2);
        //Max Time BarChart
        DrawStackBarChart(mMaxChart, mMaxContainer, mMaxRequest, 0);
        //Min Time BarChart
        DrawStackBarChart(mMinChart, mMinContainer, mMinRequest, 0);
        //Average BarChart
        DrawStackBarChart(mAverageChart, mAverageContainer, mAverage, 0);
        //Median BarChart
        DrawStackBarChart(mMedianChart, mMedianContainer, mMedian, 0);
        //Standard BarChart
        DrawStackBarChart(mStandardChart, mStandardContainer, mStandard, 0);
        //ApdexScore BarChart
        initApdexChart();
    }

    /**
     * Also called on its own from message 2, so it clears only the Apdex container and draws from
     * mApdexScore.
     */
    public void initApdexChart() {
        if (mApdexContainer.getChildAt(0) != null) {
            mApdexContainer.removeAllViews();
        }
        //Apdex BarChart
        DrawStackBarChart(mApdexChart, mApdexContainer, null, 1);
    }

    /**
     * Loads one site's logs for [startTime, endTime], walking the cursor from the last row back to
     * the first. It appends that site's normal-status and all-status response-time arrays to
     * mYValues and mValues and increments normalCount[i] once per normal log. It returns how many
     * logs had a non-zero request time.
     */
    private int initSiteData(int siteId, long startTime, long endTime, int[] normalCount, int i) {
        Cursor siteInfoCursor = mServerMonitorPlus.mDateBaseAdapter.getSiteById(siteId);
        // The site row supplies the port type that chooses the protocol checker, and the site data
        // that checker uses.
        siteInfoCursor.moveToFirst();
        Log.d("Compare", "initSiteData: siteId" + siteId);
        final SiteInfo mSite = new SiteInfo(siteInfoCursor);
        siteInfoCursor.close();
        Cursor logNumbers = mServerMonitorPlus.mDateBaseAdapter.getLogByTimeRange(siteId, startTime, endTime);
        // Both arrays are sized to the full row count. Rows without a request time leave trailing
        // unused slots, which is why counts are returned and tracked separately.
        double[] mResponseTimes = new double[logNumbers.getCount()];
        double[] mWholeResponseTimes = new double[logNumbers.getCount()];
        logNumbers.moveToLast();
        int n = 0;
        int y = 0;
        int p = 0;
        while (p < logNumbers.getCount()) {
            LogInfo info = new LogInfo(logNumbers);
            logNumbers.moveToPrevious();
            // The status string comes from the protocol-specific checker using the configured
            // timeout. Only the exact value "normal" counts toward the per-status statistics.
            String logStatus = ProtocolFactory.getProtocolEntity(mSite.getPort_type()).checkStatusByLogInfo(info, mSite, mWaringOutTime);
            // logs without a request time are skipped
            if (info.getRequest_time() != 0) {
                mWholeResponseTimes[n++] = info.getRequest_time();
                Log.d("Compare", "Values " + info.getRequest_time());
                if (logStatus.equals("normal")) {
                    mResponseTimes[y++] = info.getRequest_time();
                    normalCount[i]++;
                }
            }
            p++;
        }
        logNumbers.close();
        mYValues.add(mResponseTimes);
        mValues.add(mWholeResponseTimes);
        Log.d("Compare", "initSiteStatusData:Normal " + normalCount[i]);
        return n;
    }

    /**
     * All result arrays are replaced on every call, so values from an earlier selection do not
     * carry over into sites that are now charted.
     */
    private void initChartData() {
        mNormalCount = new int[2];
        mAverage = new int[2];
        mMedian = new int[2];
        mStandard = new int[2];
        mMaxRequest = new int[2];
        mMinRequest = new int[2];
        mYValues = new ArrayList<double[]>();
        mValues = new ArrayList<double[]>();
        mApdexScore = new double[2];

        if (mSiteId != 0) {
            mSumRequest = initSiteData(mSiteId, mTimeStart, mTimeEnd, mNormalCount, 0);
        } else {
            mYValues.add(new double[0]);
            mValues.add(new double[0]);
        }
        if (mSiteId1 != 0) {
            mSumRequest1 = initSiteData(mSiteId1, mTimeStart1, mTimeEnd1, mNormalCount, 1);
        }
        // Statistics use only the normal-status times. For example, times 100, 200 and 600 give
        // max 600, min 100, mean 300, median 200 and standard deviation 264.58, which is stored as
        // 265.
        for (int i = 0; i < mYValues.size(); i++) {
            double[] items = mYValues.get(i);
            if (items.length > 0) {
                final DescriptiveStatistics stats = new DescriptiveStatistics();
                // Only the first mNormalCount[i] slots hold data. With no normal logs the
                // statistics object stays empty, its results are NaN, and Math.round turns them
                // into 0.
                for (int y = 0; y < mNormalCount[i]; y++) {
                    stats.addValue(items[y]);
                }
                double max = stats.getMax();
                double min = stats.getMin();
                double mean = stats.getMean();
                double median = stats.getPercentile(50);
                double deviation = stats.getStandardDeviation();
                mMaxRequest[i] = (int) Math.round(max);
                mMinRequest[i] = (int) Math.round(min);
                mAverage[i] = (int) Math.round(mean);
                mMedian[i] = (int) Math.round(median);
                mStandard[i] = (int) Math.round(deviation);
                stats.clear();
            }
        }
        int[] sumRequest = {mSumRequest, mSumRequest1};
        // Apdex is scored over all non-zero response times, not only the normal ones.
        quantifyScore(mApdexThreshold, mApdexScore, sumRequest, mValues);
    }

    /**
     * Draws each site's share of normal-status logs as a percentage on a fixed 0–100 axis with
     * 20-point steps.
     */
    public void drawStatusBarChart() {
        mStatusChart = new RadCartesianChartView(this);
        CartesianChartGrid grid = new CartesianChartGrid();
        grid.setMajorYLinesRenderMode(6);
        grid.setLineThickness(0.1f);
        grid.setLineColor(Color.WHITE);
        grid.setMajorLinesVisibility(2);
        grid.setZIndex(1);
        grid.getYStripeBrushes().clear();
        mStatusChart.setGrid(grid);

        LinearAxis verticalAxis = new LinearAxis();
        CategoricalAxis horizontalAxis = new CategoricalAxis();
        verticalAxis.setLabelTextColor(Color.WHITE);
        verticalAxis.setMinimum(0);
        verticalAxis.setMaximum(100);
        verticalAxis.setLabelFormat("%.0f%%");
        verticalAxis.setMajorStep(20d);
        mStatusChart.setVerticalAxis(verticalAxis);
        mStatusChart.setHorizontalAxis(horizontalAxis);
        horizontalAxis.setLabelTextColor(Color.WHITE);
        verticalAxis.setLabelTextColor(Color.WHITE);
        double[] normalPercent = new double[2];
        int[] sumRequest = {mSumRequest, mSumRequest1};
        final DecimalFormat twoDecimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
        twoDecimalFormat.setMinimumFractionDigits(1);
        twoDecimalFormat.setMaximumFractionDigits(1);
        for (int i = 0; i < 2; i++) {
            // The percentage is rounded to one decimal through the formatter, then parsed back.
            // For example, 37 normal out of 40 gives 92.5.
            normalPercent[i] = Double.parseDouble(twoDecimalFormat.format(((double) mNormalCount[i] * 100) / (double) sumRequest[i]));
        }
        // Bars are only added when at least one site has logs in its range. Otherwise an empty
        // chart is shown.
        if (mSumRequest != 0 || mSumRequest1 != 0) {
            initStatusBarSeries(normalPercent[0], mSiteNames[0], mBarColors[0]);
            initStatusBarSeries(normalPercent[1], mSiteNames[1], mBarColors[1]);
        }
        mContainer.addView(mStatusChart);
    }

    /**
     * Builds a new two-bar chart and adds it to the given container. number selects the layout: 0
     * shows the values as milliseconds on a log axis, 1 shows mApdexScore on a 0–1 axis
     * (threeValues is ignored), and 2 shows counts on a linear axis and skips the bars when both
     * counts are 0.
     */
    public void DrawStackBarChart(RadCartesianChartView barChart, ViewGroup mContainer, int[] threeValues, int number) {
        barChart = new RadCartesianChartView(this);
        CartesianChartGrid grid = new CartesianChartGrid();
        grid.setMajorYLinesRenderMode(6);
        grid.setLineThickness(0.1f);
        grid.setLineColor(Color.WHITE);
        grid.setMajorLinesVisibility(2);
        grid.setZIndex(1);
        grid.getYStripeBrushes().clear();
        barChart.setGrid(grid);

        CategoricalAxis horizontalAxis = new CategoricalAxis();
        barChart.setHorizontalAxis(horizontalAxis);
        horizontalAxis.setLabelTextColor(Color.WHITE);
        if (number == 0) {
            drawLogarithAxis(barChart);
            initStackBarSeries(barChart, threeValues[0], mSiteNames[0], mBarColors[0], 0, 0);
            initStackBarSeries(barChart, threeValues[1], mSiteNames[1], mBarColors[1], 0, 0);

        } else if (number == 1) {
            drawLinearAxis(barChart, 0, 1, "%.1f");

            initStackBarSeries(barChart, 0, mSiteNames[0], mBarColors[0], 1, mApdexScore[0]);
            initStackBarSeries(barChart, 0, mSiteNames[1], mBarColors[1], 1, mApdexScore[1]);

        } else if (number == 2) {
            drawLinearAxis(barChart, 0, 0, "%.0f");

            if (threeValues[0] != 0 || threeValues[1] != 0) {
                initStackBarSeries(barChart, threeValues[0], mSiteNames[0], mBarColors[0], 2, 0);
                initStackBarSeries(barChart, threeValues[1], mSiteNames[1], mBarColors[1], 2, 0);
            }
        }
        mContainer.addView(barChart);
    }

    /**
     * Fixed log range of 1 to 100000 ms. Tick labels of 1000 or more use whole seconds by integer
     * division, so 10000 becomes "10s" and 100 stays "100ms".
     */
    public void drawLogarithAxis(RadCartesianChartView barChart) {
        LogarithmicAxis verticalAxis = new LogarithmicAxis();
        verticalAxis.setShowLabels(true);
        verticalAxis.setAxisType(AxisType.FIRST);
        verticalAxis.setMaximum(100000);
        verticalAxis.setMinimum(1);
        verticalAxis.setLabelValueToStringConverter(new Function<Object, String>() {
            @Override
            public String apply(Object axisTickModel) {
                if ((int) (((AxisTickModel) axisTickModel).value()) >= 1000) {
                    return ((int) (((AxisTickModel) axisTickModel).value())) / 1000 + "s";
                } else
                    return ((int) (((AxisTickModel) axisTickModel).value())) + "ms";
            }
        });
        verticalAxis.setLabelFormat("%.0fms");
        verticalAxis.setShowLine(true);
        barChart.setVerticalAxis(verticalAxis);
        verticalAxis.setLabelTextColor(Color.WHITE);
    }

    /**
     * A max of 0 leaves the upper bound to the chart. Any other max also fixes the major step at
     * 0.2, which gives five steps on the 0–1 Apdex axis.
     */
    public void drawLinearAxis(RadCartesianChartView barChart, int min, int max, String format) {
        LinearAxis verticalAxis = new LinearAxis();
        verticalAxis.setShowLabels(true);
        verticalAxis.setAxisType(AxisType.FIRST);
        verticalAxis.setMinimum(min);
        if (max != 0) {
            verticalAxis.setMaximum(max);
            verticalAxis.setMajorStep(0.2);
        }
        verticalAxis.setLabelFormat(format);
        verticalAxis.setShowLine(true);
        verticalAxis.setAxisType(AxisType.FIRST);
        barChart.setVerticalAxis(verticalAxis);
        verticalAxis.setLabelTextColor(Color.WHITE);
    }

    /**
     * Adds one single-bar series for a site to the status chart. The bindings read the
     * "doubleValue" and "categoryName" fields of CountForStatus by name, so they must match that
     * class's field names.
     */
    public void initStatusBarSeries(double doubleValue, String siteName, int color) {
        BarSeries series = new BarSeries();
        series.setValueBinding(new FieldNameDataPointBinding("doubleValue"));
        series.setCategoryBinding(new FieldNameDataPointBinding("categoryName"));
        series.setData(getDoubleData(doubleValue, siteName));
        series.setShowLabels(true);
        series.setLabelFormat("%.1f%%");
        series.setDataPointRenderer(new CustomBarRenderer(series, new int[]{color}));
        mStatusChart.getSeries().add(series);
        series.setLabelFillColor(color);
        series.setStrokeColor(color);
    }

    /**
     * switchNum selects how the bar is bound and labelled: 0 uses the int value with an "ms"
     * label, 1 uses doubleValue with two decimals, and 2 uses the int value as a plain count. Each
     * series holds one point whose category is the site label, so the two calls place the sites
     * side by side.
     */
    public void initStackBarSeries(RadCartesianChartView barChart, int value, String siteName, int color, int switchNum, double doubleValue) {
        BarSeries series = new BarSeries();
        series.setCategoryBinding(new FieldNameDataPointBinding("categoryName"));
        switch (switchNum) {
            case 0:
                series.setValueBinding(new FieldNameDataPointBinding("value"));
                series.setData(getStackData(value, siteName));
                series.setShowLabels(true);
                series.setLabelFormat("%.0fms");
                break;
            case 1:
                series.setValueBinding(new FieldNameDataPointBinding("doubleValue"));
                series.setData(getDoubleData(doubleValue, siteName));
                series.setShowLabels(true);
                series.setLabelFormat("%.2f");
                break;
            case 2:
                series.setValueBinding(new FieldNameDataPointBinding("value"));
                series.setData(getStackData(value, siteName));
                series.setShowLabels(true);
                series.setLabelFormat("%.0f");
                break;
        }

        // The z-index of 2 draws the bars above the grid, which is set to 1.
        series.setZIndex(2);
        series.setDataPointRenderer(new CustomBarRenderer(series, new int[]{color}));
        barChart.getSeries().add(series);
        series.setLabelFillColor(color);
        series.setStrokeColor(color);
    }

    /**
     * Apdex with threshold T = apdexValue: times below T count as satisfied, times from T up to 4T
     * as tolerating, and slower ones only add to the total. The score is (satisfied + tolerating /
     * 2) / total. For example, with T = 500, the times 300, 800, 2500, 400 and 100 give 3
     * satisfied and 1 tolerating out of 5, so (3 + 0.5) / 5 = 0.70.
     */
    public void quantifyScore(int apdexValue, double[] apdexScore, int[] sumRequest, List<double[]> mValues) {
        int[] satisficing = new int[2];// 满意的
        int[] tolerating = new int[2]; // 可容忍的
        double temp = 0;
        int apdexT = apdexValue * 4;
        final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        twoDecimalFormat.setMinimumFractionDigits(2);
        twoDecimalFormat.setMaximumFractionDigits(2);
        for (int w = 0; w < mValues.size(); w++) {
            double[] value = mValues.get(w);
            // sumRequest[w] bounds the loop so the unused zero slots at the end of each array are
            // not scored.
            for (int ii = 0; ii < sumRequest[w]; ii++)
            {
                temp = value[ii];
                if (temp < apdexValue) {
                    satisficing[w]++; //满意
                } else if (temp >= apdexValue && temp < apdexT) {
                    tolerating[w]++; //可容忍的
                }
            }
            // The score is rounded to two decimals through the formatter and parsed back, so the
            // chart label and the stored value agree.
            apdexScore[w] = Double.parseDouble(twoDecimalFormat.format((satisficing[w] + (double) tolerating[w] / 2) / sumRequest[w]));
        }

    }


    /**
     * One-point data list that names the bar's category and carries an int value.
     */
    public ArrayList<CountForStatus> getStackData(int intValue, String name) {
        ArrayList<CountForStatus> data = new ArrayList<CountForStatus>();
        data.add(new CountForStatus(name, intValue));
        return data;
    }

    /**
     * Same as getStackData but carries a double, read through the "doubleValue" binding.
     */
    public ArrayList<CountForStatus> getDoubleData(double doubleValue, String name) {
        ArrayList<CountForStatus> data = new ArrayList<CountForStatus>();
        data.add(new CountForStatus(name, doubleValue));
        return data;
    }

    @Override
    public void onBackPressed() {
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

    @Override
    protected void onStop() {
        super.onStop();
    }

}
