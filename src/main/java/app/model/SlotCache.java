/*
 * Keeps two maps from int keys to slot arrays, chosen by the useSecondary argument, plus a
 * template slot. fill creates keys 0 to 3 with two empty slots each, replacing earlier arrays.
 * replaceExisting only swaps arrays for keys already present, so it needs a prior fill on the same
 * map to have any effect.
 */
package app.model;

import java.util.HashMap;

public class SlotCache {
    public HashMap<Integer, Slot[]> primary = null;
    public HashMap<Integer, Slot[]> secondary = null;
    public Slot template;

    public SlotCache(Slot template) {
        this.template = template;
        this.primary = new HashMap();
        this.secondary = new HashMap();
    }

    /**
     * Returns null for an absent key, and also for a key stored with a null array.
     */
    public Slot[] get(int key, boolean useSecondary) {
        if (!useSecondary) {
            if (!this.primary.containsKey(key)) {
                return null;
            } else {
                return this.primary.get(key);
            }
        } else if (!this.secondary.containsKey(key)) {
            return null;
        } else {
            return this.secondary.get(key);
        }
    }

    public void fill(boolean useSecondary) {
        // Each of the four keys gets its own array
        Slot[] pair;

        for(int key = 0; key < 4; ++key) {
            pair = new Slot[2];
            for(int i = 0; i < 2; ++i) {
                pair[i] = new Slot();
            }

            if (!useSecondary) {
                this.primary.put(key, pair);
            } else {
                this.secondary.put(key, pair);
            }
        }

    }

    public void replaceExisting(int key, Slot[] slots, boolean useSecondary) {
        if (!useSecondary) {
            if (!this.primary.containsKey(key)) {
                return;
            }

            this.primary.put(key, slots);
        } else {
            if (!this.secondary.containsKey(key)) {
                return;
            }

            this.secondary.put(key, slots);
        }

    }
}
