/*
 * Pairs an int index with its Slot, built from alternating reply slots.
 */
package com.midero.aBkManager.symbol;

import app.model.Slot;

public class IndexedItem {
    public int index;
    public Slot item;

    public IndexedItem(int index, Slot item) {
        this.index = index;
        this.item = item;
    }
}
