/*
 * Holds eight slots, each created with kind 2 and width 8, plus selection, mode and scale fields.
 * Each setter marks the slot at index as set and overwrites only the fields it takes, leaving the
 * rest as they were; index must be 0 to 7 or the array access throws.
 */
package app.model;

public class SlotSet {
    public int baseIndex = 0;
    public int selected = 0;
    public int mode = 0;
    public double scale = 1.0D;
    public Slot[] slots = null;

    public SlotSet() {
        this.slots = new Slot[8];

        for (int i = 0; i < 8; ++i) {
            this.slots[i] = new Slot();
            this.slots[i].kind = 2;
            this.slots[i].width = 8;
        }

    }

    public double getValue(int index) {
        return this.slots[index].value;
    }

    /**
     * Keeps the slot's kind, width, id and format.
     */
    public void setValue(int index, double value) {
        this.slots[index].isSet = true;
        this.slots[index].value = value;
    }

    public void setValueWithStyle(int index, double value, byte kind, int width, int id) {
        this.slots[index].isSet = true;
        this.slots[index].value = value;
        this.slots[index].kind = kind;
        this.slots[index].width = width;
        this.slots[index].id = id;
    }

    public void setFullValue(int index, double value, byte kind, int width, int id, MixedNumber format) {
        this.slots[index].isSet = true;
        this.slots[index].value = value;
        this.slots[index].kind = kind;
        this.slots[index].width = width;
        this.slots[index].id = id;
        this.slots[index].format = format;
    }

    /**
     * Keeps kind, width and id, so a slot keeps its constructor defaults until another setter
     * changes them.
     */
    public void setLabeledValue(int index, double value, MixedNumber format) {
        this.slots[index].isSet = true;
        this.slots[index].value = value;
        this.slots[index].format = format;
    }
}
