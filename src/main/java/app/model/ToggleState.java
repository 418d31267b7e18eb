/*
 * Holds mutable step, index, phase and flag state; the two reset methods only move a step of 1
 * back to 0, leaving other values. Both index bytes start at -1.
 */
package app.model;

public class ToggleState {
    public int primaryStep = 0;
    public int secondaryStep = 0;
    public byte primaryIndex = -1;
    public byte secondaryIndex = -1;
    public boolean active = false;
    public byte phase = 0;
    public int counter = 0;
    public boolean paused = false;
    public boolean reversed = false;
    public boolean done = false;
    public int tick = 0;
    public int flags = 0;

    public void resetPrimaryStep() {
        if (this.primaryStep == 1) {
            this.primaryStep = 0;
        }

    }

    public void resetSecondaryStep() {
        if (this.secondaryStep == 1) {
            this.secondaryStep = 0;
        }

    }
}
