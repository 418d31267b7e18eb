/*
 * Plain holder for one symbol's name, exchange, price and change.
 */
package app.quote.popup;

public class QuoteSnapshot {
    public String symbol;
    public String displayName;
    public String exchange;
    public float price;
    public float change;
}
