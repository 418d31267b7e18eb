// Stand-in for MPAndroidChart's data.BubbleEntry (MPAndroidChart is served by no registry reachable here).
package com.github.mikephil.charting.data;

/** One bubble: a position and a size. */
public class BubbleEntry extends Entry {
    private float size;

    public BubbleEntry(float x, float y, float size) {
        super(x, y);
        this.size = size;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }
}
