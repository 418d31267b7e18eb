/*
 * Wraps one quote and one toggle state, both fixed at construction, and recomputes every answer
 * from them on each call, so a change to state.active shows at once. The many boolean names all
 * return alternate(), and the pair based on field 84 splits the alternate session by trial volume.
 * The style methods colour views cyan only in the alternate session, while applyChangeColor
 * colours by field 116 or 6.
 */
package ui;

import android.widget.TextView;

import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;
import app.model.ToggleState;

/**
 * Tells the quote screens whether a symbol is in its alternate (bid/ask trial) session, in which
 * the alternate fields (83 price, 84 volume, 116 change, 117 change %) are shown in place of the
 * regular ones (0, 6, 7), and styles views for it. The session is the market state's active flag;
 * without a quote or a market state the regular fields are used. The screens ask the same
 * question under many names.
 */
public class BidAskPresenter {

    /**
     * May be null; every method checks it before use.
     */
    private final SymbolQuote quote;
    /**
     * May be null, which reads as the regular session.
     */
    private final ToggleState state;

    public BidAskPresenter(SymbolQuote quote, ToggleState state) {
        this.quote = quote;
        this.state = state;
    }

    private boolean alternate() {
        // The order of the tests matters: quote and state are tested before state.active is read,
        // so a null in either gives false instead of a NullPointerException.
        return quote != null && state != null && state.active;
    }

    //region the alternate session
    public boolean isActive() { return alternate(); }
    /**
     * Each of these answers exactly the same question as isActive, so one can replace another with
     * no change in behaviour.
     */
    public boolean isEnabled() { return alternate(); }
    public boolean isAvailable() { return alternate(); }
    public boolean isValid() { return alternate(); }
    public boolean canPlot() { return alternate(); }
    public boolean isAlternate() { return alternate(); }
    public boolean isAltSession() { return alternate(); }
    public boolean isAlternatePriceMode() { return alternate(); }
    public boolean isExtendedSession() { return alternate(); }
    public boolean isPreSession() { return alternate(); }
    public boolean isBidAsk() { return alternate(); }
    public boolean isBidAskMode() { return alternate(); }
    public boolean isBidMode() { return alternate(); }
    public boolean isBidVisible() { return alternate(); }
    public boolean isBidAvailable() { return alternate(); }
    public boolean isAskVisible() { return alternate(); }
    public boolean isAskAvailable() { return alternate(); }
    public boolean isDealAvailable() { return alternate(); }
    public boolean isFutures() { return alternate(); }
    public boolean isRising() { return alternate(); }
    public boolean isFalling() { return alternate(); }
    public boolean isSignalB() { return alternate(); }
    public boolean isSignalC() { return alternate(); }
    public boolean hasBid() { return alternate(); }
    public boolean hasAsk() { return alternate(); }
    public boolean hasBook() { return alternate(); }
    public boolean hasTrade() { return alternate(); }
    public boolean hasQuoteRequest() { return alternate(); }
    public boolean hasAlternatePrice() { return alternate(); }
    public boolean useAlternatePrice() { return alternate(); }
    public boolean shouldUseAlternatePrice() { return alternate(); }
    public boolean usesAveragePrice() { return alternate(); }
    public boolean useAltReferencePrice() { return alternate(); }
    public boolean useLastReferencePrice() { return alternate(); }
    public boolean showLastPrice() { return alternate(); }

    /** In the alternate session with a trial volume. */
    public boolean hasBidAsk() {
        // alternate() is checked first, so getValue(84) is never called on a null quote. Example:
        // in the active session, field 84 at 0.0 gives false here and true from isAskOnly.
        return alternate() && 0.0 != quote.getValue(84);
    }

    /** In the alternate session with a trial price but no volume yet. */
    public boolean isAskOnly() {
        // Together with hasBidAsk it splits the alternate session in two; outside that session
        // both are false.
        return alternate() && 0.0 == quote.getValue(84);
    }

    /** A market price (市價) stands on the bid or the ask side. */
    public boolean isMarketOrder() {
        // Independent of the session flag; the term in either text field, 12 or 14, is enough.
        return quote != null && (quote.getDisplayText(12).contains("市價") || quote.getDisplayText(14).contains("市價"));
    }

    /** Nothing to say: no quote or no data for it yet. */
    public boolean shouldSkip() {
        return quote == null || !quote.isReady();
    }
    //endregion

    //region texts
    /** The no-trade notice of the symbol, or null when there is none. */
    public String getAlertText() {
        if (quote == null)
            return null;
        String text = quote.getNoTradeMessage();
        // An empty notice is turned into null too, so callers only test for null.
        return text == null || text.isEmpty() ? null : text;
    }

    public String getBidAskText() {
        return getAlertText();
    }
    //endregion

    //region styles: the alternate session is shown in cyan
    private void markAlternate(TextView view) {
        // Outside the alternate session, or with a null view, the colour is left untouched, so the
        // view keeps whatever colour it had before.
        if (view != null && alternate())
            view.setTextColor(SymbolColors.colorCyan);
    }

    /**
     * All these names do the same as markAlternate.
     */
    public void bind(TextView view) { markAlternate(view); }
    public void bindTo(TextView view) { markAlternate(view); }
    public void bindTextView(TextView view) { markAlternate(view); }
    public void bindView(TextView view) { markAlternate(view); }
    public void styleName(TextView view) { markAlternate(view); }
    public void applyNameStyle(TextView view) { markAlternate(view); }
    public void applyTitleColor(TextView view) { markAlternate(view); }
    public void applyTitleStyle(TextView view) { markAlternate(view); }
    public void applyHighlight(TextView view) { markAlternate(view); }
    public void highlight(TextView view) { markAlternate(view); }
    public void applyBidStyle(TextView view) { markAlternate(view); }
    public void applyPriceStyle(TextView view) { markAlternate(view); }

    /** Colours the view by the change in use: 116 in the alternate session, else 6. */
    public void applyChangeColor(TextView view) {
        if (view == null || quote == null)
            return;
        // The quote's trend state for the chosen field picks the colour through
        // SymbolColors.getStateColor; unlike markAlternate, this sets a colour in both sessions.
        view.setTextColor(SymbolColors.getStateColor(quote.getTrendState(alternate() ? 116 : 6)));
    }
    //endregion
}
