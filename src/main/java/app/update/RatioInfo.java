/*
 * Ratio values of one symbol, kept as text and each starting empty. Only the market and the symbol
 * id are fixed at construction.
 */
package app.update;

/** Financial ratios of one symbol (RatioParser). */
public class RatioInfo {
    public byte market;
    public String symbolId;
    public String priceEarningRatio = "";
    public String sameTrendPriceEarningRatio = "";
    public String netValue = "";
    public String priceBookRatio = "";
    public String eps = "";
    public String quarterlyProfitMargin = "";
    public String quarterlyProfitability = "";
    public String quarterlyProfitMarginRatio = "";
    public String quarterlyIncomeRatio = "";
    public String monthIncomeRatio = "";
    public String yearIncomeRatio = "";
    public String returnOnEquity = "";
    public String date = "";

    /**
     * Market and symbol id have no default and are set only here; the ratio fields are filled
     * afterwards.
     */
    public RatioInfo(byte market, String symbolId) {
        this.market = market;
        this.symbolId = symbolId;
    }
}
