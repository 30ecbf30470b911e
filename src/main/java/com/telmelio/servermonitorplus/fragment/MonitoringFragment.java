/*
 * Shows every monitored site as a grid of status cards under a banner for the precheck site, and
 * keeps that grid current with a countdown that triggers a refresh each time the interval runs
 * out. Background threads read site cursors and merge them into the static StatusResult lists:
 * mData holds every site, and the error, normal, priority and category lists are filtered or
 * grouped copies of it. They then post a code to ItemClickHandler, which builds a fresh adapter on
 * the main thread for whichever list CURRENT_KIND_OF_SITE selects. The static CURRENT_KIND_OF_SITE
 * also decides which list click positions are looked up in. A manual "request all" first checks
 * the network, then the precheck site, and only then dispatches each site to an executor; the
 * progress bar advances once per finished request and reloads the grid at 100 percent. A Timer
 * posts a tick to MyHandler every second, and MyHandler compares the clock against mCountDownTime.
 */
package com.telmelio.servermonitorplus.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.AddMonitorActivity;
import com.telmelio.servermonitorplus.activity.CompareActivity;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.activity.ServerSortByManualActivity;
import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.activity.StatusActivity;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetData;
import com.telmelio.servermonitorplus.callback.IUpdateFinishListener;
import com.telmelio.servermonitorplus.entity.NotificationInfo;
import com.telmelio.servermonitorplus.provider.LogInfo;
import com.telmelio.servermonitorplus.provider.ProtocolFactory;
import com.telmelio.servermonitorplus.provider.RecyclerViewAdapter;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.provider.SiteNotification;
import com.telmelio.servermonitorplus.provider.StatusResult;
import com.telmelio.servermonitorplus.provider.UpdateStatusAbstractProtocol;
import com.telmelio.servermonitorplus.util.IsInternet;
import com.telmelio.servermonitorplus.util.PublicFunction;
import com.telmelio.servermonitorplus.util.PublicSiteFunction;
import com.telmelio.servermonitorplus.util.TimeFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

/**
 * Acts as its adapter's click and long-click listener and as an update-finish callback. Each
 * finished callback counts as one completed request toward the progress bar.
 */
