package dataset;

/**
 * A stock list the quote service hands to its fragments.
 * The screens' callbacks for it do nothing with its content.
 */
public class StockListData {
}
