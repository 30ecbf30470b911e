// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.pieChart;

import com.telerik.widget.chart.visualization.common.ChartSeries;

import java.util.List;

public class PieSeries extends ChartSeries {
    private PieSeriesLabelRenderer labelRenderer;
    private float labelOffset;
    private List<SliceStyle> sliceStyles;

    public void setLabelRenderer(PieSeriesLabelRenderer labelRenderer) {
        this.labelRenderer = labelRenderer;
    }

    public void setLabelOffset(float labelOffset) {
        this.labelOffset = labelOffset;
    }

    public void setSliceStyles(List<SliceStyle> sliceStyles) {
        this.sliceStyles = sliceStyles;
    }
}
