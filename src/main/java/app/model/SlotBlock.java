/*
 * Holds count slot references, all null until the caller assigns them.
 */
package app.model;

public class SlotBlock {
    public Slot[] slots = null;
    public int count;

    public SlotBlock(int count) {
        this.count = count;
        this.slots = new Slot[count];
    }
}
