/*
 * Shows the contacts linked to one site in a list, one row per ContactInfo held in an in-memory
 * list that callers fill with clear and addItem. Each row's remove image calls deleteContactOfSite
 * on the application's ServerMonitor database adapter, then contactChangedRefresh rebuilds the
 * list. When the site id is -1, the rebuild reads the EditWebsiteActivity.isChecked flags;
 * otherwise it reads the database cursors for that site. The site id comes from the hosting
 * Activity's intent extra "intent_site_id", so the context must be an Activity started with that
 * extra.
 */
package com.telmelio.servermonitor.provider;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.activity.EditWebsiteActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactEditAdapter extends BaseAdapter{
	private List<ContactInfo> mContactInfos = new ArrayList<ContactInfo>();
	private TextView mContactName;
	private TextView mContactPhone;
	private TextView mContactEmail;
	private ImageView mIBnReduce;
	private ContactInfo mContactInfo;
	private Context mContext;
	private ServerMonitor mServerMonitor;
	private int mSiteId;
	
	public ContactEditAdapter(Context context){
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return mContactInfos.size();
	}
	@Override
	public Object getItem(int position) {
		return mContactInfos.get(position);
	}
	@Override
	public long getItemId(int position) {
		return  mContactInfos.get(position).getContact_id();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; the passed convertView is never reused.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.list_edit_contact_item,parent, false);
		
		// mContactInfo and the view fields are overwritten on each getView, so they describe only
		// the last row bound; the click listener captures the local delete id instead.
		mContactInfo = (ContactInfo)getItem(position);

		// The long extra is narrowed to int, so it must fit in an int for the -1 check below to
		// match.
		long site = ((Activity) mContext).getIntent().getExtras().getLong("intent_site_id");
		mSiteId = (int) site;
		final int delete=mContactInfo.getContact_id();
		mContactName = (TextView) convertView.findViewById(R.id.contact_website_name);
		mContactPhone = (TextView) convertView.findViewById(R.id.contact_website_phone);
		mContactEmail = (TextView) convertView.findViewById(R.id.contact_website_email);
		mIBnReduce = (ImageView) convertView.findViewById(R.id.reduce_image);
		mContactName.setText(mContactInfo.getContact_name()+ ": ");
		mContactPhone.setText(mContactInfo.getContact_phone());
		mContactEmail.setText(mContactInfo.getContact_mail());
		
		mIBnReduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyDataSetChanged();
				mServerMonitor = (ServerMonitor)mContext.getApplicationContext();
				
				// A saved site removes the link in the database and logs the call's result; an
				// unsaved site also clears its flag in isChecked.
				if (mSiteId != -1) {
					
					Log.e("retrue", ""+
					mServerMonitor.mDateBaseAdapter.deleteContactOfSite(mSiteId, delete));
				} else {
					// The contact id indexes isChecked directly, so it must lie inside that
					// array's bounds.
					EditWebsiteActivity.isChecked[delete]=0;
				    mServerMonitor.mDateBaseAdapter.deleteContactOfSite(mSiteId, delete);
				} 
				contactChangedRefresh();
			}
		});
		return convertView;
	}
	
	public void addItem(ContactInfo ci) {
		mContactInfos.add(ci);
	}

	public void clear() {
		mContactInfos.clear();
	}

	private void contactChangedRefresh() {
		long site = ((Activity) mContext).getIntent().getExtras().getLong("intent_site_id");
		int siteid = (int) site;

		// -1: site not saved yet, its contacts are tracked in EditWebsiteActivity.isChecked
		if (siteid == -1) {
			// For an unsaved site the list is rebuilt from the flags: for example, isChecked[3] ==
			// 1 loads contact 3 through getContactById(3).
			clear();
		
			// Only indexes 1 through 19 are scanned, so flags at 0 or at 20 and above are never
			// read.
			for(int i=1;i<20;i++){
				if(EditWebsiteActivity.isChecked[i]==1){
					Cursor cursor = null;
					try {
						// Any exception while loading one contact skips that contact, and the
						// finally block still closes its cursor.
						cursor= mServerMonitor.mDateBaseAdapter.getContactById(i);
					
					    cursor.moveToFirst();
					
					    ContactInfo contactInfo=new ContactInfo(cursor);
					    addItem(contactInfo);
					} catch (Exception e) {
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				notifyDataSetChanged();
			}
		} else {
			// Each returned cursor is moved to its first row, copied into a ContactInfo and closed
			// right after.
			List<Cursor> cursors = mServerMonitor.mDateBaseAdapter.getAllContactCursorList(siteid);
			
			clear();
			
			for (int i = 0; i < cursors.size(); i++) {
	
				cursors.get(i).moveToFirst();
				ContactInfo ci = new ContactInfo(cursors.get(i));
				addItem(ci);
				cursors.get(i).close();
			}

		}
		notifyDataSetChanged();
	}

}
