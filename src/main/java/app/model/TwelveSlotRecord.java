/*
 * Builds a twelve-slot record: the five slots of a FiveSlotSet are copied, with slot 0's packed
 * HHMMSS time rounded up through roundUpTime, and the seven other slots are stored as given, by
 * reference. Changes to those seven caller slots therefore show in the record, while the first
 * five are separate objects.
 */
package app.model;

public class TwelveSlotRecord {
    public Slot[] slots;
    public Slot extra;
    public int index;
    public boolean flag;

    public TwelveSlotRecord(FiveSlotSet base, Slot slot5, Slot slot6, Slot slot7, Slot slot8, Slot slot9, Slot slot10, Slot slot11, boolean flag, OffsetTable offsets) {
        this.extra = null;
        this.index = 0;
        this.flag = false;
        this.slots = new Slot[12];
        this.slots[0] = new Slot(base.slots[0]);
        this.slots[0].value = (double)roundUpTime(this.slots[0].value, offsets);
        this.slots[1] = new Slot(base.slots[1]);
        this.slots[2] = new Slot(base.slots[2]);
        this.slots[3] = new Slot(base.slots[3]);
        this.slots[4] = new Slot(base.slots[4]);
        this.slots[5] = slot5;
        this.slots[6] = slot6;
        this.slots[7] = slot7;
        this.slots[8] = slot8;
        this.slots[9] = slot9;
        this.slots[10] = slot10;
        this.slots[11] = slot11;
        this.flag = flag;
        this.index = 0;
    }

    // Rounds a packed HHMMSS time up to a whole minute; an exact minute listed in the table advances by one minute
    public static int roundUpTime(double value, OffsetTable offsets) {
        // The small offset keeps a value just below a whole number, such as 93044.99999, from
        // truncating one second low.
        int packed = (int)(value + 1.0E-4D);
        int seconds = packed % 100;
        int hourMinute = packed / 100;
        if (seconds == 0) {
            if (offsets != null) {
                // Example: 90000 gives hourMinute 900 and minute of day 540; a key of 540 yields
                // 90100.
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

        hourMinute++;
        // Example: 95959 gives 959, then 960, which carries to 1000 and returns 100000.
        if (hourMinute % 100 == 60) {
            hourMinute = hourMinute - 60 + 100;
        }

        return hourMinute * 100;
    }
}
