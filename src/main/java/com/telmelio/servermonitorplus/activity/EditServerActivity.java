/*
 * Creates or edits one monitored server row (SOCKET, FTP, SSH, ICMP, DNS or SMTP) in the app
 * database, or the single pre-check server when the PrecheckMark extra is set. onCreate picks the
 * starting SiteInfo: the stored row for the given id, the current pre-check row, or a blank
 * default. findView then binds the views and shows the fields for its protocol, and
 * initializeValues fills those fields and wires the buttons. onResume reloads the category and
 * contacts that the AddSiteCategory and AddSiteContact screens may have changed. KeySaveFunction,
 * reached from the OK button and from the back key, validates the form, updates or inserts a row,
 * and tells the three widget providers to refresh; for a newly added normal server it also moves
 * contacts off the placeholder id -1 and starts the main screen again. For a server not yet saved,
 * selections are carried between screens through the static isChecked array and
 * AddSiteCategory.nowCategoryId.
 */
package com.telmelio.servermonitorplus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetData;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetLargeProvider;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetProvider;
import com.telmelio.servermonitorplus.appwidgetprovider.WidgetSiteCountProvider;
import com.telmelio.servermonitorplus.fragment.MonitoringFragment;
import com.telmelio.servermonitorplus.provider.CategoryInfo;
import com.telmelio.servermonitorplus.provider.ContactEditAdapter;
import com.telmelio.servermonitorplus.provider.ContactInfo;
import com.telmelio.servermonitorplus.provider.DNSConfiguration;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.provider.User;
import com.telmelio.servermonitorplus.util.Log;

