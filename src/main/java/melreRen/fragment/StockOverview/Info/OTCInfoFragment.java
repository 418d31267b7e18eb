/*
 * Reuses the TWSE info card unchanged, except that isSingleIndex returns true.
 */
package melreRen.fragment.StockOverview.Info;

// 上櫃市場小卡，只顯示單一指數
public class OTCInfoFragment extends TWSEInfoFragment
{
    @Override
    public void onServerConnected()
    {
        super.onServerConnected();
    }

    @Override
    protected boolean isSingleIndex()
    {
        return true;
    }
}
