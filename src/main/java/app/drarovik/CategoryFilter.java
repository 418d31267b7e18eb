/*
 * Keeps a store of symbol-list packets keyed by market, reshaping incoming lists for some markets
 * and seeding the store with a fixed menu of category packets. cacheData is the entry point for
 * incoming data. It tries market-specific helpers in turn, and a helper whose market test matches
 * edits packet.symbols, passes the packet to the superclass's cacheData itself and returns true.
 * initPrimary replaces the inherited cache map with the fixed menu, in which many symbol ids are
 * themselves keys of other entries. loadCategory and loadGroup put externally supplied lists into
 * that same map without filtering, and initSecondary fills the inherited expireTimes map with a
 * zero for each listed ranking id.
 */
package app.drarovik;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import request.Packet;
import request.SymbolListPacket;

/**
 * Declares no fields of its own: cache, expireTimes and enrichOnGet all come from DraroVik, so
 * every change made here goes through the superclass's state.
 */
public class CategoryFilter extends DraroVik{

    /**
     * Stores the flag in the inherited enrichOnGet field and does nothing else; how the flag is
     * read is left to the superclass.
     */
    public CategoryFilter(boolean enrichOnGet){
        this.enrichOnGet = enrichOnGet;
    }

    // 針對指數期貨
    private boolean dropFuturesWtSymbols(SymbolListPacket packet){
        if(!packet.market.equals("01_S1_3")) return false;
        // Surviving symbols go into a fresh list that is then swapped in. Removing from
        // packet.symbols inside the for-each loop would throw ConcurrentModificationException.
        // Code still holding the old list object keeps seeing the unfiltered contents.
        ArrayList<SymbolObj> newArray = new ArrayList<>();
        for (SymbolObj symbolObj : packet.symbols) {
            if(symbolObj.getSymbolId().equals("01_S1_3_WT2") || symbolObj.getSymbolId().equals("01_S1_3_WTXS")) continue;
            newArray.add(symbolObj);
        }
        packet.symbols = newArray;
        // Calls super.cacheData rather than this.cacheData; going through this class's override
        // would reach this helper again and recurse without end.
        super.cacheData(packet);
        return true;
    }

    /**
     * Same filter pattern for the exact market 10_S0_0. The two skipped ids have no market prefix
     * and are compared against the whole symbol id, so a list [WT200, X, 0061N] becomes [X].
     */
    private boolean dropStockWtSymbols(SymbolListPacket packet){
        if(!packet.market.equals("10_S0_0")) return false;
        ArrayList<SymbolObj> newArray = new ArrayList<>();
        for (SymbolObj symbolObj : packet.symbols) {
            // getSymbolId must not return null here, because equals is called on the result.
            String symbolId = symbolObj.getSymbolId();
            if( symbolId.equals("WT200") || symbolId.equals("0061N") ) continue;
            newArray.add(symbolObj);
        }
        packet.symbols = newArray;
        super.cacheData(packet);
        return true;
    }

    /**
     * Exact match on 10_N3 only, so a 10_N3_HOTIND list does not stop here and goes on to
     * dropHotIndustrySymbol. The helper removes four fixed ids and caches the result.
     */
    private boolean dropN3HotSymbols(SymbolListPacket packet){
        if(!packet.market.equals("10_N3")) return false;

        ArrayList<SymbolObj> newArray = new ArrayList<>();
        for (SymbolObj symbolObj : packet.symbols) {
            String symbolId = symbolObj.getSymbolId();
            // A symbol is skipped only on exact equality, so an id such as 10_N3_#100531, which
            // merely starts with a listed id, is kept.
            if( symbolId.equals("10_N3_#10053") || symbolId.equals("10_N3_#10074") || symbolId.equals("10_N3_#10159") || symbolId.equals("10_N3_#10167") ) continue;
            newArray.add(symbolObj);
        }
        packet.symbols = newArray;
        super.cacheData(packet);
        return true;
    }

    // 針對興櫃
    private boolean dropSymbol7A(SymbolListPacket packet){
        if(!packet.market.equals("7A_S0")) return false;
        ArrayList<SymbolObj> newArray = new ArrayList<>();
        for (SymbolObj symbolObj : packet.symbols) {
            if(symbolObj.getSymbolId().equals("7A_S0_0")) continue;
            newArray.add(symbolObj);
        }
        packet.symbols = newArray;
        super.cacheData(packet);
        return true;
    }

    // 國際期貨
    private boolean removeForeignExchangeSymbol(SymbolListPacket packet){
        if(!packet.market.contains("01_E0")) return false;
        for (int i = 0; i < packet.symbols.size(); i++) {
            SymbolObj symbolObj = packet.symbols.get(i);
            // Removal goes through packet.removeSymbol, and the break ends the index loop right
            // after it, so shifted indexes are never read. Only the first match is removed: a list
            // holding 01_E0_0 twice keeps the second copy.
            if(symbolObj.getSymbolId().equals("01_E0_0")){
                packet.removeSymbol(symbolObj);
                break;
            }
        }
        super.cacheData(packet);
        return true;
    }

    // 國際選擇權
    private boolean rewriteOptionSymbols(SymbolListPacket packet){
        // Claims every market containing 6A_E0, then splits on exact equality. The 6A_E0 list
        // itself loses its first 6A_E0_0 entry, and any longer market has every symbol id
        // rewritten in place.
        if(!packet.market.contains("6A_E0")) return false;

        // Example: market 6A_E0 with ids [6A_E0_0, 6A_E0_1] is cached as [6A_E0_1]; the rewrite
        // branch below is not used for it.
        if(packet.market.equals("6A_E0")){
            for (int i = 0; i < packet.symbols.size(); i++) {
                SymbolObj symbolObj = packet.symbols.get(i);
                if(symbolObj.getSymbolId().equals("6A_E0_0")){
                    packet.removeSymbol(symbolObj);
                    break;
                }
            }
        }
        else{
            for (int i = 0; i < packet.symbols.size(); i++) {
                SymbolObj symbolObj = packet.symbols.get(i);
                // String.replace swaps every occurrence of the market string, not only a leading
                // one. For market 6A_E0_X, the id 6A_E0_X_ABC becomes 6A_C0_ABC, and an id that
                // does not contain the market string is set back to the same value. packet.market
                // itself is not rewritten.
                String replace = symbolObj.getSymbolId().replace(packet.market, "6A_C0");
                symbolObj.setSymbolId(replace);
            }
        }

        super.cacheData(packet);
        return true;
    }

