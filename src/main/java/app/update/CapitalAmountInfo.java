/*
 * Holds the fields of two kinds of row in one class. Each row fills only its own group, and the
 * other group stays empty strings.
 */
package app.update;

/** Margin (capital) and short (stock) amounts of one day and the day before (CapitalAmountParser). */
public class CapitalAmountInfo {
    public String capTodayAmount = "";
    public String capYestAmount = "";
    public String stkTodayAmount = "";
    public String stkYestAmount = "";
    public String date = "";
    // One row of the after-market margin balance list (AfterMarketDeficitFragment).
    public String code = "";
    public String value = "";
    public String rate = "";
    public String change = "";
    public String description = "";
}
