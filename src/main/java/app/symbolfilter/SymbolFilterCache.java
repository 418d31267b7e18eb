/*
 * Decides whether a symbol under service 122 should be filtered and rewrites filtered items to
 * service 0x10. register stores one listener, clears the shared result map and starts an
 * asynchronous load of service 122 with this object as callback. The open and close callbacks then
 * switch filtering off and on and swap the symbol list, notifying the listener for any service id.
 * isFiltered memoizes each answer per symbol id.
 */
package app.symbolfilter;

import app.alert.AlertCondition;
import app.config.parser.SymbolManager;
import app.symbols.SymbolDbListener;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;
import java.util.HashMap;

import melreRen.object.symbolGroupFile.SymbolGroupItem;

public class SymbolFilterCache implements SymbolDbListener {
    /**
     * Static, so answers outlive instances; only register clears it, not the database callbacks
     * that replace symbols.
     */
    private static HashMap<String, Boolean> filterCache = new HashMap<>();
    private static SymbolFilterCache instance = null;
    private ChangeListener listener = null;

    private ArrayList<SymbolObj> symbols = new ArrayList<>();
    private boolean enabled = false;

    public static SymbolFilterCache getInstance() {
        if (null == instance) {
            instance = new SymbolFilterCache();
        }
        return instance;
    }

    @Override
    public void onDatabaseOpened(byte serviceId) {
        if (122 == serviceId) {
            enabled = false;
            symbols = new ArrayList<>();
        }
        // register must run before any callback, since listener is dereferenced without a null
        // check.
        listener.onChanged();
    }

    @Override
    public void onDatabaseClosed(byte serviceId) {
        if (122 == serviceId) {
            enabled = true;
            ArrayList<SymbolObj> result = SymbolManager.getInstance().getSymbolList((byte) 122);
            symbols = result;
        }
        listener.onChanged();
    }

    /**
     * 將自選商品群組中被篩除的商品標記為篩除
     * @return true 有商品被篩除, false 沒有商品被篩除
     */
    public boolean markFilteredGroupItems(ArrayList<SymbolGroupItem> items) {
        // allFiltered stays true only while no item is filtered, so the result is true when at
        // least one was, and false for an empty list. A rewritten item then reports service 16, so
        // isFiltered returns false for it on later passes.
        boolean allFiltered = true;
        for (SymbolGroupItem item : items) {
            boolean filtered = isFiltered(item.uiGetServiceID(), item.uiGetSymbolID());
            if (filtered) {
                item.uiSetServiceID((byte) 0x10);
            }
            allFiltered &= !filtered;
        }
        return !(allFiltered);
    }

    /**
     * 將提醒中被篩除的商品標記為篩除
     * @return true 有商品被篩除, false 沒有商品被篩除
     */
    public boolean markFilteredItems(ArrayList<AlertCondition> conditions) {
        boolean allFiltered = true;
        for (AlertCondition condition : conditions) {
            boolean isFiltered = isFiltered(condition.getServiceId(), condition.getSymbolId());
            if (isFiltered) {
                condition.setServiceId((byte) 0x10);
            }
            allFiltered &= !isFiltered;
        }
        return !allFiltered;
    }

    /**
     * A service-122 symbol is kept when it appears in the loaded list, and filtered only when
     * absent there but SymbolManager has fields for it under service 16. The linear scan runs once
     * per id; later calls hit filterCache.
     */
    public boolean isFiltered(byte serviceId, String symbolId) {
        if (122 != serviceId) {
            return false;
        } else if (!enabled) {
            return false;
        }

        if (filterCache.containsKey(symbolId)) {
            return filterCache.get(symbolId);
        } else {
            boolean isInRecommend = false;
            for (SymbolObj symbol : symbols) {
                if (symbolId.equals(symbol.getSymbolId())) {
                    isInRecommend = true;
                    break;
                }
            }

            if (isInRecommend) {
                filterCache.put(symbolId, false);
                return false;
            } else {
                Object field = SymbolManager.getInstance().getSymbolFields((byte) 16, symbolId);
                if (null != field) {
                    filterCache.put(symbolId, true);
                    return true;
                } else {
                    filterCache.put(symbolId, false);
                    return false;
                }
            }
        }
    }

    public void register(ChangeListener listener) {
        this.listener = listener;
        filterCache.clear();
        SymbolManager.getInstance().loadAsync((byte) 122, this);
    }

    public interface ChangeListener {
        void onChanged();
    }
}
