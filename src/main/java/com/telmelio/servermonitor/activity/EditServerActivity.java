/*
 * Lets the user add or edit a monitored server (domain, optional display name, port) with its
 * alert contacts, or the single pre-check server when the PrecheckMark extra is set. onCreate
 * loads the stored SiteInfo for intent_site_id, or a blank record when the id is -1, and
 * initializeValues copies it into the form and wires the buttons. Saving, from the OK button or
 * the back key, goes through KeySaveFunction, which either updates the existing row or inserts a
 * new one via savedata through the application's database adapter. Contacts are reloaded on every
 * resume, from the static isChecked array for a new site or from the database for an existing one.
 * Deleting a site, or adding a normal one, cancels MonitoringFragment's static timers and restarts
 * ServerMonitorActivity.
 */
package com.telmelio.servermonitor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.fragment.MonitoringFragment;
import com.telmelio.servermonitor.provider.ContactEditAdapter;
import com.telmelio.servermonitor.provider.ContactInfo;
import com.telmelio.servermonitor.provider.SiteInfo;
import com.telmelio.servermonitor.util.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 节点编辑的activity
 *
 */
public class EditServerActivity extends AppCompatActivity {

	private TextView mContactsTextView;
	private ListView mContactListView;
	private Button mBtnCancel, mBtnDelete, mBtnOk;
	private EditText mEditDomain, mEditName, mEditPort;
	private ImageView mIBtnContact;
	private static final String DELETE_MONITORING_RECEIVED = "android.intent.action.DELETE_RECEIVER";
	private String mServerStyle = null;
	/**
	 * Timestamp taken at the end of initializeValues, so a save records the time the form was
	 * opened as both create and update time, not the time of the save.
	 */
	private long mCurrentTime;
	/**
	 * mOriginalSiteInfo is the record the form was filled from and stays as loaded; mSiteInfo is
	 * rebuilt on each save from the form fields.
	 */
	private SiteInfo mOriginalSiteInfo, mSiteInfo;
	/**
	 * -1 means a new site is being added; any other value is the row id being edited.
	 */
	private int mSiteId;
	private ServerMonitor mServerMonitor;
	private ContactEditAdapter mContactAdapter;
	/**
	 * Static selection flags shared with the contact screen, reset to 20 zeros on every onCreate;
	 * for a new site, contactChangedRefresh treats an index holding 1 as the id of a chosen
	 * contact.
	 */
	public static int isChecked[];
	/**
	 * Set only after a normal (non-pre-check) insert, so the end of KeySaveFunction knows to reset
	 * the monitoring timers and reopen the main list.
	 */
	private boolean mNomallyAddSite = false;
	private boolean mPrecheckMark;
	private View mContactsLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("EditServerActivity", "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_server);

		Bundle b = getIntent().getExtras();
		// The id travels as a long but is narrowed to int, so -1 survives the cast and still means
		// "add".
		mSiteId = (int) b.getLong("intent_site_id");
		mPrecheckMark = b.getBoolean("PrecheckMark");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		if (mPrecheckMark) {
			getSupportActionBar().setTitle("Pre-Check");
		}
		mServerMonitor = (ServerMonitor) getApplicationContext();
		// Reallocated rather than cleared so a new editor never shows picks left over from an
		// earlier one.
		isChecked = new int[20];
		for (int j = 0; j < 20; j++) {
			isChecked[j] = 0;
		}

		if (mSiteId != -1) {
			Cursor sitesCursor = mServerMonitor.mDateBaseAdapter.getSiteById(mSiteId);
			if (sitesCursor.moveToFirst()) {
				mOriginalSiteInfo = new SiteInfo(sitesCursor);
			}
			sitesCursor.close();
		} else if (mPrecheckMark) {
			Cursor cursor = mServerMonitor.mDateBaseAdapter.getPrecheckServerByMonitoring();
			if (cursor.moveToFirst()) {
				mOriginalSiteInfo = new SiteInfo(cursor);
			} else {
				// With no stored pre-check server, start from an empty record; port 1 makes the
				// port field show blank. This and the default below differ only in the flag in the
				// thirteenth position, which savedata fills from is_precheck.
				mOriginalSiteInfo = new SiteInfo(-1, "", "", true, "", 1, 0, true, "200", 0, 0, 0, true, "", 0, 0, "0");
			}
		} else {
			mOriginalSiteInfo = new SiteInfo(-1, "", "", true, "", 1, 0, true, "200", 0, 0, 0, false, "", 0, 0, "0");
		}

		findview();
		initializeValues();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("StatusActivity onCreateOptionsMenu");
		getMenuInflater().inflate(R.menu.precheck_edit, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item 0 is the mode switch; it only makes sense on the pre-check screen, where it is
		// retitled to offer the website form instead.
		if (!mPrecheckMark) {
			menu.getItem(0).setVisible(false);
		} else {
			String website =  getString(R.string.website);
			menu.getItem(0).setTitle(website);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.switch_edit_mode:
				// Hands the pre-check over to the website editor as a fresh entry (id -1), then
				// closes this screen so only one editor remains on the back stack.
				Intent addWebsite = new Intent(EditServerActivity.this, EditWebsiteActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putLong("intent_site_id", -1);
				mBundle.putBoolean("PrecheckMark", true);
				addWebsite.putExtras(mBundle);
				startActivity(addWebsite);
				finish();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Validates and persists the form. A blank port is stored as 1, which initializeValues turns
	 * back into an empty field; "8080" is stored as 8080. A blank name saves the domain as the
	 * name, so "example.com" with no name is stored as name "example.com" and shows a blank name
	 * when reopened. With a blank domain, an edit only shows a reminder and stays open, while an
	 * add discards the staged contacts and closes.
	 */
	private void KeySaveFunction() {
		int port;
		if ("".equals(mEditPort.getText().toString().trim())) {
			port = 1;
		} else {
			port = Integer.parseInt(mEditPort.getText().toString());
		}

		if (mSiteId != -1) {
			// Re-reads the stored row so position, request time and status code are carried over
			// unchanged into the updated record.
			Cursor cursor = mServerMonitor.mDateBaseAdapter.getSiteById(mSiteId);
			SiteInfo siteInfo = null;
			if (cursor.moveToFirst())
				siteInfo = new SiteInfo(cursor);
			cursor.close();
			if ("".equals(mEditDomain.getText().toString().trim())) {
				Toast.makeText(this, getString(R.string.edit_remind), Toast.LENGTH_SHORT).show();
			} else if ("".equals(mEditName.getText().toString().trim())) {
				mServerMonitor = (ServerMonitor) getApplicationContext();
				if (mPrecheckMark) {
					mSiteInfo = new SiteInfo(mSiteId, mEditDomain.getText().toString(), mEditDomain.getText().toString(), true, mServerStyle, port, 0, true, "1000/0", 0, mCurrentTime, mCurrentTime, true, "", siteInfo.getPosition(), siteInfo.getRequest_time(), siteInfo.getStatus_code());
				} else {
					mSiteInfo = new SiteInfo(mSiteId, mEditDomain.getText().toString(), mEditDomain.getText().toString(), true, mServerStyle, port, 0, true, "1000/0", 0, mCurrentTime, mCurrentTime, false, "", siteInfo.getPosition(), siteInfo.getRequest_time(), siteInfo.getStatus_code());
				}
				mServerMonitor.mDateBaseAdapter.updateSite(mSiteInfo);
				finish();
			} else {
				mServerMonitor = (ServerMonitor) getApplicationContext();
				if (mPrecheckMark) {
					mSiteInfo = new SiteInfo(mSiteId, mEditName.getText().toString(), mEditDomain.getText().toString(), true, mServerStyle, port, 0, true, "1000/0", 0, mCurrentTime, mCurrentTime, true, "", siteInfo.getPosition(), siteInfo.getRequest_time(), siteInfo.getStatus_code());
				} else {
					mSiteInfo = new SiteInfo(mSiteId, mEditName.getText().toString(), mEditDomain.getText().toString(), true, mServerStyle, port, 0, true, "1000/0", 0, mCurrentTime, mCurrentTime, false, "", siteInfo.getPosition(), siteInfo.getRequest_time(), siteInfo.getStatus_code());
				}
				mServerMonitor.mDateBaseAdapter.updateSite(mSiteInfo);
				finish();
			}
		} else { // 添加服务器
			if ("".equals(mEditDomain.getText().toString().trim())) {
				Toast.makeText(this, getString(R.string.edit_remind), Toast.LENGTH_SHORT).show();
				mServerMonitor = (ServerMonitor) getApplicationContext();

				// Contacts picked for a site not yet saved are stored under site id -1, the same
				// id the contact picker receives for a new site, so they are dropped here.
				mServerMonitor.mDateBaseAdapter.deleteContactBySite(-1);

				finish();
			} else if ("".equals(mEditName.getText().toString().trim())) {
				if (mPrecheckMark) {
					// The new pre-check entry is inserted first, and then, when an older one exists,
					// the site id from the first row of getAllPrecheckSites is deleted.
					savedata(mEditDomain.getText().toString(), mEditDomain.getText().toString(), true, mServerStyle, port, true, 0, mCurrentTime, mCurrentTime, true);
					Cursor cursor = mServerMonitor.mDateBaseAdapter.getAllPrecheckSites();
					cursor.moveToFirst();
					if (cursor.getCount() > 1)
						mServerMonitor.mDateBaseAdapter.deleteSiteById(cursor.getInt(0));

					Intent intent = new Intent();
					// Local broadcast telling listeners in this process the new pre-check name to
					// display.
					intent.setAction("change_precheck_type_refresh_precheck_text");
					intent.putExtra("site_name", mEditDomain.getText().toString());
					android.support.v4.content.LocalBroadcastManager.getInstance(EditServerActivity.this).sendBroadcast(intent);

					finish();
					cursor.close();
				} else {
					savedata(mEditDomain.getText().toString(), mEditDomain.getText().toString(), true, mServerStyle, port, true, 0, mCurrentTime, mCurrentTime, false);
					mNomallyAddSite = true;
					finish();
				}
			} else {
				if (mPrecheckMark) {
					savedata(mEditName.getText().toString(), mEditDomain.getText().toString(), true, mServerStyle, port, true, 0, mCurrentTime, mCurrentTime, true);
					Cursor cursor = mServerMonitor.mDateBaseAdapter.getAllPrecheckSites();
					cursor.moveToFirst();
					if (cursor.getCount() > 1)
						mServerMonitor.mDateBaseAdapter.deleteSiteById(cursor.getInt(0));
					cursor.close();

					Intent intent = new Intent();
					intent.setAction("change_precheck_type_refresh_precheck_text");
					intent.putExtra("site_name", mEditName.getText().toString());
					android.support.v4.content.LocalBroadcastManager.getInstance(EditServerActivity.this).sendBroadcast(intent);
					finish();
				} else {
					savedata(mEditName.getText().toString(), mEditDomain.getText().toString(), true, mServerStyle, port, true, 0, mCurrentTime, mCurrentTime, false);
					mNomallyAddSite = true;
					finish();
				}
			}
		}
		// 获得增加站点的ID
		if (mOriginalSiteInfo.getId() == -1) {
			mServerMonitor = (ServerMonitor) getApplicationContext();
			Cursor cursor = mServerMonitor.mDateBaseAdapter.getAllServersAndWebsites();
			cursor.moveToFirst();
			int id = cursor.getInt(0);
			for (int j = 0; j < cursor.getCount(); j++) {
				cursor.moveToNext();
				int temp = 0;
				try {
					temp = cursor.getInt(0);
				} catch (Exception e) {
				}
				if (temp > id)
					id = temp;

			}
			cursor.close();

		}

		// A new normal site needs the monitoring countdown restarted: the static timer and task
		// are cancelled and nulled so a fresh ServerMonitorActivity can recreate them.
		if (mNomallyAddSite) {

			if (MonitoringFragment.countDownTimer != null) {
				MonitoringFragment.countDownTimer.cancel();
				MonitoringFragment.countDownTimer = null;
			}
			if (MonitoringFragment.countDownTask != null) {
				MonitoringFragment.countDownTask.cancel();
				MonitoringFragment.countDownTask = null;
			}
			Intent intent = new Intent(EditServerActivity.this, ServerMonitorActivity.class);
			startActivity(intent);
			finish();
		}

	}

	public void findview() {
		mContactAdapter = new ContactEditAdapter(this);
		// The whole protocol-number text becomes one URL span; the LinkMovementMethod set below is
		// what makes a tap on it open the link.
		SpannableString sp = new SpannableString(getString(R.string.protocol_number));

		TextView t = (TextView) findViewById(R.id.protocol_number);
		sp.setSpan(new URLSpan("http://www.iana.org/assignments/service-names-port-numbers/service-names-port-numbers.xhtml"), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


		t.setText(sp);
		t.setMovementMethod(LinkMovementMethod.getInstance());

		mEditDomain = (EditText) findViewById(R.id.domain_name_edit);
		mEditName = (EditText) findViewById(R.id.name_edit);
		mEditPort = (EditText) findViewById(R.id.port_edit);

		mContactsLine = findViewById(R.id.line_view);
		mContactsTextView = (TextView) findViewById(R.id.tt);
		mIBtnContact = (ImageView) findViewById(R.id.Ibtn_server_contact);
		mContactListView = (ListView) findViewById(R.id.server_listview);

		mBtnCancel = (Button) findViewById(R.id.edit_cancel);
		mBtnDelete = (Button) findViewById(R.id.edit_delete);
		mBtnOk = (Button) findViewById(R.id.edit_ok);

		// The pre-check screen has no contacts and no delete, so those views are removed from the
		// layout entirely.
		if (mPrecheckMark) {
			mContactsLine.setVisibility(View.GONE);
			mContactsTextView.setVisibility(View.GONE);
			mIBtnContact.setVisibility(View.GONE);
			mBtnDelete.setVisibility(View.GONE);
			mContactListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a new row from the form values, with id 0 passed to the constructor, and inserts it;
	 * the trailing fields are filled with fixed starting values.
	 */
	private void savedata(String site_name, String site_address, boolean is_server, String port_type, int server_port, boolean is_monitoring, long next_request_time, long create_time, long update_time,
						  boolean is_precheck) {
		mServerMonitor = (ServerMonitor) getApplicationContext();
		mSiteInfo = new SiteInfo(0, site_name, site_address, is_server, port_type, server_port, 1, is_monitoring, "1000/0", next_request_time, create_time, update_time, is_precheck, "", 0, 0, "");
		mServerMonitor.mDateBaseAdapter.insertSite(mSiteInfo);
	}

	public void initializeValues() {
		mEditDomain.setText(mOriginalSiteInfo.getSite_address());
		// Reverses the save rules: a stored port of 1 shows as an empty field, and a name equal to
		// the address shows as an empty name.
		if (mOriginalSiteInfo.getServer_port() == 1) {
			mEditPort.setText("");
		} else {
			mEditPort.setText(String.valueOf(mOriginalSiteInfo.getServer_port()));
		}

		if (mOriginalSiteInfo.getSite_name().equals(mOriginalSiteInfo.getSite_address())) {
			mEditName.setText("");
		} else {
			mEditName.setText(mOriginalSiteInfo.getSite_name());
		}

		mContactListView.setAdapter(mContactAdapter);

		mIBtnContact.setOnClickListener(new ImageButtonContactListener());

		// Cancel leaves any existing row untouched and only throws away contacts staged under the
		// placeholder id -1.
		mBtnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mServerMonitor = (ServerMonitor) getApplicationContext();

				mServerMonitor.mDateBaseAdapter.deleteContactBySite(-1);

				finish();

			}
		});

		mBtnDelete.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Asks for confirmation; on OK the site row is deleted, the monitoring timers are
				// reset, the main list is reopened, and both this editor and the StatusActivity
				// instance held in its static field are closed.
				new AlertDialog.Builder(EditServerActivity.this).setIcon(android.R.drawable.ic_delete).setTitle(getString(R.string.delete)).setMessage(getString(R.string.whether_delete)).setPositiveButton
																																																										(R.string.button_ok,
																																																																																																										new
																																																																																																												DialogInterface.OnClickListener() {
																																																																																																													@Override
																																																																																																													public void onClick(DialogInterface d,
																																																																																																															int w) {
																																																																																																														mServerMonitor
																																																																																																																.mDateBaseAdapter
																																																																																																																.deleteSiteById(mSiteId);

																																																																																																														if (MonitoringFragment.countDownTimer != null) {
																																																																																																															MonitoringFragment.countDownTimer.cancel();
																																																																																																															MonitoringFragment.countDownTimer = null;
																																																																																																														}
																																																																																																														if (MonitoringFragment.countDownTask != null) {
																																																																																																															MonitoringFragment.countDownTask.cancel();
																																																																																																															MonitoringFragment.countDownTask = null;
																																																																																																														}

																																																																																																														Intent intent = new Intent(EditServerActivity.this, ServerMonitorActivity.class);
																																																																																																														startActivity(intent);
																																																																																																														finish();
																																																																																																														StatusActivity.sStatusActivity.finish();

																																																																																																													}
																																																																																																												}).setNegativeButton
						(R
								.string
								.button_cancel, null).show();

			}
		});

		mBtnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				KeySaveFunction();
			}
		});

		// Taken after the form is filled, so it marks when editing started.
		mCurrentTime = System.currentTimeMillis();
	}

	/**
	 * 联系人列表上的按钮的监听事件
	 *
	 */
	public class ImageButtonContactListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.putExtra("selectContact", true);
			if (mSiteId != -1) {
				// 得到是哪个站点的联系人
				intent.putExtra("website_contact", mOriginalSiteInfo.getId());
			} else {
				intent.putExtra("website_contact", -1);
			}
			intent.setClass(EditServerActivity.this, AddSiteContact.class);
			EditServerActivity.this.startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		Log.i("EditServerActivity", "onResume");
		MobclickAgent.onPageStart("EditServerActivity");
		MobclickAgent.onResume(this);
		// Runs on every resume, so contacts chosen in AddSiteContact appear as soon as the user
		// comes back.
		contactChangedRefresh();
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i("EditServerActivity", "onPause");
		MobclickAgent.onPageEnd("EditServerActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i("EditServerActivity", "onStop");

		super.onStop();
	}

	@Override
	protected void onRestart() {
		Log.i("EditServerActivity", "onRestart");

		super.onRestart();
	}

	@Override
	protected void onStart() {
		Log.i("EditServerActivity", "onStart");

		super.onStart();
	}

	// 联系人显示的刷新
	private void contactChangedRefresh() {
		// New site: indices 1 to 19 of isChecked are treated as contact ids, and index 0 is never
		// read. A contact whose lookup throws is skipped silently.
		if (mOriginalSiteInfo.getId() == -1) {
			mContactAdapter.clear();
			for (int i = 1; i < 20; i++) {
				if (isChecked[i] == 1) {
					try {
						Cursor cs = mServerMonitor.mDateBaseAdapter.getContactById(i);
						cs.moveToFirst();
						ContactInfo contactInfo = new ContactInfo(cs);
						mContactAdapter.addItem(contactInfo);
						cs.close();
					} catch (Exception e) {
					}

				}
				mContactAdapter.notifyDataSetChanged();
			}
		} else {
			try {
				// Existing site: the adapter returns one cursor per linked contact; each is read
				// from its first row and closed right after.
				List<Cursor> contacts = mServerMonitor.mDateBaseAdapter.getAllContactCursorList(mOriginalSiteInfo.getId());
				mContactAdapter.clear();
				for (int i = 0; i < contacts.size(); i++) {
					contacts.get(i).moveToFirst();
					ContactInfo contactInfo = new ContactInfo(contacts.get(i));
					mContactAdapter.addItem(contactInfo);
					contacts.get(i).close();
				}
				mContactAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 当返回键被按下的时候保存数据
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves instead of simply leaving. Because super is never called, the screen closes
		// only when KeySaveFunction calls finish, so editing with a blank domain keeps the screen
		// open with a reminder.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			KeySaveFunction();
		}
		return false;
	}

	public interface IAfterDeleteFinishStatusActivity {
		void finishStatusActivity();
	}

}
