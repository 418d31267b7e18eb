/*
 * Plain row of two named values with their symbol ids. Every field starts as an empty string, so a
 * side with no entry shows blank.
 */
package app.update;

/** One row of the buy/sell list: the buy side and the sell side at the same rank (BuySellParser); the SymbolId fields hold the financial instrument. */
public class BuySellInfo {
    public String firstName = "";
    public String firstValue = "";
    public String firstSymbolId = "";
    public String secondName = "";
    public String secondValue = "";
    public String secondSymbolId = "";
}
