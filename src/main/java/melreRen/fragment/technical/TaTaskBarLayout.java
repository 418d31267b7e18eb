/*
 * Adapts MBkTaTaskBar's setCallbacks to the hosts' three listener interfaces. attachListeners
 * registers a resolver that asks TaskBarListener for a symbol's category number and a tab listener
 * that forwards to TaskBarStateListener. The TaskBarCallback it returns pushes cursor, mode and
 * symbol changes back into the bar through the QuoteListener that setCallbacks hands back.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.midero.aBkManager.symbol.QuoteSeries;

import melreRen.fragment.MBkTa.MBkTaTaskBar;
import melreRen.object.symbolGroupFile.SymbolGroupItem;

/**
 * Period tab bar of the technical chart (TaFragment's hosts). It is the MBkTaTaskBar's tab bar
 * (same layout, tabs and restore popup) seen through the chart hosts' listener names: a tab
 * choice goes to TaskBarStateListener.selectFirstIndicator with the chart's data type index, and
 * the returned TaskBarCallback takes the chart's data type, symbol and mode back into the bar.
 */
public class TaTaskBarLayout extends MBkTaTaskBar {

    public interface TaskBarListener {
        /** Whether the bar follows the symbol's tradability (main button enabled or dimmed). */
        boolean isTradeEnabled();

        int getCategoryNo(SymbolGroupItem item);
    }

    public interface TaskBarStateListener {
        void setFirstIndicator(String chartKey, int plotColor);

        void selectFirstIndicator(int chartIndex);

        String[] getFirstIndicatorNames();
    }

    public interface TaskBarCallback {
        void onCursorIndex(int index);

        void setChartMode(int mode);

        void onChartPageChanged(int page, boolean onRight);

        void onSymbolChanged(QuoteSeries series);

        /** Whether the symbol's price scale is 2 (TaActivity tells it on each name update). */
        void updatePriceScale(boolean scaleTwo);
    }

    public TaTaskBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the host's listeners; the returned callback is what the host forwards the chart's
     * changes to.
     */
    public TaskBarCallback attachListeners(final TaskBarListener listener, final TaskBarStateListener stateListener) {
        // bar is the handle each returned callback method uses to reach the bar's own tab and
        // quote handling.
        final QuoteListener bar = setCallbacks(new SymbolIndexResolver() {
            @Override
            public int getSymbolIndex(SymbolGroupItem symbolItem) {
                // listener is used here and in onSymbolChanged with no null check, unlike
                // stateListener, so it must be non-null.
                return listener.getCategoryNo(symbolItem);
            }
        }, new OnTabChangeListener() {
            @Override
            public void onTabChanged(int iMethodIdx) {
                // With a null stateListener, tab changes go nowhere.
                if (stateListener != null) {
                    stateListener.selectFirstIndicator(iMethodIdx);
                }
            }
        });

        return new TaskBarCallback() {
            @Override
            public void onCursorIndex(int index) {
                // A cursor index reaches the bar as a tab index change.
                bar.onTabIndexChanged(index);
            }

            @Override
            public void setChartMode(int mode) {
                // Mode 1 tracks the cursor on the chart; the period can't change meanwhile, so the
                // tabs take no clicks until time mode (0) returns.
                setTabsEnabled(mode == 0);
            }

            @Override
            public void onChartPageChanged(int page, boolean onRight) {
                // The bar shows no page state; the hosts take the cursor's detail themselves.
            }

            @Override
            public void onSymbolChanged(QuoteSeries series) {
                // When trading is disabled the new series is dropped, and the bar keeps whatever
                // it showed before.
                if (listener.isTradeEnabled()) {
                    bar.onQuoteChanged(series);
                }
            }

            @Override
            public void updatePriceScale(boolean scaleTwo) {
                // The bar shows no prices, so the scale changes nothing in it.
            }
        };
    }

    /**
     * Visits only this view's children, not the bar itself, so the container's own enabled state
     * is never changed.
     */
    private void setTabsEnabled(boolean enabled) {
        for (int i = 0; i < getChildCount(); i++) {
            setEnabledDeep(getChildAt(i), enabled);
        }
    }

    /**
     * Recurses depth first; for a row holding three tabs, the row is set first and then each tab
     * in turn.
     */
    private static void setEnabledDeep(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledDeep(group.getChildAt(i), enabled);
            }
        }
    }
}
