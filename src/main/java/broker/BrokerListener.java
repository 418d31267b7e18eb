/*
 * Gives every quote and broker event a do-nothing default, so a screen implements only what it
 * uses. Most methods override the events of news.view.BrokerListener and drop them. A few turn a
 * parent event into the names the base classes listen for, calling one or two of the extra
 * defaults declared further down. Those extra defaults are plain methods with no links between
 * them, so similar names never feed each other. A screen must override the exact name and overload
 * that its caller invokes.
 */
package broker;

/**
 * Quote and broker events a screen base class (MBkActivity, MBkFragment, MBkDialogFragment) can
 * receive, joined with the events of news.view.BrokerListener that the quote service binder hands
 * on. Every event defaults to doing nothing, so each base class and screen overrides only the
 * events it uses.
 */
public interface BrokerListener extends news.view.BrokerListener {

    /**
     * The UI requests below (dialogs, lists, progress, tabs) are parent events that a screen
     * handles by overriding; left alone, each call has no effect.
     */
    @Override
    default void showLoginDialog() {
    }

    @Override
    default void refreshAll() {
    }

    @Override
    default void closeConnection() {
    }

    /**
     * Data results of the parent interface, each dropped by default; a screen shows one only by
     * overriding that exact method.
     */
    @Override
    default void showQuoteList(app.fdc.data.QuoteData quoteList) {
    }

    @Override
    default void showQuoteChange(app.update.RatioInfo ratioInfo) {
    }

    /**
     * The tick list is a Vector of QuoteInfo rows. showTickList is separate from the onTickUpdated
     * notice that onWarning produces.
     */
    @Override
    default void showTickList(java.util.Vector<app.update.QuoteInfo> tickList) {
    }

    @Override
    default void showTitle(String board) {
    }

    @Override
    default void showSymbolGroupHolder(app.fdc.data.SymbolGroupHolder groupHolder) {
    }

    @Override
    default void updateSymbolGroupHolder(app.fdc.data.SymbolGroupHolder groupHolder) {
    }

    @Override
    default void showDividendResult(app.fdc.data.DividendResult dividendResult) {
    }

    @Override
    default void showAiFluctuation(app.fdc.data.AiFluctuationResult fluctuation) {
    }

    /**
     * show, update and append are three separate buy/sell events with the same Vector type;
     * overriding one does not hear the others.
     */
    @Override
    default void showBuySellInfos(java.util.Vector<app.update.BuySellInfo> buySellInfos) {
    }

    @Override
    default void dismissDialog() {
    }

    @Override
    default void restoreState() {
    }

    @Override
    default void updateBuySellInfos(java.util.Vector<app.update.BuySellInfo> buySellInfos) {
    }

    @Override
    default void showSortedGroup(request.SortedGroupRequest sortedGroupRequest) {
    }

    @Override
    default void showFluctuation(app.fdc.data.FluctuationParser parser) {
    }

    @Override
    default void showWarning(alerts.WarningInfo wrefWarning) {
    }

    /**
     * Net amount and capital amount results also come as separate show and update events, and
     * nothing passes one on to the other.
     */
    @Override
    default void showNetAmountInfos(java.util.Vector<app.update.NetAmountInfo> infos) {
    }

    @Override
    default void showCapitalAmountInfos(java.util.Vector<app.update.CapitalAmountInfo> infos) {
    }

    @Override
    default void updateCapitalAmountInfos(java.util.Vector<app.update.CapitalAmountInfo> infos) {
    }

    @Override
    default void appendBuySellInfos(java.util.Vector<app.update.BuySellInfo> buySellInfos) {
    }

    @Override
    default void showLogin() {
    }

    @Override
    default void showSettings() {
    }

    @Override
    default void showSortType(int sortType) {
    }

    @Override
    default void hideKeyboard() {
    }

    @Override
    default void showGroupInfo(groups.GroupInfo item) {
    }

    @Override
    default void showReportDetail(groups.ReportDetail item) {
    }

    @Override
    default void showQuoteDetailData(app.fdc.data.QuoteDetailData data) {
    }

    @Override
    default void showChart(app.dataset.DetailResponse response) {
    }

    @Override
    default void showEtfData(groups.EtfData etfData) {
    }

