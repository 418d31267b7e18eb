/*
 * Turns each screen-facing request or cancel into one call on the launcher, the data manager or
 * the quote request queue, so several public names often share a single target call. The only
 * state kept here is the subscribed market and symbol pair, which subscribeQuote sets and
 * unsubscribeQuote clears. Requests with no target go through noForm, which logs and posts
 * showNoData to the main looper. Cancels with no target go through noCancel, which only logs. Only
 * the last subscribed symbol is remembered, so each subscribeQuote should be paired with an
 * unsubscribeQuote.
 */
package melreRen.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.midero.aBkManager.symbol.RecordBatch;
import com.midero.aBkManager.symbol.StockRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.log.DebugLog;
import app.market2.NewsDetailLauncher;
import app.market2.QuoteDataManager;
import news.view.BrokerListener;

/**
 * The news and data requests of the quote service, under the names the screens call them
 * (brokerQuoteService, NewsService, newsRequester, dataRequester, homePageHelper, quoteService,
 * requestController). Each request hands on to the service's own request (the FDC, stock and
 * search requesters behind {@link NewsDetailLauncher}, the quote requests behind
 * {@link QuoteRequestQueue}); the reply comes back through the service's listener dispatch to the
 * screen's BrokerListener callbacks. A request the service has no form for is logged and answered
 * with the listener's no-data callback, the answer the dispatch gives a failed request.
 */
public class BrokerQuoteService {

    /**
     * Log tag shared by noForm's error lines and noCancel's info lines.
     */
    private static final String TAG = "BrokerQuoteService";

    /**
     * Used only by requestEtfInfo and requestReport, which both set the symbol as the active
     * account.
     */
    private final QuoteDataManager dataManager;
    /**
     * Target of most requests and cancels; each call reaches it directly on the caller's thread,
     * with no posting or queueing here.
     */
    private final NewsDetailLauncher launcher;
    /**
     * Holds symbol registrations, headline and story requests, and the pending replay list that
     * clearAll empties.
     */
    private final QuoteRequestQueue queue;
    /**
     * Only this collaborator is null-checked, and only in noForm; without a listener a request
     * that cannot be sent is just logged.
     */
    private final BrokerListener listener;
    /**
     * Bound to the main looper, so showNoData runs on the UI thread whichever thread made the
     * request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // The symbol subscribed by subscribeQuote, released by unsubscribeQuote.
    private byte quoteMarket;
    /**
     * Null means nothing is subscribed; unsubscribeQuote checks this, so a call before any
     * subscribe, or a second call, sends no unRegSymbol.
     */
    private String quoteSymbol;
    private int newsPlatform;

    /**
     * The four collaborators are kept as given; only listener is checked for null later, so the
     * other three must be present before any method that reaches them.
     */
    public BrokerQuoteService(QuoteDataManager dataManager, NewsDetailLauncher launcher, QuoteRequestQueue queue, BrokerListener listener) {
        this.dataManager = dataManager;
        this.launcher = launcher;
        this.queue = queue;
        this.listener = listener;
    }

