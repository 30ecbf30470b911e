/*
 * Edits an existing monitored website, or creates a new one, and writes it to the app database.
 * onCreate reads the site id and precheck flag from the intent and loads the stored site, or
 * builds a blank default whose status codes are "200". findview and initializeValues then bind the
 * views, attach listeners and fill the address, scheme spinner and status-code list. The Test
 * button runs HttpConnect.TestUrl on a worker thread, which posts message 1 to mHandler so the
 * result dialog is shown on the UI thread. OK calls KeySaveFunction, which collects the status
 * codes from the visible rows, joins them with "/" and updates or inserts the site.
 */
package com.telmelio.servermonitor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.dialog.DialogAdapter;
import com.telmelio.servermonitor.fragment.MonitoringFragment;
import com.telmelio.servermonitor.provider.ContactEditAdapter;
import com.telmelio.servermonitor.provider.ContactInfo;
import com.telmelio.servermonitor.provider.SiteInfo;
import com.telmelio.servermonitor.util.HttpConnect;
import com.telmelio.servermonitor.util.IsInternet;
import com.telmelio.servermonitor.util.Log;
import com.rey.material.widget.Spinner;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class EditWebsiteActivity extends AppCompatActivity {

	private static final String DELETE_MONITORING_RECEIVED = "android.intent.action.DELETE_RECEIVER";
	private EditText mEditName;
	private EditText mEditAdress;
	private ListView mStatusListView;
	private ListView mContactListView;
	private ImageView mIBtnContact;
	private ImageView mIBtnAdd;
	private Button mBtnCancel;
	private Button mBtnDelete;
	private Button mBtnOk;
	private Button mBtnTest;
	private ContactEditAdapter mContactAdapter;
	/**
	 * mSiteInfo is the record built at save time; mOriginalSiteInfo is the loaded record, or a
	 * default with id -1 when the site is new.
	 */
	private SiteInfo mSiteInfo;
	private SiteInfo mOriginalSiteInfo;
	private String statusCodesString;
	private ServerMonitor mServerMonitor;
	private SharedPreferences mPreferences;
	/**
	 * Backs the status adapter with one map per row, keyed by STATUS_CODE; mStatusSet keeps the
	 * distinct codes in first-seen order.
	 */
	private List<Map<String, Object>> mStatusList;
	private SimpleAdapter mStatusAdapter;
	/**
	 * Set only when a non-precheck new site was inserted; KeySaveFunction then resets the
	 * monitoring countdown and returns to the main screen.
	 */
	private boolean mNomallyAddSite = false;
	private Spinner mSpinner;
	private String mWebsiteStyle;
	private Handler mHandler;
	/**
	 * mReTry, mStatus and mReturnTime are filled in by refreshSite's worker thread and read by
	 * mHandler once message 1 arrives.
	 */
	private int mReTry;
	private int mStatus;
	private int mReturnTime;
	/**
	 * Captured once in initializeValues and used as both create and update time on save.
	 */
	private long mCurrentTime;
	// precheck mark Only the activity is started by precheck function to true
	private boolean mPrecheckMark;
	/**
	 * Flags indexed by contact id, where 1 marks a contact chosen for a site that is not saved
	 * yet; reset in onCreate and scanned over ids 1 to 19 by contactChangedRefresh.
	 */
	public static int[] isChecked;
	private View mContactsLine;
	private TextView mContactsTextView;
	/**
	 * Taken from the long intent extra and cast to int; -1 means a new site.
	 */
	private int mSiteId;
	private ProgressBar progressBar;
	private Toolbar toolbar;
	private static final String STATUS_CODE = "status_code";
	private LinkedHashSet<String> mStatusSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("EditWebsiteActivity", "onCreate");
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_website);
		Bundle extra = getIntent().getExtras();
		mSiteId = (int) extra.getLong("intent_site_id");
		mPrecheckMark = extra.getBoolean("PrecheckMark");
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		progressBar = (ProgressBar) findViewById(R.id.progress_spinner);

		if(mPrecheckMark)
			toolbar.setTitle("Pre-Check");
		mServerMonitor = (ServerMonitor) getApplicationContext();
		mPreferences = getSharedPreferences("com.telmelio.servermonitor", 0);

		// Clears contact selections every time the screen is created, so picks from an earlier
		// visit are not shown for a new site.
		isChecked = new int[20];
		for (int i = 0; i < 20; i++) {
			isChecked[i] = 0;
		}
		if (mSiteId != -1) {
			Cursor cs = mServerMonitor.mDateBaseAdapter.getSiteById(mSiteId);
			if (cs.moveToFirst())
				mOriginalSiteInfo = new SiteInfo(cs);
			cs.close();
		}
		else {
			// A new precheck entry reuses the stored precheck website when there is one; the two
			// defaults differ only in the precheck flag, the thirteenth argument.
			if (mPrecheckMark) {
				Cursor cs = mServerMonitor.mDateBaseAdapter.getPrecheckWebsiteByMonitoring();
				if (cs.moveToFirst())
					mOriginalSiteInfo = new SiteInfo(cs);
				else
					mOriginalSiteInfo = new SiteInfo(-1, "", "", false, "", 0, 0, true, "200", 0, 0, 0, true, "", 0, 0, "0");
			} else {
				mOriginalSiteInfo = new SiteInfo(-1, "", "", false, "", 0, 0, true, "200", 0, 0, 0, false, "", 0, 0, "0");
			}
		}
		// findview must run first because initializeValues attaches listeners to the views it
		// binds; initializeValues also creates the two adapters set just below.
		findview();
		initializeValues();

		mStatusListView.setAdapter(mStatusAdapter);
		mContactListView.setAdapter(mContactAdapter);
		// Created on the UI thread, so the dialog code here runs there even though refreshSite
		// posts from a worker thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						DialogAdapter dialog = new DialogAdapter(EditWebsiteActivity.this);
						String message = String.format(getString(R.string.test_website_status), mStatus, mReturnTime);
						// Reads the newest log row for site id 0; when the test status is 0,
						// column 6 of that row becomes the dialog text, with a generic reminder if
						// the row cannot be read.
						Cursor cursor = mServerMonitor.mDateBaseAdapter.getLogBySiteId(0);
						cursor.moveToLast();
						if (mStatus == 0) {
							try {
								dialog.createDialog(R.drawable.ic_website, mWebsiteStyle + mEditAdress.getText().toString().trim(), cursor.getString(6));
							} catch (Exception e) {
								dialog.createDialog(R.drawable.ic_website, mWebsiteStyle + mEditAdress.getText().toString().trim(), getString(R.string.test_error_reminder));
							}
						} else
							dialog.createDialog(R.drawable.ic_website, mWebsiteStyle + mEditAdress.getText().toString().trim(), message);
						setProgressBarIndeterminateVisibility(false);
						cursor.close();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
		setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Measures every row with unspecified size and sets the ListView height to the sum of the rows
	 * plus the dividers, so the whole list is laid out inside its scrolling parent. For example,
	 * three 48px rows with a 1px divider give 144 + 2 = 146.
	 */
	private void refreshContactList(ListView listView, BaseAdapter adapter) {
		// sum the heights of all items
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// size the list so that every item is shown
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Same sizing as refreshContactList, fixed to the status list; the Add button relies on it
	 * because it finds the last row through getChildAt, which only sees rows that are laid out.
	 */
	private void refreshStatusList() {
		// sum the heights of all items
		int totalHeight = 0;
		for (int i = 0; i < mStatusAdapter.getCount(); i++) {
			View listItem = mStatusAdapter.getView(i, null, mStatusListView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// size the list so that every item is shown
		ViewGroup.LayoutParams params = mStatusListView.getLayoutParams();
		params.height = totalHeight + (mStatusListView.getDividerHeight() * (mStatusAdapter.getCount() - 1));
		mStatusListView.setLayoutParams(params);
		mStatusAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("StatusActivity onCreateOptionsMenu");
		getMenuInflater().inflate(R.menu.precheck_edit, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The first menu item switches to server editing and is shown only in precheck mode,
		// titled with the server string.
		if(!mPrecheckMark)
			menu.getItem(0).setVisible(false);
		else
		{
			String server = getString(R.string.server);
			menu.getItem(0).setTitle(server);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			case R.id.switch_edit_mode:

				// Opens EditServerActivity as a new precheck entry with id -1 and closes this
				// screen.
				Intent AddServerIntent = new Intent(EditWebsiteActivity.this, EditServerActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putLong("intent_site_id", -1);
				mBundle.putBoolean("PrecheckMark", true);
				AddServerIntent.putExtras(mBundle);
				startActivity(AddServerIntent);
				finish();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}



	/**
	 * Binds the view fields; in precheck mode it also hides the contact section and the delete
	 * button.
	 */
	public void findview() {
		// edit bar
		mEditAdress = (EditText) findViewById(R.id.edit_website);
		mEditName = (EditText) findViewById(R.id.edit_website_name);
		mStatusListView = (ListView) findViewById(R.id.status_listview);
		mContactListView = (ListView) findViewById(R.id.website_listview);
		mContactsLine = findViewById(R.id.line_view);
		mContactsTextView = (TextView) findViewById(R.id.tt);
		mIBtnContact = (ImageView) findViewById(R.id.Ibtn_website_contact);
		mSpinner = (Spinner) findViewById(R.id.spinner_editwebsite);
		// buttons
		mBtnCancel = (Button) findViewById(R.id.edit_cancel);
		mBtnDelete = (Button) findViewById(R.id.edit_delete);
		mBtnOk = (Button) findViewById(R.id.edit_ok);
		// status list button
		mIBtnAdd = (ImageView) findViewById(R.id.btn_status_add);
		// test button
		mBtnTest = (Button) findViewById(R.id.btn_website_test);

		// Gone first time precheck
		if (mPrecheckMark) {
			mContactsLine.setVisibility(View.GONE);
			mContactsTextView.setVisibility(View.GONE);
			mIBtnContact.setVisibility(View.GONE);
			mBtnDelete.setVisibility(View.GONE);
			mContactListView.setVisibility(View.GONE);
		}
	}

	// save data for site
	private void savedata(String site_name, String site_address, int monitor_interval, boolean is_monitoring, String status_codes, long next_request_time, long create_time, long update_time, boolean is_precheck) {
		// Inserts a new row built from the given values, with id 0 and fixed defaults for the
		// other fields.
		mSiteInfo = new SiteInfo(0, site_name, site_address, false, "", 1, monitor_interval, is_monitoring, status_codes, next_request_time, create_time, update_time, is_precheck, "", 0, 0, "0");
		mServerMonitor.mDateBaseAdapter.insertSite(mSiteInfo);
	}

	public void initializeValues() {

		mIBtnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EditText statustemp = null;
				// The last child is the row where a new code is typed, usually the empty
				// placeholder row.
				statustemp = (EditText) mStatusListView.getChildAt(mStatusListView.getCount() - 1).findViewById(R.id.statuscodes_edit);
				// Cannot be empty
				if (!statustemp.getText().toString().trim().equals("")) {
					String add = statustemp.getText().toString().trim();
					Map<String, Object> map = new HashMap<>();
					Map<String, Object> maptem = new HashMap<>();
					map.put(STATUS_CODE, "");
					maptem.put(STATUS_CODE, add);
					// Replaces the empty placeholder with the typed code, then appends a fresh
					// placeholder. Example: [200, ""] with "404" typed gives [200, 404, ""]. If
					// the code is already listed, only another empty row is appended.
					if (!mStatusList.contains(maptem)) {
						mStatusList.remove(map);
						mStatusList.add(maptem);
					}
					mStatusList.add(map);
					mStatusSet.add(add);
					refreshStatusList();
				} else {
					Toast.makeText(EditWebsiteActivity.this, getString(R.string.input_reminder), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// open contact selection
		mIBtnContact.setOnClickListener(new ImageButtonContactListener());
		// Drops contact links stored under site id -1, meaning those picked for a site that was
		// never saved, and then closes.
		mBtnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mServerMonitor = (ServerMonitor) getApplicationContext();
				mServerMonitor.mDateBaseAdapter.deleteContactBySite(-1);
				finish();
			}
		});
		mBtnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(EditWebsiteActivity.this).setIcon(android.R.drawable.ic_delete).setTitle(getString(R.string.delete)).setMessage(getString(R.string.whether_delete)).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After the user confirms, it removes the site and cancels and clears
						// MonitoringFragment's static countdown timer and task. It then opens the
						// main screen and closes both this screen and
						// StatusActivity.sStatusActivity.
						mServerMonitor.mDateBaseAdapter.deleteSiteById(mSiteId);
						if (MonitoringFragment.countDownTimer != null) {
							MonitoringFragment.countDownTimer.cancel();
							MonitoringFragment.countDownTimer = null;
						}
						if (MonitoringFragment.countDownTask != null) {
							MonitoringFragment.countDownTask.cancel();
							MonitoringFragment.countDownTask = null;
						}

						Intent intent = new Intent(EditWebsiteActivity.this, ServerMonitorActivity.class);
						startActivity(intent);
						finish();
						StatusActivity.sStatusActivity.finish();
					}

				}).setNegativeButton(R.string.button_cancel, null).show();
			}

		});
		mBtnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				KeySaveFunction();
			}
		});

		mBtnTest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IsInternet.checkNetwork(EditWebsiteActivity.this);
				if (mEditAdress.getText().toString().trim() == null || mEditAdress.getText().toString().trim().equals("")) {
					Toast.makeText(EditWebsiteActivity.this, R.string.edit_warn, Toast.LENGTH_SHORT).show();
				} else {
					// The test URL is the chosen scheme plus the trimmed address; refreshSite
					// returns right away and the result arrives later through mHandler.
					String urlString = mWebsiteStyle + mEditAdress.getText().toString().trim();
					refreshSite(urlString);
					refreshContactList(mStatusListView, mStatusAdapter);
					refreshContactList(mContactListView, mContactAdapter);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});

		// The spinner position indexes this array, so it must list the schemes in the same order
		// as R.array.websitestyle.
		final String[] items = { "http://", "https://" };
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.websitestyle, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter); // use adapter to show the string array.

		mSpinner.setOnItemClickListener(new Spinner.OnItemClickListener() {
			@Override
			public boolean onItemClick(Spinner av, View v, int position, long id) {
				mWebsiteStyle = items[position];
				return true;
			}
		});

		mContactAdapter = new ContactEditAdapter(this);
		mStatusSet = new LinkedHashSet<>();
		// Status codes are stored as one "/"-separated string, so "200/301" becomes two rows and
		// two set entries.
		String[] statusList = mOriginalSiteInfo.getStatus_codes().split("/");
		mStatusSet.addAll(Arrays.asList(statusList));
		mStatusList = getData(statusList);
		mStatusAdapter = new StatusListAdapter(this, mStatusList, R.layout.list_website_status_item, new String[] { STATUS_CODE }, new int[] { R.id.statuscodes_edit });
        // Turns the status-code label into a clickable link that opens in a browser.
        SpannableString sp = new SpannableString(getString(R.string.http_status_codes));
        TextView t = (TextView) findViewById(R.id.http_status_codes);
        sp.setSpan(new URLSpan("http://www.w3.org/Protocols/HTTP/HTRESP.html"), 0, sp.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        t.setText(sp);
        t.setMovementMethod(LinkMovementMethod.getInstance());
		mCurrentTime = System.currentTimeMillis();


			String[] address = mOriginalSiteInfo.getSite_address().split("://");
			if (address[0].contains("s")) {
				mSpinner.setSelection(1);
				mWebsiteStyle = items[1];
			} else {
				mSpinner.setSelection(0);
				mWebsiteStyle = items[0];
			}

		try {
			mEditAdress.setText(address[1]);
		} catch (Exception e) {
		}

		// A name equal to the address counts as no custom name, so the name field stays blank.
		if(mOriginalSiteInfo.getSite_name().equals(mOriginalSiteInfo.getSite_address()))
		{
			mEditName.setText("");
		} else {
			mEditName.setText(mOriginalSiteInfo.getSite_name());
		}
		statusCodesString = mOriginalSiteInfo.getStatus_codes();
	}

	private void refreshSite(final String uri) {
		// The retry count is read on the UI thread before the worker starts; the timeout defaults
		// to 30000 ms.
		mReTry = mPreferences.getInt("reconnect_tries_data", 0);
		Runnable downloadRun = new Runnable() {
			@Override
			public void run() {
				int TIME_LIMIT = mPreferences.getInt("connection_timeout_data", 30 * 1000);
				long start = System.currentTimeMillis();
				mStatus = HttpConnect.TestUrl(uri, TIME_LIMIT, mReTry, mServerMonitor, start);
				// Elapsed time in ms covers the whole TestUrl call, retries included.
				mReturnTime = (int) (System.currentTimeMillis() - start);
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);

			}
		};
		new Thread(downloadRun).start();
	}

	@Override
	protected void onResume() {
		Log.i("EditWebsiteActivity", "onResume");
		MobclickAgent.onPageStart("EditWebsiteActivity");
		MobclickAgent.onResume(this);
		// Contacts may change on the picking screen, so they are reloaded and both lists are
		// resized whenever the screen comes back.
		contactChangedRefresh();
		refreshContactList(mStatusListView, mStatusAdapter);
		refreshContactList(mContactListView, mContactAdapter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i("EditWebsiteActivity", "onPause");
		MobclickAgent.onPageEnd("EditWebsiteActivity");
		MobclickAgent.onPause(this);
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


	private void contactChangedRefresh() {
		// For an unsaved site, each flagged id from 1 to 19 is loaded as a contact, and ids whose
		// row cannot be read are skipped by the catch. For a saved site, the linked contacts come
		// as one cursor each, and each cursor is read at its first row and then closed.
		if (mOriginalSiteInfo.getId() == -1) {
			mContactAdapter.clear();
			for (int i = 1; i < 20; i++) {
				if (isChecked[i] == 1) {
					Cursor cs = null;
					try {
						cs = mServerMonitor.mDateBaseAdapter.getContactById(i);
						cs.moveToFirst();
						ContactInfo mContactInfo = new ContactInfo(cs);
						mContactAdapter.addItem(mContactInfo);
					} catch (Exception e) {
					} finally {
						if (cs != null)
							cs.close();
					}
				}
				mContactAdapter.notifyDataSetChanged();
			}
		}
		else
			try {
				List<Cursor> list = mServerMonitor.mDateBaseAdapter.getAllContactCursorList(mOriginalSiteInfo.getId());
                mContactAdapter.clear();
				for (int i = 0; i < list.size(); i++) {
					list.get(i).moveToFirst();
					ContactInfo contactInfo = new ContactInfo(list.get(i));
					mContactAdapter.addItem(contactInfo);
					list.get(i).close();
				}
				mContactAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
     * Saves the edited or new site and leaves the page.
     */
	private void KeySaveFunction() {
		// Update data
		mStatusSet.clear();
		for (int i = 0; i < mStatusListView.getCount(); i++) {
			View view = mStatusListView.getChildAt(i);
			EditText mode = (EditText) view.findViewById(R.id.statuscodes_edit);
			if (!mode.getText().toString().trim().equals("")) {
				String add = mode.getText().toString().trim();
				mStatusSet.add(add);
			}
		}
        if (mStatusSet.isEmpty())
            mStatusSet.add("200");
        Iterator<String> statusItr = mStatusSet.iterator();
        String statusforSet = statusItr.next();
        while (statusItr.hasNext()) {
            statusforSet = statusforSet + "/" + statusItr.next();
        }
		if(mSiteId != -1) {
			SiteInfo tempSite = null;
			// Reloads the stored row so that position, request time and last status code carry
			// over into the update.
			Cursor cs = mServerMonitor.mDateBaseAdapter.getSiteById(mSiteId);
			if(cs.moveToFirst())
				tempSite =  new SiteInfo(cs);
			cs.close();
			if("".equals(mEditAdress.getText().toString().trim()))
				Toast.makeText(this, getString(R.string.edit_remind), Toast.LENGTH_SHORT).show();
			else if("".equals(mEditName.getText().toString().trim()))
			{
				String[] status = new String[mStatusList.size()];
				String statusString = "";
				for (int i = 0; i < status.length; i++) {
					statusString += mStatusList.get(i).get(STATUS_CODE).toString() + "/";
				}
				// With a blank name, the address text without the scheme is saved as the name; the
				// two branches differ only in the precheck flag.
				if(mPrecheckMark) {
					// save website
					mSiteInfo = new SiteInfo(mSiteId, mEditAdress.getText().toString(), mWebsiteStyle + mEditAdress.getText().toString(), false, "", 1, 0, true, statusforSet, 0, mCurrentTime, mCurrentTime, true, "", tempSite.getPosition(), tempSite.getRequest_time(), tempSite.getStatus_code());
					mServerMonitor.mDateBaseAdapter.updateSite(mSiteInfo);
					finish();
				}
				else {
					// save website
					mSiteInfo = new SiteInfo(mSiteId, mEditAdress.getText().toString(), mWebsiteStyle + mEditAdress.getText().toString(), false, "", 1, 0, true, statusforSet, 0, mCurrentTime, mCurrentTime, false, "", tempSite.getPosition(), tempSite.getRequest_time(), tempSite.getStatus_code());
					mServerMonitor.mDateBaseAdapter.updateSite(mSiteInfo);
					finish();
				}
			}
			else {
				String[] status = new String[mStatusList.size()];
				String statusString = "";
				for (int i = 0; i < status.length; i++) {
					statusString += mStatusList.get(i).get(STATUS_CODE).toString() + ((i == status.length - 1) ? "" : "/");
				}
				if(mPrecheckMark)
					// save website
					mSiteInfo = new SiteInfo(mSiteId, mEditName.getText().toString(), mWebsiteStyle + mEditAdress.getText().toString(), false, "", 1, 0, true, statusforSet, 0, mCurrentTime, mCurrentTime, true, "", tempSite.getPosition(), tempSite.getRequest_time(), tempSite.getStatus_code());
				else
					// save website
					mSiteInfo = new SiteInfo(mSiteId, mEditName.getText().toString(), mWebsiteStyle + mEditAdress.getText().toString(), false, "", 1, 0, true, statusforSet, 0, mCurrentTime, mCurrentTime, false, "", tempSite.getPosition(), tempSite.getRequest_time(), tempSite.getStatus_code());
				mServerMonitor.mDateBaseAdapter.updateSite(mSiteInfo);
				finish();
			}
		}
		else
		{
			// A new site with a blank address is not saved; the warning shows, contact links made
			// under id -1 are dropped, and the screen closes.
			if ("".equals(mEditAdress.getText().toString().trim()))
			{
				Toast.makeText(this, getString(R.string.edit_remind), Toast.LENGTH_SHORT).show();
				mServerMonitor = (ServerMonitor) getApplicationContext();
				mServerMonitor.mDateBaseAdapter.deleteContactBySite(-1);
				finish();
			} else if ("".equals(mEditName.getText().toString().trim())) {
				if (mPrecheckMark) {
					// save website
					savedata(mEditAdress.getText().toString(), mWebsiteStyle + mEditAdress.getText().toString(), 0, true, statusforSet, 0, mCurrentTime, mCurrentTime, true);

					// After the insert, the site in the first row returned by getAllPrecheckSites
					// is deleted, and a local broadcast carries the new name for the precheck
					// text.
					Cursor cs = mServerMonitor.mDateBaseAdapter.getAllPrecheckSites();
					cs.moveToFirst();
					cs.getInt(0);
					if (cs.getCount() > 1)
						mServerMonitor.mDateBaseAdapter.deleteSiteById(cs.getInt(0));
					cs.close();

					// send broadcast to refresh monitoring list from precheck
					// text
					Intent intent = new Intent();
					intent.setAction("change_precheck_type_refresh_precheck_text");
					intent.putExtra("site_name", mEditAdress.getText().toString());
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
					finish();
				} else {
					// save website
					savedata(mEditAdress.getText().toString(), mWebsiteStyle + mEditAdress.getText().toString(), 0, true, statusforSet, 0, mCurrentTime, mCurrentTime, false);
					// Marks a normal add so the block at the end can send the user back to the
					// main screen.
					mNomallyAddSite = true;
					finish();
				}
			} else {
				if (mPrecheckMark) {
					// save website
					savedata(mEditName.getText().toString(), mWebsiteStyle + mEditAdress.getText().toString(), 0, true, statusforSet, 0, mCurrentTime, mCurrentTime, true);
					// Same steps as the blank-name precheck branch, using the entered name in the
					// insert and the broadcast.
					Cursor cs = mServerMonitor.mDateBaseAdapter.getAllPrecheckSites();
					cs.moveToFirst();
					if (cs.getCount() > 1)
						mServerMonitor.mDateBaseAdapter.deleteSiteById(cs.getInt(0));
                    // send broadcast to refresh monitoring list from precheck
                    // text
                    Intent intent = new Intent();
					intent.setAction("change_precheck_type_refresh_precheck_text");
					intent.putExtra("site_name", mEditName.getText().toString());
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
					finish();
					cs.close();
				} else {
					// save website
					savedata(mEditName.getText().toString(), mWebsiteStyle + mEditAdress.getText().toString(), 0, true, statusforSet, 0, mCurrentTime, mCurrentTime, false);
					mNomallyAddSite = true;
					finish();
				}
			}
		}
		if(mOriginalSiteInfo.getId() == -1 ) {
			mServerMonitor = (ServerMonitor) getApplicationContext();
			Cursor cs = mServerMonitor.mDateBaseAdapter.getAllServersAndWebsites();
			cs.moveToFirst();
			int id = cs.getCount() > 0 ? cs.getInt(0) : 0;
			for (int i = 0; i < cs.getCount(); i++) {
				cs.moveToNext();
				int temp = 0;
				try {
					temp = cs.getInt(0);
				} catch (Exception e) {
				}
				if (temp > id)
					id = temp;
			}
			cs.close();
		}
		if (mNomallyAddSite) {
			// Go to home and start monitoring
			if (MonitoringFragment.countDownTimer != null) {
				MonitoringFragment.countDownTimer.cancel();
				MonitoringFragment.countDownTimer = null;
			}
			if (MonitoringFragment.countDownTask != null) {
				MonitoringFragment.countDownTask.cancel();
				MonitoringFragment.countDownTask = null;
			}
			Intent intent = new Intent(this, ServerMonitorActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Wraps each code in its own map under STATUS_CODE, keeping the order of the array.
	 */
	private List<Map<String, Object>> getData(String[] status) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = 0; i < status.length; i++) {
			Map<String, Object> map = new HashMap<>();
			map.put(STATUS_CODE, status[i]);
			list.add(map);
		}
		return list;
	}

	/**
	 * add and delete items and set SimpleAdapter to ListView
	 */
	private class StatusListAdapter extends SimpleAdapter {

		private List<Map<String, Object>> lista;
		private int layout;
		private Context context;
		private ImageView deleteStatus;

		public StatusListAdapter(Context context, List<Map<String, Object>> lista, int layout, String[] from, int[] to) {
			super(context, lista, layout, from, to);
			this.context = context;
			this.layout = layout;
			this.lista = lista;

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

			// The data set by the list.
			statusTextView.setText(mStatusList.get(position).get(STATUS_CODE).toString());

			// Delete list item
			deleteStatus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Deleting the only entry resets the list to 200
					if (mStatusList.size() <= 1) {
						mStatusList.remove(position);
						Map<String, Object> map = new HashMap<>();
						map.put(STATUS_CODE, "200");
						mStatusList.add(map);
						mStatusSet.add("200");
						refreshContactList(mStatusListView, mStatusAdapter);
						return;
					} else {
						EditText statustemp = null;
						// Before deleting, whatever is typed in the last row is committed the same
						// way as in the Add button, or an empty last row is dropped. If that
						// leaves one entry, nothing else is removed.
						statustemp = (EditText) parent.getChildAt(parent.getChildCount() - 1).findViewById(R.id.statuscodes_edit);
						// Cannot be empty
						if (!statustemp.getText().toString().trim().equals("")) {
							String add = statustemp.getText().toString().trim();
							Map<String, Object> map = new HashMap<>();
							Map<String, Object> maptem = new HashMap<>();
							map.put(STATUS_CODE, "");
							maptem.put(STATUS_CODE, add);
							if (!mStatusList.contains(maptem)) {
								mStatusList.remove(map);
								mStatusList.add(maptem);
							}
							mStatusSet.add(add);
						} else
							mStatusList.remove(parent.getChildCount() - 1);

						if (mStatusList.size() <= 1) {
							notifyDataSetChanged();
							return;
						}
					}

					try {
						// Removes the clicked row and its code. Example: [200, 404, ""] with 404
						// deleted first drops the empty row, then index 1, leaving [200]. Failures
						// are logged and ignored.
						mStatusList.remove(position);
						mStatusSet.remove(statusTextView.getText().toString());
					} catch (Exception e) {
						Log.e("no text int set");
					}

					refreshContactList(mStatusListView, mStatusAdapter);
				}
			});
			return convertView;
		}
	}

	/**
	 * Opens AddSiteContact in selection mode with the site id, or -1 for an unsaved site, which
	 * matches the -1 key that Cancel clears.
	 */
	public class ImageButtonContactListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.putExtra("selectContact", true);
			if (mSiteId != -1) {
				intent.putExtra("website_contact", mOriginalSiteInfo.getId());
			} else {
				intent.putExtra("website_contact", -1);
			}
			intent.setClass(EditWebsiteActivity.this, AddSiteContact.class);
			startActivity(intent);
		}
	}

}
