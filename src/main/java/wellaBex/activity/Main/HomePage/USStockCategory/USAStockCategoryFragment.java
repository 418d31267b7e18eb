/*
 * Loads the symbol category list for "15_S0" and turns each code into a "#C" id. It registers
 * every symbol for quote updates and shows the list on three tab pages (strong, weak, turnover),
 * each a USAStockCategoryGridQuoteFragment. The pages pull data through getSymbols, which sets
 * sortMode, sorts the one shared symbols list in place and returns that list, so all grids show
 * the same objects. Quote updates for market 21 replace a matching item's info and refresh the
 * visible page. A click reports the category names and opens QuotePagerActivity with the category
 * code converted back by toQuoteCode.
 */
package wellaBex.activity.Main.HomePage.USStockCategory;

import wellaBex.activity.Category.QuotePagerActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.log.DebugLog;
import app.quote2.StockItem;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import request.SymbolListPacket;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

public class USAStockCategoryFragment extends MBkUIFragment implements USAStockCategoryGridQuoteFragment.SymbolProvider, USAStockCategoryGridQuoteFragment.SymbolClickListener {

    // 前50強
    public static int PAGE_TOP_STRONG       = 0;
    // 前50弱
    public static int PAGE_TOP_WEAK         = 1;
    // 成交值
    public static int PAGE_TURNOVER         = 2;

    /**
     * Static, so newInstance writes it for whichever instance next reads it in initViews. There
     * 1027 opens the first tab and 1028 the third.
     */
    public static int currentMenuFlag = 0;

    private PagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * Tab shown once the list is applied. sortSymbols compares it with sortMode before sorting.
     */
    private int currentPage = 0;
    private USAStockCategoryGridQuoteFragment strongPage;
    private USAStockCategoryGridQuoteFragment weakPage;
    private USAStockCategoryGridQuoteFragment turnoverPage;

    /**
     * Page type from the latest getSymbols call. The comparator reads it to choose both the field
     * and the direction.
     */
    public int sortMode = 0;
    private ScaledScreenAdapter styleHelper = null;

    /**
     * Shared by all three pages and null until a list is applied, so an early getSymbols call
     * returns null.
     */
    private ArrayList<StockItem> symbols = null;
    private ArrayList<String> symbolIdHistory = new ArrayList<String>();

    public static USAStockCategoryFragment newInstance(int menuFlag)
    {
        USAStockCategoryFragment instance = new USAStockCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("MainMenuViewFlag", menuFlag);
        instance.setArguments(args);
        currentMenuFlag = menuFlag;
        return instance;
    }

    /**
     * Codes of the form "15_S0" plus one more character plus a number become "#C" ids padded to
     * three digits: "15_S0_7" becomes "#C007", "15_S0_12" becomes "#C012" and "15_S0_149" becomes
     * "#C149". Null, other prefixes and codes shorter than 7 characters come back unchanged. Every
     * input is also appended to symbolIdHistory.
     */
    private String toSymbolId(String symbolCode)
    {
        symbolIdHistory.add(symbolCode);
        if (symbolCode == null || !symbolCode.startsWith("15_S0") || symbolCode.length() < 7) {
            return symbolCode;
        }
        else
        {
            String code = symbolCode.substring(6);

            if (code.length() == 1)
            {
                return "#C00" + code;
            }
            else if (code.length() == 2)
            {
                return "#C0" + code;
            }
            else
            {
                return "#C" + code;
            }
        }
    }

