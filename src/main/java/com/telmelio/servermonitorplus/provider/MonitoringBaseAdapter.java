/*
 * Shows a grid of StatusResult entries and, once a native ad has loaded, puts one ad cell after
 * every eight of them. The constructor starts the ad request. Until the callback stores the ad,
 * getCount, getItemViewType and getDataPosition treat the list as content only. The callback's
 * notifyDataSetChanged then makes the grid recount with ad slots. getView maps each grid position
 * to a list index, colors the cell from the result's status text and isNormal value, and sizes its
 * text by screen class and name length.
 */
package com.telmelio.servermonitorplus.provider;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ads.AdManager;
import com.telmelio.servermonitorplus.ads.NativeAdHelper;
import com.telmelio.servermonitorplus.util.PublicFunction;

import java.util.List;

public class MonitoringBaseAdapter extends BaseAdapter {
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_AD = 1;

    /**
     * Number of content cells between ads. The slot cycle is AD_FREQUENCY + 1 = 9 positions, and
     * the last of the nine is the ad.
     */
    private static final int AD_FREQUENCY = 8;

    private Context mContext;
    private List<StatusResult> mData;
    /**
     * Null until the ad callback fires. Every ad-aware method checks it, so a failed load leaves
     * the grid without ad slots.
     */
    private NativeAd mNativeAd;

    public MonitoringBaseAdapter(Context context, List<StatusResult> data) {
        this.mContext = context;
        this.mData = data;
        loadNativeAd();
    }

