/*
 * Behaves as NewTWSEInfoFragment except that isTpexIndex returns true; onServerConnected only
 * delegates to it.
 */
package melreRen.fragment.StockOverview.NewInfo;

/* 上櫃指數 */
public class NewOTCInfoFragment extends NewTWSEInfoFragment {

    @Override
    protected boolean isTpexIndex() {
        return true;
    }

    @Override
    public void onServerConnected() {
        super.onServerConnected();
    }
}
