/*
 * Configures one category page of the shared pager: a localized title, a fixed quote key, category
 * type 0 and no group list. The static factory creates the instance and places the main-menu flag
 * in its arguments, keyed by the same string used by the sibling factories. Quote, tick, depth,
 * trade and the other callbacks, along with page selection and reset, do nothing in this class.
 */
package melreRen.fragment.Category;

import android.os.Bundle;
import app.quote2.StockItem;
import com.midero.wellaBex.R;

public class WarrantBrokerFragment extends BasePagerCategoryFragment {


	/**
	 * Returns a new fragment whose arguments hold only menuFlag; no other arguments are set here.
	 */
	public static WarrantBrokerFragment newInstanceWithMenuFlag(int menuFlag) {
		final WarrantBrokerFragment fragment = new WarrantBrokerFragment();

		final Bundle args = new Bundle();
		args.putInt("MainMenuViewFlag", menuFlag);
		fragment.setArguments(args);

		return fragment;
	}




	protected String getTitleText() {
		return getString(R.string.WARRANT_BROKER_TITLE);
	}

	@Override
	public boolean isGroupListEnabled() {
		return false;
	}


	@Override
	public String getCategoryName() {
		return getTitleText();
	}


	@Override
	protected String getQuoteKey() {
		return "Systex_Warrant_Broker";
	}




	/**
	 * Returns the same type value, 0, as every other category fragment in this package.
	 */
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
