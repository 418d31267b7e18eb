/*
 * Holds count key/value pairs in two parallel int arrays, plus a start and end minute and a flag.
 * Each constructor taking arrays, setEntries and copyFrom copy the first count entries into new
 * arrays sized count, so later changes to the source arrays do not show here. The source arrays
 * must hold at least count elements or the copy throws ArrayIndexOutOfBoundsException. The record
 * classes' roundUpTime compares the keys against a minute of the day.
 */
package app.model;

public class OffsetTable {
    public int count;
    public int[] keys;
    public int[] values;
    public boolean flag;
    public int startMinute;
    public int endMinute;

    /**
     * Only this constructor leaves both arrays null, which isEmpty reports as empty.
     */
    public OffsetTable() {
        this.count = 0;
        this.keys = null;
        this.values = null;
        this.startMinute = 0;
        this.endMinute = 0;
    }

    public OffsetTable(int startMinute, int endMinute, int count, int[] keys, int[] values) {
        this.keys = null;
        this.values = null;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
        this.count = count;
        this.keys = new int[this.count];
        this.values = new int[this.count];
        this.flag = false;

        for(int i = 0; i < this.count; ++i) {
            this.keys[i] = keys[i];
            this.values[i] = values[i];
        }

    }

    public OffsetTable(int count, int[] keys, int[] values) {
        this.keys = null;
        this.values = null;
        this.startMinute = 0;
        this.endMinute = 0;
        this.count = count;
        this.keys = new int[this.count];
        this.values = new int[this.count];
        this.flag = false;

        for(int i = 0; i < this.count; ++i) {
            this.keys[i] = keys[i];
            this.values[i] = values[i];
        }

    }

    public boolean isEmpty() {
        return this.count == 0 || this.keys == null || this.values == null;
    }

    /**
     * Replaces only the entries; the minute range and flag keep their values.
     */
    public void setEntries(int count, int[] keys, int[] values) {
        this.count = count;
        this.keys = new int[this.count];
        this.values = new int[this.count];

        for(int i = 0; i < this.count; ++i) {
            this.keys[i] = keys[i];
            this.values[i] = values[i];
        }

    }

    /**
     * A null argument leaves this table unchanged.
     */
    public void copyFrom(OffsetTable other) {
        if (other != null) {
            this.count = other.count;
            this.flag = other.flag;
            this.startMinute = other.startMinute;
            this.endMinute = other.endMinute;
            this.keys = new int[this.count];
            this.values = new int[this.count];

            for(int i = 0; i < this.count; ++i) {
                this.keys[i] = other.keys[i];
                this.values[i] = other.values[i];
            }

        }
    }
}
