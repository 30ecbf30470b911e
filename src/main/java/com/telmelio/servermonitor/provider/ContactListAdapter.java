/*
 * Binds contact rows from a cursor, optionally with a checkbox per row. Checking a box calls
 * insertSiteContact for mWebsiteID and sets the contact's flag to 1 in the isChecked arrays of
 * AddSiteContact, EditWebsiteActivity and EditServerActivity. Unchecking calls deleteContactOfSite
 * and sets those flags to 0. Which boxes start checked comes from isExist, an array of contact ids
 * shared by all instances.
 */
package com.telmelio.servermonitor.provider;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.activity.AddSiteContact;
import com.telmelio.servermonitor.activity.EditServerActivity;
import com.telmelio.servermonitor.activity.EditWebsiteActivity;

public class ContactListAdapter extends SimpleCursorAdapter {

	private Context mContext;
	private ContactInfo mContactInfo;
	private ServerMonitor mServerMonitor;
	private boolean mSelect;

	private int mWebsiteID;
	/**
	 * Static, so every adapter reads the array last passed to the first constructor.
	 */
	private static int[] isExist;

	public ContactListAdapter(Context context,int layout, Cursor c,
			String[] from, int[] to, int flags, boolean select,int []isexist,int id){
		super(context, layout, c, from, to, flags);
		// This zero-filled array is replaced by the caller's isexist a few lines below, so isExist
		// ends up as the caller's array.
		isExist=new int[20];
		for(int j=0;j<20;j++){
			isExist[j]=0;
		}
		
		mSelect=select;
		mContext = context;
		
		isExist=isexist;
		mWebsiteID=id;
		mServerMonitor = (ServerMonitor) mContext.getApplicationContext();
	}
	/**
	 * This constructor and the next leave mWebsiteID at 0 and do not touch isExist, so bindView
	 * reads whatever array the static field already holds.
	 */
	public ContactListAdapter(Context context,int layout, Cursor c,
			String[] from, int[] to, int flags,boolean select) {

		super(context, layout, c, from, to, flags);
		mSelect=select;
		mContext = context;
		mServerMonitor = (ServerMonitor) mContext.getApplicationContext();
	}
	/**
	 * Without the select flag mSelect stays false, so bindView hides the checkbox.
	 */
	public ContactListAdapter(Context context,int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		mContext = context;
		mServerMonitor = (ServerMonitor) mContext.getApplicationContext();
	}
	
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		
		if (view != null) {
			// Built fresh per bind from the cursor's current row; only the contact id is used
			// below.
			mContactInfo = new ContactInfo(cursor);
			final int ContactId = mContactInfo.getContact_id();
			final CheckBox mCheckBox = (CheckBox) view
					.findViewById(R.id.checkbox_contacts);
			// The old listener is cleared first so that restoring the checked state of a recycled
			// row does not fire it and insert or delete a link.
			mCheckBox.setOnCheckedChangeListener(null);
			// The box is checked when any of the first 20 entries equals this contact id; an
			// exception on an entry is caught and that entry is skipped.
			for (int j = 0; j < 20; j++) {
				try {
					if (isExist[j] == ContactId) {
						mCheckBox.setChecked(true);
					}
				} catch (Exception e) {
				}
			}

			mCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {

								// The link row is created with id 0, this contact, the adapter's
								// website id and an empty string.
								SiteContactInfo mSiteContactInfo = new SiteContactInfo(
										0, ContactId, mWebsiteID, "");
								mServerMonitor.mDateBaseAdapter
										.insertSiteContact(mSiteContactInfo);
								// The id indexes the isChecked arrays directly, so an id not
								// below their length throws and the try skips the writes.
								try {
									AddSiteContact.isChecked[ContactId] = 1;
									EditWebsiteActivity.isChecked[ContactId] = 1;
									EditServerActivity.isChecked[ContactId]=1;
								} catch (Exception e) {
								}
								

							} else {

								mServerMonitor.mDateBaseAdapter
										.deleteContactOfSite(mWebsiteID,
												ContactId);
								try {
									AddSiteContact.isChecked[ContactId] = 0;
									EditWebsiteActivity.isChecked[ContactId] = 0;
									EditServerActivity.isChecked[ContactId]=0;
								} catch (Exception e) {
								}
								
							}
						}
					});
			// In select mode the row background is set to transparent and the checkbox is shown;
			// otherwise the checkbox is removed from layout with GONE.
			if (mSelect) {
				view.setBackgroundResource(R.color.transparent);
				mCheckBox.setVisibility(View.VISIBLE);
			} else {
				mCheckBox.setVisibility(View.GONE);
			}
		}

	}
}