    /**
     * The answer to a request the service cannot send: logged, and the listener hears no data, on
     * the main thread after the caller's request returns, as a failed reply would reach it.
     */
    private void noForm(String request) {
        // Logged even when listener is null, so a request that cannot be sent is always recorded.
        DebugLog.error(TAG, "no request form for " + request);
        // With no listener there is no one to tell, so nothing is posted.
        if (listener == null) {
            return;
        }
        // Each call posts its own Runnable, so two requests that cannot be sent give the screen
        // two showNoData calls.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.showNoData();
            }
        });
    }

    /**
     * Only logs at info level and calls nothing on the listener, so a cancel with no target makes
     * no change the screen can see.
     */
    private void noCancel(String request) {
        DebugLog.info(TAG, "nothing to cancel for " + request);
    }

    //====================================================================================
    //  News content
    //====================================================================================

    public void requestNewsContent(Context context, String ymd, String src, String sn) {
        // The date, source and serial go to the launcher unchanged; requestNewsStory reaches the
        // launcher through this same call.
        launcher.openNewsDetail(context, ymd, src, sn);
    }

    /**
     * Calls only openWarrants, while cancelNewsContent also calls the launcher's
     * cancelNewsContent; stop uses this shorter form.
     */
    public void cancelContentRequest() {
        launcher.openWarrants();
    }

    /**
     * openWarrants runs before the launcher's cancelNewsContent; reset and release both end here.
     */
    public void cancelNewsContent() {
        launcher.openWarrants();
        launcher.cancelNewsContent();
    }

    public void requestNewsStory(Context context, String ymd, String src, String sn) {
        requestNewsContent(context, ymd, src, sn);
    }

    /** The news content screens' reset, stop and release: their content requests are cancelled. */
    public void reset() {
        cancelNewsContent();
    }

    public void stop() {
        cancelContentRequest();
    }

    public void release() {
        cancelNewsContent();
    }

    //====================================================================================
    //  A symbol's news lists
    //====================================================================================

    public void requestNewsList(Context context, String symbol) {
        // Shares openNewsList with requestSearchNews, and cancelNewsList shares openAbout with
        // cancelSearchNews, so either cancel makes the same launcher call.
        launcher.openNewsList(context, symbol);
    }

    public void cancelNewsList() {
        launcher.openAbout();
    }

    /**
     * requestOtherNewsList and requestLatestNews both go to openShare with the symbol, and both of
     * their cancels go to openLogin.
     */
    public void requestOtherNewsList(Context context, String symbol) {
        launcher.openShare(context, symbol);
    }

    public void cancelOtherNewsList() {
        launcher.openLogin();
    }

    public void requestLatestNews(Context context, String symbol) {
        launcher.openShare(context, symbol);
    }

    public void cancelLatestNews() {
        launcher.openLogin();
    }

    public void requestSearchNews(Context context, String symbol) {
        launcher.openNewsList(context, symbol);
    }

    public void cancelSearchNews() {
        launcher.openAbout();
    }

    //====================================================================================
    //  Daily news by category (1 financial, 2 market, 3 chips, 4 stock, 5 global, 6 option,
    //  7 others): the paged list and the items after a version
    //====================================================================================

    public void requestDailyNewsOfCategory1(Context context, String src, int pn, int sn, int dir) {
        // Each category number has its own launcher method; pn, sn and dir are passed through
        // unchanged and in the same order.
        launcher.openMonthChart(context, src, pn, sn, dir);
    }

    public void requestDailyNewsOfCategory2(Context context, String src, int pn, int sn, int dir) {
        launcher.openChart(context, src, pn, sn, dir);
    }

    public void requestDailyNewsOfCategory3(Context context, String src, int pn, int sn, int dir) {
        launcher.openCompare(context, src, pn, sn, dir);
    }

    public void requestDailyNewsOfCategory4(Context context, String src, int pn, int sn, int dir) {
        launcher.openSell(context, src, pn, sn, dir);
    }

    public void requestDailyNewsOfCategory5(Context context, String src, int pn, int sn, int dir) {
        launcher.openPriceAlert(context, src, pn, sn, dir);
    }

    public void requestDailyNewsOfCategory6(Context context, String src, int pn, int sn, int dir) {
        launcher.openDayChart(context, src, pn, sn, dir);
    }

    public void requestDailyNewsOfCategory7(Context context, String src, int pn, int sn, int dir) {
        launcher.openWeekChart(context, src, pn, sn, dir);
    }

    /**
     * The last-news forms take maxVersion in place of sn and dir, again with one launcher method
     * for each category number.
     */
    public void requestLastNewsOfCategory1(Context context, String src, int pn, int maxVersion) {
        launcher.openOrderBook(context, src, pn, maxVersion);
    }

    public void requestLastNewsOfCategory2(Context context, String src, int pn, int maxVersion) {
        launcher.openTechnical(context, src, pn, maxVersion);
    }

    public void requestLastNewsOfCategory3(Context context, String src, int pn, int maxVersion) {
        launcher.openTickDetail(context, src, pn, maxVersion);
    }

    public void requestLastNewsOfCategory4(Context context, String src, int pn, int maxVersion) {
        launcher.openMinuteChart(context, src, pn, maxVersion);
    }

    public void requestLastNewsOfCategory5(Context context, String src, int pn, int maxVersion) {
        launcher.openTrades(context, src, pn, maxVersion);
    }

    public void requestLastNewsOfCategory6(Context context, String src, int pn, int maxVersion) {
        launcher.openQuote(context, src, pn, maxVersion);
    }

    public void requestLastNewsOfCategory7(Context context, String src, int pn, int maxVersion) {
        launcher.openBuy(context, src, pn, maxVersion);
    }

    /** The home page's daily news: the financial category. */
    public void requestDailyNews(Context context, String src, int pn, int sn, int dir) {
        requestDailyNewsOfCategory1(context, src, pn, sn, dir);
    }

    public void requestDailyLastNews(Context context, String src, int pn, int maxVersion) {
        // The home page's last-news request also uses category 1, matching requestDailyNews.
        requestLastNewsOfCategory1(context, src, pn, maxVersion);
    }

    //====================================================================================
    //  Numbers news, browse top ten (hot news), news by date
    //====================================================================================

    public void requestNumbersNews() {
        launcher.openPortfolio();
    }

    /**
     * This method, requestPortfolioSymbols and setDevMode all come down to setMenuVisible with the
     * same flag.
     */
    public void requestHotNews(boolean devMode) {
        launcher.setMenuVisible(devMode);
    }

    public void requestPortfolioSymbols(boolean devMode) {
        launcher.setMenuVisible(devMode);
    }

    public void setDevMode(boolean devMode) {
        launcher.setMenuVisible(devMode);
    }

    /**
     * This cancel, cancelHotNewsRequest, stopAllRequests and clear all reach openMessages.
     */
    public void cancelPortfolioRequests() {
        launcher.openMessages();
    }

    public void cancelHotNewsRequest() {
        launcher.openMessages();
    }

    public void stopAllRequests() {
        launcher.openMessages();
    }

    /** The home page's refresh: its browse-news request is cancelled. */
    public void clear() {
        stopAllRequests();
    }

    /**
     * Unlike the boolean requestHotNews above, this dated overload has no target and answers
     * through noForm.
     */
    public void requestHotNews(Context context, String date) {
        noForm("hot news of " + date);
    }

    public void requestAppointedDateNews(Context context, String date) {
        noForm("news of date " + date);
    }

    public void requestQuotes(Context context, String date) {
        noForm("portfolio news of " + date);
    }

    /**
     * The cancels for the dated and top-rank requests, and the two listener removals below, only
     * log through noCancel.
     */
    public void cancelHotRequests() {
        noCancel("hot news");
    }

    public void cancelNewsRequest() {
        noCancel("news of date");
    }

    public void cancelTopRankRequests() {
        noCancel("top rank");
    }

    public void cancelSymbolRequest() {
        noCancel("symbol");
    }

    public void removeNewsListener() {
        noCancel("news listener");
    }

    public void unregisterListeners() {
        noCancel("listeners");
    }

    public void setNewsPlatform(int platform) {
        newsPlatform = platform;
    }

    //====================================================================================
    //  After-market tables
    //====================================================================================

    public void requestRankType0() {
        // Rank types 0 to 2 and deficit types 0 and 1 each call their own launcher method with no
        // arguments.
        launcher.openFunds();
    }

    public void requestRankType1() {
        launcher.openMarketNews();
    }

    public void requestRankType2() {
        launcher.openForex();
    }

    public void requestDeficitType0() {
        launcher.openWatchlist();
    }

    public void requestDeficitType1() {
        launcher.openAccount();
    }

    public void queryData() {
        launcher.openTrends();
    }

    public void queryOtherData() {
        launcher.openOptions();
    }

    //====================================================================================
    //  Stock analysis
    //====================================================================================

    public void requestEtfInfo(String symbol) {
        // requestEtfInfo and requestReport both set the symbol as the active account;
        // cancelEtfInfo and unsubscribeEtf both call openFeedback.
        dataManager.setActiveAccount(symbol);
    }

    public void cancelEtfInfo() {
        launcher.openFeedback();
    }

    public void requestReport(String symbol) {
        dataManager.setActiveAccount(symbol);
    }

    public void unsubscribeEtf() {
        launcher.openFeedback();
    }

    /**
     * The pair is stored before registering so unsubscribeQuote can release it later; a second
     * subscribe without an unsubscribe between overwrites it, so after subscribing (1, "A") and
     * then (1, "B") only "B" can be unregistered.
     */
    public void subscribeQuote(byte market, String symbol) {
        quoteMarket = market;
        quoteSymbol = symbol;
        queue.regSymbol(market, symbol);
    }

    public void unsubscribeQuote() {
        // Because quoteSymbol is cleared below, repeated calls after the first send nothing.
        if (quoteSymbol == null) {
            return;
        }
        // quoteMarket is left as it is; it is only read together with a non-null quoteSymbol.
        queue.unRegSymbol(quoteMarket, quoteSymbol);
        quoteSymbol = null;
    }

    /**
     * requestData and requestQuote with a market and symbol both go to showSymbolNews;
     * stopRequest, cancelQuote and cancelSsrq all call openPreferences.
     */
    public void requestData(byte market, String symbol) {
        launcher.showSymbolNews(market, symbol);
    }

    public void stopRequest() {
        launcher.openPreferences();
    }

    public void requestQuote(byte market, String symbol) {
        launcher.showSymbolNews(market, symbol);
    }

    public void cancelQuote() {
        launcher.openPreferences();
    }

    /** The financial ratios of the latest two quarters (GetInfo SimpleSinRatQ), answered as 5127/5128. */
    public void requestSsrq(String symbol) {
        launcher.openCategory(symbol);
    }

    public void cancelSsrq() {
        launcher.openPreferences();
    }

    /**
     * This overload and requestQuoteDetail share showSymbolChart; releaseQuoteDetail calls only
     * cancelStockAnalysis, while cancelRequests also calls openHome.
     */
    public void requestNews(byte market, String symbol) {
        launcher.showSymbolChart(market, symbol);
    }

    public void requestQuoteDetail(byte market, String symbol) {
        launcher.showSymbolChart(market, symbol);
    }

    public void releaseQuoteDetail() {
        launcher.cancelStockAnalysis();
    }

    /** Cancels the stock analysis and the legal-person detail requests. */
    public void cancelRequests() {
        launcher.cancelStockAnalysis();
        launcher.openHome();
    }

    public void requestCompanyInfo(String symbol) {
        launcher.openAnnouncement(symbol);
    }

    public void releaseCompanyInfo() {
        launcher.openProfile();
    }

    public void requestRatio(byte market, String symbol) {
        launcher.showSymbol(market, symbol);
    }

    public void cancelRatio() {
        launcher.openTradeEntry();
    }

    /**
     * dayRange goes to the launcher unchanged, along with the symbol and Context.
     */
    public void requestBrokerOverBsRank(Context context, String symbol, int dayRange) {
        launcher.openSectorDetail(context, symbol, dayRange);
    }

    public void releaseBrokerOverBsRank() {
        launcher.openFutures();
    }

    /**
     * Has no target, so the screen gets showNoData through noForm; its stop only logs.
     */
    public void requestStockAnalysisCB(String symbol) {
        noForm("convertible bond analysis of " + symbol);
    }

    public void stopStockAnalysisCB() {
        noCancel("convertible bond analysis");
    }

    /** The symbols related to this one. */
    public void setSymbol(String symbol) {
        launcher.openSearch(symbol);
    }

    /** The legal-person (foreign investor) detail of the symbol. */
    public void requestLatest(String symbol) {
        // requestLatest, requestSymbol, prepareSymbol and openDetail all reach openFundDetail with
        // only the symbol; the Context of the latter three is not passed on.
        launcher.openFundDetail(symbol);
    }

    public void requestSymbol(Context context, String symbol) {
        launcher.openFundDetail(symbol);
    }

    public void prepareSymbol(Context context, String symbol) {
        launcher.openFundDetail(symbol);
    }

    public void openDetail(Context context, String symbol) {
        launcher.openFundDetail(symbol);
    }

    //====================================================================================
    //  Focus ingredients (symbol groups), AI fluctuation, hot industries, ETF regions, dividends
    //====================================================================================

    public void loadSymbol(String code) {
        // loadSymbol and requestSymbolGroup both send the code to openStock; refreshQuotes,
        // resetState and cancelAll all call cancelFocusIngredient.
        launcher.openStock(code);
    }

    public void requestSymbolGroup(String code) {
        launcher.openStock(code);
    }

    public void refreshQuotes() {
        launcher.cancelFocusIngredient();
    }

    public void resetState() {
        launcher.cancelFocusIngredient();
    }

    public void cancelAll() {
        launcher.cancelFocusIngredient();
    }

    /** Requests queued for replay after a reconnect are dropped. */
    public void clearAll() {
        queue.clearPending();
    }

    /**
     * These no-argument overloads both load the AI fluctuation and share nothing with the
     * market-and-symbol overloads of the same names.
     */
    public void requestQuote() {
        launcher.loadAiFluctuation();
    }

    public void requestData() {
        launcher.loadAiFluctuation();
    }

    /**
     * refreshCatalog and requestIndustryData both call loadHotIndustries.
     */
    public void refreshCatalog() {
        launcher.loadHotIndustries();
    }

    public void requestIndustryData() {
        launcher.loadHotIndustries();
    }

    public void requestRegionList() {
        launcher.loadEtfRegionList();
    }

    public void requestDividend(Context context, String symbol) {
        // The symbol goes to openUrl as it is, together with the caller's Context.
        launcher.openUrl(context, symbol);
    }

    public void cancelDividendRequest() {
        launcher.openMarketOverview();
    }

    /** Hands the group's symbol names to the service's symbol cache. */
    public void subscribeSymbols(String group, LinkedHashMap<String, String> names) {
        // subscribeSymbols and reportCategoryClick pass the same group and map to openWithParams;
        // the LinkedHashMap keeps the names in insertion order.
        launcher.openWithParams(group, names);
    }

    public void reportCategoryClick(String group, LinkedHashMap<String, String> names) {
        launcher.openWithParams(group, names);
    }

    /**
     * Both subscription cancels only log.
     */
    public void resetSubscription() {
        noCancel("US stock list subscription");
    }

    public void unsubscribe() {
        noCancel("US stock list subscription");
    }

    //====================================================================================
    //  Headlines through the quote requests
    //====================================================================================

    public void requestHeadlines(byte market, ArrayList<RecordBatch> headlines) {
        // The market byte and the list of batches go to the queue unchanged.
        queue.requestHeadlines(market, headlines);
    }

    public void requestIndex(StockRecord table) {
        // The record is sent through the queue's requestHeadlineTableUSA.
        queue.requestHeadlineTableUSA(table);
    }

    /** A news story of the quote server; the story comes back as a quote packet. */
    public void requestNews(StockRecord story) {
        queue.requestStory(story);
    }
}