    /**
     * Exact match on 01_B1_3, the first child id of the commodity menu entry built in initPrimary.
     * Removes entries whose id is exactly WTXS& and keeps the others in order.
     */
    private boolean dropCommodityWtSymbols(SymbolListPacket packet){
        if(!packet.market.equals("01_B1_3")) return false;
        ArrayList<SymbolObj> newArray = new ArrayList<>();
        for (SymbolObj symbolObj : packet.symbols) {
            if(symbolObj.getSymbolId().equals("WTXS&")) continue;
            newArray.add(symbolObj);
        }
        packet.symbols = newArray;
        super.cacheData(packet);
        return true;
    }

    /**
     * Same two-id filter as the 01_S1_3 helper, applied to the 01_C2 market with ids that carry
     * the 01_C2 prefix.
     */
    private boolean dropC2WtSymbols(SymbolListPacket packet){
        if(!packet.market.equals("01_C2")) return false;
        ArrayList<SymbolObj> newArray = new ArrayList<>();
        for (SymbolObj symbolObj : packet.symbols) {
            String symbolId = symbolObj.getSymbolId();
            if( symbolId.equals("01_C2_WT2") || symbolId.equals("01_C2_WTXS") ) continue;
            newArray.add(symbolObj);
        }
        packet.symbols = newArray;
        super.cacheData(packet);
        return true;
    }

    /**
     * Reorders instead of filtering, and changes the existing list in place. For market 01_S1, the
     * first entry with id 01_S1_3 moves to index 0 and the rest keep their relative order.
     * Example: [01_S1_7, 01_S1_3, 01_S1_2] becomes [01_S1_3, 01_S1_7, 01_S1_2]. If the id is
     * absent, the list is cached unchanged and true is still returned.
     */
    private boolean moveS1IndexToFront(SymbolListPacket packet){
        if(!packet.market.equals("01_S1")) return false;
        for (int i = 0; i < packet.symbols.size(); i++) {
            SymbolObj symbolObj = packet.symbols.get(i);
            if(symbolObj.getSymbolId().equals("01_S1_3")) {
                // remove(i) has to come before add(0). Adding first would shift the target to
                // index i+1, so remove(i) would take out the element that used to sit in front of
                // it.
                packet.symbols.remove(i);
                packet.symbols.add(0, symbolObj);
                break;
            }
        }
        super.cacheData(packet);
        return true;
    }

    /**
     * Drops any entry whose id equals the market string 10_N3_HOTIND itself, so a list that names
     * its own market loses that entry. Like the private helpers, it caches through super.cacheData
     * on a match.
     */
    public boolean dropHotIndustrySymbol(SymbolListPacket packet){
        if(!packet.market.equals("10_N3_HOTIND")) return false;
        ArrayList<SymbolObj> newArray = new ArrayList<>();
        for (SymbolObj symbolObj : packet.symbols) {
            if(symbolObj.getSymbolId().equals("10_N3_HOTIND")) continue;
            newArray.add(symbolObj);
        }
        packet.symbols = newArray;
        super.cacheData(packet);
        return true;
    }

    /**
     * Builds one packet from the map and stores it under a fixed key directly in cache, bypassing
     * cacheData and all of its filters. Each call replaces the entry from the previous call,
     * because the key never changes.
     */
    @Override
    public void loadCategory(String title, LinkedHashMap<String, String> map) {
        SymbolListPacket packet = new SymbolListPacket(11);
        for (String symbolID: map.keySet()) {
            // Keys come out in insertion order because the argument is a LinkedHashMap. Each key
            // becomes a symbol id, and the value mapped to it is passed as the SymbolObj's second
            // argument.
            packet.symbols.add(new SymbolObj(symbolID, map.get(symbolID), (byte) 105));
        }
        packet.market = "WellaBex_CateIndex_TopHotIndustry";
        // mode is 1 here and in loadGroup, while every packet built in initPrimary uses 0.
        packet.mode = 1;
        // Writes into whatever map cache holds right now; if initPrimary runs afterwards, it swaps
        // in a new map and this entry is not carried over.
        cache.put(packet.market, packet);
    }

    /**
     * Same construction as loadCategory, with a different byte per symbol. The key 15_S0 is also
     * the only child id of the US stock menu entry built in initPrimary.
     */
    @Override
    public void loadGroup(String title, LinkedHashMap<String, String> map) {
        SymbolListPacket packet = new SymbolListPacket(11);
        for (String symbolID: map.keySet()) {
            packet.symbols.add(new SymbolObj(symbolID, map.get(symbolID), (byte) 21));
        }
        packet.market = "15_S0";
        packet.mode = 1;
        cache.put(packet.market, packet);
    }

    /**
     * data must be a SymbolListPacket or the cast throws ClassCastException. Its market must be
     * non-null, because every helper calls equals or contains on it. Each helper either returns
     * false and leaves the packet alone, or edits it, caches it and returns true.
     */
    @Override
    public void cacheData(Packet data) {
        SymbolListPacket packet = (SymbolListPacket) data;
        // These six helpers test distinct exact market strings, so at most one of them can match,
        // and their order among themselves does not change the result.
        if( dropSymbol7A(packet) ) return;
        if( dropStockWtSymbols(packet) ) return;
        if( moveS1IndexToFront(packet) ) return;
        if( dropFuturesWtSymbols(packet) ) return;
        if( dropC2WtSymbols(packet) ) return;
        if( dropCommodityWtSymbols(packet) ) return;

        // From here the tests form one else-if chain, so at most one of the four branches runs.
        // The substring tests for 01_E0 and 6A_E0 come last, and a market containing both would be
        // handled only by the 01_E0 branch.
        if(dropN3HotSymbols(packet)){
            // do nothing
        }
        else if(dropHotIndustrySymbol(packet)){
            return;
        }
        else if ( removeForeignExchangeSymbol(packet) ){
            return;
        }
        else if ( rewriteOptionSymbols(packet) ){
            return;
        }

        // Markets that no helper claimed reach this call and are cached as received.
        super.cacheData(packet);
    }

