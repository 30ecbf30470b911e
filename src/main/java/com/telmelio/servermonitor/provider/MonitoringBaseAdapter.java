/*
 * Feeds a grid of monitored sites from a list of maps whose keys are view ids, plus key 1 for a
 * health flag. getView reuses rows through a ViewHolder, picks the icon from the mark value, fills
 * the three texts, then chooses background and text colours from the status text and flag. Text
 * sizes are set by device type and by name length. Because row views are recycled, any property
 * that one bind sets stays on the view until a later bind sets it again.
 */
package com.telmelio.servermonitor.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.util.PublicFunction;

import java.util.List;
import java.util.Map;

public class MonitoringBaseAdapter extends BaseAdapter{
	
	/**
	 * Map key holding the health flag: "false" marks a down site and "waring" a running site drawn
	 * in deep orange.
	 */
	private static final int IS_NOMAL=1;
	private Context mContext;
	private List<Map<Integer, String>> mMonitoringData;
	
	
	/**
	 * Caches the four child views so a recycled row skips findViewById; it is stored as the row's
	 * tag.
	 */
	private class ViewHolder {
		private ImageView mImageMark;
		private TextView siteNameTextView;
		private TextView mStatusText; 
		private TextView mSiteIdText;
	}
	public MonitoringBaseAdapter(Context context,List<Map<Integer, String>> mMonitoringData){
		this.mContext = context;
		this.mMonitoringData = mMonitoringData;
	}
	@Override
	public int getCount() {
		return mMonitoringData.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mMonitoringData.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		// The id is the position, not a site id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_monitoring_item, null);
			
			viewHolder.mImageMark = (ImageView) convertView.findViewById(R.id.gridview_site_mark);
			viewHolder.mSiteIdText = (TextView) convertView.findViewById(R.id.gridview_site_id); 
			viewHolder.mStatusText = (TextView) convertView.findViewById(R.id.gridview_status);
			viewHolder.siteNameTextView = (TextView) convertView.findViewById(R.id.gridview_site_name);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		Map<Integer, String> singlesite = mMonitoringData.get(position);


		// A mark other than "server" or "website" leaves the icon from the row's previous bind.
		if (singlesite.get(R.id.gridview_site_mark).equals("server")) {
			viewHolder.mImageMark.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_server));
		} else if (singlesite.get(R.id.gridview_site_mark).equals("website")){
			viewHolder.mImageMark.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_website));
		}

		viewHolder.mStatusText.setText(singlesite.get(R.id.gridview_status));
		viewHolder.mSiteIdText.setText(singlesite.get(R.id.gridview_site_id));
		viewHolder.siteNameTextView.setText(singlesite.get(R.id.gridview_site_name));
		
		
		// The localized unknown text is checked first; otherwise a status containing "OK" or
		// "open" gets the running background, which a "waring" flag then overrides.
		if (mContext.getString(R.string.unknown).equals(singlesite.get(R.id.gridview_status))) {
			convertView.setBackgroundResource(R.color.siteUnknowBackground);
		} else if (singlesite.get(R.id.gridview_status).contains("OK") 
				|| singlesite.get(R.id.gridview_status).contains("open")) {
			convertView.setBackgroundResource(R.color.siteRunningBackground);
			
			if(singlesite.get(IS_NOMAL).equals("waring"))
				{
				convertView.setBackgroundResource(R.color.deepOrange);
				}
			viewHolder.siteNameTextView.setTextColor(mContext.getResources().getColor(R.color.siteRunningNameTextColor));
			viewHolder.mStatusText.setTextColor(mContext.getResources().getColor(R.color.siteRunningStatusTextColor));
		} 
		// The down text colours set here are kept; the running colours at the end apply only to
		// sites that are not down.
		if (singlesite.get(IS_NOMAL).equals("false")) {
			convertView.setBackgroundResource(R.color.siteDownBackground);
			viewHolder.siteNameTextView.setTextColor(mContext.getResources().getColor(R.color.siteDownNameTextColor));
			viewHolder.mStatusText.setTextColor(mContext.getResources().getColor(R.color.siteDownStatusTextColor));
		} 
		// Both small texts get the dimension value here; on tablets the 14 below replaces it.
		viewHolder.mStatusText.setTextSize(mContext.getResources().getDimension(R.dimen.status_text_small));
		viewHolder.mSiteIdText.setTextSize(mContext.getResources().getDimension(R.dimen.status_text_small));
		
		if (PublicFunction.isTablet(mContext)) {
			
			int xdpi = PublicFunction.getXdpi(mContext);
			// Top padding is half the horizontal dpi, for example 160 pixels at an xdpi of 320.
			viewHolder.mStatusText.setPadding(0, xdpi/2, 0, 0); 
			viewHolder.mStatusText.setTextSize(14);
			viewHolder.mSiteIdText.setTextSize(14);
			// length() is the name just set: 11 to 13 characters gives 26 on tablets and 20 on
			// phones, 14 or more gives 22 and 16, and 10 or fewer gives 32 and 26.
			if(viewHolder.siteNameTextView.length() > 10 && viewHolder.siteNameTextView.length() < 14)
			{
				viewHolder.siteNameTextView.setTextSize(26);
			}		
			else if(viewHolder.siteNameTextView.length() > 13)
			{
				viewHolder.siteNameTextView.setTextSize(22);
			}
			else viewHolder.siteNameTextView.setTextSize(32);
		} else {
			if(viewHolder.siteNameTextView.length() > 10 && viewHolder.siteNameTextView.length() < 14)
			{
				viewHolder.siteNameTextView.setTextSize(20);
			}		
			else if(viewHolder.siteNameTextView.length() > 13)
			{
				viewHolder.siteNameTextView.setTextSize(16);
			}
			else viewHolder.siteNameTextView.setTextSize(26);
		}
		// Unknown and other statuses also get the running text colours here, so a recycled row
		// that was down loses its down colours.
		if (!singlesite.get(IS_NOMAL).equals("false")) {
			viewHolder.siteNameTextView.setTextColor(mContext.getResources().getColor(R.color.siteRunningNameTextColor));
			viewHolder.mStatusText.setTextColor(mContext.getResources().getColor(R.color.siteRunningStatusTextColor));
		}

		return convertView;
	}
}
