/*
 * Feeds a grid RecyclerView with monitored sites grouped under header rows, showing items in one
 * of three layouts chosen by viewMode. getItemViewType marks a row as a header when its isTitle
 * matches is_group_title. onCreateViewHolder pairs that type with viewMode to inflate a layout and
 * a ViewHolder subclass. onBindViewHolder then fills the header text, or the site's icon, name,
 * id, status, colors and text sizes. Taps and long presses on items go to listeners set on the
 * adapter, and a header's settings icon opens PrioritySettings with a priority number.
 */
package com.telmelio.servermonitorplus.provider;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.activity.PrioritySettings;
import com.telmelio.servermonitorplus.util.PublicFunction;

import java.util.List;

/**
 * Holds the row list, the grid column count and the view mode, all fixed at construction. Every
 * holder it creates shares the two listener fields declared further down, and reads them at tap
 * time.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    /**
     * Returned by getItemViewType for header rows; onCreateViewHolder and the bind path both
     * branch on it alongside viewMode.
     */
    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * Stored as passed, not copied, so the adapter reads the caller's list. getItemCount,
     * getItemViewType, the span lookup and binding all index into it by adapter position.
     */
    List<StatusResult> mMonitoringData;
    private Context mContext;
    /**
     * Picks the item layout: 0 is the normal layout (HolderTwo), 1 the smallest (HolderFour, icon
     * and name only), 2 the smaller (HolderThree). Headers use the same layout in every mode.
     */
    private int viewMode;
    /**
     * Set in onCreateViewHolder from mContext on each call rather than in the constructor.
     */
    private LayoutInflater mInflater;

    /**
     * Span count the lookup in onAttachedToRecyclerView gives to wide rows; with ColumnNum 3 on a
     * 3-column grid, a header fills one whole line.
     */
    int ColumnNum;

    public RecyclerViewAdapter(Context context, List<StatusResult> status, int columnNum, int viewMode) {
        this.mContext = context;
        this.mMonitoringData = status;
        this.ColumnNum = columnNum;
        this.viewMode = viewMode;
    }

    @Override
    public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mInflater = LayoutInflater.from(mContext);
        RecyclerViewAdapter.ViewHolder holder = null;
        // The view type decides header or item, and viewMode decides which item layout. The three
        // blocks are separate ifs, but viewMode holds one value, so at most one block runs.
        if (viewMode == 0) {
            if (viewType == VIEW_TYPE_TITLE) {
                holder = new HolderOne(mInflater.inflate(R.layout.group_header_item, parent, false));
            } else if (viewType == VIEW_TYPE_ITEM) {
                holder = new HolderTwo(mInflater.inflate(R.layout.gridview_normal_monitoring_item, parent, false));
            }
        }
        if (viewMode == 1) {
            switch (viewType) {
                case VIEW_TYPE_ITEM:
                    holder = new HolderFour(mInflater.inflate(R.layout.gridview_smallest_monitoring_item, parent, false));
                    break;
                case VIEW_TYPE_TITLE:
                    holder = new HolderOne(mInflater.inflate(R.layout.group_header_item, parent, false));
                    break;
                default:
                    break;
            }
        }
        if (viewMode == 2) {
            switch (viewType) {
                case VIEW_TYPE_ITEM:
                    holder = new HolderThree(mInflater.inflate(R.layout.gridview_smaller_monitoring_item, parent, false));
                    break;
                case VIEW_TYPE_TITLE:
                    holder = new HolderOne(mInflater.inflate(R.layout.group_header_item, parent, false));
                    break;
                default:
                    break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapter.ViewHolder holder, int position, List<Object> payloads) {
        // Payloads are not used: both branches run the full bind, so a partial change notification
        // redraws the row entirely.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapter.ViewHolder holder, int position) {

        // The second test in the condition below repeats getItemViewType's own comparison, so a
        // row that passes is paired with a HolderOne whose mTitle is set.
        final StatusResult status_Data = mMonitoringData.get(position);
        if (mContext.getString(R.string.is_group_title).equals(status_Data.getIsTitle()) && getItemViewType(position) == VIEW_TYPE_TITLE) {
            holder.mTitle.setText(status_Data.getTitleInfo());
            Log.d("title", "" + holder.mTitle.getText());
        } else {
            // Each mode block touches only the fields its own holder subclass fills; the other
            // layouts' fields stay null in that holder. Changing a mode's layout therefore means
            // changing its holder and its block together.
            if (viewMode == 0) {
                // getSiteType is called with equals, so it must not be null here; any value other
                // than these two sets no icon in this bind.
                if (status_Data.getSiteType().equals("server")) {
                    holder.mImageMark.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_server));
                } else if (status_Data.getSiteType().equals("website")) {
                    holder.mImageMark.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_website));
                }
                holder.mStatusText.setText(status_Data.getStatusString());
                holder.mSiteIdText.setText(status_Data.getSiteId());
                holder.siteNameTextView.setText(status_Data.getSiteName());

                // The background rules run in order. An unknown status comes first. A status
                // containing "OK" or "open" is running, and it turns deep orange when isNormal is
                // "warning". An isNormal of "false" is checked last, so the down colors win over
                // both.
                if (mContext.getString(R.string.unknown).equals(status_Data.getStatusString())) {
                    holder.mLayoutGridviewItem.setBackgroundResource(R.color.siteUnknowBackground);
                } else if (status_Data.getStatusString().contains("OK") || status_Data.getStatusString().contains("open")) {
                    holder.mLayoutGridviewItem.setBackgroundResource(R.color.siteRunningBackground);
                    if (status_Data.isNormal().equals("warning")) {
                        holder.mLayoutGridviewItem.setBackgroundResource(R.color.deepOrange);
                    }
                    holder.siteNameTextView.setTextColor(mContext.getResources().getColor(R.color.siteRunningNameTextColor));
                    holder.mStatusText.setTextColor(mContext.getResources().getColor(R.color.siteRunningStatusTextColor));
                }

                // The constant is on the left of equals, so a null isNormal() does not throw here.
                // The "warning" check above calls equals on isNormal() itself.
                if ("false".equals(status_Data.isNormal())) {
                    holder.mLayoutGridviewItem.setBackgroundResource(R.color.siteDownBackground);
                    holder.siteNameTextView.setTextColor(mContext.getResources().getColor(R.color.siteDownNameTextColor));
                    holder.mStatusText.setTextColor(mContext.getResources().getColor(R.color.siteDownStatusTextColor));
                }

                // Both sizes are first set from the status_text_small dimension; on tablets the
                // next block replaces them with 14.
                holder.mStatusText.setTextSize(mContext.getResources().getDimension(R.dimen.status_text_small));
                holder.mSiteIdText.setTextSize(mContext.getResources().getDimension(R.dimen.status_text_small));

                // On tablets the status text gets a top padding of half the value getXdpi returns,
                // for example 320 gives 160, plus fixed smaller text sizes.
                if (PublicFunction.isTablet(mContext)) {
                    int xdpi = PublicFunction.getXdpi(mContext);
                    holder.mStatusText.setPadding(0, (xdpi / 2), 0, 0);
                    holder.mStatusText.setTextSize(14);
                    holder.mSiteIdText.setTextSize(14);
                    // Name size steps down with the length of the text just set. On a tablet, 10
                    // or fewer characters give 32, 11 to 13 give 26, and 14 or more give 22, so a
                    // 12-character name gets 26.
                    if (holder.siteNameTextView.length() > 10 && holder.siteNameTextView.length() < 14) {
                        holder.siteNameTextView.setTextSize(26);
                    } else if (holder.siteNameTextView.length() > 13) {
                        holder.siteNameTextView.setTextSize(22);
                    } else {
                        holder.siteNameTextView.setTextSize(32);
                    }
                } else {
                    // Same steps for phones with smaller sizes: 26 up to 10 characters, 20 for 11
                    // to 13, and 16 from 14 on, so a 20-character name gets 16.
                    if (holder.siteNameTextView.length() > 10 && holder.siteNameTextView.length() < 14) {
                        holder.siteNameTextView.setTextSize(20);
                    } else if (holder.siteNameTextView.length() > 13) {
                        holder.siteNameTextView.setTextSize(16);
                    } else {
                        holder.siteNameTextView.setTextSize(26);
                    }
                }
                // These color calls run after the status rules above, so the name and status text
                // colors drawn are the running colors unless the site is down.
                if (!"false".equals(status_Data.isNormal())) {
                    holder.siteNameTextView.setTextColor(mContext.getResources().getColor(R.color.siteRunningNameTextColor));
                    holder.mStatusText.setTextColor(mContext.getResources().getColor(R.color.siteRunningStatusTextColor));
                }
            }
            // The smallest layout has no status or id text, so only the icon, the name, the
            // background and the name color are set.
            if (viewMode == 1) {
                if (status_Data.getSiteType().equals("server")) {
                    holder.mImageMark2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_server));
                } else if (status_Data.getSiteType().equals("website")) {
                    holder.mImageMark2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_website));
                }
                holder.siteNameTextView2.setText(status_Data.getSiteName());
                // Same order of rules as mode 0. A status "Host OK" with isNormal "warning" ends
                // deep orange, while any status with isNormal "false" ends on the down background.
                if (mContext.getString(R.string.unknown).equals(status_Data.getStatusString())) {
                    holder.mLayoutGridviewItem2.setBackgroundResource(R.color.siteUnknowBackground);
                } else if (status_Data.getStatusString().contains("OK") || status_Data.getStatusString().contains("open")) {
                    holder.mLayoutGridviewItem2.setBackgroundResource(R.color.siteRunningBackground);
                    if (status_Data.isNormal().equals("warning")) {
                        holder.mLayoutGridviewItem2.setBackgroundResource(R.color.deepOrange);
                    }
                    holder.siteNameTextView2.setTextColor(mContext.getResources().getColor(R.color.siteRunningNameTextColor));
                }

                if ("false".equals(status_Data.isNormal())) {
                    holder.mLayoutGridviewItem2.setBackgroundResource(R.color.siteDownBackground);
                    holder.siteNameTextView2.setTextColor(mContext.getResources().getColor(R.color.siteDownNameTextColor));
                }

                // Name size uses the same length steps as mode 0 (tablet 32/26/22, phone
                // 26/20/16), without the status padding or the fixed status sizes.
                if (PublicFunction.isTablet(mContext)) {
                    int xdpi = PublicFunction.getXdpi(mContext);
                    if (holder.siteNameTextView2.length() > 10 && holder.siteNameTextView2.length() < 14) {
                        holder.siteNameTextView2.setTextSize(26);
                    } else if (holder.siteNameTextView2.length() > 13) {
                        holder.siteNameTextView2.setTextSize(22);
                    } else {
                        holder.siteNameTextView2.setTextSize(32);
                    }
                } else {
                    if (holder.siteNameTextView2.length() > 10 && holder.siteNameTextView2.length() < 14) {
                        holder.siteNameTextView2.setTextSize(20);
                    } else if (holder.siteNameTextView2.length() > 13) {
                        holder.siteNameTextView2.setTextSize(16);
                    } else {
                        holder.siteNameTextView2.setTextSize(26);
                    }
                }
                // As in mode 0, this runs after the status rules, so the name text ends in the
                // running color unless the site is down.
                if (!"false".equals(status_Data.isNormal())) {
                    holder.siteNameTextView2.setTextColor(mContext.getResources().getColor(R.color.siteRunningNameTextColor));
                }
            }
            // The smaller layout shows the same data as mode 0 (icon, status, id and name) through
            // the fields HolderThree fills, and follows the same color and size rules.
            if (viewMode == 2) {
                if (status_Data.getSiteType().equals("server")) {
                    holder.mImageMark1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_server));
                } else if (status_Data.getSiteType().equals("website")) {
                    holder.mImageMark1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_website));
                }
                holder.mStatusText1.setText(status_Data.getStatusString());
                holder.mSiteIdText1.setText(status_Data.getSiteId());
                holder.siteNameTextView1.setText(status_Data.getSiteName());

                // An unknown status sets only the background; the name and status text colors then
                // come from the block at the end of this branch.
                if (mContext.getString(R.string.unknown).equals(status_Data.getStatusString())) {
                    holder.mLayoutGridviewItem1.setBackgroundResource(R.color.siteUnknowBackground);
                } else if (status_Data.getStatusString().contains("OK") || status_Data.getStatusString().contains("open")) {
                    holder.mLayoutGridviewItem1.setBackgroundResource(R.color.siteRunningBackground);
                    if (status_Data.isNormal().equals("warning")) {
                        holder.mLayoutGridviewItem1.setBackgroundResource(R.color.deepOrange);
                    }
                    holder.siteNameTextView1.setTextColor(mContext.getResources().getColor(R.color.siteRunningNameTextColor));
                    holder.mStatusText1.setTextColor(mContext.getResources().getColor(R.color.siteRunningStatusTextColor));
                }

                if ("false".equals(status_Data.isNormal())) {
                    holder.mLayoutGridviewItem1.setBackgroundResource(R.color.siteDownBackground);
                    holder.siteNameTextView1.setTextColor(mContext.getResources().getColor(R.color.siteDownNameTextColor));
                    holder.mStatusText1.setTextColor(mContext.getResources().getColor(R.color.siteDownStatusTextColor));
                }

                // Unlike mode 0, status_text_small sizes are never applied here, so on phones the
                // status and id keep the sizes their layout gives them.
                if (PublicFunction.isTablet(mContext)) {
                    int xdpi = PublicFunction.getXdpi(mContext);
                    holder.mStatusText1.setPadding(0, (xdpi / 2), 0, 0);
                    holder.mStatusText1.setTextSize(14);
                    holder.mSiteIdText1.setTextSize(14);
                    if (holder.siteNameTextView1.length() > 10 && holder.siteNameTextView1.length() < 14) {
                        holder.siteNameTextView1.setTextSize(26);
                    } else if (holder.siteNameTextView1.length() > 13) {
                        holder.siteNameTextView1.setTextSize(22);
                    } else {
                        holder.siteNameTextView1.setTextSize(32);
                    }
                } else {
                    if (holder.siteNameTextView1.length() > 10 && holder.siteNameTextView1.length() < 14) {
                        holder.siteNameTextView1.setTextSize(20);
                    } else if (holder.siteNameTextView1.length() > 13) {
                        holder.siteNameTextView1.setTextSize(16);
                    } else {
                        holder.siteNameTextView1.setTextSize(26);
                    }
                }
                // Runs after the status rules, so these text colors are the running colors unless the site is down.
                if (!"false".equals(status_Data.isNormal())) {
                    holder.siteNameTextView1.setTextColor(mContext.getResources().getColor(R.color.siteRunningNameTextColor));
                    holder.mStatusText1.setTextColor(mContext.getResources().getColor(R.color.siteRunningStatusTextColor));
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a header only when isTitle equals the is_group_title string exactly; a null
        // isTitle counts as an item.
        if (mContext.getString(R.string.is_group_title).equals(mMonitoringData.get(position).getIsTitle())) {//The title will have this value for is_group_title
            return VIEW_TYPE_TITLE;
        }
        // else return a layout for a normal item view
        return VIEW_TYPE_ITEM;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        // Needs a GridLayoutManager already set on the RecyclerView when the adapter is attached;
        // any other manager fails this cast.
        final GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Only rows whose isTitle equals not_group_title take one column; every other row,
            // headers included, takes ColumnNum columns. With ColumnNum 3, a header followed by
            // two items fills two lines.
            @Override
            public int getSpanSize(int position) {
                //for each header make its spanCount = NUM_COLUMNS effectively making each header take the full width of the screen
                return mContext.getString(R.string.not_group_title).equals(mMonitoringData.get(position).getIsTitle()) ? 1 : ColumnNum;
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Defers to the base adapter, so rows get RecyclerView.NO_ID rather than stable ids.
        return super.getItemId(position);
    }

    // decoupling from adapter
    private OnItemClickListener listener;
    /**
     * Both listeners are read when a tap happens, not when a holder is built, so setting or
     * replacing them later affects holders already on screen. A null listener means the tap is
     * ignored.
     */
    private OnItemLongClickListener longListener;

    /**
     * Receives the tapped item's root view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Receives the item's root view and its adapter position on a long press.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longListener) {
        this.longListener = longListener;
    }

    // return the size of your itemsInput (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts headers and items alike, since both live in the one list.
        return mMonitoringData.size();
    }

    /**
     * One holder type with fields for the header and all three item layouts. Each subclass fills
     * only its own fields and leaves the rest null, which is why binding checks viewMode before
     * using any of them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageMark;
        public ImageView mImageMark1;
        public ImageView mImageMark2;
        public TextView mSiteIdText;
        public TextView mStatusText;
        public TextView siteNameTextView;
        public RelativeLayout mLayoutGridviewItem;
        public LinearLayout mLayoutGridviewItem1;
        public LinearLayout mLayoutGridviewItem2;
        public TextView siteNameTextView1;
        public TextView siteNameTextView2;
        public TextView mStatusText1;
        public TextView mSiteIdText1;
        public TextView mTitle;
        public ImageView mImagePrioritySettings;

        public ViewHolder(final View viewHolder) {
            super(viewHolder);
        }
    }

    /**
     * Header holder; its settings icon opens PrioritySettings with a priority_type number matched
     * from the header text.
     */
    public class HolderOne extends ViewHolder {
        public HolderOne(View viewHolder) {
            super(viewHolder);
            mTitle = viewHolder.findViewById(R.id.tv_group_title);
            mImagePrioritySettings = viewHolder.findViewById(R.id.image_priority_settings);
            mImagePrioritySettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read at click time, so it is whatever title this holder last
                    // bound, even after recycling.
                    String priorityType = mTitle.getText().toString();
                    Intent intent = new Intent(mContext, PrioritySettings.class);
                    // High maps to 3, normal to 2 and low to 1; a title matching none of them
                    // starts the activity with no priority_type extra.
                    if (mContext.getString(R.string.capital_high_priority).equals(priorityType)) {
                        intent.putExtra("priority_type", 3);
                    } else if (mContext.getString(R.string.capital_normal_priority).equals(priorityType)) {
                        intent.putExtra("priority_type", 2);
                    } else if (mContext.getString(R.string.capital_low_priority).equals(priorityType)) {
                        intent.putExtra("priority_type", 1);
                    }
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Item holder for the mode 0 normal layout, with icon, id, status, name and background views.
     */
    public class HolderTwo extends ViewHolder {
        public HolderTwo(final View viewHolder) {
            super(viewHolder);
            mImageMark = viewHolder.findViewById(R.id.gridview_site_mark);
            mSiteIdText = viewHolder.findViewById(R.id.gridview_site_id);
            mStatusText = viewHolder.findViewById(R.id.gridview_status);
            siteNameTextView = viewHolder.findViewById(R.id.gridview_site_name);
            mLayoutGridviewItem = viewHolder.findViewById(R.id.layout_gridview_item);
            viewHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition gives NO_POSITION while the row is being removed or
                        // before layout catches up; such taps are dropped rather than passed on
                        // with a stale index.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(v, position);
                        }
                    }
                }
            });
            viewHolder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // viewHolder is the same root view this listener is set on, so this
                            // passes the same view that onItemClick receives.
                            longListener.onItemLongClick(viewHolder, position);
                        }
                        // With a listener set, the long press is consumed even when the position
                        // is unknown. Returning false without one lets the press go on to the
                        // click listener when released.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Item holder for the mode 2 smaller layout; its tap and long-press handling matches
     * HolderTwo.
     */
    public class HolderThree extends ViewHolder {
        public HolderThree(final View viewHolder) {
            super(viewHolder);
            mImageMark1 = viewHolder.findViewById(R.id.gridview_site_mark1);
            mSiteIdText1 = viewHolder.findViewById(R.id.gridview_site_id1);
            mStatusText1 = viewHolder.findViewById(R.id.gridview_status1);
            siteNameTextView1 = viewHolder.findViewById(R.id.gridview_site_name1);
            mLayoutGridviewItem1 = viewHolder.findViewById(R.id.layout_gridview_item1);
            viewHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(v, position);
                        }
                    }
                }
            });
            viewHolder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            longListener.onItemLongClick(viewHolder, position);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Item holder for the mode 1 smallest layout, holding only the icon, name and background
     * views; taps work as in HolderTwo.
     */
    public class HolderFour extends ViewHolder {

        public HolderFour(final View viewHolder) {
            super(viewHolder);
            mImageMark2 = viewHolder.findViewById(R.id.gridview_site_mark2);
            siteNameTextView2 = viewHolder.findViewById(R.id.gridview_site_name2);
            mLayoutGridviewItem2 = viewHolder.findViewById(R.id.layout_gridview_item2);
            viewHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(v, position);
                        }
                    }
                }
            });
            viewHolder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            longListener.onItemLongClick(viewHolder, position);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
