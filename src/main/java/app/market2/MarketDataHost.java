package app.market2;

/**
 * Combines {@link QuoteDataManager} and {@link NewsDetailLauncher} into one type.
 */
public interface MarketDataHost extends QuoteDataManager, NewsDetailLauncher {}
