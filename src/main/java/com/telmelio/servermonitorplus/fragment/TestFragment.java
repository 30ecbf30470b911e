/*
 * Shows the monitored sites in a grid whose data is loaded from the application's database adapter
 * on a background task. onAttach stores the host activity and onCreate stores the application
 * object. onCreateView inflates the layout, styles the action bar, sizes the grid columns on
 * tablets and starts MyAsyncTask. That task's cursor is wrapped in a MonitoringGridViewAdapter
 * back on the main thread, and onDestroyView detaches the cursor again. The host must be a
 * ServerMonitorPlusActivity and the application context a ServerMonitorPlus, because both are cast
 * without checks.
 */
package com.telmelio.servermonitorplus.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.provider.MonitoringGridViewAdapter;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.util.Log;
import com.telmelio.servermonitorplus.util.PublicFunction;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TestFragment extends Fragment{

    /**
     * Set in onAttach, which precedes onCreateView, so the later screen-metric and package-manager
     * calls can use it.
     */
    private AppCompatActivity  mActivity;
    private GridView mGridView;
    private TextView mLastRefreshTime;
    private View mMonitoringView;
    private CursorAdapter mGridViewAdapter;
    private LinearLayout mPrecheckLinearLayout;
    private static SharedPreferences.Editor mEditor;
    private TextView mPrecheckSiteName;
    private ImageView mPrecheckSiteMark;
    private TextView mPrecheckStatus;
    private long mInteval;
    /**
     * Public status codes for the precheck row, numbered 1 to 3.
     */
    public static final int PRECHECK_STATUS_UNKNOW   =  1;
    public static final int PRECHECK_STATUS_ERROR    =  2;
    public static final int PRECHECK_STATUS_NORMAL   =  3;
    public static final String SORT_BY = "sort_by";
    private static final String SHOW_MODE = "show_mode";
    public static int mSort;
    private static int mId;
    private boolean isRefreshing = false;
    private static final int ALL_SITE = 1;
    private static final int ERROR_SITE = 2;
    private static final int NORMAL_SITE = 3;
    private ActionMode mMode;
    private ActionBar actionBar;
    private int timeout;
    private int mRetry;
    private SharedPreferences mPreferences;
    private ServerMonitorPlus mServerMonitor;
    /**
     * Both pools are created with every fragment instance; the fixed pool runs at most 20 tasks at
     * a time.
     */
    private final ExecutorService mNewCachedThreadPool = Executors.newCachedThreadPool();
    private final ExecutorService mNewFixedThreadPoolSingle = Executors.newFixedThreadPool(20);
    private SiteInfo mSiteInfo;
    private long countDownTime;
    private Timer countDownTimer;
    private TimerTask countDownTask;
    private SimpleAdapter simpleAdapter;
    private SiteInfo siteInfo;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The activity is already attached here; the cast fails unless the application class is
        // ServerMonitorPlus.
        mServerMonitor = (ServerMonitorPlus)getActivity().getApplicationContext();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mActivity = (AppCompatActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        Log.i("MonitoringFragment onCreateView");
        Log.i("hi","onCreateView");
        ((ServerMonitorPlusActivity)getActivity()).setCurrentFragment(this);
        // Inflated without a parent, so layout parameters declared on the root element of the
        // layout are not applied.
        mMonitoringView =  inflater.inflate(R.layout.frag_monitoring, null);
        mLastRefreshTime = (TextView)mMonitoringView.findViewById(R.id.request_time);
        mGridView = (GridView)mMonitoringView.findViewById(R.id.monitoring_griview);
        actionBar = ((ServerMonitorPlusActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.app_name));
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
        this.setHasOptionsMenu(true);
        mPrecheckSiteMark = (ImageView) mMonitoringView.findViewById(R.id.precheck_site_mark);
        mPrecheckSiteName = (TextView)   mMonitoringView.findViewById(R.id.precheck_site_name);
        mPrecheckStatus   = (TextView)   mMonitoringView.findViewById(R.id.precheck_status);
        mPrecheckLinearLayout = (LinearLayout) mMonitoringView.findViewById(R.id.precheckview);
        try {
            ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // Tablets above 200 dpi get columns a quarter of the screen width in landscape or a
        // quarter of the height otherwise, e.g. 2560 px wide in landscape gives 640 px;
        // lower-density tablets get a fixed 250 px, and phones keep the layout's width.
        if(PublicFunction.isTablet(mActivity)){
            Log.e("This is a Tablet");
            if(PublicFunction.getXdpi(mActivity)>200){
                if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    mGridView.setColumnWidth(PublicFunction.getWidthPixels(mActivity) /4);
                else
                    mGridView.setColumnWidth(PublicFunction.getHeightPixels(mActivity) /4);
            }else{
                mGridView.setColumnWidth(250);
            }
        }
        // Started on each view creation, so every recreation of the view queries the database
        // again.
        new MyAsyncTask().execute((Void) null);

        return mMonitoringView;
    }
    /**
     * Loads the grid's cursor off the main thread and binds it to the grid when done.
     */
    private class MyAsyncTask extends AsyncTask<Void,Integer,Cursor> {



        @Override
        protected Cursor doInBackground(Void... voids) {

            // Runs on a worker thread; the returned cursor is passed unchanged to onPostExecute.
            return mServerMonitor.mDateBaseAdapter.getNotIsPrecheckSitesByMonitoring();

        }
        /**
         * Runs on the main thread, where touching the grid view is allowed.
         */
        protected void onPostExecute(Cursor result){
            super.onPostExecute(result);
            // The start time is not reset, so the second log shows adapter construction plus
            // setAdapter together.
            long before = System.currentTimeMillis();
            mGridViewAdapter = new MonitoringGridViewAdapter(
                    mActivity
                    , R.layout.gridview_normal_monitoring_item
                    ,result
                    , new String[] { "site_name" }
                    , new int[] {R.id.gridview_site_name}
                    , 222
                    ,mServerMonitor);

            long after = System.currentTimeMillis();
            Log.i("hi",""+(after - before));
            mGridView.setAdapter(mGridViewAdapter);
            after = System.currentTimeMillis();
            Log.i("hi",""+(after - before));
        }

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before the task finished; changeCursor(null) also
        // closes the previous cursor.
        if (mGridViewAdapter != null) {
            mGridViewAdapter.changeCursor(null);
            mGridViewAdapter = null;
        }
    }

}
