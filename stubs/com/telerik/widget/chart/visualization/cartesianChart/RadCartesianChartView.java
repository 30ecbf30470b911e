// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.cartesianChart;

import android.content.Context;
import android.widget.FrameLayout;

import com.telerik.android.common.math.RadPoint;
import com.telerik.widget.chart.visualization.annotations.cartesian.CartesianGridLineAnnotation;
import com.telerik.widget.chart.visualization.behaviors.ChartPanAndZoomBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CartesianAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.CartesianSeries;
import com.telerik.widget.palettes.ChartPalette;

import java.util.ArrayList;
import java.util.List;

/** A plain view that keeps its series, axes, grid, palette, behaviours, annotations, zoom and pan. */
public class RadCartesianChartView extends FrameLayout {
    /**
     * Keeps its series, behaviours, annotations, axes, grid, zoom and pan in plain fields and
     * lists; adding to the returned lists only changes the lists, and nothing is laid out or drawn
     * from them.
     */
    private final List<CartesianSeries> series = new ArrayList<>();
    private final List<ChartPanAndZoomBehavior> behaviors = new ArrayList<>();
    private final List<CartesianGridLineAnnotation> annotations = new ArrayList<>();
    private ChartPalette palette = new ChartPalette();
    private CartesianAxis horizontalAxis;
    private CartesianAxis verticalAxis;
    private CartesianChartGrid grid;
    private double zoomWidth = 1;
    private double zoomHeight = 1;
    private double panOffsetX;
    private double panOffsetY;

    public RadCartesianChartView(Context context) {
        super(context);
    }

    public List<CartesianSeries> getSeries() {
        return series;
    }

    public List<ChartPanAndZoomBehavior> getBehaviors() {
        return behaviors;
    }

    public List<CartesianGridLineAnnotation> getAnnotations() {
        return annotations;
    }

    public ChartPalette getPalette() {
        return palette;
    }

    public void setPalette(ChartPalette palette) {
        this.palette = palette;
    }

    public void setHorizontalAxis(CartesianAxis horizontalAxis) {
        this.horizontalAxis = horizontalAxis;
    }

    public CartesianAxis getHorizontalAxis() {
        return horizontalAxis;
    }

    public void setVerticalAxis(CartesianAxis verticalAxis) {
        this.verticalAxis = verticalAxis;
    }

    public CartesianAxis getVerticalAxis() {
        return verticalAxis;
    }

    public void setGrid(CartesianChartGrid grid) {
        this.grid = grid;
    }

    public void setZoom(double width, double height) {
        zoomWidth = width;
        zoomHeight = height;
    }

    public double getZoomWidth() {
        return zoomWidth;
    }

    public void setPanOffset(double x, double y) {
        panOffsetX = x;
        panOffsetY = y;
    }

    public void setPanOffset(RadPoint offset) {
        setPanOffset(offset.x, offset.y);
    }
}
