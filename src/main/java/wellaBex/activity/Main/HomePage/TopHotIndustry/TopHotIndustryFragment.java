/*
 * Shows three quote-grid tabs over one list of industry index items, keeps those items' quotes
 * current from the request queue, and opens TopHotIndustryActivity when an industry is tapped.
 * onHotTopIndustries turns the result into StockItems through setItems, which registers each
 * symbol and seeds its data, then wires the adapter to the pager. Each grid page pulls its list
 * through getItems, which sorts a fresh copy by that page's field, and quote callbacks update the
 * shared items and ask the visible page to pull again. A tap remembers the industry key and name,
 * then opens the detail page at once if the category packet is cached, or shows a progress dialog
 * until onSymbolListPacket brings it. sortType and showCurrentTabType are shared state, set by tab
 * selection and by initViews from the static mainMenuViewFlag.
 */
package wellaBex.activity.Main.HomePage.TopHotIndustry;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.AnalyticsTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;

import app.fdc.data.HotTopIndustriesResult;

import httpRequester.FDC.item.FDCHotTopIndustriesItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import app.log.DebugLog;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

import app.quote2.StockItem;

import request.SymbolListPacket;

/**
 * Host screen for the hot-industry quote grids: three tabs read one items list, each through its
 * own copy sorted for that tab, and a tapped industry opens TopHotIndustryActivity once its
 * catalog packet is available.
 */
