/*
 * Holds a mutable 2D position tied to a Slot; move shifts it by the given offsets.
 */
package app.model;

public class Cursor2 {
    public double x;
    public double y;
    public Slot slot;

    public Cursor2(double x, double y, Slot slot) {
        this.x = x;
        this.y = y;
        this.slot = slot;
    }

    public void move(double dx, double dy) {
        this.x += dx;
        this.y += dy;
    }
}
