// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

public class LineSeries extends CategoricalSeries {
    private float strokeThickness;

    public void setStrokeThickness(float strokeThickness) {
        this.strokeThickness = strokeThickness;
    }
}
