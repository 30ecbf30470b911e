/*
 * Shows every contact, lets the user mark the contacts that belong to the website id passed in the
 * "website_contact" extra, and adds new contacts through a dialog. Two static 20-slot int arrays
 * are shared with ContactListAdapter. isExist is filled in every onResume with the ids of contacts
 * already linked, starting at index 1, and isChecked is indexed by contact id. The adapter is
 * then rebuilt in onResume from those arrays, the site id and the "selectContact" flag, and the
 * dialog swaps in a new cursor after each insert. onStop zeroes both arrays, and the OK button
 * clears the isChecked slot of every linked id before closing.
 */
package com.telmelio.servermonitor.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.provider.ContactInfo;
import com.telmelio.servermonitor.provider.ContactListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AddSiteContact extends ListActivity {

	/**
	 * Static so that this activity and the adapter read the same array. Slot 0 stays 0; linked
	 * contact ids fill slot 1 onward, so at most 19 linked contacts fit.
	 */
	public static int isExist[];
	/**
	 * Indexed by contact id, not by list position, so the contact ids used must be below 20.
	 */
	public static int isChecked[];
	private int mContactWebsite;
	private Button mBtnok;
	private Button mBtncancel;
	private CursorAdapter mContactAdapter;
	private LinearLayout mLinearContact;
	private ServerMonitor mServerMonitor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("AddSiteContact", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_contacts);
		
		mServerMonitor = (ServerMonitor)getApplicationContext();
		
		//初始化数据
		isChecked = new int[20];
		isExist = new int[20];
		for (int j = 0; j < 20; j++) {
			isExist[j] = 0;
			isChecked[j] = 0;
		}
		//开始读取Contact表中是否存在特定条件的contact
		Intent contactMessage=getIntent();
		// Defaults to -1 when the extra is missing. The value is passed unchanged to
		// getAllContactCursorList and to the adapter.
		mContactWebsite=contactMessage.getIntExtra("website_contact", -1);
		mBtnok = (Button) findViewById(R.id.contacts_ok);
		mBtnok.setOnClickListener(new BtnOkOnClickListener());
		mBtncancel=(Button) findViewById(R.id.contacts_cancel);
		mBtncancel.setOnClickListener(new BtnCancelOnClickListener());
		mLinearContact=(LinearLayout) findViewById(R.id.contacts_button);
		mLinearContact.setVisibility(LinearLayout.VISIBLE);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.contact, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_contact_add:
			dialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Collects a name, phone and email. A contact is inserted, and the list cursor replaced with a
	 * fresh getContactAll query, only when all three fields are non-empty. Otherwise a toast is
	 * shown and dialog() is called again, which opens a new, empty form.
	 */
	public void dialog() {
		View myLoginView = LayoutInflater.from(this).inflate(
				R.layout.dialog_contacts, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.contacts));
		builder.setIcon(R.drawable.ic_action_bar_edit);
		builder.setView(myLoginView);
		final EditText ename = (EditText) myLoginView
				.findViewById(R.id.dialog_name);
		final EditText ephone = (EditText) myLoginView
				.findViewById(R.id.dialog_phone);
		final EditText eemail = (EditText) myLoginView
				.findViewById(R.id.dialog_email);

		// The positive button carries the cancel label and only closes the dialog; the negative
		// button carries the OK label and does the saving.
		builder.setPositiveButton(this.getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setNegativeButton(this.getString(R.string.button_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!ename.getText().toString().equals("")
								&& !ephone.getText().toString().equals("")
								&& !eemail.getText().toString().equals("")) {
							ContactInfo contactInfo = new ContactInfo();
							contactInfo.setContact_name(ename.getText()
									.toString());
							contactInfo.setContact_phone(ephone.getText()
									.toString());
							contactInfo.setContact_mail(eemail.getText()
									.toString());

							Long id = AddSiteContact.this.mServerMonitor.mDateBaseAdapter
									.insertContact(contactInfo);
							Cursor contactCursor = mServerMonitor.mDateBaseAdapter
									.getContactAll();
							// mContactAdapter is assigned in onResume, which has already run by
							// the time the menu can open this dialog.
							mContactAdapter.changeCursor(contactCursor);
							mContactAdapter.notifyDataSetChanged();

						} else {
							Toast.makeText(
									AddSiteContact.this,
									AddSiteContact.this
											.getString(R.string.input_reminder),
									Toast.LENGTH_SHORT).show();
							dialog();
						}
					}
				});
		builder.create();
		builder.show();

	}

	@Override
	protected void onResume() {
		Log.i("AddSiteContact", "onResume");
		super.onResume();
		MobclickAgent.onPageStart("AddSiteContact"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		Cursor contactCursor = mServerMonitor.mDateBaseAdapter.getContactAll();
		boolean selectcontact = getIntent().getBooleanExtra("selectContact",false);
		List<Cursor> contacts=mServerMonitor.mDateBaseAdapter.getAllContactCursorList(mContactWebsite);
		for(int i=0;i<contacts.size();i++){
			// A new cursor sits before its first row, so it is moved to the first row before
			// ContactInfo reads it. For example, linked ids 4, 7 and 9 produce isExist
			// {0,4,7,9,0,...}; links past the 20-slot array are skipped.
			contacts.get(i).moveToFirst(); 
			ContactInfo contactInfo = new ContactInfo(contacts.get(i));
			if (i + 1 < isExist.length) {
				isExist[i+1]=contactInfo.getContact_id();
			}
			
		}
		// The adapter is rebuilt on every resume, so it receives isExist, filled just above from
		// the site's links, and a fresh contact cursor.
		mContactAdapter = new ContactListAdapter(this, R.layout.list_contact_item, contactCursor, new String[] { "contact_name","contact_phone", "contact_mail" }, new int[] { R.id.contact_name, R.id.contact_phone, R.id.contact_email }, 333,selectcontact,isExist,mContactWebsite);
		setListAdapter(mContactAdapter);
	}

	@Override
	protected void onPause() {
		Log.i("AddSiteContact", "onPause");
		MobclickAgent.onPageEnd("AddSiteContact");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i("AddSiteContact", "onStop");
		//初始化数据
		for (int j = 0; j < 20; j++) {
			isExist[j] = 0;
			isChecked[j] = 0;
		}
		super.onStop();
		
	}

	@Override
	protected void onRestart() {
		Log.i("AddSiteContact", "onRestart");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Log.i("AddSiteContact", "onStart");
		super.onStart();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Only toggles the checkbox in the row view; this method writes nothing to the database or
		// to either array.
		CheckBox checkBox = ((CheckBox) v.findViewById(R.id.checkbox_contacts));
		if (checkBox.isChecked()) {
			checkBox.setChecked(false);
		} else {
			checkBox.setChecked(true);
		}
	}
	private class BtnOkOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// For each non-zero slot, the stored contact id is used as an index into isChecked and
			// that entry is set to 0; ids past the array's end are skipped. For example, isExist
			// {0,4,7} clears isChecked[4] and isChecked[7].
			for (int j = 0; j < 20; j++) {
				if (isExist[j] != 0 && isExist[j] < isChecked.length){
					isChecked[isExist[j]] = 0;
				} 
			}
			finish();
		}

	}
	/**
	 * Only closes the screen; both arrays are zeroed by onStop in any case.
	 */
	private class BtnCancelOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}

	}

}
