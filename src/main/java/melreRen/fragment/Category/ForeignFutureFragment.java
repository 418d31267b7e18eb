/*
 * Configures the shared pager category page with a fixed root keyword, root service id 0 and the
 * group list switched on. The category name is null, and every quote update callback is left
 * empty.
 */
package melreRen.fragment.Category;

import app.quote2.StockItem;

public class ForeignFutureFragment extends BasePagerCategoryFragment {

    @Override
    protected String getQuoteKey() {
        return "Systex_Foreign_Futures";
    }

    @Override
    protected byte getCategoryType() {
        return 0;
    }

    @Override
    public boolean isGroupListEnabled() {
        return true;
    }

    @Override
    public String getCategoryName() {
        return null;
    }

    /**
     * These quote callbacks have empty bodies, so updates delivered here change nothing on this
     * page.
     */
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
}
