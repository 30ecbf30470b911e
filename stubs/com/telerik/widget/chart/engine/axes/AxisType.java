// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.engine.axes;

public enum AxisType {
    FIRST
}
