// Stand-in for MPAndroidChart's highlight.Highlight (MPAndroidChart is served by no registry reachable here).
package com.github.mikephil.charting.highlight;

/** A highlighted value: its x (for a pie, the slice index), y and data-set index. */
public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
