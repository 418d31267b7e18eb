/*
 * Maps string keys to lists of integer indices, with the type byte stored alongside.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexListMap {
    byte type;
    HashMap<String, ArrayList<Integer>> table;

    public IndexListMap(byte type) {
        this.type = type;
        this.table = new HashMap<>();
    }

    /**
     * Does nothing if the table is null; an existing key's list is replaced, not merged.
     */
    public void put(String key, ArrayList<Integer> indices) {
        HashMap<String, ArrayList<Integer>> table = this.table;
        if (table == null) {
            return;
        }

        table.put(key, indices);
    }

    /**
     * Returns null both for an unknown key and for a null table.
     */
    public ArrayList<Integer> get(String key) {
        HashMap<String, ArrayList<Integer>> table = this.table;
        return table == null ? null : table.get(key);
    }
}
