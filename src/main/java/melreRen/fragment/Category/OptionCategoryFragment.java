/*
 * Creates the options pager page with its menu view flag. It gives the pager base a fixed root
 * keyword, root service id 109, the group list off and a title from a string resource.
 */
package melreRen.fragment.Category;

import android.os.Bundle;

import app.quote2.StockItem;
import com.midero.wellaBex.R;

/**
 * 选择权行情页面。
 * 将分类页面装载进 SymbolCatePagerFragment。
 */
public class OptionCategoryFragment extends BasePagerCategoryFragment {

    /**
     * Stores the flag under MainMenuViewFlag so the base's onAttach can read it back. Without this
     * factory the flag is 0.
     */
    public static OptionCategoryFragment newInstance(int menuViewFlag) {
        OptionCategoryFragment fragment = new OptionCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("MainMenuViewFlag", menuViewFlag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getQuoteKey() {
        return "6D_C1";
    }

    /**
     * Unlike the other pager pages here, which return 0, this page returns a nonzero value, which
     * the base hands to the pager as its root service id.
     */
    @Override
    protected byte getCategoryType() {
        return 109;
    }

    @Override
    public boolean isGroupListEnabled() {
        return false;
    }

    @Override
    public String getCategoryName() {
        return getSubtitleText();
    }

    protected String getSubtitleText() {
        return getString(R.string.optionTitle);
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
     * The empty override keeps page selections from being forwarded to the QuoteListener.
     */
    @Override
    public void onPageSelected(int page, String stockNo, String stockName, String category) {

    }
}
