/*
 * Hosts the stock overview tabs as a fragment pager: an ordered list of page ids says which tab
 * sits at each pager position, and each id is turned into its fragment on first request and then
 * reused. The ViewPager asks for counts, titles and fragments. setSymbol decides whether a new
 * symbol needs a new tab set; if so it tears down every cached fragment and the id list, installs
 * the new list, rebinds the tab strip and jumps to the first tab. Other methods translate between
 * the current pager position and page ids.
 */
package wellaBex.activity.StockOverview;

import wellaBex.activity.WebView.WebViewForTabFragment;

import android.annotation.SuppressLint;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;

import app.colors.SymbolColors;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;
import java.util.HashMap;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.QuoteTendencyview.QuoteTendencyFragment;
import melreRen.fragment.StockOverview.Function.BidAsk.BidAskFragment;
import melreRen.fragment.StockOverview.Function.BidAsk.BidAskFullFragment;
import melreRen.fragment.StockOverview.Function.DividendFragment;
import melreRen.fragment.StockOverview.Function.LastTick.IndexLastTickFragment;
import melreRen.fragment.StockOverview.Function.LastTick.StockLastTickFragment_v2;
import melreRen.fragment.StockOverview.Function.MainForce.MFBuyingVolumeFragment;
import melreRen.fragment.StockOverview.Function.MainForce.MFFakeOrderFragment;
import melreRen.fragment.StockOverview.Function.MainForce.MFLastTickFragment;
import melreRen.fragment.StockOverview.Function.OddLotsFragment;
import melreRen.fragment.StockOverview.Function.OriginalSignal.OriginalSignalFragment;
import melreRen.fragment.StockOverview.Function.OriginalSignal.OriginalSignalLimitedUseFragment;
import melreRen.fragment.StockOverview.Function.StockWarrantFragment;
import melreRen.fragment.StockOverview.Function.Table.FuturesTableFragment_v2;
import melreRen.fragment.StockOverview.Function.Table.IndexTableFragment;
import melreRen.fragment.StockOverview.Function.Table.OTCTableFragment;
import melreRen.fragment.StockOverview.Function.Table.StockTableFragment_v2;
import melreRen.fragment.StockOverview.Function.Table.TWSETableFragment;
import melreRen.fragment.StockOverview.Function.TableFuturesFragment;
import melreRen.fragment.StockOverview.Function.TableIndexFragment;
import melreRen.fragment.StockOverview.Function.TableOptionFragment;
import melreRen.fragment.StockOverview.Function.TickPriceVolumeFragment;
import melreRen.fragment.stockAnalysis.WellaBexStockNewsFragment;
import melreRen.fragment.stockAnalysis.StockBasicFragment;
import melreRen.fragment.stockAnalysis.StockBrokerOverBSFragment;
import melreRen.fragment.stockAnalysis.StockBulletinInfoFragment;
import melreRen.fragment.stockAnalysis.StockCalendarFragment;
import melreRen.fragment.stockAnalysis.StockETFDRFragment;
import melreRen.fragment.stockAnalysis.StockETFInfoFragment;
import melreRen.fragment.stockAnalysis.StockFinancialFragment;
import melreRen.fragment.stockAnalysis.StockLegalPersonStateFragment;
import melreRen.fragment.stockAnalysis.StockRelatedWarrantFragment;
import melreRen.fragment.stockAnalysis.StockRelationFragment;
import melreRen.fragment.stockAnalysis.StockSBNewsFragment;
import melreRen.fragment.stockAnalysis.StockSBSSRQFragment_v2;
import melreRen.fragment.stockAnalysis.StockSSRQFragment;
import melreRen.fragment.stockAnalysis.StockUSNewsFragment;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

import quote.StockTabs;

import app.AppSettings;

/**
 * Because getItemPosition always answers POSITION_NONE, every notifyDataSetChanged makes the pager
 * rebuild all visible items from the page id list.
 */
public class StockOverviewAdapter extends FragmentPagerAdapter {

