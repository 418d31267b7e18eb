package melreRen.fragment.StockOverview.Function.OriginalSignal;

import com.midero.aBkManager.dataobj.SymbolObj;

/**
 * Supplies the symbol shown by OriginalSignalLimitedUseFragment; implemented by
 * its parent fragment or activity.
 */
public interface OriginalSignalHost {
    /**
     * May return null; callers skip loading when it does.
     */
    SymbolObj getSymbol();

    boolean isLimitedUse();

    int getBuyLimit();

    int getSumLimit();
}
