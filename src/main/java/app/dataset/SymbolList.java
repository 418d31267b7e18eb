/*
 * Holder for SymbolObj entries; symbols stays null until assigned.
 */
package app.dataset;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;

public class SymbolList {
    public ArrayList<SymbolObj> symbols = null;
}
