/*
 * Builds a three-tab news screen (news, discover, browse history) from three kinds of
 * quote-service replies, and records taps into a browse history saved in SharedPreferences.
 * onNewsListUpdate sorts the raw news list, picks portfolio items and top-ranked items, and asks
 * for their content in pages; onStockNewsContent fills those items in and uses two pending
 * counters to detect the last reply of a batch. onHotNewsList converts hot news directly. Each
 * batch ends in refreshNewsLists and refreshRecordList, which rebuild the three display lists and
 * push them through the listeners the pager adapter takes from each child fragment. initViews must
 * run first, because it sets browseDate, prefs and the symbol groups that every later step reads.
 */
package wellaBex.activity.Main.News;

import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dataset.HotNewsList;
import app.log.DebugLog;
import app.quote2.StockItem;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import httpRequester.FDC.item.FDCNewsItem;
import httpRequester.FDC.item.StockNewsContentItem;
import httpRequester.moneyLink.item.HotNewsItem;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.object.symbolGroupFile.SymbolGroupRepository;
import regions.RegionLookup;
import request.SymbolListPacket;
import app.AppSettings;
import app.PortfolioSymbolGroup;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

/**
 * Acts as the NewsActionListener for its child list fragments: they call back here for refresh,
 * paging, clicks and redisplay, and the quote-service reply methods arrive through the same
 * interface.
 */
public class SmartNewsFragment extends MBkUIFragment implements SmartNewsListFragment.NewsActionListener {
	private SharedPreferences 		prefs = null;

	/**
	 * Portfolio symbols, unique by symbol id, loaded once in initViews; each keeps the group label
	 * of its first page, used to filter news and to label portfolio rows.
	 */
	private ArrayList<SymbolNewsItem> symbolGroups = new ArrayList<>();
	/**
	 * Managed-stock entries loaded once in initViews; toHotNewsData drops hot news that mentions
	 * any of these ids.
	 */
	private ArrayList<AddStockManageData> stockManageList = new ArrayList<>();

	/**
	 * Kept sorted by descending serial number after onNewsListUpdate; both the portfolio pick and
	 * the top-rank pick walk it in that order.
	 */
	private ArrayList<FDCNewsItem>	fdcNewsList = new ArrayList<>(); // 快訊資料
	private ArrayList<NewFDCNewsData>	portfolioNews = new ArrayList<>(); // 自選股快訊
	private ArrayList<NewFDCNewsData>	hotNews = new ArrayList<>(); // 熱門快訊
	private ArrayList<NewFDCNewsData>	topRankNews = new ArrayList<>(); // 排行榜快訊
	private ArrayList<NewFDCNewsData>	browseHistory = new ArrayList<>(); // 瀏覽紀錄

	private ArrayList<SmartNewsData> portfolioNewsData = new ArrayList<>(); // 自選股快訊列表
	private ArrayList<SmartNewsData> hotNewsData = new ArrayList<>(); // 熱門快訊列表
	private ArrayList<SmartNewsData> historyNewsData = new ArrayList<>(); // 瀏覽紀錄列表
	private ArrayList<SmartNewsData> newsListData = new ArrayList<>(); // 快訊 Tab 列表
	private ArrayList<SmartNewsData> foundListData = new ArrayList<>(); // 發現列表
	private ArrayList<SmartNewsData> recordListData = new ArrayList<>(); // 瀏覽紀錄 Tab 列表

	/**
	 * Quotes keyed by symbol id with the ".TWN" suffix removed; every key was registered with
	 * requestQueue and is unregistered in releaseStockInfo, and a null quote is cached too, so a
	 * failed lookup is not retried until the cache is cleared.
	 */
	private final HashMap<String, SymbolQuote>   stockInfoCache   = new HashMap<>(); // 個股資訊

	/**
	 * Pager position 0, 1 or 2; replaced in initViews by the saved index and updated on every page
	 * change.
	 */
	private int currentTab = 1; // 預設為「發現」Tab

	private enum NewsType { //瀏覽快訊的類型
		PortfolioNews,	// 自選股快訊
		MarketFocusNews, // 關注市場
		HotNews,  // 熱門快訊
		HistoryNews, // 瀏覽紀錄
	}

	/**
	 * Set once in initViews from the device clock and locale; it stamps new history entries,
	 * filters restored history to today only, and is sent with every content request.
	 */
	private String browseDate = ""; // YYYYMMDD

	// 快訊分頁
	private boolean loadingMore = false; // 防止重複加載
	private int loadedCount = 0; // 已經加載的數量
	/**
	 * Both counters use -1 for no batch in flight; a positive value counts outstanding content
	 * replies, and reaching 0 triggers one UI refresh before being reset to -1.
	 */
	private int pendingPortfolioCount = -1;  // 記錄還未回傳內容的自選股快訊數量
	private int pendingTopRankCount = -1; // 記錄還未回傳內容的排行榜快訊數量

	// callback
	private SmartNewsCallback callback;

	// view binding
    private ViewPager 					viewPager;  			// Tab 容器
	private PagerSlidingTabStrip 		tabStrip;  // Tab Layout
	private LinearLayout 				arrowLayout; // 向下箭頭容器
	private ImageView 					arrowImage; // 向下箭頭
	private NewsPagerAdapter 			pagerAdapter; // Tab 適配器

	private SmartNewsListFragment newsListFragment; // 快訊列表
	private SmartNewsListFragment foundListFragment; // 發現列表
	private SmartNewsListFragment recordListFragment; // 瀏覽紀錄列表

	private SmartNewsListFragment.NewsDataListener newsListener; // 快訊資料監聽器
	private SmartNewsListFragment.NewsDataListener foundListener; // 發現資料監聽器
	private SmartNewsListFragment.NewsDataListener recordListener; // 瀏覽紀錄資料監聽器

