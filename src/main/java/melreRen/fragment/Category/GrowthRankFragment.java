/*
 * Configures the pager base with a fixed root keyword, root service id 0, the group list off and a
 * title from a string resource. It has no factory, so without arguments the menu view flag reads
 * as 0.
 */
package melreRen.fragment.Category;

import app.quote2.StockItem;
import com.midero.wellaBex.R;

public class GrowthRankFragment extends BasePagerCategoryFragment {

    @Override
    protected String getQuoteKey() {
        return "WellaBex_Growth";
    }

    @Override
    protected byte getCategoryType() {
        return 0;
    }

    @Override
    public boolean isGroupListEnabled() {
        return false;
    }

    /**
     * Delegates to getSubtitleText, which a subclass may override to change the name. Needs the
     * fragment to be attached.
     */
    @Override
    public String getCategoryName() {
        return getSubtitleText();
    }

    protected String getSubtitleText() {
        return getString(R.string.growthRankTitle);
    }

    @Override
    public void onQuoteUpdate(int viewFlag, int stockId, StockItem item) {

    }

    @Override
    public void onTickUpdate(int viewFlag, StockItem item) {

    }

    @Override
    public void onBestUpdate(int viewFlag, int column, int row, StockItem item) {

    }

    @Override
    public void onDepthUpdate(int viewFlag, int column, int row, int count, StockItem item) {

    }

    @Override
    public void onSpanUpdate(int viewFlag, int column, int row, int count, StockItem item) {

    }

    @Override
    public void onSummaryUpdate(int viewFlag, int stockId, StockItem item) {

    }

    @Override
    public void onTradeUpdate(int viewFlag, int column, int row, StockItem item) {

    }

    @Override
    public void onQuoteConnectFailed() {

    }

    /**
     * The empty body stops the base from forwarding page selections to the QuoteListener.
     */
    @Override
    public void onPageSelected(int page, String stockNo, String stockName, String category) {

    }
}
