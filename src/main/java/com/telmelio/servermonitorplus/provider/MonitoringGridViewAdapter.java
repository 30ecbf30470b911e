/*
 * Binds site rows from a database cursor into grid cells and works out each cell's status from the
 * site's latest log row. After SimpleCursorAdapter's own column mapping, bindView sizes the text,
 * reads a SiteInfo from the row, and sets the id and icon. It then paints the running colors as a
 * default. Next it asks the ServerMonitorPlus database adapter for the site's logs and, from the
 * last row, switches to unknown, keeps running, or switches to down colors. The view fields are
 * overwritten on every bind, so they only hold the cell currently being bound.
 */
package com.telmelio.servermonitorplus.provider;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.util.PublicFunction;

import java.util.Arrays;

public class MonitoringGridViewAdapter extends SimpleCursorAdapter {
    private TextView mSiteIdText, mStatusText;
    private TextView siteNameTextView;
    private ImageView mImageMark;
    private SiteInfo mSite;
    /**
     * Source of the log cursor in bindView. Only the second constructor sets it.
     */
    private ServerMonitorPlus mServerMonitor;

    public MonitoringGridViewAdapter(Context context, int layout, Cursor c,
            String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    public MonitoringGridViewAdapter(Context context, int layout, Cursor c,
            String[] from, int[] to, int flags, ServerMonitorPlus serverMonitor) {
        super(context, layout, c, from, to, flags);
        mServerMonitor = serverMonitor;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The superclass first fills the views named in the to array from the from columns. The
        // lines after may overwrite them.
        super.bindView(view, context, cursor);
        mImageMark = (ImageView) view.findViewById(R.id.gridview_site_mark);
        mSiteIdText = (TextView) view.findViewById(R.id.gridview_site_id);
        mStatusText = (TextView) view.findViewById(R.id.gridview_status);
        siteNameTextView = (TextView) view.findViewById(R.id.gridview_site_name);
        mStatusText.setTextSize(context.getResources().getDimension(R.dimen.status_text_small));
        mSiteIdText.setTextSize(context.getResources().getDimension(R.dimen.status_text_small));
        if(PublicFunction.isTablet(context)) {
            int xdpi  = PublicFunction.getXdpi(context);
            mStatusText.setPadding(0, xdpi / 2, 0, 0);
            mStatusText.setTextSize(14);
            mSiteIdText.setTextSize(14);
            if (siteNameTextView.length() > 10 && siteNameTextView.length() < 14) {
                siteNameTextView.setTextSize(26);
            } else if(siteNameTextView.length() > 13) {
                siteNameTextView.setTextSize(22);
            } else {
                siteNameTextView.setTextSize(32);
            }
        } else {
            if (siteNameTextView.length() > 10 && siteNameTextView.length() < 14) {
                siteNameTextView.setTextSize(20);
            } else if(siteNameTextView.length() > 13) {
                siteNameTextView.setTextSize(16);
            } else {
                siteNameTextView.setTextSize(26);
            }
        }

        mSite = new SiteInfo(cursor);
        mSiteIdText.setText("#" + mSite.getId());
        if(mSite.isIs_server()) {
            mImageMark.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_server));
        } else {
            mImageMark.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_website));
        }
        // Running colors are the default, and the log checks below replace them only for unknown
        // or down sites.
        view.setBackgroundResource(R.color.siteRunningBackground);
        siteNameTextView.setTextColor(context.getResources().getColor(R.color.siteRunningNameTextColor));
        mStatusText.setTextColor(context.getResources().getColor(R.color.siteRunningStatusTextColor));

        Cursor logcursor = null;
        try {
            logcursor = mServerMonitor.mDateBaseAdapter.getLogBySiteId(mSite.getId());
            String stringArray = mSite.getStatus_codes();
            String[] stringArraySplit = stringArray.split("/");
            // moveToFirst detects an empty log. moveToLast then reads the cursor's final row.
            if (logcursor.moveToFirst()) {
                logcursor.moveToLast();
                LogInfo temInfo = new LogInfo(logcursor);
                // A request time of 0 is shown as unknown with the unknown colors.
                if(temInfo.getRequest_time() == 0) {
                    mStatusText.setText(R.string.unknown);
                    view.setBackgroundResource(R.color.siteUnknowBackground);
                    siteNameTextView.setTextColor(context.getResources().getColor(R.color.siteUnknowNameTextColor));
                    mStatusText.setTextColor(context.getResources().getColor(R.color.siteUnknowStatusTextColor));
                } else {
                    String status_code = temInfo.getStatus_code();
                    // The site's accepted codes are stored as one slash-separated string. With
                    // "200/301" and a latest code of "301", isInclude is true and the normal
                    // format is used, while "500" selects the error format. Server rows format
                    // only the request time. Website rows also show the code, which is blank when
                    // it is "0".
                    boolean isInclude = Arrays.asList(stringArraySplit).contains(status_code);
                    String displayCode = temInfo.getStatus_code().equals("0") ? "" : temInfo.getStatus_code();
                    String statusStr = mSite.isIs_server() ? String.format(isInclude ? context.getString(R.string.normal_ping_status) : context.getString(R.string.error_ping_status), temInfo.getRequest_time()) : String.format(isInclude ? context.getString(R.string.normal_website_status) : context.getString(R.string.error_website_status), displayCode, temInfo.getRequest_time());

                    // "open" and "closed"
                    if ( Integer.parseInt(status_code) == 1000 ) {
                        isInclude = true;
                        String status = context.getString(R.string.open);
                        statusStr = String.format(context.getString(R.string.normal_server_status), "" + mSite.getServer_port(), temInfo.getRequest_time());
                    }
                    if ( Integer.parseInt(status_code) == 1001 ) {
                        String status = context.getString(R.string.closed);
                        isInclude = false;
                        statusStr = String.format(context.getString(R.string.error_server_status), "" + mSite.getServer_port(), temInfo.getRequest_time());
                    }

                    mStatusText.setText(statusStr);

                    if (!isInclude) {
                        view.setBackgroundResource(R.color.siteDownBackground);
                        siteNameTextView.setTextColor(context.getResources().getColor(R.color.siteDownNameTextColor));
                        mStatusText.setTextColor(context.getResources().getColor(R.color.siteDownStatusTextColor));
                    }
                }
            } else {
                mStatusText.setText(R.string.unknown);
                view.setBackgroundResource(R.color.siteUnknowBackground);
                siteNameTextView.setTextColor(context.getResources().getColor(R.color.siteUnknowNameTextColor));
                mStatusText.setTextColor(context.getResources().getColor(R.color.siteUnknowStatusTextColor));
            }
        } catch (Exception e) {
            // Any failure in the log lookup or formatting is only printed, and the cell keeps
            // whatever settings were made before it.
            e.printStackTrace();
        } finally{
            // Closing here releases the log cursor on every path, including after an exception.
            if (logcursor != null) {
                logcursor.close();
            }
        }
    }

}
