/*
 * Text-only quote row. Every field starts as an empty string and is filled by the parser, so
 * absent values show blank.
 */
package app.update;

/** One symbol's day quote from the report service (QuoteParser). */
public class QuoteInfo {
    public String symbolId = "";
    public String name = "";
    public String symbol = "";
    public String type = "";
    public String open = "";
    public String high = "";
    public String low = "";
    public String closePrice = "";
    public String volume = "";
    public String change = "";
    public String date = "";
}
