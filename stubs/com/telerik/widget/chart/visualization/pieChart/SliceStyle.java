// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.pieChart;

public class SliceStyle {
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private int arcColor;
    private float arcWidth;

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setArcColor(int arcColor) {
        this.arcColor = arcColor;
    }

    public void setArcWidth(float arcWidth) {
        this.arcWidth = arcWidth;
    }
}
