/*
 * Configures the shared pager category page with a fixed root keyword, root service id 0, the
 * group list off and a null category name.
 */
package melreRen.fragment.Category;

import app.quote2.StockItem;

public class ForeignOptionCategoryFragment extends BasePagerCategoryFragment {

    @Override
    protected String getQuoteKey() {
        return "Systex_Foreign_Options";
    }

    @Override
    protected byte getCategoryType() {
        return 0;
    }

    /**
     * Unlike the foreign futures page, which returns true here, this page keeps the group list
     * off.
     */
    @Override
    public boolean isGroupListEnabled() {
        return false;
    }

    @Override
    public String getCategoryName() {
        return null;
    }

    /**
     * Every quote update callback, and onQuoteConnectFailed, has an empty body, so such events
     * leave this page unchanged.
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