    /**
     * Gives createPage the application context for AppSettings and the providers and listeners
     * that some pages are bound to.
     */
    private BaseStockOverviewActivity activity;
    private FragmentManager fragmentManager;
    private CustomViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    // the current symbol
    private SymbolObj symbol = new SymbolObj();
    /**
     * Used with the symbol's service and symbol ids to compute the level index that
     * isDifferentSymbol compares.
     */
    private int symbolPosition = 0;
    // the ordering and the corresponding tab-id of tabs
    private ArrayList<Integer> pageIds = new ArrayList<>();
    // pages created so far, keyed by page id
    private @SuppressLint("UseSparseArrays")
    HashMap<Integer, PageEntry> pageCache = new HashMap<>();
    private QuoteTendencyFragment tendencyFragment = null;
    private PageSelectListener pageListener = null;
    private SymbolSource symbolSource = null;
    /**
     * A single empty implementation, handed back unchanged by every bindListeners call.
     */
    private PageBinder binder = new PageBinder() {
    };
    // current paging behavior
    private boolean pagingEnabled = true;

    /**
     * Wires itself into the pager and tab strip as soon as it is built, so both must be ready to
     * query this adapter from then on.
     */
    public StockOverviewAdapter(
        FragmentManager fm,
        ArrayList<Integer> pageIds,
        BaseStockOverviewActivity activity,
        CustomViewPager viewPager,
        PagerSlidingTabStrip tabStrip
    ) {
        super(fm);
        this.activity = activity;
        this.fragmentManager = fm;
        this.viewPager = viewPager;
        this.tabStrip = tabStrip;
        // A null list becomes an empty one, so the pager starts with zero pages rather than
        // failing in getCount or getItem.
        this.pageIds = (null == pageIds) ? new ArrayList<Integer>() : pageIds;

        // pageIds is assigned above, so getCount already has a valid answer when the pager first
        // queries the adapter.
        if (null != this.viewPager)
            viewPager.setAdapter(this);
        // The strip reads its titles from the pager's adapter, so it is bound only after
        // setAdapter.
        if (null != this.tabStrip)
            tabStrip.setViewPager(this.viewPager);
    }

    /**
     * Reports a change when the service id differs, or when both share a service id but their
     * level index differs. For example, old and new symbols on service 5 that both yield level
     * index 2 count as the same, so the existing pages are kept.
     */
    private boolean isDifferentSymbol(SymbolGroupItem symbol, int symbolPosition) {
        if (this.symbol.getServiceId() != symbol.uiGetServiceID())
            return true;
        // Reads this.symbol and this.symbolPosition, so it has to run before setSymbol overwrites
        // them.
        int l = SymbolColors.getLevelIndex(this.symbol.getServiceId(), this.symbol.getSymbolId(), this.symbolPosition);
        int r = SymbolColors.getLevelIndex(symbol.uiGetServiceID(), symbol.uiGetSymbolID(), symbolPosition);
        return l != r;
    }

