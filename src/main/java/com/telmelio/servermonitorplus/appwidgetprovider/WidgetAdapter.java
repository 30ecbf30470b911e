/*
 * Binds each row of a site cursor into a list item. The superclass first fills the views from its
 * from/to column mapping. A SiteInfo built from the same row then sets the name, address, status
 * codes and "#id". Column 3 picks the server or website icon and whether the status-code text
 * shows. The view fields are reassigned on every bind, so they only ever refer to the row bound
 * last.
 */
package com.telmelio.servermonitorplus.appwidgetprovider;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.provider.SiteInfo;

public class WidgetAdapter extends SimpleCursorAdapter {

	private TextView mSiteStatusCodes;
	private TextView mWidgetName;
	private TextView mSiteIddress;
	private TextView mSiteId;
	private ImageView mViewMark;
	private ServerMonitorPlus mServerMonitor;
	private SiteInfo mSite;
	/**
	 * The application context is cast to ServerMonitorPlus, so the app's Application class must be
	 * that type or construction throws ClassCastException.
	 */
	public WidgetAdapter(Context context, int layout, Cursor cursor,
			String[] from, int[] to, int flags) {
		super(context, layout, cursor, from, to, flags);
		mServerMonitor = (ServerMonitorPlus) context.getApplicationContext();
	}
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The superclass runs first, so the setText calls below overwrite anything the column
		// mapping wrote into the same views.
		super.bindView(view, context, cursor);
		mSite = new SiteInfo(cursor);
		// Column 3 is read as a flag: any positive value marks a server row, and 0 or a negative
		// value marks a website. For example, 1 gives the server icon with the status codes
		// hidden.
		boolean isServer = cursor.getInt(3) > 0;
		
		mViewMark = (ImageView) view.findViewById(R.id.image_is_server);
		mWidgetName = (TextView) view.findViewById(R.id.site_name);
		mSiteIddress = (TextView) view.findViewById(R.id.site_iddress);
		mSiteStatusCodes = (TextView) view.findViewById(R.id.site_status_codes);
		mSiteId = (TextView) view.findViewById(R.id.site_id);
		
		mWidgetName.setText(mSite.getSite_name());
		mSiteIddress.setText(mSite.getSite_address());
		mSiteStatusCodes.setText(mSite.getStatus_codes());
		mSiteId.setText("#"+mSite.getId());

		// Both branches set visibility explicitly because list rows are recycled. Without the
		// VISIBLE branch, a row once bound as a server would stay hidden when it is reused for a
		// website.
		if (isServer) {
			mViewMark.setBackgroundResource(R.drawable.ic_server);
			mSiteStatusCodes.setVisibility(View.GONE);
		} else {
			mViewMark.setBackgroundResource(R.drawable.ic_website);
			mSiteStatusCodes.setVisibility(View.VISIBLE);
		}
	}
	

}
