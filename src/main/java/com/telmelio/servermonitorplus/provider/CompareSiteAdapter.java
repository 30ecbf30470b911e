/*
 * Shows a list of SiteInfo entries as RecyclerView rows inside an AlertDialog, each with its id,
 * name and address. Tapping a row passes that row's SiteInfo to the listener and then dismisses
 * the dialog. The list is kept by reference, so a caller that changes it has to notify the
 * adapter.
 */
package com.telmelio.servermonitorplus.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.servermonitorplus.R;

import java.util.List;

public class CompareSiteAdapter extends RecyclerView.Adapter<CompareSiteAdapter.SiteHolder> {

    private List<SiteInfo> mSiteInfoList;
    private Context mContext;
    private AlertDialog mDialog;
    private MyOnItemClickListener mMyOnItemClickListener;

    public interface MyOnItemClickListener {
        void onItemClick(SiteInfo siteInfo);
    }

    /**
     * The dialog must not be null, because every row click dismisses it.
     */
    public CompareSiteAdapter(List<SiteInfo> siteInfoList, Context context, AlertDialog dialog, MyOnItemClickListener onItemClickListener) {
        this.mSiteInfoList = siteInfoList;
        this.mContext = context;
        this.mDialog = dialog;
        this.mMyOnItemClickListener = onItemClickListener;
    }

    @Override
    public SiteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.compare_site_list_item, parent, false);
        return new SiteHolder(view);
    }

    @Override
    public void onBindViewHolder(SiteHolder holder, int position) {
        // Rebinding replaces the holder's mSiteInfo, so a recycled row reports its current item
        // when clicked.
        holder.bindSite(mSiteInfoList.get(position));
    }

    @Override
    public int getItemCount() {
        return mSiteInfoList.size();
    }

    /**
     * ViewHolder 类
     */
    class SiteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mSiteId;
        private TextView mSiteName;
        private SiteInfo mSiteInfo;
        private TextView mSiteAddress;

        public SiteHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mSiteId = itemView.findViewById(R.id.item_site_id);
            mSiteName = itemView.findViewById(R.id.item_site_name);
            mSiteAddress = itemView.findViewById(R.id.item_site_address);
        }

        public void bindSite(SiteInfo siteInfo) {
            mSiteInfo = siteInfo;
            // The id is turned into a String by concatenation, so the compare_site_id format needs
            // a string placeholder; a %d would throw IllegalFormatConversionException.
            mSiteId.setText(String.format(mContext.getString(R.string.compare_site_id), mSiteInfo.getId() + ""));
            mSiteName.setText(mSiteInfo.getSite_name());
            mSiteAddress.setText(mSiteInfo.getSite_address());
        }

        @Override
        public void onClick(View view) {
            if (mMyOnItemClickListener != null) {
                mMyOnItemClickListener.onItemClick(mSiteInfo);
            }
            // Dismisses the dialog even when no listener was given.
            mDialog.dismiss();
        }
    }
}
