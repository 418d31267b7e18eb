/*
 * Base dialog for quote screens, with the same listener contract as the quote activity but a
 * lighter lifecycle. Each data hook shown is empty by default. The presenter built with this
 * fragment is initialised with the host activity on resume and disconnected on pause.
 * onQuoteReceived must run first, because onConnected and onDisconnected use the request queue it
 * creates before calling onDialogReady or onControllerReset. Lifecycle and visibility changes are
 * also reported to FragmentTrackHelper.
 */
package melreRen.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import broker.BrokerListener;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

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
import java.util.List;
import java.util.Vector;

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

/**
 * A subclass must supply onControllerReset, onDialogReady and onRefreshRequested; the data hooks
 * below default to doing nothing.
 */
public abstract class MBkDialogFragment extends DialogFragment implements QuoteViewManager.QuoteCallback, BrokerListener {
    /**
     * session and account are set only by onQuoteReceived and stay null until the first call.
     */
    protected QuoteDataManager session;
    protected NewsDetailLauncher account;
    /**
     * Replaced on each onQuoteReceived. onConnected and onDisconnected dereference it without a
     * check, so it must be set before either runs.
     */
    protected QuoteRequestQueue controller = null;
    /**
     * Built at construction with this fragment as both arguments. It is disconnected in each
     * onPause and initialised again in each onResume.
     */
    protected QuoteViewManager presenter = new QuoteViewManager(this, this);

    /**
     * Runs from onDisconnected after clearPending.
     */
    protected abstract void onControllerReset();

    /**
     * Runs from onConnected once replayPending has returned.
     */
    protected abstract void onDialogReady();

    /**
     * Runs from onDataChanged, with no detail of what changed.
     */
    protected abstract void onRefreshRequested();

    /**
     * Target of onListUpdate. It is empty here, so list updates are ignored unless a subclass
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
     * The hooks from here do nothing by default; a subclass overrides the ones whose replies it
     * shows.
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

    /**
     * Target of onQuoteUpdate. It is empty here, so per-field updates are ignored unless a
     * subclass overrides it.
     */
    @Override
    public void onSymbolsUpdated(byte serviceId, String symbolId, ArrayList<Integer> list) {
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
     * The tracker is told only after super has applied the hidden state.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    /**
     * The presenter disconnects after super.onPause and before the tracker records the pause.
     */
    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        this.presenter.disconnect();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    /**
     * Only init is called, with the host activity, which is attached while the fragment is
     * resumed; there is no resume call and no foreground check. Each resume pairs with the
     * disconnect of the pause before it, so pausing then resuming gives disconnect then init.
     */
    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        this.presenter.init(getActivity());
        FragmentTrackHelper.trackFragmentResume(this);
    }

    /**
     * Passes the created view and its saved state to the tracker after super has run.
     */
    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        FragmentTrackHelper.onFragmentViewCreated(this, view, bundle);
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

    /**
     * super stores the hint first, then the tracker is told.
     */
    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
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
     * replayPending runs before onDialogReady, so the subclass hook runs after the replay. Throws
     * NullPointerException if onQuoteReceived has not yet set controller.
     */
    @Override
    public void onConnected() {
        this.controller.replayPending();
        onDialogReady();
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

    @Override
    public void onSymbolGroup2(SymbolGroup2 symbolGroup2) {
    }

    @Override
    public void onPageChanged(int page) {
    }

    @Override
    public void onAlertCleared() {
    }

    @Override
    public void onDataChanged() {
        onRefreshRequested();
    }

    /**
     * clearPending runs before onControllerReset, and both steps need the controller that
     * onQuoteReceived sets.
     */
    @Override
    public void onDisconnected() {
        this.controller.clearPending();
        onControllerReset();
    }

    /**
     * Builds a new queue over the given session on every call, even when the session is null.
     * Nothing held by the previous queue is replayed or cleared here, and no service objects are
     * kept besides session and account.
     */
    @Override
    public void onQuoteReceived(QuoteDataManager session, NewsDetailLauncher account) {
        this.session = session;
        this.account = account;
        this.controller = new QuoteRequestQueue(this.session);
    }

    /**
     * The quote service's field and list updates of one symbol, heard as onSymbolsUpdated and
     * onSymbolsChanged.
     */
    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> fields) {
        onSymbolsUpdated(serviceId, symbolId, fields);
    }

    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> fields) {
        onSymbolsChanged(serviceId, symbolId, fields);
    }
}
