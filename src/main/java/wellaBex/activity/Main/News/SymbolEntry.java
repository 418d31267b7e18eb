/*
 * Plain mutable holder with no behavior; symbolId starts empty rather than null, while region and
 * quote stay null until set.
 */
package wellaBex.activity.Main.News;

import com.midero.aBkManager.symbol.SymbolQuote;

import melreRen.tools.MBkRegionTool.E_Region;

/**
 * A stock named by a smart-news item: its id, its market region and its quote (field 47 is the
 * stock's name). The news rows show these under the headline.
 */
public class SymbolEntry {
    public String symbolId = "";
    public E_Region region = null;
    public SymbolQuote quote = null;
}