    @Override
    default void showApiResponse(app.dataset.ApiResponse response) {
    }

    @Override
    default void showHotTopIndustries(app.fdc.data.HotTopIndustriesResult response) {
    }

    @Override
    default void showIndexResult(groups.IndexResult result) {
    }

    @Override
    default void showMarketStatus() {
    }

    @Override
    default void updateNetAmountInfos(java.util.Vector<app.update.NetAmountInfo> quotes) {
    }

    @Override
    default void showItemLists(app.dataset.ItemLists itemLists) {
    }

    @Override
    default void showNewsCategory(app.dataset.SymbolList data) {
    }

    /**
     * showDailyNews and showDailyNewsPage take the same arguments but are distinct events; a
     * screen that wants both overrides both.
     */
    @Override
    default void showDailyNews(int type, java.util.ArrayList<httpRequester.FDC.item.FDCDailyNewsItem> data) {
    }

    @Override
    default void showBrokerOverBsRank(int type, app.fdc.data.BrokerOverBsRankResult response) {
    }

    @Override
    default void showDailyNewsPage(int type, java.util.ArrayList<httpRequester.FDC.item.FDCDailyNewsItem> data) {
    }

    @Override
    default void showNumbersNews(app.dataset.NumbersNewsList data) {
    }

    @Override
    default void showHotNewsList(app.dataset.HotNewsList news) {
    }

    @Override
    default void showNewsContent(httpRequester.FDC.item.StockNewsContentItem data) {
    }

    /**
     * showNewsItems and appendNewsItems are distinct events with the same list type, and so are
     * the mixed-list pair below.
     */
    @Override
    default void showNewsItems(java.util.List<httpRequester.FDC.item.FDCNewsItem> itemList) {
    }

    @Override
    default void appendNewsItems(java.util.List<httpRequester.FDC.item.FDCNewsItem> itemList) {
    }

    @Override
    default void showCompanyInfo(app.dataset.CompanyInfo item) {
    }

    @Override
    default void showHotNews(java.util.List<httpRequester.FDC.item.FDCNewsItem> reports) {
    }

    @Override
    default void showMixedList(java.util.List<Object> itemList) {
    }

    @Override
    default void appendMixedList(java.util.List<Object> itemList) {
    }

    /**
     * View-state calls that carry no data, so a default implementation changes nothing on screen.
     */
    @Override
    default void resetView() {
    }

    @Override
    default void showErrorToast() {
    }

    @Override
    default void hideProgress() {
    }

    @Override
    default void showProgress() {
    }

    @Override
    default void refreshView() {
    }

    @Override
    default void clearList() {
    }

    @Override
    default void setPageIndex(int position) {
    }

    @Override
    default void scrollToTop() {
    }

    @Override
    default void enableRefresh() {
    }

    @Override
    default void showRetry() {
    }

    @Override
    default void showEmptyView() {
    }

    @Override
    default void hideEmptyView() {
    }

    @Override
    default void showNoData() {
    }

    @Override
    default void showRefreshing() {
    }

    @Override
    default void toggleNightMode() {
    }

    @Override
    default void showNetworkError() {
    }

    @Override
    default void showFooter() {
    }

    @Override
    default void hideLoading() {
    }

    @Override
    default void refreshFavorites() {
    }

    @Override
    default void hideTabs() {
    }

    @Override
    default void showTabs() {
    }

    @Override
    default void hideNewsLoading() {
    }

    @Override
    default void hideSwipeHint() {
    }

    @Override
    default void showGuide() {
    }

    @Override
    default void hideFilter() {
    }

    @Override
    default void showSortDialog() {
    }

    @Override
    default void hideTitleBar() {
    }

    @Override
    default void setProgress(int i) {
    }

    @Override
    default void clearSelection() {
    }

    @Override
    default void finishActivity() {
    }

    @Override
    default void hideLoadMore() {
    }

    /**
     * setConnectionState receives the connection flag. It is a different event from
     * onConnected(boolean) and onConnectionChanged, and none of them forwards to another.
     */
    @Override
    default void setConnectionState(boolean connected) {
    }

    /**
     * Packet events of the parent interface, each handing over one packet object that is discarded
     * unless overridden. Choose what to override by the parameter type, not the name; for example,
     * onBalanceUpdate carries a LoginAuthInfo and onTickUpdate an ExtendedRequest.
     */
    @Override
    default void onSnapshot(request.SymbolGroup3 snapshot) {
    }

