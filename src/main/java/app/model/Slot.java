/*
 * Holds one value cell: an id, a numeric value, a set flag, a kind, a width, text, an optional
 * MixedNumber format and flags. The copy constructor and copyFrom both share the text and format
 * references rather than copying them, so a format changed through one slot shows in the other.
 */
package app.model;

public class Slot {
    public int id;
    public double value;
    public boolean isSet;
    public byte kind;
    public int width;
    public String text;
    public MixedNumber format;
    public int flags;

    public Slot() {
        this.id = 0;
        this.value = 0.0D;
        this.isSet = false;
        this.kind = 0;
        this.width = 0;
        this.text = null;
        this.format = null;
        this.flags = 0;
    }

    public Slot(int id, double value, boolean isSet, byte kind, int width, String text) {
        this.format = null;
        this.flags = 0;
        this.id = id;
        this.value = value;
        this.isSet = isSet;
        this.kind = kind;
        this.width = width;
        this.text = text;
    }

    /**
     * Copies every field except flags, which stays 0; a null argument throws NullPointerException.
     */
    public Slot(Slot other) {
        this.id = 0;
        this.value = 0.0D;
        this.isSet = false;
        this.kind = 0;
        this.width = 0;
        this.text = null;
        this.format = null;
        this.flags = 0;
        this.id = other.id;
        this.value = other.value;
        this.isSet = other.isSet;
        this.kind = other.kind;
        this.width = other.width;
        this.text = other.text;
        this.format = other.format;
    }

    /**
     * Unlike the copy constructor, this also copies flags.
     */
    public void copyFrom(Slot other) {
        this.id = other.id;
        this.value = other.value;
        this.isSet = other.isSet;
        this.kind = other.kind;
        this.flags = other.flags;
        this.width = other.width;
        this.text = other.text;
        this.format = other.format;
    }
}
