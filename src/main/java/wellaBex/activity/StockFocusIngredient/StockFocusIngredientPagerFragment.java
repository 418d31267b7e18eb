/*
 * Builds a tabbed pager of focus lists: it requests one list per code in turn through
 * brokerQuoteService, collects each parsed reply, and once every request has either answered or
 * failed it makes one tab per list. Each tab is a ModeQuoteFragment page that calls back through
 * the QuoteDataSource methods for its rows, which loadQuotes builds from that list's HK and US
 * entries. The options menu switches the quote mode, or saves the current tab's entries as a named
 * symbol group before opening the portfolio add screen. Tapping a row saves the same way and opens
 * the stock overview. The view flag read in onAttach decides which codes are loaded.
 */
package wellaBex.activity.StockFocusIngredient;

import wellaBex.activity.PortfolioAdd.PortfolioAddActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.AppSettings;
import app.PortfolioSymbolGroup;
import app.QuoteColumnConfig;
import melreRen.ui.popup.functionChangeView.CategoryItem;
import app.fdc.data.FluctuationParser;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.StockGridQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

/**
 * Acts as both data source and callback for the quote pages it hosts, so most interface methods
 * here are fixed no-ops or constants, and only loadQuotes, notifyOrder, notifyEvent,
 * onPageLoadCompleted and the mode getters carry behaviour.
 */
