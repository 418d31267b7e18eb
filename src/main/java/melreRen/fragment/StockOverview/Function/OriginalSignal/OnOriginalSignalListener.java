/*
 * Callback contract for the original-signal screen: reports a chosen visit source and a refresh.
 */
package melreRen.fragment.StockOverview.Function.OriginalSignal;

public interface OnOriginalSignalListener
{
    void onSignalSourceSelected(final VisitSource source);

    void onSignalRefreshed();

    public enum VisitSource
    {
        STOCK_OVERVIEW,
        ORIGINAL_SIGNAL
    }
}
