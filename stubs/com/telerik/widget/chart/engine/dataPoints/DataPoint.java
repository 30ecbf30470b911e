// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.engine.dataPoints;

import com.telerik.android.common.math.RadRect;

public class DataPoint {
    private final int collectionIndex;
    private final RadRect layoutSlot;

    public DataPoint(int collectionIndex, RadRect layoutSlot) {
        this.collectionIndex = collectionIndex;
        this.layoutSlot = layoutSlot;
    }

    public int collectionIndex() {
        return collectionIndex;
    }

    public RadRect getLayoutSlot() {
        return layoutSlot;
    }
}
