/*
 * Collects Tick items in a list along with a start and end pair. reset clears all three under the
 * object's lock, while addItem, setRange and the getters take no lock.
 */
package app.market.model;

import java.util.ArrayList;

public class Accumulator {
    private int start = 0;
    private int end = 0;
    private ArrayList<Tick> items;

    public Accumulator() {
        items = new ArrayList<Tick>();

        reset();
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    /**
     * Returns the live list, so changes by callers show up here.
     */
    public ArrayList<Tick> getItems() {
        return items;
    }

    /**
     * Null items are ignored.
     */
    public void addItem(Tick item) {
        if (null != item) {
            items.add(item);
        }
    }

    public void reset() {
        synchronized (this) {
            start = 0;
            end = 0;

            items.clear();
        }
    }

    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
