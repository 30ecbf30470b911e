// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

import com.telerik.android.common.Function;
import com.telerik.widget.chart.engine.axes.AxisLabelLayoutMode;
import com.telerik.widget.chart.engine.axes.common.AxisLabelFitMode;

/**
 * Keeps label settings in fields; the converter, format, interval and rotation are never applied
 * to any label, since this stub makes no labels.
 */
public abstract class CartesianAxis {
    private Function<Object, String> labelValueToStringConverter;
    private String labelFormat;
    private int labelTextColor;
    private int labelInterval = 1;
    private boolean showLabels = true;
    private boolean showLine;
    private AxisLabelLayoutMode labelLayoutMode;
    private AxisLabelFitMode labelFitMode;
    private float labelRotationAngle;

    public void setLabelValueToStringConverter(Function<Object, String> converter) {
        this.labelValueToStringConverter = converter;
    }

    public Function<Object, String> getLabelValueToStringConverter() {
        return labelValueToStringConverter;
    }

    public void setLabelFormat(String labelFormat) {
        this.labelFormat = labelFormat;
    }

    public void setLabelTextColor(int labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    public void setLabelInterval(int labelInterval) {
        this.labelInterval = labelInterval;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    public void setLabelLayoutMode(AxisLabelLayoutMode labelLayoutMode) {
        this.labelLayoutMode = labelLayoutMode;
    }

    public void setLabelFitMode(AxisLabelFitMode labelFitMode) {
        this.labelFitMode = labelFitMode;
    }

    public void setLabelRotationAngle(float labelRotationAngle) {
        this.labelRotationAngle = labelRotationAngle;
    }
}
