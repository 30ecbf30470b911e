// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.palettes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Entries per family ("Bar", "Pie", ...) and index, made on first request. */
public class ChartPalette {
    private final Map<String, List<PaletteEntry>> families = new HashMap<>();

    public PaletteEntry getEntry(String family) {
        return getEntry(family, 0);
    }

    public PaletteEntry getEntry(String family, int index) {
        List<PaletteEntry> entries = families.computeIfAbsent(family, key -> new ArrayList<>());
        while (entries.size() <= index) {
            entries.add(new PaletteEntry());
        }
        return entries.get(index);
    }

    @Override
    public ChartPalette clone() {
        ChartPalette copy = new ChartPalette();
        for (Map.Entry<String, List<PaletteEntry>> family : families.entrySet()) {
            for (int i = 0; i < family.getValue().size(); i++) {
                PaletteEntry entry = family.getValue().get(i);
                PaletteEntry entryCopy = copy.getEntry(family.getKey(), i);
                entryCopy.setFill(entry.getFill());
                entryCopy.setStroke(entry.getStroke());
            }
        }
        return copy;
    }
}
