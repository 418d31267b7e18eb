/*
 * Declares the screen-side operations a presenter drives: showing, updating and appending data,
 * and switching loading, empty, error and navigation states. No method has a default, so an
 * implementation must supply every one. BrokerListener extends this interface together with
 * QuoteEventListener and DataListener. Its default empty-result handlers fall back to showNoData.
 * Several methods come in pairs sharing one argument type, so a view can fill a list and later
 * change or extend it.
 */
package news.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import httpRequester.FDC.item.FDCDailyNewsItem;
import httpRequester.FDC.item.FDCNewsItem;
import httpRequester.FDC.item.StockNewsContentItem;

import alerts.WarningInfo;

import app.dataset.DetailResponse;
import app.dataset.HotNewsList;
import app.dataset.NumbersNewsList;
import app.dataset.CompanyInfo;
import app.dataset.SymbolList;
import app.dataset.ApiResponse;
import app.dataset.ItemLists;

import app.fdc.data.QuoteDetailData;
import app.fdc.data.QuoteData;
import app.fdc.data.FluctuationParser;
import app.fdc.data.AiFluctuationResult;
import app.fdc.data.BrokerOverBsRankResult;
import app.fdc.data.DividendResult;
import app.fdc.data.HotTopIndustriesResult;
import app.fdc.data.SymbolGroupHolder;

import groups.EtfData;
import groups.ReportDetail;
import groups.IndexResult;
import groups.GroupInfo;

import request.SortedGroupRequest;

import app.update.NetAmountInfo;
import app.update.BuySellInfo;
import app.update.CapitalAmountInfo;
import app.update.RatioInfo;
import app.update.QuoteInfo;

public interface NewsView {

    void showQuoteList(QuoteData quoteList);

    void showQuoteChange(RatioInfo ratioInfo);

    /**
     * Vector is a synchronized list, so each of its methods locks the vector.
     */
    void showTickList(Vector<QuoteInfo> tickList);

    void showTitle(String board);

    /**
     * Takes the same type as updateSymbolGroupHolder below, so the first and later holders can use
     * one rendering path.
     */
    void showSymbolGroupHolder(SymbolGroupHolder groupHolder);

    void updateSymbolGroupHolder(SymbolGroupHolder groupHolder);

    void showDividendResult(DividendResult dividendResult);

    void showAiFluctuation(AiFluctuationResult fluctuation);

    /**
     * showBuySellInfos, updateBuySellInfos and appendBuySellInfos take the same element type, so all
     * three can feed one list.
     */
    void showBuySellInfos(Vector<BuySellInfo> buySellInfos);

    void dismissDialog();

    void restoreState();

    void updateBuySellInfos(Vector<BuySellInfo> buySellInfos);

    void showSortedGroup(SortedGroupRequest sortedGroupRequest);

    void showFluctuation(FluctuationParser parser);

    void showWarning(WarningInfo wrefWarning);

    /**
     * Takes the same element type as updateNetAmountInfos.
     */
    void showNetAmountInfos(Vector<NetAmountInfo> infos);

    /**
     * Shares its element type with updateCapitalAmountInfos.
     */
    void showCapitalAmountInfos(Vector<CapitalAmountInfo> infos);

    void updateCapitalAmountInfos(Vector<CapitalAmountInfo> infos);

    void appendBuySellInfos(Vector<BuySellInfo> buySellInfos);

    void showLogin();

    void showSettings();

    void showSortType(int sortType);

    void hideKeyboard();

    void showGroupInfo(GroupInfo item);

    void showReportDetail(ReportDetail item);

    void showQuoteDetailData(QuoteDetailData data);

    void showChart(DetailResponse response);

    void showEtfData(EtfData etfData);

    void showApiResponse(ApiResponse response);

    void showHotTopIndustries(HotTopIndustriesResult response);

    void showIndexResult(IndexResult result);

    void showMarketStatus();

    void updateNetAmountInfos(Vector<NetAmountInfo> quotes);

    void showItemLists(ItemLists itemLists);

    /**
     * This SymbolList comes from app.dataset, a different type from request.SymbolList in
     * QuoteEventListener.
     */
    void showNewsCategory(SymbolList data);

    /**
     * Same signature as showDailyNewsPage; the int type travels with the list, so implementations
     * can route each list by it.
     */
    void showDailyNews(int type, ArrayList<FDCDailyNewsItem> data);

    /**
     * Like the daily news methods, pairs an int type with the result.
     */
    void showBrokerOverBsRank(int type, BrokerOverBsRankResult response);

    void showDailyNewsPage(int type, ArrayList<FDCDailyNewsItem> data);

    void showNumbersNews(NumbersNewsList data);

    void showHotNewsList(HotNewsList news);

    void showNewsContent(StockNewsContentItem data);

    /**
     * Shares List<FDCNewsItem> with appendNewsItems and showHotNews.
     */
    void showNewsItems(List<FDCNewsItem> itemList);

    void appendNewsItems(List<FDCNewsItem> itemList);

    void showCompanyInfo(CompanyInfo item);

    void showHotNews(List<FDCNewsItem> reports);

    /**
     * Elements are untyped Objects, so an implementation must check each element's class before
     * rendering it; appendMixedList carries the same list type.
     */
    void showMixedList(List<Object> itemList);

    void appendMixedList(List<Object> itemList);

    void resetView();

    void showErrorToast();

    void hideProgress();

    void showProgress();

    void refreshView();

    void clearList();

    void setPageIndex(int position);

    void scrollToTop();

    void enableRefresh();

    void showRetry();

    void showEmptyView();

    void hideEmptyView();

    /**
     * Eight BrokerListener default handlers call this, so its behaviour reaches every
     * BrokerListener screen that does not override them.
     */
    void showNoData();

    void showRefreshing();

    void toggleNightMode();

    void showNetworkError();

    void showFooter();

    void hideLoading();

    void refreshFavorites();

    void hideTabs();

    void showTabs();

    void hideNewsLoading();

    void hideSwipeHint();

    void showGuide();

    void hideFilter();

    void showSortDialog();

    void hideTitleBar();

    void setProgress(int i);

    void clearSelection();

    void finishActivity();

    void hideLoadMore();
}