    /**
     * Reverses toSymbolId for numeric ids. "#C007" parses to 7 and gives "15_S0_7", dropping the
     * zero padding. symbolId must not be null, and non-numeric text after "#C" makes parseInt
     * throw.
     */
    private String toQuoteCode(String symbolId)
    {
        if (symbolId.startsWith("#C"))
        {
            return "15_S0_" + Integer.parseInt(symbolId.replace("#C", ""));
        }
        else
        {
            return symbolId;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_usa_stock;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        tabStrip = rootView.findViewById(R.id.pagerSlidingTabStrip);
        viewPager = rootView.findViewById(R.id.viewPager);

        if (pagerAdapter == null) {
            // Removes child fragments left by an earlier instance before the adapter is first
            // created. FragmentPagerAdapter reuses a fragment it finds by tag instead of calling
            // getItem, so a leftover would stand in for the new pages.
            if (getChildFragmentManager().getFragments() != null) {
                for (Fragment fragment : getChildFragmentManager().getFragments()) {
                    if (fragment != null) {
                        getChildFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }
            }

            pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        }

        // The pages are created again on every initViews. getItem hands out whatever these fields
        // hold when the pager asks.
        strongPage = USAStockCategoryGridQuoteFragment.newInstance(0);
        weakPage = USAStockCategoryGridQuoteFragment.newInstance(1);
        turnoverPage = USAStockCategoryGridQuoteFragment.newInstance(2);

        // Any other flag leaves currentPage at its previous value.
        if (USAStockCategoryFragment.currentMenuFlag == 1027)
        {
            currentPage = 0;
        }
        else if (USAStockCategoryFragment.currentMenuFlag == 1028)
        {
            currentPage = 2;
        }
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {
        // Page changes are observed through the tab strip, which is bound to the pager in
        // applySymbols.
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        styleHelper = ScaledScreenAdapter.getScaledInstance(getContext());
        styleHelper.adaptView(tabStrip);
    }

    @Override
    protected void onDataReady() {
        loadSymbols();
    }

    private void loadSymbols()
    {
        // When the list is not yet available this returns, and onSymbolListPacket applies it
        // later.
        SymbolListPacket list = requestQueue.getSymbolCategoryByKeyword((byte) 17, "15_S0");
        if (list == null)
        {
            return;
        }

        applySymbols(list);
    }

    private void applySymbols(SymbolListPacket list)
    {
        // symbols is replaced before the size check, so an empty packet leaves an empty list and
        // the pager without an adapter.
        symbols = new ArrayList<StockItem>();
        ArrayList<SymbolObj> ss = list.symbols;
        if (ss.size() <= 0)
        {
            return;
        }

        for (int i = 0; i < ss.size(); i++)
        {
            SymbolObj s = ss.get(i);
            String code = toSymbolId(s.getSymbolId());
            // The converted id "#C149" is left out of the list and never registered.
            if (code.equals("#C149"))
            {
                continue;
            }
            StockItem item = new StockItem(s.getServiceId(), code, s.getSymbolName());
            symbols.add(item);

            // Registers for updates first and then seeds the item with whatever data is already
            // cached, which onSymbolUpdate later replaces.
            requestQueue.regSymbol(item.serviceId, item.symbolId);
            item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
        }

        // The pager gets its adapter only here, after a non-empty list, so the pages are not built
        // before there are symbols to show.
        viewPager.setAdapter(pagerAdapter);
        // Swiping is off, so pages change only through the tab strip.
        viewPager.setPagingEnabled(false);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    protected void onQuoteDisconnected() {
        // Drops every registration made in applySymbols. It does nothing when no list has been
        // applied.
        unsubscribeSymbols();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Tracks the visible tab so that the sort in sortSymbols runs only for this page.
            currentPage = position;
            refreshCurrentPage();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 排序比較器
     *
     */
    private Comparator<StockItem> percentageComparator = new Comparator<StockItem>() {
        @Override
        public int compare(StockItem o1, StockItem o2) {
            try {
                // The weak page sorts ascending and every other mode sorts descending. With a
                // strong sort, p1 = 3.2 and p2 = 1.5 returns -1, so o1 comes first.
                int asc = (sortMode == PAGE_TOP_WEAK) ? 1 : -1;
                Double p1 = sortValue(o1);
                Double p2 = sortValue(o2);
                if (p1 > p2) {
                    return asc;
                }
                else if (p1 < p2){
                    return -asc;
                }
                else return 0;
            }
            catch (Exception ex)
            {
                // Any failure while comparing is logged and the pair is treated as equal, so the
                // sort still finishes.
                DebugLog.error("RDLog","[USStockCategoryFragment][Comparator]" + ex);
                return 0;
            }
        }

        // Reads field 7 for the strong and weak pages and field 33 for turnover, the same ids the
        // grid adapter displays. An item without quote info sorts as 0.0.
        private double sortValue(StockItem data) {
            int id = -1;
            if (sortMode == PAGE_TOP_STRONG ||
                    sortMode == PAGE_TOP_WEAK ) {
                id = 7;
            }
            else if (sortMode == PAGE_TURNOVER) {
                id = 33;
            }

            double value = 0.0;
            if (-1 != id && data.symbolInfo != null) {
                value = data.symbolInfo.getValue(id);
            }
            return value;
        }
    };

    /**
     * 依指定的顯示屬性排序list資料
     *
     */
    private void sortSymbols() {
        try {
            // The list is shared by every page. Only a request whose page type equals the visible
            // tab sorts it, so a hidden page cannot reorder what is on screen. Page types and tab
            // indexes are both 0 to 2.
            if (currentPage == sortMode) {
                Collections.sort(symbols, percentageComparator);
            }
        } catch (Exception ex) {
            DebugLog.info("RDLog","[USStockCategoryFragment][sortListWithPercentage]" + ex);
        }
    }

    private void unsubscribeSymbols()
    {
        if (symbols == null)
        {
            return;
        }

        for (StockItem item : symbols)
        {
            requestQueue.unRegSymbol(item.serviceId, item.symbolId);
        }
    }

    private void refreshCurrentPage()
    {
        // A tab's fragment is recorded only in instantiateItem. Before that it is null, the
        // instanceof test fails and nothing refreshes.
        int cp = viewPager.getCurrentItem();

        TabInfo ti = pagerAdapter.tabs.get(cp);
        Fragment f = ti.fragment;
        if (f instanceof USAStockCategoryGridQuoteFragment)
        {
            USAStockCategoryGridQuoteFragment fragment = (USAStockCategoryGridQuoteFragment) f;
            fragment.refreshItems();
        }
    }
    
    @Override
    public void onSymbolUpdate(byte marketId, String symbolCode, ArrayList<Integer>  updatedIds) {
        super.onSymbolUpdate(marketId, symbolCode, updatedIds);

        // Updates for other markets are ignored. A symbol that appears more than once in the list
        // is updated and refreshed once per match.
        if (marketId == 21) {
            if (symbols == null)
            {
                return;
            }

            for (int i = 0; i < symbols.size(); i++)
            {
                StockItem item = symbols.get(i);
                if (item.symbolId.equals(symbolCode)) {
                    item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
                    refreshCurrentPage();
                }
            }
        }
    }

    @Override
    public void onSymbolsChanged(byte marketId, String symbolCode, ArrayList<Integer>  updatedIds) {

        if (marketId == 21) {
            if (symbols == null)
            {
                return;
            }

            for (int i = 0; i < symbols.size(); i++)
            {
                StockItem item = symbols.get(i);
                if (item.symbolId.equals(symbolCode)) {
                    item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
                    refreshCurrentPage();
                }
            }
        }
    }

    @Override
    public void onSymbolListPacket(SymbolListPacket list) {
        // Delivers the list that loadSymbols found missing and applies it the same way.
        applySymbols(list);
    }

    @Override
    public void onSymbolClick(int index, SymbolObj symbol) {
        // The report gets the full id-to-name map in the list's current order.
        BrokerQuoteService.reportCategoryClick("15_S0", getSymbolNames());

        Intent intent = new Intent(getActivity(), QuotePagerActivity.class);
        intent.putExtra("側選欄名稱", this.getString(R.string.mbkapp_string_view_main_menu_cate_us));
        intent.putExtra("類股根分類盤別", (byte) 21);
        intent.putExtra("類股根分類代碼", "15_S0");
        intent.putExtra("類股根分類名稱", "美股");

        // The category code goes back in quote form, e.g. "#C012" is sent as "15_S0_12".
        intent.putExtra("類股分類代碼", toQuoteCode(symbol.m_strSymbolID));
        intent.putExtra("類股分類名稱", symbol.m_strSymbolName);
        Log.d("RDLog: ", symbol.m_strSymbolID + " " + symbol.m_strSymbolName);
        startActivity(intent);
    }

    public LinkedHashMap<String, String> getSymbolNames()
    {
        // LinkedHashMap keeps the list's current sort order. An empty map is returned before any
        // list is applied.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        if (symbols == null)
        {
            return map;
        }

        for (int i = 0; i < symbols.size(); i++)
        {
            StockItem item = symbols.get(i);
            // Two items with the same quote code keep only the later name.
            map.put(toQuoteCode(item.symbolId), item.name);
        }

        return map;
    }

    @Override
    public ArrayList<StockItem> getSymbols(int sort) {
        // sortMode must be set before sortSymbols, because the comparator reads it.
        sortMode = sort;
        sortSymbols();
        return symbols;
    }

    /**
     * Always three tabs, backed by the page fields held by the outer fragment.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        public ArrayList<TabInfo> tabs;

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.tabs = new ArrayList<TabInfo>();
            this.tabs.add(new TabInfo(0));
            this.tabs.add(new TabInfo(1));
            this.tabs.add(new TabInfo(2));
        }

        @Override
        public int getCount() {
            return this.tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position >= tabs.size())
                return "？";
            return this.tabs.get(position).title;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Records the fragment actually attached, which may be a reused one, so
            // refreshCurrentPage refreshes what is on screen.
            this.tabs.get(position).fragment = fragment;
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return strongPage;
            }
            else if (1 == position)
            {
                return weakPage;
            }
            else if (2 == position)
            {
                return turnoverPage;
            }
            else {
                return null;
            }
        }
    }

    private class TabInfo {
        public String title;
        public Fragment fragment;

        /**
         * Types 0 to 2 set the padded tab titles, and any other type leaves the title null.
         */
        public TabInfo(int type) {
            switch (type) {
                case 0:
                    title = "     前50強     ";
                    break;
                case 1:
                    title = "      前50弱     ";
                    break;
                case 2:
                    title = "     成交金額      ";
                    break;
            }
        }
    }
}
