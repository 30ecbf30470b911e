package com.telmelio.servermonitorplus.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.widget.CursorAdapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor, after the pattern of CursorAdapter. Item ids are stable and
 * are the rows' _id values, so a holder's getItemId() is the database id of its row.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    private Cursor mCursor;
    private int mRowIdColumn;
    private ChangeObserver mChangeObserver;

    /**
     * With CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER in flags, a content change reported by the
     * cursor calls onContentChanged().
     */
    public RecyclerViewCursorAdapter(Context context, Cursor cursor, int flags) {
        mContext = context;
        if ((flags & CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) != 0) {
            mChangeObserver = new ChangeObserver();
        }
        setHasStableIds(true);
        swapCursor(cursor);
    }

    /**
     * Called when the cursor's content observer reports a change.
     */
    protected abstract void onContentChanged();

    /**
     * Binds the holder to the row the cursor has been moved to.
     */
    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        mCursor.moveToPosition(position);
        onBindViewHolder(holder, mCursor);
    }

    @Override
    public int getItemCount() {
        return mCursor != null ? mCursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (mCursor != null && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mRowIdColumn);
        }
        return RecyclerView.NO_ID;
    }

    /**
     * Puts in a new cursor and closes the old one.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    private Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if (oldCursor != null && mChangeObserver != null) {
            oldCursor.unregisterContentObserver(mChangeObserver);
        }
        mCursor = newCursor;
        if (newCursor != null) {
            if (mChangeObserver != null) {
                newCursor.registerContentObserver(mChangeObserver);
            }
            mRowIdColumn = newCursor.getColumnIndexOrThrow("_id");
        }
        notifyDataSetChanged();
        return oldCursor;
    }

    private class ChangeObserver extends ContentObserver {
        ChangeObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }
}
