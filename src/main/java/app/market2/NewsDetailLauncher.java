/*
 * Declares callbacks that a host implements. Many methods take no arguments. Others take a code
 * string, often with a Context, an int type and index and sometimes int flags. The four show
 * methods address a symbol by byte market type plus code. Only the four default methods have
 * bodies, and each forwards to one abstract method, so overriding openFundDetail or openHome also
 * changes what they do.
 */
package app.market2;

import android.content.Context;

import java.util.LinkedHashMap;

public interface NewsDetailLauncher {
    void openNewsList(Context context, String code);

    void openTechnical(Context context, String code, int type, int index);

    void openAbout();

    void openLogin();

    void openWebPage(Context context, String url);

    void openMinuteChart(Context context, String code, int type, int index);

    /**
     * openSell, openPriceAlert, openWeekChart, openDayChart, openMonthChart, openCompare and
     * openChart carry an extra int flags after type and index, which the other Context-and-code
     * calls lack.
     */
    void openSell(Context context, String code, int type, int index, int flags);

    void openPriceAlert(Context context, String code, int type, int index, int flags);

    void openOptions();

    void openPortfolio();

    void openOrderBook(Context context, String code, int type, int index);

    void logout();

    void openHome();

    void openProfile();

    void openPreferences();

    /**
     * Addresses the symbol by byte market type and code with no Context, as showSymbol,
     * showSymbolTrade and showSymbolNews also do.
     */
    void showSymbolChart(byte marketType, String code);

    void openReports();

    void openTrends();

    void openBonds();

    void openFutures();

    void openUrl(Context context, String url);

    void openWeekChart(Context context, String code, int type, int index, int flags);

    void openShare(Context context, String text);

    void openAlerts();

    void openTrades(Context context, String code, int type, int index);

    void openRanking();

    void setMenuVisible(boolean visible);

    void openFunds();

    void openTradeEntry();

    void showSymbol(byte marketType, String code);

    void openNews(String code);

    void showSymbolTrade(byte marketType, String code);

    void openForex();

    /**
     * openNewsDetail and openReport share the same Context, id, title and content shape.
     */
    void openNewsDetail(Context context, String id, String title, String content);

    void openSettings();

    void openCompare(Context context, String code, int type, int index, int flags);

    void openDayChart(Context context, String code, int type, int index, int flags);

    void openMonthChart(Context context, String code, int type, int index, int flags);

    void openWatchlist();

    void openChart(Context context, String code, int type, int index, int flags);

    void openFeedback();

    void openMarketOverview();

    void openNotifications();

    void openMarketNews();

    void openCalendar();

    void openHistory();

    void openQuote(Context context, String code, int type, int index);

    void openMessages();

    void openStock(String code);

    void openReport(Context context, String id, String title, String content);

    void openAccount();

    void openOrders();

    void openBuy(Context context, String code, int type, int index);

    void openFavorites();

    void openSearch(String keyword);

    void openCategory(String code);

    void openIndices();

    void openHelp();

    void showSymbolNews(byte marketType, String code);

    void openAnnouncement(String code);

    void openTickDetail(Context context, String code, int type, int index);

    /**
     * LinkedHashMap keeps the parameters in insertion order for the implementation to read.
     */
    void openWithParams(String target, LinkedHashMap<String, String> params);

    void openTopic(String code);

    void openWarrants();

    void openSectors();

    /**
     * Takes a type but no index, unlike the other Context-and-code calls.
     */
    void openSectorDetail(Context context, String code, int type);

    void openFundDetail(String code);

    /**
     * The FDC requests that the methods above do not reach: the ETF region list, the hot
     * industries, the AI fluctuation list and the cancels of the news content, the stock analysis
     * and the focus ingredients.
     */
    void loadEtfRegionList();

    void loadHotIndustries();

    void loadAiFluctuation();

    void cancelNewsContent();

    void cancelStockAnalysis();

    void cancelFocusIngredient();

    /**
     * The legal-person (foreign investor) detail of a symbol, the form openFundDetail sends; the
     * reply comes back as the detail response. clearRequests and clear cancel it (openHome).
     */
    default void requestDetail(String code) {
        // prepareSymbol forwards the same way with the code unchanged; the two differ only if an
        // implementer overrides one of them.
        openFundDetail(code);
    }

    default void prepareSymbol(String code) {
        openFundDetail(code);
    }

    default void clearRequests() {
        // Calls openHome exactly as clear does, so both reach the same implementation unless one
        // is overridden.
        openHome();
    }

    default void clear() {
        openHome();
    }
}
