/*
 * Receives add and remove requests for a symbol from list cells.
 */
package melreRen.fragment.quote.symbolAdd;

import com.midero.aBkManager.dataobj.SymbolObj;

public interface SymbolClickListener {
    void onAdd(SymbolObj symbol);
    void onRemove(SymbolObj symbol);
}
