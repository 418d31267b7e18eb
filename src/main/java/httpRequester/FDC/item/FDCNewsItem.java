/*
 * Serializable holder for one news title, read through plain getters; being Serializable is what
 * lets a list of these be put into an intent extra.
 */
package httpRequester.FDC.item;

/**
 * One news title (NewsListParser, StockNewsParser.parseNewsTitles); time is the epoch second,
 * read when there is no strTime (null).
 * Lists of it travel to the story screens as the intent extra "NewsList".
 */
public class FDCNewsItem implements java.io.Serializable {
    public String symbol = "";
    public String symbolName = "";
    public String strStockCode = "";
    public String src = "";
    public String sn = "";
    public String ymd = "";
    public String title = "";
    public String date = "";
    /**
     * The only field that starts as null, and getStringTime returns it unchanged, so callers must
     * check for null before using the text.
     */
    public String strTime = null;
    public long time = 0;

    public String getSymbol() { return symbol; }

    public String getSymbolName() { return symbolName; }

    public String getSrc() { return src; }

    public String getSn() { return sn; }

    public String getYmd() { return ymd; }

    public String getTitle() { return title; }

    public String getDate() { return date; }

    public String getStringTime() { return strTime; }

    public long getTime() { return time; }
}
