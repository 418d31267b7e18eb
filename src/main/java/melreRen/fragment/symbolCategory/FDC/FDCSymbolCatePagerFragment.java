/*
 * Shows one pager page and tab per symbol in the host's list, with each page a
 * FDCSymbolCateChildFragment. The pages query a PagerHost and report clicks and requests to a
 * QuoteListener through this fragment, and both are found in onAttach. onDataReady copies the
 * host's list and category id and, while no tabs exist, posts a refresh. That refresh reuses tabs
 * by position, adds or removes tabs to match the list, and selects the tab whose symbol id equals
 * the category id. Page list loads are queued in pendingLoads so only one topic is open at a time,
 * and updateSymbols delivers each result and opens the next. In grid quote modes, swipe paging is
 * turned off.
 */
package melreRen.fragment.symbolCategory.FDC;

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
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment.E_QuoteMode;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.quote.T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

import app.quote2.QuoteColumns;
import app.quote2.StockItem;
import melreRen.ui.popup.functionChangeView.CategoryItem;
public class FDCSymbolCatePagerFragment extends MBkUIFragment
implements FDCSymbolCateChildFragment.ChildHost, FDCSymbolCateChildFragment.QuoteActionListener {

    /**
     * Most ChildHost answers below forward to one of these methods and return a fixed default when
     * no host is attached.
     */
    public interface PagerHost {
        ArrayList<CategoryItem> queryItems(byte category, String symbolId, int maxItems);
        QuoteColumns getDataSource();
        ArrayList<SymbolObj> getSymbolList();
        boolean hasPendingUpdate();
        boolean isVisibleToUser();
        boolean isReadOnly();
        boolean isEditing();
        int getSelectedIndex();
        String getCategoryId();
        E_QuoteMode getDefaultQuoteMode();
        E_QuoteMode getQuoteMode();
    }

    /**
     * Receives page events, each forwarded only when a tab with the sending page index exists.
     */
    public interface QuoteListener {

        void onQuoteUpdated(
                byte category,
                String itemId,
                String symbolId,
                String symbolName,
                ArrayList<SymbolObj> symbols,
                int clickType);

        void onTickUpdated(byte category, String itemId, String price);

        void onOrderRequested(
                StockItem stockItem,
                String symbolId,
                String symbolName,
                ArrayList<SymbolObj> symbols,
                int selectedIndex,
                int pageIndex,
                E_StockGridQuoteColumnBSType type);

        /**
         * Click symbol
         * @param symbolId      symbol id
         * @param symbolName    symbol name
         */
        void onSymbolSelected(String symbolId, String symbolName);

        void onGridCellClicked(
                StockItem item,
                int pageId,
                E_StockGridQuoteColumnBSType type);
    }

    /**
     * Pairs a page fragment with the symbol it shows. Tabs are only appended at the end and
     * removed from the end, so index always equals the tab's position in tabs.
     */
    private class SymbolTab {
        public FDCSymbolCateChildFragment fragment;
        public String symbolId;
        public String symbolName;
        public FDCSymbolCateChildFragment.SymbolProvider callback;
        public int index;

        public SymbolTab(String symbolId, String symbolName, int index){
            this.index = index;
            this.symbolId = symbolId;
            this.symbolName = symbolName;
            // The page fragment is built up front. If its provider is null at this point,
            // getCallback tries again later.
            fragment = FDCSymbolCateChildFragment.newInstance(index);
            callback = fragment.getSymbolProvider();
        }

        public FDCSymbolCateChildFragment.SymbolProvider getCallback() {
            // If no provider was obtained at construction, this fetches the fragment the pager
            // actually holds at this index and takes its provider. It needs both the adapter and
            // the pager, and otherwise returns whatever callback holds.
            if(null == callback && null != pagerAdapter && null != viewPager) {
                Fragment fragment = pagerAdapter.getCachedFragment(viewPager, index);
                this.fragment = (FDCSymbolCateChildFragment)fragment;
                callback = this.fragment.getSymbolProvider();
            }
            return callback;
        }
    }

    /**
     * Given out through getSymbolProvider, so the owner can read the current page's list and push
     * page results back in.
     */
    public interface PagerSymbolSource {
        public ArrayList<SymbolObj> getCurrentSymbols();
        public void updateSymbols(String symbolId, ArrayList<StockItem> items);
        public String getCurrentSymbolId();
    }

    /**
     * Copied from the host in onDataReady; refreshSymbols selects the tab whose symbol id matches
     * it.
     */
    private String categoryId = "";
    private PagerHost host;
    private QuoteListener quoteListener;
    private SymbolPagerAdapter pagerAdapter;
    private CustomViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * One entry per page, with tabs.get(i) being pager page i.
     */
    private ArrayList<SymbolTab> tabs = new ArrayList<SymbolTab>();
    /**
     * The host's list, null until onDataReady runs with a host attached.
     */
    private ArrayList<SymbolObj> symbols = null;
    private RefreshHandler handler = new RefreshHandler();

    /**
     * Runs the rebuild as a message, so it happens after the posting onDataReady returns. The
     * handler uses the looper of the thread that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    private class RefreshHandler extends Handler {
        private static final int REFRESH_SYMBOL = 6005;

        private void refreshSymbols(){
            if(null == symbols){
                return;
            }

            String orignSymbolId = categoryId;
            int managedIndex = -1;

            // Tabs are reused by position. With 5 tabs and 3 symbols, the first 3 are renamed and
            // the removal loop drops tabs 4 and 3. With 2 tabs and 4 symbols, tabs 2 and 3 are
            // appended.
            for(int i = 0; i < symbols.size(); i++){
                SymbolObj item = symbols.get(i);

                // tabs grows by exactly one when i reaches its size, so the new tab's index equals
                // i.
                if (tabs.size() == i) {
                    tabs.add(new SymbolTab(item.getSymbolId(),
                                item.getSymbolName(),
                            tabs.size()));
                }

                SymbolTab tab = tabs.get(i);
                tab.symbolId = item.getSymbolId();
                tab.symbolName = item.getSymbolName();

                // The first matching tab wins when ids repeat; managedIndex stays -1 when none
                // matches.
                if((-1 == managedIndex) && tab.symbolId.equals(orignSymbolId)){
                    managedIndex = i;
                }
            }

            // clear the tab that not used.
            int fromIndex = symbols.size();
            // Walks down from the end so that remove(i) never shifts a tab still to be visited;
            // each dropped page's fragment is also removed from the child fragment manager.
            for(int i = tabs.size()-1; fromIndex <= i; i--){
                FDCSymbolCateChildFragment fragment = tabs.get(i).fragment;
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
                tabs.remove(i);
            }

            // update the UI
            tabStrip.setViewPager(viewPager);
            pagerAdapter.notifyDataSetChanged();
            // When nothing matched, -1 is passed, and ViewPager clamps it to the first page.
            viewPager.setCurrentItem(managedIndex);
        }

        /**
         * Drops a queued refresh that has not run yet.
         */
        public void cancelRefresh(){
            removeMessages(REFRESH_SYMBOL);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_SYMBOL:
                    refreshSymbols();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
    
    /** The pages' list requests in turn: the first one runs. */
    private final ArrayList<String> pendingLoads = new ArrayList<>();

    private PagerSymbolSource symbolSource = new PagerSymbolSource() {
        @Override
        public ArrayList<SymbolObj> getCurrentSymbols() {
            // Null when there are no tabs; otherwise the list held by the current page's provider.
            if(tabs.isEmpty()){
                return null;
            }else {
                int index = viewPager.getCurrentItem();
                SymbolTab tab = tabs.get(index);
                FDCSymbolCateChildFragment.SymbolProvider provider =
                        tab.getCallback();
                return provider.getSymbols();
            }
        }

        @Override
        public void updateSymbols(String symbolId, ArrayList<StockItem> items) {
            // A null id is ignored and leaves the queue unchanged.
            if(null == symbolId){
                return;
            }else{
                // Every tab with this symbol id gets the items.
                for(SymbolTab tab : tabs){
                    if(!tab.symbolId.equals(symbolId)){
                        continue;
                    }
                    FDCSymbolCateChildFragment.SymbolProvider provider = tab.getCallback();
                    provider.onSymbolsLoaded(symbolId, items);
                }
                // The queue only advances when the id was queued. For example, [A, B] plus a
                // result for A leaves [B] and opens B.
                if (pendingLoads.remove(symbolId) && !pendingLoads.isEmpty()) {
                    launcher.openTopic(pendingLoads.get(0));
                }
                // Re-applies the paging lock for the current quote mode.
                updateScrollLock();
            }
        }

        @Override
        public String getCurrentSymbolId() {
            if(tabs.isEmpty()){
                return "";
            }else{
                int index = viewPager.getCurrentItem();
                SymbolTab tab = tabs.get(index);
                // Returns the current tab's symbolName.
                return tab.symbolName;
            }
        }
    };

    public PagerSymbolSource getSymbolProvider() {
        return symbolSource;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // With no listener this returns early, so the paging lock is not re-applied on that
            // page change.
            if(null == quoteListener){
                return;
            }
            SymbolTab tab = tabs.get(position);
            quoteListener.onSymbolSelected(tab.symbolId, tab.symbolName);

            updateScrollLock();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The four grid modes turn swipe paging off and every other mode turns it on. host must be
     * attached, since it is used without a null check.
     */
    private void updateScrollLock(){
        if(E_QuoteMode.Grid == host.getQuoteMode() ||
                E_QuoteMode.GridDouble == host.getQuoteMode() ||
                E_QuoteMode.IWOWGrid == host.getQuoteMode() ||
                E_QuoteMode.IWOWGridDouble == host.getQuoteMode()){
            viewPager.setPagingEnabled(false);
        }else{
            viewPager.setPagingEnabled(true);
        }
    }

    private class SymbolPagerAdapter extends FragmentStatePagerAdapter{

        public SymbolPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Fragments still held by a tab keep their place. Fragments no longer in tabs report
         * POSITION_NONE, so notifyDataSetChanged destroys their pages.
         */
        @Override
        public int getItemPosition(Object object) {
            FDCSymbolCateChildFragment fragment = (FDCSymbolCateChildFragment)object;
            for(SymbolTab tab : tabs){
                if(fragment == tab.fragment) {
                    return POSITION_UNCHANGED;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            if(null == tabs){
                return 0;
            }else{
                return tabs.size();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).symbolName;
        }

        /**
         * Returns the tab's prebuilt fragment rather than making a new one.
         * FragmentStatePagerAdapter calls this only when it has no instance for that position.
         */
        @Override
        public Fragment getItem(int position) {
            SymbolTab tab = tabs.get(position);
            return tab.fragment;
        }

        /**
         * instantiateItem returns the fragment the adapter already holds at this position, and
         * calls getItem only when there is none.
         */
        public Fragment getCachedFragment(ViewPager pager, int position) {
            return (Fragment) instantiateItem(pager, position);
        }
    }

    @Override
    public void onStockRequested(int pageIndex, byte capital, String trendUrl, String name) {
        if(null == quoteListener){
            return;
        }
        // The page index is only checked against existing tabs, and the first match alone forwards
        // the event.
        for(SymbolTab tab : tabs){
            if(pageIndex != tab.index) {
                continue;
            }
            quoteListener.onTickUpdated(capital, trendUrl, name);
            break;
        }
    }

    @Override
    public void onOrderClick(int pageIndex, StockItem item, int position, E_StockGridQuoteColumnBSType type) {
        if(null == quoteListener){
            return;
        }
        for(SymbolTab tab : tabs){
            if(pageIndex != tab.index) {
                continue;
            }
            quoteListener.onGridCellClicked(item, position, type);
            break;
        }
    }

    @Override
    public void onLoadRequested(int pageIndex, String symbolId){
        // The page's list (an ETF region's ETFs) comes back to the host's onIndexResult, then
        // updateSymbols. The feed takes one such request at a time (a second one while the first
        // runs is dropped), so the pages ask in turn.
        pendingLoads.add(symbolId);
        // Only a request that finds the queue empty opens its topic at once. For example, A then B
        // gives [A] and opens A, then [A, B] waits until A's result arrives through updateSymbols.
        if (pendingLoads.size() == 1) {
            launcher.openTopic(symbolId);
        }
    }

    @Override
    public void onGridItemClick(
            int pageIndex,
            StockItem item,
            ArrayList<SymbolObj> symbols,
            int rowIndex,
            int columnIndex,
            T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {
        if(null == quoteListener){
            return;
        }
        for(SymbolTab tab : tabs){
            if(pageIndex != tab.index) {
                continue;
            }
            // The page's symbol id and name come from the tab. rowIndex and columnIndex fill the
            // listener's selectedIndex and pageIndex parameters.
            quoteListener.onOrderRequested(
                    item,
                    tab.symbolId,
                    tab.symbolName,
                    symbols, rowIndex, columnIndex, type);
            break;
        }
    }

    /**
     * request a quotation
     * @param pageIndex     page index
     * @param category      query category
     * @param symbolId      symbol id
     * @param symbols       symbol list
     * @param selectedIndex selected index
     */
    @Override
    public void onQuoteRequested(
            int pageIndex,
            byte category,
            String symbolId,
            ArrayList<SymbolObj> symbols,
            int selectedIndex) {
        if(null == quoteListener){
            return;
        }
        for(SymbolTab tab : tabs){
            if(pageIndex != tab.index) {
                continue;
            }
            // The requested symbolId goes in as itemId, while the tab's own id and name fill
            // symbolId and symbolName.
            quoteListener.onQuoteUpdated(
                    category,
                    symbolId,
                    tab.symbolId,
                    tab.symbolName,
                    symbols, selectedIndex);
            break;
        }
    }

    @Override
    public boolean isSubscribed() {
        // Without a host this returns false; otherwise it answers with host.isReadOnly().
        if(null == host){
            return false;
        }
        return host.isReadOnly();
    }

    /**
     * Passes the item query on to the host.
     * @param category      query category
     * @param symbolId      symbol id
     * @param maxItems      passed on to the host
     * @return  array list of categoryItem
     */
    @Override
    public ArrayList<CategoryItem> getDetailsList(byte category, String symbolId, int maxItems) {
        if(null == host){
            return null;
        }
        return host.queryItems(category, symbolId, maxItems);
    }

    @Override
    public QuoteColumns getHostState() {
        if(null == host){
            return null;
        }
        return host.getDataSource();
    }

    @Override
    public E_QuoteMode getQuoteMode() {
        if(null == host){
            return null;
        }
        return host.getQuoteMode();
    }

    /**
     * gets the symbol ID of a page
     * @param pageIndex the page index
     * @return symbol ID
     */
    @Override
    public String getSymbolKey(int pageIndex) {
        // A linear search by page index that returns null when no tab has that index, for example
        // after tabs were trimmed.
        for(SymbolTab tab : tabs){
            if(pageIndex != tab.index) {
                continue;
            }
            return tab.symbolId;
        }
        return null;
    }

    @Override
    public boolean isActive() {
        // Answers with the host's editing state, or false without a host.
        if(null == host){
            return false;
        }
        return host.isEditing();
    }

    @Override
    public int getRowCount() {
        if(null == host){
            return 0;
        }
        // Returns the host's selected index as the row count, or 0 without a host.
        return host.getSelectedIndex();
    }

    @Override
    public boolean isVisibleToUser() {
        if(null == host){
            return false;
        }
        return host.isVisibleToUser();
    }

    @Override
    public void onQuoteConnectFailed() {

    }

    @Override
    protected void onDataReady() {
        if(null == host){
            return;
        }
        // The list and category id are copied on every call, but a rebuild is posted only while
        // there are no tabs yet.
        symbols = host.getSymbolList();
        categoryId = host.getCategoryId();

        if(tabs.size() == 0) {
            handler.obtainMessage(RefreshHandler.REFRESH_SYMBOL).sendToTarget();
        }
    }

    @Override
    public boolean isReady() {
        if(null == host){
            return false;
        }
        return host.hasPendingUpdate();
    }

    @Override
    protected void onQuoteDisconnected() {
        // Drops a pending rebuild and the load queue, so no page waits on a topic opened before
        // the disconnect.
        handler.cancelRefresh();
        pendingLoads.clear();   // the pages ask again once the service is back
    }

    @Override
    public void refresh() {
        super.refresh();
        // The quote mode may have changed, so the paging lock is re-applied after the base
        // refresh.
        updateScrollLock();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.symbolCatePager;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        viewPager = (CustomViewPager)view.findViewById(R.id.symbolPager);
        pagerAdapter = new SymbolPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.symbolTabStrip);
        // Binding the strip here lets it track the pager before any tabs exist.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View view) {

    }

    @Override
    protected void setupListeners(View view) {
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {
        // Scales the strip's layout height with the screen adapter and writes it back into the
        // same layout params object.
        int h = screenAdapter.scaleY(tabStrip.getLayoutParams().height);
        tabStrip.getLayoutParams().height = h;
    }

    /**
     * the symbol names can be supplied by who implement the interface PagerHost.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // check the direct parent first
        Fragment parent = getParentFragment();
        // The parent fragment is checked first and the activity second, so the activity wins when
        // both implement an interface.
        if(parent instanceof PagerHost){
            host = (PagerHost)parent;
        }
        if(parent instanceof QuoteListener){
            quoteListener = (QuoteListener)parent;
        }

        // check my host activity
        if(activity instanceof PagerHost){
            host = (PagerHost)activity;
        }
        if(activity instanceof QuoteListener){
            quoteListener = (QuoteListener)activity;
        }
    }

    /**
     * Release the listeners taken in onAttach().
     */
    @Override
    public void onDetach() {
        // Drops the host and listener; later ChildHost queries return their defaults.
        super.onDetach();
        host = null;
        quoteListener = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item;
        // All five mode items are hidden first, and then only the item for the host's default mode
        // is shown. Any other mode leaves all five hidden.
        item = menu.findItem(R.id.menuGrid);
        if(null != item){
            item.setVisible(false);
        }
        item = menu.findItem(R.id.menuGridDouble);
        if(null != item){
            item.setVisible(false);
        }
        item = menu.findItem(R.id.menuMetro);
        if(null != item){
            item.setVisible(false);
        }
        item = menu.findItem(R.id.menuBuySell);
        if(null != item){
            item.setVisible(false);
        }
        item = menu.findItem(R.id.menuLastPrice);
        if(null != item){
            item.setVisible(false);
        }

        // host must be attached here, since it is used without a null check.
        E_QuoteMode mode = host.getDefaultQuoteMode();
        if(E_QuoteMode.BuySell == mode){
            item = menu.findItem(R.id.menuBuySell);
            if(null != item){
                item.setVisible(true);
            }
        }else if(E_QuoteMode.LastPrice == mode) {
            item = menu.findItem(R.id.menuLastPrice);
            if(null != item){
                item.setVisible(true);
            }
        }else if(E_QuoteMode.Grid == mode) {
            item = menu.findItem(R.id.menuGrid);
            if(null != item){
                item.setVisible(true);
            }
        }else if(E_QuoteMode.GridDouble == mode) {
            item = menu.findItem(R.id.menuGridDouble);
            if(null != item){
                item.setVisible(true);
            }
        }else if(E_QuoteMode.Metro == mode) {
            item = menu.findItem(R.id.menuMetro);
            if(null != item){
                item.setVisible(true);
            }
        }
    }
}
