/*
 * Differs from the other category fragments here only in its title resource and quote key. It
 * reports category type 0 and a disabled group list, and it is built through a factory that puts
 * the menu flag into its arguments. All quote callbacks, the page-selection callback and
 * onQuoteReset are left empty, so incoming market data has no effect at this level.
 */
package melreRen.fragment.Category;

import android.os.Bundle;
import app.quote2.StockItem;
import com.midero.wellaBex.R;

public class SystexCategoryFragment extends BasePagerCategoryFragment {

	/**
	 * Creates the fragment and stores menuFlag in its arguments, so the flag is kept if Android
	 * re-creates the fragment.
	 */
	public static SystexCategoryFragment newInstanceWithMenuFlag(int menuFlag) {
		final SystexCategoryFragment fragment = new SystexCategoryFragment();

		final Bundle args = new Bundle();
		args.putInt("MainMenuViewFlag", menuFlag);
		fragment.setArguments(args);

		return fragment;
	}

	protected String getTitleText() {
		return getString(R.string.SYSTEX_CATEGORY_TITLE);
	}

	@Override
	public boolean isGroupListEnabled() {
		return false;
	}

	/**
	 * Delegates to getTitleText, so the category name equals the localized title and needs an
	 * attached context in the same way.
	 */
	@Override
	public String getCategoryName() {
		return getTitleText();
	}

	@Override
	protected String getQuoteKey() {
		return "F307_400IndustryCate";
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