public class MonitoringFragment extends Fragment implements
        IUpdateFinishListener, RecyclerViewAdapter.OnItemClickListener,
        RecyclerViewAdapter.OnItemLongClickListener {

    /**
     * Never updated in place. Each refresh replaces it with a new adapter over one of the static
     * lists, so it is only non-null after the first delayed build in onCreateView.
     */
    RecyclerViewAdapter mRecyclerViewAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Only the first layout manager; setItem replaces it with one whose column count matches the
     * screen orientation.
     */
    GridLayoutManager mLayoutManager;

    private TextView mLastRefreshTime;
    private TextView mPrecheckSiteName;
    private TextView mPrecheckStatus;
    private ImageView mPrecheckSiteMark;
    private LinearLayout mPrecheckLinearLayout;

    private ProgressBar mProgressBar;
    private AppCompatActivity mActivity;
    /**
     * Contextual bar started by a long press; onStart finishes any bar still open when the
     * fragment becomes visible again.
     */
    private ActionMode mMode;
    /**
     * Holds the site last loaded by the action mode, and is overwritten by insertData with the
     * copy it inserts.
     */
    private SiteInfo siteInfo;
    private ServerMonitorPlus mServerMonitor;
    private SharedPreferences mPreferences;
    /**
     * Static and shared, and reassigned in remindPinchDialog to an editor on the same preference
     * file name, so every writer commits to the same store.
     */
    private static SharedPreferences.Editor mEditor;
    LocalBroadcastManager lbm;
    private BroadcastReceiver mRefreshReceiver;
    /**
     * Timer and task are static, so a new fragment instance replaces them in onCreate; every stop
     * path cancels both and sets them to null before anything restarts the activity.
     */
    public static TimerTask mCountDownTask;
    public static Timer mCountDownTimer;
    /**
     * Set true by MyHandler message 2 and cleared at the end of onResume; onPrepareOptionsMenu
     * reads it to choose between the spinning refresh view and the plain menu icon.
     */
    private boolean isRefreshing = false;
    /**
     * Starts at Long.MAX_VALUE so no countdown can fire before onCreate reads the real interval
     * from preferences.
     */
    private long mInterval = Long.MAX_VALUE;
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * Raised only by the "request all" menu item and lowered by refreshAll once it has dispatched
     * the sites, so the countdown never triggers per-site requests through this path.
     */
    private boolean mIsRequestAll = false;
    /**
     * Finished and total request counts behind the progress percentage; the finished count is
     * changed under the object lock because pool threads call updateProgress concurrently.
     */
    private int mRequestManuallyFinishedCount = 0;
    private int mRequestManuallyTotalCount = 0;
    /**
     * Lock object used only around the finished-request counter.
     */
    private final Object object = new Object();
    /**
     * Main-thread handler that swaps in the adapter once a worker thread has rebuilt a list.
     */
    private final ItemClickHandler itemClickHandler = new ItemClickHandler(this);
    private int screenWidth;//手机屏幕的宽度
    private int screenHeight;//手机屏幕高度
    private SharedPreferences sharedPreferences;

    /**
     * Absolute wall-clock time in milliseconds when the next automatic refresh is due; MyHandler
     * message 3 subtracts the current time from it every second.
     */
    private long mCountDownTime;

    /**
     * Local-broadcast action that RefreshPrecheckReceiver listens for to replace the banner's site
     * name.
     */
    public final static String CHANGE_PRECHECK_TYPE_REFRESH_PRECHECK_TEXT = "change_precheck_type_refresh_precheck_text";
    /**
     * Intent extra key that holds the new precheck site name in that broadcast.
     */
    public final static String SITE_NAME = "site_name";

    /**
     * Preference key for the sort order; onSaveInstanceState writes the same literal "sort_by".
     */
    public static final String SORT_BY = "sort_by";
    /**
     * Message code 0 for ItemClickHandler. Unlike ALL_SITE it only swaps the adapter if the
     * all-sites view is still selected when the message arrives.
     */
    public final static int ALL_SITE_OPTION_CLICK = 0;

    /**
     * The values 1 to 7 do two jobs: they are refreshGridView arguments and also ItemClickHandler
     * message codes. The values 1, 2, 3, 6 and 7 name list kinds, while 4 and 5 name refresh
     * actions.
     */
    private static final int ALL_SITE = 1;
    private static final int ERROR_SITE = 2;
    private static final int NORMAL_SITE = 3;
    private static final int REFRESH_GRIDVIEW = 4;
    private static final int REFRESH_GRIDVIEW_AND_RESTART_ACTIVITY = 5;
    private static final int SITE_BY_PRIORITY = 6;
    private static final int SITE_BY_CATEGORY = 7;
    private int timeout;
    private int mRetry;
    /**
     * Sort order: 0 is id ascending, 1 is id descending, 2 is name ascending ignoring case, and 3
     * is name descending.
     */
    public static int mSort;
    private static final int SORT_OPTION_CLICK = 4;
    /**
     * Priority code being edited in the set-priority dialog: 3 is high, 2 is normal and 1 is low;
     * -1 means none has been chosen yet.
     */
    public static int mPriorityCode = -1;

    /**
     * Static, so the chosen view survives a new fragment instance in the same process; it starts
     * at 6 (SITE_BY_PRIORITY) and is also restored from the saved bundle.
     */
    private static int CURRENT_KIND_OF_SITE = 6;

    /**
     * Base list of every non-precheck monitored site. The error and normal lists are filtered
     * copies of it, and the priority and category lists are copies with header rows inserted.
     */
    private static List<StatusResult> mData;
    private static List<StatusResult> mErrorData;
    private static List<StatusResult> mNormalData;
    private static List<StatusResult> mPriorityData;
    private static List<StatusResult> mCategoryData;

    /**
     * Numeric id of the long-pressed site, which every action-mode item and dialog callback acts
     * on.
     */
    private static int mId;
    MenuItem mMenuItemSortByManual;

    /**
     * Status codes carried in MyHandler message 4. The value -1 is returned when there is no
     * precheck site or its status string is unrecognised.
     */
    public static final int PRE_CHECK_INITIAL_VALUE = -1;
    public static final int PRE_CHECK_STATUS_UNKNOWN = 1;
    public static final int PRE_CHECK_STATUS_ERROR = 2;
    public static final int PRE_CHECK_STATUS_NORMAL = 3;

    /**
     * Display mode for the card layout, 0, 1 or 2. The pinch gesture changes it and it is passed
     * to every new adapter.
     */
    int viewMode = 0;

    /**
     * Column count decided by setItem and passed to every adapter; it is static, so the handlers
     * read it without a fragment reference.
     */
    static int mColumnNum;

    /**
     * Candidate column counts; setItem's last step always overrides them with 3 in landscape and 2
     * in portrait.
     */
    private static final int NARROW_SCREEN_ITEM = 2;

    private static final int WIDE_SCREEN_ITEM = 3;

    private static final int XLARGE_SCREEN_ITEM = 4;

    /**
     * Sent as the "open_compare_code" extra when the compare screen is opened.
     */
    public final static int REQUEST_COMPARE = 1;


    /**
     * Preference key set to true once the pinch hint has been dismissed by a tap or a key press.
     */
    public final static String REMIND_DIALOG = "remind_dialog";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        com.telmelio.servermonitorplus.util.Log.i("hi", "onActivityCreated");
        com.telmelio.servermonitorplus.util.Log.i("MonitoringFragment onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        com.telmelio.servermonitorplus.util.Log.i("hi", "onActivityCreated-finish");
    }

    /**
     * Stores the host activity for the handlers and worker runnables; onDetach and onDestroy set
     * it back to null.
     */
    @Override
    public void onAttach(Activity activity) {
        com.telmelio.servermonitorplus.util.Log.i("hi", "onAttach");
        com.telmelio.servermonitorplus.util.Log.i("MonitoringFragment onAttach");
        super.onAttach(activity);
        // The cast assumes the host is an AppCompatActivity; onCreateView and onCreate go further
        // and cast it to ServerMonitorPlusActivity.
        mActivity = (AppCompatActivity) activity;
        com.telmelio.servermonitorplus.util.Log.i("hi", "onAttach-finish");
    }

    /**
     * Inflates the grid and precheck banner, then defers the first adapter build by 500 ms so it
     * runs after onCreate's setup and any saved view kind have taken effect.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        com.telmelio.servermonitorplus.util.Log.d("hi", "onCreateView");
        com.telmelio.servermonitorplus.util.Log.i("MonitoringFragment onCreateView");

        com.telmelio.servermonitorplus.util.Log.d("ppppSORT_BY", mSort + "SORT_BY");
        com.telmelio.servermonitorplus.util.Log.d("ppppCURR", CURRENT_KIND_OF_SITE + "CURRENT_KIND_OF_SITE");

        // Registers this fragment with the host, which must be a ServerMonitorPlusActivity or the
        // cast throws.
        ServerMonitorPlusActivity activity = (ServerMonitorPlusActivity) getActivity();
        activity.setCurrentFragment(this);

        /* 获取GridView */
        View layout = inflater.inflate(R.layout.frag_monitoring, null);
        mRecyclerView = layout.findViewById(R.id.monitoring_griview);

        // Temporary two-column manager; setItem below replaces it.
        mLayoutManager = new GridLayoutManager(layout.getContext(), 2, RecyclerView.VERTICAL, false);
        // A spacing of 12 gives header rows (view type 0) 6 px on top and none below, and gives
        // ordinary cards 12 px on every side.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(12));
        mRecyclerView.setLayoutManager(mLayoutManager);

        // 获取上次刷新时间
        mLastRefreshTime = layout.findViewById(R.id.request_time);
        // 获取进度条
        mProgressBar = layout.findViewById(R.id.request_progress);

        ActionBar aBar = ((ServerMonitorPlusActivity) getActivity()).getSupportActionBar();
        aBar.setDisplayShowTitleEnabled(true);
        aBar.setTitle(getResources().getString(R.string.app_name));
        aBar.setDisplayShowCustomEnabled(false);

        // Turns the options menu back on after onCreate switched it off, so the menu appears only
        // once the view exists.
        setHasOptionsMenu(true);

        mPrecheckSiteMark = layout.findViewById(R.id.precheck_site_mark);

        mPrecheckSiteName = layout.findViewById(R.id.precheck_site_name);
        mPrecheckSiteName.setFocusable(true);
        mPrecheckSiteName.setBackgroundResource(R.drawable.tvfocusbg);

        mPrecheckStatus = layout.findViewById(R.id.precheck_status);

        mPrecheckLinearLayout = layout
                .findViewById(R.id.precheckview);
        // Opens the status screen for the first precheck site found, with a flag marking it as the
        // precheck site; the cursor is closed on both branches, and an empty result opens nothing.
        mPrecheckLinearLayout.setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, StatusActivity.class);
            Cursor c = mServerMonitor.mDateBaseAdapter
                    .getPrecheckSitesByMonitoring();
            if (c != null && c.moveToFirst()) {
                SiteInfo precheckSite = new SiteInfo(c);
                c.close();
                intent.putExtra("intent_site_id",
                        precheckSite.getId());
                intent.putExtra("PrecheckMark", true);
                startActivity(intent);
            } else if (c != null) {
                c.close();
            }
        });

        setItem();
        mRecyclerView.requestFocus();

        // Runs on the main thread half a second later; the fragment may have been detached by
        // then, so a null activity ends the build.
        new Handler().postDelayed(() -> {
            if (mActivity == null) {
                return;
            }

            try {
                // Grouped views start a background rebuild through refreshGridView, while the
                // adapter built here shows the current contents of the static list until
                // ItemClickHandler replaces it.
                if (CURRENT_KIND_OF_SITE == SITE_BY_PRIORITY) {
                    refreshGridView(SITE_BY_PRIORITY);
                    mRecyclerViewAdapter = new RecyclerViewAdapter(mActivity, mPriorityData, mColumnNum, viewMode);
                } else if (CURRENT_KIND_OF_SITE == SITE_BY_CATEGORY) {
                    refreshGridView(SITE_BY_CATEGORY);
                    mRecyclerViewAdapter = new RecyclerViewAdapter(mActivity, mCategoryData, mColumnNum, viewMode);
                } else {
                    // For the other views, every non-precheck monitored site is merged into mData
                    // here, on the main thread, before the list is filtered.
                    Cursor c1 = mServerMonitor.mDateBaseAdapter.getNotIsPrecheckSitesByMonitoring();
                    if (c1 != null && c1.moveToFirst()) {

                        com.telmelio.servermonitorplus.util.Log.i("hi", "cursor_count_" + c1.getCount());

                        for (int i = 0; i < c1.getCount(); i++) {
                            // Reads the row at the cursor's current position; every branch below
                            // must call moveToNext or the loop would read the same row again.
                            SiteInfo site = new SiteInfo(c1);

                            //如果port_type为空就跳出循环开始执行下一个
                            if (TextUtils.isEmpty(site.getPort_type())) {
                                c1.moveToNext();
                                continue;
                            }

                            // Guards against mData being unset, which the loop treats the same way
                            // as a skipped row.
                            if (mData == null) {
                                c1.moveToNext();
                                continue;
                            }

                            // A port type with no matching protocol is skipped, so that site gets
                            // no card.
                            UpdateStatusAbstractProtocol protocol = ProtocolFactory
                                    .getProtocolEntity(site.getPort_type());

                            if (protocol == null) {
                                c1.moveToNext();
                                continue;
                            }

                            // The protocol also receives mData when it builds the card status.
                            StatusResult sr = protocol.getStatus(site, mData, timeout);

                            //判断mData中是否含有此site,有就更新状态,否则添加到mData中
                            boolean hasSite = false;

                            // Stored site ids begin with one prefix character, so substring(1)
                            // drops it and the rest is parsed as the numeric id that is compared
                            // with the database row.
                            for (int j = 0; j < mData.size(); j++) {
                                int siteId = Integer.parseInt(mData.get(j).getSiteId()
                                        .substring(1));

                                if (siteId == site.getId()) {
                                    hasSite = true;

                                    // Inserting at j and then removing j+1 replaces the old entry
                                    // in place, so the card keeps its position in the grid.
                                    mData.add(j, sr);
                                    mData.remove(j + 1);
                                    break;
                                }
                            }
                            // Sites not yet in mData are appended, so a new site appears at the
                            // end until it is sorted.
                            if (!hasSite) {
                                mData.add(sr);
                            }

                            c1.moveToNext();
                        }

                    }

                    if (c1 != null) {
                        c1.close();
                    }

                    // Reloads the saved sort order, because it may have changed while another
                    // screen was open.
                    mSort = mPreferences.getInt(SORT_BY, 0);
                    if (CURRENT_KIND_OF_SITE == ALL_SITE) {
                        sortGridViewByData(mData, mSort);

                        mRecyclerViewAdapter = new RecyclerViewAdapter(mActivity, mData, mColumnNum, viewMode);
                    } else if (CURRENT_KIND_OF_SITE == NORMAL_SITE) {

                        // The normal view keeps only real site rows, those whose title marker
                        // equals the not_group_title string, that report "normal"; header rows are
                        // never copied.
                        mNormalData.clear();
                        com.telmelio.servermonitorplus.util.Log.d("mDataLong", mData.size() + "");
                        for (int i = 0; i < mData.size(); i++) {
                            if (getResources().getString(R.string.not_group_title).equals(mData.get(i).getIsTitle())) {

                                if (mData.get(i).isNormal().equals("normal")) {
                                    mNormalData.add(mData.get(i));
                                }
                            }
                        }
                        sortGridViewByData(mNormalData, mSort);

                        mRecyclerViewAdapter = new RecyclerViewAdapter(mActivity, mNormalData, mColumnNum, viewMode);
                    } else if (CURRENT_KIND_OF_SITE == ERROR_SITE) {
                        // Starts the background error rebuild and also filters synchronously, so
                        // the first adapter is not empty while the thread runs.
                        refreshGridView(ERROR_SITE);
                        mErrorData.clear();
                        for (int i = 0; i < mData.size(); i++) {
                            if (mData.get(i).isNormal().equals("false")
                                    && mData.get(i).getIsTitle().equals(getResources().getString(R.string.not_group_title))) {
                                if (mData.get(i).isNormal().equals("false")) {
                                    mErrorData.add(mData.get(i));
                                }
                            }
                        }
                        mRecyclerViewAdapter = new RecyclerViewAdapter(mActivity, mErrorData, mColumnNum, viewMode);
                    }
                }

                // The fragment handles both clicks and long presses, which resolve positions
                // against the list chosen by CURRENT_KIND_OF_SITE.
                mRecyclerViewAdapter.setOnItemClickListener(MonitoringFragment.this);
                mRecyclerViewAdapter.setOnItemLongClickListener(MonitoringFragment.this);
                // Change animations are switched off so that repeated status updates do not
                // cross-fade the cards.
                mRecyclerView.setAdapter(mRecyclerViewAdapter);

                ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

                // Fills the precheck banner; here it is already on the main thread, so its final
                // runOnUiThread runs at once.
                LoadPreCheckView();
            } catch (Exception e1) {
                // Any exception in the delayed build is only logged, leaving the grid without an
                // adapter until the next refresh.
                com.telmelio.servermonitorplus.util.Log.d("ppppERROR", "here is error");
                e1.printStackTrace();
            }
        }, 500);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        com.telmelio.servermonitorplus.util.Log.i("MonitoringFragment onViewCreated");
        com.telmelio.servermonitorplus.util.Log.i("hi", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Sets up everything that does not need the view: the receivers, the preferences, the
     * one-second countdown timer and fresh static lists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.telmelio.servermonitorplus.util.Log.i("hi", "onCreate");

        // The options menu stays off until onCreateView turns it on.
        setHasOptionsMenu(false);
        // The receiver registered here is unregistered in onDestroy.
        manager = LocalBroadcastManager.getInstance(this.getActivity());
        IntentFilter intentFilter = new IntentFilter(
                MonitoringFragment.CHANGE_PRECHECK_TYPE_REFRESH_PRECHECK_TEXT);
        manager.registerReceiver(
                RefreshPrecheckReceiver, intentFilter);

        // Preferences come from the application object's file, not the activity's, so every screen
        // shares one store.
        mServerMonitor = (ServerMonitorPlus) ServerMonitorPlus.getInstance();
        Log.d("context", "onCreate: " + mServerMonitor);
        mPreferences = mServerMonitor.getSharedPreferences(
                SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();

        /*
         * 获取排序的方式，默认是按照01升序排列
         */
        mSort = mPreferences.getInt(SORT_BY, 0);
        // Request timeout in milliseconds, 30000 when it has never been set.
        timeout = mPreferences.getInt("connection_timeout_data", 30000);

        // 倒计时进行自动刷新
        mCountDownTimer = new Timer();

        // Each tick only posts message 3, so the countdown check and all view changes run on the
        // handler's thread rather than the Timer thread.
        mCountDownTask = new TimerTask() {

            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    // 每秒更新一次倒计时
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Setting the due time to now means the first tick, after a 1 ms delay, finds the
        // countdown at zero or below and refreshes straight away, unless onResume has moved the
        // due time forward first.
        mInterval = PublicSiteFunction.getInterval(mPreferences);
        mCountDownTime = System.currentTimeMillis();
        mCountDownTimer.schedule(mCountDownTask, 1, 1000);

        com.telmelio.servermonitorplus.util.Log.i("hi", "onCreate-finish");

        // Replaces all five static lists with empty ones, so any cards from an earlier fragment
        // instance are dropped.
        initGlobeValue();

        // Only the view kind is restored from the bundle; the saved sort value is merely logged,
        // and mSort comes from preferences instead.
        if (savedInstanceState != null) {
            CURRENT_KIND_OF_SITE = savedInstanceState
                    .getInt("CURRENT_KIND_OF_SITE");
            com.telmelio.servermonitorplus.util.Log.d("test two", savedInstanceState
                    .getInt("SORT_BY") + "SORT_BY");
            com.telmelio.servermonitorplus.util.Log.d("test two", savedInstanceState
                    .getInt("CURRENT_KIND_OF_SITE") + "CURRENT_KIND_OF_SITE");
        }

        /*
         * 接收广播 进行GridView的刷新
         */
        lbm = LocalBroadcastManager.getInstance(this.getActivity());
        // Any local "refresh" broadcast rebuilds whatever view is current, using the kind read at
        // the moment of delivery.
        mRefreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 接收到广播之后，进行GridView刷新操作
                refreshGridView(CURRENT_KIND_OF_SITE);
            }
        };
        lbm.registerReceiver(mRefreshReceiver, new IntentFilter("refresh"));


        ((ServerMonitorPlusActivity) getActivity())
                .registerMyOnTouchListener(onTouchListener);//隐藏布局和显示布局的语句
        // The pixel size of the screen is kept for the pinch listener, which treats either side
        // under 1200 px as a small screen.
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        dm = getResources().getDisplayMetrics();
        //窗口的宽度
        screenWidth = dm.widthPixels;
        //窗口高度
        screenHeight = dm.heightPixels;
        System.out.println(screenWidth);
        System.out.println(screenHeight);
    }

    /**
     * Writes the sort order to preferences synchronously with commit, and saves both values in the
     * bundle that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        mEditor.putInt("sort_by", mSort);
        mEditor.commit();
        outstate.putInt("SORT_BY", mSort);
        outstate.putInt("CURRENT_KIND_OF_SITE", CURRENT_KIND_OF_SITE);
        com.telmelio.servermonitorplus.util.Log.d("testone", mPreferences.getInt("SORT_BY", -1)
                + "SORT_BY");
        com.telmelio.servermonitorplus.util.Log.d("testone", CURRENT_KIND_OF_SITE
                + "CURRENT_KIND_OF_SITE");
    }

    /**
     * Each finished update callback counts as one more completed request toward the progress bar.
     */
    @Override
    public void onFinish(String responseStr) {
        updateProgress();
    }

    /**
     * The position indexes whichever list backs the current adapter, so the switch must pick the
     * same list that ItemClickHandler used for the current kind.
     */
    @Override
    public void onItemClick(View view, int position) {

        com.telmelio.servermonitorplus.util.Log.d("onItemClick", "点击事件");
        Intent intent = new Intent(mActivity, StatusActivity.class);
        String site_id = "";

        // ALL_SITE and any other unlisted kind fall through to mData.
        switch (CURRENT_KIND_OF_SITE) {
            case NORMAL_SITE:
                site_id = mNormalData.get(position).getSiteId();
                break;
            case ERROR_SITE:
                site_id = mErrorData.get(position).getSiteId();
                break;
            case SITE_BY_PRIORITY:
                site_id = mPriorityData.get(position).getSiteId();
                break;
            case SITE_BY_CATEGORY:
                site_id = mCategoryData.get(position).getSiteId();
                break;
            default:
                site_id = mData.get(position).getSiteId();
                break;
        }

        // Drops the one-character prefix and passes the numeric id, for example "12" after the
        // prefix, as the intent extra.
        intent.putExtra("intent_site_id",
                Integer.parseInt(site_id.substring(1)));

        startActivity(intent);
    }

    /**
     * Saves the pressed site's numeric id in mId for the action-mode handlers, then opens the
     * contextual bar for that card.
     */
    @Override
    public void onItemLongClick(View view, int position) {

        com.telmelio.servermonitorplus.util.Log.d("onItemLongClick", "长按事件");
        // Each kind reads from the list its adapter shows; an unlisted kind reads from the
        // priority list.
        if (CURRENT_KIND_OF_SITE == ALL_SITE) {
            mId = Integer.parseInt(mData.get(position).getSiteId().substring(1));
        } else if (CURRENT_KIND_OF_SITE == ERROR_SITE) {
            mId = Integer
                    .parseInt(mErrorData.get(position).getSiteId().substring(1));
        } else if (CURRENT_KIND_OF_SITE == NORMAL_SITE) {
            mId = Integer
                    .parseInt(mNormalData.get(position).getSiteId().substring(1));
        } else if (CURRENT_KIND_OF_SITE == SITE_BY_PRIORITY) {
            mId = Integer
                    .parseInt(mPriorityData.get(position).getSiteId().substring(1));
        } else if (CURRENT_KIND_OF_SITE == SITE_BY_CATEGORY) {
            mId = Integer
                    .parseInt(mCategoryData.get(position).getSiteId().substring(1));
        } else {
            mId = Integer
                    .parseInt(mPriorityData.get(position).getSiteId().substring(1));
        }

        AnActionModeOfEpicProportions actionModeCallback = new AnActionModeOfEpicProportions(
                view, position);
        mMode = getActivity().startActionMode(actionModeCallback);
    }

    /**
     * Callback for the long-press contextual bar. It keeps the pressed card and its original
     * background so that ending the bar can restore the background.
     */
    private final class AnActionModeOfEpicProportions implements
            ActionMode.Callback {

        View view;
        int position;
        Drawable drawable;

        /**
         * Captures the background before onPrepareActionMode paints over it.
         */
        public AnActionModeOfEpicProportions(View view, int position) {
            this.view = view;
            this.position = position;
            drawable = view.getBackground();
        }

        /**
         * Inflates the home_menu items into the bar; returning true lets the action mode start.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mod, Menu menu) {
            MenuInflater inflater = mod.getMenuInflater();
            inflater.inflate(R.menu.home_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mod, Menu menu) {
            // Highlights the pressed card. Returning false tells the framework the menu itself was
            // not changed.
            view.setBackgroundResource(R.color.blue);
            return false;
        }

        /**
         * Every item acts on the site in mId, and the bar is finished after any choice, including
         * an unknown one.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mod, MenuItem item) {
            switch (item.getItemId()) {
                // Copy inserts a duplicate of the site and then restarts the main activity so the
                // new site appears.
                case R.id.menu_copy:
                    Cursor c = mServerMonitor.mDateBaseAdapter.getSiteById(mId);
                    if (c != null && c.moveToFirst()) {
                        siteInfo = new SiteInfo(c);
                        // The copy's new row id from insertSite is narrowed to an int and stored
                        // on the loaded SiteInfo.
                        siteInfo.setId((int) insertData(siteInfo));
                        c.close();
                    } else if (c != null) {
                        c.close();
                    }
                    // The static timer is stopped before the restart because the new fragment's
                    // onCreate schedules its own.
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                        mCountDownTimer = null;
                    }
                    if (mCountDownTask != null) {
                        mCountDownTask.cancel();
                        mCountDownTask = null;
                    }
                    //启动一个意图，回到原界面
                    Intent intent = new Intent(getActivity(),
                            ServerMonitorPlusActivity.class);
                    startActivity(intent);
                    break;
                // Set priority maps the stored code to the dialog row, whose order is high,
                // normal, low: code 3 selects row 0, code 2 row 1, and code 1 row 2.
                case R.id.set_priority: {
                    int position = -1;
                    Cursor cursor = mServerMonitor.mDateBaseAdapter
                            .getSiteById(mId);
                    // A missing row defaults the code to 2, and a null cursor keeps the previous
                    // value; any other code leaves the position at -1, so no row is checked.
                    if (cursor != null && cursor.moveToFirst()) {
                        siteInfo = new SiteInfo(cursor);
                        mPriorityCode = siteInfo.getPriority_code();
                        cursor.close();
                    } else if (cursor != null) {
                        cursor.close();
                        mPriorityCode = 2;
                    }
                    if (mPriorityCode == 1) {
                        position = 2;
                    } else if (mPriorityCode == 2) {
                        position = 1;
                    } else if (mPriorityCode == 3) {
                        position = 0;
                    }
                    String[] mPriorities = new String[]{
                            getString(R.string.capital_high_priority),
                            getString(R.string.capital_normal_priority),
                            getString(R.string.capital_low_priority)
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            mActivity);
                    // Choosing a row only updates mPriorityCode; nothing is written until OK is
                    // pressed.
                    builder.setSingleChoiceItems(mPriorities, position,
                            (dialogInterface1, item1) -> {
                                if (item1 == 0) {
                                    mPriorityCode = 3;
                                } else if (item1 == 1) {
                                    mPriorityCode = 2;
                                } else if (item1 == 2) {
                                    mPriorityCode = 1;
                                }
                            });
                    builder.setPositiveButton(getString(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // OK writes the chosen code for mId and rebuilds the current
                                    // view, so grouped views move the card under its new header.
                                    mServerMonitor.mDateBaseAdapter
                                            .updatePriorityById(mId, mPriorityCode);
                                    refreshGridView(CURRENT_KIND_OF_SITE);
                                }
                            });
                    builder.setNegativeButton(getString(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
                    builder.show();
                }
                break;
                // Close stops monitoring the site by setting is_monitoring to 0, restarts the main
                // screen and tells every widget to refresh.
                case R.id.menu_close:
                    mServerMonitor.mDateBaseAdapter.updateSite(mId, new String[]{"is_monitoring",},
                            new int[]{0});

                    Intent intent1 = new Intent(getActivity(),
                            ServerMonitorPlusActivity.class);
                    startActivity(intent1);
                    refreshWidgets();
                    break;
                // Delete asks for confirmation first; only OK removes the row, restarts the main
                // screen and refreshes the widgets.
                case R.id.menu_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setMessage(getString(R.string.whether_delete))
                            .setTitle(getString(R.string.delete));
                    builder.setPositiveButton(getString(R.string.button_ok),
                            (dialog, id) -> {
                                mServerMonitor.mDateBaseAdapter.deleteSiteById(mId);
                                mRecyclerViewAdapter.notifyDataSetChanged();
                                Intent intent12 = new Intent(
                                        getActivity(),
                                        ServerMonitorPlusActivity.class);
                                startActivity(intent12);
                                refreshWidgets();
                            });
                    builder.setNegativeButton(getString(R.string.button_cancel),
                            (dialog, id) -> {// User cancelled the dialog
                            });
                    builder.create();
                    builder.show();
                    break;
                // Opens the manual ordering screen without any site argument.
                case R.id.menu_manual_sort:
                    Intent intentManual = new Intent(mActivity, ServerSortByManualActivity.class);
                    startActivity(intentManual);
                    break;
            }
            // Ends the contextual bar after every item, including the ones that only open a
            // dialog.
            mod.finish();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mod) {
            // Puts the card's original background back, undoing the blue highlight.
            view.setBackgroundDrawable(drawable);
        }

    }

    /**
     * Copies every field of the given site into a new SiteInfo, appends the localised "copy" word
     * to the name and sets one argument to 0, then inserts it and returns the new row id.
     */
    public long insertData(SiteInfo siteInfo) {

        this.siteInfo = new SiteInfo(siteInfo.getId(),
                (siteInfo.getSite_name() + " " + getResources().getString(R.string.copy)),
                siteInfo.getSite_address(), siteInfo.isIs_server(), siteInfo.getPort_type(),
                siteInfo.getServer_port(), siteInfo.getMonitor_interval(), siteInfo.isIs_monitoring(),
                siteInfo.getStatus_codes(), siteInfo.getNext_request_time(),
                siteInfo.getCreate_time(), siteInfo.getUpdate_time(), siteInfo.isIs_success(),
                siteInfo.isPrecheck(), siteInfo.getOther2(),
                0, siteInfo.getRequest_time(), siteInfo.getStatus_code(),
                siteInfo.getPriority_code(), siteInfo.getCategory_code(), siteInfo.getProtocol_content(),
                siteInfo.getProtocol_identity(), siteInfo.getLast_request_start_time(), siteInfo.getLast_status(),
                siteInfo.getStatus_start_time(), siteInfo.getResponse_content());
        // Stores the copy in this.siteInfo, replacing the original there, and returns the id that
        // insertSite reports.
        return mServerMonitor.mDateBaseAdapter.insertSite(this.siteInfo);
    }

    /**
     * Keeps the manual-sort item so onOptionsItemSelected can enable or disable it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        com.telmelio.servermonitorplus.util.Log.i("hi", "onCreateOptionsMenu");
        com.telmelio.servermonitorplus.util.Log.i("MonitoringFragment onCreateOptionsMenu");
        inflater.inflate(R.menu.site_monitor, menu);
        super.onCreateOptionsMenu(menu, inflater);
        mMenuItemSortByManual = menu.findItem(R.id.menu_sort_by_manual);
        com.telmelio.servermonitorplus.util.Log.i("hi", "onCreateOptionsMenu-finish");
    }

    /**
     * Counts onPrepareOptionsMenu calls; on a first install the pinch hint waits for the second
     * call.
     */
    int prepareOptionsCount = 0;


    /**
     * Merges cursor rows into the given list in place and then closes the cursor; it sends no
     * message itself, so callers post to itemClickHandler afterwards.
     */
    public void sendMessageWhenRunnableFinished(Cursor c, List<StatusResult> list, int currentKind) {

        // Grouped kinds clear the list first, so the list ends up in the grouped cursor's row
        // order, which refreshPriority and refreshCategory need in order to find the group
        // boundaries.
        if (currentKind == SITE_BY_PRIORITY || currentKind == SITE_BY_CATEGORY) {
            list.clear();
        }

        // A null or empty cursor leaves the list unchanged; for the flat kinds the list is never
        // cleared, so existing entries keep their positions.
        if (c != null && c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                // Every path through the loop body reaches the moveToNext at the end, so skipped
                // rows still advance the cursor.
                SiteInfo site = new SiteInfo(c);

                //如果port_type为空就跳过此站点
                if (!TextUtils.isEmpty(site.getPort_type()) && list != null) {

                    // Rows with no matching protocol are left out.
                    UpdateStatusAbstractProtocol protocol = ProtocolFactory
                            .getProtocolEntity(site.getPort_type());

                    if (protocol != null) {

                        // Builds this site's card status, with the whole list passed to the
                        // protocol.
                        StatusResult sr = protocol.getStatus(site, list, timeout);

                        //判断list中是否含有此site,有就更新状态,否则添加到list中
                        boolean hasSite = false;

                        // Matches the site by its numeric id, after dropping the one-character
                        // prefix, to decide between replacing an entry and appending a new one.
                        for (int j = 0; j < list.size(); j++) {
                            int siteId = Integer.parseInt(list.get(j).getSiteId()
                                    .substring(1));

                            if (siteId == site.getId()) {
                                hasSite = true;

                                // Replacing in place keeps the card where it was.
                                list.add(j, sr);
                                list.remove(j + 1);
                                break;
                            }
                        }
                        if (!hasSite) {
                            list.add(sr);
                        }
                    }
                }
                c.moveToNext();
            }
        }
        // Closes the cursor here as well, so callers must not use it after this call.
        if (c != null) {
            c.close();
        }
    }

    /**
     * Rebuilds the error list from mData using the "false" status and skipping header rows, sorts
     * it, marks the error view as current, and posts code 2 so ItemClickHandler swaps the adapter.
     */
    private void refreshError() {
        mErrorData.clear();
        for (int i = 0; i < mData.size(); i++) {
            // Only rows whose title marker is "NotTitle" are real sites; grouped header rows are
            // excluded.
            if ("NotTitle".equals(mData.get(i).getIsTitle())) {
                if (mData.get(i).isNormal().equals("false")) {
                    mErrorData.add(mData.get(i));
                }
            }
        }

        mSort = mPreferences.getInt(SORT_BY, 0);
        sortGridViewByData(mErrorData, mSort);
        // The kind is set before the message is posted, so ItemClickHandler's kind check accepts
        // the result.
        CURRENT_KIND_OF_SITE = ERROR_SITE;
        itemClickHandler.sendEmptyMessage(2);

    }

    /**
     * Same as refreshError, but keeps rows reporting "normal" and posts code 3.
     */
    private void refreshNormal() {
        mNormalData.clear();
        for (int i = 0; i < mData.size(); i++) {
            if ("NotTitle".equals(mData.get(i).getIsTitle())) {
                if (mData.get(i).isNormal().equals("normal")) {
                    mNormalData.add(mData.get(i));
                }
            }
        }

        mSort = mPreferences.getInt(SORT_BY, 0);
        sortGridViewByData(mNormalData, mSort);
        CURRENT_KIND_OF_SITE = NORMAL_SITE;
        itemClickHandler.sendEmptyMessage(3);

    }

    /**
     * Builds the priority view by copying mData and inserting a header row before each run of
     * equal priority codes. mData must already be in priority order, for example from the priority
     * cursor.
     */
    private void refreshPriority() {
        // Indexed by priority code minus one: 1 is low, 2 is normal and 3 is high. A code outside
        // 1 to 3 would index past the array and throw.
        String[] priorititys = new String[]{
                getString(R.string.capital_low_priority),
                getString(R.string.capital_normal_priority),
                getString(R.string.capital_high_priority)};
        // index counts the headers inserted so far, so position index + i in tempList sits
        // directly before the copy of mData[i].
        int FinalPriorityCode = 0;
        int index = 0;
        List<StatusResult> tempList = new ArrayList<>();
        List<StatusResult> datas = mData;
        // Worked example with codes [3,3,1]: i=0 gives [H-high, a]; i=1 gives [H-high, a, b]; at
        // i=2 the code changes, so a header is inserted at 1+2=3, giving [H-high, a, b, H-low, c].
        for (int i = 0; i < datas.size(); i++) {
            tempList.add(datas.get(i));
            if (i == 0) {
                // Each row costs one database lookup of its priority, using the id without its
                // one-character prefix.
                FinalPriorityCode = mServerMonitor.mDateBaseAdapter.getPriorityCodeBySite(Integer.parseInt(datas.get(i).getSiteId().substring(1)));
                StatusResult temp = new StatusResult();
                temp.setSiteId(" ");
                temp.setSiteName(" ");
                temp.setStatusString(" ");
                temp.setNormal(" ");
                temp.setSiteType(" ");
                // Header rows have blank id, name and status fields and are marked with the
                // is_group_title string, which is how the filters and the adapter tell them apart
                // from sites.
                temp.setIsTitle(getResources().getString(R.string.is_group_title));
                temp.setTitleInfo(priorititys[FinalPriorityCode - 1]);
                tempList.add(0, temp);
                index = index + 1;
            } else {
                int SecondPriorityCode = mServerMonitor.mDateBaseAdapter.getPriorityCodeBySite(Integer.parseInt(datas.get(i).getSiteId().substring(1)));
                com.telmelio.servermonitorplus.util.Log.d("YYY", "FinalPriorityCode = " + SecondPriorityCode);
                if (FinalPriorityCode != SecondPriorityCode) {
                    FinalPriorityCode = SecondPriorityCode;
                    StatusResult temp = new StatusResult();
                    temp.setSiteId(" ");
                    temp.setSiteName(" ");
                    temp.setStatusString(" ");
                    temp.setNormal(" ");
                    temp.setSiteType(" ");
                    temp.setIsTitle(getResources().getString(R.string.is_group_title));
                    temp.setTitleInfo(priorititys[FinalPriorityCode - 1]);

                    tempList.add(index + i, temp);
                    index = index + 1;
                }
            }
        }
        // The new list replaces mPriorityData outright, so an adapter built on the old list keeps
        // showing it until code 6 is handled.
        mPriorityData = tempList;
        CURRENT_KIND_OF_SITE = SITE_BY_PRIORITY;
        itemClickHandler.sendEmptyMessage(6);
    }

    /**
     * Builds the category view the same way as the priority view, inserting a header before each
     * run of equal category codes taken from the database.
     */
    private void refreshCategory() {
        // Replaced again below; the final list is tempList.
        mCategoryData = new ArrayList<>();
        List<StatusResult> tempList = new ArrayList<>();
        List<StatusResult> datas = mData;
        int FinaCategoryCode = 0;
        int index = 0;
        for (int i = 0; i < mData.size(); i++) {
            StatusResult temp = new StatusResult();
            tempList.add(datas.get(i));
            // Worked example with codes [-1,4,4]: the result is [default-category header, a,
            // header for category 4, b, c].
            if (i == 0) {
                FinaCategoryCode = mServerMonitor.mDateBaseAdapter.getCategoryCodeBySite(Integer.parseInt(datas.get(i).getSiteId().substring(1)));
                temp = new StatusResult();
                temp.setSiteId(" ");
                temp.setSiteName(" ");
                temp.setStatusString(" ");
                temp.setNormal(" ");
                temp.setSiteType(" ");
                temp.setIsTitle(getResources().getString(R.string.is_group_title));
                // Category code -1 takes the default_category label; any other code takes its
                // stored name followed by the category_capital suffix.
                if (FinaCategoryCode == -1) {
                    temp.setTitleInfo(getResources().getString(R.string.default_category));
                } else {
                    temp.setTitleInfo(mServerMonitor.mDateBaseAdapter.getCategoryNameById(FinaCategoryCode) +
                            getResources().getString(R.string.category_capital));
                }
                tempList.add(0, temp);
                index = index + 1;
            } else {
                int SecondCategoryCode = mServerMonitor.mDateBaseAdapter.getCategoryCodeBySite(Integer.parseInt(datas.get(i).getSiteId().substring(1)));
                // Only a change of code from the previous row starts a new group, so the rows must
                // already be grouped by category.
                if (FinaCategoryCode != SecondCategoryCode) {
                    FinaCategoryCode = SecondCategoryCode;
                    temp = new StatusResult();
                    temp.setSiteId(" ");
                    temp.setSiteName(" ");
                    temp.setStatusString(" ");
                    temp.setNormal(" ");
                    temp.setSiteType(" ");
                    temp.setIsTitle(getResources().getString(R.string.is_group_title));
                    if (FinaCategoryCode == -1) {
                        temp.setTitleInfo(getResources().getString(R.string.default_category));
                    } else {
                        temp.setTitleInfo(mServerMonitor.mDateBaseAdapter.getCategoryNameById(FinaCategoryCode) +
                                getResources().getString(R.string.category_capital));
                    }
                    tempList.add(index + i, temp);
                    index = index + 1;
                }
            }
        }
        // Marks the category view as current before posting code 7, so the handler accepts this
        // list.
        mCategoryData = tempList;
        CURRENT_KIND_OF_SITE = SITE_BY_CATEGORY;
        itemClickHandler.sendEmptyMessage(7);
    }

    /**
     * Re-sorts the current view using the saved order. The flat lists are sorted in place and the
     * existing adapter is only notified, while the grouped views are rebuilt from their own
     * cursors, which ignore the sort order.
     */
    public void sortGridView(int currentKind) {
        int sort = mPreferences.getInt(SORT_BY, 0);

        // SORT_OPTION_CLICK only calls notifyDataSetChanged, which works because the current
        // adapter holds the very list object sorted here.
        switch (currentKind) {
            case ALL_SITE:
                sortGridViewByData(mData, sort);
                itemClickHandler.sendEmptyMessage(SORT_OPTION_CLICK);
                break;
            case ERROR_SITE:
                sortGridViewByData(mErrorData, sort);
                itemClickHandler.sendEmptyMessage(SORT_OPTION_CLICK);
                break;
            case NORMAL_SITE:
                sortGridViewByData(mNormalData, sort);
                itemClickHandler.sendEmptyMessage(SORT_OPTION_CLICK);
                break;
            // Grouped views are rebuilt on a new thread, and the sort order does not affect them.
            case SITE_BY_PRIORITY:
                new Thread(runnableArrangeByPriority).start();
                break;
            case SITE_BY_CATEGORY:
                new Thread(runnableArrangeByCategory).start();
                break;
        }

    }

    /**
     * Sorts in place. Id orders compare the numeric ids, without their prefix character, so 2
     * comes before 10; name orders ignore case. Any other sort value leaves the list as it is.
     */
    private void sortGridViewByData(List<StatusResult> datas, int sort) {
        switch (sort) {
            case 0:
                // The comparator never returns 0; equal ids are treated as lhs after rhs.
                Collections.sort(datas, (lhs, rhs) -> {
                    if (Integer.parseInt(lhs.getSiteId().substring(1)) < Integer
                            .parseInt(rhs.getSiteId().substring(1))) {
                        return -1;
                    } else {
                        return 1;
                    }
                });
                break;
            // Reverse of case 0: larger ids first.
            case 1:
                Collections.sort(datas, (lhs, rhs) -> {
                    if (Integer.parseInt(lhs.getSiteId().substring(1)) < Integer
                            .parseInt(rhs.getSiteId().substring(1))) {
                        return 1;
                    } else {
                        return -1;
                    }
                });
                break;
            // Names are compared with compareToIgnoreCase, so "alpha" and "Beta" sort as a, then
            // B.
            case 2:
                Collections.sort(datas,
                        (lhs, rhs) -> lhs.getSiteName().compareToIgnoreCase(rhs.getSiteName()));
                break;
            // Negates the ascending name comparison to sort names in descending order.
            case 3:
                com.telmelio.servermonitorplus.util.Log.i("alphabetical", "Descend");
                Collections.sort(datas, (lhs, rhs) -> -lhs.getSiteName().compareToIgnoreCase(rhs.getSiteName()));
                break;
        }
    }


    /**
     * Sets CURRENT_KIND_OF_SITE before starting the worker, so ItemClickHandler's kind check
     * accepts the rebuilt list when it arrives.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Choosing one of the flat views enables manual sorting again after priority mode
            // turned it off.
            case R.id.menu_monitoring_all:
                CURRENT_KIND_OF_SITE = ALL_SITE;
                new Thread(runnableAllOptionClick).start();
                mMenuItemSortByManual.setEnabled(true);
                break;
            case R.id.menu_monitoring_error:
                CURRENT_KIND_OF_SITE = ERROR_SITE;
                new Thread(runnableErrorOptionClick).start();
                mMenuItemSortByManual.setEnabled(true);
                break;
            // Grouped views rebuild from their own cursors and leave the manual-sort item as it
            // is.
            case R.id.menu_monitoring_group_category:
                CURRENT_KIND_OF_SITE = SITE_BY_CATEGORY;
                new Thread(runnableArrangeByCategory).start();
                break;
            case R.id.menu_monitoring_group_priority:
                CURRENT_KIND_OF_SITE = SITE_BY_PRIORITY;
                new Thread(runnableArrangeByPriority).start();
                break;
            case R.id.menu_monitoring_normal:
                CURRENT_KIND_OF_SITE = NORMAL_SITE;
                new Thread(runnableNormalOptionClick).start();
                mMenuItemSortByManual.setEnabled(true);
                break;
            // Starts a manual check of every site: it shows an empty progress bar and resets the
            // finished count before refreshAll runs off the main thread.
            case R.id.menu_monitoring_request_all:
                mIsRequestAll = true;
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(0);
                mRequestManuallyFinishedCount = 0;
                refreshMonitorSite();
                // Restarts the countdown from now, so the automatic refresh does not fire right
                // after the manual one.
                mInterval = PublicSiteFunction.getInterval(mPreferences);
                mCountDownTime = System.currentTimeMillis() + mInterval;
                break;
            case R.id.menu_monitoring_site_add: {
                Intent intent = new Intent(getActivity(), AddMonitorActivity.class);
                getActivity().startActivity(intent);
            }
            break;
            case R.id.menu_monitoring_site_compare: {
                /*
                 * 打开选择比较的界面
                 */
                Intent intent = new Intent(mActivity, CompareActivity.class);
                intent.putExtra("open_compare_code",
                        REQUEST_COMPARE);
                startActivity(intent);
            }
            break;
            // Rebuilds the current view and then restarts the main activity.
            case R.id.menu_monitoring_site_refresh:
                /*
                 * 刷新列表的顺序
                 */
                refreshGridView(REFRESH_GRIDVIEW_AND_RESTART_ACTIVITY);
                break;
            // Each sort choice is saved to preferences and to mSort before a worker re-sorts the
            // view that is showing.
            case R.id.menu_sort_by_id_ascend:
                mEditor.putInt(SORT_BY, 0);
                mEditor.commit();
                mSort = 0;
                new Thread(sortRunnable).start();
                break;
            case R.id.menu_sort_by_id_descend:
                mEditor.putInt(SORT_BY, 1);
                mEditor.commit();
                mSort = 1;
                new Thread(sortRunnable).start();
                break;
            case R.id.menu_sort_alphabetical_ascend:
                mEditor.putInt(SORT_BY, 2);
                mEditor.commit();
                mSort = 2;
                new Thread(sortRunnable).start();
                break;
            case R.id.menu_sort_alphabetical_descend:
                mEditor.putInt(SORT_BY, 3);
                mEditor.commit();
                mSort = 3;
                new Thread(sortRunnable).start();
                break;
            case R.id.menu_sort_by_manual:
                // Priority grouping refuses manual ordering: it shows a toast and disables the
                // item until a flat view is chosen again.
                if (CURRENT_KIND_OF_SITE == SITE_BY_PRIORITY) {
                    Toast.makeText(mActivity, "Manual sorting is not supported in priority grouping mode.", Toast.LENGTH_SHORT).show();
                    mMenuItemSortByManual.setEnabled(false);
                    break;
                }
                Intent intentManual = new Intent(mActivity, ServerSortByManualActivity.class);
                startActivity(intentManual);
                break;
        }
        // Always returns the superclass result, even for items handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Main-thread handler for the background paths. It holds the fragment weakly, and its codes
     * are: 1 no network, 2 refresh done, 3 countdown tick, 4 precheck status and 5 hide progress.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MonitoringFragment> myFragment;

        /**
         * Created during field initialisation, so it is bound to the looper of the thread that
         * builds the fragment.
         */
        public MyHandler(MonitoringFragment fragment) {
            com.telmelio.servermonitorplus.util.Log.i("fragment.MonitoringFragment()", "" + fragment);
            myFragment = new WeakReference<>(fragment);

        }

        @Override
        public void handleMessage(Message msg) {
            // Reads the fragment and its activity at delivery time; both are dereferenced without
            // a check.
            MonitoringFragment fragment = myFragment.get();
            Activity activity = fragment.mActivity;

            switch (msg.what) {
                // Marks the precheck banner unknown and shows a no-network toast; exceptions are
                // only logged.
                case 1:
                    // 无网络提醒
                    try {
                        com.telmelio.servermonitorplus.util.Log.i("hi", "开始处理消息1");
                        fragment.refreshPreCheckView(PRE_CHECK_STATUS_UNKNOWN, activity.getString(R.string.unknown));
                        Toast.makeText(activity,
                                activity.getString(R.string.no_network_reminder), Toast.LENGTH_SHORT)
                                .show();
                        com.telmelio.servermonitorplus.util.Log.i("hi", "消息1处理完毕");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Turns on the spinning refresh view by invalidating the menu, then runs the
                    // REFRESH_GRIDVIEW rebuild (code 4).
                    fragment.isRefreshing = true;
                    activity.invalidateOptionsMenu(); // Renew menu view.
                    try {
                        fragment.refreshGridView(4);
                        Toast.makeText(fragment.getActivity(),
                                        R.string.refresh_successfully, Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Runs once a second from the Timer task.
                case 3:
                    // 倒计时结束时自动刷新，并显示下次刷新时间
                    long countDownTime = fragment.mCountDownTime - System.currentTimeMillis();
                    // When the due time has passed, the next one is set a full interval from now
                    // and the current view is rebuilt. With an interval of 300000 ms, the next
                    // refresh comes five minutes after this tick.
                    if (countDownTime <= 0) {
                        fragment.mCountDownTime = System.currentTimeMillis() + fragment.mInterval;
                        // Grouped views rebuild with codes 6 and 7; the flat views rebuild with
                        // their own kind.
                        if (CURRENT_KIND_OF_SITE == SITE_BY_PRIORITY || CURRENT_KIND_OF_SITE == SITE_BY_CATEGORY) {
                            if (CURRENT_KIND_OF_SITE == SITE_BY_PRIORITY) {
                                try {
                                    fragment.refreshGridView(6);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (CURRENT_KIND_OF_SITE == SITE_BY_CATEGORY) {
                                try {
                                    fragment.refreshGridView(7);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                if (CURRENT_KIND_OF_SITE == ALL_SITE) {
                                    fragment.refreshGridView(ALL_SITE);
                                }
                                if (CURRENT_KIND_OF_SITE == ERROR_SITE) {
                                    fragment.refreshGridView(ERROR_SITE);
                                }
                                if (CURRENT_KIND_OF_SITE == NORMAL_SITE) {
                                    fragment.refreshGridView(NORMAL_SITE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The label uses the remaining time computed before any reset. For example,
                    // with the due time at 10000 and the clock at 7500 it shows 2500 ms formatted;
                    // at the tick that triggers a refresh it shows zero or less.
                    try {
                        String nextRefresh = activity
                                .getString(R.string.next_refresh);
                        fragment.mLastRefreshTime.setText(nextRefresh + " "
                                + TimeFormatter.TimeFormat(countDownTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // msg.arg1 carries a PRE_CHECK status code and msg.obj the status text, both
                // filled in by checkPreCheckSites.
                case 4:
                    // 刷新预监控站点视图
                    try {
                        fragment.refreshPreCheckView(msg.arg1, (String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Sent by refreshAll when the network or the precheck site stops a manual request.
                case 5:
                    // 重置并隐藏进度条
                    fragment.mProgressBar.setProgress(0);
                    fragment.mProgressBar.setVisibility(View.INVISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Reads every monitored site on a new thread and hands each one to requestSite. The row count
     * becomes the total for the progress bar before any request is dispatched.
     */
    private void requestSites(final boolean isAutomaticRequest) {

        new Thread(() -> {
            Cursor c = mServerMonitor.mDateBaseAdapter
                    .getSitesByMonitoring();
            if (c != null && c.getCount() > 0) {
                mRequestManuallyTotalCount = c.getCount();
                // A new cursor is positioned before its first row, so moveToNext visits every row
                // starting with the first.
                while (c.moveToNext()) {
                    SiteInfo siteInfo = new SiteInfo(c);
                    requestSite(siteInfo, isAutomaticRequest);
                }
                c.close();
            } else if (c != null) {
                c.close();
            }
        }).start();
    }

    /**
     * Shows the spinning refresh view while isRefreshing is set, and decides whether to show the
     * pinch hint.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        com.telmelio.servermonitorplus.util.Log.i("hi", "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu
                .findItem(R.id.menu_monitoring_site_refresh);
        if (item != null) {
            if (isRefreshing) {
                item.setActionView(R.layout.refresh_view);
            } else {
                item.setActionView(null);
            }
        }
        com.telmelio.servermonitorplus.util.Log.i("hi", "onPrepareOptionsMenu-finish");
        // Counting calls lets a first install wait for the second menu preparation before showing
        // the hint.
        prepareOptionsCount++;

        mPreferences = mServerMonitor.getSharedPreferences(
                SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
        // The hint shows only while REMIND_DIALOG is false. If "install_true" is true, which is
        // the default, it shows on the second call only; otherwise it shows on every call until
        // the hint is dismissed.
        boolean remindPinch = mPreferences.getBoolean(REMIND_DIALOG, false);
        if (!remindPinch) {
            if (mPreferences.getBoolean("install_true", true)) {
                if (prepareOptionsCount == 2) {
                    remindPinchDialog();
                }
            } else {
                remindPinchDialog();
            }
        }

    }

    /**
     * Shows the full-screen pinch hint. The flag is written false first and becomes true only when
     * the user taps the image or presses a key in the dialog.
     */
    public void remindPinchDialog() {
        sharedPreferences = mServerMonitor.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
        mEditor = sharedPreferences.edit();
        mEditor.putBoolean(REMIND_DIALOG, false);
        mEditor.commit();
        final Dialog dialog = new Dialog(getContext(), R.style.Dialog_Fullscreen);

        dialog.setContentView(R.layout.sina);

        // Any key marks the hint as seen; returning false lets the key be handled normally, so
        // Back still closes the dialog.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            mEditor = sharedPreferences.edit();
            mEditor.putBoolean(REMIND_DIALOG, true);
            mEditor.commit();
            return false;
        });

        ImageView pinchImage = dialog.findViewById(R.id.pinch);
        pinchImage.setImageResource(R.drawable.gesture_pinch);
        pinchImage.setAlpha(0.5f);

        // Tapping the image marks the hint as seen and dismisses it.
        pinchImage.setOnClickListener(v -> {
            mEditor = sharedPreferences.edit();
            mEditor.putBoolean(REMIND_DIALOG, true);
            mEditor.commit();
            dialog.dismiss();
        });

        dialog.show();


    }

    /**
     * refreshAll does network work, so it runs on a new thread.
     */
    private void refreshMonitorSite() {
        new Thread(this::refreshAll).start();

    }

    /**
     * Gives each static list a fresh empty ArrayList; called from onCreate, so every new fragment
     * instance starts with empty lists.
     */
    private void initGlobeValue() {
        /*
         * 下面是全局变量的初始化
         */
        mData = new ArrayList<>();
        mErrorData = new ArrayList<>();
        mNormalData = new ArrayList<>();
        mPriorityData = new ArrayList<>();
        mCategoryData = new ArrayList<>();
    }

    /**
     * Manual request sequence: check the network, then the precheck site, and request every site
     * only if the precheck site reports normal.
     */
    private void refreshAll() {
        // Timeout and retry count are reread each time, so changed settings apply to the next
        // request.
        timeout = mPreferences.getInt("connection_timeout_data", 30000);
        mRetry = mPreferences.getInt("reconnect_tries_data", 0);

        // 执行访问之前进行网络可用性的判断
        int returnValue = networkUnAvailableOperation();
        boolean isNetworkAvailable = returnValue != -1;
        // -1 means offline, and in that case the precheck site is not contacted.
        if (isNetworkAvailable) {
            // 执行预监控站点的检查情况，返回值为状态提示码。
            returnValue = checkPreCheckSites();
        }
        // 如果网络不可用或预监控站点不是正常状态，插入Unknown数据并隐藏进度条，终止所有站点监控
        if (returnValue != PRE_CHECK_STATUS_NORMAL) {
            // A missing precheck site also returns -1, so without one a manual request only writes
            // placeholder logs and hides the progress bar.
            if (isNetworkAvailable) {
                insertUnknownData();
            }
            mHandler.sendEmptyMessage(5);
            return;
        }

        // The flag is cleared after dispatching, so a second refreshAll call does nothing more
        // until the menu sets it again.
        if (mIsRequestAll) {
            requestSites(false);
            mIsRequestAll = false;
        }
    }

    //为所有监控站点插入默认Unknown数据
    private void insertUnknownData() {
        // Writes one placeholder log row, stamped with the current time, for each monitored site.
        Cursor c = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
        if (c != null && c.moveToFirst()) {
            try {
                for (int i = 0; i < c.getCount(); i++) {
                    SiteInfo currentSite = new SiteInfo(c);
                    // The cursor is advanced right after the row is read, so an exception while
                    // inserting the log cannot repeat the same row.
                    c.moveToNext();

                    final long createTime = System.currentTimeMillis();
                    int site_id = currentSite.getId();
                    final LogInfo info = new LogInfo(0, site_id,
                            "0",
                            0,
                            0, createTime, "",
                            0,
                            "",
                            0);

                    mServerMonitor.mDateBaseAdapter.insertLog(info);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            c.close();
        } else if (c != null) {
            c.close();
        }
    }

    /**
     * Checks one site on an executor thread: it logs the result, updates the site's status, and
     * broadcasts a notification when the status description changes.
     */
    private void requestSite(final SiteInfo site,
                             final boolean isAutomaticRequest) {
        final SiteNotification siteNotification = new SiteNotification(
                getActivity().getApplicationContext(), timeout);
        // Automatic and manual requests use separate fixed pools from the application class.
        Executor tpe;
        if (isAutomaticRequest) {
            tpe = ServerMonitorPlus.sRequestAutollyFixedPool;
        } else {
            tpe = ServerMonitorPlus.sRequestManuallyFixedPool;
        }
        tpe.execute(() -> {
            String port_type = site.getPort_type();
            // A site with no port type is counted as finished without being contacted.
            if (TextUtils.isEmpty(port_type)) {
                if (!isAutomaticRequest) {
                    updateProgress();
                }
                return;
            }
            // 访问之前获取站点旧的状态描述
            UpdateStatusAbstractProtocol protocol = ProtocolFactory
                    .getProtocolEntity(port_type);
            // Reads the status description before the request, to compare with the one after.
            String lastStatusMsg = siteNotification.getSiteStatus(site);
            // Contacts the server with the current timeout and retry count; the returned log holds
            // the timing and status data.
            LogInfo info = protocol.accessServer(site, timeout, mRetry);

            // Stores the log and then the judged status code. The status update also receives
            // mInterval, which the site's schedule uses.
            PublicFunction.setLog(mServerMonitor.mDateBaseAdapter,
                    info.getCreate_time(), info);
            PublicSiteFunction.updateSiteStatus(site, PublicSiteFunction
                    .judgeStatusCode(protocol.checkStatusByLogInfo(info,
                            site, timeout)), info.getCreate_time(), mInterval / 1000,
                    mServerMonitor);

            // 如果是手动刷新，则更新进度
            if (!isAutomaticRequest) {
                // Only manual requests move the progress bar.
                updateProgress();
            }
            long requestTime = info.getRequest_time();
            // A request time of 0 ends the work here, so no change notification is built.
            if (requestTime == 0) {
                return;
            }
            // 访问之后获取站点新的状态描述
            String newStatusMsg = null;
            boolean isStatusChanged = false;
            SiteInfo tempSite = null;
            // Rereads the row to get the status that updateSiteStatus just wrote.
            Cursor cursor = mServerMonitor.mDateBaseAdapter
                    .getSiteById(site.getId());
            if (cursor != null && cursor.moveToFirst()) {
                tempSite = new SiteInfo(cursor);
                cursor.close();
                newStatusMsg = siteNotification.getSiteStatus(tempSite);

                // 比较状态是否发生变化
                isStatusChanged = siteNotification.isChanged(lastStatusMsg,
                        newStatusMsg);
            } else if (cursor != null) {
                cursor.close();
            }

            String notifyMsg = null;
            String notifyTitle = null;
            String ringtone = null;
            // The notification carries the ringtone only when a ringtone name has been saved;
            // otherwise its ringtone is null.
            if (isStatusChanged) {
                notifyMsg = siteNotification.makeStatusString(tempSite,
                        newStatusMsg);
                notifyTitle = siteNotification.getSiteIdAndName(tempSite.getId(),
                        tempSite.getSite_name());

                if (mPreferences.getString("notification_ringtone_name", null) != null) {
                    ringtone = mPreferences.getString(
                            "notification_ringtone",
                            null);
                }
                NotificationInfo notificationInfo = new NotificationInfo(
                        ringtone, notifyMsg, notifyTitle);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("notification_info",
                        notificationInfo);
                intent.setAction("com.telmelio.servermonitorplus.STATUSRECEIVE");
                intent.setPackage(getActivity().getPackageName());
                intent.putExtras(bundle);
                // An ordinary system broadcast, not a local one, so receivers registered for this
                // action anywhere in the app get it.
                getActivity().sendBroadcast(intent);
            }
        });
    }

    /**
     * Counts one finished request and shows the percentage. For example, 3 of 8 gives 3 / 8.0 *
     * 100 = 37.5, which truncates to 37. At exactly 100 it reloads the grid and resets the bar.
     */
    private void updateProgress() {
        int processedCount;
        // Only the increment and read are locked, so each caller sees its own count even when pool
        // threads finish together.
        synchronized (object) {
            mRequestManuallyFinishedCount++;
            processedCount = mRequestManuallyFinishedCount;
        }
        // The total must be set before the finished count can reach it; the percentage reaches
        // exactly 100 only when finished equals total.
        final int progress = (int) (processedCount / (mRequestManuallyTotalCount * 1.0) * 100);
        // The progress bar and the grid may only be touched on the main thread.
        mActivity.runOnUiThread(() -> {
            mProgressBar.setProgress(progress);
            if (progress == 100) {
                refreshGridView(REFRESH_GRIDVIEW);
                mRequestManuallyFinishedCount = 0;
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Contacts the first precheck site, records its log and status, posts the result to the banner
     * through message 4, and returns its PRE_CHECK code. It returns -1 when there is none.
     */
    private int checkPreCheckSites() {
        int result = -1;

        Cursor cursor = mServerMonitor.mDateBaseAdapter
                .getPrecheckSitesByMonitoring();
        // Only the first row is used; the cursor is closed before the slow network call.
        if (cursor != null && cursor.moveToFirst()) {
            SiteInfo precheckSite = new SiteInfo(cursor);
            cursor.close();

            UpdateStatusAbstractProtocol protocol = ProtocolFactory
                    .getProtocolEntity(precheckSite.getPort_type());

            // Uses the same timeout and retry count as the ordinary sites.
            LogInfo info = protocol.accessServer(precheckSite, timeout, mRetry);

            PublicFunction.setLog(mServerMonitor.mDateBaseAdapter,
                    info.getCreate_time(), info);
            PublicSiteFunction.updateSiteStatus(precheckSite, PublicSiteFunction
                    .judgeStatusCode(protocol.checkStatusByLogInfo(info,
                            precheckSite, timeout)), info.getCreate_time(),
                    mInterval / 1000, mServerMonitor);

            Cursor precheckCursor = mServerMonitor.mDateBaseAdapter
                    .getSiteById(precheckSite.getId());

            if (precheckCursor != null && precheckCursor.moveToFirst()) {
                SiteInfo site = new SiteInfo(precheckCursor);
                precheckCursor.close();

                // Builds the status from the row reread after the update, so the code reflects
                // this request.
                StatusResult sr = protocol.getStatus(site, mData, timeout);

                String isNormal = sr.isNormal();
                // "normal", "false" and "unknown" map to the three status codes; any other string
                // keeps -1, which refreshAll treats as not normal.
                switch (isNormal) {
                    case "normal":
                        result = PRE_CHECK_STATUS_NORMAL;
                        break;
                    case "false":
                        result = PRE_CHECK_STATUS_ERROR;
                        break;
                    case "unknown":
                        result = PRE_CHECK_STATUS_UNKNOWN;
                        break;
                }

                com.telmelio.servermonitorplus.util.Log.d("PRECHECK", "" + result);
                String precheckStatusString = sr.getStatusString();

                // The handler applies the colours and text on the main thread, since this method
                // runs on a worker thread.
                Message msg = mHandler.obtainMessage();
                msg.what = 4;
                msg.arg1 = result;
                msg.obj = precheckStatusString;
                mHandler.sendMessage(msg);
            } else if (precheckCursor != null) {
                precheckCursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Returns -1 when offline, after posting the no-network message and writing a placeholder log
     * for every monitored site; returns 0 when a network is available.
     */
    private int networkUnAvailableOperation() {
        boolean isAvailable = IsInternet.isNetworkAvalible(mActivity);
        if (!isAvailable) {
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);
            Cursor c = mServerMonitor.mDateBaseAdapter.getSitesByMonitoring();
            if (c != null && c.moveToFirst()) {
                try {
                    for (int i = 0; i < c.getCount(); i++) {
                        SiteInfo currentSite = new SiteInfo(c);
                        final long createTime = System.currentTimeMillis();
                        LogInfo info = new LogInfo(0,
                                currentSite.getId(),
                                "0",
                                0,
                                0,
                                createTime,
                                "",
                                0,
                                "",
                                0);
                        mServerMonitor.mDateBaseAdapter.insertLog(info);
                        c.moveToNext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                c.close();
            } else if (c != null) {
                c.close();
            }
            // -1 tells refreshAll to skip the precheck site.
            return -1;
        }
        return 0;
    }

    /**
     * Adds spacing around cards, and less around header rows (view type 0), so group titles sit
     * closer to their cards.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // View type 0 gets half the space on top and none below; every other type gets the
            // full space above and below.
            int layoutType = parent.getChildViewHolder(view).getItemViewType();
            if (layoutType == 0) {
                outRect.bottom = 0;
                outRect.top = space / 2;
            } else {
                outRect.bottom = space;
                outRect.top = space;
            }
            outRect.right = space;
            outRect.left = space;
        }
    }

    /**
     * Picks the column count and layout manager. Whatever the earlier branches choose, the final
     * step sets 3 columns in landscape and 2 in portrait; it returns that count and stores it in
     * mColumnNum.
     */
    public int setItem() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        UiModeManager uiModeManager = (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);
        // On TV UI mode the width is compared with the height; the last step then overrides the
        // column count.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            mRecyclerView.setMinimumHeight(300);
            if (dm.widthPixels >= dm.heightPixels) {
                mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, XLARGE_SCREEN_ITEM));
                mColumnNum = XLARGE_SCREEN_ITEM;
            } else {
                mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, NARROW_SCREEN_ITEM));
                mColumnNum = NARROW_SCREEN_ITEM;
            }
        } else {
            mRecyclerView.setMinimumHeight(300);
            if (dm.widthPixels >= dm.heightPixels) {
                mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, NARROW_SCREEN_ITEM));
                mColumnNum = NARROW_SCREEN_ITEM;
            } else {
                mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, NARROW_SCREEN_ITEM));
                mColumnNum = NARROW_SCREEN_ITEM;
                // Portrait on a non-TV device also changes the size of the refresh label's text.
                mLastRefreshTime.setTextSize(mActivity.getResources().getDimension(R.dimen.status_text_small));
            }
        }
        int screenLayout = getResources().getConfiguration().screenLayout;
        // 最终按屏幕方向决定列数
        if (dm.widthPixels >= dm.heightPixels) {
            // Worked example: 1080x1920 px is portrait and gives 2 columns; rotated to 1920x1080
            // it gives 3.
            mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
            mColumnNum = 3;
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
            mColumnNum = 2;
        }
        return mColumnNum;
    }


    /**
     * Broadcasts the three widget refresh actions, so every widget size redraws after a site is
     * closed or deleted.
     */
    private void refreshWidgets() {
        Intent widgetIntent = new Intent();
        widgetIntent.setAction(WidgetData.REFRESH_ACTION);
        widgetIntent.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(widgetIntent);

        Intent largeWidgetIntent = new Intent();
        largeWidgetIntent.setAction(WidgetData.REFRESH_ACTION_LARGE_WIDGET);
        largeWidgetIntent.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(largeWidgetIntent);

        Intent statusWidgetIntent = new Intent();
        statusWidgetIntent.setAction(WidgetData.REFRESH_ACTION_SITE_COUNT_WIDGET);
        statusWidgetIntent.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(statusWidgetIntent);
    }

    /**
     * Builds the banner's colours, icon and text from the precheck site's current status, then
     * applies them through LoadPreCheck. With no precheck site the banner is left as it is.
     */
    private void LoadPreCheckView() {
        com.telmelio.servermonitorplus.util.Log.i("hi", "LoadPreCheckView");
        Cursor cursor = mServerMonitor.mDateBaseAdapter.getPrecheckSitesByMonitoring();
        if (cursor != null && cursor.moveToFirst()) {
            SiteInfo precheckSite = new SiteInfo(cursor);

            mPrecheckSiteMark.setImageDrawable(ContextCompat
                    .getDrawable(mActivity, R.drawable.ic_precheck));
            cursor.close();

            int backgroundColor;
            int siteName;
            int siteStatus;
            int siteMarkDrawable = R.drawable.ic_precheck;
            String precheckSiteName = precheckSite.getSite_name();
            String statusString;
            // Text size 13, or 16 on tablets; it is applied to the banner and the refresh label.
            int textSize = 13;

            if (PublicFunction.isTablet(mActivity)) {
                textSize = 16;
            }

            UpdateStatusAbstractProtocol protocol = ProtocolFactory
                    .getProtocolEntity(precheckSite.getPort_type());

            StatusResult sr = protocol.getStatus(precheckSite, mData, timeout);

            // "unknown" shows the localised unknown text; "false" takes the down colours; any
            // other value takes the running colours and keeps the default icon.
            String preCheckSiteInfo = sr.isNormal();
            if (preCheckSiteInfo.equals("unknown")) {
                statusString = getString(R.string.unknown);
                backgroundColor = R.color.siteUnknowBackground;
                siteMarkDrawable = R.drawable.ic_precheck_unknown;
                siteName = R.color.siteUnknowNameTextColor;
                siteStatus = R.color.siteUnknowStatusTextColor;
            } else {
                statusString = sr.getStatusString();

                if (preCheckSiteInfo.equals("false")) {
                    backgroundColor = R.color.siteDownBackground;
                    siteMarkDrawable = R.drawable.ic_precheck_failed;
                    siteName = R.color.siteDownNameTextColor;
                    siteStatus = R.color.siteDownStatusTextColor;
                } else {
                    backgroundColor = R.color.siteRunningBackground;
                    siteName = R.color.siteRunningNameTextColor;
                    siteStatus = R.color.siteRunningStatusTextColor;
                }
            }

            // Only resource ids and strings are captured, so the runnable can apply them later on
            // the main thread.
            LoadPreCheck preCheck = new LoadPreCheck(backgroundColor, siteMarkDrawable,
                    precheckSiteName, statusString, siteName, siteStatus, textSize);

            // Posted through runOnUiThread; when already on the main thread it runs at once.
            mActivity.runOnUiThread(preCheck);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Carries the banner's resource ids, texts and text size from LoadPreCheckView to the main
     * thread.
     */
    private class LoadPreCheck implements Runnable {
        int backgroundColor;
        int siteMarkDrawable;
        String siteName;
        String statusString;
        int siteNameColor;
        int siteStatusColor;
        int textSize;

        LoadPreCheck(int backgroundColor, int siteMarkDrawable, String siteName,
                     String statusString, int siteNameColor, int siteStatusColor, int textSize) {
            this.backgroundColor = backgroundColor;
            this.siteMarkDrawable = siteMarkDrawable;
            this.siteName = siteName;
            this.statusString = statusString;
            this.siteNameColor = siteNameColor;
            this.siteStatusColor = siteStatusColor;
            this.textSize = textSize;
        }

        /**
         * Applies all the banner properties at once, including the refresh label's text size.
         */
        @Override
        public void run() {
            mPrecheckLinearLayout.setBackgroundResource(backgroundColor);
            mPrecheckSiteMark.setImageDrawable(ContextCompat
                    .getDrawable(mActivity, siteMarkDrawable));

            mPrecheckSiteName.setText(siteName);
            mPrecheckStatus.setText(statusString);
            mPrecheckSiteName.setTextColor(getResources().getColor(this.siteNameColor));
            mPrecheckStatus.setTextColor(getResources().getColor(this.siteStatusColor));
            mPrecheckSiteName.setTextSize(textSize);
            mPrecheckStatus.setTextSize(textSize);
            mLastRefreshTime.setTextSize(textSize);
        }
    }

    /**
     * Maps a kind or action to its worker runnable and starts it on a new thread. Any other value
     * only rereads the sort order.
     */
    private void refreshGridView(final int currentKind) {

        com.telmelio.servermonitorplus.util.Log.i("hi", "refreshGridView");
        // Rereads the sort order so that workers sorting with mSort use the saved value.
        mSort = mPreferences.getInt(SORT_BY, 0);
        switch (currentKind) {
            case ALL_SITE:
                Log.i("mInterval", "runnableAll");
                new Thread(runnableAll).start();
                break;
            case ERROR_SITE:
                Log.i("mInterval", "runnableError");
                new Thread(runnableErrorOptionClick).start();
                break;
            case NORMAL_SITE:
                new Thread(runnableNormalOptionClick).start();
                break;
            // REFRESH_GRIDVIEW (4) runs after a manual request finishes.
            case REFRESH_GRIDVIEW:
                new Thread(runnableRequestManually).start();
                break;
            // REFRESH_GRIDVIEW_AND_RESTART_ACTIVITY (5) rebuilds the view and then restarts the
            // main activity.
            case REFRESH_GRIDVIEW_AND_RESTART_ACTIVITY:
                new Thread(runnableRefreshManually).start();
                break;
            case SITE_BY_PRIORITY:
                new Thread(runnableArrangeByPriority).start();
                break;
            case SITE_BY_CATEGORY:
                new Thread(runnableArrangeByCategory).start();
                break;
        }

        com.telmelio.servermonitorplus.util.Log.i("hi", "refreshGridView-finish");
    }

    /**
     * Returns the non-precheck site query for a kind, or null for any other kind. It also returns
     * null until the first adapter exists, so refreshes before the first build leave the lists
     * unchanged.
     */
    private Cursor getCursorByKindOFSelect(int currentKindOFSelect) {
        Cursor cursor = null;

        mSort = mPreferences.getInt(SORT_BY, 0);
        if (mRecyclerViewAdapter != null) {
            switch (currentKindOFSelect) {
                case ALL_SITE:
                    cursor = mServerMonitor.mDateBaseAdapter.getNotIsPrecheckSitesByMonitoring();
                    break;
                case ERROR_SITE:
                    // The error and normal queries take the sort order; the others do not.
                    cursor = mServerMonitor.mDateBaseAdapter.getNotIsPrecheckErrorSitesyMonitoring(mSort);
                    break;
                case NORMAL_SITE:
                    cursor = mServerMonitor.mDateBaseAdapter.getNotIsPrecheckNormalSites(mSort);
                    break;
                case SITE_BY_PRIORITY:
                    cursor = mServerMonitor.mDateBaseAdapter.getNotIsPrecheckSitesByPriority();
                    break;
                case SITE_BY_CATEGORY:
                    cursor = mServerMonitor.mDateBaseAdapter.getNotIsPrecheckSitesByCategory();
                    break;
                default:
                    break;
            }
        }

        return cursor;
    }

    /**
     * Merges all sites into mData and posts ALL_SITE, which ItemClickHandler applies without
     * checking the current kind.
     */
    Runnable runnableAll = new Runnable() {
        @Override
        public void run() {
            Cursor c = getCursorByKindOFSelect(ALL_SITE);
            sendMessageWhenRunnableFinished(c, mData, CURRENT_KIND_OF_SITE);
            // Posted whether or not the merge changed anything, so the adapter is always rebuilt.
            itemClickHandler.sendEmptyMessage(ALL_SITE);
            Log.i("runnableSite", "runnableAll");
        }
    };


    /**
     * Worker for choosing the all-sites view from the menu: it merges, sorts mData, marks the
     * kind, and posts code 0 so the swap only happens if all sites is still selected.
     */
    Runnable runnableAllOptionClick = new Runnable() {
        @Override
        public void run() {
            Cursor c = getCursorByKindOFSelect(ALL_SITE);
            // Passes the kind current at this moment, which onOptionsItemSelected has already set
            // to ALL_SITE, so mData is not cleared first.
            sendMessageWhenRunnableFinished(c, mData, CURRENT_KIND_OF_SITE);
            mSort = mPreferences.getInt(SORT_BY, 0);
            sortGridViewByData(mData, mSort);
            CURRENT_KIND_OF_SITE = ALL_SITE;
            itemClickHandler.sendEmptyMessage(ALL_SITE_OPTION_CLICK);
            Log.i("runnableSite", "runnableAllOptionClick");
        }
    };

    /**
     * The error view is derived from mData, so it rereads all sites before filtering.
     */
    Runnable runnableErrorOptionClick = new Runnable() {
        @Override
        public void run() {
            // Uses the all-sites query rather than the error query, because refreshError does the
            // filtering itself.
            Cursor c = getCursorByKindOFSelect(ALL_SITE);
            sendMessageWhenRunnableFinished(c, mData, CURRENT_KIND_OF_SITE);
            refreshError();
            Log.i("runnableSite", "runnableErrorOptionClick");
        }
    };

    /**
     * Same as the error worker, but filters for normal sites.
     */
    Runnable runnableNormalOptionClick = new Runnable() {
        @Override
        public void run() {
            Cursor c = getCursorByKindOFSelect(ALL_SITE);
            sendMessageWhenRunnableFinished(c, mData, CURRENT_KIND_OF_SITE);
            refreshNormal();
            Log.i("runnableSite", "runnableNormalOptionClick");
        }
    };

    /**
     * Runs when manual-request progress reaches 100: it rebuilds the view that is current with
     * freshly stored statuses.
     */
    Runnable runnableRequestManually = new Runnable() {
        @Override
        public void run() {

            if (CURRENT_KIND_OF_SITE == SITE_BY_PRIORITY) {
                Cursor c = getCursorByKindOFSelect(SITE_BY_PRIORITY);
                sendMessageWhenRunnableFinished(c, mData, CURRENT_KIND_OF_SITE);
                refreshPriority();
            }
            if (CURRENT_KIND_OF_SITE == SITE_BY_CATEGORY) {
                Cursor c = getCursorByKindOFSelect(SITE_BY_CATEGORY);
                sendMessageWhenRunnableFinished(c, mData, CURRENT_KIND_OF_SITE);
                refreshCategory();
            } else {
                Cursor c = getCursorByKindOFSelect(ALL_SITE);
                sendMessageWhenRunnableFinished(c, mData, CURRENT_KIND_OF_SITE);
                if (CURRENT_KIND_OF_SITE == ALL_SITE) {
                    itemClickHandler.sendEmptyMessage(ALL_SITE);
                }
                if (CURRENT_KIND_OF_SITE == ERROR_SITE) {
                    refreshError();
                }
                if (CURRENT_KIND_OF_SITE == NORMAL_SITE) {
                    refreshNormal();
                }
            }
        }
    };

    /**
     * Rebuilds the current view like the manual-request worker, then stops the static countdown
     * and restarts the main activity from this worker thread.
     */
    Runnable runnableRefreshManually = new Runnable() {
        @Override
        public void run() {

            if (CURRENT_KIND_OF_SITE == SITE_BY_PRIORITY) {
                Cursor c = getCursorByKindOFSelect(SITE_BY_PRIORITY);
                sendMessageWhenRunnableFinished(c, mData, CURRENT_KIND_OF_SITE);
                com.telmelio.servermonitorplus.util.Log.d("xxxxx", "runnableRefreshManually");
                refreshPriority();
            }
            if (CURRENT_KIND_OF_SITE == SITE_BY_CATEGORY) {
                Cursor c = getCursorByKindOFSelect(SITE_BY_CATEGORY);
                sendMessageWhenRunnableFinished(c, mData, CURRENT_KIND_OF_SITE);
                refreshCategory();
            } else {
                Cursor c = getCursorByKindOFSelect(ALL_SITE);
                sendMessageWhenRunnableFinished(c, mData, CURRENT_KIND_OF_SITE);
                if (CURRENT_KIND_OF_SITE == ALL_SITE) {
                    itemClickHandler.sendEmptyMessage(ALL_SITE);
                }
                if (CURRENT_KIND_OF_SITE == ERROR_SITE) {
                    refreshError();
                }
                if (CURRENT_KIND_OF_SITE == NORMAL_SITE) {
                    refreshNormal();
                }
            }
            /*
             * 先停止进度条倒计时服务，再重新启动Activity
             */
            if (mCountDownTimer != null) {
                // Stopped here because the restarted screen's onCreate schedules a new timer.
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
            if (mCountDownTask != null) {
                mCountDownTask.cancel();
                mCountDownTask = null;
            }
            //重新开始刷新Activity
            Intent intent = new Intent(mActivity,
                    ServerMonitorPlusActivity.class);
            // Uses mActivity, so the fragment must still be attached when this worker reaches this
            // point.
            mActivity.startActivity(intent);
        }
    };

    /**
     * Rereads sites in priority order, then rebuilds mPriorityData with headers and posts code 6.
     */
    Runnable runnableArrangeByPriority = new Runnable() {
        @Override
        public void run() {
            Cursor c = getCursorByKindOFSelect(SITE_BY_PRIORITY);
            // mData is cleared first only when the current kind is SITE_BY_PRIORITY, which every
            // caller sets beforehand.
            sendMessageWhenRunnableFinished(c, mData, CURRENT_KIND_OF_SITE);
            refreshPriority();
        }
    };

    /**
     * Same as the priority worker, but for categories, posting code 7.
     */
    Runnable runnableArrangeByCategory = new Runnable() {
        @Override
        public void run() {
            Cursor c = getCursorByKindOFSelect(SITE_BY_CATEGORY);
            sendMessageWhenRunnableFinished(c, mData, CURRENT_KIND_OF_SITE);
            refreshCategory();
        }
    };

    /**
     * Runs on a worker thread started by the sort menu items and re-sorts whichever view is
     * current.
     */
    Runnable sortRunnable = () -> {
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
            case SITE_BY_PRIORITY:
                sortGridView(SITE_BY_PRIORITY);
                break;
            case SITE_BY_CATEGORY:
                sortGridView(SITE_BY_CATEGORY);
                break;
        }
    };

    /**
     * Main-thread handler that replaces the grid's adapter with one over the list named by the
     * message code. Apart from ALL_SITE and SORT_OPTION_CLICK, it swaps only if that list's kind
     * is still current, so a late result cannot replace a view the user has already left.
     */
    static class ItemClickHandler extends Handler {

        private final WeakReference<MonitoringFragment> myFragment;

        /**
         * Holds the fragment weakly so queued messages do not keep a destroyed fragment alive.
         */
        public ItemClickHandler(MonitoringFragment fragment) {
            myFragment = new WeakReference<>(fragment);
        }

        /**
         * Each swap sets both listeners again and switches off change animations again, because
         * they belong to the new adapter and view state.
         */
        @Override
        public void handleMessage(Message msg) {
            AppCompatActivity activity;
            MonitoringFragment fragment = myFragment.get();
            activity = fragment.mActivity;

            switch (msg.what) {
                // Swaps to mData without checking the kind; the refresh paths post this code only
                // when the all-sites view is current.
                case ALL_SITE:
                    fragment.mRecyclerViewAdapter = new RecyclerViewAdapter(
                            activity, mData, mColumnNum, fragment.viewMode);
                    fragment.mRecyclerViewAdapter
                            .setOnItemClickListener(fragment);
                    fragment.mRecyclerViewAdapter
                            .setOnItemLongClickListener(fragment);
                    fragment.mRecyclerView
                            .setAdapter(fragment.mRecyclerViewAdapter);
                    ((SimpleItemAnimator) fragment.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    fragment.mRecyclerViewAdapter.notifyDataSetChanged();
                    break;
                // Code 0 checks the kind, so a late all-sites result does not replace another view
                // the user has chosen since.
                case ALL_SITE_OPTION_CLICK:
                    if (CURRENT_KIND_OF_SITE == ALL_SITE) {
                        fragment.mRecyclerViewAdapter = new RecyclerViewAdapter(
                                activity, mData, mColumnNum, fragment.viewMode);
                        fragment.mRecyclerViewAdapter
                                .setOnItemClickListener(fragment);
                        fragment.mRecyclerViewAdapter
                                .setOnItemLongClickListener(fragment);
                        fragment.mRecyclerView
                                .setAdapter(fragment.mRecyclerViewAdapter);
                        ((SimpleItemAnimator) fragment.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                        fragment.mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    break;
                case ERROR_SITE:
                    if (CURRENT_KIND_OF_SITE == ERROR_SITE) {
                        fragment.mRecyclerViewAdapter = new RecyclerViewAdapter(
                                activity, mErrorData, mColumnNum, fragment.viewMode);
                        fragment.mRecyclerViewAdapter
                                .setOnItemClickListener(fragment);
                        fragment.mRecyclerViewAdapter
                                .setOnItemLongClickListener(fragment);
                        fragment.mRecyclerView
                                .setAdapter(fragment.mRecyclerViewAdapter);
                        ((SimpleItemAnimator) fragment.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                        fragment.mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    break;
                case NORMAL_SITE:
                    if (CURRENT_KIND_OF_SITE == NORMAL_SITE) {
                        fragment.mRecyclerViewAdapter = new RecyclerViewAdapter(
                                activity, mNormalData, mColumnNum, fragment.viewMode);
                        fragment.mRecyclerViewAdapter
                                .setOnItemClickListener(fragment);
                        fragment.mRecyclerViewAdapter
                                .setOnItemLongClickListener(fragment);
                        fragment.mRecyclerView
                                .setAdapter(fragment.mRecyclerViewAdapter);
                        ((SimpleItemAnimator) fragment.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                        fragment.mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    break;
                // The list was sorted in place, so notifying the existing adapter is enough.
                case SORT_OPTION_CLICK:
                    fragment.mRecyclerViewAdapter.notifyDataSetChanged();
                    break;
                case SITE_BY_PRIORITY:
                    if (CURRENT_KIND_OF_SITE == SITE_BY_PRIORITY) {

                        fragment.mRecyclerViewAdapter = new RecyclerViewAdapter(
                                activity, mPriorityData, mColumnNum, fragment.viewMode);
                        fragment.mRecyclerViewAdapter
                                .setOnItemClickListener(fragment);
                        fragment.mRecyclerViewAdapter
                                .setOnItemLongClickListener(fragment);
                        fragment.mRecyclerView
                                .setAdapter(fragment.mRecyclerViewAdapter);
                        ((SimpleItemAnimator) fragment.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                        fragment.mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    break;
                case SITE_BY_CATEGORY:
                    if (CURRENT_KIND_OF_SITE == SITE_BY_CATEGORY) {

                        fragment.mRecyclerViewAdapter = new RecyclerViewAdapter(
                                activity, mCategoryData, mColumnNum, fragment.viewMode);
                        fragment.mRecyclerViewAdapter
                                .setOnItemClickListener(fragment);
                        fragment.mRecyclerViewAdapter
                                .setOnItemLongClickListener(fragment);
                        fragment.mRecyclerView
                                .setAdapter(fragment.mRecyclerViewAdapter);
                        ((SimpleItemAnimator) fragment.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                        fragment.mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Updates the banner's status text, colours and icon for a PRE_CHECK code; any other code
     * changes nothing.
     */
    private void refreshPreCheckView(int isNormal, String statusString) {
        com.telmelio.servermonitorplus.util.Log.i("hi", "refreshPreCheckView");
        switch (isNormal) {
            case PRE_CHECK_STATUS_UNKNOWN:
                mPrecheckStatus.setText(statusString);
                mPrecheckLinearLayout.setBackgroundResource(R.color.siteUnknowBackground);
                mPrecheckSiteMark.setImageDrawable(ContextCompat
                        .getDrawable(mActivity, R.drawable.ic_precheck_unknown));
                mPrecheckSiteName.setTextColor(getResources().getColor(R.color.siteUnknowNameTextColor));
                mPrecheckStatus.setTextColor(getResources().getColor(R.color.siteUnknowStatusTextColor));
                break;
            case PRE_CHECK_STATUS_ERROR:
                mPrecheckStatus.setText(statusString);
                mPrecheckLinearLayout.setBackgroundResource(R.color.siteDownBackground);
                mPrecheckSiteMark.setImageDrawable(ContextCompat
                        .getDrawable(mActivity, R.drawable.ic_precheck_failed));
                mPrecheckSiteName.setTextColor(getResources().getColor(R.color.siteDownNameTextColor));
                mPrecheckStatus.setTextColor(getResources().getColor(R.color.siteDownStatusTextColor));
                break;
            case PRE_CHECK_STATUS_NORMAL:
                mPrecheckStatus.setText(statusString);
                mPrecheckLinearLayout.setBackgroundResource(R.color.siteRunningBackground);
                mPrecheckSiteMark.setImageDrawable(ContextCompat
                        .getDrawable(mActivity, R.drawable.ic_precheck));
                mPrecheckSiteName.setTextColor(mActivity.getResources().getColor(R.color.siteRunningNameTextColor));
                mPrecheckStatus.setTextColor(mActivity.getResources().getColor(R.color.siteRunningStatusTextColor));
                break;
        }
    }

    /**
     * Local broadcast manager that holds RefreshPrecheckReceiver from onCreate until onDestroy.
     */
    private LocalBroadcastManager manager;

    /**
     * Updates only the banner's name text; colours and status wait for the next precheck.
     */
    private final BroadcastReceiver RefreshPrecheckReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra sets the name to null.
            String precheckSiteName = intent
                    .getStringExtra(MonitoringFragment.SITE_NAME);
            mPrecheckSiteName.setText(precheckSiteName);

        }
    };

    /**
     * Clears the activity so the delayed first build in onCreateView stops instead of using a
     * detached host.
     */
    @Override
    public void onDetach() {
        mActivity = null;

        super.onDetach();
    }

    /**
     * Unregisters the local receivers registered in onCreate.
     */
    @Override
    public void onDestroy() {
        com.telmelio.servermonitorplus.util.Log.i("MonitoringFragment onDestroy");
        mActivity = null;
        manager.unregisterReceiver(RefreshPrecheckReceiver);
        lbm.unregisterReceiver(mRefreshReceiver);
        super.onDestroy();
        ((ServerMonitorPlusActivity) getActivity())
                .unregisterMyOnTouchListener(onTouchListener);


    }

    /**
     * Stops the static countdown. It is safe to repeat because both fields are set to null, and
     * onDestroyView does the same.
     */
    @Override
    public void onDestroyOptionsMenu() {
        com.telmelio.servermonitorplus.util.Log.i("MonitoringFragment onDestroyOptionsMenu");
        if (mCountDownTask != null) {
            mCountDownTask.cancel();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTask = null;
        mCountDownTimer = null;
        super.onDestroyOptionsMenu();
    }

    /**
     * Stops the countdown with the view, so no tick tries to update a destroyed label.
     */
    @Override
    public void onDestroyView() {
        com.telmelio.servermonitorplus.util.Log.i("MonitoringFragment onDestroyView");
        if (mCountDownTask != null) {
            mCountDownTask.cancel();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = null;
        mCountDownTask = null;

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        com.telmelio.servermonitorplus.util.Log.i("hi", "onPause");
        com.telmelio.servermonitorplus.util.Log.i("MonitoringFragment onPause");

        super.onPause();
    }

    /**
     * Restarts the countdown from now and rebuilds the current view; it also clears the refresh
     * flag. The pinch listener calls it directly to redraw with a new viewMode.
     */
    @Override
    public void onResume() {
        com.telmelio.servermonitorplus.util.Log.d("hi", "onResume");
        super.onResume();
        mInterval = PublicSiteFunction.getInterval(mPreferences);
        // Moves the next automatic refresh a full interval ahead, so returning to the screen does
        // not trigger one at once.
        mCountDownTime = System.currentTimeMillis() + mInterval;
        // A kind outside the five list kinds rebuilds nothing.
        if (CURRENT_KIND_OF_SITE == ALL_SITE) {
            refreshGridView(ALL_SITE);
        } else if (CURRENT_KIND_OF_SITE == ERROR_SITE) {
            refreshGridView(ERROR_SITE);
        } else if (CURRENT_KIND_OF_SITE == NORMAL_SITE) {
            refreshGridView(NORMAL_SITE);
        } else if (CURRENT_KIND_OF_SITE == SITE_BY_PRIORITY) {
            refreshGridView(SITE_BY_PRIORITY);
        } else if (CURRENT_KIND_OF_SITE == SITE_BY_CATEGORY) {
            refreshGridView(SITE_BY_CATEGORY);
        }
        com.telmelio.servermonitorplus.util.Log.i("eeeee", "onResume-finish");
        isRefreshing = false;
    }

    /**
     * Closes any contextual bar left open when the fragment was stopped.
     */
    @Override
    public void onStart() {
        com.telmelio.servermonitorplus.util.Log.i("hi", "onStart");
        com.telmelio.servermonitorplus.util.Log.i("MonitoringFragment onStart");

        super.onStart();
        if (mMode != null) {
            mMode.finish();
        }
    }

    @Override
    public void onStop() {
        com.telmelio.servermonitorplus.util.Log.i("MonitoringFragment onStop");
        super.onStop();
    }

    /**
     * Distance in pixels between the two fingers when the second one touched down; it is compared
     * with the distance when a finger lifts.
     */
    double nLenStart = 0;

    // 双指缩放时切换显示模式
    ServerMonitorPlusActivity.MyOnTouchListener onTouchListener = new ServerMonitorPlusActivity.MyOnTouchListener() {

        // Decides pinch direction by comparing finger distance at the second pointer-down and at a
        // pointer-up, then changes viewMode and rebuilds the grid through onResume.
        @Override
        public void onTouch(MotionEvent ev) {
            int pointerCount = ev.getPointerCount();
            // ACTION_MASK removes the pointer index bits, so this matches whichever finger went
            // down second.
            if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                if (pointerCount == 2) {
                    int x = (int) ev.getX(0) - (int) ev.getX(1);
                    int y = (int) ev.getY(0) - (int) ev.getY(1);
                    // Distance from the whole-pixel differences in x and y, for example 30 and 40
                    // giving 50.
                    nLenStart = Math.sqrt((double) x * x + (double) y * y);
                }
            } else if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
                // At pointer-up the event still counts both fingers, so a two-finger pinch ends
                // here.
                if (pointerCount == 2) {
                    int x = (int) ev.getX(0) - (int) ev.getX(1);
                    int y = (int) ev.getY(0) - (int) ev.getY(1);
                    double nLenEnd = Math.sqrt((double) x * x + (double) y * y);
                    // Spreading the fingers: mode 1 goes to 2 on a small screen (either side under
                    // 1200 px) or to 0 otherwise; modes 0 and 2 both go to 0.
                    if (nLenEnd > nLenStart) {
                        if (viewMode == 1) {
                            if (screenHeight < 1200 || screenWidth < 1200) {
                                viewMode = 2;
                            } else {
                                viewMode = 0;
                            }
                        } else {
                            viewMode = 0;
                        }
                        // Calls onResume directly, which rebuilds the current view so the new
                        // adapter picks up viewMode.
                        MonitoringFragment.this.onResume();
                    } else {
                        // Pinching in: mode 0 goes to 2 on a small screen or to 1 otherwise; modes
                        // 1 and 2 both go to 1. For example, on 1080x1920 px mode 0 becomes 2, and
                        // a later spread returns it to 0.
                        if (viewMode == 0) {
                            if (screenHeight < 1200 || screenWidth < 1200) {
                                viewMode = 2;
                            } else {
                                viewMode = 1;
                            }
                        } else {
                            viewMode = 1;
                        }
                        MonitoringFragment.this.onResume();
                    }
                }
            }
        }
    };
}
