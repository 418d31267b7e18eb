/*
 * Base activity for quote screens. It implements the QuoteViewManager and broker listener
 * callbacks, renames each reply callback to an on* hook that a screen overrides, and leaves the
 * rest empty. A QuoteViewManager created with the activity drives the connection: onCreate and
 * onResume call resume, onResume also calls init, and onPause calls disconnect. onQuoteReceived
 * must run before onConnected or onDisconnected, because both use the request queue it creates. A
 * static list shared by all instances tracks live activities, so the last onDestroy stops the
 * presenter and closes the symbol databases, and exitApp finishes them all.
 */
package melreRen.base;

import android.app.ActivityManager;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import broker.BrokerListener;

import define.IPAddressData;

import app.fdc.data.AiFluctuationResult;
import app.fdc.data.BrokerOverBsRankResult;
import app.fdc.data.DividendResult;
import app.fdc.data.FluctuationParser;
import app.fdc.data.HotTopIndustriesResult;
import app.fdc.data.QuoteData;
import app.fdc.data.QuoteDetailData;
import app.fdc.data.SymbolGroupHolder;

import groups.EtfData;
import groups.GroupInfo;
import groups.IndexResult;
import groups.ReportDetail;

import httpRequester.FDC.item.FDCDailyNewsItem;
import httpRequester.FDC.item.FDCNewsItem;
import httpRequester.FDC.item.StockNewsContentItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import app.pricing.LevelTable;

import market.MarketEvent;

import app.dataset.ApiResponse;
import app.dataset.CompanyInfo;
import app.dataset.DetailResponse;
import app.dataset.HotNewsList;
import app.dataset.ItemLists;
import app.dataset.NumbersNewsList;
import news.StockSymbolList;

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
import request.SymbolGroup2;
import request.SymbolGroup3;
import request.SymbolIndex;
import request.SymbolList;
import request.SymbolListPacket;
import request.SymbolObjListData;
import request.TimePacket;
import request.TimedText;

import app.market2.NewsDetailLauncher;
import app.market2.QuoteDataManager;

import app.update.BuySellInfo;
import app.update.CapitalAmountInfo;
import app.update.NetAmountInfo;
import app.update.QuoteInfo;
import app.update.RatioInfo;

import app.symbols.SymbolDatabaseManager;

/**
 * A subclass must supply onAppClosing, onControllerReset, onRefreshRequested and onSymbolsReady;
 * the data hooks default to doing nothing, so a screen overrides only the ones it uses.
 */
public abstract class MBkActivity extends AppCompatActivity implements QuoteViewManager.QuoteCallback, BrokerListener {
    /**
     * Shared by every instance: onCreate adds the activity and onDestroy removes it, so the list
     * holds activities that were created and not yet destroyed. exitApp also walks it.
     */
    private static ArrayList<MBkActivity> activeActivities = new ArrayList<>();
    /**
     * session and account hold the values last passed to onQuoteReceived and stay null until the
     * first call.
     */
    protected QuoteDataManager session;
    protected NewsDetailLauncher account;
    /**
     * Rebuilt over the session on each onQuoteReceived. onConnected and onDisconnected use it
     * without a null check, so it must be set before either runs.
     */
    protected QuoteRequestQueue controller = null;
    /**
     * The service's news and data requests, answered through this activity's listener callbacks;
     * null while no service is bound.
     */
    protected BrokerQuoteService requestController = null;
    /**
     * Always the same object as requestController, because onQuoteReceived assigns all three
     * together.
     */
    protected BrokerQuoteService dataService = null;
    protected BrokerQuoteService newsService = null;
    /** The request queue under the name the chart activities use; set together with controller. */
    protected QuoteRequestQueue SymbolDraroVik = null;
    /**
     * Created with this activity as both constructor arguments when the instance is built, so it
     * exists before onCreate calls resume.
     */
    protected QuoteViewManager presenter = new QuoteViewManager(this, this);
    boolean started = false;

