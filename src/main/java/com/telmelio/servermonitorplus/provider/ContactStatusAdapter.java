/*
 * Shows a plain list of contacts for a BaseAdapter host such as a ListView, each row with name,
 * phone and mail. Callers fill it through addItem and clear; neither notifies the host, so the
 * caller must call notifyDataSetChanged after changing the list.
 */
package com.telmelio.servermonitorplus.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmelio.servermonitorplus.R;

import java.util.ArrayList;
import java.util.List;

public class ContactStatusAdapter extends BaseAdapter {
    //the item of contact
    private List<ContactInfo> mContactInfos = new ArrayList<>();
    // the views of a list item
    private TextView mContactName, mContactPhone, mContactMail;
    private Context mContext;

    public ContactStatusAdapter(Context context) {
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
        // The row id is the contact's database id, not the position.
        return mContactInfos.get(position).getContact_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused; the three TextView
        // fields are overwritten every time and hold only the last row built.
        View mConvertView = LayoutInflater.from(mContext).inflate(
                R.layout.list_status_contacts_item, parent, false);

        ContactInfo item = (ContactInfo) getItem(position);

        mContactName = (TextView) mConvertView.findViewById(R.id.contact_name);
        mContactPhone = (TextView) mConvertView.findViewById(R.id.contact_phone);
        mContactMail = (TextView) mConvertView.findViewById(R.id.contact_email);

        mContactName.setText(item.getContact_name());
        mContactPhone.setText(item.getContact_phone());
        mContactMail.setText(item.getContact_mail());

        return mConvertView;
    }

    public void addItem(ContactInfo mContactInfo) {
        mContactInfos.add(mContactInfo);
    }

    public void clear() {
        mContactInfos.clear();
    }
}
