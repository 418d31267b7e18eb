/*
 * Plain holder of seven text fields, each starting as an empty string rather than null.
 */
package httpRequester.moneyLink.item;

/** One numbers-news entry (NumbersNewsParser). */
public class NumbersNewsItem {
    public String strTitle = "";
    public String strInfo = "";
    public String strUrl = "";
    public String strLink = "";
    public String strH = "";
    public String strSymbolID = "";
    public String strSn = "";
}
