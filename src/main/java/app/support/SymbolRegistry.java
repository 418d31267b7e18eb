/*
 * Checks a symbol against a built-in list of default symbols, matching both the service byte and
 * the symbol id.
 */
package app.support;

import android.text.TextUtils;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;

public class SymbolRegistry {

    private static ArrayList<SymbolObj> getDefaultSymbols() {
        ArrayList<SymbolObj> list = new ArrayList<>();
        list.add(new SymbolObj("1605", "華新", (byte) 0x10));
        return list;
    }

    /**
     * Rebuilds the one-entry list on every call and scans it, so new defaults belong in
     * getDefaultSymbols.
     */
    public static boolean containsSymbol(byte serviceId, String symbolId) {
        for (SymbolObj s : getDefaultSymbols()) {
            if (s.getServiceId() == serviceId && TextUtils.equals(s.getSymbolId(), symbolId)) {
                return true;
            }
        }
        return false;
    }
}
