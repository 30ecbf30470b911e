// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.annotations.cartesian;

import com.telerik.widget.chart.visualization.cartesianChart.axes.CartesianAxis;

/** A line across the chart at the given value of the axis. */
public class CartesianGridLineAnnotation {
    private final CartesianAxis axis;
    private final Object value;
    private int strokeColor;
    private float strokeWidth;
    private int zIndex;

    public CartesianGridLineAnnotation(CartesianAxis axis, Object value) {
        this.axis = axis;
        this.value = value;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