    /**
     * Builds every fixed menu packet into a new local map keyed by each packet's market, then
     * assigns that map to the inherited cache at the end. Many child ids are keys of this same
     * map, which forms a tree. The first stock entry lists two ids that each get their own entry
     * further down, and the seven top-rank children each match a later entry. Other child ids,
     * such as 7A_S0, 01_S1_3, 01_E0, 6A_E0 and 01_B1_3, are market strings that cacheData handles.
     */
    @Override
    protected void initPrimary() {
        HashMap<String, SymbolListPacket> map = new HashMap<>();

        // Every entry follows the same steps: create a packet, add its children in display order,
        // set market, set mode 0, then put. market has to be set before put, because put reads it
        // as the map key.
        SymbolListPacket packetSP0 = new SymbolListPacket( 11 );
        packetSP0.symbols.add( new SymbolObj("Systex_Stock_TWSE", "台股上市", (byte) 16) );
        packetSP0.symbols.add( new SymbolObj("Systex_Stock_OTC",  "台股上櫃", (byte) 16) );
        packetSP0.symbols.add( new SymbolObj("7A_S0",  "興櫃分類", (byte) 122));
        packetSP0.market = "Systex_Stock";
        packetSP0.mode = 0;
        map.put( packetSP0.market, packetSP0 );

        SymbolListPacket packetSP1 = new SymbolListPacket( 11 );
        packetSP1.symbols.add( new SymbolObj("10_N3",   "台股概念", (byte) 16) );
        packetSP1.symbols.add( new SymbolObj("10_N5","台股時事", (byte) 16) );
        packetSP1.symbols.add( new SymbolObj("10_N2", "台股集團", (byte) 16) );
        packetSP1.symbols.add( new SymbolObj("10_N4", "台股指數", (byte) 16) );
        packetSP1.symbols.add( new SymbolObj("10_N1", "台股產業", (byte) 16) );
        packetSP1.market = "Systex_Systex";
        packetSP1.mode = 0;
        map.put( packetSP1.market, packetSP1 );

        SymbolListPacket packetEL = new SymbolListPacket( 11 );
        packetEL.symbols.add( new SymbolObj("01_S1_3", "指數期貨", (byte) 1) );
        packetEL.symbols.add( new SymbolObj("01_S1_7", "股票期貨", (byte) 1) );
        packetEL.symbols.add( new SymbolObj("01_S1_2", "利率期貨", (byte) 1) );
        packetEL.symbols.add( new SymbolObj("01_S1_4", "金屬期貨", (byte) 1) );
        packetEL.symbols.add( new SymbolObj("01_S1_1", "外匯期貨", (byte) 1) );
        packetEL.symbols.add( new SymbolObj("01_S1_5", "能源期貨", (byte) 1) );
        packetEL.market = "Systex_Futures";
        packetEL.mode = 0;
        map.put( packetEL.market, packetEL );

        // Repeats the six futures children of the previous entry after an extra first child, which
        // is the key of the commodity entry built further down. Each SymbolObj is a new object, so
        // changing one menu's entries leaves the other menu untouched.
        SymbolListPacket packetEL2 = new SymbolListPacket( 11 );
        packetEL2.symbols.add( new SymbolObj("Systex_Futures_Commodity", "近月/主力", (byte) 1) );
        packetEL2.symbols.add( new SymbolObj("01_S1_3", "指數期貨", (byte) 1) );
        packetEL2.symbols.add( new SymbolObj("01_S1_7", "股票期貨", (byte) 1) );
        packetEL2.symbols.add( new SymbolObj("01_S1_2", "利率期貨", (byte) 1) );
        packetEL2.symbols.add( new SymbolObj("01_S1_4", "金屬期貨", (byte) 1) );
        packetEL2.symbols.add( new SymbolObj("01_S1_1", "外匯期貨", (byte) 1) );
        packetEL2.symbols.add( new SymbolObj("01_S1_5", "能源期貨", (byte) 1) );
        packetEL2.market = "Systex_Futures_MainContract";
        packetEL2.mode = 0;
        map.put( packetEL2.market, packetEL2 );

        SymbolListPacket packetEGO = new SymbolListPacket( 11 );
        // 01_E0 is a market string that removeForeignExchangeSymbol matches.
        packetEGO.symbols.add( new SymbolObj("01_E0", "國際期貨交易所", (byte) 1) );
        packetEGO.market = "Systex_Foreign_Futures";
        packetEGO.mode = 0;
        map.put( packetEGO.market, packetEGO );

        SymbolListPacket packetEGO2 = new SymbolListPacket( 11 );
        // 6A_E0 is the exact market for which rewriteOptionSymbols removes 6A_E0_0 instead of
        // rewriting ids.
        packetEGO2.symbols.add( new SymbolObj("6A_E0", "國際選擇權期貨", (byte) 106) );
        packetEGO2.market = "Systex_Foreign_Options";
        packetEGO2.mode = 0;
        map.put( packetEGO2.market, packetEGO2 );

        SymbolListPacket packetTRK = new SymbolListPacket( 11 );
        packetTRK.symbols.add( new SymbolObj("Systex_TopRank_Hot", "熱門商品類", (byte) 16) );
        packetTRK.symbols.add( new SymbolObj("Systex_TopRank_Strength", "強勢商品類", (byte) 16) );
        packetTRK.symbols.add( new SymbolObj("Systex_TopRank_Weak", "弱勢商品類", (byte) 16) );
        packetTRK.symbols.add( new SymbolObj("Systex_TopRank_Volumn", "成交量值類", (byte) 16) );
        packetTRK.symbols.add( new SymbolObj("Systex_TopRank_MarketOpen", "開盤變化類", (byte) 16) );
        packetTRK.symbols.add( new SymbolObj("Systex_TopRank_Fluctuation", "漲跌變化類", (byte) 16) );
        packetTRK.symbols.add( new SymbolObj("Systex_TopRank_NewPrice", "創新高低類", (byte) 16) );
        packetTRK.market = "Systex_TopRank";
        packetTRK.mode = 0;
        map.put( packetTRK.market, packetTRK );

        SymbolListPacket packetUS = new SymbolListPacket( 11 );
        packetUS.symbols.add( new SymbolObj("15_S0", "美股", (byte) 21) );
        packetUS.market = "Systex_USStock";
        packetUS.mode = 0;
        map.put( packetUS.market, packetUS );

        SymbolListPacket packetUS_01F = new SymbolListPacket( 11 );
        packetUS_01F.symbols.add( new SymbolObj("1F_S0", "美股", (byte) 21) );
        packetUS_01F.market = "Systex_USStock_1F";
        packetUS_01F.mode = 0;
        map.put( packetUS_01F.market, packetUS_01F );

        SymbolListPacket packetFO = new SymbolListPacket( 11 );
        packetFO.symbols.add( new SymbolObj("0F_S0", "港股", (byte) 22) );
        packetFO.market = "Systex_HKStock";
        packetFO.mode = 0;
        map.put( packetFO.market, packetFO );

        SymbolListPacket packetFEL1 = new SymbolListPacket( 11 );
        // 01_B1_3 is the market that dropCommodityWtSymbols filters when its list arrives through
        // cacheData.
        packetFEL1.symbols.add( new SymbolObj("01_B1_3", "近月商品", (byte) 1) );
        packetFEL1.symbols.add( new SymbolObj("Main_Contract", "主力合約", (byte) 1) );
        packetFEL1.market = "Systex_Futures_Commodity";
        packetFEL1.mode = 0;
        map.put( packetFEL1.market, packetFEL1 );

        SymbolListPacket packetTRK1 = new SymbolListPacket( 11 );
        // The same RK ids recur in several entries below, and each time a new SymbolObj is built,
        // so no two entries share symbol objects.
        packetTRK1.symbols.add(new SymbolObj("RK_Vol;2", "上市成交量排行", (byte) 16));
        packetTRK1.symbols.add(new SymbolObj("RK_Vol;3", "上櫃成交量排行", (byte) 16));
        packetTRK1.symbols.add(new SymbolObj("RK_UpPer;2", "上市漲幅排行", (byte) 16));
        packetTRK1.symbols.add(new SymbolObj("RK_UpPer;3", "上櫃漲幅排行", (byte) 16));
        packetTRK1.symbols.add(new SymbolObj("RK_DownPer;2", "上市跌幅排行", (byte) 16));
        packetTRK1.symbols.add(new SymbolObj("RK_DownPer;3", "上櫃跌幅排行", (byte) 16));
        packetTRK1.symbols.add(new SymbolObj("RK_HugeVol;2", "上市瞬間巨量", (byte) 16));
        packetTRK1.symbols.add(new SymbolObj("RK_HugeVol;3", "上櫃瞬間巨量", (byte) 16));
        packetTRK1.symbols.add(new SymbolObj("RK_EVol;2", "上市成交量擴增", (byte) 16));
        packetTRK1.symbols.add(new SymbolObj("RK_EVol;3", "上櫃成交量擴增", (byte) 16));
        packetTRK1.symbols.add(new SymbolObj("RK_MaxBuy;2", "上市最大買氣", (byte) 16));
        packetTRK1.symbols.add(new SymbolObj("RK_MaxBuy;3", "上櫃最大買氣", (byte) 16));
        packetTRK1.symbols.add(new SymbolObj("RK_MaxSell;2", "上市最大賣氣", (byte) 16));
        packetTRK1.symbols.add(new SymbolObj("RK_MaxSell;3", "上櫃最大賣氣", (byte) 16));
        packetTRK1.market = "Systex_TopRank_Hot";
        packetTRK1.mode = 0;
        map.put( packetTRK1.market, packetTRK1 );

        SymbolListPacket packetPAG = new SymbolListPacket( 11 );
        packetPAG.symbols.add( new SymbolObj("RK_287UP;1", "統計上漲機率", (byte) 16) );
        packetPAG.symbols.add( new SymbolObj("RK_287DOWN;1", "統計下跌機率", (byte) 16) );
        packetPAG.market = "WellaBex_Growth";
        packetPAG.mode = 0;
        map.put( packetPAG.market, packetPAG );

        //---------------------------------------------------------------

        SymbolListPacket packetTRK2 = new SymbolListPacket( 11 );
        // This entry and the four after it are the targets of the last five top-rank children
        // listed earlier, and each key matches one of those child ids exactly.
        packetTRK2.symbols.add(new SymbolObj("RK_UpL;2",        "上市漲停股", (byte) 16));
        packetTRK2.symbols.add(new SymbolObj("RK_UpL;3",        "上櫃漲停股", (byte) 16));
        packetTRK2.symbols.add(new SymbolObj("RK_UpLLock;2",    "上市漲停鎖住股", (byte) 16));
        packetTRK2.symbols.add(new SymbolObj("RK_UpLLock;3",    "上櫃漲停鎖住股", (byte) 16));
        packetTRK2.symbols.add(new SymbolObj("RK_ToUpL;2",      "上市即將漲停股", (byte) 16));
        packetTRK2.symbols.add(new SymbolObj("RK_ToUpL;3",      "上櫃即將漲停股", (byte) 16));
        packetTRK2.symbols.add(new SymbolObj("RK_IBuy;2",       "上市買氣增強股", (byte) 16));
        packetTRK2.symbols.add(new SymbolObj("RK_IBuy;3",       "上櫃買氣增強股", (byte) 16));
        packetTRK2.symbols.add(new SymbolObj("RK_PBuy;2",       "上市買氣強大股", (byte) 16));
        packetTRK2.symbols.add(new SymbolObj("RK_PBuy;3",       "上櫃買氣強大股", (byte) 16));
        packetTRK2.market = "Systex_TopRank_Strength";
        packetTRK2.mode = 0;
        map.put( packetTRK2.market, packetTRK2 );

        SymbolListPacket packetTRK3 = new SymbolListPacket( 11 );
        packetTRK3.symbols.add(new SymbolObj("RK_DownL;2",      "上市跌停股", (byte) 16));
        packetTRK3.symbols.add(new SymbolObj("RK_DownL;3",      "上櫃跌停股", (byte) 16));
        packetTRK3.symbols.add(new SymbolObj("RK_DownLLock;2",  "上市跌停鎖住股", (byte) 16));
        packetTRK3.symbols.add(new SymbolObj("RK_DownLLock;3",  "上櫃跌停鎖住股", (byte) 16));
        packetTRK3.symbols.add(new SymbolObj("RK_ToDownL;2",    "上市即將跌停股", (byte) 16));
        packetTRK3.symbols.add(new SymbolObj("RK_ToDownL;3",    "上櫃即將跌停股", (byte) 16));
        packetTRK3.symbols.add(new SymbolObj("RK_ISell;2",      "上市賣壓增強股", (byte) 16));
        packetTRK3.symbols.add(new SymbolObj("RK_ISell;3",      "上櫃賣壓增強股", (byte) 16));
        packetTRK3.symbols.add(new SymbolObj("RK_PSell;2",      "上市賣壓沉重股", (byte) 16));
        packetTRK3.symbols.add(new SymbolObj("RK_PSell;3",      "上櫃賣壓沉重股", (byte) 16));
        packetTRK3.market = "Systex_TopRank_Weak";
        packetTRK3.mode = 0;
        map.put( packetTRK3.market, packetTRK3 );

        SymbolListPacket packetTRK4 = new SymbolListPacket( 11 );
        packetTRK4.symbols.add(new SymbolObj("RK_Vol;2",        "上市成交量排行", (byte) 16));
        packetTRK4.symbols.add(new SymbolObj("RK_Vol;3",        "上櫃成交量排行", (byte) 16));
        packetTRK4.symbols.add(new SymbolObj("RK_Amt;2",        "上市成交值排行", (byte) 16));
        packetTRK4.symbols.add(new SymbolObj("RK_Amt;3",        "上櫃成交值排行", (byte) 16));
        packetTRK4.symbols.add(new SymbolObj("RK_EVol;2",       "上市成交量擴增", (byte) 16));
        packetTRK4.symbols.add(new SymbolObj("RK_EVol;3",       "上櫃成交量擴增", (byte) 16));
        packetTRK4.symbols.add(new SymbolObj("RK_RVol;2",       "上市成交量萎縮", (byte) 16));
        packetTRK4.symbols.add(new SymbolObj("RK_RVol;3",       "上櫃成交量萎縮", (byte) 16));
        packetTRK4.market = "Systex_TopRank_Volumn";
        packetTRK4.mode = 0;
        map.put( packetTRK4.market, packetTRK4 );

        SymbolListPacket packetTRK5 = new SymbolListPacket( 11 );
        packetTRK5.symbols.add(new SymbolObj("RK_OpenHard;2",   "上市開盤強勢股", (byte) 16));
        packetTRK5.symbols.add(new SymbolObj("RK_OpenHard;3",   "上櫃開盤強勢股", (byte) 16));
        packetTRK5.symbols.add(new SymbolObj("RK_OpenWeak;2",   "上市開盤弱勢股", (byte) 16));
        packetTRK5.symbols.add(new SymbolObj("RK_OpenWeak;3",   "上櫃開盤弱勢股", (byte) 16));
        packetTRK5.symbols.add(new SymbolObj("RK_OUpL;2",       "上市開盤漲停股", (byte) 16));
        packetTRK5.symbols.add(new SymbolObj("RK_OUpL;3",       "上櫃開盤漲停股", (byte) 16));
        packetTRK5.symbols.add(new SymbolObj("RK_ODownL;2",     "上市開盤跌停股", (byte) 16));
        packetTRK5.symbols.add(new SymbolObj("RK_ODownL;3",     "上櫃開盤跌停股", (byte) 16));
        packetTRK5.market = "Systex_TopRank_MarketOpen";
        packetTRK5.mode = 0;
        map.put( packetTRK5.market, packetTRK5 );

        SymbolListPacket packetTRK6 = new SymbolListPacket( 11 );
        packetTRK6.symbols.add(new SymbolObj("RK_LShock;2",     "上市大幅震盪股", (byte) 16));
        packetTRK6.symbols.add(new SymbolObj("RK_LShock;3",     "上櫃大幅震盪股", (byte) 16));
        packetTRK6.symbols.add(new SymbolObj("RK_Price;2",      "上市成交價排行", (byte) 16));
        packetTRK6.symbols.add(new SymbolObj("RK_Price;3",      "上櫃成交價排行", (byte) 16));
        packetTRK6.symbols.add(new SymbolObj("RK_UUp;2",        "上市急漲股", (byte) 16));
        packetTRK6.symbols.add(new SymbolObj("RK_UUp;3",        "上櫃急漲股", (byte) 16));
        packetTRK6.symbols.add(new SymbolObj("RK_UDown;2",      "上市急殺股", (byte) 16));
        packetTRK6.symbols.add(new SymbolObj("RK_UDown;3",      "上櫃急殺股", (byte) 16));
        packetTRK6.symbols.add(new SymbolObj("RK_URise;2",      "上市急拉股", (byte) 16));
        packetTRK6.symbols.add(new SymbolObj("RK_URise;3",      "上櫃急拉股", (byte) 16));
        packetTRK6.symbols.add(new SymbolObj("RK_UFall;2",      "上市急跌股", (byte) 16));
        packetTRK6.symbols.add(new SymbolObj("RK_UFall;3",      "上櫃急跌股", (byte) 16));
        packetTRK6.market = "Systex_TopRank_Fluctuation";
        packetTRK6.mode = 0;
        map.put( packetTRK6.market, packetTRK6 );

        SymbolListPacket packetTRK7 = new SymbolListPacket( 11 );
        packetTRK7.symbols.add(new SymbolObj("RK_5HP;2",        "上市五日新高", (byte) 16));
        packetTRK7.symbols.add(new SymbolObj("RK_5HP;3",        "上櫃五日新高", (byte) 16));
        packetTRK7.symbols.add(new SymbolObj("RK_5LP;2",        "上市五日新低", (byte) 16));
        packetTRK7.symbols.add(new SymbolObj("RK_5LP;3",        "上櫃五日新低", (byte) 16));
        packetTRK7.symbols.add(new SymbolObj("RK_20HP;2",       "上市20日新高", (byte) 16));
        packetTRK7.symbols.add(new SymbolObj("RK_20HP;3",       "上櫃20日新高", (byte) 16));
        packetTRK7.symbols.add(new SymbolObj("RK_20LP;2",       "上市20日新低", (byte) 16));
        packetTRK7.symbols.add(new SymbolObj("RK_20LP;3",       "上櫃20日新低", (byte) 16));
        packetTRK7.market = "Systex_TopRank_NewPrice";
        packetTRK7.mode = 0;
        map.put( packetTRK7.market, packetTRK7 );

        //---------------------------------------------------------------

        SymbolListPacket packetSTR = new SymbolListPacket(11);
        // Reuses ids from the hot, strength, weak and new-price entries in one combined list; the
        // order here is the display order and is independent of those entries.
        packetSTR.symbols.add(new SymbolObj("RK_Vol;2", "上市成交量排行", (byte) 16));
        packetSTR.symbols.add(new SymbolObj("RK_Vol;3", "上櫃成交量排行", (byte) 16));
        packetSTR.symbols.add(new SymbolObj("RK_5HP;2", "上市五日新高", (byte) 16));
        packetSTR.symbols.add(new SymbolObj("RK_5HP;3", "上櫃五日新高", (byte) 16));
        packetSTR.symbols.add(new SymbolObj("RK_5LP;2", "上市五日新低", (byte) 16));
        packetSTR.symbols.add(new SymbolObj("RK_5LP;3", "上櫃五日新低", (byte) 16));
        packetSTR.symbols.add(new SymbolObj("RK_UpL;2", "上市漲停股", (byte) 16));
        packetSTR.symbols.add(new SymbolObj("RK_UpL;3", "上櫃漲停股", (byte) 16));
        packetSTR.symbols.add(new SymbolObj("RK_DownL;2", "上市跌停股", (byte) 16));
        packetSTR.symbols.add(new SymbolObj("RK_DownL;3", "上櫃跌停股", (byte) 16));
        packetSTR.symbols.add(new SymbolObj("RK_UpPer;2", "上市漲幅排行", (byte) 16));
        packetSTR.symbols.add(new SymbolObj("RK_UpPer;3", "上櫃漲幅排行", (byte) 16));
        packetSTR.symbols.add(new SymbolObj("RK_DownPer;2", "上市跌幅排行", (byte) 16));
        packetSTR.symbols.add(new SymbolObj("RK_DownPer;3", "上櫃跌幅排行", (byte) 16));
        packetSTR.market = "Systex_TWStockRank";
        packetSTR.mode = 0;
        map.put( packetSTR.market, packetSTR );

        // 港股排行
        SymbolListPacket packetSTR2 = new SymbolListPacket(11);
        packetSTR2.symbols.add(new SymbolObj("RK_Vol;5", "成交量排行", (byte) 22));
        packetSTR2.symbols.add(new SymbolObj("RK_Amt;5", "成交金額排行", (byte) 22));
        packetSTR2.symbols.add(new SymbolObj("RK_UpPer;5", "漲幅排行", (byte) 22));
        packetSTR2.symbols.add(new SymbolObj("RK_DownPer;5", "跌幅排行", (byte) 22));
        packetSTR2.market = "Systex_HKStockRank";
        packetSTR2.mode = 0;
        map.put(packetSTR2.market, packetSTR2);

        // 美股排行
        SymbolListPacket packetSTR3 = new SymbolListPacket(11);
        packetSTR3.symbols.add(new SymbolObj("RK_Vol;6", "成交量排行", (byte) 21));
        packetSTR3.symbols.add(new SymbolObj("RK_Amt;6", "成交金額排行", (byte) 21));
        packetSTR3.symbols.add(new SymbolObj("RK_UpPer;6", "漲幅排行", (byte) 21));
        packetSTR3.symbols.add(new SymbolObj("RK_DownPer;6", "跌幅排行", (byte) 21));
        packetSTR3.market = "Systex_USStockRank";
        packetSTR3.mode = 0;
        map.put(packetSTR3.market, packetSTR3);

        // 美股排行
        SymbolListPacket packetSTR4 = new SymbolListPacket(11);
        // Same four ids as the previous entry under a second key, built as separate objects so
        // that neither list aliases the other.
        packetSTR4.symbols.add(new SymbolObj("RK_Vol;6", "成交量排行", (byte) 21));
        packetSTR4.symbols.add(new SymbolObj("RK_Amt;6", "成交金額排行", (byte) 21));
        packetSTR4.symbols.add(new SymbolObj("RK_UpPer;6", "漲幅排行", (byte) 21));
        packetSTR4.symbols.add(new SymbolObj("RK_DownPer;6", "跌幅排行", (byte) 21));
        packetSTR4.market = "Systex_USStockRank_1F";
        packetSTR4.mode = 0;
        map.put(packetSTR4.market, packetSTR4);

        SymbolListPacket packetGRL = new SymbolListPacket(11);
        // Children mix #-prefixed codes with a full market-style id, 10_S1_91, which is added
        // last; display order is simply the order of the add calls.
        packetGRL.symbols.add(new SymbolObj("#003", "水泥窯類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#004", "塑化類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#005", "機電類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#006", "營建類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#007", "食品類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#008", "紡織類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#009", "造紙類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#010", "金融類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#011", "水泥類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#012", "塑膠類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#013", "電機機械", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#014", "電器電纜", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#016", "玻璃陶瓷", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#017", "鋼鐵類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#018", "橡膠類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#019", "汽車類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#021", "航運類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#022", "觀光餐旅", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#023", "百貨貿易類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#024", "其他類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#068", "化學工業", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#069", "生技醫療業", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#070", "油電燃氣類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#071", "半導體業", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#072", "電腦及週邊設備", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#073", "光電業", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#074", "通信網路業", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#075", "電子零組件", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#076", "電子通路類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#077", "資訊服務類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#078", "其他電子類", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#080", "綠能環保", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#081", "數位雲端", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#082", "運動休閒", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("#083", "居家生活", (byte) 16));
        packetGRL.symbols.add(new SymbolObj("10_S1_91", "創新板", (byte) 16));
        packetGRL.market = "Systex_Stock_TWSE";
        packetGRL.mode = 0;
        map.put( packetGRL.market, packetGRL );

        SymbolListPacket packetGRL2 = new SymbolListPacket(11);
        // Order follows the add calls, not any sort of the codes. For example, #115 sits between
        // 10_S2_58 and 10_S2_63, and #113 comes before #112.
        packetGRL2.symbols.add(new SymbolObj("#030", "櫃化學工業", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#031", "櫃鋼鐵工業", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#033", "櫃建材營造", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#034", "櫃航運業", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#036", "櫃生技醫療", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#039", "櫃紡織纖維", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#040", "櫃電機機械", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#045", "櫃通訊網路", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#046", "櫃觀光餐旅", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#053", "櫃資訊服務業", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#102", "櫃半導體業", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#103", "櫃電腦及週邊設備", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#104", "櫃光電業", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#105", "櫃電子零組件業", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#106", "櫃電子通路", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#109", "櫃文創", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#110", "櫃他電", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#111", "櫃其他", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("10_S2_42", "櫃食品", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("10_S2_43", "櫃塑膠", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("10_S2_46", "櫃電器", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("10_S2_51", "櫃橡膠", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("10_S2_57", "櫃金融", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("10_S2_58", "櫃貿易", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#115", "櫃居家生活", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("10_S2_63", "櫃油電", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("10_S2_84", "櫃農科", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#113", "櫃數位雲端", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#112", "櫃綠能環保", (byte) 16));
        packetGRL2.symbols.add(new SymbolObj("#114", "櫃運動休閒", (byte) 16));
        packetGRL2.market = "Systex_Stock_OTC";
        packetGRL2.mode = 0;
        map.put( packetGRL2.market, packetGRL2 );

        SymbolListPacket packetWR1 = new SymbolListPacket(11);
        // The broker entry has one child, 10_W5, which is not a key of this map.
        packetWR1.symbols.add(new SymbolObj("10_W5", "依發行商", (byte) 16));
        packetWR1.market = "Systex_Warrant_Broker";
        packetWR1.mode = 0;
        map.put( packetWR1.market, packetWR1 );

        SymbolListPacket packetWR2 = new SymbolListPacket(11);
        // The root's only child is the key of the entry built right after it, which lists eight
        // category ids.
        packetWR2.symbols.add(new SymbolObj("Systex_Warrant_Category", "依類別", (byte) 16));
        packetWR2.market = "Systex_Warrant_Category_Root";
        packetWR2.mode = 0;
        map.put( packetWR2.market, packetWR2 );

        SymbolListPacket packetWR3 = new SymbolListPacket(11);
        packetWR3.symbols.add(new SymbolObj("10_S0_34", "市認購", (byte) 16));
        packetWR3.symbols.add(new SymbolObj("10_S0_35", "市認售", (byte) 16));
        packetWR3.symbols.add(new SymbolObj("10_S0_36", "市牛證", (byte) 16));
        packetWR3.symbols.add(new SymbolObj("10_S0_37", "市熊證", (byte) 16));
        packetWR3.symbols.add(new SymbolObj("10_S0_74", "櫃認購", (byte) 16));
        packetWR3.symbols.add(new SymbolObj("10_S0_75", "櫃認售", (byte) 16));
        packetWR3.symbols.add(new SymbolObj("10_S0_76", "櫃牛證", (byte) 16));
        packetWR3.symbols.add(new SymbolObj("10_S0_77", "櫃熊證", (byte) 16));
        packetWR3.market = "Systex_Warrant_Category";
        packetWR3.mode = 0;
        map.put( packetWR3.market, packetWR3 );

        SymbolListPacket packetWR5 = new SymbolListPacket(11);
        // Mirrors the top-rank menu: seven child ids, each the key of one of the seven warrant
        // rank entries that follow.
        packetWR5.symbols.add(new SymbolObj("Systex_Warrant_Rank_Hot", "熱門商品類", (byte) 16));
        packetWR5.symbols.add(new SymbolObj("Systex_Warrant_Rank_Strength", "強勢商品類", (byte) 16));
        packetWR5.symbols.add(new SymbolObj("Systex_Warrant_Rank_Weak", "弱勢商品類", (byte) 16));
        packetWR5.symbols.add(new SymbolObj("Systex_Warrant_Rank_Volumn", "成交量值類", (byte) 16));
        packetWR5.symbols.add(new SymbolObj("Systex_Warrant_Rank_MarketOpen", "開盤變化類", (byte) 16));
        packetWR5.symbols.add(new SymbolObj("Systex_Warrant_Rank_Fluctuation", "漲跌變化類", (byte) 16));
        packetWR5.symbols.add(new SymbolObj("Systex_Warrant_Rank_NewPrice", "創新高低類", (byte) 16));
        packetWR5.market = "Systex_Warrant_Rank";
        packetWR5.mode = 0;
        map.put( packetWR5.market, packetWR5 );

        SymbolListPacket packetWR6 = new SymbolListPacket(11);
        packetWR6.symbols.add(new SymbolObj("RK_Vol;4",     "權證成交量排行", (byte) 16));
        packetWR6.symbols.add(new SymbolObj("RK_UpPer;4",   "權證漲幅排行", (byte) 16));
        packetWR6.symbols.add(new SymbolObj("RK_DownPer;4", "權證跌幅排行", (byte) 16));
        packetWR6.symbols.add(new SymbolObj("RK_HugeVol;4", "權證瞬間巨量", (byte) 16));
        packetWR6.symbols.add(new SymbolObj("RK_EVol;4", "權證成交量擴增", (byte) 16));
        packetWR6.symbols.add(new SymbolObj("RK_MaxBuy;4", "權證最大買氣", (byte) 16));
        packetWR6.symbols.add(new SymbolObj("RK_MaxSell;4", "權證最大賣氣", (byte) 16));
        packetWR6.market = "Systex_Warrant_Rank_Hot";
        packetWR6.mode = 0;
        map.put( packetWR6.market, packetWR6 );

        SymbolListPacket packetWR7 = new SymbolListPacket(11);
        packetWR7.symbols.add(new SymbolObj("RK_IBuy;4", "權證買氣增強股", (byte) 16));
        packetWR7.symbols.add(new SymbolObj("RK_PBuy;4", "權證買氣強大股", (byte) 16));
        packetWR7.market = "Systex_Warrant_Rank_Strength";
        packetWR7.mode = 0;
        map.put( packetWR7.market, packetWR7 );

        SymbolListPacket packetWR8 = new SymbolListPacket(11);
        packetWR8.symbols.add(new SymbolObj("RK_ISell;4", "權證賣壓增強股", (byte) 16));
        packetWR8.symbols.add(new SymbolObj("RK_PSell;4", "權證賣壓沈重股", (byte) 16));
        packetWR8.market = "Systex_Warrant_Rank_Weak";
        packetWR8.mode = 0;
        map.put( packetWR8.market, packetWR8 );

        SymbolListPacket packetWR9 = new SymbolListPacket(11);
        packetWR9.symbols.add(new SymbolObj("RK_Vol;4", "權證成交量排行", (byte) 16));
        packetWR9.symbols.add(new SymbolObj("RK_Amt;4", "權證成交值排行", (byte) 16));
        packetWR9.symbols.add(new SymbolObj("RK_EVol;4", "權證成交量擴增", (byte) 16));
        packetWR9.symbols.add(new SymbolObj("RK_RVol;4", "權證成交重萎縮", (byte) 16));
        packetWR9.market = "Systex_Warrant_Rank_Volumn";
        packetWR9.mode = 0;
        map.put( packetWR9.market, packetWR9 );

        SymbolListPacket packetWR10 = new SymbolListPacket(11);
        packetWR10.symbols.add(new SymbolObj("RK_OpenHard;4", "權證開盤強勢股", (byte) 16));
        packetWR10.symbols.add(new SymbolObj("RK_OpenWeak;4", "權證開盤弱勢股", (byte) 16));
        packetWR10.market = "Systex_Warrant_Rank_MarketOpen";
        packetWR10.mode = 0;
        map.put( packetWR10.market, packetWR10 );

        SymbolListPacket packetWR11 = new SymbolListPacket(11);
        packetWR11.symbols.add(new SymbolObj("RK_LShock;4", "權證大幅震盪股", (byte) 16));
        packetWR11.symbols.add(new SymbolObj("RK_Price;4", "權證成交價排行", (byte) 16));
        packetWR11.symbols.add(new SymbolObj("RK_UUp;4", "權證急漲股", (byte) 16));
        packetWR11.symbols.add(new SymbolObj("RK_UDown;4", "權證急殺股", (byte) 16));
        packetWR11.symbols.add(new SymbolObj("RK_URise;4", "權證急拉股", (byte) 16));
        packetWR11.symbols.add(new SymbolObj("RK_UFall;4", "權證急跌股", (byte) 16));
        packetWR11.market = "Systex_Warrant_Rank_Fluctuation";
        packetWR11.mode = 0;
        map.put( packetWR11.market, packetWR11 );

        SymbolListPacket packetWR12 = new SymbolListPacket(11);
        packetWR12.symbols.add(new SymbolObj("RK_5HP;4", "權證五日新高", (byte) 16));
        packetWR12.symbols.add(new SymbolObj("RK_5LP;4", "權證五日新低", (byte) 16));
        packetWR12.symbols.add(new SymbolObj("RK_20HP;4", "權證20日新高", (byte) 16));
        packetWR12.symbols.add(new SymbolObj("RK_20LP;4", "權證20日新低", (byte) 16));
        packetWR12.market = "Systex_Warrant_Rank_NewPrice";
        packetWR12.mode = 0;
        map.put( packetWR12.market, packetWR12 );

        // Replacing the reference discards the old map. Anything put into it before, including
        // entries from loadCategory or loadGroup, is not carried over into the new one.
        super.cache = map;
    }

    /**
     * Fills a new map of ranking ids to 0L and assigns it to the inherited expireTimes, replacing
     * any earlier map. Keys must match symbol ids exactly, including the part after the semicolon,
     * so RK_Vol;2 and RK_Vol;5 are separate keys.
     */
    @Override
    protected void initSecondary() {
        HashMap<String, Long> map = new HashMap<>();

        // These fourteen ids are exactly the children of the hot top-rank entry in initPrimary, in
        // the same order.
        map.put("RK_Vol;2", 0L);
        map.put("RK_Vol;3", 0L);
        map.put("RK_UpPer;2", 0L);
        map.put("RK_UpPer;3", 0L);
        map.put("RK_DownPer;2", 0L);
        map.put("RK_DownPer;3", 0L);
        map.put("RK_HugeVol;2", 0L);
        map.put("RK_HugeVol;3", 0L);
        map.put("RK_EVol;2", 0L);
        map.put("RK_EVol;3", 0L);
        map.put("RK_MaxBuy;2", 0L);
        map.put("RK_MaxBuy;3", 0L);
        map.put("RK_MaxSell;2", 0L);
        map.put("RK_MaxSell;3", 0L);

        // 香港股票
        map.put("RK_Vol;5", 0L);
        // Together with RK_Vol;5 just above, these cover all four ids of the Hong Kong ranking
        // entry built in initPrimary.
        map.put("RK_Amt;5", 0L);
        map.put("RK_UpPer;5", 0L);
        map.put("RK_DownPer;5", 0L);

        // 美國股票
        map.put("RK_Vol;6", 0L);
        map.put("RK_Amt;6", 0L);
        map.put("RK_UpPer;6", 0L);

        // ETF
        map.put("RK_ETFVol;7",      0L);
        map.put("RK_Discount;7",    0L);
        map.put("RK_Premium;7",     0L);
        map.put("RK_ETFUpPer;7",    0L);
        map.put("RK_ETFDownPer;7",  0L);
        map.put("RK_TTA;7",         0L);

        // As in initPrimary, the map is complete before it is assigned, so the inherited field
        // never holds a partly filled map built by this method.
        super.expireTimes = map;
    }
}
