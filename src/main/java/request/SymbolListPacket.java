/*
 * Holds a market code, a list of SymbolObj entries, and groups keyed by symbol id, each group
 * mapping an int token to a Slot. addGroupItem creates a group the first time its key is seen.
 * normalizeIds converts ids, names and the market in place, and removeSymbol drops both a symbol's
 * group and its list entry.
 */
package request;

import app.market.MarketCodes;
import app.model.Slot;
import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能： 商品集合封包
 * <p>
 * 說明： 此類別描述商品集合之封包內容，內含的資料型態為商品集合之類別 SymbolObj 的陣列。
 */
public class SymbolListPacket extends Packet {

    /** 市場別 */
    public String market = null;

    /** 收錄商品基本資料集合 */
    public ArrayList<SymbolObj> symbols = new ArrayList<SymbolObj>();

    /**
     * 以商品代碼為鍵的群組集合
     */
    public HashMap<String, ItemGroup> groups = new HashMap<String, ItemGroup>();

    /**
     * 模式
     */
    public int mode = 0;

    /**
     * 建構函式
     *
     * @param packetType 封包型別碼
     */
    public SymbolListPacket(int packetType) {
        super(packetType);
    }

    /**
     * 將商品集合資料傳換成陣列型別
     *
     * @return 傳回商品基本資料內容，以陣列型式存在
     */
    public SymbolObj[] toSymbolArray() {
        // The list is copied into a presized array, so later changes to the list do not affect the
        // array returned.
        SymbolObj[] symbolArray = new SymbolObj[symbols.size()];
        symbols.toArray(symbolArray);
        return symbolArray;
    }

    /**
     * 增加群組項目
     *
     * @param key      商品代碼
     * @param token    數值參考
     * @param slotData 項目資料
     */
    public void addGroupItem(String key, int token, Slot slotData) {

        // 放入資料
        if (!groups.containsKey(key)) {
            // A group is created only the first time its key is seen; later calls with the same
            // key add to that same group.
            ItemGroup item = new ItemGroup(key);
            groups.put(key, item);
        }
        // 以 token 作檢索
        ItemGroup item = groups.get(key);
        item.itemMap.put(token, slotData);
    }

    /**
     * 轉換商品相關Key 為可用之代碼
     */
    public void normalizeIds() {

        for (SymbolObj symbol : symbols) {
            symbol.transSymbolIdToString();
            symbol.transSymbolNameToString();

            // Symbol ids are converted only in mode 0, while names and ids are always turned into
            // strings first.
            if (mode == 0) {
                symbol.setSymbolId(MarketCodes.convertSymbolCode(symbol.getSymbolId(), true));
            }
        }

        // The market is converted in every mode, after the loop.
        market = MarketCodes.convertSymbolCode(market, true);
    }

    /**
     * 移除商品
     *
     * @param symbol 欲移除的商品
     */
    public void removeSymbol(SymbolObj symbol) {
        // A null symbol is ignored.
        if (symbol == null)
            return;

        // 尋找原始資料
        if (true == groups.containsKey(symbol.getSymbolId())) {
            // The group is found by the symbol's current id, so normalizeIds must have run first
            // if groups were keyed by converted ids.
            groups.remove(symbol.getSymbolId());
        }

        // 尋找原始資料
        if (true == symbols.contains(symbol)) {
            // List removal uses equals and removes only the first matching entry.
            symbols.remove(symbol);
        }
    }
}
