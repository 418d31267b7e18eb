/*
 * Shows one commodity's futures contracts (id from the fragment arguments) on eight tabs: all
 * delivery dates, and windows from today to 30 days out. onDataReady reads market 8's index info
 * and asks requestQueue for the strike price list; when the response reaches onSymbolIndex, the
 * buckets are cleared and refilled, dataLoaded is set, and each created page's refresh action
 * runs. Child pages pull their lists through getPageQuotes and isPageDataReady. Their clicks come
 * back through the PageEventListener methods and are forwarded to a QuoteEventListener found in
 * onAttach. Swiping between tabs is turned off in the grid quote modes.
 */
package wellaBex.activity.CustomizedCommodity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolContract;
import com.midero.wellaBex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

import app.AppSettings;
import app.config.parser.SymbolManager;
import app.model.IndexListMap;
import app.quote2.StockItem;
import request.SymbolIndex;

public class CustomizedFuturesPagerFragment extends MBkUIFragment implements CustomizedFuturesChildFragment.PageDataProvider, CustomizedFuturesChildFragment.PageEventListener {
    // Market type used for every symbol request of this pager
    private final byte marketType = 8;

    /**
     * Receives the child events this fragment forwards. The pairing with the child callbacks is
     * fixed by the forwarding methods below, not by matching names; for example,
     * onQuoteSortOrderClick calls onItemRemoved.
     */
    public interface QuoteEventListener {
        void onItemChanged(int type, int mode, StockItem item);

        void openSymbolList(byte marketType, String commodityId, ArrayList<SymbolObj> symbols, int selectedPageItem);

        void onItemSelected(int type, StockItem item);

        void onItemUpdated(int type, int mode, int sortCol, StockItem item);

        void onItemRemoved(int type, int mode, int sortCol, int sortOrder, StockItem item);

        void onItemMoved(int type, int mode, int sortCol, int sortOrder, StockItem item);

        void onItemFlagged(int type, int mode, StockItem item);

        void onItemHidden(int type, int mode, int sortCol, StockItem item);
    }

    private PagerSlidingTabStrip tabStrip = null;
    private CustomViewPager viewPager = null;

    private FuturesPagerAdapter pagerAdapter = null;
    /**
     * Index of the tab on screen. It starts at the all-dates tab (0) and pageInfoProvider reads it
     * to pick a bucket and title.
     */
    private int selectedPosition = 0;

    /**
     * Maps a commodity id to its list of integer group ids; loaded in onDataReady so it is ready
     * when the response arrives.
     */
    private IndexListMap symbolGroups = null;
    /**
     * String forms of the current commodity's group ids, compared with
     * SymbolContract.deliveryMonth results to filter contracts.
     */
    private ArrayList<String> groupSymbolIds = null;
    /**
     * Holds just the id last requested; distributeQuotes ignores response entries for any other
     * id.
     */
    private String[] requestedIds = null;
    /**
     * Set once per view creation in yyyyMMdd form and parsed again for each contract, so day
     * counts stay relative to the day the view was built.
     */
    private String todayDate = "";

    /**
     * Set only after onSymbolIndex. While it is false, loadData issues the symbol request and
     * children report the data as not ready. initViews resets it, so a recreated view requests
     * again.
     */
    private boolean dataLoaded = false;
    /**
     * The eight buckets are final and cleared in place, never replaced, so lists already handed
     * out by getPageQuotes keep reflecting new data. One item can sit in several buckets, for
     * example the all list and every window it fits.
     */
    private final ArrayList<StockItem> allList = new ArrayList<>();
    private final ArrayList<StockItem> todayList = new ArrayList<>();
    private final ArrayList<StockItem> day2List = new ArrayList<>();
    private final ArrayList<StockItem> day3List = new ArrayList<>();
    private final ArrayList<StockItem> day5List = new ArrayList<>();
    private final ArrayList<StockItem> day10List = new ArrayList<>();
    private final ArrayList<StockItem> day20List = new ArrayList<>();
    private final ArrayList<StockItem> day30List = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_symbol_category_pager;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        dataLoaded = false;
        selectedPosition = E_QuotePagerItem.PagerItem_AllDay.getValue();
        todayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

        tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.pagerSlidingTabStrip);
        viewPager = (CustomViewPager) root.findViewById(R.id.viewPager);

        pagerAdapter = new FuturesPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The pager is positioned before the tab strip is bound so the strip starts on the same
        // tab.
        viewPager.setCurrentItem(selectedPosition);
        tabStrip.setViewPager(viewPager);

        updatePagingEnabled();
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
    }

    @Override
    protected void setupListeners(View root) {
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter themeHelper) {
        ScreenAdapter scaledHelper = ScaledScreenAdapter.getScaledInstance(getContext());
        scaledHelper.adaptView(tabStrip);
    }

    @Override
    protected void onDataReady() {
        // The quote mode is reread here because it may have changed while the fragment was not
        // showing.
        updatePagingEnabled();

        String commodityId = getCommodityIdArg();
        // getCommodityIdArg returns "" rather than null when the argument is absent, so a missing
        // id stops here with no request.
        if (commodityId == null || commodityId.isEmpty()) {
            return;
        }

        // Once a response has been handled, later data-ready calls do not request again until
        // initViews resets the flag.
        if (dataLoaded) {
            return;
        }

        // Fetched before the request so loadGroupIds can look the commodity up when onSymbolIndex
        // runs.
        symbolGroups = SymbolManager.getInstance().getIndexInfo(marketType);
        requestSymbols(commodityId);
    }

    @Override
    protected void onQuoteDisconnected() {
    }

    public static CustomizedFuturesPagerFragment newInstance(String commodityId) {
        CustomizedFuturesPagerFragment fragment = new CustomizedFuturesPagerFragment();
        Bundle args = new Bundle();
        // Stored under "CommodityId", the key getCommodityIdArg reads back.
        args.putString("CommodityId", commodityId);
        fragment.setArguments(args);

        return fragment;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPx) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Recorded so pageInfoProvider reports the tab the user is on, then paging is
            // re-evaluated.
            selectedPosition = position;
            updatePagingEnabled();
        }
    };

    static class FuturesPagerAdapter extends FragmentPagerAdapter {
        /**
         * Filled in enum order, so each page's index equals its E_QuotePagerItem value;
         * getBucketForPage relies on that mapping.
         */
        private final ArrayList<PagerItemInfo> pages = new ArrayList<>();

        public FuturesPagerAdapter(FragmentManager fm) {
            super(fm);

            pages.add(new PagerItemInfo(E_QuotePagerItem.PagerItem_AllDay));
            pages.add(new PagerItemInfo(E_QuotePagerItem.PagerItem_Today));
            pages.add(new PagerItemInfo(E_QuotePagerItem.PagerItem_2Day));
            pages.add(new PagerItemInfo(E_QuotePagerItem.PagerItem_3Day));
            pages.add(new PagerItemInfo(E_QuotePagerItem.PagerItem_5Day));
            pages.add(new PagerItemInfo(E_QuotePagerItem.PagerItem_10Day));
            pages.add(new PagerItemInfo(E_QuotePagerItem.PagerItem_20Day));
            pages.add(new PagerItemInfo(E_QuotePagerItem.PagerItem_30Day));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // A fragment no page has cached gets the "none" result, which makes the pager remove
            // it.
            CustomizedFuturesChildFragment fragment = (CustomizedFuturesChildFragment) object;
            for (PagerItemInfo pi : pages) {
                if (fragment == pi.fragment) {
                    // position unchanged
                    return -1;
                }
            }

            // position none
            return -2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            PagerItemInfo pi = pages.get(position);
            return pi.title;
        }

        @Override
        public Fragment getItem(int position) {
            PagerItemInfo pi = pages.get(position);
            // Each page's child is created once and cached together with its refresh action.
            // onSymbolIndex can only refresh pages that have been created.
            if (pi.fragment == null) {
                CustomizedFuturesChildFragment fragment = CustomizedFuturesChildFragment.newInstance(position);
                pi.fragment = fragment;
                pi.callback = fragment.getRefreshAction();
            }

            return pi.fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            PagerItemInfo pi = pages.get(position);
            // A child restored by the fragment manager skips getItem, so it is cached here as well.
            if (obj instanceof CustomizedFuturesChildFragment && pi.fragment != obj) {
                CustomizedFuturesChildFragment fragment = (CustomizedFuturesChildFragment) obj;
                pi.fragment = fragment;
                pi.callback = fragment.getRefreshAction();
            }

            return obj;
        }

        /**
         * Returns null for an index at or past the end, and getBucketForPage turns that into an
         * empty list; a negative index is not checked.
         */
        public E_QuotePagerItem getPagerItem(int position) {
            if (position < pages.size()) {
                return pages.get(position).pagerItem;
            }

            return null;
        }
    }

    /**
     * Each value matches its position in FuturesPagerAdapter.pages, which is why getValue can
     * serve as a pager index.
     */
    private enum E_QuotePagerItem {
        PagerItem_AllDay(0),
        PagerItem_Today(1),
        PagerItem_2Day(2),
        PagerItem_3Day(3),
        PagerItem_5Day(4),
        PagerItem_10Day(5),
        PagerItem_20Day(6),
        PagerItem_30Day(7),;

        private final int m_iQuotePagerItem;

        E_QuotePagerItem(int value) {
            m_iQuotePagerItem = value;
        }

        public int getValue() {
            return m_iQuotePagerItem;
        }
    }

    private static class PagerItemInfo {
        public String title;
        public E_QuotePagerItem pagerItem;
        /**
         * Filled lazily by getItem or instantiateItem; stays null for pages the pager has not
         * created yet.
         */
        public MBkUIFragment fragment;
        /**
         * The child's refresh action, run by onSymbolIndex; null until the page exists.
         */
        public CustomizedFuturesChildFragment.RefreshAction callback;

        public PagerItemInfo(E_QuotePagerItem pagerItem) {
            this.pagerItem = pagerItem;

            switch (pagerItem) {
                case PagerItem_AllDay:
                    title = "所有到期日";
                    break;
                case PagerItem_Today:
                    title = "當天";
                    break;
                case PagerItem_2Day:
                    title = "2日內";
                    break;
                case PagerItem_3Day:
                    title = "3日內";
                    break;
                case PagerItem_5Day:
                    title = "5日內";
                    break;
                case PagerItem_10Day:
                    title = "10日內";
                    break;
                case PagerItem_20Day:
                    title = "20日內";
                    break;
                case PagerItem_30Day:
                    title = "30日內";
                    break;
                default:
                    title = "?";
                    break;
            }
        }
    }

    /**
     * groupSymbolIds is replaced only when both the map and an entry for this commodity exist;
     * otherwise it keeps its previous contents.
     */
    private void loadGroupIds(String commodityId) {
        if (symbolGroups == null) {
            return;
        }

        ArrayList<Integer> groups = symbolGroups.get(commodityId);
        if (groups == null) {
            return;
        }

        groupSymbolIds = new ArrayList<>();
        // For groups [3, 15] this yields ["3", "15"], the text form compared with deliveryMonth
        // results.
        for (Integer i : groups) {
            groupSymbolIds.add(i.toString());
        }
    }

    private void requestSymbols(String commodityId) {
        // The request always carries exactly one commodity id, and requestedIds keeps it for
        // filtering the response.
        requestedIds = new String[1];
        requestedIds[0] = commodityId;
        requestQueue.getStrikePriceList(marketType, requestedIds);
    }

    private void distributeQuotes(HashMap<String, ArrayList<SymbolIndex.SortedGroup>> index) {
        // Entries for ids not requested, and entries with null or empty lists, are skipped. Only
        // the first matching entry is bucketed.
        for (Map.Entry<String, ArrayList<SymbolIndex.SortedGroup>> e : index.entrySet()) {
            String commodityId = e.getKey();
            if (!containsId(requestedIds, commodityId)) {
                continue;
            }

            ArrayList<SymbolIndex.SortedGroup> list = e.getValue();
            if (list == null || list.isEmpty()) {
                continue;
            }

            // Group ids are loaded just before bucketing because addSymbolToBuckets drops every
            // contract when groupSymbolIds is null or empty.
            loadGroupIds(commodityId);
            for (SymbolIndex.SortedGroup sg : e.getValue()) {
                addSymbolToBuckets(sg);
            }

            // One commodity ID by one request
            break;
        }
    }

    private boolean containsId(String[] array, String commodityId) {
        // Null slots in the array are skipped; a match needs exact string equality.
        for (String id : array) {
            if (id == null) {
                continue;
            }

            if (id.equals(commodityId)) {
                return true;
            }
        }

        return false;
    }

    private void addSymbolToBuckets(SymbolIndex.SortedGroup sg) {
        if (groupSymbolIds == null || groupSymbolIds.isEmpty()) {
            return;
        }

        // The delivery-month string serves two purposes: it must appear in groupSymbolIds, and it
        // is parsed below as a yyyyMMdd date.
        String symbolId = SymbolContract.deliveryMonth(marketType, sg.key);
        if (!groupSymbolIds.contains(symbolId)) {
            return;
        }

        StockItem item = new StockItem(marketType, sg.key, "");
        // Added to the all list before the date check, so a contract whose date fails to parse
        // still shows on the all-dates tab, but not in any window.
        allList.add(item);

        Date today = null;
        Date deliveryDate = null;
        // A new formatter is made on each call; both strings parse to midnight of their day in the
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        try {
            today = sdf.parse(todayDate);
            deliveryDate = sdf.parse(symbolId);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        if (today == null || deliveryDate == null) {
            return;
        }

        long diff = deliveryDate.getTime() - today.getTime();
        // The millisecond gap is divided by 86,400,000 with truncation. Example: delivery three
        // days after today gives 259,200,000 ms, so diffDays is 3 and the item goes into the 3, 5,
        // 10, 20 and 30 day lists but not the today or 2-day lists.
        long diffDays = diff / (1000 * 60 * 60 * 24);

        // Only an exact zero counts as today; the window checks below are cumulative, so one item
        // joins every window at least as wide as its day count.
        if (diffDays == 0L) {
            todayList.add(item);
        }

        if (diffDays <= 2L) {
            day2List.add(item);
        }

        if (diffDays <= 3L) {
            day3List.add(item);
        }

        if (diffDays <= 5L) {
            day5List.add(item);
        }

        if (diffDays <= 10L) {
            day10List.add(item);
        }

        if (diffDays <= 20L) {
            day20List.add(item);
        }

        if (diffDays <= 30L) {
            day30List.add(item);
        }
    }

    /**
     * Returns the live bucket, not a copy; an index with no pager item gets a new empty list.
     */
    private ArrayList<StockItem> getBucketForPage(int index) {
        E_QuotePagerItem pagerItem = pagerAdapter.getPagerItem(index);
        if (pagerItem == null) {
            return new ArrayList<>();
        }

        switch (pagerItem) {
            case PagerItem_AllDay:
                return allList;
            case PagerItem_Today:
                return todayList;
            case PagerItem_2Day:
                return day2List;
            case PagerItem_3Day:
                return day3List;
            case PagerItem_5Day:
                return day5List;
            case PagerItem_10Day:
                return day10List;
            case PagerItem_20Day:
                return day20List;
            case PagerItem_30Day:
                return day30List;
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Never returns null: missing arguments or a missing key both yield "".
     */
    private String getCommodityIdArg() {
        Bundle args = getArguments();
        if (args == null) {
            return "";
        }

        return args.getString("CommodityId", "");
    }

    /**
     * Clearing in place keeps the list references held by child pages valid.
     */
    private void clearBuckets() {
        allList.clear();
        todayList.clear();
        day2List.clear();
        day3List.clear();
        day5List.clear();
        day10List.clear();
        day20List.clear();
        day30List.clear();
    }

    private PageInfoProvider pageInfoProvider = new PageInfoProvider() {
        @Override
        public ArrayList<SymbolObj> getSymbols() {
            // Builds new SymbolObj values from the selected bucket on every call, so the result
            // reflects the latest response and tab.
            ArrayList<SymbolObj> symbols = new ArrayList<>();
            for (StockItem item : getBucketForPage(selectedPosition)) {
                symbols.add(new SymbolObj(item.symbolId, item.name, item.serviceId));
            }

            return symbols;
        }

        @Override
        public int getCurrentPage() {
            return selectedPosition;
        }

        @Override
        public String getTitle() {
            CharSequence title = pagerAdapter.getPageTitle(selectedPosition);
            // Null-checked so getTitle returns "" rather than null.
            if (title == null) {
                return "";
            }
            return title.toString();
        }
    };

    private void updatePagingEnabled() {
        // The grid modes IWOWGrid, IWOWGridDouble and Grid disable swiping; every other mode
        // enables it.
        ModeQuoteFragment.E_QuoteMode mode = AppSettings.getInstance(getActivity()).getQuoteMode();
        if (mode == ModeQuoteFragment.E_QuoteMode.IWOWGrid
                || mode == ModeQuoteFragment.E_QuoteMode.IWOWGridDouble
                || mode == ModeQuoteFragment.E_QuoteMode.Grid) {
            viewPager.setPagingEnabled(false);
        } else {
            viewPager.setPagingEnabled(true);
        }
    }

    private QuoteEventListener listener = null;

    /**
     * Each forwarder passes its arguments through unchanged when a listener is attached; with no
     * listener the event is dropped.
     */
    public void onQuoteItemClick(int type, int mode, StockItem item) {
        if (listener != null) {
            listener.onItemChanged(type, mode, item);
        }
    }

    @Override
    public void onQuoteNewsClick(int type, StockItem item) {
        if (listener != null) {
            listener.onItemSelected(type, item);
        }
    }

    public void onQuoteSortClick(int type, int mode, int sortCol, StockItem item) {
        if (listener != null) {
            listener.onItemUpdated(type, mode, sortCol, item);
        }
    }

    public void onQuoteSortOrderClick(int type, int mode, int sortCol, int sortOrder, StockItem item) {
        if (listener != null) {
            listener.onItemRemoved(type, mode, sortCol, sortOrder, item);
        }
    }

    public void onQuoteNameSortClick(int type, int mode, int sortCol, int sortOrder, StockItem item) {
        if (listener != null) {
            listener.onItemMoved(type, mode, sortCol, sortOrder, item);
        }
    }

    public void onQuoteNewsPageClick(int type, int mode, StockItem item) {
        if (listener != null) {
            listener.onItemFlagged(type, mode, item);
        }
    }

    public void onQuoteSortColumnClick(int type, int mode, int sortCol, StockItem item) {
        if (listener != null) {
            listener.onItemHidden(type, mode, sortCol, item);
        }
    }

    public void onSymbolIndex(SymbolIndex symbolIndex) {
        // The steps run in this order: clear, refill, set the flag, then refresh. Setting the flag
        // first means each refreshed child sees isPageDataReady return true. Pages without a
        // refresh action, because they were never created, are skipped.
        clearBuckets();
        distributeQuotes(symbolIndex.index);
        dataLoaded = true;

        for (PagerItemInfo pi : pagerAdapter.pages) {
            if (pi.callback == null) {
                continue;
            }
            pi.callback.run();
        }
    }

    @Override
    public boolean isPageDataReady() {
        // False from initViews until the first response is handled.
        return dataLoaded;
    }

    @Override
    public void onSymbolListOpen(int pageIndex, byte marketType, String symbolId, ArrayList<SymbolObj> symbols, int selectedPageItem) {
        if (listener != null) {
            listener.openSymbolList(marketType, symbolId, symbols, selectedPageItem);
        }
    }

    public PageInfoProvider getPageInfo() {
        return pageInfoProvider;
    }

    public interface PageInfoProvider {
        ArrayList<SymbolObj> getSymbols();

        int getCurrentPage();

        String getTitle();
    }

    @Override
    public ArrayList<StockItem> getPageQuotes(int pageIndex) {
        // Returns the live bucket, so later responses change the list the child already holds.
        return getBucketForPage(pageIndex);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Try to get the listener from the parent fragment
        Fragment parent = getParentFragment();
        // The host activity is checked second, so it overrides the parent fragment when both
        // implement QuoteEventListener.
        if (parent instanceof QuoteEventListener) {
            listener = (QuoteEventListener) parent;
        }

        // Try to get the listener from the host activity
        if (context instanceof QuoteEventListener) {
            listener = (QuoteEventListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so events arriving after detach are dropped.
        listener = null;
    }
}
