/*
 * Lets the user pick contacts for one monitored website and add new contacts. onResume reads the
 * contacts already linked to the website named by the "website_contact" intent extra, stores
 * their ids in the static isExist array, then builds a ContactListAdapter over all contacts and
 * hands it that array; the static isChecked array is cleared by the OK button and by onStop.
 * The add-contact dialog, opened from the options menu, checks the input, inserts the contact
 * through the application's database adapter and swaps a fresh cursor into the list adapter. OK
 * may show an interstitial ad before the screen closes.
 */
package com.telmelio.servermonitorplus.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.ads.InterstitialAdHelper;
import com.telmelio.servermonitorplus.fragment.ContactsFragment;
import com.telmelio.servermonitorplus.provider.ContactInfo;
import com.telmelio.servermonitorplus.provider.ContactListAdapter;
import com.telmelio.servermonitorplus.provider.DividerItemDecoration;

import java.lang.reflect.Field;
import java.util.List;

public class AddSiteContact extends AppCompatActivity {

	private Button mBtnok, mBtncancel;
	private LinearLayout mLinearContact;

	/**
	 * Website id from the "website_contact" extra, or -1 when the extra is absent; it selects
	 * which linked contacts are loaded and is also passed to the list adapter.
	 */
	private int mContactWebsite;

	private RecyclerView mRecyclerView;
	private ContactListAdapter mContactAdapter;

	/**
	 * Static, so the adapter and this activity work on the same arrays; both have a fixed 20
	 * slots, are reallocated in onCreate and are zeroed in onStop.
	 */
	public static int[] isChecked;
	public static int[] isExist;

	private ServerMonitorPlus mServerMonitor;

