// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.behaviors;

public class ChartPanAndZoomBehavior {
    private int zoomMode;
    private int panMode;

    public void setZoomMode(int zoomMode) {
        this.zoomMode = zoomMode;
    }

    public void setPanMode(int panMode) {
        this.panMode = panMode;
    }
}
