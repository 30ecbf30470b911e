/*
 * Labels pie slices with their percentage, written to one decimal place with a percent sign.
 */
package com.telmelio.servermonitorplus.activity;

import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.engine.dataPoints.PieDataPoint;
import com.telerik.widget.chart.visualization.pieChart.PieSeries;
import com.telerik.widget.chart.visualization.pieChart.PieSeriesLabelRenderer;

import java.text.DecimalFormat;

public class CustomLabelRenderer extends PieSeriesLabelRenderer {
	
    public CustomLabelRenderer(PieSeries series) {
        super(series);
    }

    @Override
    protected String getLabelText(DataPoint dataPoint) {
        PieDataPoint point = (PieDataPoint)dataPoint;
        double percent = point.percent();
        
        // Positive values get one decimal, so 12.34 gives "12.3%" and 0.01 gives "0.0%"; zero or
        // anything below it shows "0%".
        if(percent > 0.00){
        	DecimalFormat decimalFormat=new DecimalFormat("0.0");
        	String p=decimalFormat.format(percent)+ "%" ;
        	return p;
        }
        else
        	return "0%";
        
    }
}