	private class BtnOkOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// For each linked contact id, the isChecked slot indexed by that id is zeroed; empty
			// slots hold 0 and are skipped, as are ids past the array's end, so isChecked[0] is
			// never written here.
			for (int i = 0; i < 20; i++) {
				if (isExist[i] != 0 && isExist[i] < isChecked.length) {
					isChecked[isExist[i]] = 0;
				}
			}
			// The helper is created in onCreate, so the null branch is only a fallback; finish is
			// passed as a callback so the helper decides when it runs.
			if (mInterstitialHelper != null) {
				mInterstitialHelper.maybeShowAdBeforeAction(
					() -> AddSiteContact.this.finish()
				);
			} else {
				AddSiteContact.this.finish();
			}
		}

	}

	private class BtnCancelOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Closes without clearing isChecked and without the ad; onStop still zeroes both
			// arrays afterwards.
			finish();
		}

	}
	private InterstitialAdHelper mInterstitialHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("AddSiteContact", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_site_contact);
		// Preloaded on creation so an ad can be ready by the time OK is tapped.
		mInterstitialHelper = new InterstitialAdHelper(this);
		mInterstitialHelper.preloadAd();
		mServerMonitor = (ServerMonitorPlus) getApplicationContext();
		isChecked = new int[20];
		isExist = new int[20];
		for (int i = 0; i < 20; i++) {
			isExist[i] = 0;
			isChecked[i] = 0;
		}
		Intent intent = this.getIntent();

		mContactWebsite = intent.getIntExtra("website_contact", -1);

		mBtnok = findViewById(R.id.contacts_ok);
		mBtnok.setOnClickListener(new BtnOkOnClickListener());

		mBtncancel = findViewById(R.id.contacts_cancel);
		mBtncancel.setOnClickListener(new BtnCancelOnClickListener());
		mLinearContact = findViewById(R.id.contacts_button);

		mRecyclerView = findViewById(R.id.recycler);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.addItemDecoration(
				new DividerItemDecoration(this,
						LinearLayoutManager.VERTICAL));

		mLinearContact.setVisibility(LinearLayout.VISIBLE);

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contact, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Only the add item is handled here; every item is still passed on to the superclass.
		if (id == R.id.menu_contact_add) {
			dialog();
		}

		return super.onOptionsItemSelected(item);
	}

	public void dialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_contacts, null);

		// Alert Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Contacts");
		builder.setIcon(R.drawable.ic_action_bar_edit);
		builder.setView(view);

		final EditText ename = (EditText) view.findViewById(R.id.dialog_name);
		final EditText ephone = (EditText) view.findViewById(R.id.dialog_phone);
		final EditText eemail = (EditText) view.findViewById(R.id.dialog_email);

		builder.setPositiveButton(getString(R.string.button_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// All three fields must be non-empty; whitespace-only input passes this
						// check because the text is compared untrimmed.
						if (ename.getText().toString().equals("")
								|| ephone.getText().toString().equals("")
								|| eemail.getText().toString().equals("")) {
							Toast.makeText(AddSiteContact.this,
									getString(R.string.input_reminder),
									Toast.LENGTH_SHORT).show();
							// Try to make the dialog stand
							try {
								Field field = Dialog.class
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// set "mShowing" false so that the dialog stays open
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// The email is trimmed for validation only and must be at most 31
							// characters, so a 32-character address is rejected; the values saved
							// below are the untrimmed text.
							if (ContactsFragment.isEmail(eemail.getText().toString().trim()) && eemail.getText().toString().trim().length() <= 31) {
								try {
									// Restoring the flag matters because an earlier rejected
									// attempt left it false, and the dialog would otherwise stay
									// open after a valid save.
									Field field = Dialog.class
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// set "value" true so that dialog can be closed
									field.set(dialog, true);

								} catch (Exception e) {
									e.printStackTrace();
								}
								ContactInfo contactInfo = new ContactInfo();
								contactInfo.setContact_name(ename.getText()
										.toString());
								contactInfo.setContact_phone(ephone.getText()
										.toString());
								contactInfo.setContact_mail(eemail.getText()
										.toString());
								mServerMonitor.mDateBaseAdapter
										.insertContact(contactInfo);

								// The list is refreshed from a new query over all contacts; this
								// relies on mContactAdapter, which is only assigned in onResume.
								Cursor mCursorContact = mServerMonitor.mDateBaseAdapter
										.getContactAll();
								mContactAdapter
										.changeCursor(mCursorContact);
								mContactAdapter.notifyDataSetChanged();

							} else {
								Toast.makeText(AddSiteContact.this,
										getString(R.string.input_email_error),
										Toast.LENGTH_SHORT).show();
								try {
									Field field = Dialog.class
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// set "mShowing" false so that the dialog stays open
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					}
				});
		builder.setNegativeButton(getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel also resets the flag, so a dialog held open by a rejected OK can
						// still be closed; if reflection fails the exception is only printed.
						try {
							Field field = Dialog.class
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// set "mShowing" value to true so that the dialog can be closed
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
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

		if (mContactAdapter != null) {
			mContactAdapter.changeCursor(null);
		}
		Cursor mCursorContact = mServerMonitor.mDateBaseAdapter.getContactAll();
		Intent intent = getIntent();
		Boolean contact = intent.getBooleanExtra("selectContact", false);

		List<Cursor> contactCursorList = mServerMonitor.mDateBaseAdapter
				.getAllContactCursorList(mContactWebsite);

		// Each cursor is moved to its first row before ContactInfo reads it. Ids are stored from
		// index 1, so index 0 stays 0; with three linked contacts, slots 1 to 3 hold their ids and
		// the rest remain 0.
		for (int i = 0; i < contactCursorList.size(); i++) {
			contactCursorList.get(i).moveToFirst();
			ContactInfo contactInfo = new ContactInfo(
					contactCursorList.get(i));
			if (i + 1 < isExist.length) {
				isExist[i + 1] = contactInfo.getContact_id();
			}
			contactCursorList.get(i).close();
		}

		// A new adapter and cursor are created on every resume, so contacts added elsewhere show
		// up on return; the "selectContact" extra, the website id and isExist, filled just above
		// from the site's links, are handed to the adapter.
		mContactAdapter = new ContactListAdapter(AddSiteContact.this,
				mCursorContact, 333, mContactWebsite, contact,
				isExist, new ContactListAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(int position, View v) {
						// Each row click flips the checkbox's checked state.
						MaterialCheckBox checkBox = v.findViewById(R.id.checkbox_contacts);
						if (checkBox.isChecked()) {
							checkBox.setChecked(false);
						}else {
							checkBox.setChecked(true);
						}
					}
		});

		mRecyclerView.setAdapter(mContactAdapter);

	}

	@Override
	protected void onPause() {
		Log.i("AddSiteContact", "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i("AddSiteContact", "onStop");
		// Zeroes both static arrays when the screen leaves view; onResume refills isExist from the
		// site's links.
		for (int i = 0; i < 20; i++) {
			isExist[i] = 0;
			isChecked[i] = 0;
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

}
