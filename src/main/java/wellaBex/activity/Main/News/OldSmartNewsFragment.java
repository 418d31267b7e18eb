/*
 * Builds a three-page news screen: page 0 shows news for the user's watched symbols, page 1 shows
 * news for a symbol list found by keyword plus hot news, and page 2 shows today's saved reading
 * record. A news list arrives in onNewsListUpdate, is sorted newest first and filtered for the
 * current page. List pages then fetch each item's content one request at a time through
 * brokerQuoteService, and each reply in onStockNewsContent fills that item and starts the next
 * request. Finished rows become SmartNewsData and go to the child list fragment through the data
 * listener that the pager adapter captures. currentTab decides which page's state every callback
 * reads and writes, and symbolCache holds the symbol ids registered with requestQueue until a
 * disconnect releases them.
 */
package wellaBex.activity.Main.News;

import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageFile;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import httpRequester.FDC.item.FDCNewsItem;
import httpRequester.FDC.item.StockNewsContentItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.AnalyticsTracker;
import app.AppSettings;
import app.PortfolioSymbolGroup;
import app.dataset.HotNewsList;
import app.log.DebugLog;
import app.quote2.StockItem;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import regions.RegionLookup;

import request.SymbolListPacket;

/**
 * Hosts the three list fragments and receives their row clicks, refresh and load-more events,
 * along with news, content, hot-news and symbol callbacks from the quote service. Selections go
 * outward through NewsActionListener.
 */