public class StockFocusIngredientPagerFragment
        extends MBkUIFragment
        implements ModeQuoteFragment.QuoteDataSource, ModeQuoteFragment.QuoteCallback {

    /**
     * Stays null until every code has been answered and at least one list arrived, so menu code
     * and callbacks check it or reach it only after pages exist.
     */
    private FocusPagerAdapter pagerAdapter;
    private CustomViewPager viewPager;
    private PagerSlidingTabStrip pagerStrip;
    private Menu menu;

    // background process
    private ProgressDialog progressDialog = null;

    // content variables
    private ArrayList<FluctuationParser> items = new ArrayList<>();

    /**
     * Codes to request in order, chosen in initViews from viewFlag; null when the flag matches
     * none of the listed values.
     */
    private String[] codes = null;
    /**
     * Number of requests finished so far, whether answered or failed; it also indexes the next
     * code to send.
     */
    private int loadedCount = 0;
    /**
     * Length of codes, or 0 when codes is null; loading is complete when loadedCount reaches it.
     */
    private int totalCount;
    /**
     * Copied from the arguments in onAttach; the fragment lifecycle runs onAttach before any view
     * is built, so initViews sees the real flag.
     */
    private int viewFlag = 0;
    /**
     * Tab to select once the adapter is set, read from the MENU_POSITION argument.
     */
    private int menuPosition = 0;

    public StockFocusIngredientPagerFragment() {
    }

    /**
     * Falls back to 0 when the fragment was created without arguments, for example through the
     * empty constructor instead of newInstance.
     */
    private int getMenuPosition() {
        Bundle currentBundle = getArguments();
        if (null == currentBundle) return 0;
        return currentBundle.getInt("MENU_POSITION", 0);
    }

    private int getViewFlag() {
        Bundle bundle = this.getArguments();
        if (bundle == null)
            return 0;
        return bundle.getInt("MainMenuViewFlag", 0);
    }

    /**
     * Returns early until both the menu is inflated and the pager exists, so it is called from
     * both onCreateOptionsMenu and loadNextPage and takes effect on whichever comes last.
     */
    private void updateMenuItems() {
        if (null == menu) return;
        if (pagerAdapter == null) return;
        // Exactly one of the three mode buttons stays visible: Metro mode shows the Grid button,
        // IWOWGrid shows the GridDouble button, and every other mode shows the Metro button;
        // selecting any of them calls toggleQuoteMode.
        if (ModeQuoteFragment.E_QuoteMode.Metro == AppSettings.getInstance2(getActivity()).getQuoteMode()) {
            menu.findItem(R.id.menu_GridQuote).setVisible(true);
            menu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            menu.findItem(R.id.menu_MetroQuote).setVisible(false);
        } else if (ModeQuoteFragment.E_QuoteMode.IWOWGrid == AppSettings.getInstance2(getActivity()).getQuoteMode()) {
            menu.findItem(R.id.menu_GridQuote).setVisible(false);
            menu.findItem(R.id.menu_GridDoubleQuote).setVisible(true);
            menu.findItem(R.id.menu_MetroQuote).setVisible(false);
        } else {
            menu.findItem(R.id.menu_GridQuote).setVisible(false);
            menu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            menu.findItem(R.id.menu_MetroQuote).setVisible(true);
        }

        // Hooks the first menu item's action view, so expanding it demotes the other buttons and
        // collapsing it restores them.
        menu.getItem(0).setOnActionExpandListener(menuExpandListener);
    }

    private MenuItem.OnActionExpandListener menuExpandListener = new MenuItem.OnActionExpandListener() {
        // Collapsed means the four buttons are forced into the action bar; expanded lets them fall
        // into the overflow when space is short.
        private void updateActionItems(boolean isCollapse) {
            if (menu == null) return;
            if (true == isCollapse) {
                menu.findItem(R.id.menu_Add_PortfolioQuote).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.menu_GridQuote).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.menu_GridDoubleQuote).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.menu_MetroQuote).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.findItem(R.id.menu_Add_PortfolioQuote).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                menu.findItem(R.id.menu_GridQuote).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                menu.findItem(R.id.menu_GridDoubleQuote).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                menu.findItem(R.id.menu_MetroQuote).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            updateActionItems(true);
            return true;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            updateActionItems(false);
            return true;
        }
    };

    /**
     * to create a fragment on this page
     */
    public static StockFocusIngredientPagerFragment newInstance(int modeViewFlag, int index) {
        // Both values are stored as arguments rather than fields, so they are read back after the
        // system recreates the fragment.
        StockFocusIngredientPagerFragment instance = new StockFocusIngredientPagerFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("MainMenuViewFlag", modeViewFlag);
        bundle.putInt("MENU_POSITION", index);
        instance.setArguments(bundle);

        return instance;
    }

    /**
     * Ties one parsed focus list to its tab title and the page fragment built for it.
     */
    private class PageHolder {
        public FluctuationParser item;
        public String title;
        public MBkUIFragment page;

        public PageHolder(FluctuationParser item) {
            this.item = item;
            this.title = item.title;
        }
    }

    /**
     * Builds one tab per list passed in; the list is copied into holders at construction, so later
     * changes to items do not add tabs.
     */
    class FocusPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<PageHolder> holders = new ArrayList<>();

        public FocusPagerAdapter(FragmentManager fm, ArrayList<FluctuationParser> items) {
            super(fm);

            for (int i = 0; i < items.size(); ++i)
                holders.add(new PageHolder(items.get(i)));
        }

        @Override
        public int getCount() {
            return holders.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return holders.get(position).title;
        }

        @Override
        public Fragment getItem(int position) {
            // Caches the page in its holder, so repeat calls for the same position return the same
            // ModeQuoteFragment.
            if (holders.get(position).page == null) {
                holders.get(position).page = ModeQuoteFragment.newInstanceAtPage(position);
            }
            return holders.get(position).page;
        }

        /**
         * Returns null when the position is at or past the end, which lets the callbacks drop
         * requests for pages that do not exist.
         */
        public PageHolder getHolder(int position) {
            if (holders != null && position < holders.size())
                return holders.get(position);
            return null;
        }
    }

    // load next page's data
    private void loadNextPage() {
        // Called once per finished request. With four codes, each reply moves loadedCount from 0
        // to 1, 2, 3 and 4, and only the fourth call builds the pager.
        loadedCount++;
        if (loadedCount == totalCount) {
            progressDialog.dismiss();
            // A failed request adds no item, so if two of four codes fail, two tabs are made; if
            // all fail, the tab strip is hidden instead.
            if (0 < items.size()) {
                pagerAdapter = new FocusPagerAdapter(getChildFragmentManager(), items);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(menuPosition);
                pagerStrip.setViewPager(viewPager);
            } else {
                pagerStrip.setVisibility(View.GONE);
            }
            updateMenuItems();
        } else {
            // loadedCount now points at the next unsent code, so requests go out one at a time,
            // each sent only after the previous one finishes.
            brokerQuoteService.loadSymbol(codes[loadedCount]);
        }
    }

    public void notifyStatus(int page, byte market, String text, String name) {
    }

    public boolean hasFlag(byte flag) {
        return false;
    }

    /**
     * Rebuilds the tapped page's HK and US entries as SymbolObj and saves them under the tab title
     * before opening the overview screen for the tapped item's service and symbol ids.
     */
    public void notifyOrder(int page, StockItem item, int side, int price, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType state) {
        PageHolder pageHolder = pagerAdapter.getHolder(page);
        if (null == pageHolder) return;

        ArrayList<FluctuationParser.FluctuationEntry> entries = pageHolder.item.parseEntries();
        ArrayList<SymbolObj> objs = new ArrayList<>();
        for (int i = 0; i < entries.size(); ++i) {
            byte market = getMarketCode(entries.get(i).label);
            // getMarketCode gives -1 for any label other than HK or US, and those entries are left
            // out of the saved group.
            if (-1 == market) continue;
            objs.add(new SymbolObj(entries.get(i).code, entries.get(i).value, market));
        }

        ((PortfolioSymbolGroup) AppSettings.getInstance2(getActivity()).getSymbolGroupFile()).saveClassifiedSymbols(pageHolder.title, objs);

        Intent stockOverviewIntent = new Intent(getActivity(), StockOverviewActivity.class);
        stockOverviewIntent.putExtra("啟始進入點", 2);
        stockOverviewIntent.putExtra("當前商品ServiceID", item.serviceId);
        stockOverviewIntent.putExtra("當前商品SymbolID", item.symbolId);
        startActivity(stockOverviewIntent);
    }

    public boolean isServerMode() {
        return false;
    }

    /**
     * Each call parses the page's list again and returns a new list, keeping only entries whose
     * label maps to a market code; an unknown page gives an empty list.
     */
    public ArrayList<StockItem> loadQuotes(int page) {
        PageHolder pageHolder = pagerAdapter.getHolder(page);
        if (null == pageHolder) return new ArrayList<>();
        ArrayList<StockItem> items = new ArrayList<>();
        ArrayList<FluctuationParser.FluctuationEntry> entries = pageHolder.item.parseEntries();
        for (int i = 0; i < entries.size(); ++i) {
            byte market = getMarketCode(entries.get(i).label);
            if (-1 == market) continue;
            items.add(new StockItem(market, entries.get(i).code, entries.get(i).value));
        }
        return items;
    }

    public boolean hasPendingData(int page) {
        return false;
    }

    public boolean isPageLoadedFor(int index) {
        return false;
    }

    public void notifyQuoteUpdate(int index, int rowIndex, StockItem item) {

    }

    public void notifyQuoteList(int index, ArrayList<StockItem> list) {

    }

    public void notifyItemChange(int rowIndex, StockItem item) {

    }

    public void notifyQuoteChange(int page, int index, int mask, StockItem item) {

    }

    public void notifyQuoteInsert(int page, int offset, int count, int index, StockItem item) {

    }

    public void notifyQuoteShift(int page, int offset, int count, int index, StockItem item) {

    }


    public void notifyQuoteReplace(int page, int index, StockItem item) {

    }

    public void notifyQuoteMove(int page, int from, int to, StockItem item) {

    }

    public void notifyItemChange(int page, StockItem item, int index, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType state) {

    }

    public void notifyDetailOrder(int page, byte market, String symbol, String field, int index, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType state, String value) {

    }

    public boolean isAttached() {
        return false;
    }

    // The rows follow the live quote, as on the other quote pages.
    public boolean isConnected() {
        return true;
    }

    public void onPageRefresh() {

    }

    public void notifyRefresh() {

    }

    public void notifyPageLoad(int index) {

    }


    /**
     * Counts a finished request without adding a list, the same step that onItemLoaded takes after
     * storing one.
     */
    public void onPageLoadCompleted() {
        loadNextPage();
    }

    @Override
    protected void onDataReady() {
        brokerQuoteService.refreshQuotes();
        // Swiping between tabs is switched off in the IWOWGrid, Grid and IWOWGridDouble modes and
        // on in every other mode.
        if (ModeQuoteFragment.E_QuoteMode.IWOWGrid == AppSettings.getInstance2(getActivity()).getQuoteMode()
                || ModeQuoteFragment.E_QuoteMode.Grid == AppSettings.getInstance2(getActivity()).getQuoteMode()
                || ModeQuoteFragment.E_QuoteMode.IWOWGridDouble == AppSettings.getInstance2(getActivity()).getQuoteMode()) {
            viewPager.setPagingEnabled(false);
        } else
            viewPager.setPagingEnabled(true);
        // Once every code has finished, later calls only refresh quotes and reset paging; a
        // partial run is discarded and restarted from the first code.
        if (loadedCount == totalCount) return;
        // load data
        items.clear();
        // Clearing items and resetting the counter together keeps loadedCount equal to the number
        // of finished requests in the new run.
        loadedCount = 0;
        brokerQuoteService.loadSymbol(codes[loadedCount]);
        progressDialog.setMessage("查詢資料中");
        progressDialog.show();
    }

    protected void onViewCreatedExtra() {
    }

    public void setQuotes(ArrayList<StockItem> list) {

    }

    public boolean isDataReady() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_stock_focus_ingredient;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // Needed so the fragment's onCreateOptionsMenu and onOptionsItemSelected are called.
        setHasOptionsMenu(true);

        progressDialog = new ProgressDialog(getActivity());

        viewPager = (CustomViewPager) rootView.findViewById(R.id.viewPager);
        pagerStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.pagerSlidingTabStrip);
        menuPosition = getMenuPosition();
        // Only the listed flag values give codes; any other flag leaves codes null and totalCount
        // 0, so no request is sent and no tabs are built.
        if (1026 == viewFlag) {
            codes = new String[]{"3988", "3991", "3990", "3989"};
        } else if (1033 == viewFlag ||
                1040 == viewFlag ||
                1041 == viewFlag ||
                1042 == viewFlag) {
            codes = new String[]{"3986", "3985", "3984", "3983", "3982"};
        }
        // totalCount is the number of loads to run one after another. When it is 0,
        // onDataReady returns at once because loadedCount already equals totalCount.
        totalCount = (null == codes ? 0 : codes.length);
    }

    public boolean isPageReady(int index) {
        return false;
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {
    }

    public boolean isReady() {
        return false;
    }

    public void notifyStockChange(String code, String name) {
    }

    /**
     * Stores the list in arrival order, which becomes the tab order because each request waits for
     * the previous one to finish.
     */
    public void onItemLoaded(FluctuationParser item) {
        items.add(item);
        loadNextPage();
    }

    // A code's focus list (loadSymbol's reply) comes through the base's typed callback.
    @Override
    public void onFluctuation(FluctuationParser item) {
        onItemLoaded(item);
    }

    // A code's failed focus list request (5151) completes its load without an item.
    @Override
    public void onCloudSettingEmpty() {
        onPageLoadCompleted();
    }

    @Override
    protected void setupListeners(View rootView) {

    }

    public ArrayList<CategoryItem> getPriceFluctuations(byte market, String symbol, int time) {
        return null;
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter scaleConf) {
        ScaledScreenAdapter sa = ScaledScreenAdapter.getScaledInstance(getContext());
        // The tab strip keeps its layout height, scaled vertically to the screen; it must be
        // measured in layout params before this runs.
        int height = sa.scaleY(pagerStrip.getLayoutParams().height);
        pagerStrip.getLayoutParams().height = height;
    }


    /**
     * callback of page interface
     */
    public void notifyPageIndex(int index) {

    }

    public void notifyFinish() {

    }


    public StockGridQuoteFragment.SortState getCallback() {
        return null;
    }

    public boolean isScrollable() {
        return false;
    }

    /**
     * The arguments are read here rather than in newInstance, so the flag is also restored when
     * the system recreates the fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        viewFlag = getViewFlag();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mbkapp_menu_fragment_stock_focus_ingredient, menu);

        // The menu is kept so updateMenuItems and the expand listener can change items later; it
        // is cleared in onDestroyOptionsMenu so stale items are not touched.
        this.menu = menu;

        updateMenuItems();
    }

    @Override
    public void onDestroyOptionsMenu() {
        this.menu = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.menu_Add_PortfolioQuote == item.getItemId()) {
            // Returns false before the pager exists or when the current tab has no holder, leaving
            // the item unhandled.
            PageHolder pageHolder = null == pagerAdapter ? null : pagerAdapter.getHolder(viewPager.getCurrentItem());
            if (null == pageHolder) return false;
            ArrayList<SymbolObj> objs = new ArrayList<>();
            ArrayList<FluctuationParser.FluctuationEntry> entries = pageHolder.item.parseEntries();

            for (int i = 0; i < entries.size(); ++i) {
                byte market = getMarketCode(entries.get(i).label);
                if (-1 == market) continue;
                objs.add(new SymbolObj(entries.get(i).code, entries.get(i).value, market));
            }

            ((PortfolioSymbolGroup) AppSettings.getInstance2(getActivity()).getSymbolGroupFile()).saveClassifiedSymbols(pageHolder.title, objs);

            Intent portfolioIntent = new Intent(getActivity(), PortfolioAddActivity.class);
            portfolioIntent.putExtra("啟始進入點", 1);
            startActivity(portfolioIntent);
            return true;
        } else if (R.id.menu_GridQuote == item.getItemId() ||
                R.id.menu_MetroQuote == item.getItemId() ||
                R.id.menu_GridDoubleQuote == item.getItemId()) {
            // The visible button shows the mode the toggle leads to, so after toggling the buttons
            // are redrawn and the pages refreshed in the new layout.
            AppSettings.getInstance2(getActivity()).toggleQuoteMode();
            updateMenuItems();
            refresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only HK maps to 15 and US to 21; every other label, including SZ and SH, yields -1.
     */
    private byte getMarketCode(String label) {
        byte code = -1;
        if (label.equals("HK"))
            code = 15;
        else if (label.equals("SZ"))
            code = -1;
        else if (label.equals("SH"))
            code = -1;
        else if (label.equals("US"))
            code = 21;
        return code;
    }

    public int getStatus() {
        return 0;
    }

    public int getRowCount() {
        return 0;
    }

    public boolean isLoading() {
        return true;
    }

    public void setCallback(StockGridQuoteFragment.SortState cb) {

    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isCompactLayout() {
        return false;
    }

    /**
     * All pages share the simple column layout from the shared column config.
     */
    public QuoteColumns getDisplayConfig() {
        return QuoteColumnConfig.getInstance(getActivity()).getLayoutSimple();
    }

    public boolean isFiltering() {
        return false;
    }

    public int getRequestedIndex() {
        return -1;
    }

    public void notifyModeChange(int page) {

    }

    public void notifyRequest(int index) {

    }

    public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        return AppSettings.getInstance2(getActivity()).getQuoteMode();
    }


    public void notifyEvent(int page, byte service, String symbol, int type) {
        // shows symbol detail
        PageHolder pageHolder = pagerAdapter.getHolder(page);
        if (null == pageHolder) return;
        ArrayList<FluctuationParser.FluctuationEntry> entries = pageHolder.item.parseEntries();
        ArrayList<SymbolObj> objs = new ArrayList<>();
        for (int i = 0; i < entries.size(); ++i) {
            byte market = getMarketCode(entries.get(i).label);
            if (-1 == market) continue;
            objs.add(new SymbolObj(entries.get(i).code, entries.get(i).value, market));
        }

        ((PortfolioSymbolGroup) AppSettings.getInstance2(getActivity()).getSymbolGroupFile()).saveClassifiedSymbols(pageHolder.title, objs);

        Intent stockOverviewIntent = new Intent(getActivity(), StockOverviewActivity.class);
        stockOverviewIntent.putExtra("啟始進入點", 2);
        stockOverviewIntent.putExtra("當前商品ServiceID", service);
        stockOverviewIntent.putExtra("當前商品SymbolID", symbol);
        startActivity(stockOverviewIntent);
    }

}
