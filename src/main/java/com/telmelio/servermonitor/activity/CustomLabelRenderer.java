package com.telmelio.servermonitor.activity;

import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.engine.dataPoints.PieDataPoint;
import com.telerik.widget.chart.visualization.pieChart.PieSeries;
import com.telerik.widget.chart.visualization.pieChart.PieSeriesLabelRenderer;

import java.text.DecimalFormat;

/**
 * Custom label renderer.
 */
public class CustomLabelRenderer extends PieSeriesLabelRenderer {
    /**
     * Initializes a new instance of the CustomLabelRenderer class.
     * 
     * @param owner
     *            The pie series associated with the label renderer.
     */
    public CustomLabelRenderer(PieSeries owner) {
        super(owner);
    }

    /**
     * The label shows the slice's percentage with one decimal place instead of the default text.
     */
    @Override
    protected String getLabelText(DataPoint dataPoint) {
        PieDataPoint piepoint = (PieDataPoint) dataPoint;
        double pieValue = piepoint.percent();
        // Values above zero use "#.0", so 12.345 shows "12.3%" and 0.5 shows ".5%". Zero or
        // negative values show "0%".
        return pieValue > 0 ? new DecimalFormat("#.0").format(pieValue) + "%" : "0%";
    }
}
