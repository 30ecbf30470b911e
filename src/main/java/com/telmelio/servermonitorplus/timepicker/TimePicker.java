/*
 * Lays out three NumberPickers from left to right in the order they are added: hour 0..23, minute
 * 0..59, second 0..59. The setters and getters pass values straight to these wheels. The 12-hour
 * view only swaps the hour labels, so getCurrentHour always returns the 24-hour value.
 */
package com.telmelio.servermonitorplus.timepicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Picks hours, minutes and seconds with three wheels side by side. Hours run 0..23; in 12-hour
 * view the same values are labelled 12 AM .. 11 PM.
 */
public class TimePicker extends LinearLayout {

    private final NumberPicker mHourPicker;
    private final NumberPicker mMinutePicker;
    private final NumberPicker mSecondPicker;

    public TimePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mHourPicker = addPicker(context, 23);
        mMinutePicker = addPicker(context, 59);
        mSecondPicker = addPicker(context, 59);
    }

    /**
     * Each call appends the new picker, so the constructor's call order sets the on-screen order.
     */
    private NumberPicker addPicker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(value -> String.format("%02d", value));
        addView(picker);
        return picker;
    }

    public void setIs24HourView(boolean is24HourView) {
        String[] labels = null;
        if (!is24HourView) {
            labels = new String[24];
            for (int hour = 0; hour < 24; hour++) {
                // For example, 0 gives "12 AM", 12 gives "12 PM" and 13 gives "1 PM".
                labels[hour] = (hour % 12 == 0 ? 12 : hour % 12) + (hour < 12 ? " AM" : " PM");
            }
        }
        // Passing null removes the labels, and the formatter's two-digit numbers return.
        mHourPicker.setDisplayedValues(labels);
    }

    public void setCurrentHour(int hour) {
        mHourPicker.setValue(hour);
    }

    public void setCurrentMinute(int minute) {
        mMinutePicker.setValue(minute);
    }

    public void setCurrentSecond(int second) {
        mSecondPicker.setValue(second);
    }

    public int getCurrentHour() {
        return mHourPicker.getValue();
    }

    public int getCurrentMinute() {
        return mMinutePicker.getValue();
    }

    public int getCurrentSecond() {
        return mSecondPicker.getValue();
    }
}
