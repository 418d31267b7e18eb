/*
 * Holds one symbol's service id, symbol id, name and group index, plus an enabled flag that starts
 * true and a SymbolInfo that starts null. matches identifies a record by service id and symbol id
 * only.
 */
package melreRen.fragment.quote;

import com.midero.aBkManager.symbol.SymbolInfo;

public class SymbolRecord {
    public byte serviceId;
    public String symbolId;
    public String symbolName;
    public int groupIndex;
    public boolean enabled;
    public SymbolInfo symbolInfo;

    public SymbolRecord( byte serviceId_, String symbolId_, String symbolName_, int groupIndex_) {
        this.symbolInfo = null;
        this.enabled = true;
        this.serviceId = serviceId_;
        this.symbolId = symbolId_;
        this.symbolName = symbolName_;
        this.groupIndex = groupIndex_;
    }

    /**
     * Both must match; the same id under another service is treated as a different record.
     */
    boolean matches(byte serviceId, String strSymbolID) {
        if ( this.serviceId != serviceId ) return false;
        if ( !this.symbolId.equals(strSymbolID) ) return false;
        return true;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setSymbolInfo( SymbolInfo symbolInfo) {
        this.symbolInfo = symbolInfo;
    }
}
