// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.android.common.math;

public class RadPoint {
    public final double x;
    public final double y;

    public RadPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