    @Override
    default void onTickUpdate(request.ExtendedRequest request) {
    }

    @Override
    default void onDepthUpdate(request.TimedText packet) {
    }

    @Override
    default void onKlineUpdate(request.SymbolGroup3 packet) {
    }

    @Override
    default void onVolumeUpdate(request.SymbolIndex packet) {
    }

    @Override
    default void onFutureUpdate(request.SymbolBuffer packet) {
    }

    @Override
    default void onRealtimeUpdate(request.CountPacket packet) {
    }

    @Override
    default void onIndexUpdate(request.DataPacket packet) {
    }

    @Override
    default void onRankUpdate(request.ReplyPacket packet) {
    }

    /**
     * A status reply of the quote server (a failed login among them), heard by the base classes
     * as onStatusPacket and onAliveError.
     */
    @Override
    default void onAlertUpdate(request.StatusPacket packet) {
        // Both are called, status first, with the same packet whatever it holds. A screen that
        // overrides onAlertUpdate itself replaces both calls unless it invokes
        // BrokerListener.super.onAlertUpdate.
        onStatusPacket(packet);
        onAliveError(packet);
    }

    @Override
    default void onTradeUpdate(request.SymbolGroup2 packet) {
    }

    @Override
    default void onQuoteReply(request.SymbolObjListData packet) {
    }

    /**
     * This onMarketData takes a SymbolObjListData; onMarketData(market.MarketData), declared
     * below, is a different overload and does not receive it.
     */
    @Override
    default void onMarketData(request.SymbolObjListData packet) {
    }

    /**
     * onOrderReply and onOrderStatus share the SymbolList type but are separate events.
     */
    @Override
    default void onOrderReply(request.SymbolList orderList) {
    }

    @Override
    default void onSymbolUpdate(request.ByteSymbolData packet) {
    }

    @Override
    default void onAccountChanged(request.MapRequest request) {
    }

    @Override
    default void onOrderStatus(request.SymbolList orderList) {
    }

    @Override
    default void onPositionUpdate(request.TimePacket packet) {
    }

    /**
     * The quote server's login reply, heard by the base classes as onLoginAuthInfo and
     * onAuthError.
     */
    @Override
    default void onBalanceUpdate(request.LoginAuthInfo balanceInfo) {
        // onLoginAuthInfo runs first, then onAuthError, both with the one LoginAuthInfo. Neither
        // default does anything, so a screen overrides the one it needs.
        onLoginAuthInfo(balanceInfo);
        onAuthError(balanceInfo);
    }

    /**
     * onStatusChange carries a SymbolListPacket, the type onSymbolListPacket below also takes, but
     * neither reaches the other.
     */
    @Override
    default void onStatusChange(request.SymbolListPacket packet) {
    }

    /**
     * From here the parent events lead with a byte named res. Of these, only onWarning,
     * onTextNotice and onErrorCode pass anything on; the rest are dropped.
     */
    @Override
    default void onFlagUpdate(byte res, String command, int type, byte status) {
    }

    @Override
    default void onPushMessage(byte res, app.pricing.LevelTable packet) {
    }

    @Override
    default void onListUpdate(byte res, String command, java.util.ArrayList<Integer> codeList) {
    }

    @Override
    default void onQuoteUpdate(byte res, String command, java.util.ArrayList<Integer> indexList) {
    }

    /**
     * onLoginResult is a parent event and is handed to neither onLoginSucceeded nor onLoginFailed.
     */
    @Override
    default void onLoginResult(byte res, String message) {
    }

    /**
     * The quote service reports whether its connection to the quote server came up; the base
     * classes hear it as onConnected or onConnectFailed.
     */
    @Override
    default void onConnected(boolean success) {
        // Example: onConnected(true) reaches the no-argument onConnected, and onConnected(false)
        // reaches onConnectFailed. A screen that overrides the boolean form itself hears both
        // outcomes and stops this split.
        if (success) {
            onConnected();
        } else {
            onConnectFailed();
        }
    }

