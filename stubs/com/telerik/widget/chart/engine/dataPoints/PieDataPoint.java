// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.engine.dataPoints;

import com.telerik.android.common.math.RadRect;

public class PieDataPoint extends DataPoint {
    private final double value;
    private final double percent;

    public PieDataPoint(int collectionIndex, RadRect layoutSlot, double value, double percent) {
        super(collectionIndex, layoutSlot);
        this.value = value;
        this.percent = percent;
    }

    public double getValue() {
        return value;
    }

    public double percent() {
        return percent;
    }
}
