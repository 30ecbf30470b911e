// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

import com.telerik.widget.chart.engine.axes.AxisType;

public abstract class NumericalAxis extends CartesianAxis {
    private double minimum;
    private double maximum;
    private AxisType axisType;

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }

    public void setAxisType(AxisType axisType) {
        this.axisType = axisType;
    }
}