    /**
     * Removes every cached fragment from the fragment manager, then empties both the cache and the
     * id list. The list is cleared in place, so any list object this adapter currently holds,
     * including one passed into the constructor or setSymbol, is emptied too.
     */
    private void clearPages() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A transaction is only committed when there is something to remove.
        if (!pageCache.isEmpty()) {
            for (PageEntry p : pageCache.values())
                ft.remove(p.fragment);
            ft.commit();
            // FragmentPagerAdapter finds fragments already in the manager by a tag built from the
            // pager position and reattaches them instead of calling getItem. The removal must
            // therefore finish now, before notifyDataSetChanged, or the new tab at an old position
            // could get the old page's fragment.
            fragmentManager.executePendingTransactions();
        }
        // Cleared even when no transaction ran, so the cache and the id list always start empty
        // after this call.
        pageCache.clear();
        pageIds.clear();
    }

    /**
     * Creates a page on first request and stores it under the requested id. If createPage yields
     * null, null is stored, and the next call finds null again and tries to create the page again.
     */
    private PageEntry getPage(int tabIdx) {
        if (null == pageCache.get(tabIdx)) {
            PageEntry pageEntry = createPage(tabIdx);
            pageCache.put(tabIdx, pageEntry);
        }
        return pageCache.get(tabIdx);
    }

    /**
     * Maps a tab id to a new page wrapped with its id. Ids with no case, such as 35 to 37 and 44,
     * return null, and getItem then hands null to the pager.
     */
    private PageEntry createPage(int tabIdx) {
        switch (tabIdx) {
            // Ids 1, 2 and 6 pass their fragment a flag that AppSettings gives for one fixed
            // purchase key, read when the page is created.
            case 1: {
                StockTableFragment_v2 tableFragment = new StockTableFragment_v2(
                    AppSettings.getInstance2(activity.getApplicationContext()).isPurchased("\u7121\u5ee3\u544a\u5167\u8cfc")
                );
                return new PageEntry(1, tableFragment);
            }
            case 2: {
                FuturesTableFragment_v2 futureFragment = new FuturesTableFragment_v2(
                    AppSettings.getInstance2(activity.getApplicationContext()).isPurchased("\u7121\u5ee3\u544a\u5167\u8cfc")
                );
                return new PageEntry(2, futureFragment);
            }
            case 3: {
                IndexTableFragment otherTableFragment = new IndexTableFragment();
                return new PageEntry(3, otherTableFragment);
            }
            case 4: {
                TWSETableFragment twseTableFragment = new TWSETableFragment();
                return new PageEntry(4, twseTableFragment);
            }
            case 5: {
                OTCTableFragment otcTableFragment = new OTCTableFragment();
                return new PageEntry(5, otcTableFragment);
            }
            case 6: {
                BidAskFragment bidAskFragment = new BidAskFragment(
                    AppSettings.getInstance2(activity.getApplicationContext()).isPurchased("\u7121\u5ee3\u544a\u5167\u8cfc")
                );
                return new PageEntry(6, bidAskFragment);
            }
            case 7: {
                BidAskFullFragment bidAskFullFragment = new BidAskFullFragment();
                return new PageEntry(7, bidAskFullFragment);
            }
            case 8: {
                OddLotsFragment oddLotsFragment = new OddLotsFragment();
                return new PageEntry(8, oddLotsFragment);
            }
            // The stock last-tick page is bound to the activity's provider and listener before the
            // pager attaches it.
            case 9: {
                StockLastTickFragment_v2 lastTickFragment = new StockLastTickFragment_v2();
                lastTickFragment.bindListeners(this.activity.lastTickProvider, this.activity.lastTickListener);
                return new PageEntry(9, lastTickFragment);
            }
            case 10: {
                IndexLastTickFragment indexLastTickFragment = new IndexLastTickFragment();
                return new PageEntry(10, indexLastTickFragment);
            }
            case 11: {
                StockCalendarFragment stockCalendarFragment = new StockCalendarFragment();
                return new PageEntry(11, stockCalendarFragment);
            }
            case 12: {
                StockRelationFragment stockRelationFragment = StockRelationFragment.newInstance(12);
                return new PageEntry(12, stockRelationFragment);
            }
            case 13: {
                WellaBexStockNewsFragment stockNewsFragment = new WellaBexStockNewsFragment();
                return new PageEntry(13, stockNewsFragment);
            }
            case 14:
                StockSBNewsFragment stockSBNewsFragment = new StockSBNewsFragment();
                return new PageEntry(14, stockSBNewsFragment);
            case 15:
                StockFinancialFragment stockFinancialFragment = new StockFinancialFragment();
                return new PageEntry(15, stockFinancialFragment);
            // Ids 16 and 17 both build the same page with argument 17. The entry records 17, but
            // getPage caches it under the requested id, so 16 and 17 each get their own instance.
            case 16:
            case 17:
                StockBasicFragment stockBasicFragment = StockBasicFragment.newInstance(17);
                return new PageEntry(17, stockBasicFragment);
            case 18:
                StockSSRQFragment stockSSRQFragment = new StockSSRQFragment();
                return new PageEntry(18, stockSSRQFragment);
            case 19:
                StockSBSSRQFragment_v2 stockSBSSRQFragment = StockSBSSRQFragment_v2.newInstance(19);
                return new PageEntry(19, stockSBSSRQFragment);
            // Ids 20 to 24 build the same fragment type with arguments 0 to 4 (id minus 20).
            // getBuySellChartTag maps the same five ids to chart tags.
            case 20:
                StockLegalPersonStateFragment legalPersonBuySellFragment = StockLegalPersonStateFragment.newInstance(0);
                return new PageEntry(20, legalPersonBuySellFragment);
            case 21:
                StockLegalPersonStateFragment legalPersonBuySellFragment1 = StockLegalPersonStateFragment.newInstance(1);
                return new PageEntry(21, legalPersonBuySellFragment1);
            case 22:
                StockLegalPersonStateFragment legalPersonBuySellFragment2 = StockLegalPersonStateFragment.newInstance(2);
                return new PageEntry(22, legalPersonBuySellFragment2);
            case 23:
                StockLegalPersonStateFragment legalPersonBuySellFragment3 = StockLegalPersonStateFragment.newInstance(3);
                return new PageEntry(23, legalPersonBuySellFragment3);
            case 24:
                StockLegalPersonStateFragment legalPersonBuySellFragment4 = StockLegalPersonStateFragment.newInstance(4);
                return new PageEntry(24, legalPersonBuySellFragment4);
            case 25:
                TableIndexFragment tableIndexFragment = new TableIndexFragment();
                return new PageEntry(25, tableIndexFragment);
            case 26:
                TableFuturesFragment tableFuturesFragment = new TableFuturesFragment();
                return new PageEntry(26, tableFuturesFragment);
            case 27:
                TableOptionFragment tableOptionFragment = new TableOptionFragment();
                return new PageEntry(27, tableOptionFragment);
            case 28:
                DividendFragment dividendFragment = new DividendFragment();
                return new PageEntry(28, dividendFragment);
            // Ids 29 and 30 build one fragment type with arguments 0 and 1.
            case 29:
                StockBrokerOverBSFragment stockBrokerOverBSFragment = StockBrokerOverBSFragment.newInstance(0);
                return new PageEntry(29, stockBrokerOverBSFragment);
            case 30:
                StockBrokerOverBSFragment stockBrokerOverBSFragment1 = StockBrokerOverBSFragment.newInstance(1);
                return new PageEntry(30, stockBrokerOverBSFragment1);
            case 31:
                StockWarrantFragment stockWarrantFragment = new StockWarrantFragment();
                return new PageEntry(31, stockWarrantFragment);
            case 32:
                StockRelatedWarrantFragment stockRelatedWarrantFragment = StockRelatedWarrantFragment.newInstance(32);
                return new PageEntry(32, stockRelatedWarrantFragment);
            case 33:
                TickPriceVolumeFragment tickPriceVolumeFragment = new TickPriceVolumeFragment();
                return new PageEntry(33, tickPriceVolumeFragment);
            case 34:
                StockBulletinInfoFragment stockBulletinInfoFragment = new StockBulletinInfoFragment();
                return new PageEntry(34, stockBulletinInfoFragment);
            case 38:
                StockETFInfoFragment stockETFInfoFragment = new StockETFInfoFragment();
                return new PageEntry(38, stockETFInfoFragment);
            case 39:
                StockETFDRFragment stockETFDRFragment = new StockETFDRFragment();
                return new PageEntry(39, stockETFDRFragment);
            case 40:
                StockBasicAnalysisFragment stockBasicAnalysisFragment = new StockBasicAnalysisFragment();
                return new PageEntry(40, stockBasicAnalysisFragment);
            // Ids 41 to 51 that have a case each build a web view page whose argument is its own
            // tab id.
            case 41:
                WebViewForTabFragment stockInvestorsSentimentFragment = WebViewForTabFragment.newInstance(41);
                return new PageEntry(41, stockInvestorsSentimentFragment);
            case 42:
                WebViewForTabFragment stockInvestorsSentimentFragmentTW = WebViewForTabFragment.newInstance(42);
                return new PageEntry(42, stockInvestorsSentimentFragmentTW);
            case 43:
                WebViewForTabFragment stockFinancialBSFragment = WebViewForTabFragment.newInstance(43);
                return new PageEntry(43, stockFinancialBSFragment);
            case 45:
                WebViewForTabFragment stockFinancialBSFragmentTW = WebViewForTabFragment.newInstance(45);
                return new PageEntry(45, stockFinancialBSFragmentTW);
            case 46:
                WebViewForTabFragment stockFinancialStatementFragment = WebViewForTabFragment.newInstance(46);
                return new PageEntry(46, stockFinancialStatementFragment);
            case 47:
                WebViewForTabFragment stockFinancialStatementFragmentTW = WebViewForTabFragment.newInstance(47);
                return new PageEntry(47, stockFinancialStatementFragmentTW);
            case 48:
                WebViewForTabFragment stockFinancialRatio = WebViewForTabFragment.newInstance(48);
                return new PageEntry(48, stockFinancialRatio);
            case 49:
                WebViewForTabFragment stockFinancialRatioTW = WebViewForTabFragment.newInstance(49);
                return new PageEntry(49, stockFinancialRatioTW);
            case 50: {
                WebViewForTabFragment webViewFragment = WebViewForTabFragment.newInstance(50);
                return new PageEntry(50, webViewFragment);
            }
            case 51: {
                WebViewForTabFragment webViewFragment = WebViewForTabFragment.newInstance(51);
                return new PageEntry(51, webViewFragment);
            }
            case 52:
                StockUSNewsFragment stockUSNewsFragment = StockUSNewsFragment.newInstance(52);
                return new PageEntry(52, stockUSNewsFragment);
            case 53: // 原創訊號
                OriginalSignalFragment originalSignalFragment = new OriginalSignalFragment();
                originalSignalFragment.setCallbacks(
                    this.activity.originalSignalProvider,
                    this.activity.originalSignalListener
                );
                return new PageEntry(53, originalSignalFragment);
            case 54: // 原創訊號 (限制使用版)
                OriginalSignalLimitedUseFragment originalSignalLimitedUseFragment = new OriginalSignalLimitedUseFragment();
                originalSignalLimitedUseFragment.setSignalCallbacks(
                    this.activity.originalSignalProvider,
                    this.activity.originalSignalListener
                );
                return new PageEntry(54, originalSignalLimitedUseFragment);
            case 55: // 假委托
                MFFakeOrderFragment mfFakeOrderFragment = new MFFakeOrderFragment();
                return new PageEntry(55, mfFakeOrderFragment);
            case 56: // 單式主力買進
                MFBuyingVolumeFragment mfBuyingVolumeFragment = new MFBuyingVolumeFragment();
                return new PageEntry(56, mfBuyingVolumeFragment);
            case 57: // 內外盤明細
                MFLastTickFragment mfLastTickFragment = new MFLastTickFragment();
                return new PageEntry(57, mfLastTickFragment);
            // Unknown ids produce no page.
            default:
                return null;
        }
    }

    /**
     * Reads the id at the pager's current position, so it expects at least one page to be present.
     */
    public boolean isRelatedWarrantPage() {
        int tabIdx = this.pageIds.get(this.viewPager.getCurrentItem());
        return (tabIdx == 32);
    }

    /**
     * Returns a chart tag only when the current page id is 20 to 24, and null for every other
     * page. Like isRelatedWarrantPage, it expects the current position to exist in pageIds.
     */
    String getBuySellChartTag() {
        int position = this.pageIds.get(this.viewPager.getCurrentItem());
        switch (position) {
            case 20:
                return "TA_IDCT_FOREIGN_BUY_SELL_CHART";
            case 21:
                return "TA_IDCT_INVESTMENT_BUY_SELL_CHART";
            case 22:
                return "TA_IDCT_DEALER_BUY_SELL_CHART";
            case 23:
                return "TA_IDCT_FINANCE_BUY_SELL_CHART";
            case 24:
                return "TA_IDCT_FINANCEBILL_BUY_SELL_CHART";
            default:
                return null;
        }
    }

    /**
     * Always stores the new symbol and position and refreshes the pager. Only a change seen by
     * isDifferentSymbol replaces the tab list and resets the selection.
     */
    public void setSymbol(SymbolGroupItem symbol, int symbolPosition, ArrayList<Integer> tabViewList) {
        // Computed before the fields are overwritten, because the comparison reads the old symbol
        // and position.
        boolean isSymbolChanged = isDifferentSymbol(symbol, symbolPosition);
        this.symbol = new SymbolObj(symbol.uiGetSymbolID(), symbol.uiGetSymbolName(), symbol.uiGetServiceID());
        this.symbolPosition = symbolPosition;
        if (isSymbolChanged) {
            // Must run before pageIds is replaced, since it clears whatever list pageIds points
            // to; reversing the order would empty the new tab list.
            clearPages();
            // if the symbol is changed, redistribute the tab page
            pageIds = (null == tabViewList) ? new ArrayList<Integer>() : tabViewList;
            // Rebinding makes the strip rebuild its tabs from the new titles.
            tabStrip.setViewPager(this.viewPager);
        }
        // Also runs when the symbol is unchanged, so existing pages are destroyed and reattached
        // around the new symbol.
        notifyDataSetChanged();
        // Done after notifyDataSetChanged so the pager already knows the new page count when it
        // moves to position 0.
        if (isSymbolChanged)
            this.viewPager.setCurrentItem(0);
    }

    /**
     * Replaces any previously stored source and listener and returns the same binder every time.
     */
    public PageBinder bindListeners(
        SymbolSource symbolSource,
        PageSelectListener pageListener
    ) {
        this.symbolSource = symbolSource;
        this.pageListener = pageListener;
        return binder;
    }

    /**
     * Uses the first position holding the id. When the id is absent, the pager stays where it is
     * and the method returns false.
     */
    public boolean selectPageById(int pageId) {
        int idx = pageIds.indexOf(pageId);
        if (-1 != idx) {
            viewPager.setCurrentItem(idx);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getCount() {
        // Zero pages when no list is set; the constructor and setSymbol never store null
        // themselves.
        return ((this.pageIds == null) ? 0 : this.pageIds.size());
    }

    /**
     * Forces the pager to treat every existing item as gone on each data change, which lets a
     * changed id list take effect at every position.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Positions at or past the end of the list get a placeholder title; valid positions take their
     * title from StockTabs by page id.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (position < pageIds.size()) {
            int pageId = pageIds.get(position);
            return StockTabs.getTitle(pageId);
        } else {
            return "？";
        }
    }

    /**
     * Converts the pager position to a page id and then to a cached or newly created fragment;
     * null when createPage has no case for that id.
     */
    @Override
    public Fragment getItem(int position) {
        PageEntry p = this.getPage(this.pageIds.get(position));
        return (null == p) ? null : p.fragment;
    }

    /**
     * Returns the live list, so changes made by a caller change what the pager shows the next time
     * it refreshes.
     */
    public ArrayList<Integer> getPageIds() {
        return pageIds;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    /**
     * Pairs a fragment with the page id it was built for; that id can differ from the cache key,
     * as ids 16 and 17 show.
     */
    private class PageEntry {
        int pageId;
        Fragment fragment;

        /**
         * Takes MBkUIFragment, so every fragment createPage returns must be of that type.
         */
        PageEntry(int pageId, MBkUIFragment fragment) {
            this.pageId = pageId;
            this.fragment = fragment;
        }
    }

    /**
     * Declares no methods; bindListeners returns it.
     */
    public static interface PageBinder {
    }

    /**
     * Receives a page id rather than a pager position.
     */
    public static interface PageSelectListener {
        void onPageSelected(int pageId);
    }

    /**
     * Declares no methods; bindListeners keeps the instance it is given.
     */
    public static interface SymbolSource {
    }
}
