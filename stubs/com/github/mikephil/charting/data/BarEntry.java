// Stand-in for MPAndroidChart's data.BarEntry (MPAndroidChart is served by no registry reachable here).
package com.github.mikephil.charting.data;

/** One bar. */
public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
