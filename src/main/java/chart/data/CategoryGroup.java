/*
 * Holds a keyed, titled list of CategoryEntry items, a selected position into that list, and an
 * insertion-ordered map from Integer keys to SymbolObj lists. The list and the position are read
 * together through getCurrentItem. The symbol map is replaced or emptied independently of the
 * items.
 */
package chart.data;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CategoryGroup {
    private final int key;
    private final String title;
    private ArrayList<CategoryEntry> items = new ArrayList<>();
    private LinkedHashMap<Integer, ArrayList<SymbolObj>> symbolMap = new LinkedHashMap<>();
    private int index = 0;

    public CategoryGroup(int key, String title) {
        this.key = key;
        this.title = title;
    }

    public void addItem(CategoryEntry item) {
        if (item == null) {
            return;
        }
        // Guards only the list slot; the field starts non-null and nothing shown sets it to null.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.add(item);
    }

    /**
     * Empties only the symbol map; items and index are kept.
     */
    public void clear() {
        this.symbolMap.clear();
    }

    public int getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public CategoryEntry getItem(int position) {
        ArrayList<CategoryEntry> arrayList = this.items;
        // A too-large position yields null, but a negative one passes this test (for example size
        // 3 > -1) and get throws IndexOutOfBoundsException.
        if (arrayList != null && arrayList.size() > position) {
            return this.items.get(position);
        }
        return null;
    }

    public ArrayList<CategoryEntry> getItems() {
        return this.items;
    }

    public CategoryEntry getCurrentItem() {
        // No bounds check: an empty list, or an index set past the end, throws here.
        return this.items.get(this.index);
    }

    public int getIndex() {
        return index;
    }

    public LinkedHashMap<Integer, ArrayList<SymbolObj>> getSymbolMap() {
        return symbolMap;
    }

    public boolean hasSymbols() {
        return !symbolMap.isEmpty();
    }

    public void setIndex(int index) {
        // Stored without validation against the item count.
        this.index = index;
    }

    public void setSymbolMap(LinkedHashMap<Integer, ArrayList<SymbolObj>> symbolMap) {
        // A null map is ignored and the previous map stays; any other map is kept by reference, so
        // the caller's later edits show here.
        if (symbolMap == null) {
            return;
        }
        this.symbolMap = symbolMap;
    }
}
