/*
 * Plain holder of seven text fields, each starting empty rather than null.
 */
package httpRequester.moneyLink.item;

/** One hot-news entry (HotNewsParser). */
public class HotNewsItem {
    public String strTitle = "";
    public String strId = "";
    public String strType = "";
    public String strStockCode = "";
    public String strData = "";
    public String strTime = "";
    public String strSrc = "";
}
