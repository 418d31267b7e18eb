/*
 * Holds one day's institutional trading figures as strings, and in the null-initialized fields the
 * latest detail row of a symbol. An empty string marks a missing daily figure; null marks a latest
 * row not yet received.
 */
package app.dataset;

/** Buy, sell and balance of foreign, investment-trust and dealer investors for one day (StockDataParser.parseForeignStats). */
public class DetailResponse {
    public String listCode = "";
    public String ymd = "";
    /**
     * Foreign, investment-trust, dealer and total investors each get a buy, a sell and a
     * balance-volume field, in the same order.
     */
    public String frnBuy = "";
    public String frnSell = "";
    public String frnBalVol = "";
    public String frnHoldRecno = "";
    public String frnHoldRatio = "";
    public String frnAvailRatio = "";
    public String ithBuy = "";
    public String ithSell = "";
    public String ithBalVol = "";
    public String dlrBuy = "";
    public String dlrSell = "";
    public String dlrBalVol = "";
    public String totBuy = "";
    public String totSell = "";
    public String totBalVol = "";
    /**
     * The latest detail row of a symbol (the answer to a latest-detail request), in the order the
     * quote history's latest slots take them; null until such an answer fills them.
     */
    public String price = null;
    public String open = null;
    public String high = null;
    public String low = null;
    public String volume = null;
    public String order = null;
    public String totalVolume = null;
}