public class TopHotIndustryFragment extends MBkUIFragment implements
        SymbolGridAdapter.OnSymbolClickListener,
        TopHotIndustryGridQuoteFragment.ItemsProvider,
        TopHotIndustryGridQuoteFragment.SymbolSelectionListener{

    //main menu flag
    public static int mainMenuViewFlag = 0;

    //Tab Const
    public static int strongTab = 0, weakTab = 1, turnoverTab = 2;

    //symbol
    private byte symbolType = 105;
    /**
     * Group name handed to BrokerQuoteService.subscribeSymbols together with the symbolId-to-name
     * map from buildItemMap.
     */
    private String sSymbolGroupName = "10_N3_HOTIND";
    /**
     * Index of the selected tab, 0 to 2. Because the tab constants equal the page indexes,
     * sortItems sorts only while this and sortType agree, as onPageSelected and initViews always
     * set them together.
     */
    private int showCurrentTabType = 0;
    /**
     * Public and shared by all tabs; getItems sets it only while sorting a tab's own copy and
     * then restores it.
     */
    public int sortType = 0;
    private ScaledScreenAdapter scaledScreenAdapter = null;
    private ProgressDialog progressDialog = null;

    /**
     * Filled by onSymbolsChanged and never cleared, so once it holds more than 15 keys every
     * later index change triggers a re-sort.
     */
    private HashMap<String, Integer> symbolIdxMap = new HashMap<>();
    /**
     * Null until setItems receives a non-null list; most readers return early while it is null. It
     * is replaced wholesale on each new result, never edited in place except by sorting.
     */
    private ArrayList<StockItem> items = null ;

    // header tab
    private PagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    private TopHotIndustryGridQuoteFragment fragmentStrong;
    private TopHotIndustryGridQuoteFragment fragmentWeak;
    private TopHotIndustryGridQuoteFragment fragmentTurnover;
    private IndustryPagerAdapter adapter;

    // symbol
    private SymbolObj symbolObj;
    private String strIndKey;
    private String strIndName;

    //trace
    String tabTrace = "";
    String menuTrace = "";

    /**
     * The flag goes both into the arguments and into the static field, and initViews reads only
     * the static field, so the most recent newInstance call decides the first tab of any instance
     * built after it.
     */
    public static TopHotIndustryFragment newInstance(int mainMenuViewFlag) {
        TopHotIndustryFragment fragment = new TopHotIndustryFragment();
        Bundle args = new Bundle();

        args.putInt("MainMenuViewFlag", mainMenuViewFlag);
        fragment.setArguments(args);

        TopHotIndustryFragment.mainMenuViewFlag = mainMenuViewFlag;

        return fragment;
    }

    /**
     * Registers every current item's symbol with the request queue again; onDataReady calls it
     * once quote data is ready.
     */
    private void subscribeWithIndexes (){
        if (items == null) return;

        for (int i = 0; i < items.size(); i++){
            requestQueue.regSymbol(items.get(i).serviceId, items.get(i).symbolId);
        }
    }

    @Override
    public void onSymbolsUpdated(byte betSymbolType, String strWatchField, ArrayList<Integer> arrIdx) {
        super.onSymbolsUpdated(betSymbolType, strWatchField, arrIdx);

        if (betSymbolType == symbolType) {
            if(items == null) return;

            StockItem item;
            int i;
            for (i = 0; i < items.size(); i++){
                item = items.get(i);
                if (item.symbolId.equals(strWatchField)){
                    item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
                    refreshCurrentPage();
                }
            }
        }
    }


    @Override
    public void onSymbolsChanged(byte betSymbolType, String strServiceID, ArrayList<Integer> arrIdx) {
        if (betSymbolType == symbolType) {
            if(items == null) return;

            StockItem item;
            for (int i = 0 ; i < items.size(); i++){
                item = items.get(i);
                if (item.symbolId.equals(strServiceID)){
                    item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
                    // emit quote index change
                    refreshCurrentPage();

                    String key = item.symbolId + "_" + item.symbolId;
                    symbolIdxMap.put(key, i);
                }
            }
        }
        if (symbolIdxMap.size() > 15) {
            sortItems();
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // FDC Catalog
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onHotTopIndustries(HotTopIndustriesResult result) {
        // The pager is wired even when the result is null, so the tabs appear and their pages
        // receive null from getItems.
        if (result != null) {
            setItems(result.items);
        }
        viewPager.setAdapter(adapter);
        viewPager.setPagingEnabled(false);
        tabStrip.setViewPager(viewPager);
        // Opens on the tab chosen in initViews, 0 by default or 2 for the turnover entry.
        viewPager.setCurrentItem(showCurrentTabType);
    }

    @Override
    public void onSymbolListPacket(SymbolListPacket packet) {
        // A null packet is only logged; any progress dialog stays up.
        if (packet == null) {
            DebugLog.error("RDLOG", "[TopHotIndustryFragment][onCatalogListRecovery]info NULL");
            return;
        }
        openHotIndustryPage(packet);
    }

    private boolean openHotIndustryPage(SymbolListPacket packet) {
        // Packets for other markets are ignored and return false, so this only reacts to the
        // hot-industry category request made in onSymbolSelected.
        if (!packet.market.equals("WellaBex_CateIndex_TopHotIndustry")) return false;

        dismissProgressDialog();
        Intent intent = new Intent(getContext(), TopHotIndustryActivity.class);
        Bundle bundle = new Bundle();
        // Key and name come from the last onSymbolSelected; the page opens even if the user
        // cancelled the dialog before the packet arrived.
        bundle.putString("類股分類代碼", strIndKey);
        bundle.putString("類股分類名稱", strIndName);
        intent.putExtras(bundle);
        startActivity(intent);
        return true;
    }

    public void onCatalogEmpty() {
    }

    @Override
    public void onSymbolSelected(int layoutFlag, SymbolObj symbolObj) {
        this.symbolObj = symbolObj;

        // Subscribes the group with the items in their current order before the detail page opens.
        BrokerQuoteService.subscribeSymbols(sSymbolGroupName, buildItemMap());

        strIndKey = symbolObj.getSymbolId();
        strIndName = symbolObj.getSymbolName();

        // trace trackBrowseHotInd
        AnalyticsTracker.trackBrowseHotInd("報價資訊", String.valueOf(symbolType), strIndKey, strIndName, tabTrace, "");

        // If the packet is already cached the page opens at once; if not, the dialog stays up
        // until onSymbolListPacket delivers it.
        SymbolListPacket packet = requestQueue.getSymbolCategoryByKeyword(this.symbolObj.getServiceId(), "WellaBex_CateIndex_TopHotIndustry");
        if (packet == null) {
            showProgressDialog();
        }
        else {
            openHotIndustryPage(packet);
        }
    }

    private void dismissProgressDialog(){
        if (progressDialog == null) return;
        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Any earlier dialog is dismissed first so the field holds at most one. The dialog is
     * cancelable and its cancel listener is empty, so cancelling closes it while the field keeps
     * the reference until dismissProgressDialog runs.
     */
    private void showProgressDialog(){

        dismissProgressDialog();

        progressDialog = ProgressDialog.show(getContext(), "", "回補資料中......", true, true,new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }


    ///////////////////////////////////////////////////////////////////////////
    // Render
    ///////////////////////////////////////////////////////////////////////////

    public void setItems(ArrayList<FDCHotTopIndustriesItem> fdcItems) {
        // A null list keeps the previous items. Otherwise each index code and name becomes a
        // StockItem that is registered and seeded with whatever data the queue already holds, then
        // the new list is sorted.
        if (fdcItems == null) return;

        items = new ArrayList<>();
        for (int i = 0; i < fdcItems.size(); i++) {
            FDCHotTopIndustriesItem fdcItem = fdcItems.get(i);
            StockItem item = new StockItem(symbolType, fdcItem.strIdxCode, fdcItem.strName);

            requestQueue.regSymbol(item.serviceId, item.symbolId);
            item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
            items.add(item);
        }
        sortItems();
    }

    /**
     * Sorts the shared list in place only when the selected tab matches sortType; a failure,
     * including a null list, is logged at info level and leaves the order as it was.
     */
    private void sortItems () {
        try {
            if (showCurrentTabType == sortType) {
                Collections.sort(items, sortComparator);
            }
        }
        catch (Exception e) {
            DebugLog.info("RDLog", "[TopHotIndustryFragment][sortListWithPercentage]" + e);
        }
    }

    /**
     * Orders by the value read from symbolInfo at index 7 for the strong and weak tabs and 33 for
     * turnover, depending on sortType at the moment of comparison. Items without symbolInfo score
     * 0.
     */
    private Comparator<StockItem> sortComparator = new Comparator<StockItem>() {
        private double scoreOf(StockItem item) {
            int symbolValueIdx = -1;
            if (sortType == strongTab || sortType == weakTab) {
                symbolValueIdx = 7;
            }
            else if (sortType == turnoverTab) {
                symbolValueIdx = 33;
            }

            if (-1 != symbolValueIdx && null != item.symbolInfo) {
                return item.symbolInfo.getValue(symbolValueIdx);
            }
            return 0;
        }

        @Override
        public int compare(StockItem p1, StockItem p2) {
            try {
                // Weak sorts ascending, the others descending. Example with scores 3.2 and 1.5: on
                // strong compare returns -1, so 3.2 comes first; on weak it returns 1, so 1.5
                // comes first. Equal scores return 0.
                int sortSign = sortType == weakTab ? 1 : -1;
                Double p1Score = scoreOf(p1);
                Double p2Score = scoreOf(p2);
                if (p1Score > p2Score)
                    return sortSign;
                else if (p1Score < p2Score)
                    return -sortSign;

            } catch(Exception e) {
                DebugLog.error("RDLog", "[TopHotIndustryFragment][Comparator]" + e);
            }
            return 0;
        }
    };

    @Override
    public ArrayList<StockItem> getItems(int index) {
        // Indexes 0, 1 and anything else map to strong, weak and turnover; each tab gets its own
        // sorted copy of the shared list, and sortType is restored afterwards.
        if (items == null) return null;
        // sortType is swapped because the comparator reads it on every call; the finally block
        // puts it back even if sorting throws, so the selected tab's state is unchanged.
        int previousSortType = sortType;
        sortType = index == 0 ? strongTab : index == 1 ? weakTab : turnoverTab;
        ArrayList<StockItem> tabItems = new ArrayList<>(items);
        try {
            Collections.sort(tabItems, sortComparator);
        }
        catch (Exception e) {
            DebugLog.info("RDLog", "[TopHotIndustryFragment][getItems]" + e);
        }
        finally {
            sortType = previousSortType;
        }
        return tabItems;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Util
    ///////////////////////////////////////////////////////////////////////////

    public LinkedHashMap<String, String> buildItemMap() {
        // LinkedHashMap keeps the items' order. A repeated symbolId keeps its first position but
        // takes the later name, and null items give an empty map.
        LinkedHashMap<String,String> map = new LinkedHashMap<String, String>();
        map.clear();

        if (null == items) return map;

        for (int i = 0; i < items.size(); i++) {
            StockItem item = items.get(i);
            map.put(item.symbolId, item.name);
        }

        return map;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Refresh
    ///////////////////////////////////////////////////////////////////////////

    private void refreshCurrentPage() {
        // The fragment comes from instantiateItem's record; before a page is instantiated the
        // entry is null and nothing is refreshed. The page then calls getItems again for a freshly
        // sorted copy.
        int position = viewPager.getCurrentItem();
        Fragment f = adapter.pages.get(position).fragment;
        if (f != null && f instanceof TopHotIndustryGridQuoteFragment) {
            TopHotIndustryGridQuoteFragment page = (TopHotIndustryGridQuoteFragment)f;
            page.refreshItems();
        }
    }

    //Header ViewPager Trace
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                              int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Sets trace label, sortType and showCurrentTabType together for positions 0 to 2; any
            // other position leaves them and only re-sends the last label.
            if (position == 0) {
                tabTrace = "前50強";
                sortType = strongTab;
                showCurrentTabType = position;
            } else if (position == 1) {
                tabTrace = "前50弱";
                sortType = weakTab;
                showCurrentTabType = position;
            } else if (position == 2) {
                tabTrace = "成交金額";
                sortType = turnoverTab;
                showCurrentTabType = position;
            }

            AnalyticsTracker.trackBrowseHotInd("頁籤", "", "", "", tabTrace, "");

            // Re-sorts the shared list for the new tab, then has the visible page pull its own
            // sorted copy.
            sortItems();
            refreshCurrentPage();
        }
    };

    /**
     * Header ViewPager Adapter
     */
    class IndustryPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Has a fixed count of three pages, one per tab, with the grid fragments that initViews
         * builds; getPageTitle supplies the padded strip titles.
         */
        private class PageEntry {
            public String title;
            public Fragment fragment;

            public PageEntry(int id) {
                String title = null;    // Fragment Title

                switch (id) {
                    case 0:
                        title = "前50強";
                        break;
                    case 1:
                        title = "前50弱";
                        break;
                    case 2:
                        title = "成交金額";
                        break;
                }
                this.title = title;
            }
        }

        public ArrayList<PageEntry> pages;

        public IndustryPagerAdapter(FragmentManager fm) {
            super(fm);

            pages = new ArrayList<PageEntry>();

            PageEntry page = new PageEntry(0);
            pages.add(page);

            page = new PageEntry(1);
            pages.add(page);

            page = new PageEntry(2);
            pages.add(page);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "     前50強     ";
            }
            else if (1 == position) {
                return "      前50弱     ";
            }
            else if (2 == position) {
                return "     成交金額      ";
            }
            return "？";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class can hand back a restored fragment instead of calling getItem; storing
            // the returned one keeps refreshCurrentPage pointed at the page actually on screen.
            Fragment fragment  = (Fragment) super.instantiateItem(container, position);
            pages.get(position).fragment = fragment;
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {

            if (0 == position)  {
                return fragmentStrong;
            }
            else if (1 == position) {
                return fragmentWeak;
            }
            else if (2 == position) {
                return fragmentTurnover;
            }
            // Unreachable through the pager while getCount is 3.
            return null;
        }
    }

    @Override
    protected void onDataReady() {
        // Restores symbol registrations for an existing list once quote data is ready.
        if (items != null) {
            subscribeWithIndexes();
        }
    }

    @Override
    protected void onQuoteConnectFailed() {
        // A failed quote connection asks BrokerQuoteService to refresh the catalog.
        BrokerQuoteService.refreshCatalog();
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        //region Trace
        if (item.toString().equals("搜尋")) {
            menuTrace = "搜尋";
        }else if(item.toString().equals("小花智能")){
            menuTrace = "商圈";
        }

        AnalyticsTracker.trackBrowseHotInd("導覽列", "", "", "", "", menuTrace);
        //endregion
        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Fragment Structure
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected int getLayoutId() {
        return com.midero.wellaBex.R.layout.mbkui_layout_fragment_tophot_industries;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // The adapter is built once per fragment instance. Before building it, children already in
        // the child manager are removed so the new adapter does not pick them up.
        setHasOptionsMenu(true);

        viewPager = (CustomViewPager) view.findViewById(com.midero.wellaBex.R.id.viewPager);
        if (adapter == null) {

            if (getChildFragmentManager().getFragments() != null) {

                for (Fragment arrChildFragment : getChildFragmentManager().getFragments()) {
                    if (arrChildFragment != null) {
                        getChildFragmentManager().beginTransaction().remove(arrChildFragment).commit();
                    }
                }
            }
            adapter = new IndustryPagerAdapter(getChildFragmentManager());
        }
        tabStrip = (PagerSlidingTabStrip) view.findViewById(com.midero.wellaBex.R.id.pagerSlidingTabStrip);

        // New grid fragments are made on every initViews call, and getItem returns whichever set
        // is current.
        fragmentStrong = TopHotIndustryGridQuoteFragment.newInstance(0);
        fragmentWeak = TopHotIndustryGridQuoteFragment.newInstance(1);
        fragmentTurnover = TopHotIndustryGridQuoteFragment.newInstance(2);

        // the main menu entry decides the initial tab
        if (mainMenuViewFlag == 8194) {
            sortType = strongTab;
            showCurrentTabType = 0;
        } else if (mainMenuViewFlag == 8195) {
            sortType = turnoverTab;
            showCurrentTabType = 2;
        }


    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View view) {

    }

    @Override
    protected void setupListeners(View view) {
        //Header ViewPager Setting

        tabStrip.setOnPageChangeListener(pageChangeListener);

    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {
        // Scales the tab strip with the screen adapter.
        scaledScreenAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
        scaledScreenAdapter.adaptView(tabStrip);
    }
}
