package com.telmelio.servermonitorplus.provider;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter listing sites with a checkbox to toggle their monitoring state.
 */
public class AddMonitorAdapter extends RecyclerViewCursorAdapter<AddMonitorAdapter.MyViewHolder> {

    private MyItemClickListener mListener;
    private ServerMonitorPlus mServerMonitor;

    // Cursor positions of the sites that are currently monitored
    private List<Integer> mSelectedItemsPositions = new ArrayList<>();

    public AddMonitorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);

        mServerMonitor = (ServerMonitorPlus) context.getApplicationContext();

        setCheckedPosition(cursor);
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onContentChanged() {
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, Cursor cursor) {

        // Get the cursor values
        final String siteName = cursor.getString(cursor.getColumnIndex("site_name"));
        final String siteAddress = cursor.getString(cursor.getColumnIndex("site_address"));
        final int sitesId = cursor.getInt(0);
        int isServer = cursor.getInt(3);

        // Show the appropriate site or IP icon
        if(isServer > 0) {
            holder.markImage.setImageResource(R.drawable.ic_server);
        } else {
            holder.markImage.setImageResource(R.drawable.ic_website);
        }
        holder.siteName.setText(siteName);
        holder.siteAddress.setText(siteAddress);

        // set the cursor position on the status checkbox and on the view, so that it
        // can be called in the Listener
        holder.checkBox.setTag(cursor.getPosition());
        holder.itemView.setTag(cursor.getPosition());

        // if the site is listed as active in the database it is stored as checked in the adapter
        // and will show as checked.
        if (mSelectedItemsPositions.contains(cursor.getPosition())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        /**
         * Configure the checkbox
         * When its changed the db will be updated
         */
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                int status = 0;

                if (holder.checkBox.isChecked()) {
                    if (!mSelectedItemsPositions.contains(position)) {
                        mSelectedItemsPositions.add(position);
                        status = 1;
                    }
                } else {
                    mSelectedItemsPositions.remove(Integer.valueOf(position));
                }

                mServerMonitor.mDateBaseAdapter.updateSite(sitesId, new String[]{"is_monitoring"}, new int[]{status});
            }
        });

        // The onClickListener of View
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                long id = holder.getItemId();

                if (mListener != null) {
                    mListener.onItemClick(v, position, id);
                }
            }
        });

        holder.itemView.setTag(cursor.getPosition());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_add_monitor_item, parent, false);
        return new MyViewHolder(v);
    }

    /**
     * Holds references to the views of a list item.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView markImage;
        private CheckBox checkBox;
        private TextView siteName;
        private TextView siteAddress;

        MyViewHolder(View itemView) {
            super(itemView);

            markImage = itemView.findViewById(R.id.add_site_mark);
            checkBox = itemView.findViewById(R.id.add_site_checkbox);
            siteName = itemView.findViewById(R.id.add_site_name);
            siteAddress = itemView.findViewById(R.id.add_site_address);
        }
    }

    /**
     * Check the database site activity and populate the Array list
     *
     * @param cursor the sites cursor
     */
    public void setCheckedPosition(Cursor cursor) {

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            int value = cursor.getInt(7);
            if (value > 0) {
                mSelectedItemsPositions.add(i);

            }
        }
    }

    public interface MyItemClickListener {
        void onItemClick(View v, int position, long id);
    }

}