	// Tab 切換監聽器
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageScrollStateChanged(int state) {}
		// Any tab change persists the index and sends onLoadFailed to all three list listeners,
		// not only to the tab being left.
		@Override
		public void onPageSelected(int position) {
			/* Tab 切換監聽器 */
			currentTab = position;
			// Read back in initViews so the pager reopens on this tab.
			AppSettings.getInstance2(getContext()).setSelectedIndex(currentTab); // 記住當前 Tab

			if (newsListener != null) newsListener.onLoadFailed();
			if (foundListener != null) foundListener.onLoadFailed();
			if (recordListener != null) recordListener.onLoadFailed();
		}
	};
	/**
	 * Returns quietly when the inherited service is not available; otherwise cancels all three
	 * request groups that this fragment starts.
	 */
	private void cancelRequests() {
		if (brokerQuoteService == null) return;
		brokerQuoteService.cancelPortfolioRequests();
		brokerQuoteService.cancelHotRequests();
		brokerQuoteService.cancelTopRankRequests();
	}

	/**
	 * Used to block recording or opening items whose content reply has not arrived yet; a missing
	 * serial number, display time or headline makes the item invalid.
	 */
	private boolean isValidNews(NewFDCNewsData newItem) { // 驗證快訊資料是否完整
		String sn = newItem.fdcNewsItem.sn;
		if (sn == null || sn.isEmpty()) return false;
		// The two content fields are read without null checks, so they must be non-null strings;
		// an empty string counts as not loaded.
		if (newItem.stockNewsContentItem.sDisplayTime.isEmpty()) return false;
		if (newItem.stockNewsContentItem.sHeadline.isEmpty()) return false;
		return true;
	}
	/**
	 * Converts one news item into a list row: detail.symbol holds the serial number (which
	 * compareSmartNewsBySn parses), detail.id the source label, and up to three related stocks
	 * that have a quote name are attached.
	 */
	private SmartNewsData toSmartNewsData(NewsType type, NewFDCNewsData item) {
		SmartNewsData data = new SmartNewsData();
		data.type = SmartNewsData.Type.NewsData;
		// The serial number goes into detail.symbol, so every row built here must carry a numeric
		// sn before its list is sorted.
		data.detail.symbol = item.fdcNewsItem.sn;
		data.detail.id = getSourceName(item.fdcNewsItem.getSrc());
		if (type == NewsType.PortfolioNews) {
			data.detail.headline = findSymbolGroupName(item.fdcNewsItem.getSymbol());
		}
		// detail.date takes the headline and detail.source the display time; readers of
		// SmartNewsData rely on this exact mapping.
		data.detail.date = item.stockNewsContentItem.sHeadline;
		data.detail.source = item.stockNewsContentItem.sDisplayTime;
		// Hot news keeps its codes on the raw item, while other types take them from the fetched
		// content; both are comma-separated lists.
		String symbols = type == NewsType.HotNews ? item.fdcNewsItem.strStockCode : item.stockNewsContentItem.sStockCode;
		data.detail.symbolName = symbols;
		if (symbols.isEmpty()) return data;
		String[] symbolArray = symbols.split(",");
		for (String symbol : symbolArray) {
		    // The cap is checked before each symbol, so at most three entries are attached;
		    // symbols dropped for lacking a quote do not count toward it.
		    if (data.detail.items.size() >= 3) break; // 只取前三個
			SymbolEntry entry = new SymbolEntry();
			// Stripping the suffix makes cache keys and registrations use the bare id, matching
			// what releaseStockInfo unregisters.
			symbol = symbol.replace(".TWN", "");
			entry.symbolId = symbol;
			entry.region = RegionLookup.getRegion((byte) 16, symbol);
			// A cache hit skips both registration and lookup, so each symbol is registered with
			// requestQueue once per cache lifetime.
			if (stockInfoCache.containsKey(symbol)) {
				entry.quote = stockInfoCache.get(symbol);
			} else {
				// Registration comes before getData, and the result may be null if the quote is
				// not yet available; that null is cached as well.
				requestQueue.regSymbol((byte)16, symbol);
				SymbolQuote info = requestQueue.getData((byte)16, symbol);
				entry.quote = info;
				stockInfoCache.put(symbol, info);
			}
			// 只加入有個股資訊的股票
			if (entry.quote != null) {
				// Only entries whose quote returns a non-null text for this field are shown;
				// others are left out of the row without error.
				String name = entry.quote.getText(47);
				if (name != null) {
					data.detail.items.add(entry);
				}
			}
		}
		return data;
	}
	
	/**
	 * Converts up to 30 hot news items that do not mention any portfolio or managed stock; an
	 * excluded item does not count toward the 30, so scanning continues past it.
	 */
	private ArrayList<NewFDCNewsData> toHotNewsData(ArrayList<HotNewsItem> items) {
		if (items == null) return new ArrayList<>();
		ArrayList<NewFDCNewsData> fdcNewsList = new ArrayList<>();
		for (HotNewsItem item : items) {
			// The limit is checked before adding, so the result never holds more than 30 items.
			if (fdcNewsList.size() >= 30) break; // 最多取30項
			String symbol = item.strStockCode;
			boolean isInSymbolGroups = false;
			for (SymbolNewsItem portfolio : symbolGroups) {
				// A containment test on the code string, so an item listing several codes is
				// excluded when any one of them belongs to a portfolio group.
				if (symbol.contains(portfolio.symbol.getSymbolId())) {
					isInSymbolGroups = true;
					break;
				}
			}
			boolean isInStockManageList = false;
			for (AddStockManageData stockManage : stockManageList) {
				if (symbol.contains(stockManage.getSymbolId())) {
					isInStockManageList = true;
					break;
				}
			}

			if (isInSymbolGroups || isInStockManageList) continue;

			NewFDCNewsData news = new NewFDCNewsData();
			// strData must hold at least eight characters in yyyyMMdd order, otherwise substring
			// throws; the date becomes yyyy/MM/dd.
			news.fdcNewsItem.date = item.strData.substring(0, 4) + "/" + item.strData.substring(4, 6) + "/" + item.strData.substring(6, 8);
			news.fdcNewsItem.sn = item.strId;
			news.fdcNewsItem.src = item.strSrc;
			news.fdcNewsItem.title = item.strTitle;
			news.fdcNewsItem.ymd = item.strData;
			news.fdcNewsItem.strTime = item.strTime;
			news.fdcNewsItem.strStockCode = item.strStockCode;

			news.stockNewsContentItem.sHeadline = item.strTitle;
			// Display time is "MM/dd " followed by strTime as received, so no content request is
			// needed for hot items to pass isValidNews.
			news.stockNewsContentItem.sDisplayTime = item.strData.substring(4, 6) + "/" + item.strData.substring(6, 8) + " " + item.strTime;
			news.stockNewsContentItem.sStockCode = item.strStockCode;

			fdcNewsList.add(news);
		}

		return fdcNewsList;
	}

	/**
	 * Keeps raw news items whose symbol exactly equals a portfolio symbol id, in the input order
	 * (already sorted newest first), de-duplicated by serial number and capped at 30.
	 */
	private ArrayList<NewFDCNewsData> toPortfolioNewsData(ArrayList<FDCNewsItem> portfolioList) {
		ArrayList<NewFDCNewsData> fdcNewsList = new ArrayList<>();
		for (FDCNewsItem item : portfolioList) {  // 用正向循环才能保持顺序
			if (fdcNewsList.size() >= 30) break; // 最多取30項
			for (SymbolNewsItem portfolio : symbolGroups) {
				// The inner break ensures a news item is added at most once even when several
				// groups would match.
				if (item.symbol.equals(portfolio.symbol.getSymbolId())) {
					NewFDCNewsData news = new NewFDCNewsData();
					news.fdcNewsItem = item;
					if (isNotDuplicate(news, fdcNewsList)) {
						fdcNewsList.add(news);
					}
					break;
				}
			}
		}

		return fdcNewsList;
	}

	/**
	 * For a yyyyMMddHHmmss string of 14 characters, month_day is characters 4 to 8 with "/" after
	 * the second, and hour_minute is characters 8 to 12 with ":" after the second, giving "MM/dd
	 * HH:mm". Inputs of 12 characters or fewer yield an empty string.
	 */
	private String formatTime(String data) {  // 日期格式化，从yyyyMMddhhmmss至MM/dd hh:mm
		if (data.length() > 12) {
			// The end index is measured back from the length, so only a 14-character input gives
			// exactly MMdd here.
			String month_day = data.substring(4, data.length() - 6);
			month_day = (new StringBuilder(month_day).insert(2, "/")).toString();
			String hour_minute= data.substring(8, data.length() -2);
			hour_minute = (new StringBuilder(hour_minute).insert(2, ":")).toString();
			return month_day + " " + hour_minute;
		}
		return "";
	}

	// 瀏覽紀錄 readFile
	private ArrayList<NewFDCNewsData> loadBrowseHistory() {
		// An empty stored value makes Gson return null, which is handled just below as an empty
		// history.
		String historyList = prefs.getString("SmartNewsBrowseHistory", "");
		Type queryType = new TypeToken<ArrayList<NewFDCNewsData>>() {
		}.getType();

		ArrayList<NewFDCNewsData> list = new Gson().fromJson(historyList, queryType);
		if (list == null) return new ArrayList<>();
		ArrayList<NewFDCNewsData> result = new ArrayList<>();
		for (NewFDCNewsData item : list) {
			// Entries saved on earlier days are dropped from memory but stay in the stored JSON
			// until recordBrowse writes the list again.
			if (item.strBrowseDate.equals(browseDate)) { // 只回復當天瀏覽記錄
				result.add(item);
			}
		}
		return result;
	} 

	/**
	 * Looks up the ranking category by keyword, then reads the first listed category to get the
	 * ranked stocks; when either lookup returns null the method stops and topRankNews stays as it
	 * was.
	 */
	private void loadTopRankNews() {
    	SymbolListPacket symbolListPacket = requestQueue.getSymbolCategoryByKeyword((byte) 16, "Systex_TopRank_Hot");
		if (symbolListPacket == null) return;
		ArrayList<SymbolObj> topRankSymbolListPacket = symbolListPacket.symbols;
		// Assumes the first packet has at least one symbol; an empty list would throw here.
		SymbolListPacket rankedPacket = requestQueue.getSymbolCategoryByKeyword(topRankSymbolListPacket.get(0).getServiceId(), topRankSymbolListPacket.get(0).getSymbolId());
		if (rankedPacket == null) return;
		processTopRank(rankedPacket);
	}

	/**
	 * Also called directly by onSymbolListPacket, so both synchronous and delivered packets feed
	 * the same path.
	 */
	private void processTopRank(SymbolListPacket topRankSymbolListPacket) {
		ArrayList<StockItem> topRankStockList = new ArrayList<>();
		for (SymbolObj symbolObj : topRankSymbolListPacket.symbols) {
			topRankStockList.add(new StockItem(symbolObj.getServiceId(), symbolObj.getSymbolId(), symbolObj.getSymbolName()));
		}

		// fdcNewsList is sorted newest first before this runs from onNewsListUpdate, so the picks
		// are the newest three news items for ranked stocks.
		for (FDCNewsItem item : fdcNewsList) { // 快訊列表
			if (topRankNews.size() >= 3) break; // 最多取3項
			for (StockItem stock : topRankStockList) { // 排行榜
				// Stops at the first matching ranked stock; duplicates by serial number are
				// refused, and topRankNews is not cleared here, so repeated calls add to earlier
				// picks.
				if (item.symbol.equals(stock.symbolId)) { // 找到相同的股票才加入
					NewFDCNewsData news = new NewFDCNewsData();
					news.fdcNewsItem = item;
					if (isNotDuplicate(news, topRankNews)) {
						topRankNews.add(news);
					}
					break;
				}
			}
		}

		// The counter is set before any request goes out, so onStockNewsContent can count the
		// replies down to the final one.
		pendingTopRankCount = topRankNews.size();
		for (NewFDCNewsData news : topRankNews) {
			requestNewsContent(news.fdcNewsItem.src, news.fdcNewsItem.sn);
		}
	}

	/**
	 * Walks five custom pages; a symbol appearing on several pages keeps the label of the first
	 * page on which it appears.
	 */
	private ArrayList<SymbolNewsItem> loadSymbolGroups() {
		SymbolGroupRepository symbolGroupFile = (PortfolioSymbolGroup) AppSettings.getInstance2(getActivity()).getSymbolGroupFile();
		ArrayList<SymbolNewsItem> symbolGroup = new ArrayList<>();

		for( int page=0; page<5; page++ ) { // 自選股的頁數
			ArrayList<SymbolObj> nowPageSymbol = symbolGroupFile.getCustomSymbols( page ); // 抓取該頁數的symbol，參數為page(0,1,2,3,4)
			String nowPageName = symbolGroupFile.getCustomGroupName(page); // 抓取該頁數的label
			for (SymbolObj symbol : nowPageSymbol) {
				SymbolNewsItem symbolNewsItem = new SymbolNewsItem(); // 建立一個新的 SymbolNewsItem 對象
				symbolNewsItem.label = nowPageName; // 設定 label
				symbolNewsItem.symbol = symbol; // 設定 symbol
				// Linear scan per symbol, so the cost grows with the square of the total symbol
				// count.
				if (isSymbolNotInGroups(symbolGroup, symbol.getSymbolId())) { // 如果沒有重複的 symbol，則加入 symbolGroup
					symbolGroup.add(symbolNewsItem);
				}
			}
        }

		return symbolGroup;
	}

	/**
	 * Returns the label of the first group holding the id, or an empty string when the id is null
	 * or unknown.
	 */
	private String findSymbolGroupName (String symbolId) {
		if (symbolId == null) return "";
		for (int i = 0; i < symbolGroups.size(); i++) {
			if (symbolId.equals(symbolGroups.get(i).symbol.getSymbolId())) {
				return symbolGroups.get(i).label;
			}
		}
		return "";
	}

	/**
	 * Maps three fixed source codes to string resources; any other code gives an empty label.
	 * requireActivity throws if the fragment is detached.
	 */
	private String getSourceName(String src) {
		if ("001".equals(src)) return requireActivity().getString(R.string.mbkapp_string_view_smart_news_src_001);
		if ("002".equals(src)) return requireActivity().getString(R.string.mbkapp_string_view_smart_news_src_002);
		if ("030".equals(src)) return requireActivity().getString(R.string.mbkapp_string_view_smart_news_src_030);
		return "";
	}

	/**
	 * Copies the list, so later edits to the managed-stock file do not change this fragment's
	 * snapshot.
	 */
	private ArrayList<AddStockManageData> loadStockManageList() {
		return new ArrayList<>(AppSettings.getInstance2(getActivity()).getStockManageFile().getStockList());
	}

	/**
	 * Compares serial numbers with equals on the current item, so its sn must be non-null; an
	 * empty list always accepts.
	 */
	private boolean isNotDuplicate(NewFDCNewsData current, ArrayList<NewFDCNewsData> list) {
		if (list.isEmpty()) {
			return true;
		}
		 // 遍歷現有列表，確保現有新聞的 sn 不與當前新聞相同
		for (NewFDCNewsData data : list) {
			if (current.fdcNewsItem.sn.equals(data.fdcNewsItem.sn)) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Returns false when any group entry already has this symbol id.
	 */
	private boolean isSymbolNotInGroups(ArrayList<SymbolNewsItem> symbolGroup, String symbolId) { 
		if (symbolGroup.isEmpty()) {
			return true;
		}
		for ( int i = 0; i < symbolGroup.size(); i++) {
			if (symbolId.equals(symbolGroup.get(i).symbol.getSymbolId())) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Rebuilds historyNewsData from today's stored entries, mapping each stored type string to the
	 * row type; entries with any other string are skipped, then the record tab is refreshed.
	 */
	private void restoreBrowseHistory() {
		browseHistory = loadBrowseHistory();
		for (NewFDCNewsData item : browseHistory) {  // O(N) - 從頭讀到尾
			NewsType type;
			// strNewsType must be non-null, since a switch on a null String throws.
			switch (item.strNewsType) {
				case "PortfolioNews": type = NewsType.PortfolioNews; break;
				case "MarketFocusNews": type = NewsType.MarketFocusNews; break;
				case "HotNews": type = NewsType.HotNews; break;
				case "History": historyNewsData.add(toSmartNewsData(NewsType.HistoryNews, item)); continue;
				default: continue;
			}
			historyNewsData.add(toSmartNewsData(type, item));
		}
		refreshRecordList();
	}
	// local 排序, 將最新的快訊放在最前面
	private static int compareFdcNewsBySn(FDCNewsItem a, FDCNewsItem b) {
		// Larger serial numbers sort first; for sn values 105 and 98 with a = 105, the result is
		// 98 - 105 = -7, so a stays ahead. A non-numeric sn throws NumberFormatException.
		return Integer.parseInt(b.sn) - Integer.parseInt(a.sn);
	}
	// local 排序, 將最新的快訊放在最前面
	private static int compareSmartNewsBySn(SmartNewsData a, SmartNewsData b) {
		// Same ordering as above, but on the serial number stored in detail.symbol by
		// toSmartNewsData.
		int snA = Integer.parseInt(a.detail.symbol);
		int snB = Integer.parseInt(b.detail.symbol);
		return snB - snA;
	}

	/*##############################################################################################*/
    /*#######################################~View綁定~###############################################*/
	/*##############################################################################################*/

	@SensorsDataInstrumented
	private void onArrowClick(View v) { // 此處要注意, 點擊事件要註冊監聽事件才會呼叫到
		// The click reaches the host only when setCallback was called; analytics tracking runs
		// either way.
		if (callback != null) {
			callback.onArrowClick();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * Implemented by the host: onNewsClick receives the list the tapped item belongs to, its index
	 * there, and a tab label; onArrowClick relays the arrow tap.
	 */
	public interface SmartNewsCallback {
		void onNewsClick(ArrayList<NewFDCNewsData> list, int position, String action);
		void onArrowClick();
	}

	/*##############################################################################################*/
	/*###################################~request-function~###########################################*/
	/*##############################################################################################*/
	private void requestHotNews() { // 熱門快訊
		if (brokerQuoteService == null) return;
		// An empty date string is passed to the service.
		String date = "";
		brokerQuoteService.requestHotNews(getActivity(), date);
	}

	private void requestPortfolioSymbols() {
		if (brokerQuoteService == null) return;
        // The dev-mode flag from app settings is passed with the request.
        brokerQuoteService.requestPortfolioSymbols(AppSettings.getInstance2(getContext()).isDevMode());
    }
    private void requestNewsContent(String src, String sn) { // 快訊內容
		if (brokerQuoteService == null) return;
        // Every content request carries today's browseDate alongside source and serial number;
        // replies arrive in onStockNewsContent or onRequestNewStocksNewContentError.
        brokerQuoteService.requestNewsContent(getActivity(), browseDate, src, sn);
    }

	/*##############################################################################################*/
    /*######################################~瀏覽紀錄~###############################################*/
    /*##############################################################################################*/
	//Record Browse History
	// 1. 將當前快訊加入瀏覽紀錄
	// 2. 檢查是否已存在於瀏覽紀錄中
	// 3. 如果不存在，則添加到瀏覽紀錄中
	// 4. 瀏覽紀錄最多保存 30 條
	// 5. 保存瀏覽紀錄到 SharedPreferences
	
	private void recordBrowse(NewsType type, NewFDCNewsData newItem, SmartNewsData smartNewsData) {
		// The duplicate check runs first, so an already-recorded article is ignored even if it is
		// now complete; isNotDuplicate needs a non-null sn on newItem.
		if (!isNotDuplicate(newItem, browseHistory)) return;
		if (!isValidNews(newItem)) return;

		if (type == NewsType.PortfolioNews) {
			newItem.strNewsType = "PortfolioNews";
		} else if (type == NewsType.MarketFocusNews) {
			newItem.strNewsType = "MarketFocusNews";
		} else if (type == NewsType.HotNews) {
			newItem.strNewsType = "HotNews";
		} else if (type == NewsType.HistoryNews) {
			newItem.strNewsType = "HistoryNews";
		}
		// The date stamp is what loadBrowseHistory filters on, so entries only come back on the
		// same calendar day.
		newItem.strBrowseDate = browseDate;

		// 新瀏覽資料放到第一位
		browseHistory.add(0, newItem);

		// 如果瀏覽紀錄超過 30，則從後面刪除最舊的資料
		if (browseHistory.size() > 30) {
			// Only one entry is removed because each call adds exactly one, keeping the list at
			// most 30.
			browseHistory.remove(browseHistory.size() - 1);
		}
		// 同步更新瀏覽紀錄列表
		historyNewsData.add(0, smartNewsData);
		// 如果瀏覽紀錄超過 30
		if (historyNewsData.size() > 30) {
			historyNewsData.remove(historyNewsData.size() - 1);
		}
		// The record tab is refreshed before saving, so the UI updates even if writing the
		// preferences is slow; apply writes asynchronously.
		refreshRecordList();
		// 資料回存磁碟
		String historyJson = new Gson().toJson(browseHistory);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SmartNewsBrowseHistory", historyJson);
		editor.apply();
	}

	/**
	 * Unregisters every symbol that toSmartNewsData registered, then empties the cache so the next
	 * rows register again.
	 */
	private void releaseStockInfo() {
		if (stockInfoCache.isEmpty()) return;
		// 遍歷 stockInfoCache 對象, 將所有股票資訊釋放
		for (Map.Entry<String, SymbolQuote> entry : stockInfoCache.entrySet()) {
			String key = entry.getKey(); // SymbolId
			requestQueue.unRegSymbol((byte)16, key);
		}
		stockInfoCache.clear();
	}
	
	/**
	 * Rebuilds the record tab: with no history, a NoData row with the no-record text followed by
	 * hot news; with one to five entries, the entries, an enabled NoData row and hot news; above
	 * five, only the entries.
	 */
	private void refreshRecordList() {
		recordListData = new ArrayList<>();
		SmartNewsData leftData = null;
		if (historyNewsData.isEmpty()) { 
			leftData = new SmartNewsData();
			leftData.type = SmartNewsData.Type.NoData;
			leftData.flag.text = getResources().getString(R.string.mbkapp_string_view_smart_news_list_no_record);
			recordListData.add(leftData);
			recordListData.addAll(hotNewsData);
		} else {
			// The same five-item threshold is used by onTopItemClick to decide whether hot news
			// follows history in the click list.
			if (historyNewsData.size() > 5) {
				recordListData.addAll(historyNewsData);
			} else {
				recordListData.addAll(historyNewsData);
				leftData = new SmartNewsData();
				leftData.type = SmartNewsData.Type.NoData;
				leftData.flag.enabled = true;
				recordListData.add(leftData);
				recordListData.addAll(hotNewsData);
            }
		}
		if (recordListener != null) recordListener.onDataLoaded(recordListData);
	}
	/*##############################################################################################*/
	/*###################################~callback-function~##########################################*/
	/*##############################################################################################*/
	private void refreshNewsLists(NewsType type) {
		// Rebuilds the news tab, then the discover tab, then the record tab, in that order, from
		// the current converted lists.
		newsListData = new ArrayList<>();
		// A single Loading row is shown until either portfolio rows or hot rows exist.
		if (portfolioNewsData.isEmpty() && hotNewsData.isEmpty()) {
			SmartNewsData loadingData = new SmartNewsData();
			loadingData.type = SmartNewsData.Type.Loading;
			newsListData.add(loadingData);
		} else {
			SmartNewsData leftData = null;
			if (portfolioNewsData.isEmpty()) { 
				// Raw portfolio picks exist but none has been converted yet, so the tab keeps a
				// Loading row instead of the no-news row.
				if (!portfolioNews.isEmpty()) { // 自選股快訊仍在載入中
					leftData = new SmartNewsData();
					leftData.type = SmartNewsData.Type.Loading;
					newsListData.add(leftData);
				} else {
					leftData = new SmartNewsData();
					leftData.type = SmartNewsData.Type.NoData;
					leftData.flag.text = getResources().getString(R.string.mbkapp_string_view_smart_news_list_no_news);
					newsListData.add(leftData);
					newsListData.addAll(hotNewsData);
				}
			} else {
				// With one to five portfolio rows, an enabled NoData row separates them from the
				// appended hot rows; onTopItemClick's index arithmetic depends on that single
				// extra row.
				if (portfolioNewsData.size() > 5) {
					newsListData.addAll(portfolioNewsData);
				} else {
					newsListData.addAll(portfolioNewsData);
					leftData = new SmartNewsData();
					leftData.type = SmartNewsData.Type.NoData;
					leftData.flag.enabled = true;
					newsListData.add(leftData);
					newsListData.addAll(hotNewsData);
				}
			}
		}
		// Only portfolio and hot updates push the news tab; a MarketFocusNews refresh rebuilds it
		// but leaves the listener untouched.
		if (type.equals(NewsType.PortfolioNews) || type.equals(NewsType.HotNews)) {
			if (newsListener != null) newsListener.onDataLoaded(newsListData);
		}

		foundListData = new ArrayList<>();
		// The discover tab stays in Loading until three top-rank items are picked, even if fewer
		// ranked matches exist.
		if (topRankNews.size() < 3) { 
			SmartNewsData loadingData = new SmartNewsData();
			loadingData.type = SmartNewsData.Type.Loading;
			foundListData.add(loadingData);
		} else {
			// A local row shadows the hotNewsData field here, which is why the field is reached
			// through this.hotNewsData below.
			SmartNewsData hotNewsData = new SmartNewsData();
			hotNewsData.type = SmartNewsData.Type.HotData;
			hotNewsData.newsList.newsItems.addAll(topRankNews);
			foundListData.add(hotNewsData);
			foundListData.addAll(this.hotNewsData);
		}
		if (foundListener != null) foundListener.onDataLoaded(foundListData);
		
		// The record tab is rebuilt on every call because its trailing hot rows depend on
		// hotNewsData.
		refreshRecordList();
	}
	/*##############################################################################################*/
	/*######################################~SmartNewsListFragment~###################################*/
	/*##############################################################################################*/
	@Override
	public void setDisplayType(int displayType) {
		// Display types 1, 2 and 3 replay the cached news, discover and record lists; any other
		// value does nothing.
		if (displayType == 1) {
			if (newsListener == null) return;
			newsListener.onDataLoaded(newsListData);
		} else if (displayType == 2) {
			if (foundListener == null) return;
			foundListener.onDataLoaded(foundListData);
		} else if (displayType == 3) {
			if (recordListener == null) return;
			recordListener.onDataLoaded(recordListData);
		}
	}

	@Override
	public void onRefresh(int displayType) {
		// Requests are cancelled before clearing, so late replies meet -1 counters and empty lists
		// instead of stale state.
		cancelRequests();

		// 重置分頁狀態
		loadedCount = 0;
		pendingPortfolioCount = -1;
		pendingTopRankCount = -1;

		// 清空所有列表資料
		fdcNewsList.clear();
		portfolioNews.clear();
		hotNews.clear();
		topRankNews.clear();
		browseHistory.clear(); // 清空, 之後會重新讀取
		portfolioNewsData.clear();
		hotNewsData.clear();
		historyNewsData.clear();
		newsListData.clear();
		foundListData.clear();
		recordListData.clear();

		// 先刷新 UI 為空狀態 (Loading、NoData)
		refreshNewsLists(NewsType.MarketFocusNews);
		// 重新請求快訊資料並讀取瀏覽紀錄
		requestHotNews();
		// Portfolio symbols are requested after hot news; either reply may arrive first, and
		// refreshNewsLists handles both orders.
		requestPortfolioSymbols();
		// History is reloaded from storage, which also pushes the record tab.
		restoreBrowseHistory();
	}

	@Override
	public void onLoadMore(int displayType) {
		// 新聞分頁
		if (displayType == 1) { // 自選股列表
			// Example: with 25 portfolio items, calls load 10 to 20, then 5 to reach 25, after
			// which this check returns early.
			if (portfolioNews.size() <= loadedCount) return;
			if (loadingMore) return;
			loadingMore = true;
			// Takes at most ten of the items not yet requested.
			int loadNum = Math.min(10, portfolioNews.size() - loadedCount);
			// Adds to a batch already in flight rather than replacing it, so replies from both
			// batches count toward one final refresh.
			if (pendingPortfolioCount == -1) {
				pendingPortfolioCount = loadNum;
			} else {
				pendingPortfolioCount += loadNum;
			}
			for (int i = loadedCount; i < loadedCount + loadNum; i++) {
				requestNewsContent(portfolioNews.get(i).fdcNewsItem.src, portfolioNews.get(i).fdcNewsItem.sn);
			}
			loadedCount += loadNum;
		}
	}

	@Override
	public void onNewsListUpdate(List<FDCNewsItem> fdcNews) {
		// Replaces the raw list wholesale; an empty update leaves everything else as it was.
		fdcNewsList.clear();
		fdcNewsList.addAll(fdcNews);
		if (fdcNewsList.isEmpty()) return;
		// Sorting newest first must happen before loadTopRankNews and toPortfolioNewsData, which
		// both keep the first matches they find.
		Collections.sort(fdcNewsList, (a, b) -> compareFdcNewsBySn(a, b));
		// Top-rank content requests go out before portfolio ones, and onStockNewsContent checks
		// the top-rank counter first.
		loadTopRankNews();

		// 取得自選股列表
		portfolioNews = toPortfolioNewsData(fdcNewsList);

		// 先載入第一頁資料
		loadingMore = true;
		// The first page requests at most ten items; an empty portfolio gives 0, so no refresh is
		// triggered from here and loadingMore stays true.
		int loadNum = Math.min(10, portfolioNews.size());
		pendingPortfolioCount = loadNum;
		// Adds to loadedCount rather than setting it, so it reaches ten only when onRefresh has
		// reset it to 0 beforehand.
		loadedCount += loadNum;
		for (int i = 0; i < loadNum; i++) {
			requestNewsContent(portfolioNews.get(i).fdcNewsItem.src, portfolioNews.get(i).fdcNewsItem.sn);
		}
	}
	@Override
	public void onHotNewsList(HotNewsList list) {
		// Each call replaces hotNews but appends to hotNewsData, so without onRefresh in between
		// the rows accumulate.
		hotNews = toHotNewsData(list.items);
		for (NewFDCNewsData data : hotNews) {
			hotNewsData.add(toSmartNewsData(NewsType.HotNews, data));
		}
		refreshNewsLists(NewsType.HotNews);
	}
	@Override
	public void onSymbolListPacket(SymbolListPacket packet) {
		// Delivered ranked packets go straight to the same matching step as the synchronous
		// lookup.
		processTopRank(packet);
	}
	@Override
	public void onTopItemClick(int displayType, int position) {
		if (callback == null) return;
		// Negative positions are ignored; other out-of-range positions are not checked and reach
		// the list lookups.
		if (position < 0) return;
		ArrayList<NewFDCNewsData> fdcNewsList = new ArrayList<>(); // 僅用於當前瀏覽新聞的陣列
		// 區別新聞來源, 做本地資料互動
		if (displayType == 1 ) { // 自選股快訊
			// In this branch the click list is portfolio items followed by hot items, matching the
			// tab layout minus the one NoData separator row.
			if (portfolioNews.size() <= 5) { // 自選股快訊少於等於 5 項, 後面接上熱門快訊
				fdcNewsList.addAll(portfolioNews);
				fdcNewsList.addAll(hotNews);
				if (fdcNewsList.isEmpty()) return;
				// 判斷是自選股快訊還是熱門快訊
				if (position < portfolioNewsData.size()) { // 自選股快訊
					// Rows before the separator map one to one onto portfolio items.
					callback.onNewsClick(fdcNewsList, position, "自選股快訊"); // 找到當前新聞的位置

					recordBrowse(NewsType.PortfolioNews, fdcNewsList.get(position), newsListData.get(position)); // 記錄瀏覽紀錄
				} else { // 热门快讯
					// Example: three portfolio rows at positions 0 to 2, the separator at 3, and
					// the first hot row at 4; position 4 minus one gives index 3, the first hot
					// item after the three portfolio items.
					callback.onNewsClick(fdcNewsList, position - 1, "自選股快訊"); // 找到當前新聞的位置
					recordBrowse(NewsType.HotNews, fdcNewsList.get(position - 1), newsListData.get(position)); // 記錄瀏覽紀錄
				}
			} else { // 自選股快訊多於 5 項, 直接帶入與 newsListData 相同大小的列表
				// The list handed on is trimmed to the number of displayed rows, so its indexes
				// match tab positions.
				List<NewFDCNewsData> subList = portfolioNews.subList(0, newsListData.size());
				fdcNewsList = new ArrayList<>(subList);
				if (fdcNewsList.isEmpty()) return;
				callback.onNewsClick(fdcNewsList, position, "自選股快訊"); // 找到當前新聞的位置
				recordBrowse(NewsType.PortfolioNews, fdcNewsList.get(position), newsListData.get(position)); // 記錄瀏覽紀錄
			}
		} else if (displayType == 2) { // 熱門快訊
			// Row 0 of the discover tab is the top-rank card, so hot row positions are shifted
			// down by one.
			int index = position - 1;
			if (hotNews.isEmpty()) return;
			callback.onNewsClick(hotNews, index, "發現"); // 找到當前新聞的位置
			recordBrowse(NewsType.HotNews, hotNews.get(index), foundListData.get(position)); // 記錄瀏覽紀錄
		} else if (displayType == 3) { // 瀏覽紀錄
			// Mirrors the news-tab logic: history followed by hot news, with one NoData separator
			// row between them.
			if (browseHistory.size() <= 5) {
				fdcNewsList.addAll(browseHistory);
				fdcNewsList.addAll(hotNews);
				if (fdcNewsList.isEmpty()) return;
				// Any position at or past the history rows is taken as a hot row behind the
				// separator.
				if (position >= historyNewsData.size()) { // 热门快讯
					callback.onNewsClick(fdcNewsList, position - 1, "瀏覽紀錄"); // 找到當前新聞的位置
					recordBrowse(NewsType.HotNews, fdcNewsList.get(position - 1), recordListData.get(position)); // 記錄瀏覽紀錄
				} else { // 瀏覽紀錄
					callback.onNewsClick(fdcNewsList, position, "瀏覽紀錄"); // 找到當前新聞的位置
					recordBrowse(NewsType.HistoryNews, fdcNewsList.get(position), recordListData.get(position)); // 記錄瀏覽紀錄
				}
			} else {
				// Above five entries the tab shows only history, so positions index browseHistory
				// directly.
				callback.onNewsClick(browseHistory, position, "瀏覽紀錄"); // 找到當前新聞的位置
				recordBrowse(NewsType.HistoryNews, browseHistory.get(position), recordListData.get(position)); // 記錄瀏覽紀錄
			}
		}
	}

	@Override
	public void onNewsItemClick(int displayType, int position) {
		if (callback == null) return;
		if (position < 0) return;
		// Position indexes topRankNews inside the discover card; taps do nothing until at least
		// one top-rank item is picked.
		if (!topRankNews.isEmpty()) {
			// Items whose content reply has not arrived fail isValidNews, which blocks both
			// recording and opening.
			if (! isValidNews(topRankNews.get(position))) return; // 如果新聞不完整（未加載完成）, 不允許點擊
			NewsType type = NewsType.MarketFocusNews;
			SmartNewsData smartNewsItem = null;
			// Builds a fresh row for the history entry, since the discover card holds raw items
			// instead of rows.
			smartNewsItem = toSmartNewsData(type, topRankNews.get(position));
			recordBrowse(type, topRankNews.get(position), smartNewsItem); // 記錄瀏覽紀錄
			callback.onNewsClick(topRankNews, position, "發現"); // 找到當前新聞的位置
		}
	}

	/*##############################################################################################*/
	/*######################################~Broker回傳~#############################################*/
	/*##############################################################################################*/

	@Override
	public void onStockNewsContent(StockNewsContentItem newsContent) {
		// 同一回傳會先比對排行榜快訊, 再比對自選股快訊
		if (pendingTopRankCount > 0) {
			// Matching by suffix lets the reply's serial number carry a prefix before the stored
			// sn.
			for (NewFDCNewsData newsItem : topRankNews) {
				if (newsContent.sSn.endsWith(newsItem.fdcNewsItem.sn)) {
					newsItem.fdcNewsItem.title = newsContent.sHeadline;
					// sDatetime must be at least 12 characters in yyyyMMddHHmm order for these
					// substrings; formatTime below needs more than 12 to produce a display time.
					newsItem.fdcNewsItem.date = newsContent.sDatetime.substring(0, 4) + "/" + newsContent.sDatetime.substring(4, 6) + "/" + newsContent.sDatetime.substring(6, 8);
					newsItem.fdcNewsItem.strTime = newsContent.sDatetime.substring(8, 10) + ":" + newsContent.sDatetime.substring(10, 12);
					newsItem.stockNewsContentItem = newsContent;
					newsItem.stockNewsContentItem.sDisplayTime = formatTime(newsContent.sDatetime);
					// Only a matched reply counts down, so a reply for another item leaves the
					// batch open.
					pendingTopRankCount--;
					break;
				}
			}
		} 
		
		// 最後一次回傳時更新 UI
		if (pendingTopRankCount == 0) {
			// The refresh happens here, once for the whole batch, rather than per reply.
			pendingTopRankCount = -1; // 避免非分頁情況下再次進入
			refreshNewsLists(NewsType.MarketFocusNews);
		}

		// 判斷是自選股或其它快訊
		if (pendingPortfolioCount > 0) {
			// The same reply is also tried against portfolio items, so an article present in both
			// lists fills both and counts toward both batches.
			for (NewFDCNewsData newsItem : portfolioNews) {
				if (newsContent.sSn.endsWith(newsItem.fdcNewsItem.sn)) {
					newsItem.fdcNewsItem.title = newsContent.sHeadline;
					newsItem.fdcNewsItem.date = newsContent.sDatetime.substring(0, 4) + "/" + newsContent.sDatetime.substring(4, 6) + "/" + newsContent.sDatetime.substring(6, 8);
					newsItem.fdcNewsItem.strTime = newsContent.sDatetime.substring(8, 10) + ":" + newsContent.sDatetime.substring(10, 12);
					newsItem.stockNewsContentItem = newsContent;
					newsItem.stockNewsContentItem.sDisplayTime = formatTime(newsContent.sDatetime);
					// Rows are appended in reply order, which may differ from request order; the
					// sort below restores newest first.
					portfolioNewsData.add(toSmartNewsData(NewsType.PortfolioNews, newsItem));
					pendingPortfolioCount--;
					break;
				}
			}
		}

		// 本頁快訊都加載完成後, 排序並更新 UI
		if (pendingPortfolioCount == 0) {
			pendingPortfolioCount = -1; // 避免非分頁情況下再次進入
			// Sorting parses each row's serial number, so all rows must hold numeric values.
			Collections.sort(portfolioNewsData, (a, b) -> compareSmartNewsBySn(a, b));
			refreshNewsLists(NewsType.PortfolioNews);
			// Clearing loadingMore here, after the batch completes, is what lets onLoadMore start
			// the next page.
			loadingMore = false;
		}
	}

	public void onRequestNewStocksNewContentError() {
		DebugLog.error("RDLog", "onRequestNewStocksNewContentError");
		// A failed content request counts as a reply for the portfolio batch only; the top-rank
		// counter is not changed, so its refresh still waits for its own replies.
		if (pendingPortfolioCount > 0) pendingPortfolioCount--;
		// Same completion step as in onStockNewsContent, so a batch whose last reply fails still
		// sorts, refreshes and reopens paging.
		if (pendingPortfolioCount == 0) {
			pendingPortfolioCount = -1;
			Collections.sort(portfolioNewsData, (a, b) -> compareSmartNewsBySn(a, b));
			refreshNewsLists(NewsType.PortfolioNews);
			loadingMore = false;
		}
	}


	public void onAppointedDateNewsError() {
		DebugLog.error("RDLog", "onRequestAppointedDateNewsError");
	}
	public void onHotNewsError() {
		DebugLog.error("RDLog", "onRequestHotNewsError");
	}

	/*##############################################################################################*/
	/*#######################################~Fragment LifeCycle~##############################################*/
	/*##############################################################################################*/

	public void setCallback(SmartNewsCallback callback) {
		// Without a callback, clicks on news rows and the arrow do nothing except analytics
		// tracking.
		this.callback = callback;
	}

	@Override
	protected void onDataReady() {
		// Skips new requests when earlier data is already held, so returning to ready state keeps
		// current lists.
		if (fdcNewsList.isEmpty() && hotNews.isEmpty()) {
			requestHotNews();
			requestPortfolioSymbols();
		}
		// History is reloaded only when the in-memory list is empty.
		if (browseHistory.isEmpty()) restoreBrowseHistory();
	}

	@Override
	protected void onQuoteDisconnected() {
		// Releasing registrations and cancelling requests on disconnect; onDataReady and onRefresh
		// request again later.
		releaseStockInfo();
		cancelRequests();
	}
	/*##############################################################################################*/
	/*#######################################~MBkUIFragment~#######################################*/
	/*##############################################################################################*/
	@Override
	protected int getLayoutId() { return R.layout.mbkapp_layout_fragment_smart_news; }

	@Override
	protected void initViews(LayoutInflater inflater, View view) {
		setHasOptionsMenu(true);

		// browseDate follows the device date and locale at view creation, so a screen left open
		// past midnight keeps the earlier date.
		browseDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
		prefs = AppSettings.getInstance2(getContext()).getPreferences();
		// 讀取上次選擇的 Tab
		currentTab = AppSettings.getInstance2(getContext()).getSelectedIndex();

		viewPager = view.findViewById(R.id.viewPager);
		pagerAdapter = new NewsPagerAdapter(getChildFragmentManager());

		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener); // 設置滑動監聽器
		// Selecting the saved tab here fires pageChangeListener, which writes the same index back.
		viewPager.setCurrentItem(currentTab); // 根據 currentTab 設置初始項
		tabStrip = view.findViewById(R.id.pagerSlidingTabStrip);
		tabStrip.setViewPager(viewPager);

		arrowLayout = view.findViewById(R.id.llArrowDown);
		arrowImage = view.findViewById(R.id.ivArrowDown);

		// The same placeholder object is shared by all three initial lists.
		SmartNewsData loadingData = new SmartNewsData();
		loadingData.type = SmartNewsData.Type.Loading;

		// 自选股快讯
		newsListData.add(loadingData);
		// 发现列表
		foundListData.add(loadingData);
		recordListData.add(loadingData);

		// Loaded here rather than per request, so portfolio or managed-stock changes made
		// elsewhere apply only after the view is rebuilt.
		symbolGroups = loadSymbolGroups();
		stockManageList = loadStockManageList();
	}

	@Override
	protected void initChildFragments(FragmentManager fm, View view) {
	}

	@Override
	protected void setupListeners(View view) {
		arrowLayout.setOnClickListener(view1 -> onArrowClick(view1));
	}

	@Override
	protected void applyTheme(View view, ScreenAdapter adapter) {
		// The adapter passed in is not used; a scaled adapter is created for these three views.
		ScreenAdapter adapterScaled = ScaledScreenAdapter.getScaledInstance(getContext());
		adapterScaled.adaptView(tabStrip);
		adapterScaled.adaptView(arrowLayout);
		adapterScaled.adaptView(arrowImage);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Hides the second menu item; the inflated menu must hold at least two items or getItem
		// throws.
		MenuItem favoriteItem = menu.getItem(1);
		favoriteItem.setVisible(false);
	}
	/*##############################################################################################*/
	/*######################################~ViewPagerAdapter~#######################################*/
	/*##############################################################################################*/
	class NewsPagerAdapter extends FragmentPagerAdapter {

		public NewsPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			// The adapter reuses each cached child fragment and reads its data listener again on
			// every getItem call, so the listener fields are only set once the pager has asked for
			// that page.
			if (position == 0) {
				if (newsListFragment == null) {
					newsListFragment = SmartNewsListFragment.newInstance(1); // 自选股快讯
				}
				newsListener = newsListFragment.getDataListener();
				return newsListFragment;
			} else if (1 == position) {
				if (foundListFragment == null) {
					foundListFragment = SmartNewsListFragment.newInstance(2); // 发现
				}
				foundListener = foundListFragment.getDataListener();
				return foundListFragment;
			} else if (2 == position) {
				if (recordListFragment == null) {
					recordListFragment = SmartNewsListFragment.newInstance(3); // 浏览纪录
				}
				recordListener = recordListFragment.getDataListener();
				return recordListFragment;
			} else {
				// Unreachable while getCount returns 3; display type 0 matches none of the
				// setDisplayType cases.
				return SmartNewsListFragment.newInstance(0); // 预设
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0) {
				return requireActivity().getString(R.string.mbkapp_string_view_smart_news_category_news);
			} else if (1 == position) {
				return requireActivity().getString(R.string.mbkapp_string_view_smart_news_category_found);
			} else if (2 == position) {
				return requireActivity().getString(R.string.mbkapp_string_view_smart_news_category_record);
			} else {
				return "？";
			}
		}
	}
}
