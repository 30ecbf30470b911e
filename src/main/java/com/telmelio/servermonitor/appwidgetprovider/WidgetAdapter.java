/*
 * Binds one site row per cursor record into the configuration list. The inherited mapping fills
 * the site_name view. bindView then reads the whole row into a SiteInfo and fills name, address,
 * status codes and a '#'-prefixed id, choosing the icon and the status-code visibility from the
 * row's server flag.
 */
package com.telmelio.servermonitor.appwidgetprovider;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.provider.SiteInfo;

public class WidgetAdapter extends SimpleCursorAdapter {
    private ServerMonitor mServerMonitor;
    /**
     * Views of the row currently being bound. Every bindView call overwrites them, so they carry
     * nothing from one row to the next.
     */
    private TextView mWidgetName;
    private TextView mSiteIddress;
    private TextView mSiteId;
    private TextView mSiteStatusCodes;
    private ImageView mViewMark;
    private SiteInfo mSite;

    public WidgetAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);

        mServerMonitor = (ServerMonitor) context.getApplicationContext();
    }

    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        //获取SiteInfo和is_server
        mSite = new SiteInfo(cursor);
        boolean is_server;
        // Column 3 is read as the server flag: a value above 0, such as 1, marks a server, while 0
        // or less marks a website. The index relies on the column order of the query that built
        // the cursor.
        if (cursor.getInt(3) > 0) {
            is_server = true;
        } else {
            is_server = false;
        }

        //初始化元素View
        mViewMark = (ImageView) view.findViewById(R.id.image_is_server);
        mWidgetName = (TextView) view.findViewById(R.id.site_name);
        mSiteIddress = (TextView) view.findViewById(R.id.site_iddress);
        mSiteStatusCodes = (TextView) view.findViewById(R.id.site_status_codes);
        mSiteId = (TextView) view.findViewById(R.id.site_id);

        // 设置值
        mWidgetName.setText(mSite.getSite_name());
        mSiteIddress.setText(mSite.getSite_address());
        mSiteStatusCodes.setText(mSite.getStatus_codes());
        // A site with id 7 shows as "#7".
        mSiteId.setText("#" + mSite.getId());

        // Both branches set visibility because list rows are recycled; otherwise a row last bound
        // to a server would keep its status codes hidden when reused for a website.
        if (is_server) {
            mViewMark.setBackgroundResource(R.drawable.ic_server);
            mSiteStatusCodes.setVisibility(View.GONE);
        } else {
            mViewMark.setBackgroundResource(R.drawable.ic_website);
            mSiteStatusCodes.setVisibility(View.VISIBLE);
        }


    }
}
