/*
 * Warrant-ranking category page built on BasePagerCategoryFragment. It supplies a title, a fixed
 * quote key and category type 0, and turns off the group list. Every update callback and
 * notifyRefresh is empty, so this class reacts to no streamed updates itself.
 */
package melreRen.fragment.Category;

import android.os.Bundle;

import com.midero.wellaBex.R;

import app.quote2.StockItem;

public class WarrantRankFragment extends BasePagerCategoryFragment {
    protected String getTitleText() {
        return getString(R.string.warrantRankTitle);
    }

    /**
     * The flag is stored under the "MainMenuViewFlag" argument key, and the framework keeps
     * arguments across fragment recreation.
     */
    public static WarrantRankFragment newInstance(int ViewFlag) {
        WarrantRankFragment fragment = new WarrantRankFragment();
        Bundle args = new Bundle();
        args.putInt("MainMenuViewFlag", ViewFlag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isGroupListEnabled() {
        return false;
    }

    /**
     * The category name is the same localized title string.
     */
    @Override
    public String getCategoryName() {
        return getTitleText();
    }

    @Override
    protected String getQuoteKey() {
        return "Systex_Warrant_Rank";
    }

    @Override
    protected byte getCategoryType() {
        return 0;
    }

    public void notifyRefresh() {

    }

    @Override
    public void onQuoteUpdate(int serviceId, int pageId, StockItem stockObj) {

    }

    @Override
    public void onTickUpdate(int serviceId, StockItem stockObj) {

    }

    @Override
    public void onSpanUpdate(int serviceId, int pageId,int pageType,int rowType, StockItem stockObj) {

    }

    @Override
    public void onSummaryUpdate(int serviceId, int pageId, StockItem stockObj) {

    }

    @Override
    public void onDepthUpdate(int serviceId, int pageId,int pageType, int rowType,StockItem stockObj) {

    }

    @Override
    public void onBestUpdate(int serviceId, int pageId,int pageType, StockItem stockObj) {

    }

    @Override
    public void onTradeUpdate(int serviceId, int pageId,int pageType, StockItem stockObj) {

    }

    @Override
    public void onPageSelected(int serviceId, String pageId, String pageName, String pageCatCode) {

    }
}
