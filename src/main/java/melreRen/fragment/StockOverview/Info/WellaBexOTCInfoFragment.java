/*
 * Reuses the TWSE info screen but reports a single index.
 */
package melreRen.fragment.StockOverview.Info;

public class WellaBexOTCInfoFragment extends WellaBexTWSEInfoFragment {

    @Override
    protected boolean isSingleIndex() {
        return true;
    }
}
