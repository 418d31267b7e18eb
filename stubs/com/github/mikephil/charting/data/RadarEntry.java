// Stand-in for MPAndroidChart's data.RadarEntry (MPAndroidChart is served by no registry reachable here).
package com.github.mikephil.charting.data;

/** One radar-chart value. */
public class RadarEntry extends Entry {
    public RadarEntry(float value) {
        super(0f, value);
    }

    public float getValue() {
        return getY();
    }
}
