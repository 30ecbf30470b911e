/*
 * Drives the screen that adds, edits or pre-checks a monitored website, and saves the result to
 * the app database. onCreate reads the site id and pre-check flag from the intent, loads the
 * stored SiteInfo or builds a blank default, then findView and initializeValues wire the views and
 * fill the form from it. The Test action runs refreshSite on a worker thread, which stores its
 * results in fields and posts message 1 to mHandler; the handler compares the status with the
 * accepted codes and shows a dialog. KeySaveFunction gathers the accepted codes from the visible
 * list rows, then updates or inserts the row and broadcasts widget refreshes. The static isChecked
 * array and AddSiteCategory.nowCategoryId hold contact and category choices made on other screens
 * for a site not yet saved, and onResume reads them back.
 */
package com.telmelio.servermonitorplus.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetData;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetLargeProvider;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetProvider;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetSiteCountProvider;
import com.telmelio.servermonitorplus.dialog.DialogAdapter;
import com.telmelio.servermonitorplus.entity.HttpResponseInfo;
import com.telmelio.servermonitorplus.fragment.MonitoringFragment;
import com.telmelio.servermonitorplus.provider.CategoryInfo;
import com.telmelio.servermonitorplus.provider.ContactEditAdapter;
import com.telmelio.servermonitorplus.provider.ContactInfo;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.util.HttpConnect;
import com.telmelio.servermonitorplus.util.IsInternet;
import com.telmelio.servermonitorplus.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class EditWebsiteActivity extends AppCompatActivity {

    private static SharedPreferences.Editor mEditor;
    private SharedPreferences mPreferences;
    private EditText mEditName, mEditAddress;
    private EditText mEditCheckContent;
    private Button mBtnCancel, mBtnDelete, mBtnOk, mBtnTest;
    private MaterialAutoCompleteTextView mSpinner, mSpinnerPriority;
    private ListView mStatusListView, mContactListView;
    private ImageView mIBtnAdd, mIBtnContact, mCategoryReduceImage;
    private View mContactsLine;
    private TextView mContactsTextView, mCategoryWebsiteName;
    private LinearLayout mLCategoryInfo;
    private SimpleAdapter mStatusAdapter;
    private ContactEditAdapter mContactAdapter;
    private ImageView mIBtnCategory;
    private LinearLayout mLLCategory, mLLPriority;
    private ProgressBar progressBar;
    /**
     * mStatusCode, mReturnTime, mHtmlContent and mErrorRecord are written by the worker thread in
     * refreshSite before it posts message 1, and mHandler reads them after that message arrives.
     */
    private int mStatusCode;
    private int mReturnTime;
    private int mPriorityCode;
    private String mHtmlContent;
    private String mErrorRecord;
    private String mProtocolStyle;//用来保存用户选择的protocol为HTTPS还是HTTP
    private String mWebsiteStyle;//用来保存用户选择的http://或https://
    private String mCheckContent;
    /**
     * Retry count read from the "reconnect_tries_data" preference (default 0) on every test and
     * passed on to HttpConnect.TestUrl.
     */
    private int mReTry;
    /**
     * Set once when the form is filled, so a save stores the time the screen opened as both
     * last-checked and state-changed, not the time of the save.
     */
    private long mCurrentTime;
    /**
     * -1 means there is no stored row to edit. Any other value selects the update paths in
     * KeySaveFunction and direct database writes for category changes.
     */
    private int mSiteId = -1;
    private boolean mPrecheckMark;
    /**
     * Set only on the two normal-add paths of KeySaveFunction. It makes the end of that method
     * cancel the monitoring timers and reopen the main screen.
     */
    private boolean mNomallyAddSite = false;
    private SiteInfo mSiteInfo;
    /**
     * Source of every initial form value. Its id is -1 for a site that has not been saved yet,
     * which contactChangedRefresh uses to choose where contacts come from.
     */
    private SiteInfo mOriginalSiteInfo;
    private ServerMonitorPlus mServerMonitor;
    private ArrayAdapter<String> adapter;
    /**
     * One single-key map per row, keyed by STATUS_CODE, in display order. HashMap equality
     * compares contents, so contains and remove with a fresh map match any row holding the same
     * code text.
     */
    private List<Map<String, Object>> mStatusList;// adapter data source
    /**
     * Insertion order is kept and duplicates collapse, so rows "200", "301", "200" join to
     * "200/301" on save.
     */
    private LinkedHashSet<String> mStatusSetList;// http response status code to be inserted in database
    private String statusCodesString;
    private Handler mHandler;
    private Toolbar toolbar;

    private static final String STATUS_CODE = "status_code";
    private final static String DELETE_MONITORING_RECEIVED = "android.intent.action.DELETE_RECEIVER";
    /**
     * Twenty slots indexed by contact id, where 1 marks a chosen contact for a site not yet saved.
     * onCreate zeroes it when the editor opens afresh, and contactChangedRefresh only reads slots
     * 1 to 19. It exists before this screen first opens, because the contact picker writes it
     * ahead of the server screen's.
     */
    public static int[] isChecked = new int[20];
    /**
     * Zeroed on every onCreate.
     */
    public static int[] isCheckedCategory;
    /**
     * -1 means no category. Otherwise it is the category row id that is saved with the site and
     * looked up for its display name.
     */
    public int mCategoryCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("EditWebsiteActivity", "onCreate");
        // Window features have to be requested before setContentView runs, so this call comes
        // first.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_website);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getLong returns 0 when the key is missing, so extras without an id give 0
            // here rather than the -1 sentinel. The stored long is narrowed to int.
            mSiteId = (int) bundle.getLong("intent_site_id");//获取上一个页面传送来的id
            mPrecheckMark = bundle.getBoolean("PrecheckMark");
        }
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
        if (mPrecheckMark) {
            toolbar.setTitle("Pre-Check");
        }
        mServerMonitor = (ServerMonitorPlus) getApplicationContext();//获得全局的context
        mPreferences = getSharedPreferences(SettingsActivity.PREFS_NAME, 0);

        // Reset when the editor opens afresh so contact choices made for an earlier new site don't
        // carry over into this one; a recreate (a screen turn) keeps this site's choices.
        if (savedInstanceState == null) {
            isChecked = new int[20];
            for (int i = 0; i < 20; i++)
                isChecked[i] = 0;
        }

        isCheckedCategory = new int[20];
        for (int i = 0; i < 20; i++)
            isCheckedCategory[i] = 0;

        // Three sources for the initial values: the stored row for an existing id, the pre-check
        // row that is already being monitored, or a blank default.
        if (mSiteId != -1) {
            Cursor cursor = mServerMonitor.mDateBaseAdapter.getSiteById(mSiteId);
            if (cursor.moveToFirst()) {
                mOriginalSiteInfo = new SiteInfo(cursor);
            }
            cursor.close();
        } else if (mPrecheckMark) {
            Cursor cursor = mServerMonitor.mDateBaseAdapter.getPrecheckWebsiteByMonitoring();
            if (cursor.moveToFirst())
                mOriginalSiteInfo = new SiteInfo(cursor);
            else
                mOriginalSiteInfo = new SiteInfo(-1, "", "", false, mProtocolStyle, 0, 0, true, "200", 0, 0, 0, false, true, "", 0, 0, "0", 2, -1, "",0,0,0,"");
        } else//normally add site
        {
            // mProtocolStyle is still null at this point because initializeValues sets it later.
            // The default accepts only "200", uses priority 2 and category -1, and differs from
            // the pre-check default only in the flag that pre-check entries set to true.
            mOriginalSiteInfo = new SiteInfo(-1, "", "", false, mProtocolStyle, 0, 0, true, "200", 0, 0, 0, false, false, "", 0, 0, "0", 2, -1, "",0,0,0,"");
            if (savedInstanceState == null) // a fresh editor: none left by an earlier new site
                mServerMonitor.mDateBaseAdapter.deleteContactBySite(-1);
        }
        // findView must run before initializeValues, because the listeners and texts set there
        // need the view references it fills.
        findView();

        initializeValues();
        // Both adapters are created inside initializeValues, so they can only be attached after it
        // returns.
        mStatusListView.setAdapter(mStatusAdapter);
        mContactListView.setAdapter(mContactAdapter);

        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread. This lets the result of the worker thread in refreshSite update views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The check text is read again when the result arrives, so edits made while
                    // the request ran still count.
                    mCheckContent = mEditCheckContent.getText().toString();//读取需检查的内容
                    // Rebuilds the accepted set from what the rows show now, including a code
                    // typed into the blank row but never added.
                    setStatusList();
                    DialogAdapter urlDialog = new DialogAdapter(EditWebsiteActivity.this);
                    String msgStr = checkSiteStatus(mReturnTime, mStatusCode, mHtmlContent, mErrorRecord, mCheckContent, mStatusSetList);
                    try {
                        // The dialog title is scheme plus trimmed address. An exception while
                        // building the dialog is printed and ignored, and the spinner is still
                        // hidden below.
                        urlDialog.createDialog(R.drawable.ic_website, mWebsiteStyle + mEditAddress.getText().toString().trim(), msgStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressBar.setVisibility(View.GONE);
                }
                super.handleMessage(msg);
            }
        };

        progressBar.setVisibility(View.GONE);
        // onResume calls this again so that a category picked on AddSiteCategory shows up when the
        // user comes back.
        categoryChangedRefresh();
    }

    /**
     * 动态重新计算ListView的总高度
     *
     * @param listView
     */
    static void refreshContactList(AbsListView listView, BaseAdapter listAdapter) {
        // Gives the list a fixed height equal to the sum of all rows measured unconstrained, plus
        // one divider between each pair of rows. For example, 3 rows of 48 px with 1 px dividers
        // give 144 + 2 = 146. Because every row is then laid out, getChildAt can reach all of them
        // in setStatusList and the click handlers. The server editor and the status screen size
        // their contact lists with it too. The turned status screen's grid has two columns (its
        // numColumns, which GridView reports only after a layout), so it sums one item per row of
        // two and has no dividers.
        int columns = listView instanceof GridView ? 2 : 1;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i += columns) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        if (listView instanceof ListView) {
            params.height += ((ListView) listView).getDividerHeight() * (listAdapter.getCount() - 1);
        }
        listView.setLayoutParams(params);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 动态重新计算状态码listView的总高度
     */
    private void refreshStatusList() {
        // Same height calculation as refreshContactList, fixed to the status list and its adapter.
        int totalHeight = 0;
        for (int i = 0; i < mStatusAdapter.getCount(); i++) {
            View listItem = mStatusAdapter.getView(i, null, mStatusListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mStatusListView.getLayoutParams();
        params.height = totalHeight + (mStatusListView.getDividerHeight() * (mStatusAdapter.getCount() - 1));
        mStatusListView.setLayoutParams(params);
        mStatusAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i("StatusActivity onCreateOptionsMenu");
        // onPrepareOptionsMenu finds the items of this menu by position, so their order in the
        // resource matters.
        getMenuInflater().inflate(R.menu.precheck_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Item 1 is always shown. Item 0 is shown, titled with the server string, only in
        // pre-check mode.
        menu.getItem(1).setVisible(true);
        if (!mPrecheckMark) {
            menu.getItem(0).setVisible(false);
        } else//mPrecheckMark==true
        {
            String server = getString(R.string.server);
            MenuItem serverItem = menu.getItem(0);
            serverItem.setTitle(server);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.http_test:
                IsInternet.checkNetwork(this);
                // trim never returns null, so only the empty check can show the warning. After the
                // toast the action stops, and no request is started.
                if (mEditAddress.getText().toString().trim() == null || mEditAddress.getText().toString().trim().equals("")) {
                    Toast.makeText(this, R.string.edit_warn, Toast.LENGTH_SHORT).show();
                    break;
                }
                refreshSite(mWebsiteStyle + mEditAddress.getText().toString().trim());
                refreshContactList(mStatusListView, mStatusAdapter);
                refreshContactList(mContactListView, mContactAdapter);
                progressBar.setVisibility(View.VISIBLE);
                break;
            // Hands pre-check editing over to the server form with id -1 and closes this screen so
            // the two forms don't stack.
            case R.id.switch_edit_mode:
                Intent intentSwitch = new Intent(this, EditServerActivity.class);
                Bundle bundleSwitch = new Bundle();
                bundleSwitch.putLong("intent_site_id", -1);
                bundleSwitch.putBoolean("PrecheckMark", true);
                intentSwitch.putExtras(bundleSwitch);
                startActivity(intentSwitch);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void findView() {
        mIBtnCategory = (ImageView) findViewById(R.id.ibtn_website_category);
        mSpinnerPriority = (MaterialAutoCompleteTextView) findViewById(R.id.spinner_editwebsite_priority);
        mLCategoryInfo = (LinearLayout) findViewById(R.id.category_info);
        mLLCategory = (LinearLayout) findViewById(R.id.ll_category);
        mLLPriority = (LinearLayout) findViewById(R.id.ll_priority);
        mCategoryWebsiteName = (TextView) findViewById(R.id.category_website_name);
        mCategoryReduceImage = (ImageView) findViewById(R.id.category_reduce_image);
        mCategoryWebsiteName = (TextView) findViewById(R.id.category_website_name);
        mCategoryReduceImage = (ImageView) findViewById(R.id.category_reduce_image);

        mEditAddress = (EditText) findViewById(R.id.edit_website);
        mEditName = (EditText) findViewById(R.id.edit_website_name);
        mEditCheckContent = (EditText) findViewById(R.id.http_check_content);

        mStatusListView = (ListView) findViewById(R.id.status_listview);
        mContactListView = (ListView) findViewById(R.id.website_listview);
        mContactsLine = findViewById(R.id.line_view);
        mContactsTextView = (TextView) findViewById(R.id.tt);
        mIBtnContact = (ImageView) findViewById(R.id.Ibtn_website_contact);

        mSpinner = (MaterialAutoCompleteTextView) findViewById(R.id.spinner_editwebsite);
        mBtnCancel = (Button) findViewById(R.id.edit_cancel);
        mBtnDelete = (Button) findViewById(R.id.edit_delete);
        mBtnOk = (Button) findViewById(R.id.edit_ok);
        mIBtnAdd = (ImageView) findViewById(R.id.btn_status_add);
        mBtnTest = (Button) findViewById(R.id.btn_website_test);


        // In pre-check mode the contact section, delete button, contact list and priority row are
        // hidden, leaving only address, codes and check content.
        if (mPrecheckMark)
        {
            mContactsLine.setVisibility(View.GONE);
            mContactsTextView.setVisibility(View.GONE);
            mIBtnContact.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.GONE);
            mContactListView.setVisibility(View.GONE);
            mLLPriority.setVisibility(View.GONE);
        }
    }

    /**
     * 保存新的网站信息至数据库
     */
    private void savedata(String website_name, String website_address, int category, boolean enable, String protocol, long response_last_content_update_time, long last_checked, long state_changed, boolean accept_text, int priority_code, int category_code, String protocol_content) {
        // Builds the row with id 0 and inserts it. Callers pass the "/"-joined status codes
        // through the protocol parameter, which fills the accepted-codes slot (the slot the
        // defaults fill with "200"). accept_text fills the pre-check flag slot: true on pre-check
        // saves, false on normal adds.
        mSiteInfo = new SiteInfo(0, website_name, website_address, false, mProtocolStyle, 1, category, enable, protocol, response_last_content_update_time, last_checked, state_changed, false, accept_text, "", 0, 0, "0", priority_code, category_code, protocol_content, 0L, 0, 0L, "");
        mServerMonitor.mDateBaseAdapter.insertSite(mSiteInfo);
    }

    /**
     * 初始化现有的服务器地址，http response status code集合，site info等各种信息
     */
    public void initializeValues() {
        // Commits the code typed in the last, blank row. With rows ["200", ""] and "301" typed,
        // the blank map is removed, {"301"} is added, and then a new blank is added, giving
        // ["200", "301", ""] with "301" added to the set. An empty entry only shows a reminder.
        mIBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当添加按钮图片不可编辑时，将按钮内的值取出，否则不作处理
                EditText et = (EditText) mStatusListView.getChildAt(mStatusListView.getCount() - 1).findViewById(R.id.statuscodes_edit);
                if (!(et.getText().toString().trim()).equals("")) {
                    String s = et.getText().toString().trim();
                    Map<String, Object> mObject1 = new HashMap<String, Object>();
                    Map<String, Object> mObject2 = new HashMap<String, Object>();
                    mObject1.put(STATUS_CODE, "");
                    mObject2.put(STATUS_CODE, s);
                    mStatusList.remove(mObject1);
                    if (!mStatusList.contains(mObject2)) {
                        mStatusList.add(mObject2);
                    }
                    mStatusList.add(mObject1);
                    mStatusSetList.add(s);
                    refreshStatusList();
                } else
                    Toast.makeText(EditWebsiteActivity.this, getString(R.string.input_reminder), Toast.LENGTH_SHORT).show();
            }
        });
        mIBtnContact.setOnClickListener(new ImageButtonContactListener());
        mIBtnCategory.setOnClickListener(new ImageButtonCategoryListener());

        // For a stored site the category is cleared in the database at once. For a new site only
        // the shared nowCategoryId is cleared, and the value is applied when the site is saved.
        mCategoryReduceImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSiteId != -1) {
                    mServerMonitor = (ServerMonitorPlus) getApplicationContext();
                    mServerMonitor.mDateBaseAdapter.changeCategoryById(mSiteId, -1);
                    mCategoryCode = -1;
                } else {
                    mCategoryCode = -1;
                    AddSiteCategory.nowCategoryId = -1;
                }
                mLCategoryInfo.setVisibility(View.GONE);
                mCategoryWebsiteName.setText(null);
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将从site listview跳转的 "更改联系人"页面的值清空
                mServerMonitor = (ServerMonitorPlus) getApplicationContext();
                // Removes contact links stored under site id -1, the id a new site uses while it
                // has none, before the form is left unsaved.
                mServerMonitor.mDateBaseAdapter.deleteContactBySite(-1);
                AddSiteCategory.nowCategoryId = -1;
                finish();
            }
        });

        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(EditWebsiteActivity.this)
                        .setIcon(android.R.drawable.ic_delete)
                        .setTitle(EditWebsiteActivity.this.getString(R.string.delete))
                        .setMessage(EditWebsiteActivity.this.getString(R.string.whether_delete))
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //当点击ok时，将数据库中的site对应的记录删除
                                AddSiteCategory.nowCategoryId = -1;
                                mServerMonitor.mDateBaseAdapter.deleteSiteById(mSiteId);//删除该网站
                                // 删除网站完成后发送广播通知widget刷新
                                Intent mIntent1 = new Intent();
                                // Each widget provider is named explicitly so that its own refresh
                                // action reaches it after the row is gone.
                                mIntent1.setAction(WidgetData.REFRESH_ACTION);
                                mIntent1.setClass(EditWebsiteActivity.this, WidgetProvider.class);
                                sendBroadcast(mIntent1);
                                Intent mIntent2 = new Intent();
                                mIntent2.setAction(WidgetData.REFRESH_ACTION_LARGE_WIDGET);
                                mIntent2.setClass(EditWebsiteActivity.this, WidgetLargeProvider.class);
                                sendBroadcast(mIntent2);
                                Intent mIntent3 = new Intent();
                                mIntent3.setAction(WidgetData.REFRESH_ACTION_SITE_COUNT_WIDGET);
                                mIntent3.setClass(EditWebsiteActivity.this, WidgetSiteCountProvider.class);
                                sendBroadcast(mIntent3);
                                // 删除网站后立即停止网站的计时刷新
                                if (MonitoringFragment.mCountDownTimer != null) {
                                    MonitoringFragment.mCountDownTimer.cancel();
                                    MonitoringFragment.mCountDownTimer = null;
                                }
                                if (MonitoringFragment.mCountDownTask != null) {
                                    MonitoringFragment.mCountDownTask.cancel();
                                    MonitoringFragment.mCountDownTask = null;
                                }
                                Intent intent = new Intent(EditWebsiteActivity.this, ServerMonitorPlusActivity.class);
                                startActivity(intent);
                                //返回到主页面
                                finish();
                                // Also closes the status screen held in a static field, if one
                                // was opened, so Back cannot return to the site just deleted.
                                if (StatusActivity.sStatusActivity != null)
                                    StatusActivity.sStatusActivity.finish();
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, null).show();
            }
        });

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeySaveFunction();
            }
        });

        // Like the menu action, this button stops on an empty address and starts no request.
        mBtnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IsInternet.checkNetwork(EditWebsiteActivity.this);
                if (mEditAddress.getText().toString().trim() == null || mEditAddress.getText().toString().trim().equals("")) {
                    Toast.makeText(EditWebsiteActivity.this, R.string.edit_warn, Toast.LENGTH_SHORT).show();
                } else {
                    String url = mWebsiteStyle + mEditAddress.getText().toString().trim();
                    refreshSite(url);
                    refreshContactList(mStatusListView, mStatusAdapter);
                    refreshContactList(mContactListView, mContactAdapter);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        final String[] websiteStyle = new String[]{
                "http://", "https://"
        };
        ArrayAdapter<String> adapterStyle = new ArrayAdapter<String>(EditWebsiteActivity.this, android.R.layout.simple_spinner_dropdown_item, websiteStyle);
        mSpinner.setAdapter(adapterStyle);
        mSpinner.setOnItemClickListener((parent, view, position, id) -> {
            mWebsiteStyle = websiteStyle[position];
            mProtocolStyle = (mWebsiteStyle.contains("s") ? "HTTPS" : "HTTP");
        });

        //设置优先级adapter
        ArrayAdapter<CharSequence> priorityAdapter = ArrayAdapter.createFromResource(
                this,
                R.array.priority_style,
                android.R.layout.simple_spinner_dropdown_item
        );
        mSpinnerPriority.setAdapter(priorityAdapter);
        mPriorityCode = mOriginalSiteInfo.getPriority_code();
        // Priority codes start at 1 and adapter items at 0, so the default code 2 selects item
        // index 1. The false argument keeps the dropdown from filtering on the new text.
        mSpinnerPriority.setText(priorityAdapter.getItem(mPriorityCode-1).toString(),false);
        // Maps back from position to code, so the first item is saved as priority 1.
        mSpinnerPriority.setOnItemClickListener((parent, view, position, id) -> mPriorityCode = position + 1);

        mContactAdapter = new ContactEditAdapter(this);

        //putting the status codes in the status code listview from the database if any
        mStatusSetList = new LinkedHashSet<String>();
        // "200/301" becomes two rows, "200" and "301". The default "200" gives a single row.
        String[] data = mOriginalSiteInfo.getStatus_codes().split("/");//拆分status codes使得能够放到listview中

        mStatusSetList.addAll(Arrays.asList(data));
        mStatusList = getData(data);
        // Each row's EditText is bound to the STATUS_CODE entry of its map through the custom
        // adapter below.
        mStatusAdapter = new StatusListAdapter(EditWebsiteActivity.this, mStatusList, R.layout.list_website_status_item, new String[]{STATUS_CODE}, new int[]{R.id.statuscodes_edit});

        /* set JUST ONE link for HTTP status codes */
        SpannableString statusCodesSpan = new SpannableString(getString(R.string.http_status_codes));
        TextView textViewHttpStatusCodes = (TextView) findViewById(R.id.http_status_codes);
        URLSpan link = new URLSpan("http://www.w3.org/Protocols/HTTP/HTRESP.html");
        // The span covers the whole label, so the entire text is one link. LinkMovementMethod is
        // what makes the span respond to taps.
        statusCodesSpan.setSpan(link, 0, statusCodesSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewHttpStatusCodes.setText(statusCodesSpan);
        textViewHttpStatusCodes.setMovementMethod(LinkMovementMethod.getInstance());

        mCurrentTime = System.currentTimeMillis();
        String[] split = mOriginalSiteInfo.getSite_address().split("://");
        mWebsiteStyle = split[0].contains("s") ? websiteStyle[1] : websiteStyle[0];
        mProtocolStyle = (mWebsiteStyle.contains("s") ? "HTTPS" : "HTTP");
        mSpinner.setText(mWebsiteStyle,false);
        try {
            mEditAddress.setText(split[1]);
        } catch (Exception e) {
        }
        // A name equal to the full stored address is treated as no name, and the field is left
        // blank.
        if (!mOriginalSiteInfo.getSite_name().equals(mOriginalSiteInfo.getSite_address()))
            mEditName.setText(mOriginalSiteInfo.getSite_name());
        else
            mEditName.setText("");
        mEditCheckContent.setText(mOriginalSiteInfo.getProtocol_content());
        statusCodesString = mOriginalSiteInfo.getStatus_codes();
    }

    /**
     * 刷新网站，在此过程获取service url 的return code、return time、return message, 并分别赋值给mStatusCode,mReturnTime,mHtmlContent,mErrorRecord
     */
    private void refreshSite(final String uri) {
        // Runs on every test, so a changed retry preference applies without reopening the screen.
        mReTry = mPreferences.getInt("reconnect_tries_data", 0);

        //将网络请求放入线程执行
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The elapsed time covers the whole TestUrl call, including any retries, not just
                // one request.
                long BeginTime = System.currentTimeMillis();
                // Called with the full scheme-prefixed URI, 3000 and the retry count. The call
                // blocks, which is why it runs off the main thread.
                HttpResponseInfo info = HttpConnect.TestUrl(uri, 3000, mReTry);
                //将TestUrl获得的返回代码和返回信息分别赋值
                String strStatusCode = info.getStatusCode();
                mStatusCode = Integer.parseInt(strStatusCode);
                long endTime = System.currentTimeMillis();
                mReturnTime = (int) (endTime - BeginTime);
                mHtmlContent = info.getSiteContent();
                mErrorRecord = info.getSiteErrorRecord();

                // msg.what 1 is the only value mHandler acts on. The fields above are written
                // before the send, so the handler reads the finished values.
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        };
        //创建一个线程
        Thread currentThread = new Thread(r);
        //开始线程
        currentThread.start();
    }

    @Override
    protected void onResume() {
        Log.i("EditWebsiteActivity", "onResume");
        contactChangedRefresh();
        categoryChangedRefresh();
        refreshContactList(mStatusListView, mStatusAdapter);
        refreshContactList(mContactListView, mContactAdapter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i("EditWebsiteActivity", "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i("EditWebsiteActivity", "onStop");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Log.i("EditWebsiteActivity", "onRestart");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        Log.i("EditWebsiteActivity", "onStart");
        super.onStart();
    }

    /**
     * For a new site (id -1) the list is rebuilt from contact ids marked 1 in isChecked, each
     * loaded by id, and a failed lookup skips that id. For a stored site it is rebuilt from the
     * per-site cursor list, each cursor read at its first row and closed. Any exception leaves
     * whatever was added before it.
     */
    private void contactChangedRefresh() {
        if (mOriginalSiteInfo.getId() == -1)//-1表示这是Normally Add Site
        {
            //Clear ContactEditAdapter
            mContactAdapter.clear();

            // Starts at 1, so slot 0 of isChecked is never read.
            for (int i = 1; i < 20; i++) {
                if (isChecked[i] == 1) {
                    try {
                        Cursor cursor = mServerMonitor.mDateBaseAdapter.getContactById(i);
                        if (cursor.moveToFirst()) {
                            ContactInfo info = new ContactInfo(cursor);
                            mContactAdapter.addItem(info);
                        }
                        cursor.close();
                    } catch (Exception e) {

                    }
                }
                mContactAdapter.notifyDataSetChanged();
            }
        } else//更改联系人且有联系人
        {
            try {
                //获取site所对应的联系人
                List<Cursor> contactCursorList = mServerMonitor.mDateBaseAdapter.getAllContactCursorList(mOriginalSiteInfo.getId());

                //Clear ContactEditAdapter
                mContactAdapter.clear();

                for (int i = 0; i < contactCursorList.size(); i++) {
                    contactCursorList.get(i).moveToFirst();
                    ContactInfo info;
                    info = new ContactInfo(contactCursorList.get(i));
                    mContactAdapter.addItem(info);
                    contactCursorList.get(i).close();
                }
                mContactAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    private void categoryChangedRefresh() {
        //更改category与没更改时在编辑界面初始化相同，所以采用同一套代码
        if (mSiteId != -1)//更改或者normal
        {
            // The loop never moves the cursor, so every pass reads the first row and the category
            // code comes from that row.
            Cursor cursor1 = mServerMonitor.mDateBaseAdapter.getSiteById(mSiteId);
            if (cursor1.getCount() > 0) {
                cursor1.moveToFirst();
                for (int i = 0; i < cursor1.getCount(); i++) {
                    SiteInfo siteInfo = new SiteInfo(cursor1);
                    mCategoryCode = siteInfo.getCategory_code();
                }
            } else
                mCategoryCode = -1;
            cursor1.close();
        } else
            mCategoryCode = AddSiteCategory.nowCategoryId;

        if (mCategoryCode != -1) {
            mServerMonitor = (ServerMonitorPlus) getApplicationContext();
            Cursor cursor = mServerMonitor.mDateBaseAdapter.getCategoryById(mCategoryCode);
            // A category id with no matching row is reset to -1 and hidden, so a deleted category
            // is not saved again.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    CategoryInfo categoryInfo = new CategoryInfo(cursor);
                    mLCategoryInfo.setVisibility(View.VISIBLE);
                    mCategoryWebsiteName.setText(categoryInfo.getCategory_name());
                }
            } else {
                mCategoryCode = -1;
                mCategoryWebsiteName.setText(null);
                mLCategoryInfo.setVisibility(View.GONE);
            }
            cursor.close();
        } else {
            mCategoryWebsiteName.setText(null);
            mLCategoryInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();//back键返回到上级界面
    }

    /**
     * 读取状态码listView中的status code,并放置在mStatusSetList中
     */
    private void setStatusList() {
        // Rebuilds the accepted set from the trimmed text of every row and skips blanks. Rows
        // "200", " 301 ", "" give {"200", "301"}. It relies on every row being laid out, which the
        // height fix guarantees.
        mStatusSetList.clear();
        int statusSize = mStatusListView.getCount();
        for (int i = 0; i < statusSize; i++) {

            EditText editText = (EditText) mStatusListView.getChildAt(i).findViewById(R.id.statuscodes_edit);
            if (!(editText.getText().toString().trim()).equals("")) {
                String s = editText.getText().toString().trim();
                mStatusSetList.add(s);
            }
        }
    }

    /**
     * judge if the website test status is ok or not
     *
     * @return website test status
     */
    public String checkSiteStatus(int returnTime, int statusCode, String returnContent, String errorReturnInfo, String checkContent, LinkedHashSet<String> statusList) {

        // The status is accepted when its decimal text is in the set. With 301 and {"200", "301"},
        // the dialog shows the status line and adds the content error only when the body is
        // non-null and lacks checkContent. An empty checkContent always matches. A status not in
        // the set gets the error record appended, or nothing when that is null.
        String msg;
        String statuscode = statusCode + "";//数字转字符串代替Integer.toString(statusCode)
        if (statusList.contains(statuscode)) {
            msg = String.format(getString(R.string.test_website_status), statuscode, returnTime);
            if (returnContent != null && !returnContent.contains(checkContent))
                msg += "\n" + getString(R.string.check_content_error);
        } else {
            String msg2 = String.format(getString(R.string.test_website_status), statuscode, returnTime);
            msg = msg2 + "\n" + (errorReturnInfo == null ? "" : errorReturnInfo);
        }
        return msg;
    }

    /**
     * 点击确定键时的监听函数
     */
    private void KeySaveFunction() {
        // Joins the accepted codes with "/", so {"200", "301"} becomes "200/301". At least one
        // non-blank row is needed, and an empty set only shows a reminder.
        setStatusList();
        if (mStatusSetList.isEmpty()) {
            Toast.makeText(EditWebsiteActivity.this, getString(R.string.input_reminder), Toast.LENGTH_SHORT).show();
            return;
        }
        Iterator<String> iter = mStatusSetList.iterator();
        String status = iter.next();
        while (iter.hasNext()) {
            status += "/" + iter.next();
        }
        String strCheckContent = mEditCheckContent.getText().toString();
        //若是修改进入则传入的site_id不为-1.此时获取所修改site_id所在列的所有的内容并放入cursor
        if (mSiteId != -1) {
            Cursor cursor = mServerMonitor.mDateBaseAdapter.getSiteById(mSiteId);
            SiteInfo info = cursor.moveToFirst() ? new SiteInfo(cursor) : null;
            cursor.close();
            // The stored category is used because, for a saved site, category changes are written
            // straight to the database, not kept in mCategoryCode.
            if (info != null)
                mCategoryCode = info.getCategory_code();
            /**
             * <p>manage the occurrence that user do not input any word and clicking OK button in add server/website activity.</p><br>
             * <p> note that to use trim function.</p>
             */
            if ("".equals(mEditAddress.getText().toString().trim()))//地址为空
            {
                Toast.makeText(EditWebsiteActivity.this, getString(R.string.edit_remind), Toast.LENGTH_SHORT).show();
            } else if ("".equals(mEditName.getText().toString().trim())) {
                String[] codes = new String[mStatusList.size()];
                String url = "";
                int i = 0;
                for (i = 0; i < codes.length; i++) {
                    url += mStatusList.get(i).get(STATUS_CODE).toString() + "/";
                }
                if (mPrecheckMark) {
                    // The update keeps success state, position, request time, last status code and
                    // response content from the stored row. Check times are reset to mCurrentTime,
                    // and the pre-check flag is true.
                    mSiteInfo = new SiteInfo(mSiteId, mEditAddress.getText().toString(), mWebsiteStyle + mEditAddress.getText().toString(), false, mProtocolStyle, 1, 0, true, status, 0, mCurrentTime, mCurrentTime, info.isIs_success(), true, "", info.getPosition(), info.getRequest_time(), info.getStatus_code(), mPriorityCode, mCategoryCode, strCheckContent,0,0,0,info.getResponse_content());
                    mServerMonitor.mDateBaseAdapter.updateSite(mSiteInfo);
                    finish();
                } else {
                    mSiteInfo = new SiteInfo(mSiteId, mEditAddress.getText().toString(), mWebsiteStyle + mEditAddress.getText().toString(), false, mProtocolStyle, 1, 0, true, status, 0, mCurrentTime, mCurrentTime, info.isIs_success(), false, "", info.getPosition(), info.getRequest_time(), info.getStatus_code(), mPriorityCode, mCategoryCode, strCheckContent,0,0,0,info.getResponse_content());
                    mServerMonitor.mDateBaseAdapter.updateSite(mSiteInfo);
                    AddSiteCategory.nowCategoryId = -1;//确认添加后清空原先保存的信息
                    finish();
                }
            } else {
                String[] codes = new String[mStatusList.size()];
                String url = "";
                int i = 0;
                for (i = 0; i < codes.length; i++) {
                    url += mStatusList.get(i).get(STATUS_CODE).toString() + (i == codes.length - 1 ? "" : "/");
                }
                if (mPrecheckMark) {
                    mSiteInfo = new SiteInfo(mSiteId, mEditName.getText().toString(), mWebsiteStyle + mEditAddress.getText().toString(), false, mProtocolStyle, 1, 0, true, status, 0, mCurrentTime, mCurrentTime, info.isIs_success(), true, "", info.getPosition(), info.getRequest_time(), info.getStatus_code(), mPriorityCode, mCategoryCode, strCheckContent,0,0,0,info.getResponse_content());
                } else {
                    mSiteInfo = new SiteInfo(mSiteId, mEditName.getText().toString(), mWebsiteStyle + mEditAddress.getText().toString(), false, mProtocolStyle, 1, 0, true, status, 0, mCurrentTime, mCurrentTime, info.isIs_success(), false, "", info.getPosition(), info.getRequest_time(), info.getStatus_code(), mPriorityCode, mCategoryCode, strCheckContent,0,0,0,info.getResponse_content());
                }
                mServerMonitor.mDateBaseAdapter.updateSite(mSiteInfo);
                AddSiteCategory.nowCategoryId = -1;//确认添加后清空原先保存的信息
                finish();
            }
        } else //进行新的网址添加
        {
            // For a new site an empty address doesn't keep the form open. It warns, drops the
            // pending contact links and category, and closes.
            if ("".equals(mEditAddress.getText().toString().trim())) {
                Toast.makeText(EditWebsiteActivity.this, getString(R.string.edit_remind), Toast.LENGTH_SHORT).show();
                //将从site listview跳转的 "更改联系人"页面的值清空
                mServerMonitor = (ServerMonitorPlus) getApplicationContext();
                mServerMonitor.mDateBaseAdapter.deleteContactBySite(-1);
                AddSiteCategory.nowCategoryId = -1;//确认添加后清空原先保存的信息
                finish();
            } else if ("".equals(mEditName.getText().toString().trim())) {
                if (mPrecheckMark) {
                    // After the insert, the first row returned by getAllPrecheckSites is deleted
                    // when it is not the only one.
                    // A local broadcast then passes the new name to whatever listens for the
                    // pre-check text.
                    savedata(mEditAddress.getText().toString(), mWebsiteStyle + mEditAddress.getText().toString(), 0, true, status, 0, mCurrentTime, mCurrentTime, true, mPriorityCode, mCategoryCode, strCheckContent);
                    Cursor cursor = mServerMonitor.mDateBaseAdapter.getAllPrecheckSites();
                    cursor.moveToFirst();
                    int id = cursor.getInt(0);
                    if (cursor.getCount() > 1)
                        mServerMonitor.mDateBaseAdapter.deleteSiteById(cursor.getInt(0));
                    cursor.close();
                    Intent intent = new Intent();
                    intent.setAction("change_precheck_type_refresh_precheck_text");
                    intent.putExtra("site_name", mEditAddress.getText().toString());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    finish();
                } else {
                    savedata(mEditAddress.getText().toString(), mWebsiteStyle + mEditAddress.getText().toString(), 0, true, status, 0, mCurrentTime, mCurrentTime, false, mPriorityCode, mCategoryCode, strCheckContent);
                    // Marks the normal-add path so the code after the branches restarts the main
                    // screen.
                    mNomallyAddSite = true;
                    AddSiteCategory.nowCategoryId = -1;//确认添加后清空原先保存的信息
                    finish();
                }
            } else {
                if (mPrecheckMark) {
                    // Same flow as the unnamed pre-check save, but the typed name is stored and
                    // broadcast.
                    savedata(mEditName.getText().toString(), mWebsiteStyle + mEditAddress.getText().toString(), 0, true, status, 0, mCurrentTime, mCurrentTime, true, mPriorityCode, mCategoryCode, strCheckContent);
                    Cursor cursor = mServerMonitor.mDateBaseAdapter.getAllPrecheckSites();
                    cursor.moveToFirst();
                    if (cursor.getCount() > 1)
                        mServerMonitor.mDateBaseAdapter.deleteSiteById(cursor.getInt(0));

                    Intent intent = new Intent();
                    intent.setAction("change_precheck_type_refresh_precheck_text");
                    intent.putExtra("site_name", mEditName.getText().toString());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                    AddSiteCategory.nowCategoryId = -1;//确认添加后清空原先保存的信息
                    finish();
                    cursor.close();
                }
                //normal add site
                else {
                    savedata(mEditName.getText().toString(), mWebsiteStyle + mEditAddress.getText().toString(), 0, true, status, 0, mCurrentTime, mCurrentTime, false, mPriorityCode, mCategoryCode, strCheckContent);
                    mNomallyAddSite = true;
                    AddSiteCategory.nowCategoryId = -1;
                    finish();
                }
            }
        }

        int maxID = -1;
        if (mOriginalSiteInfo.getId() == -1)//Normally Add Site
        {
            mServerMonitor = (ServerMonitorPlus) getApplicationContext();
            Cursor cursor = mServerMonitor.mDateBaseAdapter.getAllServersAndWebsites();
            if (cursor.moveToFirst())
                maxID = cursor.getInt(0);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                int everySiteId = 0;
                try {
                    everySiteId = cursor.getInt(0);
                } catch (Exception e) {

                }
                if (everySiteId > maxID)
                    maxID = everySiteId;
            }
            cursor.close();
            // Contacts picked for the new site were linked under -1; they now belong to it.
            if (mNomallyAddSite) {
                mServerMonitor.mDateBaseAdapter.moveSiteContacts(-1, maxID);
            }
        }
        // finish() only schedules closing, so the method keeps running and these refreshes are
        // sent on every path above, even after an empty-address warning.
        Intent mIntent1 = new Intent();
        mIntent1.setAction(WidgetData.REFRESH_ACTION);
        mIntent1.setClass(this, WidgetProvider.class);
        sendBroadcast(mIntent1);
        Intent mIntent2 = new Intent();
        mIntent2.setAction(WidgetData.REFRESH_ACTION_LARGE_WIDGET);
        mIntent2.setClass(this, WidgetLargeProvider.class);
        sendBroadcast(mIntent2);
        Intent mIntent3 = new Intent();
        mIntent3.setAction(WidgetData.REFRESH_ACTION_SITE_COUNT_WIDGET);
        mIntent3.setClass(this, WidgetSiteCountProvider.class);
        sendBroadcast(mIntent3);
        // Only a normal add resets the shared monitoring timers and reopens the main screen.
        // Updates and pre-check saves just return to the previous screen.
        if (mNomallyAddSite) {
            if (MonitoringFragment.mCountDownTimer != null) {
                MonitoringFragment.mCountDownTimer.cancel();
                MonitoringFragment.mCountDownTimer = null;
            }
            if (MonitoringFragment.mCountDownTask != null) {
                MonitoringFragment.mCountDownTask.cancel();
                MonitoringFragment.mCountDownTask = null;
            }
            startActivity(new Intent(EditWebsiteActivity.this, ServerMonitorPlusActivity.class));
            finish();
        }
    }

    /**
     * 状态码listView list item点击事件，包括数据赋值，点击加号消除加号并增加可编辑的EditText，点击减号删除该项记录，可编辑，不可编辑等
     */
    private class StatusListAdapter extends SimpleAdapter {
        /**
         * Overwritten on every getView call. The click listener works on the position and EditText
         * captured for its own row, not on this field.
         */
        private ImageView deleteStatus;
        private Context context;
        private int layout;
        private List<Map<String, Object>> lista;

        public StatusListAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
            this.layout = resource;
            this.lista = data;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layout, null);
                Log.e("convertView is null");
            }

            deleteStatus = (ImageView) convertView.findViewById(R.id.statuscodes_delete);
            if (position == 0)
                deleteStatus.setVisibility(View.INVISIBLE);
            else
                deleteStatus.setVisibility(View.VISIBLE);
            final EditText statusTextView = (EditText) convertView.findViewById(R.id.statuscodes_edit);
            statusTextView.setText(mStatusList.get(position).get(STATUS_CODE).toString());

            deleteStatus.setOnClickListener(new View.OnClickListener() {
                /**
                 * 模拟数据库仅实现勾选删除，并未从数据库中删除真实数据
                 */
                @Override
                public void onClick(View v) {
                    //如果按钮小于等于1个则直接删除添加值为200
                    if (mStatusList.size() <= 1) {
                        mStatusList.remove(position);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put(STATUS_CODE, "200");
                        mStatusList.add(map);
                        mStatusSetList.add("200");
                        refreshContactList(mStatusListView, mStatusAdapter);
                    } else {
                        //如果当前按钮是最后一个，存在textView则获取textView上的值，并获取最后一个按钮中的值，最后删除该位置的按钮
                        EditText et = (EditText) parent.getChildAt(parent.getChildCount() - 1).findViewById(R.id.statuscodes_edit);
                        if (!(et.getText().toString().trim()).equals("")) {
                            String s = et.getText().toString().trim();
                            Map<String, Object> mObject1 = new HashMap<String, Object>();
                            Map<String, Object> mObject2 = new HashMap<String, Object>();
                            mObject1.put(STATUS_CODE, "");
                            mObject2.put(STATUS_CODE, s);
                            if (!mStatusList.contains(mObject2)) {
                                mStatusList.remove(mObject1);
                                mStatusList.add(mObject2);
                            }
                            mStatusSetList.add(s);
                        } else //如果最后一个按钮中没有值则删除
                        {
                            // Removes by index, dropping the blank entry row. If that leaves one
                            // row, the method stops there and keeps that row.
                            mStatusList.remove(parent.getChildCount() - 1);
                            //如果删除后数量少于等于一个，那么就只剩无法编辑的按钮，无需其他操作
                            if (mStatusList.size() <= 1) {
                                notifyDataSetChanged();
                                return;
                            }
                        }
                        try {
                            //无论是否存在值都直接删除所移除位置的按钮和该按钮上的值，再无其他操作
                            mStatusList.remove(position);
                            // Removes the set entry matching the deleted row's text. A failure
                            // here is only logged, and the list is still measured again below.
                            mStatusSetList.remove(statusTextView.getText().toString());
                        } catch (Exception e) {
                            Log.e("no text int set");
                        }
                        refreshContactList(mStatusListView, mStatusAdapter);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Wraps each code in a single-key map for SimpleAdapter. ["200", "301"] becomes two maps, each
     * under STATUS_CODE.
     */
    private List<Map<String, Object>> getData(String[] data) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < data.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(STATUS_CODE, data[i]);
            list.add(map);
        }
        return list;
    }

    /**
     * 点击添加按钮跳转到添加联系人的方法，方法获取AddSiteContact类
     *
     * @see ImageButtonContactListener
     */
    public class ImageButtonContactListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("selectContact", true);
            if (mSiteId != -1)
                intent.putExtra("website_contact", mOriginalSiteInfo.getId());
            else
                intent.putExtra("website_contact", -1);
            intent.setClass(EditWebsiteActivity.this, AddSiteContact.class);
            startActivity(intent);
        }
    }

    public class ImageButtonCategoryListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("selectCategory", true);
            if (mSiteId != -1)
                intent.putExtra("website_category", mOriginalSiteInfo.getId());
            else {
                intent.putExtra("website_category", -1);
                intent.putExtra("mCategory", mCategoryCode);
            } //进入AddSiteCategory的标志

            if (mLCategoryInfo.getVisibility() == View.VISIBLE)
                intent.putExtra("haveCategory", true);
            else
                intent.putExtra("haveCategory", false);

            intent.setClass(EditWebsiteActivity.this, AddSiteCategory.class);

            startActivity(intent);
        }
    }
}
