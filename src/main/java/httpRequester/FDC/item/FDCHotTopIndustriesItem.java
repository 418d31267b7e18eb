/*
 * Plain holder; both strings start empty rather than null.
 */
package httpRequester.FDC.item;

/** One hot industry (HotTopIndustriesParser): index code and name. */
public class FDCHotTopIndustriesItem {
    public String strIdxCode = "";
    public String strName = "";
}