    /**
     * The ad may arrive after the grid has drawn, and notifying on load is what makes getCount
     * grow and ad cells appear. On failure the error is only logged and mNativeAd stays null.
     */
    private void loadNativeAd() {
        AdManager.loadNative(mContext, new AdManager.LoadCallback<NativeAd>() {
            @Override
            public void onLoaded(NativeAd nativeAd) {
                mNativeAd = nativeAd;
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(LoadAdError error) {
                Log.d("MonitoringAdapter", "Native ad failed: " + error.getMessage());
            }
        });
    }

    @Override
    public int getCount() {
        int dataCount = mData.size();
        // 每 8 个项目插入一个广告（广告数量 = dataCount / 8）
        int adCount = (mNativeAd != null) ? dataCount / AD_FREQUENCY : 0;
        // For 17 results with an ad: 17 / 8 = 2 ads and a count of 19. Ads sit at positions 8 and
        // 17, and position 18 maps back to result 16.
        return dataCount + adCount;
    }

    @Override
    public int getViewTypeCount() {
        return 2; // 0 for content, 1 for ad
    }

    @Override
    public int getItemViewType(int position) {
        if (mNativeAd == null) {
            return VIEW_TYPE_CONTENT;
        }
        // 每 9 个位置的第 9 个 (index 8) 是广告位
        return isAdPosition(position) ? VIEW_TYPE_AD : VIEW_TYPE_CONTENT;
    }

    private boolean isAdPosition(int position) {
        // 0-7是内容, 8是广告, 9-16是内容, 17是广告...
        // 即 (position + 1) % 9 == 0
        return (position + 1) % (AD_FREQUENCY + 1) == 0;
    }

    /**
     * Turns a grid position into a result index by subtracting the ad cells before it, one per
     * full block of 9. For position 12 that is 12 - 12 / 9 = 11. An ad position would also yield
     * an index, so callers check isAdPosition first.
     */
    private int getDataPosition(int position) {
        if (mNativeAd == null) {
            return position;
        }
        // 减去该位置之前的广告位数量
        return position - position / (AD_FREQUENCY + 1);
    }

    @Override
    public Object getItem(int position) {
        // Ad cells carry no StatusResult, so callers of getItem must handle null.
        if (mNativeAd != null && isAdPosition(position)) {
            return null; // 广告位置返回 null
        }
        return mData.get(getDataPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids are grid positions, so they shift for later cells once ad slots appear.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        
        if (type == VIEW_TYPE_AD) {
            // 处理广告项
            if (mNativeAd != null) {
                NativeAdView adView;
                // A recycled ad cell is reused and refilled with the current ad. Any other
                // convertView gets a fresh ad layout inflated.
                if (convertView instanceof NativeAdView) {
                    adView = (NativeAdView) convertView;
                } else {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    adView = (NativeAdView) inflater.inflate(R.layout.native_ad_gridview_item, parent, false);
                }
                NativeAdHelper.populateNativeAdView(mNativeAd, adView);
                return adView;
            } else {
                // 广告未加载，返回空视图
                return new View(mContext);
            }
        }

        // 处理普通内容项
        ViewHolder holder;
        // A recycled ad view has no ViewHolder tag, so it is treated like no view and a content
        // layout is inflated.
        if (convertView == null || convertView instanceof NativeAdView) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.gridview_normal_monitoring_item, null);
            holder.mImageMark = (ImageView) convertView.findViewById(R.id.gridview_site_mark);
            holder.mSiteIdText = (TextView) convertView.findViewById(R.id.gridview_site_id);
            holder.mStatusText = (TextView) convertView.findViewById(R.id.gridview_status);
            holder.siteNameTextView = (TextView) convertView.findViewById(R.id.gridview_site_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int dataPosition = getDataPosition(position);
        StatusResult mResult = mData.get(dataPosition);
        String siteType = mResult.getSiteType();
        String siteName = mResult.getSiteName();
        String siteId = mResult.getSiteId();
        String statusStr = mResult.getStatusString();
        // isNormal returns a String, and the code below compares it to "warning" and "false".
        String changeStatus = mResult.isNormal();

        // 如果网站属于服务器类别则显示服务器的图标
        if(siteType.equals("server")) {
            holder.mImageMark.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_server));
        // 网站则设置网站图标
        } else if(siteType.equals("website")) {
            holder.mImageMark.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_website));
        }

        holder.mStatusText.setText(statusStr);
        holder.mSiteIdText.setText(siteId);
        holder.siteNameTextView.setText(siteName);
        // The background is picked in order. The localized unknown text gives the unknown color. A
        // status containing OK, open or Successfully gives the running color, or deep orange when
        // isNormal is "warning". An isNormal of "false" then overrides either with the down color.
        // A status matching none of these keeps whatever background the view already had.
        if (mContext.getString(R.string.unknown).equals(statusStr)) {
            convertView.setBackgroundResource(R.color.siteUnknowBackground);
        } else if (statusStr.contains("OK")||statusStr.contains("open")||statusStr.contains("Successfully") ) {
            convertView.setBackgroundResource(R.color.siteRunningBackground);
            if (changeStatus.equals("warning")){
                convertView.setBackgroundResource(R.color.deepOrange);;
            }
            holder.siteNameTextView.setTextColor(mContext.getResources().getColor(R.color.siteRunningNameTextColor));
            holder.mStatusText.setTextColor(mContext.getResources().getColor(R.color.siteRunningStatusTextColor));
        }
        if (!TextUtils.isEmpty(changeStatus)&& changeStatus.equals("false")) {
            convertView.setBackgroundResource(R.color.siteDownBackground);
            holder.siteNameTextView.setTextColor(mContext.getResources().getColor(R.color.siteDownNameTextColor));
            holder.mStatusText.setTextColor(mContext.getResources().getColor(R.color.siteDownStatusTextColor));
        }
        holder.mStatusText.setTextSize(mContext.getResources().getDimension(R.dimen.status_text_small));
        holder.mSiteIdText.setTextSize(mContext.getResources().getDimension(R.dimen.status_text_small));
        // The name size steps down with length: up to 10 characters gets the largest size, 11 to
        // 13 the middle one, and 14 or more the smallest. "example.com" has 11 characters, so it
        // gets 26 on a tablet and 20 on a phone. On tablets the status text also gets a top
        // padding of half the value PublicFunction.getXdpi returns.
        if(PublicFunction.isTablet(mContext)) {
            int xdpi  = PublicFunction.getXdpi(mContext);
            holder.mStatusText.setPadding(0, xdpi / 2, 0, 0);
            holder.mStatusText.setTextSize(14);
            holder.mSiteIdText.setTextSize(14);
            if (holder.siteNameTextView.length() > 10 && holder.siteNameTextView.length() < 14) {
                holder.siteNameTextView.setTextSize(26);
            } else if(holder.siteNameTextView.length() > 13) {
                holder.siteNameTextView.setTextSize(22);
            } else {
                holder.siteNameTextView.setTextSize(32);
            }
        } else {
            if (holder.siteNameTextView.length() > 10 && holder.siteNameTextView.length() < 14) {
                holder.siteNameTextView.setTextSize(20);
            } else if(holder.siteNameTextView.length() > 13) {
                holder.siteNameTextView.setTextSize(16);
            } else {
                holder.siteNameTextView.setTextSize(26);
            }
        }

        holder.siteNameTextView.setTextColor(mContext.getResources().getColor(R.color.siteRunningNameTextColor));
        holder.mStatusText.setTextColor(mContext.getResources().getColor(R.color.siteRunningStatusTextColor));
        return convertView;
    }

    /**
     * Caches the four child views of a content cell on its tag, so recycled cells skip
     * findViewById.
     */
    private class ViewHolder {
        private ImageView mImageMark;
        private TextView mSiteIdText, mStatusText;
        private TextView siteNameTextView;
    }
}
