/*
 * Lists the contacts of the site being edited, each row showing name, phone, email and a remove
 * icon. The site id comes from the long extra "intent_site_id" on the hosting activity's intent,
 * so the context must be an Activity started with that extra. Removing a contact deletes it from
 * the site in the database. For site -1 it also clears the flag in the isChecked array of the
 * editor that holds the list (EditWebsiteActivity or EditServerActivity).
 * contactChangedRefresh then rebuilds the list, either from those flags or from the database.
 */
package com.telmelio.servermonitorplus.provider;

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

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.EditServerActivity;
import com.telmelio.servermonitorplus.activity.EditWebsiteActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactEditAdapter extends BaseAdapter {
    /**
     * Filled only through addItem and emptied by clear(). getItemId returns the contact id, not
     * the position.
     */
    private List<ContactInfo> mContactInfos = new ArrayList<>();
    private Context mContext;
    private ContactInfo mContactInfo;
    private ServerMonitorPlus mServerMonitor;
    private ImageView mIBnReduce;
    private TextView mContactName;
    private TextView mContactPhone;
    private TextView mContactEmail;
    private int mSiteId;

    public ContactEditAdapter(Context context){
        this.mContext = context;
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
        // Inflates a new view on every call and ignores convertView. The view fields keep only the
        // most recently built row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_edit_contact_item, parent,false);
        mContactInfo = (ContactInfo) getItem(position);
        // Casts the context to Activity and expects non-null extras. The long value is narrowed to
        // int.
        mSiteId = (int) ((Activity) mContext).getIntent().getExtras().getLong("intent_site_id");
        // The contact id is captured as a final so each row's remove icon deletes its own contact.
        final int delete = mContactInfo.getContact_id();
        mContactName = (TextView)view.findViewById(R.id.contact_website_name);
        mContactPhone = (TextView)view.findViewById(R.id.contact_website_phone);
        mContactEmail = (TextView)view.findViewById(R.id.contact_website_email);
        mIBnReduce = (ImageView)view.findViewById(R.id.reduce_image);
        mContactName.setText(mContactInfo.getContact_name() + ": ");
        mContactPhone.setText(mContactInfo.getContact_phone());
        mContactEmail.setText(mContactInfo.getContact_mail());
        mIBnReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This notify runs before anything changes. The visible update comes from the
                // notify at the end of contactChangedRefresh.
                notifyDataSetChanged();
                // mServerMonitor is assigned only here, and contactChangedRefresh relies on it, so
                // that method must run after a click.
                mServerMonitor = (ServerMonitorPlus) mContext.getApplicationContext();
                if (mSiteId != -1){
                    Log.e("retrue", "" + mServerMonitor.mDateBaseAdapter.deleteContactOfSite(mSiteId, delete));
                }else {
                    // The contact id is used as an index, so it has to be within the bounds of
                    // isChecked.
                    isChecked()[delete] = 0;
                    mServerMonitor.mDateBaseAdapter.deleteContactOfSite(mSiteId, delete);
                }
                contactChangedRefresh();
            }
        });
        return view;
    }
    public void addItem(ContactInfo contactInfo) {
        mContactInfos.add(contactInfo);
    }

    public void clear() {
        mContactInfos.clear();
    }

    /**
     * Reads the site id again from the intent. For -1, the list is rebuilt from the flags in the
     * editor's isChecked. Otherwise the database returns one cursor per contact, and
     * each is moved to its first row, converted and closed.
     */
    private void contactChangedRefresh(){
        int siteid = (int) ((AppCompatActivity) mContext).getIntent().getExtras().getLong("intent_site_id");
        if (siteid == -1){
            clear();
            // Reads slots 1 to 19; slot 0 is never read. For example, isChecked[4] == 1 loads
            // contact 4 through getContactById(4), and a lookup that throws skips that id.
            for (int i = 1; i < 20; i++) {
                if (isChecked()[i] == 1) {
                    try (Cursor cursor = mServerMonitor.mDateBaseAdapter.getContactById(i)) {
                        cursor.moveToFirst();
                        ContactInfo contactInfo = new ContactInfo(cursor);
                        addItem(contactInfo);
                    } catch (Exception e) {

                    }
                }
                notifyDataSetChanged();
            }
        }else {
            List<Cursor> allContactCursorList =  mServerMonitor.mDateBaseAdapter.getAllContactCursorList(siteid);
            clear();
            for (int i = 0; i < allContactCursorList.size(); i++){
                allContactCursorList.get(i).moveToFirst();
                addItem(new ContactInfo(allContactCursorList.get(i)));
                allContactCursorList.get(i).close();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The picks of a site not yet saved, kept by the editor that holds this list.
     */
    private int[] isChecked() {
        return mContext instanceof EditServerActivity ? EditServerActivity.isChecked : EditWebsiteActivity.isChecked;
    }
}
