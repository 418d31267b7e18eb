/*
 * Supplies a fixed set of values to BasePagerCategoryFragment: a localized title, a quote key
 * string, category type 0 and a disabled group list. Callers get an instance from a static
 * factory, which stores the main-menu flag in the arguments bundle. Every quote-update and
 * page-selection callback is an empty override, so events delivered here change no state in this
 * class.
 */
package melreRen.fragment.Category;

import android.os.Bundle;
import app.quote2.StockItem;
import com.midero.wellaBex.R;

public class StockCategoryFragment extends BasePagerCategoryFragment {

	/**
	 * Prefer this factory to the bare constructor: Android restores arguments set through
	 * setArguments when it re-creates a fragment, so the flag survives a restart.
	 */
	public static StockCategoryFragment newInstanceWithMenuFlag(int menuFlag) {
		final StockCategoryFragment fragment = new StockCategoryFragment();

		final Bundle args = new Bundle();
		// Any code that reads this value back must use exactly the same key string.
		args.putInt("MainMenuViewFlag", menuFlag);
		fragment.setArguments(args);

		return fragment;
	}



	/**
	 * getString resolves the resource through the fragment's context, so this works only while the
	 * fragment is attached.
	 */
	protected String getTitleText() {
		return getString(R.string.STOCK_CATEGORY_TITLE);
	}


	@Override
	protected String getQuoteKey() {
		return "Systex_Stock";
	}


	@Override
	public boolean isGroupListEnabled() {
		return false;
	}


	@Override
	protected byte getCategoryType() {
		return 0;
	}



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
