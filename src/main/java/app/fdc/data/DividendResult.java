/*
 * Plain holder whose string fields start empty. items stays null until a parser assigns a list, so
 * callers must tell "not filled" apart from an empty table.
 */
package app.fdc.data;

import java.util.ArrayList;

import httpRequester.FDC.item.FDCDividendItem;

/** Dividend table of one stock (DividendParser). */
public class DividendResult {
    public ArrayList<FDCDividendItem> items = null;
    public String code = "";
    public String market = "";
    public String titleNumber = "";
    public String title = "";
    public String titleShort = "";
}
