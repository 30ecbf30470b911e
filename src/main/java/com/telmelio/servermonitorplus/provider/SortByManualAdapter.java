/*
 * Renders sites as cells of a reorderable grid built on BaseDynamicGridAdapter. Each cell shows
 * the site name, the id with a '#' prefix, and a server or website icon. The base adapter holds
 * the items and the column count, and getView casts each item to SiteInfo, so the list must
 * contain only SiteInfo objects. The name's text size shrinks as the name gets longer, and tablets
 * get larger sizes.
 */
package com.telmelio.servermonitorplus.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.util.PublicFunction;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class SortByManualAdapter extends BaseDynamicGridAdapter {
    private LayoutInflater mInflater;
    Context context;

    public SortByManualAdapter(Context context, int columnCount) {
        super(context, columnCount);
        this.context = context;

        mInflater = LayoutInflater.from(context);
    }

    public SortByManualAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
    }

    /**
     * Inflates a new cell on every call and fills it from the SiteInfo at that position; the
     * background is always set to the unknown-status color.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        context = getContext();
        SiteInfo siteInfo = (SiteInfo) getItem(position);

        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.gridview_normal_monitoring_item, null);
        ViewHolder vh = findViews(new ViewHolder(), view);
        vh.siteName.setText(siteInfo.getSite_name());
        vh.siteName.setTextColor(context.getResources().getColor(R.color.white));

        String idStr = String.valueOf(siteInfo.getId());
        vh.siteId.setText("#" + idStr);
        if (siteInfo.isIs_server()) {
            vh.siteMark.setImageResource(R.drawable.ic_server);
        } else {
            vh.siteMark.setImageResource(R.drawable.ic_website);
        }
        view.setBackgroundColor(context.getResources().getColor(R.color.siteUnknowBackground));
        if (PublicFunction.isTablet(context)) {
            PublicFunction.getXdpi(context);
            vh.siteId.setTextSize(14);
            // Sizes by name length: 11 to 13 characters get the middle size, 14 or more the
            // smallest, and 10 or fewer the largest. For example, a 14-character name gets 22 on a
            // tablet and 16 on a phone. These values are in sp, TextView's default unit.
            if (vh.siteName.length() > 10 && vh.siteName.length() < 14) {
                vh.siteName.setTextSize(26);
            } else if (vh.siteName.length() > 13) {
                vh.siteName.setTextSize(22);
            } else {
                vh.siteName.setTextSize(32);
            }
        } else {
            if (vh.siteName.length() > 10 && vh.siteName.length() < 14) {
                vh.siteName.setTextSize(20);
            } else if (vh.siteName.length() > 13) {
                vh.siteName.setTextSize(16);
            } else {
                vh.siteName.setTextSize(26);
            }
        }

        return view;
    }

    /**
     * Looks up the three cell views by id. The layout must contain all three, or the setText and
     * setImageResource calls in getView throw.
     */
    private ViewHolder findViews(ViewHolder vh, View view) {

        vh.siteName = (TextView) view.findViewById(R.id.gridview_site_name);
        vh.siteId = (TextView) view.findViewById(R.id.gridview_site_id);
        vh.siteMark = (ImageView) view.findViewById(R.id.gridview_site_mark);
        return vh;
    }

    static class ViewHolder {
        private TextView siteId;
        private TextView siteName;
        private ImageView siteMark;
    }

}
