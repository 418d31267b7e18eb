/*
 * Maps string keys to StringPair values and can search those pairs by their first string.
 */
package app.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringPairMap {
    byte type;
    HashMap<String, StringPair> entries;

    public StringPairMap(byte type) {
        this.type = type;
        this.entries = new HashMap<>();
    }

    public void put(String key, StringPair pair) {
        HashMap<String, StringPair> entries = this.entries;
        if (entries == null) {
            return;
        }

        entries.put(key, pair);
    }

    /**
     * Scans entries linearly and returns the second string of the first pair whose first string
     * matches, with null matching null; for duplicate first strings, HashMap iteration order
     * decides, and no match gives null.
     */
    public String lookupSecond(String first) {
        Iterator<Map.Entry<String, StringPair>> iterator = this.entries.entrySet().iterator();

        Map.Entry<String, StringPair> entry;
        StringPair pair;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            entry = iterator.next();
            pair = entry.getValue();
        } while (!TextUtils.equals(first, pair.first));

        return pair.second;
    }
}
