/*
 * All values are kept as text and start empty, so a missing amount shows as blank.
 */
package app.update;

/** Net buy/sell amounts of one day (NetAmountParser): price = foreign investors, change = investment trusts, volume = dealers, amount = their total, name = the date. */
public class NetAmountInfo {
    public String price = "";
    public String volume = "";
    public String change = "";
    public String amount = "";
    public String name = "";
}
