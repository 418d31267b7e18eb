/*
 * Shows a root symbol category as a tabbed ViewPager with one child fragment per sub-category, and
 * relays the children's callbacks to a listener. The host, a parent fragment or activity set in
 * onAttach, supplies the root service id and keyword in onDataReady, which looks up the root
 * SymbolListPacket in requestQueue. That packet, or a later one passed to onSymbolListPacket, is
 * posted to RebindHandler only if its market equals the root keyword. The handler rebuilds
 * pageItems in place, which the pager adapter, the tab strip and PageDataSource all read, and then
 * selects the page whose keyword equals the host's selected keyword. Child fragments reach this
 * class through its DataProvider and ParentCallback methods, which mostly check host or listener
 * for null and forward.
 */
package melreRen.fragment.symbolCategory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.midero.aBkManager.dataobj.SymbolObj;

import app.config.parser.SymbolManager;
import app.log.DebugLog;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;
import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import request.SymbolListPacket;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.symbolCategory.MainContract.MainContractChildFragment;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

/**
 * PageItems are only appended with index equal to the current list size and only removed from the
 * end, so a page's position in pageItems and its index field stay equal; lookups by position and
 * by index agree.
 */
public class SymbolCatePagerFragment extends MBkUIFragment
        implements SymbolCateChildFragment.DataProvider,
        SymbolCateChildFragment.ParentCallback {

    protected Menu optionsMenu;
    private CustomViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private SymbolCatePagerAdapter pagerAdapter;

    /**
     * Null until onDataReady copies it from the host, so dispatchSymbolList rejects every packet
     * that arrives earlier.
     */
    private String rootKeyword; // 根类目Keyword

    private byte rootServiceId = 0; // 根类目 Service Id
    private String categoryName; //根类目名称
    private String selectedKeyword; // 目前選定的keyword
    private String categoryTitle = ""; // Category Title

    /**
     * Shared page model read by the pager adapter, the tab strip titles, pageDataSource and the
     * callbacks below; it is rebuilt only by RebindHandler.applySymbolList.
     */
    private ArrayList<PageItem> pageItems = new ArrayList<PageItem>();
    private RebindHandler rebindHandler = new RebindHandler();

    /**
     * Non-null once onDataReady has loaded the root list; it makes onDataReady a one-shot call.
     */
    private SymbolListPacket rootSymbolList = null;

    /**
     * Both are set in onAttach and cleared in onDetach, so callbacks that arrive after detaching
     * are dropped by the null checks.
     */
    private PageHost host;
    private SymbolPageListener listener;


    /**
     * Each method answers for the page currently shown by viewPager and returns a neutral value
     * (null or false) while there are no pages.
     */
    private PageDataSource pageDataSource = new PageDataSource() {
        @Override
        public ArrayList<SymbolObj> getSymbols() {
            if (pageItems.isEmpty()) {
                return null;
            }

            return pageItems.get(viewPager.getCurrentItem())
                    .getChildCallback()
                    .getSymbols();
        }

        @Override
        public int getCurrentIndex() {
            return viewPager.getCurrentItem();
        }

        @Override
        public boolean hasMoreSymbols() {
            if (pageItems.isEmpty()) {
                return false;
            }

            // Returns the current child's isEmptyCategory result; updatePagingState reads it to
            // decide whether swiping stays enabled.
            return pageItems.get(viewPager.getCurrentItem())
                    .getChildCallback()
                    .isEmptyCategory();
        }

        @Override
        public String getCurrentKeyword() {
            if (pageItems.isEmpty()) {
                return null;
            }

            // Returns the page's display name, not its keyword.
            PageItem currentItem = pageItems.get(viewPager.getCurrentItem());
            return currentItem.name;
        }

        @Override
        public boolean isPageSelectable() {
            if (pageItems.isEmpty()) {
                return false;
            }

            return pageItems.get(viewPager.getCurrentItem())
                    .getChildCallback()
                    .hasSymbols();
        }
    };

    /**
     * Returns false and does nothing when the packet's market differs from the root keyword, so
     * lists for other categories are ignored.
     */
    private boolean dispatchSymbolList(SymbolListPacket packet) {
        if (!packet.market.equals(this.rootKeyword)) {
            return false;
        }

        // The rebuild is posted as message 6005 instead of run directly, so it runs later on the
        // handler's looper and can be dropped by cancelRebind before it runs.
        rebindHandler
                .obtainMessage(6005, packet)
                .sendToTarget();

        return true;
    }


    @Override
    public void notifyItemUpdate(int fragmentIndex, byte serviceId, String keyword, String name) {
        if (listener == null) {
            return;
        }

        // The loop only confirms that a page with this index exists; the listener is called at
        // most once and is not told which page it was.
        for (PageItem i : pageItems) {
            if (fragmentIndex == i.index) {
                listener.onChildStatus(serviceId, keyword, name);
                break;
            }
        }
    }

    @Override
    public String getCategoryPrefix() {
        return this.rootKeyword;
    }

    @Override
    public boolean isEditable() {
        if (host == null) {
            return false;
        }

        return host.isGroupListEnabled();
    }

    @Override
    public void onItemAction(int type, int mode, StockItem item) {
        if (listener == null) {
            return;
        }

        listener.onQuoteUpdate(type, mode, item);
    }

    @Override
    public void onItemSelected(int type, StockItem item) {
        if (listener == null) {
            return;
        }

        listener.onTickUpdate(type, item);
    }

    @Override
    public void onGridCellAction(int type, int mode, int column, StockItem item) {
        if (listener == null) {
            return;
        }

        listener.onBestUpdate(type, mode, column, item);
    }

    @Override
    public void onGridRangeAction(int type, int mode, int column, int order, StockItem item) {
        if (listener == null) {
            return;
        }

        listener.onDepthUpdate(type, mode, column, order, item);
    }

    @Override
    public void onGridSpanAction(int type, int mode, int column, int order, StockItem item) {
        if (listener == null) {
            return;
        }

        listener.onSpanUpdate(type, mode, column, order, item);
    }

    @Override
    public void onColumnAction(int type, int mode, StockItem item) {
        if (listener == null) {
            return;
        }

        listener.onSummaryUpdate(type, mode, item);
    }

    @Override
    public void onRowAction(int type, int mode, int column, StockItem item) {
        if (listener == null) {
            return;
        }

        listener.onTradeUpdate(type, mode, column, item);
    }

    public void onSymbolListPacket(SymbolListPacket packet) {
        dispatchSymbolList(packet);
    }

    @Override
    public void onOrderRequest(int fragmentIndex, StockItem item, int offsetIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {
        if (listener == null) {
            return;
        }

        for (PageItem i : pageItems) {
            if (fragmentIndex == i.index) {
                listener.onBsColumnUpdate(item, offsetIndex, type);
                break;
            }
        }
    }

    @Override
    public void onOrderSubmitted(int fragmentIndex, byte serviceId, String keyword, String name, int offsetIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type, String result) {
        if (listener == null) {
            return;
        }

        // Unlike the other index-based callbacks, this forwards without checking that
        // fragmentIndex belongs to a page.
        listener.onGridUpdate(fragmentIndex, serviceId, keyword, name, offsetIndex, type, result);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_symbol_cate_pager;
    }


    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        this.viewPager = (CustomViewPager) root.findViewById(R.id.symbol_cate_view_pager);
        // Behavior 1 is FragmentPagerAdapter's resume-only-current-fragment mode, so only the
        // visible child reaches the resumed state.
        this.pagerAdapter = new SymbolCatePagerAdapter(
                getChildFragmentManager(),
                1);
        this.viewPager.setAdapter(pagerAdapter);

        this.tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.symbol_cate_tab_strip);
        // The tab strip must be bound after the adapter is set, because it reads page count and
        // titles from the pager.
        this.tabStrip.setViewPager(viewPager);
    }

    /**
     * Child fragments are not created here; each PageItem creates its own fragment when the symbol
     * list is applied.
     */
    @Override
    protected void initChildFragments(FragmentManager fm, View v) {
    }

    @Override
    public boolean isPageEnabled() {
        // Defaults to true without a host, unlike the other host queries, which default to false,
        // 0 or null.
        if (host == null) {
            return true;
        }

        return host.hasQuoteData();
    }

    @Override
    public byte getCategoryType(int fragmentIndex) {
        if (pageItems == null) {
            return 16;
        }

        // Out-of-range indexes get 16 instead of throwing.
        if (fragmentIndex >= pageItems.size()) {
            return 16;
        }

        // Looks the page up by list position, which matches its index field.
        PageItem item = pageItems.get(fragmentIndex);
        return item.serviceId;
    }

    @Override
    protected void setupListeners(View root) {
        this.tabStrip.setOnPageChangeListener(pageChangeListener);
    }



    @Override
    public ArrayList<CategoryItem> getQuoteData(byte serviceId,String keyword, int arrayId)
    {

        // Without a host there are no rows to give, so the child gets null.
        if(host==null)
            return null;

        return host.getQuoteRows(serviceId, keyword, arrayId);
    }
    /**
     * Serves fragments and titles straight from pageItems, so any change to that list must be
     * followed by notifyDataSetChanged.
     */
    private class SymbolCatePagerAdapter extends FragmentPagerAdapter {

        public SymbolCatePagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            if (pageItems == null) {
                return 0;
            }

            return pageItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pageItems.get(position).fragment;
        }

        /**
         * Fragments still held by a PageItem keep their place (POSITION_UNCHANGED); any other
         * fragment gets POSITION_NONE, so the pager drops it after pages are trimmed.
         */
        @Override
        public int getItemPosition(Object object) {
            SymbolCateChildFragment child = (SymbolCateChildFragment) object;
            for (PageItem i : pageItems) {
                if (child == i.fragment) {
                    return -1; // position unchanged
                }
            }

            return -2; // position none
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageItems.get(position).name;
        }

        /**
         * Used by PageItem.getChildCallback to get or create the fragment that belongs at a
         * position.
         */
        public Fragment instantiateFragment(ViewPager container, int position) {
            return (Fragment) instantiateItem(container, position);
        }

    }

    @Override
    protected void applyTheme(View root, ScreenAdapter adapter) {
        // Replaces the tab strip's layout height with its value scaled to the screen's vertical
        // factor.
        ScaledScreenAdapter scaledAdapter = ScaledScreenAdapter
                .getScaledInstance(getContext());
        int tabHeight = scaledAdapter.scaleY(
                this.tabStrip.getLayoutParams().height);
        this.tabStrip.getLayoutParams().height = tabHeight;
    }

    @Override
    public void onCategoryShown(int fragmentIndex) {
        if (listener == null) {
            return;
        }

        // Only the child for the page now shown reports a category change; hidden pages that
        // finish loading just refresh the paging state.
        PageItem item = pageItems.get(viewPager.getCurrentItem());
        if (fragmentIndex == viewPager.getCurrentItem()) {
            listener.onCategoryChanged(pageDataSource.isPageSelectable(), fragmentIndex, categoryName, item.keyword, item.name);
        }

        // The shown child's content may have changed, so whether swiping is allowed is worked out
        // again.
        updatePagingState();
    }

    @Override
    public void onSymbolListOpened(int fragmentIndex, byte serviceId, String keyword,
                                   ArrayList<SymbolObj> symbols, int startIndex) {
        if (listener == null) {
            return;
        }

        for (PageItem i : pageItems) {
            if (fragmentIndex == i.index) {
                // Sends the child's service id and keyword together with this page's keyword and
                // name.
                listener.onSymbolsSelected(serviceId, keyword, i.keyword, i.name, symbols, startIndex);
                break;
            }
        }
    }

    @Override
    public int getSortMode() {
        if (host == null) {
            return 0;
        }

        // Falls back to 0 with no host; otherwise the host's column count is used as the sort
        // mode.
        return host.getColumnCount();
    }

    @Override
    public boolean isSearchActive() {
        if (host == null) {
            return false;
        }

        return host.isFilterEnabled();
    }

    @Override
    public void showSymbolSelection(int fragmentIndex, boolean drag, String keyword,
                                    String name, ArrayList<SymbolObj> symbols) {
        if (listener == null) {
            return;
        }

        for (PageItem i : pageItems) {
            if (fragmentIndex != i.index) {
                continue;
            }




            DebugLog.info("RDLog","AA bIsGroupList="+drag);
            DebugLog.info("RDLog","AA m_strCategoryKeyword="+i.keyword+"|"+
                    "m_strCategoryName="+i.name+"|"+
                    "strCategoryKeyword="+keyword+"|"+
                    "strCategoryName="+name);

            // A plain selection goes to onSymbolListUpdated; a drag goes to onGroupSymbolsUpdated,
            // which also gets the host's group-list flag.
            if (!drag) {
                listener.onSymbolListUpdated(i.serviceId, i.keyword, i.name, keyword, name, symbols);
            } else {
                listener.onGroupSymbolsUpdated(
                        i.serviceId, i.keyword, i.name, keyword, name, symbols, host.isGroupListEnabled());
            }
            break;
        }
    }

    @Override
    public boolean isRefreshing() {
        if (host == null) {
            return false;
        }

        return host.isRefreshing();
    }

    public QuoteColumns getCategoryFilter() {
        if (host == null) {
            return null;
        }

        return host.getQuoteInfo();
    }

    public PageDataSource getPageDataSource() {
        return pageDataSource;
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        return host.getGridQuoteMode();
    }

    @Override
    public String getCategoryKeyword(int fragmentIndex) {
        // The "#" mapping is done lazily here as well and stored back into the PageItem, so later
        // calls return the mapped keyword without asking again; if the lookup gives null, the "#"
        // keyword is returned unchanged.
        for (PageItem i : pageItems) {
            if (fragmentIndex == i.index) {
                // keywords starting with "#" are mapped to their real keyword
                if (i.keyword.startsWith("#") && !rootKeyword.equals("WellaBex_CateIndex_TopHotIndustry")
                        && SymbolManager.getInstance().buildNodeTree(rootKeyword) == null) {
                    String sRealKW = requestQueue.getLocalizedText(i.keyword);
                    if (null == sRealKW) DebugLog.error("RDLOG", "[SymbolCatePagerFragment][getSymbolCategoryKeyword]sRealKW NULL, pagerItem.m_strCategoryKeyword=" + i.keyword);
                    else i.keyword = sRealKW;
                }
                return i.keyword;
            }
        }

        // Used when no page has this index.
        return "Systex_Stock";
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the references stops callbacks reaching a host or listener that is no longer
        // attached.
        this.host = null;
        this.listener = null;
    }

    @Override
    public void onDestroyOptionsMenu() {
        this.optionsMenu = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent fragment is checked first and the activity second, so when both implement an
        // interface the activity wins.
        Fragment parent = getParentFragment();
        if (parent instanceof PageHost) {
            this.host = (PageHost) parent;
        }

        if (parent instanceof SymbolPageListener) {
            this.listener = (SymbolPageListener) parent;
        }

        if (activity instanceof PageHost) {
            this.host = (PageHost) activity;
        }

        if (activity instanceof SymbolPageListener) {
            this.listener = (SymbolPageListener) activity;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // All five mode items are hidden first and then at most one is shown again; a quote mode
        // outside these five leaves all of them hidden.
        MenuItem buysell = menu.findItem(R.id.menu_quote_buy_sell);
        if (buysell != null) {
            buysell.setVisible(false);
        }

        MenuItem dsa = menu.findItem(R.id.menu_quote_grid);
        if (dsa != null) {
            dsa.setVisible(false);
        }

        MenuItem singledsa = menu.findItem(R.id.menu_quote_grid_double);
        if (singledsa != null) {
            singledsa.setVisible(false);
        }

        MenuItem rapid = menu.findItem(R.id.menu_quote_metro);
        if (rapid != null) {
            rapid.setVisible(false);
        }

        MenuItem lastPrice = menu.findItem(R.id.menu_quote_last_price);
        if (lastPrice != null) {
            lastPrice.setVisible(false);
        }

        ModeQuoteFragment.E_QuoteMode currentQuoteMode = host.getCurrentQuoteMode();
        if (currentQuoteMode == ModeQuoteFragment.E_QuoteMode.BuySell &&
                buysell != null) {
            buysell.setVisible(true);
        } else if (currentQuoteMode == ModeQuoteFragment.E_QuoteMode.LastPrice &&
                lastPrice != null) {
            lastPrice.setVisible(true);
        } else if (currentQuoteMode == ModeQuoteFragment.E_QuoteMode.Grid &&
                dsa != null) {
            dsa.setVisible(true);
        } else if (currentQuoteMode == ModeQuoteFragment.E_QuoteMode.GridDouble &&
                singledsa != null) {
            singledsa.setVisible(true);
        } else if (currentQuoteMode == ModeQuoteFragment.E_QuoteMode.Metro &&
                rapid != null) {
            rapid.setVisible(true);
        }

    }

    @Override
    public boolean isLoaded() {
        if (host == null) {
            return false;
        }

        return host.isQuoteReady();
    }

    protected void onDataReady() {
        if (host == null) {
            return;
        }

        // Returns early once a root list has been loaded, so repeated data-ready events don't
        // rebuild the pages again.
        if (rootSymbolList != null) {
            return;
        }

        // The root settings are copied from the host here, before the lookup, because rootKeyword
        // is also the filter used by dispatchSymbolList.
        this.rootServiceId = host.getRootServiceId();
        this.rootKeyword = host.getRootKeyword();
        this.categoryName = host.getCategoryName();
        this.selectedKeyword = host.getSelectedKeyword();
        this.categoryTitle = host.getCategoryTitle();

        this.rootSymbolList = requestQueue.getSymbolCategoryByKeyword(
                this.rootServiceId, this.rootKeyword);
        DebugLog.error("RDLOG", "m_byCategoryRootServiceId= " + rootServiceId +"m_strCategoryRootKeyword= " + rootKeyword);
        // With no cached list, rootSymbolList stays null, so the next onDataReady call tries
        // again.
        if (rootSymbolList == null) {
            return;
        }

        host.isGroupListEnabled();


        // Goes through the same market check and handler message as packets that arrive later.
        this.dispatchSymbolList(this.rootSymbolList);
    }


    /**
     * One tab: its service id, keyword, display name, position and the child fragment that shows
     * it; applySymbolList changes the first three in place.
     */
    private class PageItem {
        public int index;
        public byte serviceId;
        public String keyword;
        public String name;
        public Fragment fragment;

        public SymbolCateChildFragment.SymbolListProvider childCallback;

        public PageItem(byte serviceId, String keyword, String name, int index) {
            this.index = index;
            this.serviceId = serviceId;
            this.keyword = keyword;
            this.name = name;
            // A keyword equal to "Main_Contract" in any letter case gets a
            // MainContractChildFragment; every other keyword gets a SymbolCateChildFragment. The
            // type is fixed when the item is created.
            if (keyword.equalsIgnoreCase("Main_Contract")) {
                fragment = MainContractChildFragment.newInstance2(index);
                childCallback = ((MainContractChildFragment) fragment).getSymbolProvider();
            } else {
                fragment = SymbolCateChildFragment.newInstance(index);
                childCallback = ((SymbolCateChildFragment) fragment).getSymbolProvider();

            }
        }

        /**
         * Returns the stored provider; if it is null, it gets the fragment from the adapter at
         * this page's index and reads the provider from it, or returns null when the adapter or
         * pager doesn't exist yet.
         */
        public SymbolCateChildFragment.SymbolListProvider getChildCallback() {
            if (childCallback != null) {
                return childCallback;
            }

            if (pagerAdapter == null) {
                return null;
            }

            if (viewPager == null) {
                return null;
            }

            // instantiateItem returns the fragment the pager already holds for this position, or
            // creates it through getItem.
            this.fragment = pagerAdapter.instantiateFragment(viewPager, index);
            if (keyword != null && keyword.equalsIgnoreCase("Main_Contract")) {
                childCallback = ((MainContractChildFragment) fragment).getSymbolProvider();
            } else {
                childCallback = ((SymbolCateChildFragment) fragment).getSymbolProvider();
            }

            return childCallback;
        }
    }

    /**
     * Only page selection matters here; scroll events are ignored.
     */
    private ViewPager.OnPageChangeListener pageChangeListener
            = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {

        }

        @Override
        public void onPageSelected(int position) {
            if (listener == null) {
                return;
            }

            // Reports the newly selected page's keyword and name under the root category name,
            // then works out paging again for it.
            PageItem item = pageItems.get(position);
            listener.onPageSelected(position, categoryName, item.keyword, item.name);
            updatePagingState();
        }
    };

    /**
     * Swiping stays on when the current child reports an empty category; otherwise the four grid
     * modes turn it off and every other mode turns it on.
     */
    private void updatePagingState() {
        if (pageDataSource.hasMoreSymbols())
            viewPager.setPagingEnabled(true);
        else if (ModeQuoteFragment.E_QuoteMode.Grid == host.getGridQuoteMode() || ModeQuoteFragment.E_QuoteMode.GridDouble == host.getGridQuoteMode() || ModeQuoteFragment.E_QuoteMode.IWOWGrid == host.getGridQuoteMode() || ModeQuoteFragment.E_QuoteMode.IWOWGridDouble == host.getGridQuoteMode())
            viewPager.setPagingEnabled(false);
        else
            viewPager.setPagingEnabled(true);
    }

    /**
     * Drops any rebuild still queued, so a list that was received before the disconnect is not
     * applied afterwards.
     */
    protected void onQuoteDisconnected() {
        rebindHandler.cancelRebind();
    }

    @Override
    public void onQuoteConnectFailed() {

    }

    /**
     * Supplies the root category settings and the quote state; it is resolved in onAttach from the
     * parent fragment or the activity.
     */
    public interface PageHost {
        byte getRootServiceId();

        String getRootKeyword();

        String getSelectedKeyword();

        boolean isGroupListEnabled();

        String getCategoryName();

        ModeQuoteFragment.E_QuoteMode getCurrentQuoteMode();

        ModeQuoteFragment.E_QuoteMode getGridQuoteMode();

        boolean isQuoteReady();

        boolean hasQuoteData();

        ArrayList<CategoryItem> getQuoteRows(byte serviceId, String categoryKeyword, int arrayId);

        String getCategoryTitle();

        int getColumnCount();

        boolean isFilterEnabled();

        boolean isRefreshing();

        QuoteColumns getQuoteInfo();

    }

    /**
     * A Handler created with no arguments uses the looper of the thread that builds the fragment,
     * so applySymbolList runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private class RebindHandler extends Handler {
        private void applySymbolList(SymbolListPacket packet) {
            // updateIndex is declared outside the loop because after the loop it equals the
            // packet's symbol count, the first surplus page to remove; selectedPageIndex stays -1
            // until a keyword matches.
            int updateIndex = 0;
            int selectedPageIndex = -1;
            SymbolObj symbol;

            for (updateIndex = 0; updateIndex < packet.symbols.size(); updateIndex++) {
                symbol = packet.symbols.get(updateIndex);

                // Appends a page only when the packet has more symbols than there are pages. For
                // example, with 2 pages and 4 symbols, new items are made at indexes 2 and 3.
                if (pageItems.size() == updateIndex) {
                    pageItems.add(new PageItem(
                            symbol.getServiceId(),
                            symbol.getSymbolId(),
                            symbol.getSymbolName(),
                            pageItems.size()));
                }

                // An existing page keeps its fragment; only its service id, keyword and name are
                // refreshed from the packet.
                PageItem item = pageItems.get(updateIndex);
                item.serviceId = symbol.getServiceId();
                // Under the "WellaBex_CateIndex_TopHotIndustry" root the child keyword is the symbol
                // id prefixed with "10_N3_", so "ABC" becomes "10_N3_ABC"; such keywords never
                // take the "#" mapping below.
                item.keyword = rootKeyword.equals("WellaBex_CateIndex_TopHotIndustry")
                        ? "10_N3_" + symbol.getSymbolId()
                        : symbol.getSymbolId();
                item.name = symbol.getSymbolName();

                // keywords starting with "#" are mapped to their real keyword
                if (item.keyword.startsWith("#")) {
                    // The "#" mapping applies only when the root has no node tree in
                    // SymbolManager; if getRealKeyword returns null the original keyword is kept.
                    if (!rootKeyword.equals("WellaBex_CateIndex_TopHotIndustry") &&
                            SymbolManager.getInstance().buildNodeTree(rootKeyword) == null) {
                        String sRealKW = requestQueue.getLocalizedText(item.keyword);
                        if (null == sRealKW) DebugLog.error("RDLOG", "[SymbolCatePagerFragment][handleMessage_RebindChildFragment]sRealKW NULL, pagerItem.m_strCategoryKeyword=" + item.keyword);
                        else item.keyword = sRealKW;
                    }
                }

                // The first page whose final keyword equals the host's selected keyword becomes
                // the one shown.
                if (-1 == selectedPageIndex &&
                        item.keyword.equals(selectedKeyword)) {
                    selectedPageIndex = updateIndex;
                }
            }

            // Removes surplus pages from the end, together with their fragments. For example, with
            // 5 pages and 3 symbols, indexes 4 and then 3 are removed, which keeps each remaining
            // page's index equal to its position.
            for (int i = pageItems.size() - 1; i >= updateIndex; i--) {
                PageItem item = pageItems.get(i);
                getChildFragmentManager().beginTransaction()
                        .remove(item.fragment)
                        .commit();

                pageItems.remove(i);
            }

            // The tab strip is bound again so it reads the new titles, and notifyDataSetChanged
            // makes the pager call getItemPosition for every fragment it holds.
            tabStrip.setViewPager(viewPager);
            pagerAdapter.notifyDataSetChanged();

            // When no keyword matched, -1 is passed, which ViewPager clamps to the first page.
            viewPager.setCurrentItem(selectedPageIndex);
        }

        public void cancelRebind() {
            this.removeMessages(6005);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 6005 is the rebuild message posted by dispatchSymbolList; its obj is the
                // SymbolListPacket to apply.
                case 6005:
                    applySymbolList((SymbolListPacket) msg.obj);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * A read-only view of the page currently shown, handed out through getPageDataSource.
     */
    public interface PageDataSource {
        ArrayList<SymbolObj> getSymbols();

        int getCurrentIndex();

        boolean hasMoreSymbols();

        String getCurrentKeyword();

        boolean isPageSelectable();
    }

    /**
     * Receives category changes and the child pages' quote and selection events, each forwarded by
     * this fragment unchanged or with the page's own keyword and name added.
     */
    public interface SymbolPageListener {
        void onCategoryChanged(boolean pageSelectable, int fragmentIndex, String categoryName,
                               String keyword, String name);

        void onQuoteUpdate(int type, int mode, StockItem item);

        void onTickUpdate(int type, StockItem item);

        void onBestUpdate(int type, int mode, int column, StockItem item);

        void onDepthUpdate(int type, int mode, int column, int order, StockItem item);

        void onSpanUpdate(int type, int mode, int column, int order, StockItem item);

        void onSummaryUpdate(int type, int mode, StockItem item);

        void onTradeUpdate(int type, int mode, int column, StockItem item);

        void onSymbolListUpdated(byte serviceId, String keyword, String name, String symbolKeyword,
                                 String symbolName, ArrayList<SymbolObj> symbols);

        void onGridUpdate(int fragmentIndex, byte serviceId, String keyword, String name, int offsetIndex,
                          T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type, String result);

        void onPageSelected(int fragmentIndex, String categoryName, String keyword, String name);

        void onSymbolsSelected(byte serviceId, String keyword, String name,
                               String catagoryKeyword, ArrayList<SymbolObj> symbols, int startIndex);

        void onBsColumnUpdate(StockItem item, int offsetIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type);

        void onGroupSymbolsUpdated(byte serviceId, String keyword, String name, String symbolKeyword,
                                   String symbolName, ArrayList<SymbolObj> symbols, boolean global);

        void onChildStatus(byte serviceId, String keyword, String name);
    }

    /**
     * Exposes the inherited requestQueue to child fragments.
     */
    @Override
    public melreRen.base.QuoteRequestQueue getQuoteRepository() {
        return requestQueue;
    }
}
