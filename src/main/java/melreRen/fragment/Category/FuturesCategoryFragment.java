/*
 * Creates the futures pager page with its menu view flag. It gives the pager base a fixed root
 * keyword, root service id 0, the group list off and a title from a string resource.
 */
package melreRen.fragment.Category;

import android.os.Bundle;

import app.quote2.StockItem;
import com.midero.wellaBex.R;

/**
 * 期貨報價頁面。
 * 包裹分類分頁器。
 */
public class FuturesCategoryFragment extends BasePagerCategoryFragment {

    /**
     * The flag goes into the MainMenuViewFlag argument, which the base reads back in onAttach. A
     * fragment created without this factory gets a flag of 0.
     */
    public static FuturesCategoryFragment newInstance(int menuViewFlag) {
        FuturesCategoryFragment fragment = new FuturesCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("MainMenuViewFlag", menuViewFlag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getQuoteKey() {
        return "Systex_Futures";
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
     * getString reads resources through the attached context, so calling this while the fragment
     * is detached throws.
     */
    @Override
    public String getCategoryName() {
        return getSubtitleText();
    }

    protected String getSubtitleText() {
        return getString(R.string.futuresTitle);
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
     * This empty override replaces the base's forwarding, so page selections here never reach the
     * QuoteListener.
     */
    @Override
    public void onPageSelected(int page, String stockNo, String stockName, String category) {

    }
}
