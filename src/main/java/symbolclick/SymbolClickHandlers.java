/*
 * Adapts a two-argument callback to View.OnClickListener: the source id given at construction is
 * stored and passed, together with every clicked view, to the handler.
 */
package symbolclick;

import android.view.View;

/**
 * A click listener of a data binding: hands each click to the binding with the id of the view
 * that was set up with it.
 */
public class SymbolClickHandlers implements View.OnClickListener {

    public interface ClickHandler {
        void onClick(int sourceId, View callbackArg_0);
    }

    private final ClickHandler handler;
    private final int sourceId;

    public SymbolClickHandlers(ClickHandler handler, int sourceId) {
        this.handler = handler;
        // One instance serves one source id, while the same handler may be shared by many
        // instances.
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        handler.onClick(sourceId, view);
    }
}