    /**
     * This two-argument onServerMessage belongs to the parent; onServerMessage(String) below is a
     * separate method and gets nothing from it.
     */
    @Override
    default void onServerMessage(byte res, String message) {
    }

    @Override
    default void onCodeResult(byte res, String command, int errorCode) {
    }

    // A symbol's tick rows (reply 9) arrived: the screens' onTickUpdated.
    @Override
    default void onWarning(byte res, String message) {
        // res is passed as onTickUpdated's serviceId and message as its symbolId.
        onTickUpdated(res, message);
    }

    // A symbol's minute rows (reply 13) arrived: the screens' onMinuteDataUpdated.
    @Override
    default void onTextNotice(byte res, String message) {
        // Same mapping: res becomes serviceId and message becomes symbolId.
        onMinuteDataUpdated(res, message);
    }

    // A symbol's price-volume table (reply 53) arrived: the screens' onTradeUpdated.
    @Override
    default void onErrorCode(byte res, String errorCode) {
        // The errorCode string is passed as onTradeUpdated's symbolId. onErrorCode(int), further
        // down, is an unrelated overload.
        onTradeUpdated(res, errorCode);
    }

    @Override
    default void onSystemMessage(byte res, String message) {
    }

    @Override
    default void onReplyText(byte res, String quote) {
    }

    /**
     * onMessage(byte, String) is the parent's event; onMessage(String) below is a separate
     * default.
     */
    @Override
    default void onMessage(byte t, String s) {
    }

    @Override
    default void onAnnouncement(byte res, String message) {
    }

    @Override
    default void onNewsMessage(byte res, String message) {
    }

    @Override
    default void onTradeMessage(byte res, String message) {
    }

    /**
     * Result events keyed by an int type and a serial or error code. onIpAddressData and
     * onIpAddress below carry the same IPAddressData but are not reached from here.
     */
    @Override
    default void onDataReceived(int type, int serial, define.IPAddressData data) {
    }

    @Override
    default void onResultEnd(int type, int serial) {
    }

    @Override
    default void onResultError(int type, int errorCode) {
    }

    /**
     * From here on the defaults are declared by this interface, not inherited. A screen hears one
     * only when a caller invokes that exact name; above, only the few handed on from parent events
     * forward to any of them.
     */
    default void onSymbolsChanged(byte serviceId, String symbolId, java.util.ArrayList<Integer> list) {
    }

    default void onGroupInfo(groups.GroupInfo groupInfo) {
    }

    default void onSymbolList(request.SymbolList symbolList) {
    }

    default void onMapRequest(request.MapRequest mapRequest) {
    }

    default void onQuoteDetail(app.fdc.data.QuoteDetailData quoteDetailData) {
    }

    default void onLevelTable(byte serviceId, app.pricing.LevelTable levelTable) {
    }

    /**
     * onSymbolObjList, onSymbolObjListUpdated and onSymbolObjListUpdate all take
     * SymbolObjListData. They are separate from each other and from the parent's onQuoteReply and
     * onMarketData with that type.
     */
    default void onSymbolObjList(request.SymbolObjListData symbolObjListData) {
    }

    default void onSymbolAdded(byte serviceId, String symbolId) {
    }

    default void onTimePacket(request.TimePacket timePacket) {
    }

    /**
     * onQuoteServiceReady and onQuoteServiceStopped are not raised by onConnected(boolean), which
     * only splits into onConnected and onConnectFailed.
     */
    default void onQuoteServiceReady() {
    }

    default void onIndexResult(groups.IndexResult indexResult) {
    }

    default void onNumbersNews(app.dataset.NumbersNewsList numbersNewsList) {
    }

    default void onQuoteServiceStopped() {
    }

    /**
     * Reached from onBalanceUpdate, along with onAuthError.
     */
    default void onLoginAuthInfo(request.LoginAuthInfo loginAuthInfo) {
    }

    default void onSymbolRemoved(byte serviceId, String symbolId) {
    }

    /**
     * onLoginSucceeded, onLoginSuccess, onLoginFailed, onLoginError and onAuthFailed are
     * independent; none calls another.
     */
    default void onLoginSucceeded() {
    }

    default void onSymbolGroup3(request.SymbolGroup3 symbolGroup3) {
    }

    default void onLoginFailed() {
    }

    default void onTimedText(request.TimedText timedText) {
    }

