package news;

/**
 * A list of stock symbols the quote service hands to its screens.
 * The screens' callbacks for it do nothing with its content.
 */
public class StockSymbolList {
}