public class OldSmartNewsFragment extends MBkUIFragment implements OldSmartNewsListFragment.OnNewsActionListener {
    /**
     * Callback to the host. onNewsSelected receives the whole list built for the page, a position
     * into that list and the page's type label, so the receiver can move between neighbouring
     * items.
     */
    public interface NewsActionListener {
        void onArrowDownClick();
        void onNewsSelected(ArrayList<NewFDCNewsData> newsList, int position, String name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_smart_news;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View parentView) {
        // The yyyyMMdd value is computed only here. It keys the saved record JSON and is written
        // into each watch or found item's ymd before its content request, so a screen left open
        // past midnight keeps using the earlier day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        todayYmd = sdf.format(new Date());
        // Keyword that loadFoundSymbols resolves into the symbol list used by page 1.
        hotSymbolId = "Systex_TopRank_Hot";
        // The map is created once and then reused across setups; only its contents are reset.
        if (symbolCache == null) {
            symbolCache = new HashMap<String, SymbolQuote>();
        }
        // Cleared at setup and in releaseSymbolCache, so released ids are registered again.
        symbolCache.clear();

        // Without this flag onCreateOptionsMenu is not called, and the refresh item would stay
        // visible.
        setHasOptionsMenu(true);
        // The order matters: prefs must be set before loadRecordFromPrefs reads it, and
        // loadAddedStocks filters against watchSymbols, so loadWatchSymbols must run first.
        // todayYmd, set above, selects which day's record is loaded.
        prefs = AppSettings.getInstance2(getContext()).getPreferences();
        loadWatchSymbols();
        loadAddedStocks();
        loadRecordFromPrefs();
        viewPager = (ViewPager) parentView.findViewById(R.id.viewPager);
        // getChildFragmentManager keeps the page fragments owned by this fragment; the adapter's
        // getItem also captures each page's data listener.
        adapter = new SmartNewsPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(adapter);

        // Restores the last selected page, and the page-change listener below saves every change
        // back to the same setting.
        currentTab = AppSettings.getInstance2(getContext()).getSelectedIndex();

        viewPager.setCurrentItem(currentTab);
        // On every page switch the new index is saved. Page 2 rebuilds from the local record
        // without a network call, while pages 0 and 1 request the news list again with an empty
        // date argument; only page 0 shows a loading row first.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // when current page changed
                currentTab = position;
                AppSettings.getInstance2(getContext()).setSelectedIndex(currentTab);
                if (currentTab == 2) {
                    loadRecordTab();
                } else {
                    if (currentTab == 0) {
                        showLoadingState();
                    }
                    brokerQuoteService.requestAppointedDateNews(getActivity(), "");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // Bound after the adapter is set, so the strip can read the three page titles.
        tabStrip = (PagerSlidingTabStrip) parentView.findViewById(R.id.pagerSlidingTabStrip);
        tabStrip.setViewPager(viewPager);

        arrowDownLayout = (LinearLayout)parentView.findViewById(R.id.llArrowDown);
        arrowDownIcon = (ImageView)parentView.findViewById(R.id.ivArrowDown);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View parentView) {
    }

    @Override
    protected void setupListeners(View parentView) {
        // The tap is forwarded only when a NewsActionListener is present; otherwise it does
        // nothing.
        arrowDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsListener != null) {
                    newsListener.onArrowDownClick();
                }
            }
        });
    }

    @Override
    protected void applyTheme(View parentView, ScreenAdapter screenAdapter) {
        // Uses a scaled adapter obtained from the context rather than the screenAdapter passed in,
        // for the three header views.
        ScreenAdapter scaledScreenAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
        scaledScreenAdapter.adaptView(tabStrip);
        scaledScreenAdapter.adaptView(arrowDownLayout);
        scaledScreenAdapter.adaptView(arrowDownIcon);
    }

    @Override
    protected void onDataReady() {
        // The platform is set first so that the list and content requests that follow go to the
        // configured platform. Page 2 reads the local record; the other pages ask for the news
        // list and show a loading row until it arrives.
        setupNewsPlatform();
        if (currentTab == 2) {
            loadRecordTab();
        } else {
            brokerQuoteService.requestAppointedDateNews(getActivity(), "");
            showLoadingState();
        }
    }

    @Override
    protected void onQuoteDisconnected() {
        // Detaches the news listener and cancels every pending request kind before unregistering
        // the cached symbols, so no late reply can rebuild rows from released quotes.
        brokerQuoteService.removeNewsListener();
        brokerQuoteService.cancelNewsRequest();
        brokerQuoteService.cancelContentRequest();
        brokerQuoteService.cancelHotNewsRequest();
        brokerQuoteService.cancelSymbolRequest();
        releaseSymbolCache();
    }

    /**
     * Replaces fetchedNews with the new list, sorts it, then branches on currentTab: page 0
     * filters to watched symbols, page 1 resolves its symbol list, and page 2 only shows a no-data
     * row.
     */
    @Override
    public void onNewsListUpdate(List<FDCNewsItem> itemsInfo) {
        if (fetchedNews == null) {
            fetchedNews = new ArrayList<FDCNewsItem>();
        } else {
            fetchedNews.clear();
        }
        fetchedNews.addAll(itemsInfo);

        //由新到舊進行排序
        if (fetchedNews.size() > 0) {
            // Sorts newest first by parsing sn as an integer and comparing in descending order;
            // for example, sn "105" comes before "98". An sn that is not numeric makes
            // Integer.valueOf throw NumberFormatException here.
            Collections.sort(fetchedNews, new Comparator<FDCNewsItem>() {
                @Override
                public int compare (FDCNewsItem leftItem, FDCNewsItem rightItem)
                {
                    return Integer.valueOf(rightItem.sn) - Integer.valueOf(leftItem.sn);
                }
            });
        }

        if (currentTab == 0) {
            refreshWatchNews();

            // With no watched news, the page shows a no-data row followed by every hot row.
            if (watchNews.size() == 0) {
                watchNewsList.clear();
                ensureHotPlaceholder();
                showWatchNews();
            } else {
                // Starts the sequential content chain at the first item. Its ymd is overwritten
                // with today because the request is made for today's date, and the reply comes
                // back through onStockNewsContent.
                watchIndex = 0;
                watchNewsList.clear();
                watchNews.get(watchIndex).fdcNewsItem.ymd = todayYmd;
                brokerQuoteService.requestNewsContent(getActivity(), todayYmd, watchNews.get(watchIndex).fdcNewsItem.src, watchNews.get(watchIndex).fdcNewsItem.sn);
            }
        } else if (currentTab == 1) {
            // Page 1 looks up its symbols, and applySymbolList then filters fetchedNews and starts
            // that page's content chain.
            loadFoundSymbols();
        } else if (currentTab == 2) {
            // The record page does not use the fetched list; it shows only the no-data row, and
            // only if its list fragment exists.
            if (recordListCallback != null) {
                displayList.clear();
                displayList.add(buildNoDataItem());
                recordListCallback.onDataChanged(displayList);
            }
        }
    }

    @Override
    public void onSymbolListPacket(SymbolListPacket p) {
        applySymbolList(p);
    }

    /**
     * Returns false for a null packet. Otherwise it replaces foundSymbols with one StockItem per
     * packet symbol and refilters found news, which also requests the first content.
     */
    private boolean applySymbolList(SymbolListPacket packet) {
        if (packet == null) {
            return false;
        }
        foundSymbols = new ArrayList<StockItem>();
        for (SymbolObj symbol : packet.symbols) {
            StockItem item = new StockItem(symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName());
            foundSymbols.add(item);
        }
        refreshFoundNews();
        return true;
    }

    public void onRequestNewStocksNewContentError() {
        DebugLog.error("RDLog", "onRequestNewStocksNewContentError()");
    }

    @Override
    public void onStockNewsContent(StockNewsContentItem stockNewsContentItem) {
        if (currentTab == 0) {
            if (watchNews.size() > 0 && watchIndex != -1) {
                handleWatchNewsContent(stockNewsContentItem);
            }
        } else if (currentTab == 1) {
            if (foundIndex != -1) {
                handleFoundNewsContent(stockNewsContentItem);
            }
        } else if (currentTab == 2) {
            if (recordNews.size() > 0 && recordIndex != -1) {
                handleRecordNewsContent(stockNewsContentItem);
            }
        }
    }

    @Override
    public void onRefresh() {
        cancelRequests();
    }

    @Override
    public void onLoadMore() {
        openCurrentNews();
    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
    }

    public void onRequestAppointedDateNewsError() {
        DebugLog.error("RDLog", "onRequestAppointedDateNewsError()");
    }

    @Override
    public void onHotNewsList(HotNewsList hotNewsList) {
        DebugLog.error("RDLog", "onRequestHotNewsRecovery:" + hotNewsList.items.size());
        hotNewsData.clear();
        this.hotNewsList.clear();
        boolean hasDuplicate;
        for (int i = 0; i < hotNewsList.items.size() && hotNewsData.size() < 30; i++) {
            hasDuplicate = false;
            for (int j = 0; j < watchSymbols.size() && !hasDuplicate; j++) {
                if (hotNewsList.items.get(i).strStockCode.contains(watchSymbols.get(j).symbol.getSymbolId())) {
                    hasDuplicate = true;
                }
            }
            for (int j = 0; j < addedStocks.size() && !hasDuplicate; j++) {
                if (hotNewsList.items.get(i).strStockCode.contains(addedStocks.get(j).getSymbolId())) {
                    hasDuplicate = true;
                }
            }
            if (!hasDuplicate) {
                NewFDCNewsData newFDCNewsData = new NewFDCNewsData();
                // strData is read as yyyyMMdd: characters 0-3, 4-5 and 6-7 are joined with
                // slashes. A value shorter than 8 characters throws
                // StringIndexOutOfBoundsException here.
                newFDCNewsData.fdcNewsItem.date = hotNewsList.items.get(i).strData.substring(0, 4) + "/" + hotNewsList.items.get(i).strData.substring(4, 6) + "/" + hotNewsList.items.get(i).strData.substring(6, 8);
                newFDCNewsData.fdcNewsItem.sn = hotNewsList.items.get(i).strId;
                newFDCNewsData.fdcNewsItem.src = hotNewsList.items.get(i).strSrc;
                newFDCNewsData.fdcNewsItem.title = hotNewsList.items.get(i).strTitle;
                newFDCNewsData.fdcNewsItem.ymd = hotNewsList.items.get(i).strData;
                newFDCNewsData.fdcNewsItem.strTime = hotNewsList.items.get(i).strTime;
                newFDCNewsData.fdcNewsItem.strStockCode = hotNewsList.items.get(i).strStockCode;
                newFDCNewsData.stockNewsContentItem.sHeadline = hotNewsList.items.get(i).strTitle;
                // The display time is "MM/dd" taken from strData, followed by a space and strTime
                // as given.
                newFDCNewsData.stockNewsContentItem.sDisplayTime = hotNewsList.items.get(i).strData.substring(4, 6) + "/" + hotNewsList.items.get(i).strData.substring(6, 8) + " " + hotNewsList.items.get(i).strTime;
                newFDCNewsData.stockNewsContentItem.sStockCode = hotNewsList.items.get(i).strStockCode;
                hotNewsData.add(newFDCNewsData);
                // Each kept item adds one entry to hotNewsData and one row to hotNewsList in the
                // same order, so index k in one matches index k in the other. The click handlers
                // rely on this.
                addHotNewsItem(newFDCNewsData);
            }
        }

        // Redraws the current page with the new hot rows, clearing the page's row list first where
        // its placeholder needs rebuilding.
        if (currentTab == 0) {
            watchNewsList.clear();
            ensureHotPlaceholder();
            showWatchNews();
        } else if (currentTab == 1) {
            showFoundNews();
        } else if (currentTab == 2) {
            recordNewsList.clear();
            ensureWatchPlaceholder();
            showRecordNews();
        }
    }

    @Override
    public void onNewsClick(int position) {
        ArrayList<NewFDCNewsData> newsList = new ArrayList<NewFDCNewsData>();
        String type;
        if (currentTab == 0) {
            List<NewFDCNewsData> sourceList;
            if (watchNews.size() == 0) {
                // skip the leading placeholder row
                position--;
                sourceList = hotNewsData;
            } else {
                // watchNewsList holds rows only for items whose content has arrived with a
                // headline, so the sublist is cut to that count and stays within loaded items.
                int count = Math.min(watchNews.size(), watchNewsList.size());
                sourceList = watchNews.subList(0, count);
            }
            newsList.addAll(sourceList);
            if (newsList.isEmpty() || position < 0 || position >= newsList.size()) {
                return;
            }
            NewFDCNewsData selected = newsList.get(position);
            logNewsClick(selected.fdcNewsItem.sn, selected.fdcNewsItem.title, selected.fdcNewsItem.src, selected.stockNewsContentItem.sStockCode, selected.fdcNewsItem.date, selected.fdcNewsItem.strTime, "自選股快訊");
            saveNewsRecord(selected);
            type = "自選股快訊";
        } else if (currentTab == 1) {
            // Page 1 uses the position as given, against foundNews followed by hotNewsData.
            newsList.addAll(foundNews);
            newsList.addAll(hotNewsData);
            if (newsList.isEmpty() || position < 0 || position >= newsList.size()) {
                return;
            }
            NewFDCNewsData selected = newsList.get(position);
            // An item whose content has not arrived has no title yet, so clicking it does nothing.
            if (selected.fdcNewsItem.title == null) {
                return;
            }
            logNewsClick(selected.fdcNewsItem.sn, selected.fdcNewsItem.title, selected.fdcNewsItem.src, selected.stockNewsContentItem.sStockCode, selected.fdcNewsItem.date, selected.fdcNewsItem.strTime, "發現");
            saveNewsRecord(selected);
            type = "發現";
        } else if (currentTab == 2) {
            List<NewFDCNewsData> sourceList;
            if (recordNews.size() == 0) {
                // skip the leading placeholder row
                position--;
                sourceList = hotNewsData;
            } else {
                int count = Math.min(recordNews.size(), recordNewsList.size());
                sourceList = recordNews.subList(0, count);
            }
            newsList.addAll(sourceList);
            if (newsList.isEmpty() || position < 0 || position >= newsList.size()) {
                return;
            }
            NewFDCNewsData selected = newsList.get(position);
            // Record clicks are logged but not saved again, which leaves the record order
            // unchanged.
            logNewsClick(selected.fdcNewsItem.sn, selected.fdcNewsItem.title, selected.fdcNewsItem.src, selected.stockNewsContentItem.sStockCode, selected.fdcNewsItem.date, selected.fdcNewsItem.strTime, "瀏覽紀錄");
            type = "瀏覽紀錄";
        } else {
            type = "";
        }
        if (newsListener != null) {
            // The position passed on is the adjusted one, an index into newsList rather than into
            // the rows on screen.
            newsListener.onNewsSelected(newsList, position, type);
        }
    }

    @Override
    public void onItemChanged(int position) {
        ArrayList<NewFDCNewsData> newsList = new ArrayList<NewFDCNewsData>();
        String type;
        if (currentTab == 0) {
            List<NewFDCNewsData> sourceList;
            if (watchNews.size() == 0) {
                // skip the leading placeholder row
                position--;
                sourceList = hotNewsData;
            } else if (watchNews.size() > 5) {
                int count = Math.min(watchNews.size(), watchNewsList.size());
                sourceList = watchNews.subList(0, count);
            } else {
                // skip the separator row before the hot news
                if (position > watchNews.size()) {
                    position--;
                }
                newsList.addAll(watchNews);
                sourceList = hotNewsData;
            }
            newsList.addAll(sourceList);
            if (newsList.isEmpty() || position < 0 || position >= newsList.size()) {
                return;
            }
            NewFDCNewsData selected = newsList.get(position);
            logNewsClick(selected.fdcNewsItem.sn, selected.fdcNewsItem.title, selected.fdcNewsItem.src, selected.stockNewsContentItem.sStockCode, selected.fdcNewsItem.date, selected.fdcNewsItem.strTime, "自選股快訊");
            saveNewsRecord(selected);
            type = "自選股快訊";
        } else if (currentTab == 1) {
            // Row 0 of page 1 is a single bundle row holding all found news, so row 1 is the first
            // hot row. With 3 found items, row 1 becomes index 1 + 3 - 1 = 3, which is
            // hotNewsData[0] after the 3 found items.
            if (foundNews.size() > 0) {
                newsList.addAll(foundNews);
                position = position + foundNews.size() - 1;
            }
            newsList.addAll(hotNewsData);
            if (newsList.isEmpty() || position < 0 || position >= newsList.size()) {
                return;
            }
            NewFDCNewsData selected = newsList.get(position);
            logNewsClick(selected.fdcNewsItem.sn, selected.fdcNewsItem.title, selected.fdcNewsItem.src, selected.stockNewsContentItem.sStockCode, selected.fdcNewsItem.date, selected.fdcNewsItem.strTime, "發現");
            saveNewsRecord(selected);
            type = "發現";
        } else if (currentTab == 2) {
            List<NewFDCNewsData> sourceList;
            if (recordNews.size() == 0) {
                // skip the leading placeholder row
                position--;
                sourceList = hotNewsData;
            } else if (recordNews.size() > 5) {
                int count = Math.min(recordNewsItems.size(), recordNewsList.size());
                sourceList = recordNews.subList(0, count);
            } else {
                // skip the separator row before the hot news
                if (position > recordNews.size()) {
                    position--;
                }
                newsList.addAll(recordNews);
                sourceList = hotNewsData;
            }
            newsList.addAll(sourceList);
            if (newsList.isEmpty() || position < 0 || position >= newsList.size()) {
                return;
            }
            NewFDCNewsData selected = newsList.get(position);
            logNewsClick(selected.fdcNewsItem.sn, selected.fdcNewsItem.title, selected.fdcNewsItem.src, selected.stockNewsContentItem.sStockCode, selected.fdcNewsItem.date, selected.fdcNewsItem.strTime, "瀏覽紀錄");
            type = "瀏覽紀錄";
        } else {
            type = "";
        }
        if (newsListener != null) {
            newsListener.onNewsSelected(newsList, position, type);
        }
    }

    private void openCurrentNews() {
        // Continues a paused chain by requesting content for the item at the current index.
        // Nothing happens when the chain has finished (-1) or the index reaches 30; page 1 is
        // never resumed here.
        if (currentTab == 0) {
            if (watchNews.size() <= 0) {
                return;
            }
            if (watchIndex == -1 || watchIndex >= 30) {
                return;
            }
            watchNews.get(watchIndex).fdcNewsItem.ymd = todayYmd;
            brokerQuoteService.requestNewsContent(getActivity(), todayYmd, watchNews.get(watchIndex).fdcNewsItem.src, watchNews.get(watchIndex).fdcNewsItem.sn);
        } else if (currentTab == 2) {
            if (recordNews.size() <= 0) {
                return;
            }
            if (recordIndex == -1 || recordIndex >= 30) {
                return;
            }
            // Record items keep the ymd they were saved with, so their content is requested for
            // that date rather than for today.
            brokerQuoteService.requestNewsContent(getActivity(), recordNews.get(recordIndex).fdcNewsItem.ymd, recordNews.get(recordIndex).fdcNewsItem.src, recordNews.get(recordIndex).fdcNewsItem.sn);
        }
    }

    private void cancelRequests() {
        // On pages 0 and 1 this requests the news list again with an empty date; page 2 is left
        // alone.
        if (currentTab == 0 || currentTab == 1) {
            brokerQuoteService.requestAppointedDateNews(getActivity(), "");
        }
    }

    private void setupNewsPlatform() {
        // Copies the stored platform setting into the quote service before any request is made.
        brokerQuoteService.setNewsPlatform(AppSettings.getInstance2(getContext()).getNewsPlatform());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Keeps the menu so the refresh item can be hidden now and looked up later.
        optionsMenu = menu;
        hideRefreshMenuItem();
    }

    private void hideRefreshMenuItem() {
        if (optionsMenu == null) {
            return;
        }
        // Assumes the menu has at least two items; getItem(1) throws if it does not.
        optionsMenu.getItem(1).setVisible(false);
    }

    @Override
    public void onSymbolsChanged(byte serviceId, String requestId, ArrayList<Integer> symbolIDs) {
        // Symbol changes are handled in the same way as updates.
        onSymbolUpdate(serviceId, requestId, symbolIDs);
    }

    @Override
    public void onSymbolUpdate(byte serviceId, String requestId, ArrayList<Integer> symbolIDs) {
        // Only the base class handles the update; an empty request id returns early, and nothing
        // more is done here.
        super.onSymbolUpdate(serviceId, requestId, symbolIDs);
        if (requestId.length() <= 0) {
            return;
        }
    }

    /**
     * Number of portfolio groups scanned; loadWatchSymbols sets it to 5.
     */
    private int groupCount = -1;
    /**
     * Each watched symbol with the name of the group it came from. These ids filter both the news
     * lists and the hot news.
     */
    private ArrayList<SymbolNewsItem> watchSymbols = new ArrayList<SymbolNewsItem>();
    private PortfolioSymbolGroup symbolGroup;

    /**
     * Linear search that returns the label of the first matching symbol, or an empty string when
     * the symbol is not watched.
     */
    private String getSymbolGroupName(String symbol) {
        String name = "";
        boolean isFo = false;
        for (int i = 0; i < watchSymbols.size() && !isFo; i++) {
            if (symbol.equals(watchSymbols.get(i).symbol.getSymbolId())) {
                isFo = true;
                name = watchSymbols.get(i).label;
            }
        }
        return name;
    }

    /**
     * Linear search by symbol id; it returns at the first match.
     */
    private boolean hasWatchSymbol(String symbolId) {
        boolean isFound = false;
        for (int i = 0; i < watchSymbols.size() && !isFound; i++) {
            if (symbolId.equals(watchSymbols.get(i).symbol.getSymbolId())) {
                isFound = true;
            }
        }
        return isFound;
    }

    private void loadWatchSymbols() {
        // Scans groups 0 to 4 in order. From group 1 on, a symbol already collected is skipped, so
        // a symbol found in several groups keeps the label of the first group; within group 0
        // every symbol is added.
        this.symbolGroup = (PortfolioSymbolGroup) AppSettings.getInstance2(getActivity()).getSymbolGroupFile();
        this.groupCount = 5;
        watchSymbols.clear();
        SymbolNewsItem symbolItem;
        ArrayList<SymbolObj> items;
        for (int i = 0; i < this.groupCount; i++) {
            items = symbolGroup.getCustomSymbols(i);
            for (int j = 0; j < items.size(); j++) {
                symbolItem = new SymbolNewsItem();
                if (i != 0 && hasWatchSymbol(items.get(j).getSymbolId())) {
                    continue;
                }
                symbolItem.label = symbolGroup.getCustomGroupName(i);
                symbolItem.symbol = items.get(j);
                watchSymbols.add(symbolItem);
            }
        }
    }

    private void loadFoundSymbols() {
        // Two-step lookup: the keyword gives a category list, and the first entry's service and
        // symbol ids give the packet of symbols. The first lookup must return at least one symbol,
        // or get(0) throws.
        ArrayList<SymbolObj> symbolList = requestQueue.getSymbolCategoryByKeyword((byte) 16, hotSymbolId).symbols;

        SymbolListPacket packet = requestQueue.getSymbolCategoryByKeyword(symbolList.get(0).getServiceId(), symbolList.get(0).getSymbolId());
        if (packet != null) {
            applySymbolList(packet);
        }
    }

    private void loadAddedStocks() {
        //找出新加入股票
        AddStockManageFile stockFile = AppSettings.getInstance2(getActivity()).getStockManageFile();
        addedStocks.clear();
        List<AddStockManageData> list = stockFile.getStockList();
        for (int i = 0; i < list.size(); i++) {
            if (!hasWatchSymbol(list.get(i).getSymbolId())) {
                addedStocks.add(list.get(i));
            }
        }
    }

    private void refreshWatchNews() {
        // Walks the sorted fetchedNews and keeps items whose symbol is watched, skipping repeated
        // sn values and stopping once 30 are kept, so the newest-first order is preserved. The
        // FDCNewsItem objects are shared with fetchedNews, so later writes to ymd and title change
        // those entries too.
        watchNews.clear();
        boolean isFull = false;
        for (int i = 0; i < fetchedNews.size() && !isFull; i++) {
            for (int j = 0; j < watchSymbols.size(); j++) {
                if (fetchedNews.get(i).symbol.equals(watchSymbols.get(j).symbol.getSymbolId()) ) {
                    NewFDCNewsData newFDCNewsData = new NewFDCNewsData();
                    newFDCNewsData.fdcNewsItem = fetchedNews.get(i);
                    if (watchNews.size() == 0) {
                        watchNews.add(newFDCNewsData);
                    } else {
                        boolean hasDuplicate = false;
                        for (int k = 0; k < watchNews.size() && !hasDuplicate; k++) {
                            if (fetchedNews.get(i).sn.equals(watchNews.get(k).fdcNewsItem.sn)) {
                                hasDuplicate = true;
                            }
                        }
                        if (!hasDuplicate) {
                            watchNews.add(newFDCNewsData);
                            if (watchNews.size() == 30) {
                                isFull = true;
                            }
                        }
                    }
                }
            }
        }
    }

    private void refreshFoundNews() {
        // Same filter as refreshWatchNews against foundSymbols, but capped at 3 items. If anything
        // is kept, it also starts the page 1 content chain at index 0.
        foundNews.clear();
        boolean isFull = false;
        for (int i = 0; i < fetchedNews.size() && !isFull; i++) {
            for (int j = 0; j < foundSymbols.size(); j++) {
                if (fetchedNews.get(i).symbol.equals(foundSymbols.get(j).symbolId) ) {
                    NewFDCNewsData newFDCNewsData = new NewFDCNewsData();
                    newFDCNewsData.fdcNewsItem = fetchedNews.get(i);
                    if (foundNews.size() == 0) {
                        foundNews.add(newFDCNewsData);
                    } else {
                        boolean hasDuplicate = false;
                        for (int k = 0; k < foundNews.size() && !hasDuplicate; k++) {
                            if (fetchedNews.get(i).sn.equals(foundNews.get(k).fdcNewsItem.sn)) {
                                hasDuplicate = true;
                            }
                        }
                        if (!hasDuplicate) {
                            foundNews.add(newFDCNewsData);
                            if (foundNews.size() == 3) {
                                isFull = true;
                            }
                        }
                    }
                }
            }
        }
        if (foundNews.size() != 0) {
            foundIndex = 0;
            foundNews.get(foundIndex).fdcNewsItem.ymd = todayYmd;
            brokerQuoteService.requestNewsContent(getActivity(), todayYmd, foundNews.get(foundIndex).fdcNewsItem.src, foundNews.get(foundIndex).fdcNewsItem.sn);
        }
    }

    /**
     * Expects sDatetime as yyyyMMddHHmmss. For a 14-character value, substring(4, 8) gives MMdd
     * and becomes "MM/dd", and substring(8, 12) gives HHmm and becomes "HH:mm", so the result is
     * "MM/dd HH:mm". A value of 12 characters or fewer yields "".
     */
    private String formatDateTime(String rawStr) {
        String dateStr = "";
        String timeStr = "";
        if (rawStr.length() > 12) {
            dateStr = rawStr.substring(4, rawStr.length() - 6);
            dateStr = (new StringBuilder(dateStr)).insert(2, "/").toString();
            timeStr = rawStr.substring(8, rawStr.length() - 2);
            timeStr = (new StringBuilder(timeStr)).insert(2, ":").toString();
        } else {
            return "";
        }
        return dateStr + " " + timeStr;
    }

    /**
     * Time-only version of formatDateTime: a 14-character value yields "HH:mm", and a value of 12
     * characters or fewer yields "".
     */
    private String formatTime(String rawStr) {
        String timeStr = "";
        if (rawStr.length() > 12) {
            timeStr = rawStr.substring(8, rawStr.length() - 2);
            timeStr = (new StringBuilder(timeStr)).insert(2, ":").toString();
        } else {
            return "";
        }
        return timeStr;
    }

    private void loadRecordFromPrefs() {
        // The stored JSON object is keyed by date, and only today's array is read, so earlier days
        // never appear. recordNewsItems and recordNews are filled in parallel and share the same
        // FDCNewsItem objects. A JSON error is printed and leaves whatever was read up to that
        // point.
        recordNewsItems = new ArrayList<FDCNewsItem>();
        recordNews.clear();
        String jsonStr = prefs.getString("smartNewsRecord", "");
        if ("".equals(jsonStr) == false) {
            JSONObject root;
            try {
                root = new JSONObject(jsonStr);
                JSONArray todaySn = root.optJSONArray(todayYmd);
                if (todaySn != null) {
                    for (int i = 0; i < todaySn.length(); i++) {
                        FDCNewsItem fdcNewsItem = new FDCNewsItem();
                        NewFDCNewsData newFDCNewsData = new NewFDCNewsData();
                        fdcNewsItem.symbol = todaySn.getJSONObject(i).optString("symbol");
                        fdcNewsItem.src = todaySn.getJSONObject(i).optString("src");
                        fdcNewsItem.sn = todaySn.getJSONObject(i).optString("sn");
                        fdcNewsItem.ymd = todaySn.getJSONObject(i).optString("ymd");
                        fdcNewsItem.strStockCode = todaySn.getJSONObject(i).optString("stockCode");
                        recordNewsItems.add(fdcNewsItem);
                        newFDCNewsData.fdcNewsItem = fdcNewsItem;
                        recordNews.add(newFDCNewsData);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveNewsRecord(NewFDCNewsData newFDCNewsData) {
        // Adds the item unless an entry with the same sn and src already exists. It then sorts by
        // numeric sn, newest first, rebuilds recordNews from the first 30 items and stores an
        // object holding only today's key, so the stored entries for any other day are replaced on
        // each save.
        try {
            boolean hasDuplicate = false;
            for (int i = 0; i < recordNewsItems.size() && !hasDuplicate; i++) {
                if (newFDCNewsData.fdcNewsItem.sn.equals(recordNewsItems.get(i).getSn()) && newFDCNewsData.fdcNewsItem.src.equals(recordNewsItems.get(i).getSrc())) {
                    hasDuplicate = true;
                }
            }
            if (hasDuplicate == false) {
                recordNewsItems.add(newFDCNewsData.fdcNewsItem);
                //由新到舊進行排序
                Collections.sort(recordNewsItems, new Comparator<FDCNewsItem>() {
                    @Override
                    public int compare (FDCNewsItem leftItem, FDCNewsItem rightItem)
                    {
                        return Integer.valueOf(rightItem.sn) - Integer.valueOf(leftItem.sn);
                    }
                });

                JSONArray todaySn = new JSONArray();
                recordNews.clear();
                for (int i = 0; i < recordNewsItems.size() && i < 30; i++) {
                    JSONObject recordItem = new JSONObject();
                    // A missing symbol is written as an empty string; addRecordNewsItem skips the
                    // group label for such items.
                    recordItem.put("symbol", recordNewsItems.get(i).getSymbol() == null ? "" : recordNewsItems.get(i).getSymbol());
                    recordItem.put("src", recordNewsItems.get(i).src);
                    recordItem.put("sn", recordNewsItems.get(i).sn);
                    recordItem.put("ymd", recordNewsItems.get(i).ymd);
                    recordItem.put("stockCode", recordNewsItems.get(i).strStockCode);
                    todaySn.put(recordItem);
                    NewFDCNewsData tempFDCNewsData = new NewFDCNewsData();
                    tempFDCNewsData.fdcNewsItem = recordNewsItems.get(i);
                    recordNews.add(tempFDCNewsData);
                }
                JSONObject data = new JSONObject();
                data.put(todayYmd, todaySn);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("smartNewsRecord", data.toString());
                // commit writes synchronously, so the record is on disk before the click is passed
                // on.
                edit.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps three source codes to their string resources; any other code gives an empty label.
     */
    private String getSourceName(String src) {
        String ret = "";
        if ("001".equals(src)) {
            ret = getActivity().getString(R.string.mbkapp_string_view_smart_news_src_001);
        } else if ("002".equals(src)) {
            ret = getActivity().getString(R.string.mbkapp_string_view_smart_news_src_002);
        } else if ("030".equals(src)) {
            ret = getActivity().getString(R.string.mbkapp_string_view_smart_news_src_030);
        } else {
            ret = "";
        }
        return ret;
    }


    /**
     * Fills the current watch item from a reply whose sSn ends with that item's sn, builds its
     * row, then moves on. Example with 10 items: indices 0-5 are requested one after another.
     * After reply 5 the index is 6, and 6 % 6 == 0 pauses the chain and shows six rows; onLoadMore
     * resumes at 6, and after reply 9 the index is 10, which is past the end, so it becomes -1 and
     * the list is shown.
     */
    private void handleWatchNewsContent(StockNewsContentItem stockNewsContentItem) {
        // match the returned content to the requested item by its serial number
        boolean hasDuplicate = false;
        for (int i = 0; i < watchNews.size() && !hasDuplicate; i++) {
            if (stockNewsContentItem.sSn.endsWith(watchNews.get(watchIndex).fdcNewsItem.sn)) {
                watchNews.get(watchIndex).fdcNewsItem.title = stockNewsContentItem.sHeadline;
                watchNews.get(watchIndex).stockNewsContentItem = stockNewsContentItem;
                watchNews.get(watchIndex).stockNewsContentItem.sDisplayTime = formatDateTime(stockNewsContentItem.sDatetime);
                // sDatetime must be at least 12 characters for these substrings: yyyy/MM/dd goes
                // into date and HH:mm into strTime.
                watchNews.get(watchIndex).fdcNewsItem.date = stockNewsContentItem.sDatetime.substring(0, 4) + "/" + stockNewsContentItem.sDatetime.substring(4, 6) + "/" + stockNewsContentItem.sDatetime.substring(6, 8);
                watchNews.get(watchIndex).fdcNewsItem.strTime = stockNewsContentItem.sDatetime.substring(8, 10) + ":" + stockNewsContentItem.sDatetime.substring(10, 12);
                hasDuplicate = true;
            }
        }

        // The row is built even when no reply matched; addWatchNewsItem drops rows with an empty
        // headline.
        addWatchNewsItem(watchNews.get(watchIndex));
        if (watchIndex == -1) {
            return;
        }
        watchIndex++;
        if (watchIndex < watchNews.size() && watchIndex % 6 != 0) {
            watchNews.get(watchIndex).fdcNewsItem.ymd = todayYmd;
            brokerQuoteService.requestNewsContent(getActivity(), todayYmd, watchNews.get(watchIndex).fdcNewsItem.src, watchNews.get(watchIndex).fdcNewsItem.sn);
        } else {
            if (watchIndex >= watchNews.size()) {
                watchIndex = -1;
            }
            showWatchNews();
        }

    }

    /**
     * Same chain as the watch handler: rows are built in batches of six, and each request uses the
     * date saved with the record item.
     */
    private void handleRecordNewsContent(StockNewsContentItem stockNewsContentItem) {
        // match the returned content to the requested item by its serial number
        boolean hasDuplicate = false;
        for (int i = 0; i < recordNews.size() && !hasDuplicate; i++) {
            if (stockNewsContentItem.sSn.endsWith(recordNews.get(recordIndex).fdcNewsItem.sn)) {
                recordNews.get(recordIndex).fdcNewsItem.title = stockNewsContentItem.sHeadline;
                recordNews.get(recordIndex).stockNewsContentItem = stockNewsContentItem;
                recordNews.get(recordIndex).stockNewsContentItem.sDisplayTime = formatDateTime(stockNewsContentItem.sDatetime);
                recordNews.get(recordIndex).fdcNewsItem.date = stockNewsContentItem.sDatetime.substring(0, 4) + "/" + stockNewsContentItem.sDatetime.substring(4, 6) + "/" + stockNewsContentItem.sDatetime.substring(6, 8);
                recordNews.get(recordIndex).fdcNewsItem.strTime = stockNewsContentItem.sDatetime.substring(8, 10) + ":" + stockNewsContentItem.sDatetime.substring(10, 12);
                hasDuplicate = true;
            }
        }

        addRecordNewsItem(recordNews.get(recordIndex));
        if (recordIndex == -1) {
            return;
        }
        recordIndex++;
        if (recordIndex < recordNews.size() && recordIndex % 6 != 0) {
            brokerQuoteService.requestNewsContent(getActivity(), recordNews.get(recordIndex).fdcNewsItem.ymd, recordNews.get(recordIndex).fdcNewsItem.src, recordNews.get(recordIndex).fdcNewsItem.sn);
        } else {
            if (recordIndex >= recordNews.size()) {
                recordIndex = -1;
            }
            showRecordNews();
        }
    }

    /**
     * The found chain has no batch pause; it fetches all of its at most 3 items in a row and then
     * redraws page 1 once. Only the time is shown here, not the date.
     */
    private void handleFoundNewsContent(StockNewsContentItem stockNewsContentItem) {
        // match the returned content to the requested item by its serial number
        boolean hasDuplicate = false;
        for (int i = 0; i < foundNews.size() && !hasDuplicate; i++) {
            if (stockNewsContentItem.sSn.endsWith(foundNews.get(foundIndex).fdcNewsItem.sn)) {
                foundNews.get(foundIndex).fdcNewsItem.title = stockNewsContentItem.sHeadline;
                foundNews.get(foundIndex).stockNewsContentItem = stockNewsContentItem;
                foundNews.get(foundIndex).stockNewsContentItem.sDisplayTime = formatTime(stockNewsContentItem.sDatetime);
                foundNews.get(foundIndex).fdcNewsItem.date = stockNewsContentItem.sDatetime.substring(0, 4) + "/" + stockNewsContentItem.sDatetime.substring(4, 6) + "/" + stockNewsContentItem.sDatetime.substring(6, 8);
                foundNews.get(foundIndex).fdcNewsItem.strTime = stockNewsContentItem.sDatetime.substring(8, 10) + ":" + stockNewsContentItem.sDatetime.substring(10, 12);
                hasDuplicate = true;
            }
        }

        if (foundIndex == -1) {
            return;
        }
        foundIndex++;
        if (foundIndex < foundNews.size()) {
            foundNews.get(foundIndex).fdcNewsItem.ymd = todayYmd;
            brokerQuoteService.requestNewsContent(getActivity(), todayYmd, foundNews.get(foundIndex).fdcNewsItem.src, foundNews.get(foundIndex).fdcNewsItem.sn);
        } else {
            foundIndex = -1;
            if (foundListCallback != null) {
                // The loading row is sent and then replaced at once by the found list, because
                // both go through the shared displayList.
                showLoadingState();
                showFoundNews();
            }
        }
    }

    /**
     * Unregisters every cached id and empties the map, so the next row builder registers each
     * symbol again.
     */
    private void releaseSymbolCache() {
        if (symbolCache != null) {
            for (String keyStr : symbolCache.keySet()) {
                requestQueue.unRegSymbol((byte) 16, keyStr);
            }
            symbolCache.clear();
        }
    }

    private void addHotNewsItem(NewFDCNewsData tempNewFDCNewsData) {
        // Builds one hot-news row: the source name goes to detail.id, the headline to detail.date
        // and the display time to detail.source. Each comma-separated code loses its ".TWN"
        // suffix, is registered once through symbolCache, and is kept only if its quote exists and
        // returns non-null text for field 47.
        SmartNewsData smartNewsData = new SmartNewsData();
        smartNewsData.type = SmartNewsData.Type.NewsData;
        smartNewsData.detail.id = getSourceName(tempNewFDCNewsData.fdcNewsItem.getSrc());
        smartNewsData.detail.date = tempNewFDCNewsData.stockNewsContentItem.sHeadline;
        smartNewsData.detail.source = tempNewFDCNewsData.stockNewsContentItem.sDisplayTime;
        String stockCodes = tempNewFDCNewsData.stockNewsContentItem.sStockCode;
        if (!stockCodes.equals("")) {
            String[] strTemp = stockCodes.split(",");
            for (int i = 0; i < strTemp.length; i++) {
                //save the required daat to items
                SymbolEntry symbolItem = new SymbolEntry();
                // The assignment inside the argument sets symbolId first and then passes it to the
                // region lookup.
                symbolItem.region = RegionLookup.getRegion((byte) 16, symbolItem.symbolId = strTemp[i].replace(".TWN", ""));
                if (!symbolCache.containsKey(symbolItem.symbolId)) {
                    requestQueue.regSymbol((byte) 16, symbolItem.symbolId);
                    symbolItem.quote = requestQueue.getData((byte) 16, symbolItem.symbolId);
                    symbolCache.put(symbolItem.symbolId, symbolItem.quote);
                } else {
                    symbolItem.quote = symbolCache.get(symbolItem.symbolId);
                }
                if (symbolItem.quote != null && symbolItem.quote.getText(47) != null) {
                    smartNewsData.detail.items.add(symbolItem);
                }
            }
        }

        hotNewsList.add(smartNewsData);
    }

    private void addWatchNewsItem(NewFDCNewsData tempNewFDCNewsData) {
        // Builds a watch row like addHotNewsItem and also sets the watch group label as
        // detail.headline. The row is added only when the content headline is not empty, so an
        // item whose content did not match leaves no row.
        SmartNewsData smartNewsData = new SmartNewsData();
        smartNewsData.type = SmartNewsData.Type.NewsData;
        smartNewsData.detail.id = getSourceName(tempNewFDCNewsData.fdcNewsItem.getSrc());
        smartNewsData.detail.headline = getSymbolGroupName(tempNewFDCNewsData.fdcNewsItem.getSymbol());
        smartNewsData.detail.date = tempNewFDCNewsData.stockNewsContentItem.sHeadline;
        smartNewsData.detail.source = tempNewFDCNewsData.stockNewsContentItem.sDisplayTime;
        String stockCodes = tempNewFDCNewsData.stockNewsContentItem.sStockCode;
        if (!stockCodes.equals("")) {

           String[] strTemp = stockCodes.split(",");
           for (int i = 0; i < strTemp.length; i++) {
               //save the required daat to items
               SymbolEntry symbolItem = new SymbolEntry();
               symbolItem.region = RegionLookup.getRegion((byte) 16, symbolItem.symbolId = strTemp[i].replace(".TWN", ""));
               if (!symbolCache.containsKey(symbolItem.symbolId)) {
                   requestQueue.regSymbol((byte) 16, symbolItem.symbolId);
                   symbolItem.quote = requestQueue.getData((byte) 16, symbolItem.symbolId);
                   symbolCache.put(symbolItem.symbolId, symbolItem.quote);
               } else {
                   symbolItem.quote = symbolCache.get(symbolItem.symbolId);
               }
               if (symbolItem.quote != null && symbolItem.quote.getText(47) != null) {
                   smartNewsData.detail.items.add(symbolItem);
               }
           }
        }
        if (!tempNewFDCNewsData.stockNewsContentItem.sHeadline.equals("")) {
            watchNewsList.add(smartNewsData);
        }
    }

    private void addRecordNewsItem(NewFDCNewsData tempNewFDCNewsData) {
        // Builds a record row. It prefers the stock codes saved with the record over those in the
        // content reply, and it sets the group label only when the item has a non-empty symbol.
        SmartNewsData smartNewsData = new SmartNewsData();
        smartNewsData.type = SmartNewsData.Type.NewsData;
        smartNewsData.detail.id = getSourceName(tempNewFDCNewsData.fdcNewsItem.getSrc());
        if (tempNewFDCNewsData.fdcNewsItem.getSymbol() != null && !tempNewFDCNewsData.fdcNewsItem.getSymbol().equals("")) {
            smartNewsData.detail.headline = getSymbolGroupName(tempNewFDCNewsData.fdcNewsItem.getSymbol());
        }
        smartNewsData.detail.date = tempNewFDCNewsData.stockNewsContentItem.sHeadline;
        smartNewsData.detail.source = tempNewFDCNewsData.stockNewsContentItem.sDisplayTime;
        String stockCodes = "";
        if (tempNewFDCNewsData.fdcNewsItem.strStockCode != null && !tempNewFDCNewsData.fdcNewsItem.strStockCode.isEmpty()) {
            stockCodes = tempNewFDCNewsData.fdcNewsItem.strStockCode;
        } else {
            stockCodes = tempNewFDCNewsData.stockNewsContentItem.sStockCode;
        }
        if (!stockCodes.equals("")) {

            String[] strTemp = stockCodes.split(",");
            for (int i = 0; i < strTemp.length; i++) {
                //save the required daat to items
                SymbolEntry symbolItem = new SymbolEntry();
                symbolItem.region = RegionLookup.getRegion((byte) 16, symbolItem.symbolId = strTemp[i].replace(".TWN", ""));
                if (!symbolCache.containsKey(symbolItem.symbolId)) {
                    requestQueue.regSymbol((byte) 16, symbolItem.symbolId);
                    symbolItem.quote = requestQueue.getData((byte) 16, symbolItem.symbolId);
                    symbolCache.put(symbolItem.symbolId, symbolItem.quote);
                } else {
                    symbolItem.quote = symbolCache.get(symbolItem.symbolId);
                }
                if (symbolItem.quote != null && symbolItem.quote.getText(47) != null) {
                    smartNewsData.detail.items.add(symbolItem);
                }
            }
        }

        if (!tempNewFDCNewsData.stockNewsContentItem.sHeadline.equals("")) {
            recordNewsList.add(smartNewsData);
        }
    }

    private void ensureHotPlaceholder() {
        // Acts only on an empty list: adds the no-data row, then every hot row.
        if (watchNewsList.size() == 0) {
            watchNewsList.add(buildNoDataItem());
            if (hotNewsList.size() > 0) {
                watchNewsList.addAll(hotNewsList);
            }
        }
    }

    private void ensureWatchPlaceholder() {
        // Record-page version of ensureHotPlaceholder: it fills recordNewsList with the no-data
        // row and the hot rows only when that list is empty.
        if (recordNewsList.size() == 0) {
            recordNewsList.add(buildNoDataItem());
            if (hotNewsList.size() > 0) {
                recordNewsList.addAll(hotNewsList);
            }
        }
    }

    private SmartNewsData buildNoDataItem() {
        // The text depends on the current page; page 1 gets a NoData row with no text set.
        SmartNewsData smartNewsData = new SmartNewsData();
        smartNewsData.type = SmartNewsData.Type.NoData;
        if (currentTab == 0) {
            smartNewsData.flag.text = getResources().getString(R.string.mbkapp_string_view_smart_news_list_no_news);
        } else if (currentTab == 2) {
            smartNewsData.flag.text = getResources().getString(R.string.mbkapp_string_view_smart_news_list_no_record);
        }
        return smartNewsData;
    }

    private SmartNewsData buildHotDataItem() {
        // A single row carrying every found item, which is why page 1's row positions are offset
        // by this one row.
        SmartNewsData smartNewsData = new SmartNewsData();
        smartNewsData.type = SmartNewsData.Type.HotData;
        smartNewsData.newsList.newsItems.addAll(foundNews);
        return smartNewsData;
    }

    private void showLoadingState() {
        // Sends a single Loading row to the current page. The same displayList instance is handed
        // to every page, and every show method clears and refills it.
        displayList.clear();
        SmartNewsData smartNewsData = new SmartNewsData();
        smartNewsData.type = SmartNewsData.Type.Loading;
        displayList.add(smartNewsData);
        if (currentTab == 0) {
            if (watchListCallback != null) {
                watchListCallback.onDataChanged(displayList);
            }
        } else if (currentTab == 1) {
            if (foundListCallback != null) {
                foundListCallback.onDataChanged(displayList);
            }
        } else if (currentTab == 2) {
            if (recordListCallback != null) {
                recordListCallback.onDataChanged(displayList);
            }
        }
    }

    private void showWatchNews() {
        // When there are 5 rows or fewer and hot news exists, a separator (a NoData row with its
        // flag enabled) and the hot rows are appended to watchNewsList itself, not just to
        // displayList, which is why callers clear watchNewsList before rebuilding it.
        if (watchListCallback != null) {
            displayList.clear();
            if (watchNewsList.size() <= 5 && hotNewsList.size() > 0) {
                SmartNewsData flagItem = new SmartNewsData();
                flagItem.type = SmartNewsData.Type.NoData;
                flagItem.flag.enabled = true;
                watchNewsList.add(flagItem);
                watchNewsList.addAll(hotNewsList);
            }
            displayList.addAll(watchNewsList);
            watchListCallback.onDataChanged(displayList);
        }
    }

    private void showFoundNews() {
        // Rebuilt from scratch on every call: the found bundle row followed by every hot row.
        if (foundListCallback != null) {
            foundNewsList.clear();
            foundNewsList.add(buildHotDataItem());
            if (hotNewsList.size() > 0) {
                foundNewsList.addAll(hotNewsList);
            }
            displayList.clear();
            displayList.addAll(foundNewsList);
            foundListCallback.onDataChanged(displayList);
        }
    }

    private void showRecordNews() {
        // Same separator rule as showWatchNews, applied to recordNewsList.
        if (recordListCallback != null) {
            displayList.clear();
            if (recordNewsList.size() <= 5 && hotNewsList.size() > 0) {
                SmartNewsData flagItem = new SmartNewsData();
                flagItem.type = SmartNewsData.Type.NoData;
                flagItem.flag.enabled = true;
                recordNewsList.add(flagItem);
                recordNewsList.addAll(hotNewsList);
            }
            displayList.addAll(recordNewsList);
            recordListCallback.onDataChanged(displayList);
        }
    }

    private void loadRecordTab() {
        // An empty record shows the placeholder with hot rows. Otherwise a loading row is shown,
        // and the record content chain starts at index 0 using each item's saved date.
        if (recordNewsItems.size() == 0) {
            recordIndex = -1;
            recordNewsList.clear();
            ensureWatchPlaceholder();
            showRecordNews();
        } else {
            showLoadingState();
            recordIndex = 0;
            recordNewsList.clear();
            brokerQuoteService.requestNewsContent(getActivity(), recordNews.get(recordIndex).fdcNewsItem.ymd, recordNews.get(recordIndex).fdcNewsItem.src, recordNews.get(recordIndex).fdcNewsItem.sn);
        }
    }

    private void logNewsClick(String newsId, String title, String source, String symbols, String publishDate, String publishTime, String type) {
        // Reformats publishDate from yyyy/MM/dd to yyyyMMdd; a null or unparsable date is sent as
        // "". Symbol codes lose their ".TWN" suffix and are joined again, so "A.TWN,B.TWN" becomes
        // "A,B".
        String analyticsSymbols = "";
        String analyticsDate = "";

        if (publishDate != null) {
            SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            SimpleDateFormat trgFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            try {
                Date date1 = srcFormat.parse(publishDate);
                analyticsDate = date1 != null ? (trgFormat.format(date1)) : publishDate;
            } catch (Exception e) {
                e.printStackTrace();
                analyticsDate = "";
            }
        }

        if (symbols != null) {
            if (!symbols.isEmpty()) {
                String[] symbolItems = symbols.split(",");
                for (int idx = 0; idx < symbolItems.length; idx++) {
                    symbolItems[idx] = symbolItems[idx].replace(".TWN", "");
                }
                String joined = String.join(",", symbolItems);
                analyticsSymbols = joined;
            }
        }

        AnalyticsTracker.trackBrowseRecommendNews(newsId, title, source, analyticsSymbols, analyticsDate, publishTime, type);
    }

    /**
     * Set by the adapter's getItem when each page fragment is created. Until then they are null,
     * and the show methods skip that page silently.
     */
    private OldSmartNewsListFragment.OnNewsDataListener watchListCallback;
    private OldSmartNewsListFragment.OnNewsDataListener foundListCallback;
    private OldSmartNewsListFragment.OnNewsDataListener recordListCallback;
    private SharedPreferences prefs;
    private PagerSlidingTabStrip tabStrip;
    private LinearLayout arrowDownLayout;
    private ImageView arrowDownIcon;
    private NewsActionListener newsListener;

    /**
     * Today as yyyyMMdd, set in initViews.
     */
    private String todayYmd = "";
    private ViewPager viewPager;
    private SmartNewsPagerAdapter adapter;
    /**
     * -1 until initViews restores the saved page; 0, 1 and 2 select the watch, found and record
     * pages.
     */
    private int currentTab = -1;
    private OldSmartNewsListFragment watchListFragment;
    private OldSmartNewsListFragment foundListFragment;
    private OldSmartNewsListFragment recordListFragment;
    /**
     * Shared output buffer passed to whichever page is being updated.
     */
    private ArrayList<SmartNewsData> displayList = new ArrayList<SmartNewsData>();
    /**
     * Row lists for each page; hotNewsList rows match hotNewsData index for index.
     */
    private ArrayList<SmartNewsData> watchNewsList = new ArrayList<SmartNewsData>();
    private ArrayList<SmartNewsData> foundNewsList = new ArrayList<SmartNewsData>();
    private ArrayList<SmartNewsData> hotNewsList = new ArrayList<SmartNewsData>();
    private ArrayList<SmartNewsData> recordNewsList = new ArrayList<SmartNewsData>();
    /**
     * Null until the first news list arrives.
     */
    private List<FDCNewsItem> fetchedNews;
    private String hotSymbolId = "";
    private ArrayList<StockItem> foundSymbols = new ArrayList<StockItem>();
    /**
     * Parsed items behind the rows; found is capped at 3, watch at 30, and record holds at most 30
     * after a save.
     */
    private ArrayList<NewFDCNewsData> foundNews = new ArrayList<NewFDCNewsData>();
    private ArrayList<NewFDCNewsData> watchNews = new ArrayList<NewFDCNewsData>();
    private ArrayList<NewFDCNewsData> hotNewsData = new ArrayList<NewFDCNewsData>();
    private ArrayList<NewFDCNewsData> recordNews = new ArrayList<NewFDCNewsData>();
    private List<FDCNewsItem> recordNewsItems;
    /**
     * Current position in each content chain; -1 means no chain is running for that page.
     */
    private int foundIndex = -1;
    private int watchIndex = -1;
    private int hotIndex = -1;
    private int recordIndex = -1;
    /**
     * Keys are symbol ids without ".TWN"; a value may be a null quote, and then the symbol is left
     * out of rows.
     */
    private HashMap<String, SymbolQuote> symbolCache = null;
    /**
     * Saved stocks not already watched, used only to exclude hot items.
     */
    private List<AddStockManageData> addedStocks = new ArrayList<AddStockManageData>();

    private Menu optionsMenu;

    /**
     * Fixed three pages. getItem reuses the stored fragment when it exists, and each call also
     * records that fragment's data listener for the show methods.
     */
    class SmartNewsPagerAdapter extends FragmentPagerAdapter
    {
        public SmartNewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getActivity().getString(R.string.mbkapp_string_view_smart_news_category_news);
            } else if (1 == position) {
                return getActivity().getString(R.string.mbkapp_string_view_smart_news_category_found);
            } else if (2 == position) {
                return getActivity().getString(R.string.mbkapp_string_view_smart_news_category_record);
            }
            // Fallback title for any position outside 0-2.
            return "？";
        }

        @Override
        public Fragment getItem(int index) {
            if (index == 0) {
                Fragment fragment = watchListFragment;
                if (fragment == null) {
                    fragment = OldSmartNewsListFragment.newInstance(1);
                    watchListFragment = (OldSmartNewsListFragment) fragment;
                }
                watchListCallback = watchListFragment.getDataListener();
                return fragment;
            } else if (1 == index) {
                Fragment fragment = foundListFragment;
                if (fragment == null) {
                    fragment = OldSmartNewsListFragment.newInstance(2);
                    foundListFragment = (OldSmartNewsListFragment) fragment;
                }
                foundListCallback = foundListFragment.getDataListener();
                return fragment;
            } else if (2 == index) {
                Fragment fragment = recordListFragment;
                if (fragment == null) {
                    fragment = OldSmartNewsListFragment.newInstance(3);
                    recordListFragment = (OldSmartNewsListFragment) fragment;
                }
                recordListCallback = recordListFragment.getDataListener();
                return fragment;
            }
            return null;
        }
    }
}