    default void onSymbolStatusChanged(byte serviceId, String symbolId, int status, byte flag) {
    }

    default void onLogout() {
    }

    /**
     * Net amount results appear under several names (onNetAmountInfo, onNetAmountInfos,
     * onNetAmountInfosUpdate, onMoreNetAmountInfo), and each is its own event.
     */
    default void onNetAmountInfo(java.util.Vector<app.update.NetAmountInfo> vector) {
    }

    default void onSessionExpired() {
    }

    default void onSymbolsLoaded() {
    }

    default void onSymbolCleared(byte serviceId, String symbolId) {
    }

    default void onHotNews(app.dataset.HotNewsList hotNewsList) {
    }

    default void onHotTopIndustries(app.fdc.data.HotTopIndustriesResult hotTopIndustriesResult) {
    }

    /**
     * onQuoteData takes the same type as the parent's showQuoteList, but the two are not linked.
     */
    default void onQuoteData(app.fdc.data.QuoteData quoteData) {
    }

    default void onSymbolsLoadFailed() {
    }

    default void onDailyNews(int page, java.util.ArrayList<httpRequester.FDC.item.FDCDailyNewsItem> list) {
    }

    /**
     * Reached from onWarning with its byte and string. The parent's onTickUpdate(ExtendedRequest)
     * is a different method.
     */
    default void onTickUpdated(byte serviceId, String symbolId) {
    }

    default void onTradeDateChanged() {
    }

    default void onEtfData(groups.EtfData etfData) {
    }

    /**
     * onMarketOpened and onMarketOpen are separate methods, as are onMarketClosed and
     * onMarketClose; override whichever one the caller uses.
     */
    default void onMarketOpened() {
    }

    default void onSymbolListUpdated(request.SymbolList symbolList) {
    }

    default void onServerMessage(String message) {
    }

    /**
     * Reached from onErrorCode(byte, String).
     */
    default void onTradeUpdated(byte serviceId, String symbolId) {
    }

    default void onNewsList(java.util.List<httpRequester.FDC.item.FDCNewsItem> list) {
    }

    default void onCompanyInfo(app.dataset.CompanyInfo companyInfo) {
    }

    default void onStockSymbolList(news.StockSymbolList stockSymbolList) {
    }

    default void onReportDetail(groups.ReportDetail reportDetail) {
    }

    default void onCapitalAmountInfo(java.util.Vector<app.update.CapitalAmountInfo> vector) {
    }

    default void onMarketClosed() {
    }

    default void onAiFluctuation(app.fdc.data.AiFluctuationResult aiFluctuationResult) {
    }

    default void onBuySellInfo(java.util.Vector<app.update.BuySellInfo> vector) {
    }

    default void onBidAskUpdated(byte serviceId, String symbolId) {
    }

    /**
     * onDividend, onDividendResult and the parent's showDividendResult all take a DividendResult,
     * and each must be overridden on its own.
     */
    default void onDividend(app.fdc.data.DividendResult dividendResult) {
    }

    default void onSortedGroup(request.SortedGroupRequest sortedGroupRequest) {
    }

    default void onSymbolProgress(byte serviceId, String symbolId, int value) {
    }

    default void onSymbolListPacket(request.SymbolListPacket symbolListPacket) {
    }

    default void onConnectionChanged(boolean connected) {
    }

    default void onQuoteTimeout() {
    }

    default void onMoreDailyNews(int page, java.util.ArrayList<httpRequester.FDC.item.FDCDailyNewsItem> list) {
    }

    default void onStockNewsContent(httpRequester.FDC.item.StockNewsContentItem stockNewsContentItem) {
    }

    default void onRequestTimeout() {
    }

    default void onExtendedRequest(request.ExtendedRequest extendedRequest) {
    }

    /**
     * onDetailResponse takes the same DetailResponse as the parent's showChart, and onChartLoaded
     * takes none; the three are not linked.
     */
    default void onDetailResponse(app.dataset.DetailResponse detailResponse) {
    }

    default void onBrokerOverBsRank(int type, app.fdc.data.BrokerOverBsRankResult brokerOverBsRankResult) {
    }

    default void onNewsLoadFailed() {
    }

    default void onRankLoadFailed() {
    }

