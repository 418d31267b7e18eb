package app.dataset;

/** Buy, sell and balance of foreign, investment-trust and dealer investors for one day (StockDataParser.parseForeignStats). */
public class DetailResponse {
    public String listCode = "";
    public String ymd = "";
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
}
