/*
 * Binds each site row of a cursor into a list item with its id, a server or website icon, and a
 * switch that turns monitoring on or off. Cursor positions whose column 7 is positive are gathered
 * at construction into a list that sets each switch as rows are bound and changes when the user
 * toggles one. A toggle also saves the new is_monitoring value through the application's database
 * adapter.
 */
package com.telmelio.servermonitor.provider;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class AllsitesListAdapter extends SimpleCursorAdapter {

	private ImageView mViewMark;
	private TextView mTextId;
	private SiteInfo mSite;
	private Switch switchStart;
	private ServerMonitor mServerMonitor;
	private List<Integer> mSelectedItemsPositions = new ArrayList<Integer>();
	private Context context;

	public AllsitesListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		mServerMonitor = (ServerMonitor) context.getApplicationContext();
		setCheckedPosition(c);
	}

	/**
	 * 設定服務開啟監測的位置
	 * 
	 * @param c
	 */
	public void setCheckedPosition(Cursor c) {
		// Walks every row, leaving the cursor on the last one; an empty cursor adds nothing.
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			boolean isCheck = c.getInt(7) > 0 ? true : false;
			if (isCheck)
				mSelectedItemsPositions.add(i);
		}
	}

	@Override
	public void bindView(View view, Context context, final Cursor cursor) {
		super.bindView(view, context, cursor);
		// Final so the listener below updates this row's site after the cursor has moved on.
		final int siteId = cursor.getInt(0);
		boolean is_server = cursor.getInt(3) > 0 ? true : false;
		mViewMark = (ImageView) view.findViewById(R.id.image_is_server);
		mTextId = (TextView) view.findViewById(R.id.site_id);
		switchStart = (Switch) view.findViewById(R.id.switch_start_monitoring);
		TextView teView = (TextView) view.findViewById(R.id.site_status_codes);
		mSite = new SiteInfo(cursor);
		mTextId.setText("#" + mSite.getId());
		if (is_server) {
			mViewMark.setBackgroundResource(R.drawable.ic_server);
			teView.setVisibility(View.GONE);
		} else {
			mViewMark.setBackgroundResource(R.drawable.ic_website);
			teView.setVisibility(View.VISIBLE);
		}

		switchStart.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Marks the switch as touched by the user, which the check listener requires
				// before acting.
				switchStart.setSelected(true);
				return false;
			}
		});
		// Cleared before setChecked so restoring a recycled view's state does not fire the
		// previous row's listener and write to the database.
		switchStart.setOnCheckedChangeListener(null);
		// The position rides on the view because the cursor points elsewhere when the listener
		// fires.
		switchStart.setTag(cursor.getPosition());

		if (mSelectedItemsPositions.contains(cursor.getPosition()))
			switchStart.setChecked(true);
		else
			switchStart.setChecked(false);

		switchStart.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(Switch view, boolean checked) {
				if (switchStart.isPressed() || switchStart.isSelected()) {
					if (checked)
						Toast.makeText(
								mContext,
								mContext.getString(R.string.Monitoring_on),
								1500).show();
					else
						Toast.makeText(
								mContext,
								mContext.getString(R.string.Monitoring_off),
								1500).show();

					int position = (Integer) view.getTag();
					int isOpen = 0;
					if (checked) {
						if (!mSelectedItemsPositions.contains(position)) {
							mSelectedItemsPositions.add(position);
							isOpen = 1;
						}
					} else {
						// Cast to Integer so the value is removed, not the element at that index:
						// position 3 removes the entry 3.
						mSelectedItemsPositions.remove((Integer) position);
						isOpen = 0;
					}

					mServerMonitor.mDateBaseAdapter
							.updateSite(siteId, new String[] { "is_monitoring" }, new int[] { isOpen });
				}
			}
		});

	}
}