    /**
     * This int overload is not the parent's onErrorCode(byte, String) and is not called from it.
     */
    default void onErrorCode(int code) {
    }

    default void onReplyPacket(request.ReplyPacket replyPacket) {
    }

    default void onChartLoaded() {
    }

    default void onSymbolGroupHolder(app.fdc.data.SymbolGroupHolder symbolGroupHolder) {
    }

    default void onByteSymbolData(request.ByteSymbolData byteSymbolData) {
    }

    /**
     * onMoreNetAmountInfo, onMoreBuySellInfo and onMoreCapitalAmountInfo are not fed by the
     * parent's appendBuySellInfos or its update events.
     */
    default void onMoreNetAmountInfo(java.util.Vector<app.update.NetAmountInfo> vector) {
    }

    default void onRequestFailed(int code) {
    }

    default void onChartLoadFailed() {
    }

    default void onTickLoaded() {
    }

    default void onTickLoadFailed() {
    }

    default void onWarrantLoaded() {
    }

    default void onApiResponse(app.dataset.ApiResponse apiResponse) {
    }

    default void onMoreNewsList(java.util.List<httpRequester.FDC.item.FDCNewsItem> list) {
    }

    default void onWarrantLoadFailed() {
    }

    default void onFutureLoaded() {
    }

    default void onChartUpdated(byte serviceId, String symbolId) {
    }

    default void onFluctuation(app.fdc.data.FluctuationParser fluctuationParser) {
    }

    default void onFutureLoadFailed() {
    }

    default void onMoreBuySellInfo(java.util.Vector<app.update.BuySellInfo> vector) {
    }

    default void onSymbolGroup3Updated(request.SymbolGroup3 symbolGroup3) {
    }

    default void onOptionLoaded() {
    }

    default void onSymbolNewsList(java.util.List<httpRequester.FDC.item.FDCNewsItem> list) {
    }

    /**
     * Reached from onAlertUpdate, before onAliveError.
     */
    default void onStatusPacket(request.StatusPacket statusPacket) {
    }

    default void onDataPacket(request.DataPacket dataPacket) {
    }

    default void onSymbolGroupHolderUpdated(app.fdc.data.SymbolGroupHolder symbolGroupHolder) {
    }

    default void onSymbolIndex(request.SymbolIndex symbolIndex) {
    }

    default void onOptionLoadFailed() {
    }

    /**
     * onNetworkChanged, onNetworkLost and onNetworkRestored are three separate notices; none is
     * derived from another.
     */
    default void onNetworkChanged(boolean available) {
    }

    default void onRatioInfo(app.update.RatioInfo ratioInfo) {
    }

    default void onItemLists(app.dataset.ItemLists itemLists) {
    }

    default void onQuoteInfoList(java.util.Vector<app.update.QuoteInfo> vector) {
    }

    default void onCountPacket(request.CountPacket countPacket) {
    }

    /**
     * onDisconnected, onServerDisconnect and the parent's closeConnection are unrelated methods; a
     * screen that must react to a drop overrides the one its caller invokes.
     */
    default void onDisconnected() {
    }

    default void onSymbolsUpdated(byte serviceId, String symbolId, java.util.ArrayList<Integer> list) {
    }

    default void onRangeChanged(int start, int end) {
    }

    default void onIndexLoaded() {
    }

    /**
     * Reached from onTextNotice.
     */
    default void onMinuteDataUpdated(byte serviceId, String symbolId) {
    }

    default void onObjectListLoaded(java.util.List<Object> list) {
    }

    default void onIndexLoadFailed() {
    }

    default void onObjectListUpdated(java.util.List<Object> list) {
    }

    default void onSectorLoaded() {
    }

    default void onMarketEvent(market.MarketEvent marketEvent) {
    }

    default void onBuySellInfoUpdated(java.util.Vector<app.update.BuySellInfo> vector) {
    }

    default void onSectorLoadFailed() {
    }

    default void onFundLoaded() {
    }

    default void onFundLoadFailed() {
    }

    default void onHistoryUpdated(byte serviceId, String symbolId) {
    }

    default void onBrokerLoaded() {
    }

    default void onSymbolBuffer(request.SymbolBuffer symbolBuffer) {
    }

    default void onBrokerLoadFailed() {
    }