import java.net.UnknownHostException;
import java.util.List;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public class EditServerActivity extends AppCompatActivity {
	/**
	 * Last credentials taken from the form in KeySaveFunction or decoded from the stored protocol
	 * identity by the show methods and the checkbox listener.
	 */
	public String mUsername;
	public String mPassword;
	/**
	 * Row built at save time; it is replaced on every save and handed to updateSite or insertSite.
	 */
	private SiteInfo mSiteInfo;
	/**
	 * Starting values for the form. The blank default has id -1, address and name empty, protocol
	 * type empty, port 1 and priority code 2, so the priority spinner opens on its second item and
	 * the port field opens empty.
	 */
	private SiteInfo mOriginalSiteInfo;
	private EditText mEditDomain, mEditName, mEditUsername, mEditPassword, mEditPort,mLookupDomain,mLookupExpectation;
	private Button mBtnDelete, mBtnCancel, mBtnOk, mBtnTest;
	private AppCompatCheckBox mCheckBox;
	private ServerMonitorPlus mServerMonitor;
	private MaterialAutoCompleteTextView mSpinner, mRecordTypeSpinner, mSpinnerPriority;
	private ImageView mIBtnCategory, mCategoryReducImage, mIBtnContact;
	private TextView mContactsTextView, mCategoryWebsiteName, mProtocolNumber;
	private LinearLayout mLCategoryInfo, mFtpLayout, mDNSLayout, mLLCategory, mLLPriorirty;
	private ListView mContactListView;
	private ContactEditAdapter mContactAdapter;
	private String mProtocolStyle;
    /**
     * Read from a long extra and narrowed to int; -1 means a server that has not been stored yet.
     */
    private int mSiteId;
    /**
     * Category id for the row, or -1 for none; for a stored server it is re-read from the database
     * before each save, because removing a category writes there directly.
     */
    public int mCategoryCode = -1;
    /**
     * Static, so other screens can mark contacts for a server that has no id yet;
     * contactChangedRefresh treats index i as contact id i and reads only indexes 1 to 19, where 1
     * means selected.
     */
    public static int[] isChecked = new int[20];
    /**
     * Replaced by a zeroed array on every onCreate; nothing in this class reads it afterwards.
     */
    public static int[] isCheckedCategory;
	/**
	 * Set only when a new non-pre-check server is inserted; it makes the end of KeySaveFunction
	 * move the placeholder contacts and restart the main screen.
	 */
	private boolean mNomallyAddSite = false;
	private View mContactsLine;
	private boolean mPrecheckMark;
	/**
	 * One-based priority code; spinner position 0 gives code 1.
	 */
	private int mPriorityCode;
	private Toolbar mToolbar;
	/**
	 * Taken once at the end of initializeValues and stored as both time values of the saved row.
	 */
	private long mCurrentTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("EditServerActivity", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_server);
		Bundle mExtras = getIntent().getExtras();
		// The caller's long id is cast to int, so mSiteId and the stored id are compared as ints
		// from here on.
		mSiteId = (int) mExtras.getLong("intent_site_id");
		mPrecheckMark = mExtras.getBoolean("PrecheckMark");
		mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// Only the title changes here; the hidden views and menu items for pre-check mode are set
		// in findView and onPrepareOptionsMenu.
		if (mPrecheckMark){
			getSupportActionBar().setTitle("Pre-Check");
		}
		// The application object holds mDateBaseAdapter, the database access used by every read
		// and write in this class.
		mServerMonitor = (ServerMonitorPlus) getApplicationContext();

		// Both static arrays are reset, so selections left over from an earlier add screen do not
		// carry into this one; a recreate (a screen turn) keeps this site's isChecked.
		if (savedInstanceState == null) {
			isChecked = new int[20];
			for (int i = 0; i < 20; i++) {
				isChecked[i] = 0;
			}
		}
		isCheckedCategory = new int[20];
		for (int i = 0; i < 20; i++) {
			isCheckedCategory[i] = 0;
		}

		// A stored server is loaded by id; SiteInfo is built from the first cursor row only when
		// one exists.
		if (mSiteId != -1) {
			Cursor cursor = mServerMonitor.mDateBaseAdapter.getSiteById(mSiteId);
			if (cursor.moveToFirst()) {
				mOriginalSiteInfo = new SiteInfo(cursor);
			}
			cursor.close();
		} else if (mPrecheckMark) {
			// In pre-check mode with no id, the existing pre-check row is reused; if there is
			// none, the blank default gets its pre-check flag set to true.
			Cursor cursor = mServerMonitor.mDateBaseAdapter.getPrecheckServerByMonitoring();
			if (cursor.moveToFirst()) {
				mOriginalSiteInfo = new SiteInfo(cursor);
			} else {
				mOriginalSiteInfo = new SiteInfo(-1, "", "", true, "", 1, 0, true, "200", 0, 0, 0, false, true,
						"", 0, 0, "0", 2, 0, "", "", 0, 0, 0,"");
			}
			cursor.close();
		}
		else {
			// Blank default for a new normal server, the same as the pre-check one except that the
			// pre-check flag is false.
			mOriginalSiteInfo = new SiteInfo(-1, "", "", true, "", 1, 0, true, "200", 0, 0, 0, false, false,
					"", 0, 0, "0", 2, 0, "", "", 0, 0, 0,"");
			if (savedInstanceState == null) // a fresh editor: none left by an earlier new site
				mServerMonitor.mDateBaseAdapter.deleteContactBySite(-1);
		}
		// The order matters: findView binds the views and the adapter that initializeValues writes
		// into, and categoryChangedRefresh needs mLCategoryInfo and mCategoryWebsiteName bound.
		findView();
		initializeValues();
		categoryChangedRefresh();
		mContactListView.setAdapter(mContactAdapter);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i("StatusActivity onCreateOptionsMenu");
        MenuInflater menuInflater = getMenuInflater();
        // The precheck_edit menu is inflated for every mode; onPrepareOptionsMenu decides whether
        // its first item shows.
        menuInflater.inflate(R.menu.precheck_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Item 0 lets the user switch editors, so it is hidden outside pre-check mode and given
        // the website label inside it.
        if (!mPrecheckMark){
            menu.getItem(0).setVisible(false);
        }else {
            String string = getString(R.string.website);
            menu.getItem(0).setTitle(string);
        }
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case android.R.id.home:
				finish();
				break;
			// Opens the website editor in pre-check mode with id -1, then closes this screen.
			case R.id.switch_edit_mode:{

			            Intent intent = new Intent(EditServerActivity.this, EditWebsiteActivity.class);
			            Bundle bundle = new Bundle();
			            bundle.putLong("intent_site_id", -1);
			            bundle.putBoolean("PrecheckMark", true);
			            intent.putExtras(bundle);
			            startActivity(intent);
			            finish();
				}
				default:
					break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the whole form and decides between three outcomes: update the stored row (mSiteId !=
	 * -1), insert a new row, or show a reminder toast. An empty port field is stored as 1, so ""
	 * gives port 1 and "8080" gives port 8080. The widget refresh at the end runs on every path,
	 * including the ones that only show a toast.
	 */
	private void KeySaveFunction() {
		mProtocolStyle = mSpinner.getText().toString();
		mUsername = mEditUsername.getText().toString();
		mPassword = mEditPassword.getText().toString();
		String lookupDomain = mLookupDomain.getText().toString();
		String recordType = mRecordTypeSpinner.getText().toString();
		String lookupExpectation = mLookupExpectation.getText().toString();

		int port;
		if ("".equals(mEditPort.getText().toString().trim())) {
			port = 1;
		} else {
			port = Integer.parseInt(mEditPort.getText().toString());
		}

		// The stored row is read again so that its success flag, position, request time, status
		// code and response content carry into the rebuilt SiteInfo, and so that mCategoryCode
		// picks up any change made by the category screen.
		if (mSiteId != -1) {
			SiteInfo siteInfo = null;
			Cursor cursor = mServerMonitor.mDateBaseAdapter.getSiteById(mSiteId);
			if (cursor.moveToFirst()) {
				siteInfo = new SiteInfo(cursor);
				mCategoryCode = siteInfo.getCategory_code();
			}
			cursor.close();
			// An empty address only shows the toast; the screen stays open and nothing is written.
			if ("".equals(mEditDomain.getText().toString().trim())) {
				String str = getString(R.string.edit_remind);
				Toast toast = Toast.makeText(EditServerActivity.this, str, Toast.LENGTH_SHORT);
				toast.show();
			}  else if (!mProtocolStyle.equals("SOCKET")&& !mProtocolStyle.equals("FTP")
					&& !mProtocolStyle.equals("SSH") || !TextUtils.isEmpty(mEditPort.getText())) {
                // FTP with the anonymous box unticked needs both a username and a password;
                // otherwise the screen closes with a toast and nothing is saved.
                if (mProtocolStyle.equals("FTP") && !mCheckBox.isChecked() && (TextUtils.isEmpty(mUsername)
                        || TextUtils.isEmpty(mPassword))) {
                    String str = getString(R.string.account_remind);
                    Toast toast = Toast.makeText(EditServerActivity.this, str, Toast.LENGTH_SHORT);
                    toast.show();
                    finish();
                } else if (mProtocolStyle.equals("SSH") && (TextUtils.isEmpty(mUsername)
                        || TextUtils.isEmpty(mPassword))) {
                    String str = getString(R.string.account_remind);
                    Toast toast = Toast.makeText(EditServerActivity.this, str, Toast.LENGTH_SHORT);
                    toast.show();
                    finish();
                } else if (mProtocolStyle.equals("DNS") && (TextUtils.isEmpty(lookupDomain)
                        || TextUtils.isEmpty(lookupExpectation) || TextUtils.isEmpty(recordType))) {
                    String str = getString(R.string.record_information_can_not_be_empty);
                    Toast toast = Toast.makeText(EditServerActivity.this, str, Toast.LENGTH_SHORT);
                    toast.show();
                    finish();
                } else if (mProtocolStyle.equals("DNS")) {
					// A blank name stores the address as the name; initializeValues shows a name
					// equal to the address as an empty field again.
					if ("".equals(mEditName.getText().toString().trim())) {
						mServerMonitor = (ServerMonitorPlus) getApplicationContext();
						// The two constructor calls differ only in the pre-check flag, which
						// follows mPrecheckMark.
						if (mPrecheckMark) {
							mSiteInfo = new SiteInfo(mSiteId,
									mEditDomain.getText().toString(),
									mEditDomain.getText().toString(),
									true,
									mProtocolStyle, 53, 0, true, "1000/0", 0, mCurrentTime, mCurrentTime, siteInfo.isIs_success(), true,
									"", siteInfo.getPosition(), siteInfo.getRequest_time(), siteInfo.getStatus_code(),
									mPriorityCode, mCategoryCode, lookupExpectation, PackagedDNSDataIntoJSON(), 0, 0, 0,siteInfo.getResponse_content());
						} else {
							mSiteInfo = new SiteInfo(mSiteId,
									mEditDomain.getText().toString(),
									mEditDomain.getText().toString(),
									true,
									mProtocolStyle, 53, 0, true, "1000/0", 0, mCurrentTime, mCurrentTime, siteInfo.isIs_success(), false,
									"", siteInfo.getPosition(), siteInfo.getRequest_time(), siteInfo.getStatus_code(), mPriorityCode,
									mCategoryCode, lookupExpectation, PackagedDNSDataIntoJSON(), 0, 0, 0,siteInfo.getResponse_content());
						}
						mServerMonitor.mDateBaseAdapter.updateSite(mSiteInfo);
						AddSiteCategory.nowCategoryId = -1;
						finish();
					} else {
						mServerMonitor = (ServerMonitorPlus) getApplicationContext();
						if (mPrecheckMark) {
							mSiteInfo = new SiteInfo(mSiteId,
									mEditName.getText().toString(),
									mEditDomain.getText().toString(),
									true, mProtocolStyle, 53, 0,
									true, "1000/0", 0, mCurrentTime, mCurrentTime, siteInfo.isIs_success(), true,
									"", siteInfo.getPosition(), siteInfo.getRequest_time(), siteInfo.getStatus_code(), mPriorityCode,
									mCategoryCode, lookupExpectation, PackagedDNSDataIntoJSON(), 0, 0, 0,siteInfo.getResponse_content());
						} else {
							mSiteInfo = new SiteInfo(mSiteId,
									mEditName.getText().toString(),
									mEditDomain.getText().toString(),
									true, mProtocolStyle, 53, 0,
									true, "1000/0", 0, mCurrentTime, mCurrentTime, siteInfo.isIs_success(), false,
									"", siteInfo.getPosition(), siteInfo.getRequest_time(), siteInfo.getStatus_code(), mPriorityCode,
									mCategoryCode, lookupExpectation, PackagedDNSDataIntoJSON(), 0, 0, 0,siteInfo.getResponse_content());
						}
						mServerMonitor.mDateBaseAdapter.updateSite(mSiteInfo);
						AddSiteCategory.nowCategoryId = -1;
						finish();
					}
				} else if (mProtocolStyle.equals("SMTP")) {
					if ("".equals(mEditName.getText().toString().trim())) {
						mServerMonitor = (ServerMonitorPlus) getApplicationContext();
						if (mPrecheckMark) {
							mSiteInfo = new SiteInfo(mSiteId,
									mEditDomain.getText().toString(),
									mEditDomain.getText().toString(),
									true,
									mProtocolStyle, port, 0, true, "250/0", 0,
									mCurrentTime, mCurrentTime, siteInfo.isIs_success(), true,
									"", siteInfo.getPosition(), siteInfo.getRequest_time(),
									siteInfo.getStatus_code(), mPriorityCode, mCategoryCode,
									siteInfo.getProtocol_content(), PackagedIntoJSON(), 0, 0, 0,siteInfo.getResponse_content());
						} else {
							mSiteInfo = new SiteInfo(mSiteId,
									mEditDomain.getText().toString(),
									mEditDomain.getText().toString(),
									true,
									mProtocolStyle, port, 0, true, "250/0", 0,
									mCurrentTime, mCurrentTime, siteInfo.isIs_success(), false,
									"", siteInfo.getPosition(), siteInfo.getRequest_time(),
									siteInfo.getStatus_code(), mPriorityCode , mCategoryCode,
									siteInfo.getProtocol_content(), PackagedIntoJSON(), 0, 0, 0,siteInfo.getResponse_content());
						}
						mServerMonitor.mDateBaseAdapter.updateSite(mSiteInfo);
						AddSiteCategory.nowCategoryId = -1;
						finish();
					} else {
						mServerMonitor = (ServerMonitorPlus) getApplicationContext();
						if (mPrecheckMark) {
							mSiteInfo = new SiteInfo(mSiteId,
									mEditName.getText().toString(),
									mEditDomain.getText().toString(),
									true, mProtocolStyle, port, 0, true,
									"250/0", 0, mCurrentTime, mCurrentTime, siteInfo.isIs_success(), true,
									"", siteInfo.getPosition(), siteInfo.getRequest_time(),
									siteInfo.getStatus_code(), mPriorityCode, mCategoryCode,
									siteInfo.getProtocol_content(), PackagedIntoJSON(), 0, 0, 0,siteInfo.getResponse_content());
						} else {
							mSiteInfo = new SiteInfo(mSiteId,
									mEditName.getText().toString(),
									mEditDomain.getText().toString(),
									true, mProtocolStyle, port, 0, true,
									"250/0", 0, mCurrentTime, mCurrentTime, siteInfo.isIs_success(), false,
									"", siteInfo.getPosition(), siteInfo.getRequest_time(),
									siteInfo.getStatus_code(), mPriorityCode, mCategoryCode,
									siteInfo.getProtocol_content(), PackagedIntoJSON(), 0, 0, 0,siteInfo.getResponse_content());
						}
						mServerMonitor.mDateBaseAdapter.updateSite(mSiteInfo);
						AddSiteCategory.nowCategoryId = -1;
						finish();
					}
				} else if (mProtocolStyle.equals("DNS") || mProtocolStyle.equals("SMTP")) {
				} else {
					// The remaining protocols (SOCKET, FTP, SSH, ICMP) store the form port and the
					// credentials JSON from PackagedIntoJSON; they keep the stored protocol
					// content.
					if ("".equals(mEditName.getText().toString().trim())) {
						mServerMonitor = (ServerMonitorPlus) getApplicationContext();
						if (mPrecheckMark) {
							mSiteInfo = new SiteInfo(mSiteId,
									mEditDomain.getText().toString(),
									mEditDomain.getText().toString(),
									true,
									mProtocolStyle, port, 0, true, "1000/0", 0, mCurrentTime, mCurrentTime, siteInfo.isIs_success(), true,
									"", siteInfo.getPosition(), siteInfo.getRequest_time(), siteInfo.getStatus_code(), mPriorityCode,
									mCategoryCode, siteInfo.getProtocol_content(), PackagedIntoJSON(), 0, 0, 0,siteInfo.getResponse_content());
						} else {
							mSiteInfo = new SiteInfo(mSiteId,
									mEditDomain.getText().toString(),
									mEditDomain.getText().toString(),
									true,
									mProtocolStyle, port, 0, true, "1000/0", 0, mCurrentTime, mCurrentTime, siteInfo.isIs_success(), false,
									"", siteInfo.getPosition(), siteInfo.getRequest_time(), siteInfo.getStatus_code(), mPriorityCode,
									mCategoryCode, siteInfo.getProtocol_content(), PackagedIntoJSON(), 0, 0, 0,siteInfo.getResponse_content());
						}
						mServerMonitor.mDateBaseAdapter.updateSite(mSiteInfo);
						AddSiteCategory.nowCategoryId = -1;
						finish();
					} else {
						mServerMonitor = (ServerMonitorPlus) getApplicationContext();
						if (mPrecheckMark) {
							mSiteInfo = new SiteInfo(mSiteId,
									mEditName.getText().toString(),
									mEditDomain.getText().toString(),
									true,
									mProtocolStyle, port, 0, true, "1000/0", 0, mCurrentTime, mCurrentTime, siteInfo.isIs_success(), true,
									"", siteInfo.getPosition(), siteInfo.getRequest_time(), siteInfo.getStatus_code(), mPriorityCode,
									mCategoryCode, siteInfo.getProtocol_content(), PackagedIntoJSON(), 0, 0, 0,siteInfo.getResponse_content());
						} else {
							mSiteInfo = new SiteInfo(mSiteId,
									mEditName.getText().toString(),
									mEditDomain.getText().toString(),
									true,
									mProtocolStyle, port, 0, true, "1000/0", 0, mCurrentTime, mCurrentTime, siteInfo.isIs_success(), false,
									"", siteInfo.getPosition(), siteInfo.getRequest_time(), siteInfo.getStatus_code(), mPriorityCode,
									mCategoryCode, siteInfo.getProtocol_content(), PackagedIntoJSON(), 0, 0, 0,siteInfo.getResponse_content());
						}
						mServerMonitor.mDateBaseAdapter.updateSite(mSiteInfo);
						AddSiteCategory.nowCategoryId = -1;
						finish();
					}
				}
			} else {
				// A required port was left empty, so the screen closes with a toast and without
				// saving.
				String str = getString(R.string.port_remind);
				Toast toast = Toast.makeText(EditServerActivity.this, str, Toast.LENGTH_SHORT);
				toast.show();
				finish();
			}
		} else {
			// New server with no address: contacts linked under the placeholder id -1 and any row
			// with id -1 are removed, the shared category pick is cleared, and the screen closes.
			if ("".equals(mEditDomain.getText().toString().trim())) {
				String str = getString(R.string.edit_remind);
				Toast toast = Toast.makeText(EditServerActivity.this, str, Toast.LENGTH_SHORT);
				toast.show();
				mServerMonitor = (ServerMonitorPlus) getApplicationContext();
				mServerMonitor.mDateBaseAdapter.deleteContactBySite(-1);
				mServerMonitor.mDateBaseAdapter.deleteSiteById(-1);
				AddSiteCategory.nowCategoryId = -1;
				finish();
			}  else if (!mProtocolStyle.equals("SOCKET")&& !mProtocolStyle.equals("FTP")
					&& !mProtocolStyle.equals("SSH") && !mProtocolStyle.equals("SMTP") || !TextUtils.isEmpty(mEditPort.getText())) {
				if (mProtocolStyle.equals("FTP") && !mCheckBox.isChecked() && (TextUtils.isEmpty(mUsername)
						|| TextUtils.isEmpty(mPassword))) {
					String str = getString(R.string.account_remind);
					Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
					toast.show();
					finish();
				} else if (mProtocolStyle.equals("SSH") && (TextUtils.isEmpty(mUsername)
						|| TextUtils.isEmpty(mPassword))) {
					String str = getString(R.string.account_remind);
					Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
					toast.show();
					finish();
				}  else if (mProtocolStyle.equals("DNS") && (TextUtils.isEmpty(lookupDomain)
						|| TextUtils.isEmpty(lookupExpectation) || TextUtils.isEmpty(recordType))) {
                    String str = getString(R.string.record_information_can_not_be_empty);
                    Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
                    toast.show();
                    finish();
                }else {
					// Every valid new server goes through saveData. The last argument picks the
					// DNS layout of the row, and a blank name again falls back to the address.
					if ("".equals(mEditName.getText().toString().trim())) {
						if (mPrecheckMark) {
							// Pre-check save. The first row from getAllPrecheckSites (column 0 is
							// taken as its id) is read before the new row is inserted, and is
							// deleted afterwards; a local broadcast tells listeners the new
							// pre-check name.
							Cursor mPrecheckCursor = mServerMonitor.mDateBaseAdapter.getAllPrecheckSites();
							// With no earlier pre-check row there is nothing to delete.
							boolean mHasOldPrecheck = mPrecheckCursor.moveToFirst();
							// Column 0 of the first row is the id of the old pre-check row,
							// captured before the insert so that the new row cannot be picked up
							// by mistake.
							int mOldPrecheckId = mHasOldPrecheck ? mPrecheckCursor.getInt(0) : 0;
							saveData(mEditDomain.getText().toString(),
									mEditDomain.getText().toString(),
									true,
									mProtocolStyle, port, true, 0, mCurrentTime, mCurrentTime, true, mPriorityCode, mCategoryCode, mProtocolStyle.equals("DNS"));
							//删除预检测数据
							if (mHasOldPrecheck)
								mServerMonitor.mDateBaseAdapter.deleteSiteById(mOldPrecheckId);
							Intent mPrecheckIntentBroadcast = new Intent();
							mPrecheckIntentBroadcast.setAction("change_precheck_type_refresh_precheck_text");
							mPrecheckIntentBroadcast.putExtra("site_name", mEditDomain.getText().toString());
							AddSiteCategory.nowCategoryId = -1;
							LocalBroadcastManager.getInstance(this).sendBroadcast(mPrecheckIntentBroadcast);
							finish();
							mPrecheckCursor.close();
						} else {
							// Normal new server: after the insert, mNomallyAddSite triggers the
							// contact move and the main screen restart further down.
							saveData(mEditDomain.getText().toString(),
									mEditDomain.getText().toString(),
									true,
									mProtocolStyle, port, true, 0, mCurrentTime, mCurrentTime, false, mPriorityCode, mCategoryCode, mProtocolStyle.equals("DNS"));
							mNomallyAddSite = true;
							AddSiteCategory.nowCategoryId = -1;
							finish();
						}
					} else {
						if (mPrecheckMark) {
							saveData(mEditName.getText().toString(),
									mEditDomain.getText().toString(),
									true,
									mProtocolStyle, port, true, 0, mCurrentTime, mCurrentTime, true, mPriorityCode, mCategoryCode, mProtocolStyle.equals("DNS"));
							// Here the insert comes first and the list is read afterwards. When
							// more than one pre-check row exists, the row at cursor position 0 is
							// deleted, so which row goes depends on how getAllPrecheckSites orders
							// its rows. For example, an old row plus the new one gives a count of
							// 2, and one of them is removed.
							Cursor mPrecheckCursor = mServerMonitor.mDateBaseAdapter.getAllPrecheckSites();
							mPrecheckCursor.moveToFirst();
							if (mPrecheckCursor.getCount() > 1)
								mServerMonitor.mDateBaseAdapter.deleteSiteById(mPrecheckCursor.getInt(0));
							mPrecheckCursor.close();
							Intent mPrecheckIntentBroadcast = new Intent();
							mPrecheckIntentBroadcast.setAction("change_precheck_type_refresh_precheck_text");
							// Listeners of this local broadcast receive the name typed in the
							// form, unlike the blank-name branch, which sends the address.
							mPrecheckIntentBroadcast.putExtra("site_name", mEditName.getText().toString());
							LocalBroadcastManager.getInstance(this).sendBroadcast(mPrecheckIntentBroadcast);
							finish();
						} else {
							saveData(mEditName.getText().toString(),
									mEditDomain.getText().toString(),
									true,
									mProtocolStyle, port, true, 0, mCurrentTime, mCurrentTime, false, mPriorityCode, mCategoryCode, mProtocolStyle.equals("DNS"));
							mNomallyAddSite = true;
							AddSiteCategory.nowCategoryId = -1;
							finish();
						}
					}
				}
			} else {
				String str = getString(R.string.port_remind);
				Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
				toast.show();
				finish();
			}
		}
        // Each of the three widget providers gets its own explicit broadcast, so all of them
        // redraw from the changed table.
        Intent intent = new Intent();
        intent.setAction(WidgetData.REFRESH_ACTION);
        intent.setClass(this, WidgetProvider.class);
        sendBroadcast(intent);
        intent = new Intent();
        intent.setAction(WidgetData.REFRESH_ACTION_LARGE_WIDGET);
        intent.setClass(this, WidgetLargeProvider.class);
        sendBroadcast(intent);
        intent = new Intent();
        intent.setAction(WidgetData.REFRESH_ACTION_SITE_COUNT_WIDGET);
        intent.setClass(this, WidgetSiteCountProvider.class);
        sendBroadcast(intent);
        if (mNomallyAddSite){
            // Contacts picked for the new server were linked under -1; they now belong to it.
            Cursor maxCursor = mServerMonitor.mDateBaseAdapter.getMaxSiteId();
            // The largest site id is taken to be the row just inserted, and contacts saved under
            // -1 are moved to it.
            maxCursor.moveToFirst();
            mServerMonitor.mDateBaseAdapter.moveSiteContacts(-1, maxCursor.getInt(0));
            maxCursor.close();
            // The countdown timer and task held statically by MonitoringFragment are cancelled and
            // set to null before the main screen starts again.
            if (MonitoringFragment.mCountDownTimer != null) {
                MonitoringFragment.mCountDownTimer.cancel();
                MonitoringFragment.mCountDownTimer = null;
            }
            if (MonitoringFragment.mCountDownTask != null) {
                MonitoringFragment.mCountDownTask.cancel();
                MonitoringFragment.mCountDownTask =  null;
            }
            Intent activityIntent = new Intent(EditServerActivity.this, ServerMonitorPlusActivity.class);
            startActivity(activityIntent);
            finish();
        }
	}

	/**
	 * Binds every view, builds the contact adapter and the two protocol and record-type lists,
	 * shows the layout for the stored protocol, and sets the protocol, checkbox and DNS-test
	 * listeners. It must run before initializeValues.
	 */
	public void findView() {
		mContactAdapter = new ContactEditAdapter(this);
		//设置协议编号
		SpannableString spannableString = new SpannableString(getString(R.string.protocol_number));
		TextView mNumber = findViewById(R.id.protocol_number);
		URLSpan urlSpan = new URLSpan("http://www.iana" +
				".org/assignments/service-names-port-numbers/service-names-port-numbers.xhtml");
		// The link span covers the whole protocol-number text, and LinkMovementMethod makes the
		// span respond to taps.
		spannableString.setSpan(urlSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mNumber.setText(spannableString);
		mNumber.setMovementMethod(LinkMovementMethod.getInstance());
		mIBtnCategory = findViewById(R.id.ibtn_website_category);
		mLCategoryInfo = findViewById(R.id.category_info);
		mLLCategory = findViewById(R.id.ll_category);
        mLLPriorirty = findViewById(R.id.ll_priority);
		mCategoryWebsiteName = findViewById(R.id.category_website_name);
		mCategoryReducImage = findViewById(R.id.category_reduce_image);
		mEditDomain = findViewById(R.id.domain_name_edit);
		mEditName = findViewById(R.id.name_edit);
		mEditPort = findViewById(R.id.port_edit);
		mProtocolNumber = findViewById(R.id.protocol_number);
		mLookupDomain = findViewById(R.id.domain_lookup_et);
		mLookupExpectation = findViewById(R.id.expect_lookup_result_et);
		mContactsLine = findViewById(R.id.line_view);
		mContactsTextView = findViewById(R.id.tt);
		mIBtnContact = findViewById(R.id.Ibtn_server_contact);
		mContactListView = findViewById(R.id.server_listview);
		mBtnCancel = findViewById(R.id.edit_cancel);
		mBtnDelete = findViewById(R.id.edit_delete);
		mBtnOk = findViewById(R.id.edit_ok);
		mBtnTest = findViewById(R.id.test_btn);
		mCheckBox = findViewById(R.id.checkbox_anonymous);
		mEditUsername = findViewById(R.id.ftp_username);
		mEditPassword = findViewById(R.id.ftp_password);
		mFtpLayout = findViewById(R.id.ftp_layout);
		mDNSLayout = findViewById(R.id.DNSContentLayout);
        // The ICMP layout, with the port hidden, is shown first and stays when the stored type is
        // empty or not in the protocol list.
        showICMPView();
        // A pre-check server has no contacts, priority or delete option, so those views are
        // hidden.
        if (mPrecheckMark){
            mContactsLine.setVisibility(View.GONE);
            mContactsTextView.setVisibility(View.GONE);
            mIBtnContact.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.GONE);
            mContactListView.setVisibility(View.GONE);
            mLLPriorirty.setVisibility(View.GONE);
        }
		// The form starts as anonymous with the credential fields hidden; showFTPView and
		// showSSHView change this once a protocol is known.
		mCheckBox.setChecked(true);
		mEditUsername.setVisibility(View.GONE);
		mEditPassword.setVisibility(View.GONE);
		mSpinnerPriority = findViewById(R.id.spinner_editwebsite_priority);
		mRecordTypeSpinner = findViewById(R.id.record_type_spinner);
		mSpinner = findViewById(R.id.spinner_editServer);
		String[] portChoice = getResources().getStringArray(R.array.protocol);
		ArrayAdapter adapter = new ArrayAdapter<>(
				this, android.R.layout.simple_spinner_dropdown_item, portChoice);
		mSpinner.setAdapter(adapter);
		String[] record_type = getResources().getStringArray(R.array.record_type);
		ArrayAdapter recordAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_dropdown_item, record_type);
		mRecordTypeSpinner.setAdapter(recordAdapter);

		// The stored type is looked up in the protocol list; an index of -1 leaves the spinner
		// blank and the ICMP layout in place.
		if (!TextUtils.isEmpty(mOriginalSiteInfo.getPort_type())) {
			//选中LIST_ITEM，把位置传给index
			int index = adapter.getPosition(mOriginalSiteInfo.getPort_type());
			if (index != -1) {
				mSpinner.setText((String) adapter.getItem(index), false);
				switch (mOriginalSiteInfo.getPort_type()) {
					case "SOCKET":
						showSOCKETView();
						break;
					case "FTP":
						showFTPView();
						break;
					case "SSH":
						showSSHView();
						break;
					case "ICMP":
						showICMPView();
						break;
					case "DNS":
						showDNSView();
						break;
					case "SMTP":
						showSMTPView();
						break;
					default:
						break;
				}
			}
		}
		// Choosing a protocol changes the layout, and each show method also resets the port text
		// (SOCKET empties it; FTP, SSH and SMTP put in their default port), so a port typed before
		// switching is replaced.
		mSpinner.setOnItemClickListener((parent, view, position, id) -> {
			mProtocolStyle =((TextView) view).getText().toString();
			switch (mProtocolStyle) {
				case "SOCKET":
					showSOCKETView();
					break;
				case "FTP":
					showFTPView();
					break;
				case "SSH":
					showSSHView();
					break;
				case "ICMP":
					showICMPView();
					break;
				case "DNS":
					showDNSView();
					break;
				case "SMTP":
					showSMTPView();
					break;
				default:
					break;
			}
		});
		// Unticking the box shows the credential fields. They are filled from the stored identity
		// only when the stored username is not "anonymous" and the stored password is empty.
		mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!((AppCompatCheckBox) v).isChecked()) {
					mEditUsername.setVisibility(View.VISIBLE);
					mEditPassword.setVisibility(View.VISIBLE);
					if (mOriginalSiteInfo != null && !TextUtils.isEmpty(mOriginalSiteInfo.getProtocol_identity())) {
						User user = analysisJson(mOriginalSiteInfo.getProtocol_identity());
						mUsername = user.getServer_username();
						mPassword = user.getServer_password();
						if (!mUsername.equals("anonymous") && TextUtils.isEmpty(mPassword)) {
							mEditUsername.setText(mUsername);
							mEditPassword.setText(mPassword);
						}
					}
				}
			}
		});
		// This listener only hides the fields when the box is ticked. Showing them is left to the
		// click listener, which fires for user taps but not for setChecked calls.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mCheckBox.isChecked()) {
					mEditUsername.setVisibility(View.GONE);
					mEditPassword.setVisibility(View.GONE);
				}
			}
		});
		// The Test button sends a DNS query to the address in the domain field, used as the
		// resolver, on a new thread. Any answers are joined with commas into the expected-result
		// field on the UI thread; for example, two answers x and y become "x,y".
		mBtnTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String lookupDomain = mLookupDomain.getText().toString();
				final String recordType = mRecordTypeSpinner.getText().toString();
				final String serverDomain = mEditDomain.getText().toString();
				if (TextUtils.isEmpty(serverDomain)) {
					Toast.makeText(EditServerActivity.this, getString(R.string.edit_remind), Toast.LENGTH_SHORT).show();
					return;
				} else if (!TextUtils.isEmpty(recordType) && !TextUtils.isEmpty(lookupDomain)) {
					Thread t = new Thread( new Runnable() {
						public void run() {
							// Only A, CNAME, NS and MX are mapped; any other text leaves the type
							// at -1.
							int type = -1;
							if (recordType.equals("A")) {
								type = Type.A;
							}else if (recordType.equals("CNAME")) {
								type = Type.CNAME;
							}else if (recordType.equals("NS")) {
								type = Type.NS;
							}else if (recordType.equals("MX")) {
								type = Type.MX;
							}
							try {
								Lookup lookup = new Lookup(lookupDomain, type);
								Resolver res = new SimpleResolver(serverDomain);
								// dnsjava's timeout here is in seconds. A null cache keeps a
								// repeated test from being answered by the shared default cache.
								res.setTimeout(5);
								lookup.setResolver(res);
								lookup.setCache(null);
								lookup.run();
								Record[] list = lookup.getAnswers();
								StringBuilder ips = new StringBuilder();
								// getAnswers gives null when the lookup did not succeed, and then
								// the field is left unchanged; an empty joined result is not
								// written either.
								if (list != null) {
									for (int i = 0; i < list.length; i++) {
										ips.append(list[i].rdataToString());
										if (i < list.length - 1) {
											ips.append(',');
										}
									}
									final String result = ips.toString();
                                    if (!TextUtils.isEmpty(result)) {
										EditServerActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mLookupExpectation.setText(result);
											}
										});
									}
								}
							} catch (TextParseException | UnknownHostException e) {
								Log.d("FLAGFLAG","please input validate DNS Server");
								e.printStackTrace();
							}

						}
					});
					t.start();
				} else {
					Toast.makeText(EditServerActivity.this, getString(R.string.record_information_can_not_be_empty), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * SOCKET has no default port, so the field is emptied and shows the port-name hint.
	 */
	private void showSOCKETView() {
		mEditPort.setVisibility(View.VISIBLE);
		mProtocolNumber.setVisibility(View.VISIBLE);
		mFtpLayout.setVisibility(View.GONE);
		mEditUsername.setVisibility(View.GONE);
		mEditPassword.setVisibility(View.GONE);
		mDNSLayout.setVisibility(View.GONE);
		mEditPort.setHint(getString(R.string.port_name_edit));
		mEditPort.setText("");
	}

	/**
	 * ICMP hides the port field but keeps the protocol-number link visible.
	 */
	private void showICMPView() {
		mEditPort.setVisibility(View.GONE);
		mProtocolNumber.setVisibility(View.VISIBLE);
		mFtpLayout.setVisibility(View.GONE);
		mEditUsername.setVisibility(View.GONE);
		mEditPassword.setVisibility(View.GONE);
		mDNSLayout.setVisibility(View.GONE);
	}

	/**
	 * SSH always shows the credential fields and puts in the SSH default port.
	 */
	private void showSSHView() {
		mEditPort.setVisibility(View.VISIBLE);
		mProtocolNumber.setVisibility(View.VISIBLE);
		mFtpLayout.setVisibility(View.GONE);
		mEditUsername.setVisibility(View.VISIBLE);
		mEditPassword.setVisibility(View.VISIBLE);
		mDNSLayout.setVisibility(View.GONE);
		mEditPort.setHint(getString(R.string.port_edit));
		mEditPort.setText(R.string.ssh_default_port);
		//设置Edit初始值
		if (mOriginalSiteInfo.getPort_type().equals("SSH")) {
			// Credentials are filled from storage only when the stored type is SSH, so switching
			// from FTP to SSH does not carry FTP credentials over.
			if (mOriginalSiteInfo != null && !TextUtils.isEmpty(mOriginalSiteInfo.getProtocol_identity())) {
				User user = analysisJson(mOriginalSiteInfo.getProtocol_identity());
				mUsername = user.getServer_username();
				mPassword = user.getServer_password();
				mEditUsername.setText(mUsername);
				mEditPassword.setText(mPassword);
			}
		}
	}

	/**
	 * FTP shows the anonymous box and its layout and puts in the FTP default port. The stored
	 * identity is read whatever the stored type is.
	 */
	private void showFTPView() {
		mFtpLayout.setVisibility(View.VISIBLE);
		mEditPort.setVisibility(View.VISIBLE);
		mProtocolNumber.setVisibility(View.VISIBLE);
		mEditPort.setHint(getString(R.string.port_edit));
		mEditPort.setText(R.string.ftp_default_port);
		mDNSLayout.setVisibility(View.GONE);
		//设置初始值
		if (mOriginalSiteInfo != null && !TextUtils.isEmpty(mOriginalSiteInfo.getProtocol_identity())) {

			User user = analysisJson(mOriginalSiteInfo.getProtocol_identity());
			mUsername = user.getServer_username();
			mPassword = user.getServer_password();
			//如果用户是匿名用户
			if (mUsername.equals("anonymous") && TextUtils.isEmpty(mPassword)) {
				mCheckBox.setChecked(true);
				mEditUsername.setVisibility(View.GONE);
				mEditPassword.setVisibility(View.GONE);
			} else {
				mCheckBox.setChecked(false);
				mEditUsername.setVisibility(View.VISIBLE);
				mEditPassword.setVisibility(View.VISIBLE);
				mEditUsername.setText(mUsername);
				mEditPassword.setText(mPassword);
			}
		} else {
			//数据库没有数据，默认匿名
			mCheckBox.setChecked(true);
			mEditUsername.setVisibility(View.GONE);
			mEditPassword.setVisibility(View.GONE);
		}
	}

	/**
	 * DNS hides the port and the protocol-number link and shows the lookup fields; its port is
	 * fixed at 53 on save.
	 */
	public void showDNSView() {
		mFtpLayout.setVisibility(View.GONE);
		mEditUsername.setVisibility(View.GONE);
		mEditPassword.setVisibility(View.GONE);
		mDNSLayout.setVisibility(View.VISIBLE);
		mEditPort.setVisibility(View.GONE);
		mProtocolNumber.setVisibility(View.GONE);
	}

	/**
	 * SMTP shows the port-name hint and fills in the SMTP default port, which the new-server check
	 * then finds non-empty.
	 */
	public void showSMTPView() {
		mEditPort.setVisibility(View.VISIBLE);
		mProtocolNumber.setVisibility(View.VISIBLE);
		mFtpLayout.setVisibility(View.GONE);
		mEditUsername.setVisibility(View.GONE);
		mEditPassword.setVisibility(View.GONE);
		mDNSLayout.setVisibility(View.GONE);
		mEditPort.setHint(getString(R.string.port_name_edit));
		mEditPort.setText(R.string.smtp_default_port);
	}

	/**
	 * Builds the credentials JSON stored as the protocol identity. FTP with the box ticked gives
	 * "anonymous" and an empty password; FTP unticked and SSH take the form fields; every other
	 * protocol gets two empty strings.
	 */
	private String PackagedIntoJSON() {
		String username = "";
		String password = "";
		if (!TextUtils.isEmpty(mProtocolStyle)) {
			if (mProtocolStyle.equals("FTP")) {
				if (mCheckBox.isChecked()) {
					username = "anonymous";
					password = "";
				} else {
					username = mEditUsername.getText().toString();
					password = mEditPassword.getText().toString();
				}
			} else if (mProtocolStyle.equals("SSH")) {
				username = mEditUsername.getText().toString();
				password = mEditPassword.getText().toString();
			}
		}
		Gson gson = new Gson();
		User user = new User();
		user.setServer_username(username);
		user.setServer_password(password);
		return gson.toJson(user);
	}

	/**
	 * Stores only the lookup domain and record type; the expected result is kept separately as
	 * protocol content.
	 */
	private String PackagedDNSDataIntoJSON() {
		Gson gson = new Gson();
		DNSConfiguration config = new DNSConfiguration();
		config.setLookup_domain(mLookupDomain.getText().toString());
		config.setRecord_type(mRecordTypeSpinner.getText().toString());
		return gson.toJson(config);
	}

	/**
	 * The input must be a JSON object with string fields server_username and server_password. A
	 * missing key gives an empty field.
	 */
	public static User analysisJson(String protocolIdentity) {
		JsonParser jsonParser = new JsonParser();
		// A non-object input, such as a JSON array, makes getAsJsonObject throw.
		JsonObject jsonObject = jsonParser.parse(protocolIdentity).getAsJsonObject();
		User user = new User();
		user.setServer_username(jsonObject.has("server_username") ? jsonObject.get("server_username").getAsString() : "");
		user.setServer_password(jsonObject.has("server_password") ? jsonObject.get("server_password").getAsString() : "");
		return user;
	}

	/**
	 * Gson fills DNSConfiguration from matching JSON field names; initializeValues reads the
	 * lookup domain and record type from the result.
	 */
	public static DNSConfiguration analysisDNSJson(String protocolIdentity) {
		Gson gson = new Gson();
		return gson.fromJson(protocolIdentity,DNSConfiguration.class);
	}

	/**
	 * Inserts a new row built from the given values. The id passed is 0, and position, request
	 * time and status are zeroed. The DNS layout stores port 53 and the expected result; SMTP
	 * stores "250/0" and every other protocol "1000/0".
	 */
	private void saveData(String edName, String edDomain, boolean mainSwitch, String protocolStyle, int port, boolean
			notify, long hysteresis, long currentTime , long of, boolean precheck, int priority, int category, boolean ifDNS) {
		// Only the last line writes to the database; every branch before it just chooses the
		// SiteInfo layout.
		mServerMonitor = (ServerMonitorPlus) getApplicationContext();
		if (ifDNS) {
			mSiteInfo = new SiteInfo(0, edName, edDomain, mainSwitch, protocolStyle, 53, 1,
					notify, "1000/0", hysteresis, currentTime, of, false, precheck,
					"", 0, 0, "0", priority, category, mLookupExpectation.getText().toString(),
					PackagedDNSDataIntoJSON(), 0, 0, 0,"");
		}else if (protocolStyle != null && protocolStyle.equals("SMTP")) {
			mSiteInfo = new SiteInfo(0, edName, edDomain, mainSwitch, protocolStyle, port, 1, notify,
					"250/0", hysteresis, currentTime, of, false, precheck, "",
					0, 0, "0", priority, category, "", PackagedIntoJSON(), 0, 0, 0,"");
		} else {
			mSiteInfo = new SiteInfo(0, edName, edDomain,
					mainSwitch, protocolStyle, port, 1, notify,
					"1000/0", hysteresis, currentTime, of, false, precheck, "",
					0, 0, "0", priority, category, "", PackagedIntoJSON(), 0, 0, 0,"");
		}
		mServerMonitor.mDateBaseAdapter.insertSite(mSiteInfo);
	}


	public void initializeValues() {

		// The priority list comes from a resource array; its position p corresponds to code p + 1.
		ArrayAdapter arrayAdapter = ArrayAdapter.createFromResource(this, R.array.priority_style,
				android.R.layout.simple_spinner_dropdown_item);
		mSpinnerPriority.setAdapter(arrayAdapter);
		mPriorityCode = mOriginalSiteInfo.getPriority_code();
		// The code is turned back into a position, so the blank default's code 2 shows item 1.
		mSpinnerPriority.setText(arrayAdapter.getItem(mPriorityCode - 1).toString(), false);
		//获取点击的Key值
		mSpinnerPriority.setOnItemClickListener((parent, view, position, id) -> mPriorityCode = position + 1);
		//域名
		mEditDomain.setText(mOriginalSiteInfo.getSite_address());
		//端口编号
		if (mOriginalSiteInfo.getServer_port() == 1 && !mOriginalSiteInfo.getPort_type().equals("SOCKET")
				&& !mOriginalSiteInfo.getPort_type().equals("SMTP")) {
			mEditPort.setText("");
		} else {
			mEditPort.setText(String.valueOf(mOriginalSiteInfo.getServer_port()));
		}
		if (mOriginalSiteInfo.getSite_name().equals(mOriginalSiteInfo.getSite_address())) {
			mEditName.setText("");
		} else {
			mEditName.setText(mOriginalSiteInfo.getSite_name());
		}
		mProtocolStyle = mOriginalSiteInfo.getPort_type();
		// Stored credentials are decoded for SSH and FTP; the show methods may overwrite them
		// depending on the anonymous rule.
		if (mProtocolStyle.equals("SSH") || mProtocolStyle.equals("FTP")) {
			User user = EditServerActivity.analysisJson(mOriginalSiteInfo.getProtocol_identity());
			mEditUsername.setText(user.getServer_username());
			mEditPassword.setText(user.getServer_password());
		}
		if (mProtocolStyle.equals("DNS")) {
			DNSConfiguration config = EditServerActivity.analysisDNSJson(mOriginalSiteInfo.getProtocol_identity());
			mLookupDomain.setText(config.getLookup_domain());
			mLookupExpectation.setText(mOriginalSiteInfo.getProtocol_content());
			int index = -1;
			String type = config.getRecord_type();
			// Indexes 0 to 3 are taken as the list positions of A, CNAME, NS and MX; the index is
			// then used to read the matching label from the record-type adapter.
			if (type.equals("A")) {
				index = 0;
			}else if (type.equals("CNAME")) {
				index = 1;
			}else if (type.equals("NS")) {
				index = 2;
			}else if (type.equals("MX")) {
				index = 3;
			}
			mRecordTypeSpinner.setText((String) mRecordTypeSpinner.getAdapter().getItem(index), false);
		}

		//联系人
		mContactListView.setAdapter(mContactAdapter);
		mIBtnContact.setOnClickListener(new ImageButtonContactListener());
		mIBtnCategory.setOnClickListener(new ImageButtonCategoryListener());
		// Removing the category writes -1 to the database at once for a stored server. For a new
		// server only the local code and the shared nowCategoryId are cleared.
		mCategoryReducImage.setOnClickListener(new View.OnClickListener() {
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

		// Cancel drops contacts linked under -1 and the shared category pick; the server row
		// itself is not touched.
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mServerMonitor = (ServerMonitorPlus) getApplicationContext();
				mServerMonitor.mDateBaseAdapter.deleteContactBySite(-1);
				AddSiteCategory.nowCategoryId = -1;
				finish();
			}
		});

		mBtnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A confirmation dialog guards deletion; its negative button has no listener, so
				// it only closes the dialog.
				new AlertDialog.Builder(EditServerActivity.this)
						.setIcon(android.R.drawable.ic_delete)
						.setTitle(getString(R.string.delete))
						.setMessage(getString(R.string.whether_delete))
						.setPositiveButton(R.string.button_ok, new
								DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Deletes the row, refreshes the three widgets, restarts
										// the monitoring countdown through a fresh main screen,
										// and closes this screen and the status screen, if one
										// was opened.
										mServerMonitor.mDateBaseAdapter.deleteSiteById(mSiteId);

								        Intent intent = new Intent();
                                        intent.setAction(WidgetData.REFRESH_ACTION);
                                        intent.setClass(EditServerActivity.this, WidgetProvider.class);
                                        sendBroadcast(intent);
								        intent = new Intent();
                                        intent.setAction(WidgetData.REFRESH_ACTION_LARGE_WIDGET);
                                        intent.setClass(EditServerActivity.this, WidgetLargeProvider.class);
                                        sendBroadcast(intent);
                                        intent = new Intent();
                                        intent.setAction(WidgetData.REFRESH_ACTION_SITE_COUNT_WIDGET);
                                        intent.setClass(EditServerActivity.this,
                                                WidgetSiteCountProvider.class);
                                        sendBroadcast(intent);

                                        if (MonitoringFragment.mCountDownTimer != null) {
                                            MonitoringFragment.mCountDownTimer.cancel();
                                            MonitoringFragment.mCountDownTimer = null;
                                        }
                                        if (MonitoringFragment.mCountDownTask != null) {
                                            MonitoringFragment.mCountDownTask.cancel();
                                            MonitoringFragment.mCountDownTask = null;
                                        }

                                        Intent activityIntent = new Intent(EditServerActivity.this,
                                                ServerMonitorPlusActivity.class);
                                        startActivity(activityIntent);
										finish();
                                        // StatusActivity keeps a static reference, which lets this
                                        // screen close it as well.
                                        if (StatusActivity.sStatusActivity != null)
                                            StatusActivity.sStatusActivity.finish();
									}
								}).setNegativeButton(R.string.button_cancel, null).show();
			}
		});

		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeySaveFunction();
			}
		});

		// Changing the record type empties the expected result, because the earlier answer was for
		// a different type.
		mRecordTypeSpinner.setOnItemClickListener((parent, view, position, id) -> mLookupExpectation.setText(""));
		// Set last, so every save from this screen stamps the same creation-time value.
		mCurrentTime = System.currentTimeMillis();
	}

	@Override
    protected void onResume() {
        Log.i("EditServerActivity", "onResume");
		categoryChangedRefresh();
		contactChangedRefresh();
		// The list view and adapter are handed to EditWebsiteActivity's shared refresh routine
		// after the adapter has been reloaded.
		EditWebsiteActivity.refreshContactList(mContactListView, mContactAdapter);
        super.onResume();
    }

    @Override
    protected void onPause() {
		Log.i("EditServerActivity", "onPause");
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

	/**
	 * Rebuilds the contact list. A new server (id -1) reads contact ids 1 to 19 marked in
	 * isChecked; a stored server reads one cursor per linked contact from the database.
	 */
	private void contactChangedRefresh() {
		if (mOriginalSiteInfo.getId() == -1) {
			mContactAdapter.clear();
			for (int i = 1; i < 20; i++) {
				if (isChecked[i] == 1) {
					Cursor cursor = null;
					// A contact that cannot be read is skipped silently, and the rest are still
					// added.
					try {
						cursor = mServerMonitor.mDateBaseAdapter.getContactById(i);
						cursor.moveToFirst();
						ContactInfo mContactInfo = new ContactInfo(cursor);
						mContactAdapter.addItem(mContactInfo);
					} catch (Exception ignored) {
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				// The adapter is notified on each loop pass, even when no contact was added.
				mContactAdapter.notifyDataSetChanged();
			}
		} else {
			try {
				List<Cursor> listCursor = mServerMonitor.mDateBaseAdapter
						.getAllContactCursorList(mOriginalSiteInfo.getId());
				mContactAdapter.clear();
				// Each cursor is closed right after its first row is read. An exception ends the
				// loop and keeps the contacts added so far.
				for (int i = 0; i < listCursor.size(); i++) {
					listCursor.get(i).moveToFirst();
					ContactInfo mContactInfo = new ContactInfo(listCursor.get(i));
					mContactAdapter.addItem(mContactInfo);
					listCursor.get(i).close();
				}
				mContactAdapter.notifyDataSetChanged();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Sets mCategoryCode from the stored row, or from AddSiteCategory.nowCategoryId for a new
	 * server, then shows the category name. A code whose category no longer exists is reset to -1
	 * and the category box is hidden.
	 */
	private void categoryChangedRefresh() {
		if (mSiteId != -1) {
			Cursor cursor = mServerMonitor.mDateBaseAdapter.getSiteById(mSiteId);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The cursor is never advanced, so every pass reads the first row.
				for (int i = 0; i < cursor.getCount(); i++) {
					SiteInfo mSiteInfo = new SiteInfo(cursor);
					mCategoryCode = mSiteInfo.getCategory_code();
				}
			} else {
				mCategoryCode = -1;
			}
			cursor.close();
		} else {
			mCategoryCode = AddSiteCategory.nowCategoryId;
		}
		if (mCategoryCode != -1) {
			mServerMonitor = (ServerMonitorPlus) getApplicationContext();
			Cursor cursor = mServerMonitor.mDateBaseAdapter.getCategoryById(mCategoryCode);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					CategoryInfo mCategoryInfo = new CategoryInfo(cursor);
					mLCategoryInfo.setVisibility(View.VISIBLE);
					mCategoryWebsiteName.setText(mCategoryInfo.getCategory_name());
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

	/**
	 * Opens the contact picker with the stored site id, or -1 for a new server whose picks are
	 * kept in isChecked.
	 */
	public class ImageButtonContactListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("selectContact", true);

			if (mSiteId != -1) {
				intent.putExtra("website_contact", mOriginalSiteInfo.getId());
			} else {

				intent.putExtra("website_contact", -1);
			}

			intent.setClass(EditServerActivity.this, AddSiteContact.class);
			startActivity(intent);
		}
	}

	/**
	 * Opens the category picker. A new server also sends its current pick, and haveCategory
	 * follows whether the category box is visible.
	 */
	public class ImageButtonCategoryListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("selectCategory", true);
			if (mSiteId != -1) {
				intent.putExtra("website_category", mOriginalSiteInfo.getId());
			} else {
				intent.putExtra("website_category", -1);
				intent.putExtra("mCategory", mCategoryCode);
			}
			if (mLCategoryInfo.getVisibility() == View.VISIBLE) {
				intent.putExtra("haveCategory", true);
			} else {
				intent.putExtra("haveCategory", false);
			}
			intent.setClass(EditServerActivity.this, AddSiteCategory.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same validation and save as OK; closing the screen is left to the finish
		// calls inside KeySaveFunction.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			KeySaveFunction();
		}
		return false;
	}
}
