/*
 * Holds a named symbol group with a code and remark, a private list of symbol lists, and a
 * comparator for ordering symbols.
 */
package app.fdc.data;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;
import java.util.Comparator;

public class SymbolGroupHolder {
    public String name = "";
    public String code = "";
    public String remark = "";
    private ArrayList<ArrayList<SymbolObj>> groups = new ArrayList<ArrayList<SymbolObj>>();
    public Comparator<SymbolObj> symbolComparator = new Comparator<SymbolObj>() {
        @Override
        public int compare(SymbolObj a, SymbolObj b) {
            // Uses the natural order of the symbol ids, so a null id on the left side throws.
            return a.getSymbolId().compareTo(b.getSymbolId());
        }
    };
}