    /**
     * True only if a running process whose name equals the app's package name reports foreground
     * importance; a null process list counts as background.
     */
    private boolean isAppInForeground() {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
        while (it.hasNext()) {
            ActivityManager.RunningAppProcessInfo next = it.next();
            // Importance is compared for equality, so a process at any other level, such as
            // visible, counts as not in the foreground.
            if (next.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && next.processName.equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    // Re-initialises the screen adapters when the screen configuration has changed
    private void refreshSymbolState() {
        // ScaledScreenAdapter is re-initialised only when ScreenAdapter's own check reports a
        // change, so the two adapters stay in step.
        if (true == ScreenAdapter.getInstance(this).isScreenChanged(this)) {
            ScreenAdapter.getInstance(this).init(this);
            ScaledScreenAdapter.getScaledInstance(this).init(this);
        }
    }

    /**
     * Called from both onCreate and onResume, so resume runs twice when an activity is first
     * created and shown.
     */
    private void startPresenter() {
        this.presenter.resume(this);
    }

    /**
     * Empty here. onListUpdate forwards to it, so list updates are dropped unless a subclass
     * overrides it.
     */
    @Override
    public void onSymbolsChanged(byte serviceId, String symbolId, ArrayList<Integer> list) {
    }

    @Override
    public void onGroupInfo(GroupInfo groupInfo) {
    }

    @Override
    public void onSymbolList(SymbolList symbolList) {
    }

    /**
     * Hands the view to the presenter; this class keeps no list of views of its own.
     */
    protected void attachView(MBkView mBkView) {
        this.presenter.addView(mBkView);
    }

    //====================================================================================
    //  The service's replies (the callbacks ListenerBinder dispatches) handed on to the
    //  callbacks of this class under which the screens hear them.
    //====================================================================================

    @Override
    public void showQuoteList(app.fdc.data.QuoteData data) {
        // Each forwarder passes its argument on unchanged and only the hook name differs, so
        // overriding the on* hook is enough to receive that reply.
        onQuoteData(data);
    }

    @Override
    public void showQuoteChange(app.update.RatioInfo data) {
        onRatioInfo(data);
    }

    @Override
    public void showTickList(java.util.Vector<app.update.QuoteInfo> data) {
        onQuoteInfoList(data);
    }

    @Override
    public void showSymbolGroupHolder(app.fdc.data.SymbolGroupHolder data) {
        onSymbolGroupHolder(data);
    }

    @Override
    public void updateSymbolGroupHolder(app.fdc.data.SymbolGroupHolder data) {
        onSymbolGroupHolderUpdated(data);
    }

    @Override
    public void showDividendResult(app.fdc.data.DividendResult data) {
        onDividend(data);
    }

    @Override
    public void showAiFluctuation(app.fdc.data.AiFluctuationResult data) {
        onAiFluctuation(data);
    }

    @Override
    public void showBuySellInfos(java.util.Vector<app.update.BuySellInfo> data) {
        onBuySellInfo(data);
    }

    /**
     * Updated buy/sell lists reach onBuySellInfoUpdated and appended ones reach onMoreBuySellInfo.
     * For net and capital amounts, by contrast, the update variants go to the onMore hooks.
     */
    @Override
    public void updateBuySellInfos(java.util.Vector<app.update.BuySellInfo> data) {
        onBuySellInfoUpdated(data);
    }

    @Override
    public void appendBuySellInfos(java.util.Vector<app.update.BuySellInfo> data) {
        onMoreBuySellInfo(data);
    }

    @Override
    public void showSortedGroup(request.SortedGroupRequest data) {
        onSortedGroup(data);
    }

    @Override
    public void showFluctuation(app.fdc.data.FluctuationParser data) {
        onFluctuation(data);
    }

    @Override
    public void showNetAmountInfos(java.util.Vector<app.update.NetAmountInfo> data) {
        onNetAmountInfo(data);
    }

    @Override
    public void updateNetAmountInfos(java.util.Vector<app.update.NetAmountInfo> data) {
        onMoreNetAmountInfo(data);
    }

    @Override
    public void showCapitalAmountInfos(java.util.Vector<app.update.CapitalAmountInfo> data) {
        onCapitalAmountInfo(data);
    }

    @Override
    public void updateCapitalAmountInfos(java.util.Vector<app.update.CapitalAmountInfo> data) {
        onMoreCapitalAmountInfo(data);
    }

    @Override
    public void showGroupInfo(groups.GroupInfo data) {
        onGroupInfo(data);
    }

    @Override
    public void showReportDetail(groups.ReportDetail data) {
        onReportDetail(data);
    }

    @Override
    public void showQuoteDetailData(app.fdc.data.QuoteDetailData data) {
        onQuoteDetail(data);
    }

    @Override
    public void showChart(app.dataset.DetailResponse data) {
        onDetailResponse(data);
    }

    @Override
    public void showEtfData(groups.EtfData data) {
        onEtfData(data);
    }

    @Override
    public void showApiResponse(app.dataset.ApiResponse data) {
        onApiResponse(data);
    }

    @Override
    public void showHotTopIndustries(app.fdc.data.HotTopIndustriesResult data) {
        onHotTopIndustries(data);
    }

    @Override
    public void showIndexResult(groups.IndexResult data) {
        onIndexResult(data);
    }

    @Override
    public void showItemLists(app.dataset.ItemLists data) {
        onItemLists(data);
    }

    /**
     * showDailyNews and showDailyNewsPage both pass the page number through and differ only in
     * their target hook.
     */
    @Override
    public void showDailyNews(int page, java.util.ArrayList<httpRequester.FDC.item.FDCDailyNewsItem> data) {
        onDailyNews(page, data);
    }

    @Override
    public void showDailyNewsPage(int page, java.util.ArrayList<httpRequester.FDC.item.FDCDailyNewsItem> data) {
        onMoreDailyNews(page, data);
    }

    @Override
    public void showBrokerOverBsRank(int type, app.fdc.data.BrokerOverBsRankResult data) {
        onBrokerOverBsRank(type, data);
    }

    @Override
    public void showNumbersNews(app.dataset.NumbersNewsList data) {
        onNumbersNews(data);
    }

    @Override
    public void showHotNewsList(app.dataset.HotNewsList data) {
        onHotNews(data);
    }

    @Override
    public void showNewsContent(httpRequester.FDC.item.StockNewsContentItem data) {
        onStockNewsContent(data);
    }

    @Override
    public void showNewsItems(java.util.List<httpRequester.FDC.item.FDCNewsItem> data) {
        onNewsList(data);
    }

    @Override
    public void appendNewsItems(java.util.List<httpRequester.FDC.item.FDCNewsItem> data) {
        onMoreNewsList(data);
    }

    /**
     * Hot news as a plain item list goes to onSymbolNewsList, while the HotNewsList form above
     * goes to onHotNews.
     */
    @Override
    public void showHotNews(java.util.List<httpRequester.FDC.item.FDCNewsItem> data) {
        onSymbolNewsList(data);
    }

    @Override
    public void showCompanyInfo(app.dataset.CompanyInfo data) {
        onCompanyInfo(data);
    }

    @Override
    public void showMixedList(java.util.List<Object> data) {
        onObjectListLoaded(data);
    }

    @Override
    public void appendMixedList(java.util.List<Object> data) {
        onObjectListUpdated(data);
    }

    /**
     * The push callbacks from here are named by event but forwarded by payload type. For example,
     * snapshots and kline updates reach onSymbolGroup3 and onSymbolGroup3Updated, and tick updates
     * reach onExtendedRequest.
     */
    @Override
    public void onSnapshot(request.SymbolGroup3 data) {
        onSymbolGroup3(data);
    }

    @Override
    public void onKlineUpdate(request.SymbolGroup3 data) {
        onSymbolGroup3Updated(data);
    }

    @Override
    public void onTickUpdate(request.ExtendedRequest data) {
        onExtendedRequest(data);
    }

    @Override
    public void onDepthUpdate(request.TimedText data) {
        onTimedText(data);
    }

    @Override
    public void onFutureUpdate(request.SymbolBuffer data) {
        onSymbolBuffer(data);
    }

    @Override
    public void onRealtimeUpdate(request.CountPacket data) {
        onCountPacket(data);
    }

    /**
     * Index updates reach two hooks with the same packet, onDataPacket first and then
     * onSearchResult.
     */
    @Override
    public void onIndexUpdate(request.DataPacket data) {
        onDataPacket(data);
        onSearchResult(data);
    }

    @Override
    public void onRankUpdate(request.ReplyPacket data) {
        onReplyPacket(data);
    }

    /**
     * Trade updates go to onSymbolSourceUpdated, which hands them to the presenter, not to the
     * empty onSymbolGroup2.
     */
    @Override
    public void onTradeUpdate(request.SymbolGroup2 data) {
        onSymbolSourceUpdated(data);
    }

    @Override
    public void onQuoteReply(request.SymbolObjListData data) {
        onSymbolObjList(data);
    }

    /**
     * Quote replies and market data both carry SymbolObjListData; the first reaches
     * onSymbolObjList and the second onSymbolObjListUpdated.
     */
    @Override
    public void onMarketData(request.SymbolObjListData data) {
        onSymbolObjListUpdated(data);
    }

    /**
     * Order replies and order status both carry SymbolList and reach onSymbolList and
     * onSymbolListUpdated respectively.
     */
    @Override
    public void onOrderReply(request.SymbolList data) {
        onSymbolList(data);
    }

    @Override
    public void onOrderStatus(request.SymbolList data) {
        onSymbolListUpdated(data);
    }

    @Override
    public void onSymbolUpdate(request.ByteSymbolData data) {
        onByteSymbolData(data);
    }

    @Override
    public void onAccountChanged(request.MapRequest data) {
        onMapRequest(data);
    }

    @Override
    public void onPositionUpdate(request.TimePacket data) {
        onTimePacket(data);
    }

    /**
     * The type byte is passed on as the serviceId parameter of onLevelTable.
     */
    @Override
    public void onPushMessage(byte type, app.pricing.LevelTable data) {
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
     * This is the presenter's route for symbol sources, so an override that skips super stops the
     * presenter from receiving them.
     */
    @Override
    public void onSymbolSourceUpdated(SymbolGroup2 symbolGroup) {
        this.presenter.dispatchSymbolSource(symbolGroup);
    }

    /**
     * From here most callbacks are empty defaults that a screen overrides as needed. A few with
     * bodies, such as onDisconnected, onConnected and onDataChanged, sit among them.
     */
    @Override
    public void onMapRequest(MapRequest mapRequest) {
    }

    @Override
    public void onQuoteDetail(QuoteDetailData quoteDetailData) {
    }

    @Override
    public void onLevelTable(byte serviceId, LevelTable levelTable) {
    }

    @Override
    public void onSymbolObjList(SymbolObjListData symbolObjListData) {
    }

    @Override
    public void onSymbolAdded(byte serviceId, String symbolId) {
    }

    @Override
    public void onTimePacket(TimePacket timePacket) {
    }

    @Override
    public void onQuoteServiceReady() {
    }

    @Override
    public void onIndexResult(IndexResult indexResult) {
    }

    @Override
    public void onNumbersNews(NumbersNewsList numbersNewsList) {
    }

    @Override
    public void onQuoteServiceStopped() {
    }

    @Override
    public void onLoginAuthInfo(LoginAuthInfo loginAuthInfo) {
    }

    @Override
    public void onSymbolRemoved(byte serviceId, String symbolId) {
    }

    @Override
    public void onLoginSucceeded() {
    }

    @Override
    public void onSymbolGroup3(SymbolGroup3 symbolGroup3) {
    }

    @Override
    public void onLoginFailed() {
    }

    @Override
    public void onTimedText(TimedText timedText) {
    }

    @Override
    public void onSymbolStatusChanged(byte serviceId, String symbolId, int status, byte flag) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onNetAmountInfo(Vector<NetAmountInfo> vector) {
    }

    @Override
    public void onSessionExpired() {
    }

    @Override
    public void onSymbolsLoaded() {
    }

    @Override
    public void onSymbolCleared(byte serviceId, String symbolId) {
    }

    @Override
    public void onHotNews(HotNewsList hotNewsList) {
    }

    @Override
    public void onHotTopIndustries(HotTopIndustriesResult hotTopIndustriesResult) {
    }

    @Override
    public void onQuoteData(QuoteData quoteData) {
    }

    @Override
    public void onSymbolsLoadFailed() {
    }

    @Override
    public void onDailyNews(int page, ArrayList<FDCDailyNewsItem> list) {
    }

    @Override
    public void onTickUpdated(byte serviceId, String symbolId) {
    }

    @Override
    public void onTradeDateChanged() {
    }

    @Override
    public void onEtfData(EtfData etfData) {
    }

    @Override
    public void onMarketOpened() {
    }

    @Override
    public void onSymbolListUpdated(SymbolList symbolList) {
    }

    @Override
    public void onServerMessage(String message) {
    }

    @Override
    public void onTradeUpdated(byte serviceId, String symbolId) {
    }

    @Override
    public void onNewsList(List<FDCNewsItem> list) {
    }

    @Override
    public void onCompanyInfo(CompanyInfo companyInfo) {
    }

    @Override
    public void onStockSymbolList(StockSymbolList stockSymbolList) {
    }

    @Override
    public void onReportDetail(ReportDetail reportDetail) {
    }

    @Override
    public void onCapitalAmountInfo(Vector<CapitalAmountInfo> vector) {
    }

    @Override
    public void onMarketClosed() {
    }

    @Override
    public void onAiFluctuation(AiFluctuationResult aiFluctuationResult) {
    }

    @Override
    public void onBuySellInfo(Vector<BuySellInfo> vector) {
    }

    @Override
    public void onBidAskUpdated(byte serviceId, String symbolId) {
    }

    @Override
    public void onDividend(DividendResult dividendResult) {
    }

    @Override
    public void onSortedGroup(SortedGroupRequest sortedGroupRequest) {
    }

    @Override
    public void onSymbolProgress(byte serviceId, String symbolId, int value) {
    }

    @Override
    public void onSymbolListPacket(SymbolListPacket symbolListPacket) {
    }

    @Override
    public void onConnectionChanged(boolean connected) {
    }

    @Override
    public void onQuoteTimeout() {
    }

    @Override
    public void onMoreDailyNews(int page, ArrayList<FDCDailyNewsItem> list) {
    }

    @Override
    public void onStockNewsContent(StockNewsContentItem stockNewsContentItem) {
    }

    @Override
    public void onRequestTimeout() {
    }

    @Override
    public void onExtendedRequest(ExtendedRequest extendedRequest) {
    }

    @Override
    public void onDetailResponse(DetailResponse detailResponse) {
    }

    @Override
    public void onBrokerOverBsRank(int type, BrokerOverBsRankResult brokerOverBsRankResult) {
    }

    @Override
    public void onNewsLoadFailed() {
    }

    @Override
    public void onRankLoadFailed() {
    }

    @Override
    public void onErrorCode(int code) {
    }

    @Override
    public void onReplyPacket(ReplyPacket replyPacket) {
    }

    @Override
    public void onChartLoaded() {
    }

    @Override
    public void onSymbolGroupHolder(SymbolGroupHolder symbolGroupHolder) {
    }

    @Override
    public void onByteSymbolData(ByteSymbolData byteSymbolData) {
    }

    @Override
    public void onMoreNetAmountInfo(Vector<NetAmountInfo> vector) {
    }

    @Override
    public void onRequestFailed(int code) {
    }

    @Override
    public void onChartLoadFailed() {
    }

    @Override
    public void onTickLoaded() {
    }

    @Override
    public void onTickLoadFailed() {
    }

    @Override
    public void onWarrantLoaded() {
    }

    @Override
    public void onApiResponse(ApiResponse apiResponse) {
    }

    @Override
    public void onMoreNewsList(List<FDCNewsItem> list) {
    }

    @Override
    public void onWarrantLoadFailed() {
    }

    @Override
    public void onFutureLoaded() {
    }

    @Override
    public void onChartUpdated(byte serviceId, String symbolId) {
    }

    @Override
    public void onFluctuation(FluctuationParser fluctuationParser) {
    }

    @Override
    public void onFutureLoadFailed() {
    }

    @Override
    public void onMoreBuySellInfo(Vector<BuySellInfo> vector) {
    }

    @Override
    public void onSymbolGroup3Updated(SymbolGroup3 symbolGroup3) {
    }

    @Override
    public void onOptionLoaded() {
    }

    @Override
    public void onSymbolNewsList(List<FDCNewsItem> list) {
    }

    @Override
    public void onStatusPacket(StatusPacket statusPacket) {
    }

    @Override
    public void onDataPacket(DataPacket dataPacket) {
    }

    @Override
    public void onSymbolGroupHolderUpdated(SymbolGroupHolder symbolGroupHolder) {
    }

    @Override
    public void onSymbolIndex(SymbolIndex symbolIndex) {
    }

    @Override
    public void onOptionLoadFailed() {
    }

    @Override
    public void onNetworkChanged(boolean available) {
    }

    @Override
    public void onRatioInfo(RatioInfo ratioInfo) {
    }

    @Override
    public void onItemLists(ItemLists itemLists) {
    }

    @Override
    public void onQuoteInfoList(Vector<QuoteInfo> vector) {
    }

    @Override
    public void onCountPacket(CountPacket countPacket) {
    }

    /**
     * Runs from onDestroy when the last tracked activity is destroyed, before the presenter stops
     * and the symbol databases are closed.
     */
    protected abstract void onAppClosing();

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The adapters are checked only after super has applied the new configuration.
        super.onConfigurationChanged(configuration);
        refreshSymbolState();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The presenter is resumed before the activity joins the shared list.
        super.onCreate(bundle);
        startPresenter();
        activeActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs before the list update, so teardown follows the framework's own
        // destroy work.
        super.onDestroy();
        if (activeActivities.contains(this)) {
            activeActivities.remove(this);
        }
        // Only the destroy that empties the list tears down. onAppClosing runs first, while the
        // presenter is still running, then the presenter stops and closeAll is called on the
        // symbol database manager. With two activities open, destroying one leaves a size of 1 and
        // skips this step.
        if (activeActivities.size() == 0) {
            onAppClosing();
            this.presenter.stop();
            SymbolDatabaseManager.getInstance().closeAll();
        }
    }

    @Override
    public void onDisconnected() {
        // clearPending runs before onControllerReset. controller must already have been set by
        // onQuoteReceived, or this line throws NullPointerException.
        this.controller.clearPending();
        onControllerReset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only disconnects; onResume brings the presenter back with resume and init.
        this.presenter.disconnect();
    }

    /**
     * Each call builds a new queue over the given session, and the activity no longer refers to
     * the previous one. controller is built even for a null session, while requestController stays
     * null unless both arguments are non-null.
     */
    @Override
    public void onQuoteReceived(QuoteDataManager session, NewsDetailLauncher account) {
        this.session = session;
        this.account = account;
        this.controller = new QuoteRequestQueue(this.session);
        this.requestController = (session == null || account == null) ? null
                : new BrokerQuoteService(session, account, this.controller, this);
        // The three service fields share one object and the two queue fields share another, so a
        // subclass may use either name.
        this.dataService = this.newsService = this.requestController;
        this.SymbolDraroVik = this.controller;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the process is not in the foreground, the presenter is neither resumed nor
        // initialised, and a non-fatal exception naming this activity is recorded with
        // FirebaseCrashlytics instead. The screen adapters are refreshed in both cases.
        if (isAppInForeground()) {
            startPresenter();
            this.presenter.init(this);
        } else {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception("service 問題,app 在 MbkActivity" + this + " onResume 但是 isAppInForeground 是 false"));
        }
        refreshSymbolState();
    }

    /**
     * Called by onDisconnected after clearPending.
     */
    protected abstract void onControllerReset();

    @Override
    public void onDataChanged() {
        onRefreshRequested();
    }

    /**
     * Called from onDataChanged, with no detail of what changed.
     */
    protected abstract void onRefreshRequested();

    /**
     * Called by onConnected after replayPending has returned.
     */
    protected abstract void onSymbolsReady();

    /**
     * Empty here. onQuoteUpdate forwards to it, so per-field updates are dropped unless a subclass
     * overrides it.
     */
    @Override
    public void onSymbolsUpdated(byte serviceId, String symbolId, ArrayList<Integer> list) {
    }

    @Override
    public void onRangeChanged(int start, int end) {
    }

    @Override
    public void onIndexLoaded() {
    }

    @Override
    public void onMinuteDataUpdated(byte serviceId, String symbolId) {
    }

    @Override
    public void onObjectListLoaded(List<Object> list) {
    }

    @Override
    public void onIndexLoadFailed() {
    }

    @Override
    public void onObjectListUpdated(List<Object> list) {
    }

    @Override
    public void onSectorLoaded() {
    }

    @Override
    public void onMarketEvent(MarketEvent marketEvent) {
    }

    @Override
    public void onBuySellInfoUpdated(Vector<BuySellInfo> vector) {
    }

    @Override
    public void onSectorLoadFailed() {
    }

    @Override
    public void onFundLoaded() {
    }

    @Override
    public void onFundLoadFailed() {
    }

    @Override
    public void onHistoryUpdated(byte serviceId, String symbolId) {
    }

    @Override
    public void onBrokerLoaded() {
    }

    @Override
    public void onSymbolBuffer(SymbolBuffer symbolBuffer) {
    }

    @Override
    public void onBrokerLoadFailed() {
    }

    @Override
    public void onSymbolObjListUpdated(SymbolObjListData symbolObjListData) {
    }

    @Override
    public void onIpAddress(int index, int count, IPAddressData iPAddressData) {
    }

    @Override
    public void onMoreCapitalAmountInfo(Vector<CapitalAmountInfo> vector) {
    }

    /**
     * replayPending runs before onSymbolsReady. Like onDisconnected, this requires onQuoteReceived
     * to have set controller.
     */
    @Override
    public void onConnected() {
        this.controller.replayPending();
        onSymbolsReady();
    }

    @Override
    public void onProgressChanged(int progress, int total) {
    }

    @Override
    public void onCalendarLoaded() {
    }

    @Override
    public void onCalendarLoadFailed() {
    }

    @Override
    public void onSymbolNotFound(byte serviceId, String symbolId) {
    }

    @Override
    public void onAlertTriggered() {
    }

    @Override
    public void onSymbolInfoUpdated(byte serviceId, String symbolId) {
    }

    /**
     * Empty, and not reached from onTradeUpdate, which goes to onSymbolSourceUpdated instead.
     */
    @Override
    public void onSymbolGroup2(SymbolGroup2 symbolGroup2) {
    }

    @Override
    public void onPageChanged(int page) {
    }

    @Override
    public void onAlertCleared() {
    }

    /**
     * Stops the presenter, then calls finish on each tracked activity from the last index down,
     * skipping nulls. Walking backwards stays correct even if an entry is removed during the loop.
     * Finally System.exit(0) ends the process, so code after this call in a caller does not run.
     */
    protected void exitApp() {
        this.presenter.stop();
        for (int size = activeActivities.size() - 1; size >= 0; size--) {
            MBkActivity mBkActivity = activeActivities.get(size);
            if (mBkActivity != null) {
                mBkActivity.finish();
            }
        }
        System.exit(0);
    }

    /**
     * The quote service's field and list updates of one symbol, heard as onSymbolsUpdated and
     * onSymbolsChanged.
     */
    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> fields) {
        onSymbolsUpdated(serviceId, symbolId, fields);
    }

    /**
     * List updates reach onSymbolsChanged, which is empty here, so a screen that needs them must
     * override it.
     */
    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> fields) {
        onSymbolsChanged(serviceId, symbolId, fields);
    }
}
