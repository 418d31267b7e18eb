/*
 * Holds 181 slots, indices 0 to 180, each created empty up front.
 */
package app.model;

public class SlotTable {
    public Slot[] slots = new Slot[181];

    public SlotTable() {
        for(int i = 0; i < 181; ++i) {
            this.slots[i] = new Slot();
        }

    }
}
