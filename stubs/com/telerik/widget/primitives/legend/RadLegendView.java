// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.primitives.legend;

import android.content.Context;
import android.widget.FrameLayout;

import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;

/** A plain view that keeps the chart whose series it would list. */
public class RadLegendView extends FrameLayout {
    private RadCartesianChartView legendProvider;

    public RadLegendView(Context context) {
        super(context);
    }

    public void setLegendProvider(RadCartesianChartView legendProvider) {
        this.legendProvider = legendProvider;
    }
}
