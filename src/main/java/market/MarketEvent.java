package market;

/**
 * A market event the quote service reports to its screens (market open, close and the like).
 * The screens' callbacks for it do nothing with its content.
 */
public class MarketEvent {
}
