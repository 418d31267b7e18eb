/*
 * Plain holder of twelve text values for one year, each starting as an empty string, so an unset
 * value reads as empty rather than null.
 */
package httpRequester.FDC.item;

/** One year of dividend data (DividendParser). */
public class FDCDividendItem {
    public String v1On = "";
    public String v2On = "";
    public String v3On = "";
    public String v4 = "";
    public String v5 = "";
    public String v6 = "";
    public String v7On = "";
    public String v8 = "";
    public String v9 = "";
    public String v10 = "";
    public String v11 = "";
    public String v12 = "";
}