    default void onSymbolObjListUpdated(request.SymbolObjListData symbolObjListData) {
    }

    /**
     * onIpAddress orders its ints as index then count, while onIpAddressData takes type then
     * index, so mind the order when overriding.
     */
    default void onIpAddress(int index, int count, define.IPAddressData iPAddressData) {
    }

    default void onMoreCapitalAmountInfo(java.util.Vector<app.update.CapitalAmountInfo> vector) {
    }

    /**
     * Reached from onConnected(true); the boolean overload is the parent's event.
     */
    default void onConnected() {
    }

    /**
     * onProgressChanged(progress, total) is separate from the parent's setProgress(int).
     */
    default void onProgressChanged(int progress, int total) {
    }

    default void onCalendarLoaded() {
    }

    default void onCalendarLoadFailed() {
    }

    default void onSymbolNotFound(byte serviceId, String symbolId) {
    }

    default void onAlertTriggered() {
    }

    default void onSymbolInfoUpdated(byte serviceId, String symbolId) {
    }

    default void onSymbolGroup2(request.SymbolGroup2 symbolGroup2) {
    }

    default void onPageChanged(int page) {
    }

    default void onAlertCleared() {
    }

    default void onAuthFailed() {
    }

    default void onNetAmountInfosUpdate(java.util.Vector<app.update.NetAmountInfo> netAmountInfos) {
    }

    default void onNetAmountInfos(java.util.Vector<app.update.NetAmountInfo> netAmountInfos) {
    }

    default void onCapitalAmountInfosUpdate(java.util.Vector<app.update.CapitalAmountInfo> capitalAmountInfos) {
    }

    default void onCapitalAmountInfos(java.util.Vector<app.update.CapitalAmountInfo> capitalAmountInfos) {
    }

    /**
     * The plural forms onBuySellInfos, onBuySellInfosUpdate and onMoreBuySellInfos stand apart
     * from onBuySellInfo and onBuySellInfoUpdated above.
     */
    default void onBuySellInfos(java.util.Vector<app.update.BuySellInfo> buySellInfos) {
    }

    default void onBuySellInfosUpdate(java.util.Vector<app.update.BuySellInfo> buySellInfos) {
    }

    default void onMoreBuySellInfos(java.util.Vector<app.update.BuySellInfo> buySellInfos) {
    }

    default void onQuoteInfos(java.util.Vector<app.update.QuoteInfo> quoteInfos) {
    }

    default void onCodeListResult(byte code, String message, java.util.ArrayList<Integer> values) {
    }

    default void onRequestError(byte code, String message) {
    }

    default void onLoginError(byte code, String message) {
    }

    default void onQuoteError(byte code, String message) {
    }

    default void onSymbolState(byte code, String message, int value, byte type) {
    }

    /**
     * This overload takes a market.MarketData and is distinct from the parent's
     * onMarketData(SymbolObjListData) above.
     */
    default void onMarketData(market.MarketData marketData) {
    }

    default void onRankLoaded() {
    }

    default void onHistoryCleared() {
    }

    default void onCodeListUpdate(byte code, String message, java.util.ArrayList<Integer> values) {
    }

    default void onNewsError(byte code, String message) {
    }

    default void onServerBusy() {
    }

    default void onDataComplete() {
    }

    default void onDetailError(byte code, String message) {
    }

    default void onRankError(byte code, String message) {
    }

    default void onUnsubscribeError(byte code, String message) {
    }

    default void onObjectList(java.util.List<Object> list) {
    }

    default void onHistoryLoaded() {
    }

    /**
     * onLoginStateChanged takes a flag, and none of the login callbacks in this interface raises
     * it.
     */
    default void onLoginStateChanged(boolean loggedIn) {
    }

    default void onSymbolTableLoaded() {
    }

    default void onQuoteCleared() {
    }

    default void onQuoteDetailData(app.fdc.data.QuoteDetailData quoteDetailData) {
    }

    default void onTradingDayChanged() {
    }

    default void onPasswordExpired() {
    }

    default void onGroupLoaded() {
    }

    default void onDailyNewsUpdate(int page, java.util.ArrayList<httpRequester.FDC.item.FDCDailyNewsItem> items) {
    }

    default void onCountChanged(int count) {
    }

    default void onMarketClose() {
    }

