/*
 * Keeps quote subscriptions for a symbol list that a subclass supplies. When data is ready,
 * loadSymbols drops the old subscriptions, registers each listed symbol with the inherited
 * requestQueue, and caches its current quote under a "serviceId_symbolId" key. A quote disconnect
 * unregisters them all. Both symbol callbacks reach the subclass through onSymbolEvent, and
 * getQuoteField reads one cached quote.
 */
package melreRen.base;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class MBKRegMemUIFragment extends MBkUIFragment {
    private HashMap<String, SymbolQuote> quoteMap = null;
    private ArrayList<SymbolObj> symbols = null;

    /**
     * A null list returns at once and keeps the previous map and subscriptions.
     */
    private void loadSymbols() {
        this.symbols = loadSymbolList();
        if (this.symbols == null) {
            return;
        }
        // Old subscriptions are removed before the map is replaced, because afterwards their keys
        // would be gone.
        unregisterAll();
        this.quoteMap = new HashMap<>();
        for (int i = 0; i < this.symbols.size(); i++) {
            SymbolObj symbolObj = this.symbols.get(i);
            byte serviceId = symbolObj.getServiceId();
            String symbolId = symbolObj.getSymbolId();
            requestQueue.regSymbol(serviceId, symbolId);
            SymbolQuote quote = requestQueue.getData(serviceId, symbolId);
            // The byte is widened to int, so service 5 with symbol 2330 gives the key "5_2330",
            // the same key getQuoteField builds from an int.
            this.quoteMap.put(((int) serviceId) + "_" + symbolId, quote);
        }
    }

    @Override
    public void onSymbolsChanged(byte serviceId, String symbolId, ArrayList<Integer> list) {
        onSymbolEvent(serviceId, symbolId);
    }

    @Override
    public void onSymbolsUpdated(byte serviceId, String symbolId, ArrayList<Integer> list) {
        onSymbolEvent(serviceId, symbolId);
    }

    protected abstract ArrayList<SymbolObj> loadSymbolList();

    protected abstract void onSymbolEvent(byte serviceId, String symbolId);

    @Override
    protected void onDataReady() {
        onLoadData();
    }

    @Override
    protected void onQuoteDisconnected() {
        onStopUpdates();
    }

    protected void onLoadData() {
        loadSymbols();
    }

    protected void onStopUpdates() {
        unregisterAll();
    }

    /**
     * Needs the map that loadSymbols creates. The key is built as in loadSymbols, so the matching
     * entry is removed.
     */
    protected void unregisterSymbol(SymbolObj symbolObj) {
        if (symbolObj != null) {
            requestQueue.unRegSymbol(symbolObj.getServiceId(), symbolObj.getSymbolId());
            this.quoteMap.remove(((int) symbolObj.getServiceId()) + "_" + symbolObj.getSymbolId());
        }
    }

    /**
     * Removes every subscription held in the map, using the quote's own market type and symbol
     * code, or the map key when no quote is held; the map itself is left filled.
     */
    protected void unregisterAll() {
        if (this.quoteMap == null) {
            return;
        }
        for (String key : this.quoteMap.keySet()) {
            SymbolQuote symbolQuote = this.quoteMap.get(key);
            // Entries whose quote was null are unsubscribed from their "serviceId_symbolId" key.
            if (symbolQuote != null) {
                requestQueue.unRegSymbol(symbolQuote.getMarketType(), symbolQuote.getSymbolCode());
            } else {
                // Splitting at the first underscore keeps any underscores inside the symbol id;
                // "5_AB_C" gives service 5 and symbol "AB_C".
                int sep = key.indexOf('_');
                requestQueue.unRegSymbol((byte) Integer.parseInt(key.substring(0, sep)), key.substring(sep + 1));
            }
        }
    }

    /**
     * Returns null before any load, for an unknown key, or when the stored quote is null.
     */
    public String getQuoteField(int serviceId, String symbolId) {
        if (this.quoteMap == null) {
            return null;
        }
        SymbolQuote symbolQuote = this.quoteMap.get(serviceId + "_" + symbolId);
        if (symbolQuote != null) {
            return symbolQuote.getText(47);
        }
        return null;
    }
}
