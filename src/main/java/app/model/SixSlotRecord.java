/*
 * Builds a record of six copied slots, either from six given slots or from a first, a fill and a
 * last slot, where the first slot's packed time is rounded up through roundUpTime. Each record
 * gets its own slot objects, but text and format references are shared with the sources.
 */
package app.model;

public class SixSlotRecord {
    public Slot[] slots;
    public Slot extra;
    public int index;

    public SixSlotRecord(Slot slot0, Slot slot1, Slot slot2, Slot slot3, Slot slot4, Slot slot5) {
        this.extra = null;
        this.index = 0;
        this.slots = new Slot[6];
        this.slots[0] = new Slot(slot0);
        this.slots[1] = new Slot(slot1);
        this.slots[2] = new Slot(slot2);
        this.slots[3] = new Slot(slot3);
        this.slots[4] = new Slot(slot4);
        this.slots[5] = new Slot(slot5);
        this.extra = null;
        this.index = 0;
    }

    public SixSlotRecord(Slot fill, Slot first, Slot last, OffsetTable offsets) {
        this.extra = null;
        this.index = 0;
        this.slots = new Slot[6];
        this.slots[0] = new Slot(first);
        this.slots[0].value = (double)roundUpTime(this.slots[0].value, offsets);
        // Slots 1 through 4 are separate copies of the same fill slot.
        this.slots[1] = new Slot(fill);
        this.slots[2] = new Slot(fill);
        this.slots[3] = new Slot(fill);
        this.slots[4] = new Slot(fill);
        this.slots[5] = new Slot(last);
        this.index = 0;
    }

    // Rounds a packed HHMMSS time up to a whole minute; an exact minute listed in the table advances by one minute
    public static int roundUpTime(double value, OffsetTable offsets) {
        // Adding 1.0E-4 before truncating keeps a double such as 123044.99999 from dropping to
        // 123044.
        int packed = (int)(value + 1.0E-4D);
        int seconds = packed % 100;
        int hourMinute = packed / 100;
        if (seconds == 0) {
            if (offsets != null) {
                // Example: 123000 gives hourMinute 1230 and minute of day 750; if 750 is a key the
                // result is 123100, otherwise 123000.
                int minuteOfDay = hourMinute / 100 * 60 + hourMinute % 100;
                int count = offsets.count;

                for (int i = 0; i < count; ++i) {
                    if (minuteOfDay == offsets.keys[i]) {
                        hourMinute++;
                        if (hourMinute % 100 == 60) {
                            hourMinute = hourMinute - 60 + 100;
                        }
                        break;
                    }
                }
            }

            return hourMinute * 100;
        }

        // Example: 125930 gives 1259, then 1260, which the carry turns into 1300, returning
        // 130000.
        hourMinute++;
        if (hourMinute % 100 == 60) {
            hourMinute = hourMinute - 60 + 100;
        }

        return hourMinute * 100;
    }
}
