/*
 * An abstract base for quote screens that receives the quote-view and broker listener callbacks,
 * gives every callback an empty default, and hands each reply from the broker service on to the
 * matching on-prefixed hook, so a screen overrides only the hooks it needs. bindDataManager stores
 * the data manager and launcher, builds one request queue and at most one BrokerQuoteService, and
 * assigns each of them to a set of alias fields. Connection events flow through the queue:
 * onConnected runs replayPending and then onDataReady, while onDisconnected runs clearPending and
 * then onQuoteDisconnected. The viewManager follows the fragment lifecycle, with init in onResume
 * and disconnect in onPause, and refresh restarts it before walking down through the child
 * fragments. The lifecycle overrides also report pause, resume, hidden-state, view-creation and
 * visibility changes to the analytics tracking helper.
 */
package melreRen.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import define.IPAddressData;

import httpRequester.FDC.item.FDCDailyNewsItem;
import httpRequester.FDC.item.FDCNewsItem;
import httpRequester.FDC.item.StockNewsContentItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import app.dataset.ApiResponse;
import app.dataset.CompanyInfo;
import app.dataset.DetailResponse;
import app.dataset.HotNewsList;
import app.dataset.ItemLists;
import app.dataset.NumbersNewsList;
import dataset.StockListData;

import app.fdc.data.AiFluctuationResult;
import app.fdc.data.BrokerOverBsRankResult;
import app.fdc.data.DividendResult;
import app.fdc.data.FluctuationParser;
import app.fdc.data.HotTopIndustriesResult;
import app.fdc.data.QuoteData;
import app.fdc.data.QuoteDetailData;
import app.fdc.data.SymbolGroupHolder;

import market.MarketData;

import app.pricing.LevelTable;

import app.update.BuySellInfo;
import app.update.CapitalAmountInfo;
import app.update.NetAmountInfo;
import app.update.QuoteInfo;
import app.update.RatioInfo;

import groups.EtfData;
import groups.GroupInfo;
import groups.IndexResult;
import groups.ReportDetail;

import request.ByteSymbolData;
import request.CountPacket;
import request.DataPacket;
import request.ExtendedRequest;
import request.LoginAuthInfo;
import request.MapRequest;
import request.ReplyPacket;
import request.SortedGroupRequest;
import request.StatusPacket;
import request.SymbolBuffer;
import app.symbols.SymbolEntry;
import request.SymbolGroup2;
import request.SymbolGroup3;
import request.SymbolList;
import request.SymbolObjListData;
import melreRen.fragment.quote.SymbolRecord;
import request.TimePacket;
import request.TimedText;

/**
 * The class is abstract but declares no abstract methods, so a subclass is free to override
 * nothing; everything arrives through the two implemented listener interfaces.
 */
public abstract class MBkFragment extends Fragment implements QuoteViewManager.QuoteDataListener, broker.BrokerListener {
    /**
     * Stays null until bindDataManager runs, and is replaced on every later bind.
     */
    protected app.market2.QuoteDataManager dataManager;
    protected app.market2.NewsDetailLauncher launcher;
    /**
     * onConnected and onDisconnected call this queue without a null check, so bindDataManager has
     * to run before either of them fires.
     */
    protected QuoteRequestQueue requestQueue = null;
    /**
     * The same queue under the names the screens use; set together with requestQueue.
     */
    protected QuoteRequestQueue quoteRepository = null;
    protected QuoteRequestQueue QuoteRepository = null;
    protected QuoteRequestQueue NewsTracker = null;
    protected QuoteRequestQueue quoteQueue = null;
    protected QuoteRequestQueue quoteServiceHelper = null;
    protected QuoteRequestQueue quoteManager = null;
    protected QuoteRequestQueue quoteController = null;
    /**
     * The service's news and data requests, answered through this fragment's listener callbacks;
     * null while no service is bound. The other names are the same object.
     */
    protected BrokerQuoteService brokerQuoteService = null;
    protected BrokerQuoteService BrokerQuoteService = null;
    protected BrokerQuoteService NewsService = null;
    protected BrokerQuoteService newsRequester = null;
    protected BrokerQuoteService dataRequester = null;
    protected BrokerQuoteService homePageHelper = null;
    protected BrokerQuoteService quoteService = null;
    protected BrokerQuoteService brokerService = null;
    protected BrokerQuoteService analysisService = null;
    protected BrokerQuoteService refreshHelper = null;
    /**
     * This differs from homePageHelper only in letter case; bindDataManager assigns the same
     * service to both.
     */
    protected BrokerQuoteService HomePageHelper = null;
    /**
     * Created when the field is initialised, with this fragment passed as both arguments, so it
     * already exists before any bind; refresh, onResume and onPause can use it on an unbound
     * fragment.
     */
    protected QuoteViewManager viewManager = new QuoteViewManager(this, this);

