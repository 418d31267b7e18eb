/*
 * Gives the pager base class a title, a quote key, category type 0 and a disabled group list for
 * this category. It has no factory, so creating it with the default constructor leaves its
 * arguments unset and carries no menu flag. All update and selection callbacks are empty
 * overrides.
 */
package melreRen.fragment.Category;

import app.quote2.StockItem;
import com.midero.wellaBex.R;

public class USStockCategoryFragment extends BasePagerCategoryFragment {



	/**
	 * The resource lookup goes through the fragment's context, so calling this before attach or
	 * after detach fails.
	 */
	protected String getTitleText() {
		return getString(R.string.US_STOCK_CATEGORY_TITLE);
	}


	@Override
	protected String getQuoteKey() {
		return "Systex_USStock";
	}

	@Override
	public boolean isGroupListEnabled() {
		return false;
	}


	@Override
	protected byte getCategoryType() {
		return 0;
	}



	/**
	 * Returns the title text directly, so name and title cannot differ.
	 */
	@Override
	public String getCategoryName() {
		return getTitleText();
	}



	@Override
	public void onQuoteUpdate(int marketKind, int commodityOrder,
			StockItem stockItem) {
	}



	@Override
	public void onTickUpdate(int marketKind, StockItem stockItem) {
	}



	@Override
	public void onBestUpdate(int marketKind, int commodityOrder,
			int nValidLevel, StockItem stockItem) {
	}



	@Override
	public void onDepthUpdate(int marketKind, int commodityOrder,
			int nValidLevel, int nDepthMode, StockItem stockItem) {
	}



	@Override
	public void onSpanUpdate(int marketKind, int commodityOrder,
			int nValidLevel, int nDepthMode, StockItem stockItem) {
	}



	@Override
	public void onSummaryUpdate(int marketKind, int commodityOrder,
			StockItem stockItem) {
	}



	@Override
	public void onTradeUpdate(int marketKind, int commodityOrder,
			int nValidLevel, StockItem stockItem) {
	}



	@Override
	public void onPageSelected(int nIndex, String categoryName,
			String categoryKey, String categoryFolder) {
	}



	public void onQuoteReset() {
	}


}
