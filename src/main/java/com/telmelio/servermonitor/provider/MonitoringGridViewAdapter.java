/*
 * Fills one grid cell per site row and colours it by the site's latest logged check.
 * SimpleCursorAdapter binds the mapped columns first; bindView then sizes the text for tablet or
 * phone, shows "#id" and a server or website icon, and starts from the running colours. It reads
 * the site's log rows through mServerMonitor.mDateBaseAdapter and takes the last row: no rows or a
 * request time of zero gives the unknown look, and a status code outside the site's accepted list
 * gives the down look. Codes 1000 and 1001 override this with port-open or port-closed text.
 */
package com.telmelio.servermonitor.provider;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.util.PublicFunction;

import java.util.Arrays;
import java.util.List;

public class MonitoringGridViewAdapter extends SimpleCursorAdapter {

	private ImageView mImageMark;

	private TextView mSiteIdText;

	private TextView mStatusText;

	/**
	 * Gives bindView its database access for log queries; only the seven-argument constructor sets
	 * it.
	 */
	private ServerMonitor mServerMonitor;

	private SiteInfo mSite;

	private TextView siteNameTextView;

	public MonitoringGridViewAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	public MonitoringGridViewAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, ServerMonitor serverMonitor) {
		super(context, layout, c, from, to, flags);
		c.getCount();
		mServerMonitor = serverMonitor;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Runs the from/to column binding first, so the name length checks below read whatever
		// text that binding put in the name view.
		super.bindView(view, context, cursor);

		cursor.getCount();
		mImageMark = (ImageView) view.findViewById(R.id.gridview_site_mark);
		mSiteIdText = (TextView) view.findViewById(R.id.gridview_site_id);
		mStatusText = (TextView) view.findViewById(R.id.gridview_status);
		siteNameTextView = (TextView) view.findViewById(R.id.gridview_site_name);
		mStatusText.setTextSize(context.getResources().getDimension(R.dimen.status_text_small));
		mSiteIdText.setTextSize(context.getResources().getDimension(R.dimen.status_text_small));

		if (PublicFunction.isTablet(context)) {
			int xdpi = PublicFunction.getXdpi(context);
			mStatusText.setPadding(0, xdpi / 2, 0, 0);
			mStatusText.setTextSize(14);
			mSiteIdText.setTextSize(14);
			// Tablet name sizes by length: 11 to 13 characters get 26, 14 or more get 22, and 10
			// or fewer get 32; a 12-character name gets 26.
			if (siteNameTextView.getText().length() > 10 && siteNameTextView.getText().length() < 14) {
				siteNameTextView.setTextSize(26);
			} else if (siteNameTextView.getText().length() > 13) {
				siteNameTextView.setTextSize(22);
			} else {
				siteNameTextView.setTextSize(32);
			}

		} else {
			// Phone sizes use the same length bands with 20, 16 and 26.
			if (siteNameTextView.getText().length() > 10 && siteNameTextView.getText().length() < 14) {
				siteNameTextView.setTextSize(20);
			} else if (siteNameTextView.getText().length() > 13) {
				siteNameTextView.setTextSize(16);
			} else {
				siteNameTextView.setTextSize(26);
			}

		}

		mSite = new SiteInfo(cursor);

		mSiteIdText.setText("#" + mSite.getId());
		if (mSite.isIs_server()) {
			mImageMark.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_server));
		} else {
			mImageMark.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_website));
		}

		// Running colours are the default; only the unknown and down branches below replace them,
		// so a normal result keeps these.
		view.setBackgroundResource(R.color.siteRunningBackground);
		siteNameTextView.setTextColor(context.getResources().getColor(R.color.siteRunningNameTextColor));
		mStatusText.setTextColor(context.getResources().getColor(R.color.siteRunningStatusTextColor));

		Cursor logStatuscCursor = null;
		try {
			// Accepted codes are slash-separated, so "200/301" becomes ["200", "301"].
			String[] statuses = mSite.getStatus_codes().split("/");

			logStatuscCursor = mServerMonitor.mDateBaseAdapter.getLogBySiteId(mSite
					.getId());
			// With no log rows for the site, the cell shows unknown; otherwise only the last row
			// of the query decides the result.
			if (logStatuscCursor.moveToFirst()) {
				logStatuscCursor.moveToLast();
				LogInfo logInfo = new LogInfo(logStatuscCursor);

				// A request time of zero counts as unknown; the early return still runs the
				// finally block that closes the log cursor.
				if (logInfo.getRequest_time() == 0) {
					String status_msg = mStatusText.getResources().getString(R.string.unknown);
					mStatusText.setText(status_msg);

					view.setBackgroundResource(R.color.siteUnknowBackground);
					siteNameTextView.setTextColor(context.getResources().getColor(R.color.siteUnknowNameTextColor));
					mStatusText.setTextColor(context.getResources().getColor(R.color.siteUnknowStatusTextColor));

					return;
				}

				String statusLog = logInfo.getStatus_code();
				List<String> statusList = Arrays.asList(statuses);
				boolean is_normal = true;
				// Exact string match: with accepted "200/301", a logged "301" is normal and "500"
				// is down.
				if (!statusList.contains(statusLog)) {
					is_normal = false;
				}

				String status = logInfo.getStatus_code();
				// A "0" code is shown as empty text in the website message, but it was already
				// checked against the list as "0".
				if (status.equals("0")) {
					status = "";
				}

				String statusString;
				if (mSite.isIs_server()) {
					// Server formats take only the request time; website formats take the status
					// text and then the request time.
					statusString = String.format(is_normal ? context.getString(R.string.normal_ping_status) : context.getString(R.string.error_ping_status), logInfo.getRequest_time());
				} else {
					statusString = String.format(is_normal ? context.getString(R.string.normal_website_status) : context.getString(R.string.error_website_status), status, logInfo.getRequest_time());
				}

				// 1000 / 1001: server port open / closed
				if (Integer.parseInt(statusLog) == 1000) {
					// Code 1000 makes the cell normal even when "1000" is not in the accepted
					// list, and the text names the site's port instead.
					is_normal = true;

					context.getString(R.string.open);
					statusString = String.format(context.getString(R.string.normal_server_status), "" + mSite.getServer_port(), logInfo.getRequest_time());

				} else if (Integer.parseInt(statusLog) == 1001) {
					context.getString(R.string.closed);
					is_normal = false;
					statusString = String.format(context.getString(R.string.error_server_status), "" + mSite.getServer_port(), logInfo.getRequest_time());
				}

				mStatusText.setText(statusString);

				if (is_normal) {

				} else {
					// Only an abnormal result switches to the down colours.
					view.setBackgroundResource(R.color.siteDownBackground);
					siteNameTextView.setTextColor(context.getResources().getColor(R.color.siteDownNameTextColor));
					mStatusText.setTextColor(context.getResources().getColor(R.color.siteDownStatusTextColor));
				}

			} else {
				String status_msg = mStatusText.getResources().getString(R.string.unknown);
				mStatusText.setText(status_msg);

				view.setBackgroundResource(R.color.siteUnknowBackground);
				siteNameTextView.setTextColor(context.getResources().getColor(R.color.siteUnknowNameTextColor));
				mStatusText.setTextColor(context.getResources().getColor(R.color.siteUnknowStatusTextColor));
			}

		} catch (Exception e) {
			// Any failure, such as a non-numeric code reaching parseInt or a null mServerMonitor,
			// is only printed; the cell keeps the text and colours set before the failure.
			e.printStackTrace();
		} finally {
			// Closes the log cursor on every path, including the early return and exceptions.
			if (logStatuscCursor != null) {
				logStatuscCursor.close();
			}

		}

	}
}