    /**
     * The order is view-manager restart, then this page's own hook, then the children, so a parent
     * redraws before its children do. Because each child's refresh repeats these steps, the walk
     * goes depth-first through nested MBkFragment screens.
     */
    public void refresh() {
        viewManager.restart();
        onPageRefresh();
        refreshChildFragments();
    }

    /**
     * Called by refresh() after the quote view restarts; a page re-requests or redraws its data here.
     */
    protected void onPageRefresh() {
    }

    /**
     * Each call builds a fresh queue even when quoteDataManager is null, and it replaces any
     * earlier queue and service. For example, bind(null, launcher) leaves requestQueue set to a
     * queue that wraps null, leaves all eleven service fields null, and skips the onConnected
     * call.
     */
    @Override
    public void bindDataManager(app.market2.QuoteDataManager quoteDataManager, app.market2.NewsDetailLauncher launcher) {
        this.dataManager = quoteDataManager;
        this.launcher = launcher;
        requestQueue = new QuoteRequestQueue(dataManager);
        // This chained assignment gives the seven queue aliases the single object held in
        // requestQueue, so the eight queue fields can never point at different queues.
        quoteRepository = QuoteRepository = NewsTracker = quoteQueue = quoteServiceHelper = quoteManager = quoteController = requestQueue;
        // The service needs both the manager and the launcher; if either one is null, no service
        // exists and every service alias ends up null.
        brokerQuoteService = (dataManager == null || launcher == null) ? null
                : new BrokerQuoteService(dataManager, launcher, requestQueue, this);
        // The eleven service fields are set over this statement and the next one, and all of them
        // receive the reference held in brokerQuoteService.
        BrokerQuoteService = NewsService = newsRequester = dataRequester = homePageHelper = quoteService = brokerQuoteService;
        brokerService = analysisService = refreshHelper = HomePageHelper = brokerQuoteService;
        // The service tells a connection only once; a screen bound after it hears of it here.
        if (dataManager != null && dataManager.isConnected()) onConnected();
    }

    /**
     * From here down to the forwarding section, each listener callback is an empty default; a
     * screen overrides the ones it needs and may leave out super.
     */
    @Override
    public void onAuthFailed() {
    }

    /**
     * Each ...Update variant receives the forwarded update... callback, and each plain variant
     * receives the show... callback; for example, updateNetAmountInfos reaches this method and
     * showNetAmountInfos reaches the next one.
     */
    @Override
    public void onNetAmountInfosUpdate(Vector<NetAmountInfo> netAmountInfos) {
    }

    @Override
    public void onNetAmountInfos(Vector<NetAmountInfo> netAmountInfos) {
    }

    @Override
    public void onCapitalAmountInfosUpdate(Vector<CapitalAmountInfo> capitalAmountInfos) {
    }

    @Override
    public void onCapitalAmountInfos(Vector<CapitalAmountInfo> capitalAmountInfos) {
    }

    @Override
    public void onBuySellInfos(Vector<BuySellInfo> buySellInfos) {
    }

    @Override
    public void onBuySellInfosUpdate(Vector<BuySellInfo> buySellInfos) {
    }

    /**
     * Receives appendBuySellInfos, the paged addition to the list, whereas showBuySellInfos goes
     * to onBuySellInfos and updateBuySellInfos goes to onBuySellInfosUpdate.
     */
    @Override
    public void onMoreBuySellInfos(Vector<BuySellInfo> buySellInfos) {
    }

