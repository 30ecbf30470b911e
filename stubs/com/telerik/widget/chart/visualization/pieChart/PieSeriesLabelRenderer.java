// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.pieChart;

import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.engine.dataPoints.PieDataPoint;

public class PieSeriesLabelRenderer {
    private final PieSeries series;

    public PieSeriesLabelRenderer(PieSeries series) {
        this.series = series;
    }

    /** The text of a slice's label: its value. */
    protected String getLabelText(DataPoint dataPoint) {
        return String.valueOf(((PieDataPoint) dataPoint).getValue());
    }
}
