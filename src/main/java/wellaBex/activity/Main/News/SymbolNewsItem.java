/*
 * Pairs a display label with a symbol object, and both start out non-null.
 */
package wellaBex.activity.Main.News;

import com.midero.aBkManager.dataobj.SymbolObj;

public class SymbolNewsItem {
    public String label = "";
    public SymbolObj symbol = new SymbolObj();
}
