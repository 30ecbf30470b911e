/*
 * Binds a cursor of sites to a RecyclerView list in which each row shows the site's name, address,
 * status codes, "#" plus id, a server or website icon, and a switch that turns monitoring on or
 * off. On construction the cursor is scanned once to record which positions have monitoring set.
 * When the user flips a switch, that position list is updated and is_monitoring is written through
 * the application's database adapter. Row clicks and long clicks are passed to listeners
 * registered through itemOnSetOnClick and itemOnSetOnLongClick, together with the adapter position
 * and the item id.
 */
package com.telmelio.servermonitorplus.provider;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;

import java.util.ArrayList;
import java.util.List;

public class AllsitesListAdapter extends RecyclerViewCursorAdapter<AllsitesListAdapter.MyViewHolder> {

    private ItemInterface itemInterface;
    private ItemLongInterface itemLongInterface;
    private ServerMonitorPlus mServerMonitorPlus;

    /**
     * Cursor positions whose column 7 is positive. Filled by setCheckedPosition and then kept in
     * step with user toggles; the contains check before each add keeps positions from repeating.
     */
    private List<Integer> mSelectedItemsPositions = new ArrayList<>();

    public AllsitesListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mServerMonitorPlus = (ServerMonitorPlus) context.getApplicationContext();
        // setCheckedPosition moves the cursor row by row, so the cursor is left on its last row
        // once construction is done.
        setCheckedPosition(c);
    }

    @Override
    protected void onContentChanged() {
    }

    public void itemOnSetOnLongClick(ItemLongInterface itemLongInterface) {
        this.itemLongInterface = itemLongInterface;
    }

    public void itemOnSetOnClick(ItemInterface itemInterface) {
        this.itemInterface = itemInterface;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, Cursor cursor) {

        // Column 7 is read by index, the same column setCheckedPosition checks; any nonzero value
        // turns the switch on below.
        int monitoring = cursor.getInt(7);
        final String siteName = cursor.getString(cursor.getColumnIndex("site_name"));
        final String siteAddress = cursor.getString(cursor.getColumnIndex("site_address"));
        final String statusCodes = cursor.getString(cursor.getColumnIndex("status_codes"));
        final int sitesId = cursor.getInt(0);
        boolean isServer = cursor.getInt(3) > 0;
        final SiteInfo mSiteInfo = new SiteInfo(cursor);

        holder.name.setText(siteName);
        holder.iAddress.setText(siteAddress);
        holder.teView.setText(statusCodes);

        String id = "#" + mSiteInfo.getId();
        holder.mTextId.setText(id);

        if (monitoring == 0) {
            holder.switchStart.setChecked(false);
        } else {
            holder.switchStart.setChecked(true);
        }

        // Check if the site is a server
        if (isServer) {
            holder.mViewMark.setBackgroundResource(R.drawable.ic_server);
            holder.teView.setVisibility(View.GONE);
        } else {
            holder.mViewMark.setBackgroundResource(R.drawable.ic_website);
            holder.teView.setVisibility(View.VISIBLE);
        }

        // Recycled holders still carry the previous row's listener, so it is detached before a new
        // one is attached that captures this row's sitesId. The tag keeps the cursor position for
        // the callback.
        holder.switchStart.setOnCheckedChangeListener(null);
        holder.switchStart.setTag(cursor.getPosition());
        holder.switchStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only react to changes made by the user
                if (holder.switchStart.isPressed() || holder.switchStart.isSelected()) {
                    // Example: the user switches a row on, so status is 1, the "on" toast shows,
                    // the position is added, and is_monitoring is set to 1 for this sitesId.
                    int status = isChecked ? 1 : 0;
                    if (isChecked) {
                        Toast.makeText(mContext, mContext.getString(R.string.Monitoring_on), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.Monitoring_off), Toast.LENGTH_SHORT).show();
                    }

                    // The tag was stored as a boxed Integer when the row was bound, so this cast
                    // unboxes it back to the cursor position.
                    int position = (int) buttonView.getTag();

                    if (isChecked) {
                        if (!mSelectedItemsPositions.contains(position)) {
                            mSelectedItemsPositions.add(position);
                        }
                    } else {
                        mSelectedItemsPositions.remove(Integer.valueOf(position));
                    }

                    // The database is written in both directions, with 0 when the switch is turned
                    // off, so the stored flag follows the switch.
                    mServerMonitorPlus.mDateBaseAdapter.updateSite(sitesId, new String[]{"is_monitoring"}, new int[]{status});
                }
            }
        });

        // Long press on a list item
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is read when the press happens, not captured at bind time, so it
                // matches the holder's current place in the adapter.
                int position = holder.getAdapterPosition();
                long id = holder.getItemId();

                if (itemLongInterface != null) {
                    itemLongInterface.onLongClick(v, position, id);
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // for the same touch.
                return true;
            }
        });

        // Click on a list item
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                long id = holder.getItemId();

                if (itemInterface != null) {
                    itemInterface.onClick(v, position, id);
                }
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_all_sites_item, parent, false);
        return new MyViewHolder(v);
    }

    /**
     * Holds references to the views of a list item.
     */
     static class MyViewHolder extends RecyclerView.ViewHolder {
        private SwitchMaterial switchStart;
        private ImageView mViewMark;
        private TextView teView;
        private TextView mTextId;
        private TextView name;
        private TextView iAddress;

        private MyViewHolder(View view) {
            super(view);

            mViewMark = view.findViewById(R.id.image_is_server);
            mTextId = view.findViewById(R.id.site_id);
            switchStart = view.findViewById(R.id.switch_start_monitoring);
            teView = view.findViewById(R.id.site_status_codes);
            name = view.findViewById(R.id.site_name);
            iAddress = view.findViewById(R.id.site_iddress);
        }
    }

    /**
     * Check the database site activity and populate the Array list with the right values
     */
    private void setCheckedPosition(Cursor cursor) {

        // Example: three rows whose column 7 holds 0, 1 and 2 give the list [1, 2]. An empty
        // cursor leaves the list empty.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            int value = cursor.getInt(7);
            if (value > 0) {
                mSelectedItemsPositions.add(i);

            }
        }
    }


    public interface ItemLongInterface {
        void onLongClick(View view, int i, long l);
    }

    public interface ItemInterface {
        void onClick(View view, int i, long l);
    }

}
