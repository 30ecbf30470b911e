// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

import com.telerik.widget.chart.engine.databinding.DataPointBinding;
import com.telerik.widget.chart.visualization.cartesianChart.series.CartesianSeries;

public abstract class CategoricalSeries extends CartesianSeries {
    private DataPointBinding categoryBinding;

    public void setCategoryBinding(DataPointBinding categoryBinding) {
        this.categoryBinding = categoryBinding;
    }

    public DataPointBinding getCategoryBinding() {
        return categoryBinding;
    }
}
