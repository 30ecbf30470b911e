/*
 * Supplies cells for a drag-sortable grid of SiteInfo items, where the base dynamic-grid adapter
 * holds the items and column count. Each getView inflates a new cell showing the site name in
 * white, "#id" and a server or website icon on the unknown background colour. Name size follows
 * the same length bands as the monitoring grid: 32, 26 and 22 on tablets, and 26, 20 and 16 on
 * phones.
 */
package com.telmelio.servermonitor.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.util.PublicFunction;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class SortByManualAdapter extends BaseDynamicGridAdapter {

	private LayoutInflater mInflater;

	/**
	 * Set from getContext() on every getView call, so cells also work when the items constructor,
	 * which leaves this field and mInflater unset, was used.
	 */
	Context context;

	public SortByManualAdapter(Context context, int columnCount) {
		super(context, columnCount);

		this.context = context;
		mInflater = LayoutInflater.from(context);

	}

	public SortByManualAdapter(Context context, List<?> items, int columnCount) {
		super(context, items, columnCount);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		context = getContext();

		// Items must be SiteInfo; any other type throws ClassCastException here.
		SiteInfo siteInfo = (SiteInfo) getItem(position);

		LayoutInflater inflater = LayoutInflater.from(getContext());

		// Any recycled view is ignored, so each call costs a new inflation.
		convertView = inflater.inflate(R.layout.gridview_monitoring_item, null);

		ViewHolder holder = new ViewHolder();
		holder = findViews(holder, convertView);

		String siteName = siteInfo.getSite_name();
		holder.siteName.setText(siteName);
		holder.siteName.setTextColor(context.getResources().getColor(R.color.white));

		String siteId = String.valueOf(siteInfo.getId());
		holder.siteId.setText("#" + siteId);

		if (siteInfo.isIs_server()) {
			holder.siteMark.setImageResource(R.drawable.ic_server);
		} else {
			holder.siteMark.setImageResource(R.drawable.ic_website);
		}
		convertView.setBackgroundColor(context.getResources().getColor(R.color.siteUnknowBackground));

		if (PublicFunction.isTablet(context)) {
			PublicFunction.getXdpi(context);
			holder.siteId.setTextSize(14);

			// A 13-character name gets 26, a 14-character name gets 22, and 10 or fewer get 32.
			if (holder.siteName.getText().length() > 10 && holder.siteName.getText().length() < 14) {
				holder.siteName.setTextSize(26);
			} else if (holder.siteName.getText().length() > 13) {
				holder.siteName.setTextSize(22);
			} else {
				holder.siteName.setTextSize(32);
			}

		} else {
			// Phone bands: 11 to 13 characters get 20, 14 or more get 16, and shorter names get
			// 26.
			if (holder.siteName.getText().length() > 10 && holder.siteName.getText().length() < 14) {
				holder.siteName.setTextSize(20);
			} else if (holder.siteName.getText().length() > 13) {
				holder.siteName.setTextSize(16);
			} else {
				holder.siteName.setTextSize(26);
			}

		}

		return convertView;
	}

	/**
	 * Looks up the three cell views once and stores them in the holder that getView fills in.
	 */
	private ViewHolder findViews(ViewHolder holder, View convertView) {
		holder.siteName = (TextView) convertView.findViewById(R.id.gridview_site_name);
		holder.siteId = (TextView) convertView.findViewById(R.id.gridview_site_id);
		holder.siteMark = (ImageView) convertView.findViewById(R.id.gridview_site_mark);

		return holder;
	}

	static class ViewHolder {
		private TextView siteName;
		private TextView siteId;
		private ImageView siteMark;
	}
}
