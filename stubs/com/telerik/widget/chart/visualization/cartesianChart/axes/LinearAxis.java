// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

public class LinearAxis extends NumericalAxis {
    private double majorStep;

    public void setMajorStep(double majorStep) {
        this.majorStep = majorStep;
    }
}
