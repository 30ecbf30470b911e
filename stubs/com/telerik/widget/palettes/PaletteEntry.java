// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.palettes;

public class PaletteEntry {
    private int fill;
    private int stroke;

    public void setFill(int fill) {
        this.fill = fill;
    }

    public int getFill() {
        return fill;
    }

    public void setStroke(int stroke) {
        this.stroke = stroke;
    }

    public int getStroke() {
        return stroke;
    }
}
