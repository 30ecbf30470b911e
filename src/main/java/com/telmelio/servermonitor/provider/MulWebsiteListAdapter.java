/*
 * Shows website sites as checkbox rows for a multi-site comparison, holding the choice in static
 * maps keyed by list position that other code reads through the static getters. Construction walks
 * the cursor once, storing each position's site id and checking position 0 by default. bindView
 * reflects that choice and forces sites that are not being monitored to unchecked. Creating
 * another adapter of this class replaces both maps and drops the earlier choice.
 */
package com.telmelio.servermonitor.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.fragment.MultiStatusFragment;

import java.util.HashMap;

public class MulWebsiteListAdapter extends CursorAdapter {

	private SiteInfo mSiteInfo;

	private LayoutInflater inflater = null;
	private Cursor mCursor;
	private Context mContext;
	
	public class ViewHolder {
		public TextView tv;
		public CheckBox cb;
		public ImageView iv;
	}

	// 用来控制CheckBox的选中状况
	private static HashMap<Integer, Boolean> isSelected;
	/**
	 * Position-to-site-id map, used to turn checked positions back into site ids.
	 */
	private static HashMap<Integer, Integer> SiteItem;
	
	@SuppressLint("UseSparseArrays")
	public MulWebsiteListAdapter(Context context, Cursor c) {
		super(context, c);
		this.mContext = context;
		this.mCursor = c;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		SiteItem = new HashMap<Integer, Integer>();
		// 初始化数据
		initDate();
	}
	// 初始化 isSelected 的数据
	private void initDate() {
		// With no rows the loop is skipped and no row is preselected.
		mCursor.moveToFirst();
		for (int i = 0; i < mCursor.getCount(); i++) {
			mSiteInfo = new SiteInfo(mCursor);
			getIsSelected().put(i, false);
			getSiteItem().put(i, mSiteInfo.getId());
			// Position 0 is selected by default, so two rows start as {0: true, 1: false}.
			if (i == 0) { 
				getIsSelected().put(i, true);
			}
			mCursor.moveToNext();
		}
	}

	@Override
	public int getCount() {
		return mCursor.getCount();
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}
	
	public static HashMap<Integer, Integer> getSiteItem() {
		return SiteItem;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		MulWebsiteListAdapter.isSelected = isSelected;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder)view.getTag();
		mSiteInfo = new SiteInfo(cursor);
		holder.tv.setText(mSiteInfo.getSite_name());
		if (mSiteInfo.isIs_monitoring()) {
			// Relies on every position being in the map, which initDate guarantees for the cursor
			// passed to the constructor.
			holder.cb.setChecked(getIsSelected().get(cursor.getPosition()));
		}else{
			// Writing false back keeps the shared selection consistent with the unchecked box.
			getIsSelected().put(cursor.getPosition(), false);
			holder.cb.setChecked(false);
		}
		// More than two checks across both site lists, such as 1 + 2, make this checkbox ignore
		// taps from then on.
		if ((MultiStatusFragment.WebsitecheckNum + MultiStatusFragment.ServercheckNum)>2) {
			holder.cb.setClickable(false);
		}
		holder.iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_website));
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = null;
		ViewHolder holder = null;

		if (v == null) {
			// A fresh row is inflated on every call and given a ViewHolder for bindView.
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.list_multistatus_sitename_item, null);
			holder.tv = (TextView) v.findViewById(R.id.multistatus_site_name);
			holder.cb = (CheckBox) v.findViewById(R.id.checkbox_multistatus_site);
			holder.iv = (ImageView) v.findViewById(R.id.multistatus_site_icon);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		return v;
	}
}
