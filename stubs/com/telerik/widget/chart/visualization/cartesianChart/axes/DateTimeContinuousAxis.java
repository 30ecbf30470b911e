// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

import com.telerik.widget.chart.engine.axes.common.TimeInterval;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Keeps range, step and date format without using them to place ticks or format labels.
 */
public class DateTimeContinuousAxis extends CartesianAxis {
    private Calendar minimum;
    private Calendar maximum;
    private TimeInterval majorStepUnit;
    private double majorStep;
    private DateFormat dateTimeFormat;

    public void setMinimum(Calendar minimum) {
        this.minimum = minimum;
    }

    public void setMaximum(Calendar maximum) {
        this.maximum = maximum;
    }

    public Calendar getMaximum() {
        return maximum;
    }

    public void setMajorStepUnit(TimeInterval majorStepUnit) {
        this.majorStepUnit = majorStepUnit;
    }

    public void setMajorStep(double majorStep) {
        this.majorStep = majorStep;
    }

    public void setDateTimeFormat(DateFormat dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }
}