    default void onLoginSuccess() {
    }

    default void onStockListData(dataset.StockListData stockListData) {
    }

    default void onSymbolListUpdate(request.SymbolList symbolList) {
    }

    /**
     * onKickedOut, onSessionExpired and onPasswordExpired are independent, and none of them leads
     * to onLogout.
     */
    default void onKickedOut() {
    }

    default void onNewsLoaded() {
    }

    default void onSettingsChanged() {
    }

    default void onSubscribeError(byte code, String message) {
    }

    default void onSymbolTableCleared() {
    }

    default void onSortedGroupRequest(request.SortedGroupRequest sortedGroupRequest) {
    }

    /**
     * onSymbolGroupHolderUpdate differs from onSymbolGroupHolderUpdated by one letter. They are
     * two methods, so an override of the wrong one hears nothing.
     */
    default void onSymbolGroupHolderUpdate(app.fdc.data.SymbolGroupHolder symbolGroupHolder) {
    }

    default void onPortfolioLoaded() {
    }

    default void onNewsListUpdate(java.util.List<httpRequester.FDC.item.FDCNewsItem> list) {
    }

    default void onObjectListUpdate(java.util.List<Object> list) {
    }

    default void onWatchlistLoaded() {
    }

    default void onUnsubscribeDone() {
    }

    default void onGroupCleared() {
    }

    default void onDividendResult(app.fdc.data.DividendResult dividendResult) {
    }

    default void onDataReset() {
    }

    default void onQueryError(byte code, String message) {
    }

    /**
     * onServerTimeout, onQuoteTimeout and onRequestTimeout are separate events with no arguments.
     */
    default void onServerTimeout() {
    }

    default void onGroupError(byte code, String message) {
    }

    default void onNumbersNewsList(app.dataset.NumbersNewsList numbersNewsList) {
    }

    default void onHotNewsList(app.dataset.HotNewsList hotNewsList) {
    }

    default void onNewsCleared() {
    }

    default void onReconnecting() {
    }

    /**
     * onSymbolGroup3Update and onSymbolGroup3Updated are likewise two separate methods.
     */
    default void onSymbolGroup3Update(request.SymbolGroup3 symbolGroup3) {
    }

    default void onSymbolObjListUpdate(request.SymbolObjListData symbolObjListData) {
    }

    default void onRequestCancelled() {
    }

    default void onMarketOpen() {
    }

    default void onNetworkLost() {
    }

    default void onNetworkRestored() {
    }

    default void onHeartbeat() {
    }

    default void onMessage(String message) {
    }

    default void onAiFluctuationResult(app.fdc.data.AiFluctuationResult aiFluctuationResult) {
    }

    /**
     * Takes a SymbolRecord from a quote fragment package, one of the few events here typed outside
     * the request and data packages.
     */
    default void onSymbolRecord(melreRen.fragment.quote.SymbolRecord symbolRecord) {
    }

    default void onSymbolEntry(app.symbols.SymbolEntry symbolEntry) {
    }

    default void onIpAddressData(int type, int index, define.IPAddressData ipAddressData) {
    }

    default void onPositionChanged(int position, int offset) {
    }

    default void onTabChanged(int tab) {
    }

    default void onWatchlistChanged() {
    }

    default void onDetailLoaded() {
    }

    default void onSubscribeDone() {
    }

    default void onSymbolCount(byte code, String message, int count) {
    }

    /**
     * Reached from onConnected(false).
     */
    default void onConnectFailed() {
    }

    default void onStatusMessage(String info) {
    }

    default void onServerDisconnect() {
    }

    /**
     * Reached from onBalanceUpdate, after onLoginAuthInfo.
     */
    default void onAuthError(request.LoginAuthInfo authInfo) {
    }

    /**
     * Reached from onAlertUpdate, after onStatusPacket.
     */
    default void onAliveError(request.StatusPacket statusPacket) {
    }

    default void onResultMessage(int icode, int iMessageId) {
    }

    default void onSearchResult(request.DataPacket packet) {
    }

    /**
     * The last of the independent defaults. Because each new event added here comes with a default
     * body, every existing implementer keeps compiling.
     */
    default void onSymbolSourceUpdated(request.SymbolGroup2 symbolGroup) {
    }
}
