/*
 * Holds one quote, possibly null, and answers from it on each call: the colouring methods all go
 * through color, the title methods through format(), and isEnabled through isValid.
 */
package ui;

import android.widget.TextView;

import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;

/**
 * Colours a price view by the symbol's trend (last price against the reference price) and gives
 * the symbol's no-trade notice as a chart title. The screens call the colouring under several
 * names.
 */
public class ChangeFormatter {

    private final SymbolQuote quote;

    public ChangeFormatter(SymbolQuote quote) {
        this.quote = quote;
    }

    private void color(TextView view) {
        if (view != null && quote != null)
            view.setTextColor(SymbolColors.getTrendColor(quote.getTrendState(0)));
    }

    public void applyTo(TextView view) { color(view); }
    public void apply(TextView view) { color(view); }
    public void applyChange(TextView view) { color(view); }
    public void applyColor(TextView view) { color(view); }
    public void applyFormat(TextView view) { color(view); }
    public void format(TextView view) { color(view); }

    /** The no-trade notice, or null when there is none. */
    public String format() {
        if (quote == null)
            return null;
        String text = quote.getNoTradeMessage();
        // Empty and null notices both come back as null, so callers only test for null.
        return text == null || text.isEmpty() ? null : text;
    }

    public String getTitleText() {
        return format();
    }

    public String getTitle() {
        return format();
    }

    /** The quote has its data. */
    public boolean isValid() {
        // The same test as BidAskPresenter.shouldSkip, negated.
        return quote != null && quote.isReady();
    }

    public boolean isEnabled() {
        return isValid();
    }
}
