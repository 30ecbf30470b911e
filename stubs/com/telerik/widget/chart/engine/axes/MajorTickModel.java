// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.engine.axes;

public class MajorTickModel extends AxisTickModel {
    public MajorTickModel(double value) {
        super(value);
    }
}
