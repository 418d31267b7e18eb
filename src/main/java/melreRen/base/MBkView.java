/*
 * A base view whose requests depend on a bound QuoteRequestQueue held in searcher. Subclasses
 * supply three hooks: startLogin runs onConnected and then onLoggedIn, stopLogin runs
 * onLoginReset, and startLoginWithoutContext runs the first two again only while a queue is bound.
 */
package melreRen.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import request.SymbolGroup2;

/**
 * A view that follows the quote service: QuoteViewManager starts its login when the service is
 * ready and stops it when the service is lost.
 */
public abstract class MBkView extends LinearLayout {

    /**
     * The quote requests of this view; null while the quote service is not bound.
     */
    protected QuoteRequestQueue searcher = null;

    public MBkView(Context context) {
        super(context);
    }

    public MBkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The quote service is connected.
     */
    protected abstract void onConnected();

    /**
     * The view's quote login is done and data may be requested.
     */
    protected abstract void onLoggedIn();

    /**
     * The quote login was dropped; the view clears what it asked for.
     */
    protected abstract void onLoginReset();

    /**
     * Called by QuoteViewManager when the quote service is bound or lost (null).
     */
    void bindQueue(QuoteRequestQueue queue) {
        // Passing null makes startLoginWithoutContext do nothing until a queue is bound again.
        this.searcher = queue;
    }

    /**
     * A keyword search the view sent through searcher was answered.
     */
    public void onSymbolSourceUpdated(SymbolGroup2 symbolGroup) {
    }

    /**
     * Called by QuoteViewManager once the service is bound.
     */
    public void startLogin() {
        // No searcher check is made here, so the hooks run even if no queue has been bound;
        // onConnected always comes before onLoggedIn.
        onConnected();
        onLoggedIn();
    }

    /**
     * Asks the view to send its requests again now, e.g. for a new search text, or from
     * QuoteViewManager.restart; nothing is sent while the quote service is not bound.
     */
    public void startLoginWithoutContext() {
        if (searcher != null) {
            onConnected();
            onLoggedIn();
        }
    }

    /**
     * Called by QuoteViewManager when the service is lost.
     */
    public void stopLogin() {
        // searcher is not cleared here; only bindQueue changes it.
        onLoginReset();
    }
}
