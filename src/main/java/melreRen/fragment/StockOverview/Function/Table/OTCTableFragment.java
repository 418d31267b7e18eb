/*
 * Reuses the inherited table fragment, only reporting isSecondaryMarket as true.
 */
package melreRen.fragment.StockOverview.Function.Table;

public class OTCTableFragment extends TWSETableFragment {
    @Override
    protected boolean isSecondaryMarket() {
        return true;
    }
}
