/*
 * Lists website sites from a cursor with a check box on each row. The selection and site id for
 * each row position are kept in two static maps of its own, separate from the server list's. The
 * constructor replaces both maps and fills them for every row. bindView reads the check state and
 * refreshes the id entry as rows appear. newView builds the row and tags it with a ViewHolder.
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

public class MulWebsiteListAdapter extends CursorAdapter {
    private LayoutInflater inflater = null;
    private SiteInfo mSiteInfo;
    private Context mContext;
    private Cursor mCursor;
    /**
     * Shared by all instances of this class and rebuilt by each constructor, so the latest
     * instance's maps are the ones the static getters return.
     */
    private static HashMap<Integer, Boolean> isSelected;
    private static HashMap<Integer, Integer> SiteItem;

    public MulWebsiteListAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        mContext = context;
        mCursor = cursor;
        inflater = LayoutInflater.from(context);
        isSelected = new HashMap<Integer, Boolean>();
        SiteItem = new HashMap<Integer, Integer>();
        // Every row starts checked, with its site id read from the cursor.
        initDate();
    }

    /**
     * Leaves the cursor on its last row. With zero rows both maps stay empty.
     */
    private void initDate() {
        for (int i = 0; i < mCursor.getCount(); i++) {
            getIsSelected().put(i, true);
            mCursor.moveToPosition(i);
            getSiteItem().put(i, new SiteInfo(mCursor).getId());
        }
    }

    @Override
    public int getCount() {
        // Counts the cursor given to the constructor, not one swapped in later.
        return mCursor.getCount();
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static HashMap<Integer, Integer> getSiteItem() {
        return SiteItem;
    }

    /**
     * Replaces the selection map for every instance, and later binds read check states from it.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        MulWebsiteListAdapter.isSelected = isSelected;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        mSiteInfo = new SiteInfo(cursor);
        // The position-to-id map is refreshed as rows are bound.
        getSiteItem().put(cursor.getPosition(), mSiteInfo.getId());
        holder.tv.setText(mSiteInfo.getSite_name());
        // A position not in the map when the adapter was built starts checked.
        Boolean checked = getIsSelected().get(cursor.getPosition());
        if (checked == null) {
            checked = true;
            getIsSelected().put(cursor.getPosition(), checked);
        }
        // setChecked takes a primitive boolean, so the null case above must be filled in first or
        // unboxing would throw.
        holder.cb.setChecked(checked);
        holder.iv.setImageDrawable(mContext.getResources().getDrawable(
                R.drawable.ic_website));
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
