/*
 * Draws a RadioGroup as one joined segmented control. updateBackground gives the first, middle and
 * last child left, middle and right shapes, or one default shape if there is only one child. Each
 * shape is tinted with the current colours. It runs after inflation and again whenever a
 * setTintColor overload changes those colours. Every child must be a Button whose background
 * drawables are GradientDrawables.
 */
package com.telmelio.servermonitorplus.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.telmelio.servermonitorplus.R;

public class SegmentedRadioGroup extends RadioGroup {
    private int mCheckedTextColor = 0xff000000;
    /**
     * Field initialisers run before the constructor body, so resources, the tint and the one-dp
     * size are ready before inflation completes.
     */
    private Resources resources = getResources();
    private int mTintColor = resources.getColor(R.color.radio_button_selected_color);
    /**
     * Converts 1dp to pixels for the current screen; it is used both as the stroke width and as
     * the overlap margin.
     */
    private int oneDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The children from XML exist by now, so the segment styles can be applied to them.
        super.onFinishInflate();
        updateBackground();

    }

    public void setTintColor(int tintColor) {
        mTintColor = tintColor;
        updateBackground();

    }

    public void setTintColor(int tintColor, int checkedTextColor) {
        mTintColor = tintColor;
        mCheckedTextColor = checkedTextColor;
        updateBackground();

    }

    /**
     * Restyles every child from the current tint and checked text colour. With zero children it
     * does nothing.
     */
    public void updateBackground() {
        final int count = super.getChildCount();
        if (count > 1) {
            View view = getChildAt(0);
            LayoutParams childParams = (LayoutParams) view.getLayoutParams();
            // Copies only the width, height and weight into new params, so any other margins or
            // gravity on the child are replaced.
            LayoutParams params = new LayoutParams(childParams.width, childParams.height, childParams.weight);
            // A right margin of minus one dp makes each segment overlap its neighbour, so the
            // shared border is drawn once instead of twice.
            params.setMargins(0, 0, -oneDP, 0);
            view.setLayoutParams(params);
            updateBackground(getChildAt(0), R.drawable.radio_checked_left, R.drawable.radio_unchecked_left);
            for (int i = 1; i < count - 1; i++) {
                updateBackground(getChildAt(i), R.drawable.radio_checked_middle, R.drawable.radio_unchecked_middle);

                View view1 = getChildAt(i);
                LayoutParams childParams1 = (LayoutParams) view1.getLayoutParams();
                LayoutParams params1 = new LayoutParams(childParams1.width, childParams1.height, childParams1.weight);
                params1.setMargins(0, 0, -oneDP, 0);
                view1.setLayoutParams(params1);
            }
            updateBackground(getChildAt(count - 1), R.drawable.radio_checked_right, R.drawable.radio_unchecked_right);
        } else if (count == 1) {
            updateBackground(getChildAt(0), R.drawable.radio_checked_default, R.drawable.radio_unchecked_default);

        }
    }

    private void updateBackground(View view, int check, int uncheck) {
        // A ColorStateList uses the first matching state, so a pressed button is grey whether or
        // not it is checked.
        final int[][] states = new int[][]{{android.R.attr.state_pressed}, {-android.R.attr.state_pressed, -android.R.attr.state_checked}, {-android.R.attr.state_pressed, android.R.attr.state_checked}};
        int[] colors = new int[]{Color.GRAY, mTintColor, mCheckedTextColor};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        ((Button) view).setTextColor(colorStateList);
        // mutate gives this view its own drawable state, so changing its colour does not affect
        // other views that use the same resource.
        Drawable checked = resources.getDrawable(check).mutate();
        Drawable unchecked = resources.getDrawable(uncheck).mutate();
        ((GradientDrawable) checked).setColor(mTintColor);
        ((GradientDrawable) unchecked).setStroke(oneDP, mTintColor);
        StateListDrawable states1 = new StateListDrawable();
        // An unchecked segment shows only a tinted outline; a checked segment is filled with the
        // tint.
        states1.addState(new int[]{-android.R.attr.state_checked}, unchecked);
        states1.addState(new int[]{android.R.attr.state_checked}, checked);
        view.setBackground(states1);

    }
}
