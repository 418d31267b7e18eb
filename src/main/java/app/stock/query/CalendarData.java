/*
 * Holds one calendar query result: the request ID it belongs to, the name strings and the rows of
 * slot blocks.
 */
package app.stock.query;

import app.model.SlotBlock;

import java.util.ArrayList;

public class CalendarData {
    public int codecId = -1;
    public ArrayList<String> stringValues = null;
    public ArrayList<SlotBlock> groupValues = null;

    /**
     * A shallow copy: the new lists share their String and SlotBlock elements.
     */
    public CalendarData copy() {
        CalendarData copy = new CalendarData();
        copy.codecId = this.codecId;
        if (this.stringValues != null) {
            copy.stringValues = (ArrayList) this.stringValues.clone();
        }

        if (this.groupValues != null) {
            copy.groupValues = (ArrayList) this.groupValues.clone();
        }

        return copy;
    }
}
