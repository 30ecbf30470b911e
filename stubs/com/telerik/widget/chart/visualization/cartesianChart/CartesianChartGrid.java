// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.cartesianChart;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores grid line and stripe settings in fields that nothing here reads, so no grid lines or
 * stripes appear.
 */
public class CartesianChartGrid {
    private int majorYLinesRenderMode;
    private float lineThickness;
    private int lineColor;
    private int majorLinesVisibility;
    private int zIndex;
    private final List<Paint> yStripeBrushes = new ArrayList<>();

    public void setMajorYLinesRenderMode(int majorYLinesRenderMode) {
        this.majorYLinesRenderMode = majorYLinesRenderMode;
    }

    public void setLineThickness(float lineThickness) {
        this.lineThickness = lineThickness;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setMajorLinesVisibility(int majorLinesVisibility) {
        this.majorLinesVisibility = majorLinesVisibility;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public List<Paint> getYStripeBrushes() {
        return yStripeBrushes;
    }
}