    /**
     * Receives showTickList.
     */
    @Override
    public void onQuoteInfos(Vector<QuoteInfo> quoteInfos) {
    }

    /**
     * Receives showQuoteChange.
     */
    @Override
    public void onRatioInfo(RatioInfo ratioInfo) {
    }

    /**
     * The isAdded guard comes first because androidx getChildFragmentManager throws
     * IllegalStateException on a fragment that has no host; the checks after it are simply early
     * exits when there is nothing to walk. A child counts only if it is an MBkFragment that is
     * neither detached nor being removed. A plain Fragment child is skipped together with
     * everything beneath it.
     */
    protected void refreshChildFragments() {
        if (!isAdded()) return;
        if (getChildFragmentManager() == null) return;
        if (getChildFragmentManager().getFragments() == null) return;
        if (getChildFragmentManager().getFragments().isEmpty()) return;
        for (Fragment childFragment : getChildFragmentManager().getFragments()) {
            if (childFragment != null && !childFragment.isDetached() && !childFragment.isRemoving()
                    && childFragment instanceof MBkFragment) {
                ((MBkFragment) childFragment).refresh();
            }
        }
    }

    @Override
    public void onCodeListResult(byte code, String message, ArrayList<Integer> values) {
    }

    @Override
    public void onServerMessage(byte code, String message) {
    }

    @Override
    public void onRequestError(byte code, String message) {
    }

    @Override
    public void onLoginError(byte code, String message) {
    }

    @Override
    public void onQuoteError(byte code, String message) {
    }

    @Override
    public void onSymbolState(byte code, String message, int value, byte type) {
    }

    @Override
    public void onHotTopIndustries(HotTopIndustriesResult hotTopIndustriesResult) {
    }

    @Override
    public void onMarketData(MarketData marketData) {
    }

    @Override
    public void onRankLoaded() {
    }

    @Override
    public void onHistoryCleared() {
    }

    @Override
    public void onCodeListUpdate(byte code, String message, ArrayList<Integer> values) {
    }

    @Override
    public void onNewsError(byte code, String message) {
    }

    @Override
    public void onServerBusy() {
    }

    @Override
    public void onExtendedRequest(ExtendedRequest extendedRequest) {
    }

    @Override
    public void onDataComplete() {
    }

    @Override
    public void onDetailError(byte code, String message) {
    }

    @Override
    public void onRankError(byte code, String message) {
    }

    @Override
    public void onUnsubscribeError(byte code, String message) {
    }

    /**
     * Receives showMixedList; appendMixedList goes to onObjectListUpdate instead.
     */
    @Override
    public void onObjectList(List<Object> list) {
    }

    @Override
    public void onHistoryLoaded() {
    }

    @Override
    public void onLoginStateChanged(boolean loggedIn) {
    }

    @Override
    public void onSymbolTableLoaded() {
    }

    @Override
    public void onQuoteCleared() {
    }

    @Override
    public void onReplyPacket(ReplyPacket replyPacket) {
    }

    /**
     * Receives showQuoteList.
     */
    @Override
    public void onQuoteData(QuoteData quoteData) {
    }

    @Override
    public void onQuoteDetailData(QuoteDetailData quoteDetailData) {
    }

    @Override
    public void onTradingDayChanged() {
    }

    @Override
    public void onPasswordExpired() {
    }

    @Override
    public void onApiResponse(ApiResponse apiResponse) {
    }

    @Override
    public void onDataPacket(DataPacket dataPacket) {
    }

    @Override
    public void onGroupLoaded() {
    }

    @Override
    public void onSymbolBuffer(SymbolBuffer symbolBuffer) {
    }

    @Override
    public void onConnectionChanged(boolean connected) {
    }

    @Override
    public void onStatusPacket(StatusPacket statusPacket) {
    }

    /**
     * The page number from showDailyNews is passed through unchanged; showDailyNewsPage arrives at
     * the next method with its page number.
     */
    @Override
    public void onDailyNews(int page, ArrayList<FDCDailyNewsItem> items) {
    }

