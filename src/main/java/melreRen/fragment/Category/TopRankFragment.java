/*
 * Describes a ranking category for the shared pager base class by returning a title, a quote key
 * and category type 0. Grouping is switched off. A static factory stores the menu flag before the
 * fragment is shown. Each market-data callback (quote, tick, best, depth, span, summary, trade),
 * plus page selection and reset, has an empty body, so the fragment ignores these notifications.
 */
package melreRen.fragment.Category;

import android.os.Bundle;
import app.quote2.StockItem;
import com.midero.wellaBex.R;

public class TopRankFragment extends BasePagerCategoryFragment {

	/**
	 * Fragments are expected to get their arguments before they are attached, so the flag is set
	 * here, right after construction.
	 */
	public static TopRankFragment newInstanceWithMenuFlag(int menuFlag) {
		final TopRankFragment fragment = new TopRankFragment();

		final Bundle args = new Bundle();
		args.putInt("MainMenuViewFlag", menuFlag);
		fragment.setArguments(args);

		return fragment;
	}

	protected String getTitleText() {
		return getString(R.string.TOP_RANK_TITLE);
	}

	@Override
	public boolean isGroupListEnabled() {
		return false;
	}

	/**
	 * The name shown for the category is the same string as the title, read from resources on
	 * every call.
	 */
	@Override
	public String getCategoryName() {
		return getTitleText();
	}

	@Override
	protected String getQuoteKey() {
		return "Systex_TopRank";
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
