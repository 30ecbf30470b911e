/*
 * Shows the live status and recent history of one monitored website or server. It probes the
 * target, writes a log row, and draws three charts: a response-time bar chart, a
 * normal/error/warning pie chart and a histogram of response times. Control runs from onResume to
 * initialize, which calls repaintChart and refreshSite. The probe runs on a worker thread and
 * posts message 1, so repaintChart runs on the main thread; repaintChart then posts message 2 to
 * fill the three status rows. A repeating Timer posts message 3, which reloads the stored logs and
 * refreshes the charts each time the interval has elapsed.
 */
package com.telmelio.servermonitor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.fragment.MonitoringFragment;
import com.telmelio.servermonitor.fragment.TextViewMultilineEllipse;
import com.telmelio.servermonitor.provider.ContactInfo;
import com.telmelio.servermonitor.provider.ContactStatusAdapter;
import com.telmelio.servermonitor.provider.DataBaseAdapter;
import com.telmelio.servermonitor.provider.LogInfo;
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
import com.rey.material.widget.Switch;
import com.telerik.android.common.Function;
import com.telerik.android.common.ObservableCollection;
import com.telerik.android.common.Util;
import com.telerik.android.common.math.RadPoint;
import com.telerik.android.common.math.RadRect;
import com.telerik.widget.chart.engine.axes.AxisTickModel;
import com.telerik.widget.chart.engine.axes.AxisType;
import com.telerik.widget.chart.engine.axes.MajorTickModel;
import com.telerik.widget.chart.engine.axes.common.TimeInterval;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;
import com.telerik.widget.chart.visualization.behaviors.ChartPanAndZoomBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.CartesianChartGrid;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CategoricalAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.DateTimeContinuousAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.CartesianSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.pointrenderers.BarPointRenderer;
import com.telerik.widget.chart.visualization.pieChart.PieSeries;
import com.telerik.widget.chart.visualization.pieChart.PieSeriesLabelRenderer;
import com.telerik.widget.chart.visualization.pieChart.RadPieChartView;
import com.telerik.widget.chart.visualization.pieChart.SliceStyle;
import com.telerik.widget.palettes.ChartPalette;
import com.telerik.widget.palettes.PaletteEntry;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both banner listener interfaces are handled only by logging. The lint suppression covers the
 * anonymous Handler created in onCreate.
 */
@SuppressLint("HandlerLeak")
public class StatusActivity extends AppCompatActivity implements MoPubView.BannerAdListener, CustomEventBanner.CustomEventBannerListener {
	/**
	 * Static, so the timer and task are not tied to one instance. Every exit path in this class
	 * cancels and nulls both, and each onCreate replaces them with a fresh pair.
	 */
	private static Timer countDownTimer;
	private static TimerTask countDownTask;
	private Button mRefresh;
	private TextViewMultilineEllipse mStatusText;
	private TextViewMultilineEllipse mPreviousStatusText, mErrorStatusText;
	private TextView mSiteAddress, mLastTimeText, mPreviousTimeText, mErrorTimeText;
	private ListView mContactListView;
	private GridView mContactGridView;

	private LinearLayout statusView;
	private ContactStatusAdapter mContactAdapter;
	private TextView mcontactsTextView;
	/**
	 * status_char_data is the chart period in hours (default 24), and waring_out_time is the
	 * connection timeout in ms (default 30000). repaintChart rereads both from preferences, and
	 * DrawAxis switches on the period.
	 */
	private int status_char_data,waring_out_time;
	private Handler mHandler;
	private ServerMonitor mServerMonitor;

	private SharedPreferences mPreferences;
	/**
	 * Start time in ms of the current probe, set before the probe call; a timed refresh sets it
	 * to the newest stored log's time instead. Handler case 2 also uses it as the key to look up
	 * that log row.
	 */
	private long mBefore;
	/**
	 * Elapsed ms of the latest probe, written on the worker thread. The log scan in repaintChart
	 * then sets it to the request time of the last row it reads, before message 2 displays it.
	 */
	private int mReturnTime;
	/**
	 * Result code of the latest probe. For websites it is checked against the site's status list,
	 * and 0 is shown as not found. For port checks it is 1000 or 1001, formatted as normal or
	 * error respectively.
	 */
	private int mStatus;

	/**
	 * Refresh interval in ms: the stored value in seconds (default 300) times 1000, so 300000 by
	 * default.
	 */
	private long mInteval;
	/**
	 * Wall-clock deadline of the next timed refresh. Message 3 acts only once the deadline has
	 * passed, and then pushes it one interval further.
	 */
	private long countDownTime;
	/**
	 * Reconnect attempts read from preferences (default 0). The value is passed to the probe and
	 * recorded in the log row.
	 */
	private int mReTry;

	private Switch mSwitch;

	/**
	 * Texts for the current, previous and last-error rows. Handler case 2 fills them, writes them
	 * to the views and resets them to empty.
	 */
	private String statusString = "";
	private String laststatusStirng = "";
	private String errorstatusStirng = "";
	/**
	 * Time labels for the same three rows. repaintChart sets them from the formatted log times,
	 * and handler case 2 clears them after displaying them.
	 */
	private String LastTimeTextString ;
	private String PreviousTimeTextString;
	private String ErrorTimeTextString;
	/**
	 * True when the second-to-last log row was normal, false when it was an error. It selects the
	 * normal or error format for the previous row.
	 */
	private Boolean errorOrNormal = true;
	/**
	 * These four fields hold the request time and status code of two rows from the log scan: the
	 * previous row (mLaststatusValue, mLastStatus) and the most recent error row
	 * (mErrorStatusValue, mErrorStatus).
	 */
	private int mLaststatusValue;
	private int mLastStatus;
	private int mErrorStatusValue;
	private int mErrorStatus;
	private int mSiteId;
	private SiteInfo mSiteInfo;
	/**
	 * Stays false until the first probe finishes. While it is false, handler case 2 shows the
	 * refreshing text instead of a result.
	 */
	private boolean mIsConected = false;
	/**
	 * Slot 0 is the current row, slot 1 the previous row and slot 2 the last error row. When a
	 * slot's mIsError flag is set, handler case 2 shows that slot's detail string in red in the
	 * row, then clears the flag. Tapping a row opens its detail in a dialog.
	 */
	private String[] mErrorDetailsString = new String[3];
	private boolean[] mIsError = new boolean[3];
	private boolean mPrecheckMark;// 报警编辑提醒画面

	private RadCartesianChartView mChartView = null;
	private RadCartesianChartView mChartViewCount = null;
	private RadPieChartView mPiechartView = null;

