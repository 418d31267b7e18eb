/*
 * Plain holder whose fields start as empty strings, so a ratio the answer lacks reads as "" rather
 * than null.
 */
package app.dataset;

/** Financial ratios of the latest quarter (firstYq) and of the quarter a year earlier (secondYq), by ratio code (StockDataParser.parseRatios). */
public class ApiResponse {
    public String gt = "";
    public String counts = "";
    /**
     * These are the labels of the two quarters the ratio sets belong to: the unsuffixed fields are
     * for firstYq, and the fields ending in "Second" are for secondYq.
     */
    public String firstYq = "";
    public String secondYq = "";
    public String srf008 = "";
    public String srf010 = "";
    public String act009 = "";
    public String act010 = "";
    public String act014 = "";
    public String yld001 = "";
    public String yld002 = "";
    public String yld008 = "";
    public String yld011 = "";
    public String yld015 = "";
    public String yld016 = "";
    public String mkt001 = "";
    public String mkt009 = "";
    /**
     * Each field here mirrors the unsuffixed field of the same code, for the earlier quarter in
     * secondYq.
     */
    public String srf008Second = "";
    public String srf010Second = "";
    public String act009Second = "";
    public String act010Second = "";
    public String act014Second = "";
    public String yld001Second = "";
    public String yld002Second = "";
    public String yld008Second = "";
    public String yld011Second = "";
    public String yld015Second = "";
    public String yld016Second = "";
    public String mkt001Second = "";
    public String mkt009Second = "";
}
