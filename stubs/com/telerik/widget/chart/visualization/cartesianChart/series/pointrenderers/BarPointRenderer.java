// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.cartesianChart.series.pointrenderers;

import android.graphics.Canvas;

import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;

public class BarPointRenderer {
    private final BarSeries series;

    public BarPointRenderer(BarSeries series) {
        this.series = series;
    }

    public BarSeries getSeries() {
        return series;
    }

    /** Draws one bar; the stand-in never draws, subclasses may. */
    protected void renderPointCore(Canvas canvas, DataPoint point) {
    }
}
