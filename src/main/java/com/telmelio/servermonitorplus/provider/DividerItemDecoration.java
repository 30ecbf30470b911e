/*
 * Draws a divider drawable between RecyclerView items, using the drawable from the theme's
 * listDivider attribute. The constructor reads that drawable and checks the orientation.
 * getItemOffsets then reserves a gap after each child: below it for vertical lists, to its right
 * for horizontal ones. onDraw paints the drawable into that gap, starting at the child's edge plus
 * its margin. Both paths share mDivider and mOrientation, so the reserved space and the painted
 * size come from the same intrinsic dimension.
 */
package com.telmelio.servermonitorplus.provider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = LinearLayout.HORIZONTAL;
    public static final int VERTICAL_LIST = LinearLayout.VERTICAL;
    /**
     * Single-entry attribute array, so index 0 of the TypedArray is listDivider.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private Drawable mDivider;
    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        // The TypedArray is recycled as soon as the drawable is read; only the Drawable reference
        // is kept in mDivider.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);


    }

    public void setOrientation(int orientation) {
        // Any value other than LinearLayout.HORIZONTAL (0) or VERTICAL (1) is rejected, so onDraw
        // and getItemOffsets only ever see one of the two.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {

        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {

        // The divider spans the parent's width inside its horizontal padding; e.g. width 1080 with
        // 16 px padding on each side gives left 16 and right 1064.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just below the child's bottom margin, inside the strip that getItemOffsets
            // adds under each item.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);

        }


    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // Vertical dividers span the parent's height between its top and bottom padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            // The width of a vertical divider is taken from getIntrinsicWidth, matching
            // what getItemOffsets reserves.
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Only the trailing edge gets an offset, and it is set for every item, the last one
        // included.
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

}
