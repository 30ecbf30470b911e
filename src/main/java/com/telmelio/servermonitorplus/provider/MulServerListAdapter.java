/*
 * Lists server sites from a cursor with a check box on each row. The selection and site id for
 * each row position are kept in two static maps. The constructor replaces both maps and fills them
 * for every cursor row, so the most recently built instance owns them and other code reads them
 * through the static getters. bindView shows each row from those maps and refreshes its id entry.
 * newView inflates the row layout and stores a ViewHolder for bindView to reuse.
 */
package com.telmelio.servermonitorplus.provider;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.telmelio.servermonitorplus.R;

import java.util.HashMap;

public class MulServerListAdapter extends CursorAdapter {
    private LayoutInflater inflater = null;
    private SiteInfo mSiteInfo;
    private Context mContext;
    private Cursor mCursor;
    /**
     * Static, so shared by every instance and rebuilt by each constructor. Both maps are keyed by
     * cursor position.
     */
    private static HashMap<Integer, Boolean> isSelected;
    private static HashMap<Integer, Integer> SiteItem;
    
    public MulServerListAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        mContext = context;
        mCursor = cursor;
        inflater = LayoutInflater.from(context);
        isSelected = new HashMap<Integer, Boolean>();
        SiteItem = new HashMap<Integer, Integer>();
        // Every row starts checked with the site id read from its cursor row.
        initDate();
    }
    
    /**
     * Visits each row by moving the given cursor, which leaves it on the last row. An empty cursor
     * leaves both maps empty.
     */
    private void initDate(){   
        for (int i = 0; i < mCursor.getCount(); i++) {   
            getIsSelected().put(i, true);
            mCursor.moveToPosition(i);
            getSiteItem().put(i, new SiteInfo(mCursor).getId());
        }   
    }

    @Override
    public int getCount() {
        // Counts the cursor passed to the constructor, not one swapped in later.
        return mCursor.getCount();
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static HashMap<Integer, Integer> getSiteItem() {
        return SiteItem;
    }

    /**
     * Replaces the selection map for all instances, and bindView then reads check states from the
     * new map.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        MulServerListAdapter.isSelected = isSelected;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        mSiteInfo = new SiteInfo(cursor);
        // Ids are refreshed for rows as they are bound.
        getSiteItem().put(cursor.getPosition(), mSiteInfo.getId());
        holder.tv.setText(mSiteInfo.getSite_name());
        // A position missing from the map, for example after the cursor grows beyond the size it
        // had at construction, starts checked like the rest.
        if (!getIsSelected().containsKey(cursor.getPosition())) {
            getIsSelected().put(cursor.getPosition(), true);
        }
        holder.cb.setChecked(getIsSelected().get(cursor.getPosition()));
        holder.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_server)); 
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.list_multistatus_sitename_item, null);
        holder.tv = (TextView) view.findViewById(R.id.multistatus_site_name);
        holder.cb = (CheckBox) view.findViewById(R.id.checkbox_multistatus_site);
        holder.iv = (ImageView) view.findViewById(R.id.multistatus_site_icon);
        view.setTag(holder);
        return view;
    }

    public class ViewHolder {
        public CheckBox cb;
        public TextView tv;
        public ImageView iv;
    }
}
