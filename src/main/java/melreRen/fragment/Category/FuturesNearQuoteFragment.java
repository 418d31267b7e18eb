/*
 * Builds a page on BaseCategoryQuoteFragment from a fixed quote key, category code 1 and a title
 * from a string resource. All item and grid action callbacks are empty.
 */
package melreRen.fragment.Category;

import android.os.Bundle;

import app.quote2.StockItem;
import com.midero.wellaBex.R;

/**
 * 期貨近月報價頁面。
 */
public class FuturesNearQuoteFragment extends BaseCategoryQuoteFragment {

    /**
     * Stores the flag under MainMenuViewFlag, the same argument key the pager-based pages read.
     */
    public static FuturesNearQuoteFragment newInstance(int menuViewFlag) {
        FuturesNearQuoteFragment fragment = new FuturesNearQuoteFragment();
        Bundle args = new Bundle();
        args.putInt("MainMenuViewFlag", menuViewFlag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getQuoteKey() {
        return "01_B1_3";
    }

    @Override
    protected byte getCategoryCode() {
        return 1;
    }

    /**
     * Resolved with getString, so this works only while the fragment is attached.
     */
    @Override
    protected String getCategoryName() {
        return getString(R.string.futuresNearTitle);
    }

    /**
     * No action or selection on an item, row, column or grid cell does anything on this page.
     */
    @Override
    public void onItemAction(int viewFlag, int stockId, StockItem item) {

    }

    @Override
    public void onItemSelected(int viewFlag, StockItem item) {

    }

    @Override
    public void onGridCellAction(int viewFlag, int column, int row, StockItem item) {

    }

    @Override
    public void onGridRangeAction(int viewFlag, int column, int row, int count, StockItem item) {

    }

    @Override
    public void onGridSpanAction(int viewFlag, int column, int row, int count, StockItem item) {

    }

    @Override
    public void onColumnAction(int viewFlag, int stockId, StockItem item) {

    }

    @Override
    public void onRowAction(int viewFlag, int column, int row, StockItem item) {

    }

    @Override
    public void onQuoteConnectFailed() {

    }
}