    @Override
    public void onDailyNewsUpdate(int page, ArrayList<FDCDailyNewsItem> items) {
    }

    @Override
    public void onCountChanged(int count) {
    }

    @Override
    public void onMarketClose() {
    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onReportDetail(ReportDetail reportDetail) {
    }

    @Override
    public void onStockListData(StockListData stockListData) {
    }

    @Override
    public void onSymbolListUpdate(SymbolList symbolList) {
    }

    @Override
    public void onKickedOut() {
    }

    @Override
    public void onRangeChanged(int start, int end) {
    }

    @Override
    public void onRequestTimeout() {
    }

    @Override
    public void onNewsLoaded() {
    }

    @Override
    public void onSettingsChanged() {
    }

    @Override
    public void onIndexLoaded() {
    }

    @Override
    public void onSubscribeError(byte code, String message) {
    }

    @Override
    public void onCountPacket(CountPacket countPacket) {
    }

    @Override
    public void onSymbolTableCleared() {
    }

    @Override
    public void onSortedGroupRequest(SortedGroupRequest sortedGroupRequest) {
    }

    @Override
    public void onEtfData(EtfData etfData) {
    }

    @Override
    public void onSymbolGroupHolder(SymbolGroupHolder symbolGroupHolder) {
    }

    @Override
    public void onSymbolGroupHolderUpdate(SymbolGroupHolder symbolGroupHolder) {
    }

    @Override
    public void onLoginAuthInfo(LoginAuthInfo loginAuthInfo) {
    }

    /**
     * The type value from showBrokerOverBsRank is passed through unchanged, with no check.
     */
    @Override
    public void onBrokerOverBsRank(int type, BrokerOverBsRankResult brokerOverBsRankResult) {
    }

    @Override
    public void onPortfolioLoaded() {
    }

    @Override
    public void onTimePacket(TimePacket timePacket) {
    }

    /**
     * Receives showHotNews rather than an update of the list from onNewsList.
     */
    @Override
    public void onNewsListUpdate(List<FDCNewsItem> list) {
    }

    @Override
    public void onObjectListUpdate(List<Object> list) {
    }

    @Override
    public void onIndexResult(IndexResult indexResult) {
    }

    @Override
    public void onGroupInfo(GroupInfo groupInfo) {
    }

    /**
     * Receives appendNewsItems, whereas showNewsItems goes to onNewsList.
     */
    @Override
    public void onMoreNewsList(List<FDCNewsItem> list) {
    }

    @Override
    public void onWatchlistLoaded() {
    }

    @Override
    public void onUnsubscribeDone() {
    }

    @Override
    public void onSymbolGroup2(SymbolGroup2 symbolGroup2) {
    }

    @Override
    public void onGroupCleared() {
    }

    @Override
    public void onDividendResult(DividendResult dividendResult) {
    }

    /**
     * Receives onPushMessage, with its type byte passed through.
     */
    @Override
    public void onLevelTable(byte type, LevelTable levelTable) {
    }

    @Override
    public void onStockNewsContent(StockNewsContentItem stockNewsContentItem) {
    }

    @Override
    public void onByteSymbolData(ByteSymbolData byteSymbolData) {
    }

    @Override
    public void onDataReset() {
    }

    @Override
    public void onQueryError(byte code, String message) {
    }

    @Override
    public void onServerTimeout() {
    }

    @Override
    public void onGroupError(byte code, String message) {
    }

    @Override
    public void onNumbersNewsList(NumbersNewsList numbersNewsList) {
    }

    @Override
    public void onSymbolList(SymbolList symbolList) {
    }

    @Override
    public void onMapRequest(MapRequest mapRequest) {
    }

    @Override
    public void onHotNewsList(HotNewsList hotNewsList) {
    }

    @Override
    public void onNewsCleared() {
    }

    @Override
    public void onReconnecting() {
    }

    /**
     * Receives onSnapshot; onKlineUpdate goes to the next method, and both carry a SymbolGroup3.
     */
    @Override
    public void onSymbolGroup3(SymbolGroup3 symbolGroup3) {
    }

    @Override
    public void onSymbolGroup3Update(SymbolGroup3 symbolGroup3) {
    }

    /**
     * Receives onQuoteReply, while the SymbolObjListData overload of onMarketData goes to
     * onSymbolObjListUpdate.
     */
    @Override
    public void onSymbolObjList(SymbolObjListData symbolObjListData) {
    }

    @Override
    public void onSymbolObjListUpdate(SymbolObjListData symbolObjListData) {
    }

    @Override
    public void onRequestCancelled() {
    }

    @Override
    public void onMarketOpen() {
    }

    @Override
    public void onCompanyInfo(CompanyInfo companyInfo) {
    }

    @Override
    public void onNewsList(List<FDCNewsItem> list) {
    }

    @Override
    public void onNetworkLost() {
    }

    @Override
    public void onNetworkRestored() {
    }

    @Override
    public void onSessionExpired() {
    }

    @Override
    public void onHeartbeat() {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onFluctuation(FluctuationParser fluctuationParser) {
    }

    /**
     * Receives showAiFluctuation.
     */
    @Override
    public void onAiFluctuationResult(AiFluctuationResult aiFluctuationResult) {

    }

    @Override
    public void onItemLists(ItemLists itemLists) {
    }

    @Override
    public void onSymbolRecord(SymbolRecord symbolRecord) {
    }

    @Override
    public void onSymbolEntry(SymbolEntry symbolEntry) {
    }

    @Override
    public void onIpAddressData(int type, int index, IPAddressData ipAddressData) {

    }

    @Override
    public void onPositionChanged(int position, int offset) {

    }

    @Override
    public void onPageChanged(int page) {
    }

    @Override
    public void onTabChanged(int tab) {
    }

    @Override
    public void onWatchlistChanged() {

    }

    @Override
    public void onDetailLoaded() {

    }

    @Override
    public void onTimedText(TimedText timedText) {

    }

    @Override
    public void onSubscribeDone() {

    }

    @Override
    public void onSymbolCount(byte code, String message, int count) {

    }

    //====================================================================================
    //  The service's replies (the callbacks ListenerBinder dispatches) handed on to the
    //  callbacks of this class under which the screens hear them.
    //====================================================================================

    @Override
    public void showQuoteList(QuoteData data) {
        // Each method in this section only forwards to its hook, so a screen that overrides one of
        // these methods without calling super hides the data from that hook.
        onQuoteData(data);
    }

    @Override
    public void showQuoteChange(RatioInfo data) {
        onRatioInfo(data);
    }

    @Override
    public void showTickList(Vector<QuoteInfo> data) {
        onQuoteInfos(data);
    }

    @Override
    public void showSymbolGroupHolder(SymbolGroupHolder data) {
        onSymbolGroupHolder(data);
    }

    @Override
    public void updateSymbolGroupHolder(SymbolGroupHolder data) {
        onSymbolGroupHolderUpdate(data);
    }

    @Override
    public void showDividendResult(DividendResult data) {
        onDividendResult(data);
    }

    @Override
    public void showAiFluctuation(AiFluctuationResult data) {
        onAiFluctuationResult(data);
    }

    @Override
    public void showBuySellInfos(Vector<BuySellInfo> data) {
        onBuySellInfos(data);
    }

    @Override
    public void updateBuySellInfos(Vector<BuySellInfo> data) {
        onBuySellInfosUpdate(data);
    }

    @Override
    public void appendBuySellInfos(Vector<BuySellInfo> data) {
        onMoreBuySellInfos(data);
    }

    @Override
    public void showSortedGroup(SortedGroupRequest data) {
        onSortedGroupRequest(data);
    }

    @Override
    public void showFluctuation(FluctuationParser data) {
        onFluctuation(data);
    }

    @Override
    public void showNetAmountInfos(Vector<NetAmountInfo> data) {
        onNetAmountInfos(data);
    }

    @Override
    public void updateNetAmountInfos(Vector<NetAmountInfo> data) {
        onNetAmountInfosUpdate(data);
    }

    @Override
    public void showCapitalAmountInfos(Vector<CapitalAmountInfo> data) {
        onCapitalAmountInfos(data);
    }

    @Override
    public void updateCapitalAmountInfos(Vector<CapitalAmountInfo> data) {
        onCapitalAmountInfosUpdate(data);
    }

    @Override
    public void showGroupInfo(GroupInfo data) {
        onGroupInfo(data);
    }

    @Override
    public void showReportDetail(ReportDetail data) {
        onReportDetail(data);
    }

    @Override
    public void showQuoteDetailData(QuoteDetailData data) {
        onQuoteDetailData(data);
    }

    @Override
    public void showChart(DetailResponse data) {
        // A chart reply is handed to onDetailResponse, the empty default at the end of the class,
        // and not to any chart-named hook.
        onDetailResponse(data);
    }

    @Override
    public void showEtfData(EtfData data) {
        onEtfData(data);
    }

    @Override
    public void showApiResponse(ApiResponse data) {
        onApiResponse(data);
    }

    @Override
    public void showHotTopIndustries(HotTopIndustriesResult data) {
        onHotTopIndustries(data);
    }

    @Override
    public void showIndexResult(IndexResult data) {
        onIndexResult(data);
    }

    @Override
    public void showItemLists(ItemLists data) {
        onItemLists(data);
    }

    @Override
    public void showDailyNews(int page, ArrayList<FDCDailyNewsItem> data) {
        onDailyNews(page, data);
    }

    @Override
    public void showDailyNewsPage(int page, ArrayList<FDCDailyNewsItem> data) {
        onDailyNewsUpdate(page, data);
    }

    @Override
    public void showBrokerOverBsRank(int type, BrokerOverBsRankResult data) {
        onBrokerOverBsRank(type, data);
    }

    @Override
    public void showNumbersNews(NumbersNewsList data) {
        onNumbersNewsList(data);
    }

    @Override
    public void showHotNewsList(HotNewsList data) {
        onHotNewsList(data);
    }

    @Override
    public void showNewsContent(StockNewsContentItem data) {
        onStockNewsContent(data);
    }

    @Override
    public void showNewsItems(List<FDCNewsItem> data) {
        onNewsList(data);
    }

    @Override
    public void appendNewsItems(List<FDCNewsItem> data) {
        onMoreNewsList(data);
    }

    @Override
    public void showHotNews(List<FDCNewsItem> data) {
        // Hot news goes to the update hook, onNewsListUpdate, and not to onNewsList, which
        // showNewsItems uses.
        onNewsListUpdate(data);
    }

    @Override
    public void showCompanyInfo(CompanyInfo data) {
        onCompanyInfo(data);
    }

    @Override
    public void showMixedList(List<Object> data) {
        onObjectList(data);
    }

    @Override
    public void appendMixedList(List<Object> data) {
        onObjectListUpdate(data);
    }

    @Override
    public void onSnapshot(SymbolGroup3 data) {
        onSymbolGroup3(data);
    }

    @Override
    public void onKlineUpdate(SymbolGroup3 data) {
        onSymbolGroup3Update(data);
    }

    @Override
    public void onTickUpdate(ExtendedRequest data) {
        onExtendedRequest(data);
    }

    @Override
    public void onDepthUpdate(TimedText data) {
        onTimedText(data);
    }

    @Override
    public void onFutureUpdate(SymbolBuffer data) {
        onSymbolBuffer(data);
    }

    @Override
    public void onRealtimeUpdate(CountPacket data) {
        onCountPacket(data);
    }

    @Override
    public void onIndexUpdate(DataPacket data) {
        onDataPacket(data);
    }

    @Override
    public void onRankUpdate(ReplyPacket data) {
        onReplyPacket(data);
    }

    @Override
    public void onTradeUpdate(SymbolGroup2 data) {
        onSymbolGroup2(data);
    }

    @Override
    public void onQuoteReply(SymbolObjListData data) {
        onSymbolObjList(data);
    }

    /**
     * This overload takes SymbolObjListData and forwards to onSymbolObjListUpdate. Java chooses it
     * over onMarketData(MarketData) by argument type, so neither overload calls the other.
     */
    @Override
    public void onMarketData(SymbolObjListData data) {
        onSymbolObjListUpdate(data);
    }

    @Override
    public void onOrderReply(SymbolList data) {
        onSymbolList(data);
    }

    @Override
    public void onOrderStatus(SymbolList data) {
        onSymbolListUpdate(data);
    }

    /**
     * This ByteSymbolData overload of onSymbolUpdate is distinct from the three-argument
     * onSymbolUpdate hook declared below.
     */
    @Override
    public void onSymbolUpdate(ByteSymbolData data) {
        onByteSymbolData(data);
    }

    @Override
    public void onAccountChanged(MapRequest data) {
        onMapRequest(data);
    }

    @Override
    public void onPositionUpdate(TimePacket data) {
        onTimePacket(data);
    }

    @Override
    public void onPushMessage(byte type, LevelTable data) {
        // The type byte is handed on together with the table, so onLevelTable can tell the kinds
        // of push apart.
        onLevelTable(type, data);
    }

    @Override
    public void onVolumeUpdate(request.SymbolIndex data) {
        onSymbolIndex(data);
    }

    @Override
    public void onStatusChange(request.SymbolListPacket data) {
        onSymbolListPacket(data);
    }

    /**
     * The quote service's field update of one symbol (the fields that changed). A screen that
     * overrides onQuoteUpdate itself hears it there instead.
     */
    public void onSymbolUpdate(byte serviceId, String symbolId, ArrayList<Integer> fields) {
    }

    /**
     * onSymbolsUpdated runs before this class's own onSymbolUpdate hook. A screen that overrides
     * onQuoteUpdate without calling super therefore skips both of them.
     */
    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> fields) {
        onSymbolsUpdated(serviceId, symbolId, fields);
        // Java selects the three-argument overload here by argument types, not the ByteSymbolData
        // one.
        onSymbolUpdate(serviceId, symbolId, fields);
    }

    /**
     * The quote service's list update of one symbol; the quote lists hear it as onSymbolsChanged.
     */
    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> fields) {
        // Unlike onQuoteUpdate, this calls no hook declared in this class; the list update goes
        // only to onSymbolsChanged.
        onSymbolsChanged(serviceId, symbolId, fields);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        // super runs first, and only then is the quote view disconnected, so while paused the
        // screen gets nothing from the viewManager until onResume calls init again.
        super.onPause();
        viewManager.disconnect();
        // Reports the pause to the analytics SDK's page tracking; each of the other annotated
        // lifecycle overrides below makes the same kind of report for its own event.
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        // Paired with the disconnect in onPause, so every resume reconnects the view with the
        // current activity; refresh uses restart and does not touch this pairing.
        viewManager.init(getActivity());
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        // Hiding or showing the fragment does not connect or disconnect the viewManager; only the
        // tracker hears about it.
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Called from onConnectFailed, and unlike onDisconnected, a failed connect leaves the queue's
     * pending requests in place.
     */
    protected void onQuoteConnectFailed() {
    }

    protected void onQuoteDisconnected() {
    }

    /**
     * Runs after replayPending on every connect, including the immediate onConnected call from
     * bindDataManager when the manager is already connected, so it is the place to issue fresh
     * requests.
     */
    protected void onDataReady() {
    }

    @Override
    public void onConnected() {
        // replayPending runs before onDataReady, so whatever it does with earlier queued requests
        // happens before the screen issues any new ones.
        requestQueue.replayPending();
        onDataReady();
    }

    /**
     * Pending requests are cleared before the subclass is told, so nothing queued before the drop
     * gets replayed on the next connect. A subclass has to issue its requests again from
     * onDataReady.
     */
    @Override
    public void onDisconnected() {
        requestQueue.clearPending();
        onQuoteDisconnected();
    }

    @Override
    public void onConnectFailed() {
        // Nothing is cleared here, so requests queued before a failed attempt remain pending for
        // the next successful onConnected.
        onQuoteConnectFailed();
    }

    /**
     * Receives showChart; like the other callbacks, it does nothing unless a screen overrides it.
     */
    @Override
    public void onDetailResponse(DetailResponse detailResponse) {

    }
}
