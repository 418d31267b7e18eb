/*
 * Holds exactly five slots, each a fresh empty Slot created by the constructor.
 */
package app.model;

public class FiveSlotSet {
    public Slot[] slots;

    public FiveSlotSet(byte type, boolean flag) {
        this.slots = new Slot[5];

        for (int i = 0; i < 5; ++i) {
            this.slots[i] = new Slot();
        }

    }
}
