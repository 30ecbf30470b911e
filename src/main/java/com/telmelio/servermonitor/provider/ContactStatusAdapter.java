/*
 * Displays a read-only list of contacts with name, phone and mail. Callers fill the backing list
 * with clear and addItem, and getView builds each row from it. The item id is the contact id, not
 * the position.
 */
package com.telmelio.servermonitor.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmelio.servermonitor.R;

import java.util.ArrayList;
import java.util.List;

public class ContactStatusAdapter extends BaseAdapter {
	private Context mContext;
	private List<ContactInfo> mContactInfos = new ArrayList<ContactInfo>();
	private TextView mContactName;
	private TextView mContactPhone;
	private TextView mContactMail;
	
	public ContactStatusAdapter(Context context){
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
		return mContactInfos.get(position).getContact_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.list_status_contacts_item, parent, false);
		ContactInfo contactInfo = (ContactInfo) getItem(position);

		mContactName = (TextView) convertView.findViewById(R.id.contact_name);
		mContactPhone = (TextView) convertView.findViewById(R.id.contact_phone);
		mContactMail = (TextView) convertView.findViewById(R.id.contact_email);
		
		mContactName.setText(contactInfo.getContact_name());
		mContactPhone.setText(contactInfo.getContact_phone());
		mContactMail.setText(contactInfo.getContact_mail());
		
		return convertView;
	}

	/**
	 * addItem and clear do not call notifyDataSetChanged, so the list view shows changes only
	 * after the caller notifies it.
	 */
	public void addItem(ContactInfo ci) {
		mContactInfos.add(ci);
	}

	public void clear() {
		mContactInfos.clear();
	}
}
