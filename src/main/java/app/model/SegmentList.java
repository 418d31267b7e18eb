/*
 * Collects Segment entries, each with a type, a mode and parallel x and y coordinate arrays of
 * length size. addSegment builds a segment and copies the first size values from the caller's
 * arrays, which must hold at least that many. resetState moves state from 1 back to 0 and leaves
 * any other value.
 */
package app.model;

import java.util.ArrayList;

public class SegmentList {
    public int state = 0;
    public int count = 0;
    public ArrayList<SegmentList.Segment> segments;

    public SegmentList() {
        this.segments = new ArrayList();
    }

    public void resetState() {
        if (this.state == 1) {
            this.state = 0;
        }

    }

    public void addSegment(int type, int mode, int size, int[] xValues, int[] yValues) {
        SegmentList.Segment segment = new SegmentList.Segment(size);
        segment.type = type;
        segment.mode = mode;

        for (int i = 0; i < size; ++i) {
            segment.xValues[i] = xValues[i];
            segment.yValues[i] = yValues[i];
        }

        this.segments.add(segment);
    }

    /**
     * An inner class, so each Segment is tied to the SegmentList that created it; the constructor
     * allocates both arrays at the given size.
     */
    public class Segment {
        int size = 0;
        int type = 0;
        int mode = 0;
        int[] xValues = null;
        int[] yValues = null;

        Segment(int size) {
            this.size = size;
            this.xValues = new int[size];
            this.yValues = new int[size];
        }

        public int getType() {
            return this.mode;
        }

        public int getMode() {
            return this.size;
        }

        public int getSize() {
            return this.type;
        }

        public int[] getYValues() {
            return this.yValues;
        }

        public int[] getXValues() {
            return this.xValues;
        }
    }
}
