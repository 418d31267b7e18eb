/*
 * Maps a market byte and symbol to display strings and an exchange region using data from
 * SymbolManager. resolveKey picks a lookup key, either a fixed key for some markets or field 118
 * of the symbol, and findItem fetches the matching rule. getCode, getName and getLabel read that
 * rule's title or detail, and each returns "" when no rule exists. getRegion works only from the
 * market, reading field 157 for markets 16 and 17.
 */
package regions;

import melreRen.tools.MBkRegionTool.E_Region;

import app.config.parser.LookupItem;
import app.config.parser.SymbolManager;

public class RegionLookup {

    /** Key used to look up the item; markets 16, 17 and 122 always use "4". */
    public static String resolveKey(byte market, String symbol) {
        if (16 == market ||
                122 == market ||
                17 == market) {
            return "4";
        }

       return SymbolManager.getInstance().getFieldString(market, symbol, 118);
    }

    private static LookupItem findItem(byte market, String symbol) {
        String country = resolveKey(market, symbol);
        // May return null; every caller checks for that.
        return SymbolManager.getInstance().getRule(country);
    }

    public static String getCode(byte m_cMarket, String m_sSymbol){
        LookupItem rule = findItem(m_cMarket, m_sSymbol);
        return (rule != null ? rule.title : "");
    }

    public static String getName(byte m_cMarket, String m_sSymbol){
        LookupItem rule = findItem(m_cMarket, m_sSymbol);
        return (rule != null ? rule.detail : "");
    }

    /**商品對應交易所*/
    public static E_Region getRegion(byte m_cMarket, String m_sSymbol){
        switch (m_cMarket) {
            case 1:
            case 8:
            case 14:
            case 106:
            case 109:
                return  E_Region.Region_FUTURES;
            case 21:
                return  E_Region.Region_USSE;
            case 101:
                return  E_Region.Region_IDXM;
            case 122:
                return  E_Region.Region_EMBR;
            case 16:
            case 17: {
                E_Region region = E_Region.Region_TW;
                // Markets 16 and 17 default to Region_TW unless field 157 holds "O"/"79" (OTC) or
                // "T"/"84" (TWSE).
                String exchange = SymbolManager.getInstance().getFieldString(m_cMarket, m_sSymbol, 157);
                if ("O".equals(exchange) || "79".equals(exchange)) {
                    region = E_Region.Region_OTC;
                } else if ("T".equals(exchange) || "84".equals(exchange)) {
                    region = E_Region.Region_TWSE;
                }
                return region;
            }
        }
        // Any market not listed above, including 21's neighbours, falls through to Region_OTHERS.
        return E_Region.Region_OTHERS;
    }

    public static String getLabel(byte m_cMarket, String m_sSymbol){
        LookupItem rule = findItem(m_cMarket, m_sSymbol);
        if (rule != null) {
            // Market 21 shows the detail text; all other markets show the title.
            if (21 == m_cMarket) {
                return rule.detail;
            }
            return rule.title;
        }
        return "";
    }
}
