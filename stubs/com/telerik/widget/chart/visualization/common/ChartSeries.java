// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.common;

import com.telerik.widget.chart.engine.databinding.DataPointBinding;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartSeries {
    private final List<Object> data = new ArrayList<>();
    private DataPointBinding valueBinding;
    private boolean showLabels;
    private boolean visibleInLegend;
    private String legendTitle;
    private int zIndex;

    /** Keeps a copy of the items, so the caller may reuse its list. */
    public void setData(Iterable<?> items) {
        data.clear();
        for (Object item : items) {
            data.add(item);
        }
    }

    public List<Object> getData() {
        return data;
    }

    public void setValueBinding(DataPointBinding valueBinding) {
        this.valueBinding = valueBinding;
    }

    public DataPointBinding getValueBinding() {
        return valueBinding;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public void setIsVisibleInLegend(boolean visibleInLegend) {
        this.visibleInLegend = visibleInLegend;
    }

    public void setLegendTitle(String legendTitle) {
        this.legendTitle = legendTitle;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
