/*
 * Caches symbol names for one market on top of MarketSymbolManager, keyed by symbol id with its
 * first six characters removed. onSymbolObjects rebuilds the map and sets nState to loaded. A
 * setFlagForSymbol call with addRemoveFlag true empties the map and marks it not loaded.
 */
package app.pricing;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.Hashtable;

public class SymbolNameCache extends MarketSymbolManager {
    private Hashtable<String,String> names = null;
    private int nState = 0; // 0->not loaded, 2->loaded
    public SymbolNameCache(byte marketType) {
        super(marketType);
        names = new Hashtable<String,String>();
        nState = 0;
    }

    @Override
    public void onSymbolObjects(SymbolObj[] objs) {
        if (names != null) {
            names.clear();
        }
        for (int i = 0; i < objs.length; i++) {
            SymbolObj obj = objs[i];
            String sSymbol = obj.getSymbolId();
            // Ids of six or fewer characters are skipped; for example "ABCDEF123" is stored under
            // "123".
            if (sSymbol.length() > 6) {
                sSymbol = sSymbol.substring(6);
                names.put(sSymbol, obj.getSymbolName());
            }
        }
        nState = 2;
    }

    @Override
    protected void  setFlagForSymbol(String symbol, boolean addRemoveFlag,
                                    MarketSymbolManager.SymbolCallback callback) {
        super.setFlagForSymbol(symbol, addRemoveFlag, callback);
        if (addRemoveFlag) {
            names.clear();
            nState = 0;
        }
    }
}
