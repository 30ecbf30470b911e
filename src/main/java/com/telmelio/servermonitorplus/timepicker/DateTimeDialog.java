/*
 * Builds one AlertDialog in the constructor and keeps it in mDialog, so every hideOrShow call
 * shows the same pickers with the values last chosen. The dialog holds a DatePicker above a row of
 * hour and minute wheels, all inside a ScrollView. On OK, the three pickers are read into a fresh
 * Calendar and the resulting Date goes to the listener.
 */
package com.telmelio.servermonitorplus.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog that picks a date (the platform's spinner DatePicker) and a time of day to the minute
 * (hour and minute wheels). OK hands the picked moment to the listener; cancel just closes it.
 */
public class DateTimeDialog {

    /**
     * Receives the picked date and time (seconds set to 0) when OK is pressed.
     */
    public interface MyOnDateSetListener {
        void onDateSet(Date date);
    }

    private final AlertDialog mDialog;

    /**
     * Opens on the current date and time.
     */
    public DateTimeDialog(Context context, MyOnDateSetListener listener) {
        this(context, new Date(), listener);
    }

    public DateTimeDialog(Context context, Date date, final MyOnDateSetListener listener) {
        // The Calendar only splits the given Date into year, month, day, hour and minute, which
        // become the pickers' starting values.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        final DatePicker datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        // No change listener is set, so the date is read only when OK is pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        // The hour wheel runs 0..23 and the minute wheel 0..59, so the Calendar's HOUR_OF_DAY and
        // MINUTE values always fit their ranges.
        final NumberPicker hourPicker = newPicker(context, 23, calendar.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minutePicker = newPicker(context, 59, calendar.get(Calendar.MINUTE));
        LinearLayout timeRow = new LinearLayout(context);
        timeRow.setGravity(Gravity.CENTER);
        timeRow.addView(hourPicker);
        timeRow.addView(minutePicker);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timeRow);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);

        mDialog = new AlertDialog.Builder(context)
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus commits a number still being typed into a picker's text
                        // field, so the getters below see it.
                        datePicker.clearFocus();
                        hourPicker.clearFocus();
                        minutePicker.clearFocus();
                        Calendar picked = Calendar.getInstance();
                        // clear() also wipes the milliseconds that getInstance took from the
                        // current time; for example, 9:05 picked gives exactly 09:05:00.000.
                        picked.clear();
                        // DatePicker months are 0-based, like Calendar's, so getMonth() passes
                        // through unchanged.
                        picked.set(datePicker.getYear(), datePicker.getMonth(),
                                datePicker.getDayOfMonth(), hourPicker.getValue(),
                                minutePicker.getValue(), 0);
                        listener.onDateSet(picked.getTime());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * The value must lie in 0..max. The formatter pads to two digits, so 5 shows as "05".
     */
    private static NumberPicker newPicker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setFormatter(v -> String.format("%02d", v));
        return picker;
    }

    /**
     * Shows the dialog, or closes it when it is showing.
     */
    public void hideOrShow() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        } else {
            mDialog.show();
        }
    }
}
