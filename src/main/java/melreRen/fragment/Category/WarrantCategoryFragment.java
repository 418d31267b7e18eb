/*
 * Fills in the hooks of BasePagerCategoryFragment with constant values: a title from resources, a
 * quote key, category type 0 and a disabled group list. No factory exists, so instances are made
 * with the default constructor and carry no menu flag. The quote-event and page-selection
 * overrides have empty bodies, so they ignore whatever they receive.
 */
package melreRen.fragment.Category;

import app.quote2.StockItem;
import com.midero.wellaBex.R;

public class WarrantCategoryFragment extends BasePagerCategoryFragment {



	/**
	 * Reads the title from resources through the fragment's context, so the fragment must be
	 * attached when this is called.
	 */
	protected String getTitleText() {
		return getString(R.string.WARRANT_CATEGORY_TITLE);
	}


	@Override
	public boolean isGroupListEnabled() {
		return false;
	}

	@Override
	public String getCategoryName() {
		return getTitleText();
	}


	/**
	 * Only this method distinguishes the category's data from its siblings; the quote key string
	 * is returned unchanged.
	 */
	@Override
	protected String getQuoteKey() {
		return "Systex_Warrant_Category_Root";
	}

	@Override
	protected byte getCategoryType() {
		return 0;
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
