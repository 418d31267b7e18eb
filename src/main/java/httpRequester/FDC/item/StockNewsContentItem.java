/*
 * Plain holder of one article's ten text fields, each starting as an empty string so an unset
 * field reads as empty rather than null.
 */
package httpRequester.FDC.item;

/** One stock news article (StockNewsParser.parseNewsContent). */
public class StockNewsContentItem {
    public String sSn = "";
    public String sDatetime = "";
    public String sHeadline = "";
    public String sPriority = "";
    public String sType = "";
    public String sTypeOrg = "";
    public String sMidCode = "";
    public String sStockCode = "";
    public String sStory = "";
    public String sDisplayTime = "";
}
