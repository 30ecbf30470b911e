// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.pieChart;

import android.content.Context;
import android.widget.FrameLayout;

import com.telerik.widget.palettes.ChartPalette;

import java.util.ArrayList;
import java.util.List;

/** A plain view that keeps its series and palette. */
public class RadPieChartView extends FrameLayout {
    private final List<PieSeries> series = new ArrayList<>();
    private ChartPalette palette = new ChartPalette();

    public RadPieChartView(Context context) {
        super(context);
    }

    public List<PieSeries> getSeries() {
        return series;
    }

    public ChartPalette getPalette() {
        return palette;
    }

    public void setPalette(ChartPalette palette) {
        this.palette = palette;
    }
}
