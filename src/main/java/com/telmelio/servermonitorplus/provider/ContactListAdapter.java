/*
 * Binds contact rows from a database cursor into a RecyclerView list, optionally with a checkbox
 * per row for linking contacts to one monitored site. Ticking or unticking a box writes the link
 * to the database at once, through the application's database adapter, and mirrors the change into
 * the isChecked arrays of three activities. Whether a box shows as ticked comes from the isExist
 * array given at construction, from boxes ticked since, and from the positions list. Clicks on a
 * whole row go to the ItemInterface and ItemLongInterface callbacks set after construction.
 */
package com.telmelio.servermonitorplus.provider;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.AddSiteContact;
import com.telmelio.servermonitorplus.activity.EditServerActivity;
import com.telmelio.servermonitorplus.activity.EditWebsiteActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactListAdapter extends RecyclerViewCursorAdapter<ContactListAdapter.ViewHolder>{
    private Context mContext;
    private int mWebsiteID;
    private ContactInfo mContactInfo;
    private boolean mSelect;
    /**
     * Static, so every adapter instance shares one array. The seven-argument constructor replaces
     * it with the caller's array by reference, so zeroing entries here also changes the caller's
     * array; unticking writes 0 into a slot to empty it.
     */
    private static int[] isExist;
    /**
     * Cursor positions of boxes ticked through this adapter; they set a row's first check state,
     * which listMap then overrides.
     */
    private List<Integer> mSelectedItemsPositions = new ArrayList<>();
    /**
     * Keyed by contact id as a string: a present key shows the contact as linked, an absent key as
     * unlinked.
     */
    private HashMap<String, Boolean> listMap = new HashMap<>();

    //增加点击事件
    private OnItemClickListener mlistener;
    private ItemInterface itemInterface;
    private ItemLongInterface itemLongInterface;
    //点击事件集合，方便调用
    public interface OnItemClickListener {
        void onItemClick(int pos, View v);

    }

    //short click
    public void itemOnSetOnClick(ItemInterface itemInterface) {
        this.itemInterface = itemInterface;
    }

    public interface ItemInterface {
        void onClick(View v, int pos, long id);
    }
    // long click
    public void itemOnSetOnLongClick(ItemLongInterface itemLongInterface) {
        this.itemLongInterface = itemLongInterface;
    }

    public interface ItemLongInterface {
        boolean onLongClick(View view, int pos,long id);
    }

    private ServerMonitorPlus mServerMonitor;

    /**
     * This constructor and the next leave mWebsiteID at 0 and do not touch the shared isExist
     * array.
     */
    public ContactListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        mContext = context;
        // The cast throws ClassCastException unless the application object is a ServerMonitorPlus;
        // the database adapter is reached through it.
        mServerMonitor = (ServerMonitorPlus) mContext.getApplicationContext();
    }

    public ContactListAdapter(Context context, Cursor cursor, int flags, boolean Select) {
        super(context, cursor, flags);
        mSelect = Select;
        mContext = context;
        mServerMonitor = (ServerMonitorPlus) mContext.getApplicationContext();
    }

    public ContactListAdapter(Context context, Cursor cursor, int flags, int websiteID,boolean Select, int[] IsExist, OnItemClickListener listener) {
        super(context, cursor, flags);
        isExist = new int[20];
        for (int i=0; i<20; i++){
            isExist[i] = 0;
        }
        mSelect = Select;
        mContext = context;
        isExist = IsExist;
        mWebsiteID = websiteID;
        mServerMonitor = (ServerMonitorPlus) mContext.getApplicationContext();

        this.mlistener=listener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        private MaterialCheckBox mCheckBox;
        private TextView mContactname;
        private TextView mContactphone;
        private TextView mContactemail;

        private ViewHolder(View view) {
            super(view);
            mCheckBox = (MaterialCheckBox) view.findViewById(R.id.checkbox_contacts);
            mContactname = (TextView) view.findViewById(R.id.contact_name);
            mContactphone = (TextView) view.findViewById(R.id.contact_phone);
            mContactemail = (TextView) view.findViewById(R.id.contact_email);

        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
        //long click
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Position and id are read when the click happens, not at bind time, so they are
                // still right if rows move after binding.
                int pos = holder.getAdapterPosition();
                long id = holder.getItemId();
                if (itemLongInterface != null) {
                    itemLongInterface.onLongClick(v, pos,id);
                }
                // Returns true whether or not a callback is set, which consumes the long press so
                // it is not also handled as a plain click.
                return true;
            }
        });
        //short click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                long id = holder.getItemId();
                if (itemInterface != null) {
                    itemInterface.onClick(v, pos, id);
                }
            }
        });

        View view = holder.itemView;
        if (view == null) {
            return;
        }

        // Building ContactInfo reads columns by position, so this cursor must put contact_id
        // first; name, phone and mail below are looked up by column name instead.
        mContactInfo = new ContactInfo(cursor);
        int contact_id = mContactInfo.getContact_id();

        String contact_name = cursor.getString(cursor
                .getColumnIndex("contact_name"));
        String contact_phone = cursor.getString(cursor
                .getColumnIndex("contact_phone"));
        String contact_mail = cursor.getString(cursor
                .getColumnIndex("contact_mail"));

        holder.mContactname.setText(contact_name);
        holder.mContactphone.setText(contact_phone);
        holder.mContactemail.setText(contact_mail);

        // The tag carries this row's cursor position to the checkbox click handler, which reads it
        // back as the key into mSelectedItemsPositions.
        holder.mCheckBox.setTag(Integer.valueOf(cursor.getPosition()));

        if (mSelectedItemsPositions.contains(cursor.getPosition())) {
            holder.mCheckBox.setChecked(true);
        } else {
            holder.mCheckBox.setChecked(false);
        }
        String contactIDString = String.valueOf(contact_id);

        // Scans a fixed 20 slots, and the try swallows the exception when isExist is shorter or
        // null, so slots past its end simply match nothing. Example: isExist {3, 7, 0, ...} with
        // contact_id 7 puts key "7" into listMap.
        for (int i=0; i<20; i++){
            try {
                if (isExist[i] == contact_id) {
                    listMap.put(contactIDString, true);
                }
            }catch (Exception e){

            }
        }
        // listMap holds the contacts found in isExist and those ticked since; unticking removes a
        // contact from both, and this check overrides the position-based state set just above.
        if (listMap.get(contactIDString) == null){
            holder.mCheckBox.setChecked(false);
        } else {
            holder.mCheckBox.setChecked(true);
        }

        // A new listener is set on each bind and captures this row's contact_id and
        // contactIDString, so a recycled holder acts on its current contact.
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();

                // Each click writes to the database at once: checking inserts a link, unchecking
                // deletes the link for this site and contact.
                if (holder.mCheckBox.isChecked()){
                    // Keeps each position in the list at most once.
                    if (!mSelectedItemsPositions.contains(position)) {
                        mSelectedItemsPositions.add(Integer.valueOf(position));
                    }
                    // Inserts one site-to-contact link for mWebsiteID and this contact; with the
                    // first two constructors mWebsiteID is 0.
                    SiteContactInfo mSiteContactInfo = new SiteContactInfo(0, contact_id, mWebsiteID,"");
                    mServerMonitor.mDateBaseAdapter.insertSiteContact(mSiteContactInfo);
                    listMap.put(contactIDString, true);
                    // contact_id indexes these arrays directly, so an id not below their length
                    // throws; the try skips all three writes for such an id.
                    try {
                        AddSiteContact.isChecked[contact_id] = 1;
                        EditWebsiteActivity.isChecked[contact_id] = 1;
                        EditServerActivity.isChecked[contact_id] = 1;
                    }catch (Exception e){
                    }
                } else {
                    mSelectedItemsPositions.remove(Integer.valueOf(position));
                    mServerMonitor.mDateBaseAdapter.deleteContactOfSite(mWebsiteID, contact_id);
                    listMap.remove(contactIDString);
                    // Clears every slot holding this contact, so the 20-slot scan in a later bind
                    // does not put it back into listMap.
                    for (int i = 0; i < isExist.length; i++) {
                        if (isExist[i] == contact_id) {
                            isExist[i] = 0;
                        }
                    }
                    try {
                        AddSiteContact.isChecked[contact_id] = 0;
                        EditWebsiteActivity.isChecked[contact_id] = 0;
                        EditServerActivity.isChecked[contact_id] = 0;
                    }catch (Exception e){
                    }
                }
            }
        });

        // Select mode decides whether the checkbox shows; when it is hidden, rows still get their
        // check state but the user cannot toggle it.
        if (mSelect){
            holder.itemView.setBackgroundResource(R.color.transparent);
            holder.mCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.mCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's size parameters apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_contact_item, parent, false);

        return new ViewHolder(itemView);
    }

    /**
     * Overridden with no body, so content changes reported to this adapter trigger nothing here.
     */
    @Override
    protected void onContentChanged() {
    }
}
