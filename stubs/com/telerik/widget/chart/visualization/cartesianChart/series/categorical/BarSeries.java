// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

import com.telerik.widget.chart.visualization.cartesianChart.series.pointrenderers.BarPointRenderer;

public class BarSeries extends CategoricalSeries {
    private double maxBarWidth;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private int labelFillColor;
    private String labelFormat;
    private boolean areBarsRounded;
    private float roundBarsRadius;
    private BarPointRenderer dataPointRenderer;

    public void setMaxBarWidth(double maxBarWidth) {
        this.maxBarWidth = maxBarWidth;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * This stub has no setter for this field, so it always returns 0.
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setLabelFillColor(int labelFillColor) {
        this.labelFillColor = labelFillColor;
    }

    public void setLabelFormat(String labelFormat) {
        this.labelFormat = labelFormat;
    }

    /**
     * With no setter here, this is always false and the radius below is always 0.
     */
    public boolean getAreBarsRounded() {
        return areBarsRounded;
    }

    public float getRoundBarsRadius() {
        return roundBarsRadius;
    }

    public void setDataPointRenderer(BarPointRenderer dataPointRenderer) {
        this.dataPointRenderer = dataPointRenderer;
    }
}
