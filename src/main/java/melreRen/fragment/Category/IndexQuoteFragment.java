/*
 * Builds an index list page on BaseCategoryQuoteFragment from a fixed quote key, category code 16
 * and a title from a string resource. Every item and grid action callback is left empty.
 */
package melreRen.fragment.Category;

import android.os.Bundle;

import app.quote2.StockItem;
import com.midero.wellaBex.R;

/**
 * 指数分類列表頁面。
 */
public class IndexQuoteFragment extends BaseCategoryQuoteFragment {

    /**
     * Puts the flag under MainMenuViewFlag. Creating the fragment directly leaves it without
     * arguments.
     */
    public static IndexQuoteFragment newInstance(int menuViewFlag) {
        IndexQuoteFragment fragment = new IndexQuoteFragment();
        Bundle args = new Bundle();
        args.putInt("MainMenuViewFlag", menuViewFlag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getQuoteKey() {
        return "10_S0_0";
    }

    @Override
    protected byte getCategoryCode() {
        return 16;
    }

    @Override
    protected String getCategoryName() {
        // Needs the fragment to be attached, since getString uses its context.
        return getString(R.string.indexTitle);
    }

    /**
     * None of these callbacks has a body, so actions on items, rows, columns or cells have no
     * effect here.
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