	/**
	 * Counts of normal, error and warning rows from the last log scan. They are the three pie
	 * values, always listed in that order.
	 */
	private int norSize,errorSize,waringSize;
	/**
	 * Per-row request times, indexed like the log cursor. A row's time is stored only in the array
	 * for its category and is zero in the other two.
	 */
	private double[] errorTime;
	private double[] norTime;
	private double[] waringTime;
	/**
	 * Bucket limits in ms for the histogram, parsed from the TimeSubsection preference. The
	 * defaults are 1000, 10000 and 30000.
	 */
	private int[] timeSub = new int[3];
	/**
	 * Largest normal or error request time found in the last log scan.
	 */
	private double MaxTime;
	/**
	 * Time axis of the response chart. refreshSiteUI reads its maximum to decide when the time
	 * window must move forward.
	 */
	private DateTimeContinuousAxis horizontalAxis;
	/**
	 * True forces InitChart and InitChartCount to build new chart views and series. False lets
	 * repaintChart put new data into the existing series instead. initialize sets it; refreshSite
	 * and refreshSiteUI clear it.
	 */
	boolean Isrepaint = true;
	private String[] mTimeSubsection;
	private MoPubView moPubView;
	private GoogleApiClient client;
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static StatusActivity sStatusActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("StatusActivity onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status);

		// All settings come from this one private preferences file, which repaintChart also reads.
		mPreferences = this.getSharedPreferences("com.telmelio.servermonitor", Context.MODE_PRIVATE);
		mInteval = mPreferences.getInt("request_status_interval_data", 5*60) * 1000;
		// The first deadline is one full interval away, so the timer's immediate tick at delay 0
		// does not trigger a refresh.
		countDownTime = System.currentTimeMillis() + mInteval;

		// Ticks run on the Timer's own thread, so each tick only posts message 3. The UI work then
		// happens in the handler on the main thread.
		countDownTimer= new Timer();
		countDownTask = new TimerTask() {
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
		countDownTimer.schedule(countDownTask, 0, mInteval);
		// Clears the three detail slots and their flags before any message can read them.
		initErrorArray();
		sStatusActivity = StatusActivity.this;

		// Load Banner
		ApplicationInfo ai = null;
		// Reads the manifest meta-data, which holds the banner ad unit ids used below.
		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Tablets use the tablet banner view with its unit id. Phones use the other banner view
		// and hide the tablet view.
		if (PublicFunction.isTablet(this))
		{
			Log.i("This is a Tablet");
			moPubView = (MoPubView) findViewById(R.id.adview_tablet);
			moPubView.setAdUnitId(ai.metaData.getString("AdUnitId_Tablet"));
		}
		else
		{
			Log.i("This is a Phone");
			moPubView = (MoPubView) findViewById(R.id.adview);
			moPubView.setAdUnitId(ai.metaData.getString("AdUnitId"));
			MoPubView adView = (MoPubView) findViewById(R.id.adview_tablet);
			adView.setVisibility(View.GONE);
		}
		moPubView.loadAd();
		moPubView.setBannerAdListener(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		// The Application object owns the shared database adapter (mDateBaseAdapter) used by every
		// query here. The activity also registers itself with it.
		mServerMonitor = (ServerMonitor) getApplicationContext();
		mServerMonitor.addActivity(this);

		//Set the default time subsection
		mTimeSubsection = new String[]{"1000","10000","30000"};
		// The limits are stored in Arrays.toString form, here "[1000, 10000, 30000]". repaintChart
		// parses this back by stripping the brackets and splitting on comma-space. The value is
		// rewritten on every create.
		String str = Arrays.toString(mTimeSubsection);
		SharedPreferences.Editor Preferences = mPreferences.edit();
		Preferences.putString("TimeSubsection",str);
		Preferences.commit();

		// Site id sent by the caller, or -1 when absent. PrecheckMark switches the screen into the
		// alert-editing preview that findView sets up.
		mSiteId = getIntent().getIntExtra("intent_site_id", -1);
		mPrecheckMark = getIntent().getBooleanExtra("PrecheckMark", false);//報警編輯提醒畫面

		sStatusActivity = StatusActivity.this;

		//Initialization components and layout
		findView();
		// Must run after findView, because it attaches adapters and listeners to the views found
		// there.
		setListener();

		// Created on the main thread. Message 1 repaints the charts, message 2 writes the status
		// rows and message 3 is the timer tick. The timer thread and worker threads reach the UI
		// only through these messages.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					repaintChart();
					break;
				case 2:
					// Builds the current, previous and error row texts. Example: a website whose
					// status list is 200/301 answers 200 in 350 ms, so normal_website_status is
					// formatted with "200" and 350.
					String statusString4digit = String.valueOf(mStatus);
					boolean isNormal = isNonmal(mStatus, mSiteInfo) || mStatus == 1000;
					// Servers use the ping formats, which take only a time and no status code.
					if (mSiteInfo.isIs_server() == true){
						if (isNormal){
							statusString = String.format(getString(R.string.normal_ping_status), mReturnTime);
						}else{
							statusString = String.format(getString(R.string.error_ping_status), mReturnTime);
						}
						if (errorOrNormal){
							laststatusStirng = String.format(getString(R.string.normal_ping_status), mLaststatusValue);
						}else{
							laststatusStirng = String.format(getString(R.string.error_ping_status), mLaststatusValue);
						}
						errorstatusStirng = String.format(getString(R.string.error_ping_status), mErrorStatusValue);
						if (mStatus == 0){
						}
					}else{
						if (isNormal){
							statusString = String.format(getString(R.string.normal_website_status), statusString4digit, mReturnTime);
						}else{
							statusString = String.format(getString(R.string.error_website_status), statusString4digit, mReturnTime);
						}
						// errorOrNormal, set by the log scan, picks the format for the previous
						// row.
						if (errorOrNormal){
							laststatusStirng = String.format(getString(R.string.normal_website_status), mLastStatus, mLaststatusValue);
						}else{
							laststatusStirng = String.format(getString(R.string.error_website_status), mLastStatus, mLaststatusValue);
						}
						errorstatusStirng = String.format(getString(R.string.error_website_status), mErrorStatus, mErrorStatusValue);
						// For websites, status 0 replaces the text with the not-found message and
						// blanks the time label.
						if (mStatus == 0){
							statusString = getString(R.string.cant_find);
							mLastTimeText.setText("");
						}
					}
					//Server Port
					if (mStatus >= 1000){
						// Port checks return 1000 or 1001. These codes override the texts chosen
						// above with the server format and the configured port, for both the
						// current and previous rows. The error row takes the port text computed
						// last.
						String port = statusString4digit;
						switch (mStatus) {
							case 1000:
								port = mSiteInfo.getServer_port() + "";
								statusString = String.format(getString(R.string.normal_server_status), port, mReturnTime);
								break;
							case 1001:
								port = " " + mSiteInfo.getServer_port();
								statusString = String.format(getString(R.string.error_server_status), port, mReturnTime);
								laststatusStirng = String.format(getString(R.string.error_server_status), port, mLaststatusValue);
								break;
						}
						switch (mLastStatus) {
							case 1000:
								port = mSiteInfo.getServer_port() + "";
								laststatusStirng = String.format(getString(R.string.normal_server_status), port, mLaststatusValue);
								break;
							case 1001:
								port = " " + mSiteInfo.getServer_port();
								laststatusStirng = String.format(getString(R.string.error_server_status), port, mLaststatusValue);
								break;
						}
						errorstatusStirng = String.format(getString(R.string.error_server_status), port, mErrorStatusValue);
					}
					// For a failed probe, this looks up the log row written at mBefore. Its column
					// 6 is appended to the current text, and the combined text is kept as the slot
					// 0 detail.
					if (isNormal == false || mStatus == 1001){
						Cursor logCursor = mServerMonitor.mDateBaseAdapter.getLogByTime(mBefore);
						if (logCursor.moveToFirst() == true){
							mIsError[0] = true;
							statusString += "\n" + logCursor.getString(6);
							mErrorDetailsString[0] = statusString;
							logCursor.close();
						}
					}
					// Until the first probe returns, the current row reads as refreshing and has
					// no time.
					if (mIsConected == false){
						statusString = getString(R.string.refreshing);
						LastTimeTextString = "";
					}
					mLastTimeText.setText(LastTimeTextString);
					mPreviousTimeText.setText(PreviousTimeTextString);
					mErrorTimeText.setText(ErrorTimeTextString);
					// Each flagged slot turns its row red, shows the stored detail and clears the
					// flag, so a detail appears once per repaint. Unflagged slots 0 and 1 lose
					// their detail. Slot 2 keeps its last detail.
					if (mIsError[0] == true){
						mStatusText.setTextColor(ContextCompat.getColor(getApplicationContext(),  R.color.errorDetailMessage));
						statusString = mErrorDetailsString[0];
						mIsError[0] = false;
					}else {
						mErrorDetailsString[0] = "";
					}
					if (mIsError[1] == true){
						mPreviousStatusText.setTextColor(ContextCompat.getColor(getApplicationContext(),  R.color.errorDetailMessage));
						laststatusStirng = mErrorDetailsString[1];
						mIsError[1] = false;
					}else {
						mErrorDetailsString[1] = "";
					}
					if (mIsError[2] == true){
						mErrorStatusText.setTextColor(ContextCompat.getColor(getApplicationContext(),  R.color.errorDetailMessage));
						errorstatusStirng = mErrorDetailsString[2];
						mIsError[2] = false;
					}
					mStatusText.setText(statusString);
					mPreviousStatusText.setText(laststatusStirng);
					mErrorStatusText.setText(errorstatusStirng);
					// Reset so the next round starts from empty strings.
					statusString = "";
					laststatusStirng = "";
					errorstatusStirng = "";
					LastTimeTextString = "";
					PreviousTimeTextString = "";
					ErrorTimeTextString = "";

					break;
				
				// Timer tick: refreshes only once the deadline has passed, then sets the next
				// deadline one interval ahead.
				case 3:
					if ((countDownTime - System.currentTimeMillis()) <= 0) {
						countDownTime = System.currentTimeMillis() + mInteval;
						refreshSiteUI();
					}
					break;

				}

				super.handleMessage(msg);
			};
		};

	}

	/**
	 * Fills the three detail slots with empty strings and clears all flags. Handler case 2 and the
	 * tap listeners then start from a no-detail state.
	 */
	private void initErrorArray() {
		for (int i=0; i<mErrorDetailsString.length; i++){
			mErrorDetailsString[i] = "";
		}
		for (int i=0; i<mIsError.length; i++){
			mIsError[i] = false;
		}

	}

	/**
	 * Checks whether a status code appears in the site's slash-separated list of accepted codes,
	 * by exact string match. Example: with "200/301", 301 gives true and 404 gives false. Callers
	 * override codes 1000 and 1001 afterwards.
	 */
	private static boolean isNonmal(int status, SiteInfo siteInfo) {
		String statussplit = siteInfo.getStatus_codes();
		String []questus = statussplit.split("/");

		List<String> tmpList = Arrays.asList(questus);
		boolean tag = tmpList.contains(String.valueOf(status));
		return tag;
	}

	/**
	 * Looks up every view used later and configures the three status rows. Only one contact view
	 * exists per orientation: the list in portrait, the grid in landscape.
	 */
	private void findView() {
		mContactAdapter = new ContactStatusAdapter(this);
		statusView = (LinearLayout)findViewById(R.id.status_diagram);
		mRefresh = (Button)findViewById(R.id.status_refresh);
		mSwitch = (Switch)findViewById(R.id.switch_start_monitoring);
		mLastTimeText = (TextView)findViewById(R.id.last_time);
		mPreviousTimeText = (TextView)findViewById(R.id.previous_time);
		mErrorTimeText = (TextView)findViewById(R.id.error_time);
		mStatusText = (TextViewMultilineEllipse)findViewById(R.id.status_request_time);
		mStatusText.setRightAlignEllipsizeMoreString(true);
		mPreviousStatusText = (TextViewMultilineEllipse)findViewById(R.id.status_lastrequest_time);
		mPreviousStatusText.setRightAlignEllipsizeMoreString(true);
		mErrorStatusText = (TextViewMultilineEllipse)findViewById(R.id.status_error_time);
		mErrorStatusText.setRightAlignEllipsizeMoreString(true);
		mSiteAddress = (TextView)findViewById(R.id.status_site_url);
		mcontactsTextView = (TextView)findViewById(R.id.contacts_textview);
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mContactListView = (ListView) findViewById(R.id.site_conteact);
		}
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mContactGridView = (GridView) findViewById(R.id.site_conteact_land);
		}
		//報警編輯提醒畫面 start
		if(mPrecheckMark){
			mSwitch.setVisibility(View.GONE);
			 // 報警編輯提醒畫面,非當前站點狀態數據相關 UI不顯示，不操作
			 mcontactsTextView.setVisibility(View.GONE);
			 if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				 mContactListView.setVisibility(View.GONE);
			 }
			 if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				 mContactGridView.setVisibility(View.GONE);
			 }
			 //顯示提示框 報警編輯提醒畫面 start
			 View contentView = LayoutInflater.from(this).inflate(R.layout.precheck_explanation_layout,null);
			 LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.precheck_explanation);
			 mLinearLayout.addView(contentView);
			 //顯示提示框 報警編輯提醒畫面 end
		}
		//報警編輯提醒畫面 end
		mStatusText.setEllipsis("\t\t");
		// All three rows get the same setup: at most two lines, a tab-pair ellipsis with no "more"
		// text, and 10 px padding. This truncates the long log details that can replace a row's
		// text.
		mStatusText.setEllipsisMore("");
		mStatusText.setMaxLines(2);
		mStatusText.setPadding(10, 10, 10, 10);
		mStatusText.setVisibility(View.VISIBLE);

	    mPreviousStatusText.setVisibility(View.VISIBLE);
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
	}
	
	/**
	 * Returns 12 dp converted to pixels by PublicFunction.dip2px. Callers pass this value to
	 * setTextSize on the three rows.
	 */
	private int setCollapseTextSize(){
		DisplayMetrics dm = new DisplayMetrics();     
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int textSizeType;
		
		if (dm.widthPixels < 320 && dm.heightPixels >= 320) {
		}
		if (dm.widthPixels < 400 && dm.heightPixels >= 400) {
		}
		if (dm.widthPixels < 800 && dm.heightPixels >= 800) {
		}
		textSizeType = PublicFunction.dip2px(this, 12);
		return textSizeType;
	}

	/**
	 * Binds the contact adapter to the view for the current orientation, then attaches the user
	 * controls.
	 */
	private void setListener() {
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mContactListView.setAdapter(mContactAdapter);
			}
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mContactGridView.setAdapter(mContactAdapter);
			}
		// Writes is_monitoring as 1 or 0 directly to the site row whenever the switch changes
		// state.
		mSwitch.setOnCheckedChangeListener(new com.rey.material.widget.Switch.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(Switch view, boolean checked) {
				int isOpen = 0;
				if (mSwitch.isChecked() == true) {
					isOpen = 1;
				} else {
					isOpen = 0;
				}
				mServerMonitor.mDateBaseAdapter.updateSite(
						mSiteId,
						new String[] { "is_monitoring" },
						new int[] { isOpen });
			}
		});
		// A manual refresh starts only when IsInternet reports a network; otherwise the tap does
		// nothing.
		mRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (IsInternet.checkNetwork(StatusActivity.this)) {
					refreshSite();
				}
			}
		});
		
		// Tapping the current row shows its stored error detail in a dialog with only an OK
		// button. The previous and error rows below do the same with slots 1 and 2.
		mStatusText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mErrorDetailsString[0]!= ""){
					AlertDialog.Builder builder = new AlertDialog.Builder(StatusActivity.this);
					DialogInterface.OnClickListener dialog = new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};
					builder.setMessage(mErrorDetailsString[0])
						.setPositiveButton("ok", dialog);
					builder.show();
				}
			}
		});
		
		mPreviousStatusText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mErrorDetailsString[1]!= ""){
					AlertDialog.Builder builder = new AlertDialog.Builder(StatusActivity.this);
					DialogInterface.OnClickListener dialog = new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};
					builder.setMessage(mErrorDetailsString[1])
						.setPositiveButton("ok", dialog);
					builder.show();
				}
			}
		});
		
		mErrorStatusText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mErrorDetailsString[2]!= ""){
					AlertDialog.Builder builder = new AlertDialog.Builder(StatusActivity.this);
					DialogInterface.OnClickListener dialog = new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};
					builder.setMessage(mErrorDetailsString[2])
						.setPositiveButton("ok", dialog);
					builder.show();
				}
			}
		});
	}

	/**
	 * Starts a live probe. It marks the charts for in-place update, shows the refreshing text,
	 * then runs the probe on a new thread, because network calls must not block the main thread.
	 * When done, the thread posts message 1, so repaintChart reloads the logs including the row
	 * just written.
	 */
	private void refreshSite() {
		Isrepaint = false;
		int textSizeType = setCollapseTextSize();
		mErrorStatusText.setTextSize(textSizeType);
		mPreviousStatusText.setTextSize(textSizeType);
		mStatusText.setTextSize(textSizeType);
		mStatusText.setText(getString(R.string.refreshing));
		mLastTimeText.setText("");
		mReTry = mPreferences.getInt("reconnect_tries_data", 0);

		Runnable downloadRun = new Runnable() {
			public void run() {
				// The timeout defaults to 30000 ms. Servers with a port above 1 get a port test,
				// other servers get a ping, and websites get a URL test. Each test receives the
				// retries and mBefore and returns the status code.
				int connectionTimeout = mPreferences.getInt("connection_timeout_data", 30*1000);
				mBefore = System.currentTimeMillis();
				if (mSiteInfo.isIs_server() == true){
					if (mSiteInfo.getServer_port() > 1){
						mStatus = ServerPing.testPort(mSiteInfo.getSite_address(), mSiteInfo.getServer_port(), connectionTimeout, mReTry, mServerMonitor, mBefore);
						mIsConected = true;
					}else {
						mStatus = ServerPing.pingHost(mSiteInfo.getSite_address(), connectionTimeout, mReTry, mServerMonitor, mBefore);
						mIsConected = true;
					}
				}else {
					mStatus = HttpConnect.TestUrl(mSiteInfo.getSite_address(), connectionTimeout, mReTry, mServerMonitor, mBefore);
					mIsConected = true;
				}
				// The elapsed time covers the whole probe, including retries. Example: mBefore
				// 10000 and completion at 10450 give 450 ms.
				mReturnTime = (int) (System.currentTimeMillis() - mBefore);
					// The same object passed to setLog is checked afterwards. A non-empty log
					// record becomes the current row's detail.
					LogInfo logInfo = new LogInfo(0, mSiteInfo.getId(), String.valueOf(mStatus), mReturnTime, mReTry, mBefore, "",
							0, "");
					PublicFunction.setLog(mServerMonitor, mBefore, logInfo);
					if (!logInfo.getLog_record().equals("")) {
						mIsError[0] = true;
						mErrorDetailsString[0] = logInfo.getLog_record();
					}

				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			  }
			};
			new Thread(downloadRun).start();
	}

	/**
	 * Timed refresh run from message 3. It writes no log: on a worker thread it points mBefore at
	 * the site's newest stored log and takes refreshSite's message-1 path, keeping the status from
	 * the last probe. It also updates all three pie series with the current counts and moves the
	 * time window forward when it nears its end.
	 */
	private void refreshSiteUI() {
		mBefore = System.currentTimeMillis();
		Isrepaint = false;
		int textSizeType = setCollapseTextSize();
		mErrorStatusText.setTextSize(textSizeType);
		mPreviousStatusText.setTextSize(textSizeType);
		mStatusText.setTextSize(textSizeType);
		mStatusText.setText(getString(R.string.refreshing));
		mLastTimeText.setText("");
		mReTry = mPreferences.getInt("reconnect_tries_data", 0);

		Runnable downloadRun = new Runnable() {
			public void run() {
				Cursor logCursor = mServerMonitor.mDateBaseAdapter.getLogBySiteId(mSiteInfo.getId());
				if (logCursor.moveToFirst() == true){
					mBefore = new LogInfo(logCursor).getCreate_time();
				}
				logCursor.close();

				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		};
		new Thread(downloadRun).start();

		// The same three counts go to every pie series, matching how Services fills them.
		List<Integer> list = new ArrayList<Integer>();
		list.add(norSize);
		list.add(errorSize);
		list.add(waringSize);
		PieSeries pieSeries = (PieSeries)mPiechartView.getSeries().get(0);
		pieSeries.setData(list);
		PieSeries pieSeries2 = (PieSeries)mPiechartView.getSeries().get(1);
		pieSeries2.setData(list);
		PieSeries pieSeries3 = (PieSeries)mPiechartView.getSeries().get(2);
		pieSeries3.setData(list);
		// DrawAxis sets the maximum to two hours after the current hour, at minute 0. Once 30
		// minutes or less remain, the axis is redrawn and the chart panned to its right end.
		// Example: drawn at 14:20 the maximum is 16:00, so the redraw happens from 15:30 and moves
		// the maximum to 17:00.
		if(horizontalAxis.getMaximum().getTimeInMillis()-System.currentTimeMillis()<=30*60*1000){
			DrawAxis();
			mChartView.setPanOffset(-mChartView.getZoomWidth() * mChartView.getWidth(), 0);
		}
	}

	/**
	 * Reloads the site's logs for the chart period and classifies each row. It fills the row texts
	 * through message 2, then builds or updates the three charts. When updating in place, the
	 * series order must match what Services and ServicesCount added: normal, error, warning, then
	 * five count bars.
	 */
	@SuppressLint("SimpleDateFormat")
	private void repaintChart(){
		norSize = 0;errorSize = 0;waringSize = 0;
		SharedPreferences DataPref = getSharedPreferences("com.telmelio.servermonitor", Context.MODE_PRIVATE);
		status_char_data = DataPref.getInt("status_chart_display_period_data", 24);
		waring_out_time = DataPref.getInt("connection_timeout_data", 30*1000);
		// The period in ms. Example: 24 hours gives 86,400,000 ms, so only logs created in the
		// last day are read.
		long Displaytime = status_char_data*60*60*1000L;
		//Get Log
		Cursor logCursor2 = mServerMonitor.mDateBaseAdapter.getLogByTime(mSiteId, System.currentTimeMillis()-Displaytime);
		mServerMonitor.mDateBaseAdapter.getAvgRequestTime(mSiteId);
		logCursor2.moveToFirst();
		Log.e("加载日志数目：", logCursor2.getCount()+"条");
		int pretimecount = 0;
		int errortimecount = 0;
		//Default Length
		errorTime = new double[logCursor2.getCount()];
		// Every per-row array uses the cursor count, so index time lines up across all of them in
		// the loop.
		norTime = new double[logCursor2.getCount()];
		waringTime = new double[logCursor2.getCount()];
		int[] flag = new int[logCursor2.getCount()];
		int []Status = new int[logCursor2.getCount()]; 
		Calendar []xLableStrings = new Calendar[logCursor2.getCount()];
		String []requsettime = new String[logCursor2.getCount()];
		boolean nomal;

		int date=0,day=0;
		Calendar calendar;
		DateFormat datetiemFormat = new SimpleDateFormat(TimeFormatter.DATE_FORMAT);
		DateFormat hmFormat = new SimpleDateFormat("HH:mm");
		DateFormat requesttimeFormat = new SimpleDateFormat("MMM, dd HH:mm:ss",Locale.ENGLISH);
		LogInfo logInfo;
		MaxTime = 0;
		// The cursor advances right after the row is read, so logInfo holds the row at index time
		// even when that row is skipped below.
		for (int time=0; time<logCursor2.getCount(); time++){
			calendar = Calendar.getInstance();
			logInfo = new LogInfo(logCursor2);
			logCursor2.moveToNext();
			
			Status[time] = Integer.parseInt(logInfo.getStatus_code());
			mReturnTime = logInfo.getRequest_time();
			nomal = isNonmal(Integer.parseInt(logInfo.getStatus_code()), mSiteInfo);
			// Port results override the status list: 1000 is always normal and 1001 is always an
			// error.
			if (Integer.parseInt(logInfo.getStatus_code())==1000){
				nomal = true;
			}
			if (Integer.parseInt(logInfo.getStatus_code())==1001){
				nomal = false;
			}
			// Rows with zero request time are skipped. Their flag stays 0, so they join no series,
			// and their time label stays null.
			if (logInfo.getRequest_time()==0){
				continue;
			}
			//Normal
			double requesttime;
			// Normal rows at or over the connection timeout count as warnings (flag 3); the rest
			// count as normal (flag 1). Example with the default 30000: 450 ms is normal, 31000 ms
			// is a warning.
			if (nomal==true){
				requesttime = logInfo.getRequest_time();
					if(requesttime>=waring_out_time) {
						waringSize++;
						waringTime[time] = requesttime;
						flag[time] = 3;
					}else{
						norSize++;
						norTime[time] = requesttime;
						flag[time] = 1;
					}
					//Get the time of last 2nd data
					if (time == logCursor2.getCount()-2){	
						// Index count-2 is the second-to-last row, which supplies the previous
						// result shown in the second status row.
						errorOrNormal = true;
						pretimecount = time;
					}
					if (norTime[time] > MaxTime){
						MaxTime = norTime[time];
					}
			}
			//Error
			else {
				// Error rows get flag 2. errortimecount ends as the index of the last error row,
				// and that row's log text fills detail slot 2.
				errorSize++;
				errorTime[time] = logInfo.getRequest_time();
				errortimecount = time;
				flag[time] = 2;

				if (!logInfo.getLog_record().equals("")) {
					mIsError[2] = true;
					mErrorDetailsString[2] = logInfo.getLog_record();
				}

				//Get the time of last 2nd data
				if (time == logCursor2.getCount()-2){
					errorOrNormal = false;
					pretimecount = time;
					if (!logInfo.getLog_record().equals("")) {
						mIsError[1] = true;
						mErrorDetailsString[1] = logInfo.getLog_record();
					}
				}

				if (errorTime[time] > MaxTime){
					MaxTime = errorTime[time];
				}
			} 
			// The x position is the creation time moved back 30 minutes. Calendar is lenient, so
			// 14:10 becomes 13:40. The display string is formatted before the shift, so it shows
			// the real time.
			calendar.clear();
			calendar.setTimeInMillis(logInfo.getCreate_time());
			//X
			if (calendar.get(Calendar.DAY_OF_YEAR) > day){
				// The first row of each later day of the year also has its milliseconds zeroed.
				// day tracks the last day seen.
				requsettime[time] = requesttimeFormat.format(calendar.getTime());
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE)-30);
				xLableStrings[time] = calendar;
				day = calendar.get(Calendar.DAY_OF_YEAR);
			}else{
				date = calendar.get(Calendar.HOUR_OF_DAY);
				requsettime[time] = requesttimeFormat.format(calendar.getTime());
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE)-30);
				xLableStrings[time] = calendar;
			}

		}
			statusString = "";
			errorstatusStirng = "";
			laststatusStirng = "";
			//Get this time,this time the status
			if (requsettime.length >= 1){
				// The last row's time labels the current row.
				LastTimeTextString = "" + requsettime[requsettime.length-1];
			}
			// Zero also means none found. So the previous row shows only when index count-2 is at
			// least 1, which needs at least three rows; otherwise the previous row and its time
			// are hidden.
			if (pretimecount >= 1){//指定上次
				mPreviousStatusText.setVisibility(View.VISIBLE);
				mPreviousTimeText.setVisibility(View.VISIBLE);
				mLastStatus = Status[pretimecount];
				PreviousTimeTextString = "" + requsettime[pretimecount];
				if (errorOrNormal){
					mLaststatusValue = (int)norTime[pretimecount];
				} else {
					mLaststatusValue = (int)errorTime[pretimecount];
				}
			}else{
				mPreviousStatusText.setVisibility(View.GONE);
				mPreviousTimeText.setVisibility(View.GONE);
			}
			// The same rule applies to the error row: it shows only when the last error comes
			// after index 0.
			if (errortimecount > 0){
				mErrorStatusText.setVisibility(View.VISIBLE);
				mErrorTimeText.setVisibility(View.VISIBLE);
				mErrorStatusValue = (int)errorTime[errortimecount];
				mErrorStatus = Status[errortimecount];
				ErrorTimeTextString = ""+ requsettime[errortimecount];//画面元素
			}else{
				mErrorStatusText.setVisibility(View.GONE);
				mErrorTimeText.setVisibility(View.GONE);
			}
	
			//Handler 
			Message message = new Message();  
			// Posted rather than called, so the texts are written after this method returns, once
			// all the fields above are set.
			message.what = 2;  
			mHandler.sendMessage(message);  
			logCursor2.close();
					
		   //Color
			int colors[] = { 
		            Color.rgb(124,252,0), 
		            Color.RED,
		            getResources().getColor(R.color.Orange)
		        };
			// Series colors by index: normal green, error red, warning orange. The count chart
			// uses green for the four time buckets and red for the error bar.
			int colorsCount[] = { 
		            Color.rgb(124,252,0),
					Color.rgb(124,252,0),
					Color.rgb(124,252,0),
					Color.rgb(124,252,0),
		            Color.RED
		        };
		
		String[] titles = new String[3] ;
		titles[0] = getString(R.string.error);
		titles[1] = getString(R.string.normal);
		titles[2] = getString(R.string.waring);
		List<double[]> values = new ArrayList<double[]>();
		List<CountResultforStatus> resultCount;

		// Builds the chart views if needed before any series is touched. Both methods do nothing
		// unless Isrepaint is true or their view is missing.
		InitChart();
		InitChartCount();
		// The order of these adds sets the series index: 0 normal, 1 error, 2 warning. This
		// matches flag minus 1.
		values.add(norTime);
		values.add(errorTime);
		values.add(waringTime);

		// 读取对应的时间区间，给画面1、画面3使用
		String timeArr = mPreferences.getString("TimeSubsection",null);
		// Parses the stored "[1000, 10000, 30000]" form into timeSub: the brackets are stripped,
		// then the rest is split on comma-space.
		String s = timeArr.substring(1,timeArr.length()-1);

		String[] strings = s.split(", ");
		for(int i=0; i<timeSub.length; i++){
			timeSub[i] = Integer.valueOf(strings[i]);
		}
		// 依判断取总次数区间，要给画面3使用
		int [] num = new int[5];
		// Histogram buckets use normal times only. With the default limits: (0, 1000) goes to 0,
		// [1000, 10000) to 1, [10000, 30000) to 2, and 30000 and up to 3. Slot 4 holds the error
		// count. Example: 5000 ms lands in bucket 1. Warning and error rows have zero here and
		// fall in no bucket.
		for(int i=0;i<norTime.length;i++){
			if(norTime[i]>0&&norTime[i]<timeSub[0]){
				num[0]++;
			}
			if(norTime[i]>=timeSub[0]&&norTime[i]<timeSub[1]){
				num[1]++;
			}
			if(norTime[i]>=timeSub[1]&&norTime[i]<timeSub[2]){
				num[2]++;
			}
			if(norTime[i]>=timeSub[2]){
				num[3]++;
			}
			num[4] = errorSize;
		}

		//Add Graphics
		for(int i =0;i<titles.length;i++){
			// For each category, collects the (time, value) points of the rows whose flag matches.
			// It then either swaps them into the existing bar and pie series at the same index, or
			// creates new series through Services.
			List<TimeResultforStatus> result = new ArrayList<TimeResultforStatus>();
			for (int j = 0; j < values.get(i).length; j++){
				if (flag[j]-1 == i){
					result.add(new TimeResultforStatus(xLableStrings[j], values.get(i)[j]));
						}
					}
					//Series Exist,Then destroy and recreat.Else create. 
						if(Isrepaint!= true&&mChartView!=null){
							CartesianSeries series =(CartesianSeries) mChartView.getSeries().get(i);
							series.setData(result);

							List<Integer> list = new ArrayList<Integer>();
							list.add(norSize);
							list.add(errorSize);
							list.add(waringSize);
							PieSeries pieSeries = (PieSeries)mPiechartView.getSeries().get(i);
							pieSeries.setData(list);

						}else {
							if (mChartView==null){
								Isrepaint=true;
								InitChart();
							}
							Services(result,colors[i]);
						}
						result.clear();
					}
					// One single-point series per histogram slot, at category index i, so each bar
					// gets its own color.
					for (int i =0;i<num.length;i++){
						resultCount=new ArrayList<CountResultforStatus>();
						resultCount.add(new CountResultforStatus(num[i],i));
						if (Isrepaint != true && mChartViewCount != null) {
							CartesianSeries series = (CartesianSeries) mChartViewCount.getSeries().get(i);
							series.setData(resultCount);
						} else {
							if (mChartViewCount == null) {
								Isrepaint = true;
								InitChartCount();
							}
							ServicesCount(resultCount, colorsCount[i]);
						}
						resultCount.clear();
					}

				// Clean
			 RadCartesianChartView mChartView;
			 mChartView = new RadCartesianChartView(this);
			 mChartView = null;
			 errorTime = null;
			 norTime = null;
         }

	/**
	 * Repeats repaintChart's log scan, status-row update, and response-time and pie chart update.
	 * It does not fill the histogram series.
	 */
	private void repaintChartPie(){
		Log.i("22222222222222222","2222222222");
		norSize = 0;errorSize = 0;waringSize = 0;
		SharedPreferences DataPref = getSharedPreferences("com.telmelio.servermonitor", Context.MODE_PRIVATE);
		status_char_data = DataPref.getInt("status_chart_display_period_data", 24);
		waring_out_time = DataPref.getInt("connection_timeout_data", 30*1000);
		long Displaytime = status_char_data*60*60*1000L;
		//Get Log
		Cursor logCursor2 = mServerMonitor.mDateBaseAdapter.getLogByTime(mSiteId, System.currentTimeMillis()-Displaytime);
		mServerMonitor.mDateBaseAdapter.getAvgRequestTime(mSiteId);
		logCursor2.moveToFirst();
		Log.e("加载日志数目：", logCursor2.getCount()+"条");
		int pretimecount = 0;
		int errortimecount = 0;
		//Default Length
		errorTime = new double[logCursor2.getCount()];
		norTime = new double[logCursor2.getCount()];
		waringTime = new double[logCursor2.getCount()];
		int[] flag = new int[logCursor2.getCount()];
		int []Status = new int[logCursor2.getCount()];
		Calendar []xLableStrings = new Calendar[logCursor2.getCount()];
		String []requsettime = new String[logCursor2.getCount()];
		boolean nomal;

		int date=0,day=0;
		Calendar calendar;
		DateFormat datetiemFormat = new SimpleDateFormat(TimeFormatter.DATE_FORMAT);
		DateFormat hmFormat = new SimpleDateFormat("HH:mm");
		DateFormat requesttimeFormat = new SimpleDateFormat("MMM, dd HH:mm:ss",Locale.ENGLISH);
		LogInfo logInfo;
		MaxTime = 0;
		for (int time=0; time<logCursor2.getCount(); time++){
			calendar = Calendar.getInstance();
			logInfo = new LogInfo(logCursor2);
			logCursor2.moveToNext();

			Status[time] = Integer.parseInt(logInfo.getStatus_code());
			mReturnTime = logInfo.getRequest_time();
			nomal = isNonmal(Integer.parseInt(logInfo.getStatus_code()), mSiteInfo);
			if (Integer.parseInt(logInfo.getStatus_code())==1000){
				nomal = true;
			}
			if (Integer.parseInt(logInfo.getStatus_code())==1001){
				nomal = false;
			}
			if (logInfo.getRequest_time()==0){
				continue;
			}
			//Normal
			double requesttime;
			if (nomal==true){
				requesttime = logInfo.getRequest_time();
				if(requesttime>=waring_out_time) {
					waringSize++;
					waringTime[time] = requesttime;
					flag[time] = 3;
				}else{
					norSize++;
					norTime[time] = requesttime;
					flag[time] = 1;
				}
				//Get the time of last 2nd data
				if (time == logCursor2.getCount()-2){
					errorOrNormal = true;
					pretimecount = time;
				}
				if (norTime[time] > MaxTime){
					MaxTime = norTime[time];
				}
			}
			//Error
			else {
				errorSize++;
				errorTime[time] = logInfo.getRequest_time();
				errortimecount = time;
				flag[time] = 2;

				if (!logInfo.getLog_record().equals("")) {
					mIsError[2] = true;
					mErrorDetailsString[2] = logInfo.getLog_record();
				}

				//Get the time of last 2nd data
				if (time == logCursor2.getCount()-2){
					errorOrNormal = false;
					pretimecount = time;
					if (!logInfo.getLog_record().equals("")) {
						mIsError[1] = true;
						mErrorDetailsString[1] = logInfo.getLog_record();
					}
				}

				if (errorTime[time] > MaxTime){
					MaxTime = errorTime[time];
				}
			}
			calendar.clear();
			calendar.setTimeInMillis(logInfo.getCreate_time());
			//X
			if (calendar.get(Calendar.DAY_OF_YEAR) > day){
				requsettime[time] = requesttimeFormat.format(calendar.getTime());
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE)-30);
				xLableStrings[time] = calendar;
				day = calendar.get(Calendar.DAY_OF_YEAR);
			}else{
				date = calendar.get(Calendar.HOUR_OF_DAY);
				requsettime[time] = requesttimeFormat.format(calendar.getTime());
				calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE)-30);
				xLableStrings[time] = calendar;
			}

		}
		statusString = "";
		errorstatusStirng = "";
		laststatusStirng = "";
		//Get this time,this time the status
		if (requsettime.length >= 1){
			LastTimeTextString = "" + requsettime[requsettime.length-1];
		}
		if (pretimecount >= 1){//指定上次
			mPreviousStatusText.setVisibility(View.VISIBLE);
			mPreviousTimeText.setVisibility(View.VISIBLE);
			mLastStatus = Status[pretimecount];
			PreviousTimeTextString = "" + requsettime[pretimecount];
			if (errorOrNormal){
				mLaststatusValue = (int)norTime[pretimecount];
			} else {
				mLaststatusValue = (int)errorTime[pretimecount];
			}
		}else{
			mPreviousStatusText.setVisibility(View.GONE);
			mPreviousTimeText.setVisibility(View.GONE);
		}
		if (errortimecount > 0){
			mErrorStatusText.setVisibility(View.VISIBLE);
			mErrorTimeText.setVisibility(View.VISIBLE);
			mErrorStatusValue = (int)errorTime[errortimecount];
			mErrorStatus = Status[errortimecount];
			ErrorTimeTextString = ""+ requsettime[errortimecount];//画面元素
		}else{
			mErrorStatusText.setVisibility(View.GONE);
			mErrorTimeText.setVisibility(View.GONE);
		}

		//Handler
		Message message = new Message();
		message.what = 2;
		mHandler.sendMessage(message);
		logCursor2.close();

		//Color
		int colors[] = {
				Color.rgb(124,252,0),
				Color.RED,
				getResources().getColor(R.color.Orange)
		};
		String[] titles = new String[3] ;
		titles[0] = getString(R.string.error);
		titles[1] = getString(R.string.normal);
		titles[2] = getString(R.string.waring);
		List<double[]> values = new ArrayList<double[]>();

		InitChart();
		InitChartCount();
		values.add(norTime);
		values.add(errorTime);
		values.add(waringTime);
		//Add Graphics
		for(int i =0;i<titles.length;i++){
			List<TimeResultforStatus> result = new ArrayList<TimeResultforStatus>();
			for (int j = 0; j < values.get(i).length; j++){
				if (flag[j]-1 == i){
					result.add(new TimeResultforStatus(xLableStrings[j], values.get(i)[j]));
				}
			}
			//Series Exist,Then destroy and recreat.Else create.
			if(Isrepaint!= true&&mChartView!=null){
				CartesianSeries series =(CartesianSeries) mChartView.getSeries().get(i);
				series.setData(result);

				List<Integer> list = new ArrayList<Integer>();
				list.add(norSize);
				list.add(errorSize);
				list.add(waringSize);
				PieSeries pieSeries = (PieSeries)mPiechartView.getSeries().get(i);
				pieSeries.setData(list);

			}else {
				if (mChartView==null){
					Isrepaint=true;
					InitChart();
				}
				Services(result,colors[i]);
			}
			result.clear();
		}
		// Clean
		errorTime = null;
		norTime = null;
	}


	/**
	 * Builds the histogram view when a repaint is forced or none exists. It sets five palette bar
	 * entries (four green, one red), the axes from DrawCountAxis and a thin white grid, then
	 * replaces whatever the histogramCount container held. The layout listener pans the chart to
	 * its right end after each layout.
	 */
	public void InitChartCount(){
		if (Isrepaint == true || mChartViewCount == null ) {
			mChartViewCount = new RadCartesianChartView(this);
			mChartViewCount.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(View v, int left, int top,
										   int right, int bottom, int oldLeft, int oldTop,
										   int oldRight, int oldBottom) {
					mChartViewCount.setPanOffset(-mChartViewCount.getZoomWidth()
							* mChartViewCount.getWidth(), 0);

				}
			});
			ChartPalette customPaletteCount = mChartViewCount.getPalette().clone();
			PaletteEntry barEntryCount = customPaletteCount.getEntry("Bar", 0);
			barEntryCount.setFill(Color.GREEN);
			barEntryCount.setStroke(Color.GREEN);
			barEntryCount = customPaletteCount.getEntry("Bar", 1);
			barEntryCount.setFill(Color.GREEN);
			barEntryCount.setStroke(Color.GREEN);
			barEntryCount = customPaletteCount.getEntry("Bar", 2);
			barEntryCount.setFill(Color.GREEN);
			barEntryCount.setStroke(Color.GREEN);
			barEntryCount = customPaletteCount.getEntry("Bar", 3);
			barEntryCount.setFill(Color.GREEN);
			barEntryCount.setStroke(Color.GREEN);
			barEntryCount = customPaletteCount.getEntry("Bar", 4);
			barEntryCount.setFill(Color.RED);
			barEntryCount.setStroke(Color.RED);

			mChartViewCount.setPalette(customPaletteCount);

			//Draw AXIS
			DrawCountAxis();

			CartesianChartGrid gridCount = new CartesianChartGrid();
			gridCount.setMajorYLinesRenderMode(6);
			gridCount.setLineThickness(0.1f);
			gridCount.setLineColor(Color.WHITE);
			gridCount.setMajorLinesVisibility(2);
			gridCount.setStripLinesVisibility(2);
			ObservableCollection<Paint> Count = gridCount.getYStripeBrushes();
			Count.clear();
			mChartViewCount.setGrid(gridCount);
			// Put in layout
			ViewGroup rootViewCount = (ViewGroup) findViewById(R.id.histogramCount);
			if (rootViewCount.getChildAt(0) != null) {
				rootViewCount.removeAllViews();
			}
			rootViewCount.addView(mChartViewCount);
		}
	}


	/**
	 * Builds fresh response-time and pie chart views together when a repaint is forced or both are
	 * missing, then puts them into their containers. The bar chart is zoomed and pannable, and
	 * each layout pans it to the right end so the newest time is visible.
	 */
	public void InitChart(){
		if (Isrepaint == true || (mChartView == null && mPiechartView == null)) {
			ChartPanAndZoomBehavior behavior = new ChartPanAndZoomBehavior();
			mChartView = new RadCartesianChartView(this);
			mPiechartView = new RadPieChartView(this);
			mChartView.setZoom(5,1);
			behavior.setZoomMode(0);
			behavior.setPanMode(1);
			mChartView.getBehaviors().add(behavior);
			Calendar cal = Calendar.getInstance();
			mChartView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top,
                                           int right, int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    mChartView.setPanOffset(-mChartView.getZoomWidth()
                            * mChartView.getWidth(), 0);

                }
            });
			//----------Panel mChart-------------
			ChartPalette customPalette = mChartView.getPalette().clone();
			PaletteEntry barEntry = customPalette.getEntry("Bar");
			barEntry.setFill(Color.GREEN);
			barEntry.setStroke(Color.GREEN);
			barEntry = customPalette.getEntry("Bar", 1);
			barEntry.setFill(Color.RED);
			barEntry.setStroke(Color.RED);
			mChartView.setPalette(customPalette);

            //Draw AXIS
            DrawAxis();

            CartesianChartGrid grid = new CartesianChartGrid();
            grid.setMajorYLinesRenderMode(6);
            grid.setLineThickness(0.1f);
            grid.setLineColor(Color.WHITE);
            grid.setMajorLinesVisibility(2);
            grid.setStripLinesVisibility(2);
            ObservableCollection<Paint> yBrushes = grid.getYStripeBrushes();
            yBrushes.clear();
            mChartView.setGrid(grid);
            // Put in layout
            ViewGroup rootView = (ViewGroup) findViewById(R.id.histogram);
            ViewGroup pierootView = (ViewGroup) findViewById(R.id.piechart);

            // Both containers are emptied together, so old views never stay beside the new ones.
            if (rootView.getChildAt(0) != null || pierootView.getChildAt(0) != null) {
                rootView.removeAllViews();
                pierootView.removeAllViews();
            }

            rootView.addView(mChartView);
            pierootView.addView(mPiechartView);
        }
	}

	// Response time axes, depending on screen orientation
	private void DrawAxis(){
		// Builds a fresh time axis and value axis for the response chart. The window starts at the
		// next full hour minus the period in days, and ends two hours after the current hour.
		// Example at 14:20 with 24 hours: from 15:00 yesterday to 16:00 today.
		horizontalAxis = new DateTimeContinuousAxis();
		Calendar calendar1 = Calendar.getInstance();
		// Calendar is lenient: at 23:xx, hour 24 rolls over to 00:00 the next day.
		calendar1.set(Calendar.HOUR_OF_DAY,calendar1.get(Calendar.HOUR_OF_DAY)+1);
		calendar1.set(Calendar.MINUTE, 0);
		// Chart Mode Control
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Orientation and period pick the zoom and the label step. Other period values leave
            // both unchanged and the minimum at the next full hour.
            switch (status_char_data)
            {
                case 24:
                    mChartView.setZoom(1, 1);
                    calendar1.set(Calendar.DAY_OF_MONTH, calendar1.get(Calendar.DAY_OF_MONTH)-1) ;
                    horizontalAxis.setMajorStepUnit(TimeInterval.MINUTE);
                    horizontalAxis.setMajorStep(120);
                    break;
                case 48:
                    mChartView.setZoom(1, 1);
                    calendar1.set(Calendar.DAY_OF_MONTH, calendar1.get(Calendar.DAY_OF_MONTH)-2) ;
                    horizontalAxis.setMajorStepUnit(TimeInterval.MINUTE);
                    horizontalAxis.setMajorStep(120);
                    break;
                case 72:
                    mChartView.setZoom(2, 1);
                    calendar1.set(Calendar.DAY_OF_MONTH, calendar1.get(Calendar.DAY_OF_MONTH)-3) ;
                    horizontalAxis.setMajorStepUnit(TimeInterval.MINUTE);
                    horizontalAxis.setMajorStep(120);
                    break;
                case 168:
                    mChartView.setZoom(6, 1);
                    calendar1.set(Calendar.DAY_OF_MONTH, calendar1.get(Calendar.DAY_OF_MONTH)-7) ;
                    horizontalAxis.setMajorStepUnit(TimeInterval.MINUTE);
                    horizontalAxis.setMajorStep(240);

                    break;
                default:		
                    break;
            }
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, this keeps only the fullscreen bit of the window flags and clears the
            // no-limits layout flag.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            switch (status_char_data)
            {
                case 24:
                    mChartView.setZoom(2, 1);
                    calendar1.set(Calendar.DAY_OF_MONTH, calendar1.get(Calendar.DAY_OF_MONTH)-1) ;
                    horizontalAxis.setMajorStepUnit(TimeInterval.MINUTE);
                    horizontalAxis.setMajorStep(120);
                    break;
                case 48:
                    mChartView.setZoom(2, 1);
                    calendar1.set(Calendar.DAY_OF_MONTH, calendar1.get(Calendar.DAY_OF_MONTH)-2) ;
                    horizontalAxis.setMajorStepUnit(TimeInterval.MINUTE);
                    horizontalAxis.setMajorStep(120);
                    break;
                case 72:
                    mChartView.setZoom(3, 1);
                    calendar1.set(Calendar.DAY_OF_MONTH, calendar1.get(Calendar.DAY_OF_MONTH)-3) ;
                    horizontalAxis.setMajorStepUnit(TimeInterval.MINUTE);
                    horizontalAxis.setMajorStep(120);
                    break;
                case 168:
                    mChartView.setZoom(7, 1);
                    calendar1.set(Calendar.DAY_OF_MONTH, calendar1.get(Calendar.DAY_OF_MONTH)-7) ;
                    horizontalAxis.setMajorStepUnit(TimeInterval.MINUTE);
                    horizontalAxis.setMajorStep(240);
                    break;
                default:
                    break;
            }
        }
		horizontalAxis.setMinimum(calendar1);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.set(Calendar.HOUR_OF_DAY, calendar2.get(Calendar.HOUR_OF_DAY) + 2);
		calendar2.set(Calendar.MINUTE, 0);
		horizontalAxis.setMaximum(calendar2);

		// Ticks at midnight show the date as MM-dd; all other ticks show the time as HH:mm.
		horizontalAxis.setLabelValueToStringConverter(new Function<Object, String>() {
			@Override
			public String apply(Object o) {
				SimpleDateFormat datetiemFormat = new SimpleDateFormat("HH:mm");
				SimpleDateFormat sdFormat = new SimpleDateFormat("MM-dd");
				String time = datetiemFormat.format(((MajorTickModel) o).value());
				if(time.equals("00:00")){
					time=sdFormat.format(((MajorTickModel) o).value());
				}else {
					time=datetiemFormat.format(((MajorTickModel) o).value());
				}
				return time;
			}

		});
        mChartView.setHorizontalAxis(horizontalAxis);
		horizontalAxis.setLabelTextColor(Color.WHITE);
        horizontalAxis.setLabelInterval(4);
		horizontalAxis.setShowLabels(true);

        LinearAxis verticalAxis = new LinearAxis();
		verticalAxis.setShowLabels(true);
		verticalAxis.setAxisType(AxisType.FIRST);
		// Maps axis values to labels by range. Up to 100 reads as ms. From 100 to 200 it reads
		// (v-100)×10 ms. From 200 to 300 it reads (v-200)×100 ms in whole seconds, and each later
		// range scales by ten more. Example: 150 gives 500ms, and 250 gives 5000 ms shown as 5s.
		// The int cast happens before the multiply, so fractions drop first.
		verticalAxis.setLabelValueToStringConverter(new Function<Object, String>() {
			@Override
			public String apply(Object o) {
				double val = ((AxisTickModel) o).value();
				String s = null;
				if(val <=100){
					s = (int) val + "ms";
				}else if(val>100 && val <=200){
					int value = (int) (val-100)*10;
					s=value + "ms";
				}else if(val>200 && val <=300){
					int value = (int) (val-200)*100;
					s=value/1000 + "s";
				}else if(val>300 && val <=400){
					int value = (int) (val-300)*1000;
					s=value/1000 + "s";
				}else if(val>400 && val <=500){
					int value = (int) (val-400)*10000;
					s=value/1000 + "s";
				}else {
					int value = (int) (val-500)*100000;
					s=value/1000 + "s";
				}

				return s ;
				}
		});
		verticalAxis.setLabelFormat("%.0fms");

		// Initial pan offset. The layout listener from InitChart later moves the view to the right
		// end.
		final RadPoint point = new RadPoint(100,100);
		mChartView.setPanOffset(point);
		verticalAxis.setShowLine(true);
		mChartView.setVerticalAxis(verticalAxis);
		verticalAxis.setLabelTextColor(Color.WHITE);
	}

	//---------------------------------------------------Draw mChart---------------------------------

    // Response time count axes
	private void DrawCountAxis() {
		// Builds the histogram axes, setting the categorical axis as vertical and the linear count
		// axis as horizontal, so the bars run sideways. Tick values up to 0 read timeSub[0]/1000
		// s, up to 0.2 timeSub[1], up to 0.4 timeSub[2], and up to 0.7 ">" timeSub[2]. Anything
		// above reads "error". With the defaults the labels are 1s, 10s, 30s and >30s.
		CategoricalAxis horizontalAxis = new CategoricalAxis();
		horizontalAxis.setLabelValueToStringConverter(new Function<Object, String>() {
			@Override
			public String apply(Object o) {
				double val = ((AxisTickModel) o).value();
				String s = "error";
				if(val <=0){
					s = timeSub[0]/1000 + "s";
				}else if(val>0 && val <=0.2){
					s = timeSub[1]/1000 + "s";
				}else if(val>0.2 && val <=0.4){
					s = timeSub[2]/1000 + "s";
				}else if(val>0.4 && val <=0.7){
					s= ">"+timeSub[2]/1000 + "s";
				}
				return s ;
			}
		});

		horizontalAxis.setShowLine(true);
		mChartViewCount.setVerticalAxis(horizontalAxis);
		horizontalAxis.setLabelTextColor(Color.WHITE);

		LinearAxis verticalAxis = new LinearAxis();
		verticalAxis.setShowLine(true);
		verticalAxis.setLabelFormat("%.0f");
		mChartViewCount.setHorizontalAxis(verticalAxis);
		verticalAxis.setLabelTextColor(Color.WHITE);

		RadPoint point = new RadPoint(100,100);
		mChartViewCount.setPanOffset(point);
	}

    // Adds the pie series and the response time bar series
	public void Services(List<TimeResultforStatus> monthResult,int color) {
		// Called once per category. Each call adds one pie series with the full [normal, error,
		// warning] counts and one bar series with that category's points. The pie view therefore
		// holds three identical series, indexed like the bar series.
		PieSeries pieSeries = new PieSeries();
		List<Integer> list = new ArrayList<Integer>();
		list.add(norSize);
		list.add(errorSize);
		list.add(waringSize);
		// The pie value binding uses the property name result. The bar series binds Time for the
		// category and Result for the value on each TimeResultforStatus.
		pieSeries.setValueBinding(new PropertyNameDataPointBinding("result"));
		pieSeries.setData(list);
		ChartPalette customPalette = setColor(pieSeries);
		mPiechartView.setPalette(customPalette);
		pieSeries.setShowLabels(true);
		mPiechartView.getSeries().add(pieSeries);

		BarSeries barSeries = new BarSeries();
		barSeries.setShowLabels(false);
		barSeries.setData(monthResult);
		// Replaces the label renderer set inside setColor.
		pieSeries.setLabelRenderer(new CustomLabelRenderer(pieSeries));
		pieSeries.setLabelOffset(5);
		barSeries.setCategoryBinding(new PropertyNameDataPointBinding(
				"Time"));
		barSeries.setValueBinding(new PropertyNameDataPointBinding(
				"Result"));
		barSeries.setIsVisibleInLegend(true);
		barSeries.setMaxBarWidth(0.1);
		mChartView.getSeries().add(barSeries);
		barSeries.setDataPointRenderer(new CustomBarRenderer(barSeries,new int[]{color}));

	}

	/**
	 * Sets a standard label renderer and clones the pie palette with the first two pie entries
	 * recolored. It gives the series one slice style per value, in the order of the counts list:
	 * green normal, red error, orange warning. The palette is returned for the caller to apply to
	 * the pie view.
	 */
	private ChartPalette setColor(PieSeries piSeries){
		PieSeriesLabelRenderer renderer = new PieSeriesLabelRenderer(piSeries);
		piSeries.setLabelRenderer(renderer);
		ChartPalette customPalette = mPiechartView.getPalette().clone();
		piSeries.setIsVisibleInLegend(true);
		customPalette.getEntry("Pie",0).setFill(0xff33cc00);
		customPalette.getEntry("Pie",1).setFill(0xffcc3333);
		SliceStyle SliceStyles1 = new SliceStyle();
		SliceStyles1.setFillColor(Color.GREEN);
		SliceStyles1.setStrokeColor(Color.GREEN);
		SliceStyles1.setStrokeWidth(2);
		SliceStyles1.setArcColor(Color.GREEN);
		SliceStyles1.setArcWidth(2);
		SliceStyle SliceStyles2 = new SliceStyle();
		SliceStyles2.setFillColor(Color.RED);
		SliceStyles2.setStrokeColor(Color.RED);
		SliceStyles2.setStrokeWidth(2);
		SliceStyles2.setArcColor(Color.RED);
		SliceStyles2.setArcWidth(2);
		SliceStyle SliceStyles3 = new SliceStyle();
		SliceStyles3.setFillColor(getResources().getColor(R.color.Orange));
		SliceStyles3.setStrokeColor(getResources().getColor(R.color.Orange));
		SliceStyles3.setStrokeWidth(2);
		SliceStyles3.setArcColor(getResources().getColor(R.color.Orange));
		SliceStyles3.setArcWidth(2);
		List<SliceStyle> list = new ArrayList<>();
		list.add(SliceStyles1);
		list.add(SliceStyles2);
		list.add(SliceStyles3);
		piSeries.setSliceStyles(list);
			return customPalette;
	}

	// Adds a bar series to the response time count chart
	public void ServicesCount(List<CountResultforStatus> countResult,int color){
		// Adds one histogram bar series, bound to the TimeLog and Count properties of each
		// CountResultforStatus and filled with the given color.
		BarSeries barSeriesCount = new BarSeries();
		//Data
		barSeriesCount.setCategoryBinding(new PropertyNameDataPointBinding(
                "TimeLog"));
        barSeriesCount.setValueBinding(new PropertyNameDataPointBinding(
                "Count"));
		barSeriesCount.setData(countResult);
        barSeriesCount.setIsVisibleInLegend(true);
        barSeriesCount.setMaxBarWidth(0.1);
        mChartViewCount.getSeries().add(barSeriesCount);
        barSeriesCount.setFillColor(color);
	}

	//	---------------------------------------------------Draw mChartEnd-----------------------
	private void contactChangedRefresh() {
		// Rebuilds the contact list from the database. Each cursor is read from its first row into
		// one ContactInfo and then closed. The adapter is notified once at the end.
		List<Cursor> contactCursorList = mServerMonitor.
				mDateBaseAdapter.getAllContactCursorList(mSiteInfo.getId());
		mContactAdapter.clear();
		for (int i = 0; i < contactCursorList.size(); i++) {
			contactCursorList.get(i).moveToFirst();
			ContactInfo contactInfo = new ContactInfo(contactCursorList
					.get(i));
			mContactAdapter.addItem(contactInfo);
			contactCursorList.get(i).close();
		}
		mContactAdapter.notifyDataSetChanged();
	}
	
	@Override
    protected void onPause() {
        Log.i("StatusActivity onPause");
        // Ends the analytics page and session started in onResume.
        MobclickAgent.onPageEnd("StatusActivity");
    	MobclickAgent.onPause(this);
		super.onPause();
    }
	
	@Override
    protected void onStop() {
        Log.i("StatusActivity onStop");
        super.onStop();
    }

	@Override
    protected void onDestroy() {
        Log.i("StatusActivity onDestroy");
		cancelCountDown();
		// Releases the banner before the activity is destroyed; the chart fields are dropped
		// afterwards.
		moPubView.destroy();
		super.onDestroy();
		mChartView = null;
		mChartViewCount = null;
    }

	/**
	 * Stops the static refresh timer and its task.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("StatusActivity onCreateOptionsMenu");
		getMenuInflater().inflate(R.menu.status, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("StatusActivity onOptionsItemSelected");
		// Each navigation item cancels the refresh timer first, so no tick posts into this screen
		// once another screen opens.
		switch (item.getItemId()) {
		// Home also stops the monitoring fragment's static timer and task. It then finishes and
		// explicitly opens the main activity.
		case android.R.id.home:
			finish();
			if (MonitoringFragment.countDownTimer != null) {
				MonitoringFragment.countDownTimer.cancel();
				MonitoringFragment.countDownTimer = null;
			}
			if (MonitoringFragment.countDownTask != null) {
				MonitoringFragment.countDownTask.cancel();
				MonitoringFragment.countDownTask = null;
			}
			cancelCountDown();
			Intent intentSave = new Intent(this, ServerMonitorActivity.class);
			startActivity(intentSave);
			break;
		// Opens the server or website editor according to the site type, passing the site id and
		// the preview flag.
		case R.id.menu_status_edit:
			Class<?> edit;
			if (mSiteInfo.isIs_server() == true) {
				edit = EditServerActivity.class;
			} else {
				edit = EditWebsiteActivity.class;
			}
			cancelCountDown();
			Intent statusiIntent = new Intent(this, edit);
			Bundle bundle = new Bundle();
			bundle.putLong("intent_site_id", mSiteInfo.getId());
			bundle.putBoolean("PrecheckMark",mPrecheckMark);//報警編輯提醒圖面
			statusiIntent.putExtras(bundle);
			startActivity(statusiIntent);
			break;
		case R.id.menu_status_ping:
			cancelCountDown();
			// Opens JumpActivity for this site, with SortTool set to 0.
			Intent intent = new Intent();
			intent.putExtra("pingsiteid", mSiteInfo.getId());
			intent.putExtra("SortTool", 0);
			intent.setClass(this, JumpActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_status_clear:
			// After confirmation, deletes the site's logs through a separately opened adapter. It
			// resets the site row with 0, the current time and "0", then repaints so the charts
			// show the empty log. Cancel does nothing.
			new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.waring_deletelog))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(
							getResources().getString(
									R.string.button_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									DataBaseAdapter mDataBaseAdapter = new DataBaseAdapter(StatusActivity.this);
									Calendar calendar = Calendar.getInstance();
									mDataBaseAdapter.open();
									mDataBaseAdapter
											.deleteLog(mSiteInfo.getId());
									mDataBaseAdapter.updateSitesById(
											mSiteInfo.getId(), 0,
											calendar.getTimeInMillis(), "0");
									mDataBaseAdapter.close();
									repaintChart();
								}
							})
					.setNegativeButton(
							getResources().getString(
									R.string.button_cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
				                                        int which) {
				                        }
				                    }).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * This override and the other lifecycle overrides that follow only log; the platform behavior
	 * is unchanged.
	 */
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
		MobclickAgent.onPageStart("StatusActivity");
		MobclickAgent.onResume(this);
        super.onResume();
		// initialize and the contact refresh run on every resume, so returning from the editor
		// reloads the site and its contacts. A missing site finishes the activity in initialize,
		// and the contact refresh is then skipped.
		initialize();
		if (isFinishing()) {
			return;
		}
		contactChangedRefresh();
 	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press stops the timed refresh for the rest of this instance. Only onCreate
		// starts a new timer.
		cancelCountDown();
		return super.onKeyDown(keyCode, event);
	}

	private void initialize() {
		// Loads the site row for the intent id and sets the icon, switch, title and address, then
		// forces a full chart rebuild. With a network it starts a live probe. Without one, all
		// three rows read network required.
		mSiteId = getIntent().getIntExtra(
				"intent_site_id", -1);

		Log.e("eeeee", "siteId-->"+mSiteId);
		Cursor siteCursor = mServerMonitor.mDateBaseAdapter.getSiteById(mSiteId);
		// A missing site row finishes the activity and ends here.
		if (siteCursor != null && siteCursor.moveToFirst()) {
			mSiteInfo = new SiteInfo(siteCursor);
			siteCursor.close();
		} else {
			Log.e("eeeee", "eeeee");
			if (siteCursor != null) {
				siteCursor.close();
			}
			finish();
			return;
		}
		if (mSiteInfo.isIs_server() == true) {
			getSupportActionBar().setIcon(R.drawable.ic_server);
		} else {
			getSupportActionBar().setIcon(R.drawable.ic_website);
		}
		mSwitch.setChecked(mSiteInfo.isIs_monitoring());
		getSupportActionBar().setTitle("#" + mSiteInfo.getId() + " - " + mSiteInfo.getSite_name());
		mSiteAddress.setText(mSiteInfo.getSite_address());
		// Must come before repaintChart, so that InitChart and InitChartCount build new views.
		Isrepaint = true;
		//Set data
		repaintChart();
		if(IsInternet.isNetworkAvalible(StatusActivity.this)){
			refreshSite();
		}else{
			int textSizeType = setCollapseTextSize();
			mPreviousStatusText.setTextSize(textSizeType);
			mPreviousStatusText.setText(getString(R.string.network_required)+"···");
			mErrorStatusText.setTextSize(textSizeType);
			mErrorStatusText.setText(getString(R.string.network_required)+"···");
			mStatusText.setTextSize(textSizeType);
			mStatusText.setText(getString(R.string.network_required)+"···");
		}
	}

	@Override
	protected void onStart() {
		Log.i("StatusActivity onStart");
		super.onStart();
	}

	@Override
	public void recreate() {
		Log.i("StatusActivity recreate");
		super.recreate();
	}

	@Override
	public void onBannerClicked(MoPubView arg0) {
		Log.i("StatusActivity BannerAdListener", "onBannerClicked");
	}

	@Override
	public void onBannerCollapsed(MoPubView arg0) {
		Log.i("StatusActivity BannerAdListener","onBannerCollapsed");
	}

	@Override
	public void onBannerExpanded(MoPubView arg0) {
		Log.i("StatusActivity BannerAdListener","onBannerExpanded");
	}

	@Override
	public void onBannerFailed(MoPubView arg0, MoPubErrorCode arg1) {
		Log.i("StatusActivity BannerAdListener","onBannerFailed");

	}

	@Override
	public void onBannerLoaded(MoPubView banner) {
		Log.e( "Banner successfully loaded.");
	}

	@Override
	public void onBannerClicked() {
		Log.i("StatusActivity CustomEventBannerListener", "onBannerClicked");
	}

	@Override
	public void onBannerCollapsed() {
		Log.i("StatusActivity CustomEventBannerListener","onBannerCollapsed");
	}


	@Override
	public void onBannerExpanded() {
		Log.i("StatusActivity CustomEventBannerListener","onBannerExpanded");
	}

	@Override
	public void onBannerFailed(MoPubErrorCode arg0) {
		Log.i("StatusActivity CustomEventBannerListener","onBannerFailed");
		
	}

	@Override
	public void onBannerLoaded(View banner) {
		Log.i("StatusActivity CustomEventBannerListener", "onBannerLoaded");
		Log.e( "Custom Banner successfully loaded.");
	}

	@Override
	public void onLeaveApplication() {
		Log.i("StatusActivity CustomEventBannerListener","onLeaveApplication");
		
	}

	@Override
	public void onBackPressed() {
		// Back only finishes; unlike the home button, it does not open the main activity.
		finish();
	}

	/**
	 * Draws each bar in a color from the given array, chosen by the point's index modulo the array
	 * length. With the single color Services passes, every bar of a series gets that color.
	 */
	public class CustomBarRenderer extends BarPointRenderer{
		int[] colors;
		public CustomBarRenderer(BarSeries pSeries,int[] colors){
			super(pSeries);
			this.colors = colors;
		}

		@Override
	    protected void renderPointCore(
	            Canvas canvas,
	            DataPoint point)
	    {
	        RadRect layoutSlot = point.getLayoutSlot();
	        // Slots with zero height or zero width are skipped, so empty values draw nothing.
	        if (layoutSlot.getHeight() != 0 && layoutSlot.getWidth() != 0)
	        {

	            BarSeries barSeries = (BarSeries)this.getSeries();
				int index = point.collectionIndex() % this.colors.length;

	            // Apply the stroke style on the bar
	            Paint strokePaint = new Paint();
	            strokePaint.setStyle(Paint.Style.STROKE);
	            strokePaint.setColor(this.colors[index]);

	            Paint fillPaint = new Paint();
	            fillPaint.setColor(this.colors[index]);

	            // Insetting each edge by half the stroke width keeps the stroke inside the slot.
	            // Example: a width of 2 moves each edge in by 1 px.
	            float width = ((BarSeries)this.getSeries()).getStrokeWidth();
	            strokePaint.setStrokeWidth(width);

	            // Render bar.
	            RectF pointRect = Util.convertToRectF(layoutSlot);

	            // Account for the width of the stroke width
	            pointRect.left += width / 2;
	            pointRect.right -= width / 2;
	            pointRect.top += width / 2;
	            pointRect.bottom -= width / 2;

	            float roundBarsRadius = barSeries.getRoundBarsRadius();
	            // The fill is drawn before the stroke, so the outline stays on top. Rounded
	            // corners are used when the series asks for them.
	            if (barSeries.getAreBarsRounded())
	            {
	                canvas.drawRoundRect(pointRect, roundBarsRadius, roundBarsRadius, fillPaint);
	                canvas.drawRoundRect(pointRect, roundBarsRadius, roundBarsRadius, strokePaint);
	            }
	            else
	            {
	                canvas.drawRect(pointRect, fillPaint);
	                canvas.drawRect(pointRect, strokePaint);
	            }
	        }
	    }
		}

}
