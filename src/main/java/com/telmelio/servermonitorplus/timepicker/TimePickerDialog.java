/*
 * Wraps a TimePicker in an AlertDialog. The constructor sets the picker's view mode and starting
 * values before handing it to setView. OK reads the three wheels back through the picker's
 * getters.
 */
package com.telmelio.servermonitorplus.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog holding a TimePicker (hours, minutes and seconds). OK hands the picked values to the
 * listener; cancel just closes it.
 */
public class TimePickerDialog extends AlertDialog {

    /**
     * Receives the time picked when OK is pressed.
     */
    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hour, int minute, int second);
    }

    public TimePickerDialog(Context context, final OnTimeSetListener callBack, int hour,
                            int minute, int second, boolean is24HourView) {
        super(context);
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(is24HourView);
        // Each value must lie within its wheel's range (hour 0..23, minute and second 0..59).
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setCurrentSecond(second);
        setView(timePicker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Commits a value still being typed into a wheel's text field, so the
                        // getters below return it.
                        timePicker.clearFocus();
                        callBack.onTimeSet(timePicker, timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute(), timePicker.getCurrentSecond());
                    }
                });
        // The cast chooses the OnClickListener overload of setButton, since a bare null would
        // match the Message overload too. With no listener, the button only closes the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (OnClickListener) null);
    }
}
