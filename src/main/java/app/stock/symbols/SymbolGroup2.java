/*
 * Groups lists of SymbolObj under integer identifiers for one group type, and keeps the map in
 * insertion order.
 */
package app.stock.symbols;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SymbolGroup2 {

    private final int type;

    private LinkedHashMap<Integer, ArrayList<SymbolObj>> symbolMap;

    public SymbolGroup2(int type) {
        symbolMap = new LinkedHashMap<Integer, ArrayList<SymbolObj>>();
        this.type = type;
    }

    public void addSymbols(int identifier, ArrayList<SymbolObj> symbols) {
        // Null or empty lists are skipped, so every stored entry holds at least one symbol. A
        // repeated identifier replaces the old list but keeps the entry's original position.
        if(symbols == null || symbols.isEmpty() == true) {
            return;
        }

        symbolMap.put(identifier, symbols);
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the live map, so changes made by callers affect this group.
     */
    public LinkedHashMap<Integer, ArrayList<SymbolObj>> getSymbolMap() {
        return symbolMap;
    }

}
