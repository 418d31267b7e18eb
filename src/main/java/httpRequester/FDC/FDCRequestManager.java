/*
 * Starts and cancels a set of HTTP data requests and hands every outcome to one ResultListener.
 * Each load method builds its URL through FDCRequestUri, passes the handle currently held in its
 * field to a static request factory, and stores the handle that comes back. The matching cancel
 * method passes that handle to the factory's cancel and stores the returned value. Every request
 * is given a pair of integer codes that reach the listener with the result. Hot industries and AI
 * fluctuation check the FdcCache first and answer at once when a cached value exists.
 */
package httpRequester.FDC;

import android.content.Context;

import java.util.ArrayList;

import cache.FdcCache;
import app.log.DebugLog;
import requests.AppSettings;
import requests.BatchItemRequest;
import requests.CloudSettingLoader;
import requests.DividendRequest;
import requests.EtfDrRequest;
import requests.EtfInfoRequest;
import requests.FeedRequest;
import requests.HotIndustriesRequest;
import requests.ListItem;
import requests.LoginRequest;
import requests.NewsContentRequest;
import requests.NewsLastRequest;
import requests.NewsListRequest;
import requests.ProfileRequest;
import requests.QuoteItem;
import requests.StockTableAdapter;
import requests.SymbolInfo;
import app.fdc.data.AiFluctuationResult;
import app.fdc.data.HotTopIndustriesResult;

public class FDCRequestManager {
    // receives the request code and the loaded or cached result
    public interface ResultListener {
        /**
         * returnCode is one of the two codes handed to the load method. The result is typed as
         * Object, so a listener has to use the code to decide what to cast it to.
         */
        void onResult(int returnCode, Object result);
    }

    /**
     * Assigned only in the constructor and shared by every request started through this manager.
     */
    private ResultListener resultListener;

    /**
     * Holds the FdcCache instance. It is read for cached hot-industry and AI-fluctuation results
     * and is also passed to those two requests.
     */
    private FdcCache accountManager;

    /**
     * Static, so the flag it sets in FDCRequestUri applies to URLs built afterwards by every
     * manager instance. The new value is logged before it is forwarded.
     */
    public static void setTestUrl(boolean b){
        DebugLog.info("RDTest","_bUseTestUrl="+b);
        FDCRequestUri.setUseTestUrl(b);
    }

    /**
     * The listener must be non-null, because the cached branches of loadHotIndustries and
     * loadAiFluctuation call it directly.
     */
    public FDCRequestManager(Context ctx, ResultListener resultListener){
        this.resultListener=resultListener;
        this.accountManager= FdcCache.getInstance(ctx);
    }

    private AppSettings topHotIndustriesByDate;
    /**
     * The ymd argument is forwarded, so the URL is built with the requested date.
     */
    public void loadTopHotIndustriesByDate(Context ctx, String ymd) {
        // The stored handle goes back into the factory and the returned one replaces it. Results
        // arrive with code 5168 or 5169.
        topHotIndustriesByDate = AppSettings.request(ctx, topHotIndustriesByDate
                , FDCRequestUri.getTopHotIndustriesByDateUrl(ymd), 5168, 5169, resultListener);
    }
    public void cancelTopHotIndustriesByDate() { topHotIndustriesByDate = AppSettings.cancel(topHotIndustriesByDate); }

    private StockTableAdapter brokerRank;
    /**
     * Only the symbol goes into the URL; market is handed to the request itself.
     */
    public void loadBrokerRank(Context ctx, String symbol, int market){
        brokerRank = StockTableAdapter.request(ctx,brokerRank,FDCRequestUri.getBrokerOverBSRankUrl(symbol)
                                                , market,5143,5144,resultListener);
    }
    public void cancelBrokerRank() {
        brokerRank = StockTableAdapter.cancel(brokerRank);
    }

    private DividendRequest dividend;
    public void loadDividend(Context ctx,String symbol){
        dividend = DividendRequest.request(ctx, dividend, FDCRequestUri.getDividendUrl(symbol)
                , 5141, 5142, resultListener);
    }
    public void cancelDividend() {
        dividend = DividendRequest.cancel(dividend);
    }

    /**
     * The URL builder's third and fourth arguments become tk and tv, so pn is sent as tk and the
     * category ordinal as tv. Chips has ordinal 3, so this sends tv=3. The same ordinal is also
     * passed to the request.
     */
    public void loadChipsLastNews(Context ctx,String src,int pn,int maxver) {
        int category = FDCRequestUri.NEWS_CATEGORY_ID.NEWS_CATEGORY_PARA_Chips.ordinal();
        this.chipsNews = LoginRequest.request(ctx, this.chipsNews, FDCRequestUri.getDailyLastNewsUrl(src, maxver, pn, category)
                , category, 5135, 5136, resultListener);

    }
    /**
     * Financia has ordinal 1, so this sends tv=1. All seven latest-news loaders report with
     * 5135/5136, so the code alone does not tell the categories apart.
     */
    public void loadFinancialLastNews(Context ctx,String src,int pn,int maxver) {
        int category = FDCRequestUri.NEWS_CATEGORY_ID.NEWS_CATEGORY_PARA_Financia.ordinal();
        this.financialNews = LoginRequest.request(ctx, this.financialNews, FDCRequestUri.getDailyLastNewsUrl(src, maxver, pn, category)
                , category, 5135, 5136, resultListener);

    }
    public void loadGlobalLastNews(Context ctx,String src,int pn,int maxver) {
        int category = FDCRequestUri.NEWS_CATEGORY_ID.NEWS_CATEGORY_PARA_Global.ordinal();
        this.globalNews = LoginRequest.request(ctx, this.globalNews, FDCRequestUri.getDailyLastNewsUrl(src, maxver, pn, category)
                , category, 5135, 5136, resultListener);
    }
    public void loadMarketLastNews(Context ctx,String src,int pn,int maxver) {
        int category = FDCRequestUri.NEWS_CATEGORY_ID.NEWS_CATEGORY_PARA_Market.ordinal();
        this.marketNews = LoginRequest.request(ctx, this.marketNews, FDCRequestUri.getDailyLastNewsUrl(src, maxver, pn, category)
                , category, 5135, 5136, resultListener);

    }
    public void loadOptionLastNews(Context ctx,String src,int pn,int maxver) {
        int category = FDCRequestUri.NEWS_CATEGORY_ID.NEWS_CATEGORY_PARA_Option.ordinal();
        this.optionNews = LoginRequest.request(ctx, this.optionNews, FDCRequestUri.getDailyLastNewsUrl(src, maxver, pn, category)
                , category, 5135, 5136, resultListener);
    }
    public void loadOthersLastNews(Context ctx,String src,int pn,int maxver) {
        int category = FDCRequestUri.NEWS_CATEGORY_ID.NEWS_CATEGORY_PARA_Others.ordinal();
        this.othersNews = LoginRequest.request(ctx, this.othersNews, FDCRequestUri.getDailyLastNewsUrl(src, maxver, pn, category)
                , category, 5135, 5136, resultListener);

    }

    /**
     * STOCK has ordinal 4, so this sends tv=4. This shares the stockNews handle with
     * loadStockNews, and whichever ran last owns it.
     */
    public void loadStockLastNews(Context ctx,String src,int pn,int maxver) {
        int category = FDCRequestUri.NEWS_CATEGORY_ID.NEWS_CATEGORY_PARA_STOCK.ordinal();
        this.stockNews = LoginRequest.request(ctx, this.stockNews, FDCRequestUri.getDailyLastNewsUrl(src, maxver, pn, category)
                , category, 5135, 5136, resultListener);
    }


    /**
     * Arguments reach getDailyNewsUrl in the order src, sn, dir, pn, category, so dir fills dir,
     * pn becomes tk and the ordinal becomes tv. For example, pn 2 produces tk=2&tv=3. All seven
     * paged loaders report with 5133/5134.
     */
    public void loadChipsNews(Context ctx,String src,int pn,int sn,int dir) {
        int category = FDCRequestUri.NEWS_CATEGORY_ID.NEWS_CATEGORY_PARA_Chips.ordinal();
        this.chipsNews = LoginRequest.request(ctx, this.chipsNews, FDCRequestUri.getDailyNewsUrl(src,sn,dir,pn,category)
                , category, 5133, 5134, resultListener);

    }
    public void loadFinancialNews(Context ctx,String src,int pn,int sn,int dir) {
        int category = FDCRequestUri.NEWS_CATEGORY_ID.NEWS_CATEGORY_PARA_Financia.ordinal();
        this.financialNews = LoginRequest.request(ctx, this.financialNews, FDCRequestUri.getDailyNewsUrl(src,sn,dir,pn,category)
                , category, 5133, 5134, resultListener);

    }
    public void loadGlobalNews(Context ctx,String src,int pn,int sn,int dir) {
        int category = FDCRequestUri.NEWS_CATEGORY_ID.NEWS_CATEGORY_PARA_Global.ordinal();
        this.globalNews = LoginRequest.request(ctx, this.globalNews, FDCRequestUri.getDailyNewsUrl(src,sn,dir,pn,category)
                , category, 5133, 5134, resultListener);
    }
    public void loadMarketNews(Context ctx,String src,int pn,int sn,int dir) {
        int category = FDCRequestUri.NEWS_CATEGORY_ID.NEWS_CATEGORY_PARA_Market.ordinal();
        this.marketNews = LoginRequest.request(ctx, this.marketNews, FDCRequestUri.getDailyNewsUrl(src,sn,dir,pn,category)
                , category, 5133, 5134, resultListener);

    }
    public void loadOptionNews(Context ctx,String src,int pn,int sn,int dir) {
        int category = FDCRequestUri.NEWS_CATEGORY_ID.NEWS_CATEGORY_PARA_Option.ordinal();
        this.optionNews = LoginRequest.request(ctx, this.optionNews, FDCRequestUri.getDailyNewsUrl(src,sn,dir,pn,category)
                , category, 5133, 5134, resultListener);
    }
    public void loadOthersNews(Context ctx,String src,int pn,int sn,int dir) {
        int category = FDCRequestUri.NEWS_CATEGORY_ID.NEWS_CATEGORY_PARA_Others.ordinal();
        this.othersNews = LoginRequest.request(ctx, this.othersNews, FDCRequestUri.getDailyNewsUrl(src,sn,dir,pn,category)
                , category, 5133, 5134, resultListener);

    }

    public void loadStockNews(Context ctx,String src,int pn,int sn,int dir) {
        int category = FDCRequestUri.NEWS_CATEGORY_ID.NEWS_CATEGORY_PARA_STOCK.ordinal();
        this.stockNews = LoginRequest.request(ctx, this.stockNews, FDCRequestUri.getDailyNewsUrl(src,sn,dir,pn,category)
                , category, 5133, 5134, resultListener);
    }

    /**
     * Each category has a single handle shared by its latest-news and paged-news loaders, so
     * starting one kind replaces the stored handle of the other.
     */
    private LoginRequest chipsNews;
    private LoginRequest financialNews;
    private LoginRequest globalNews;
    private LoginRequest marketNews;
    private LoginRequest optionNews;
    private LoginRequest othersNews;
    private LoginRequest stockNews;

    public void cancelStockNewsList() {
        stockNewsList = NewsListRequest.cancel(stockNewsList);
    }

    /**
     * This loader and the ETF, stock-analysis and focus loaders below take no Context, and their
     * factories are called without one.
     */
    public void loadEtfDr(String s) {
        etfDr = EtfDrRequest.request(etfDr, FDCRequestUri.getEtfDrUrl(s), 5154, 5155, resultListener);

    }

    public void cancelEtfDr() {
        etfDr = EtfDrRequest.cancel(etfDr);

    }

    private EtfDrRequest etfDr;

    /**
     * Market 16 yields a .TW symbol suffix in the URL; any other value leaves the suffix empty.
     */
    public void loadEtfInfo(byte market ,String s) {
        etfInfo = EtfInfoRequest.request(etfInfo, FDCRequestUri.getEtfInfoUrl(market,s), 5152, 5153, resultListener);
    }

    public void cancelEtfInfo() {
        etfInfo = EtfInfoRequest.cancel(etfInfo);
    }

    private ListItem stockAnalysisSb ;
    private SymbolInfo stockFocusIngredient ;

    /**
     * Market 21 selects the US form of the URL; every other value selects the HK form.
     */
    public void  loadStockAnalysisSb(byte market,String s){
        stockAnalysisSb = ListItem.request(stockAnalysisSb,FDCRequestUri.getStockAnalysisSbUrl(market,s)
                                            ,5137,5138,resultListener);
    }
    private FeedRequest stockAnalysisSbSsrq ;

    private EtfInfoRequest etfInfo ;

    public void cancelStockAnalysisSb() {
        stockAnalysisSb = ListItem.cancel(stockAnalysisSb);
    }

    public void  loadStockAnalysisSbSsrq(byte market,String s){
        stockAnalysisSbSsrq = FeedRequest.request(stockAnalysisSbSsrq,FDCRequestUri.getStockAnalysisSbSsrqUrl(market, s)
                                                    , 5139,5140,resultListener);
    }

    public void cancelStockAnalysisSbSsrq() {
        stockAnalysisSbSsrq = FeedRequest.cancel(stockAnalysisSbSsrq);
    }

    public void loadStockFocusIngredient(String s) {
        stockFocusIngredient = SymbolInfo.request(stockFocusIngredient, FDCRequestUri.getStockFocusIngredientUrl(s)
                                                    ,5150, 5151,resultListener);
    }
    public void cancelStockFocusIngredient() {
        stockFocusIngredient = SymbolInfo.cancel(stockFocusIngredient);
    }
    private ProfileRequest etfRegionCate ;
    private BatchItemRequest etfRegion ;

    /**
     * This has no parameters, because the URL builder fixes the query. Results arrive with 5156 or
     * 5157.
     */
    public void loadEtfRegionCate(){
        etfRegionCate = ProfileRequest.request(etfRegionCate, FDCRequestUri.getEtfRegionCateUrl(),
                5156, 5157, resultListener);

    }
    public void loadEtfRegion(String s){
        etfRegion = BatchItemRequest.request(etfRegion, FDCRequestUri.getEtfRegionUrl(s),
                5158, 5159, resultListener);
    }

    private NewsLastRequest stockNewsLast;
    private NewsListRequest stockNewsList;





    private NewsContentRequest stockNewsContent;

    /**
     * The symbol is passed to the factory as well as into the URL.
     */
    public void loadStockNewsLast(Context context , String s) {
        stockNewsLast = NewsLastRequest.request(context, stockNewsLast , s, FDCRequestUri.getStockNewsLastUrl(s),
                5119, 5120, resultListener);
    }

    public void cancelStockNewsLast() {
        stockNewsLast = NewsLastRequest.cancel(stockNewsLast);
    }

    public void loadStockNewsList(Context context , String s) {
        stockNewsList = NewsListRequest.request(context, stockNewsList , FDCRequestUri.getStockNewsUrl(s),
                5121, 5122, resultListener);
    }

    /**
     * date, prefix and postfix become the URL's ymd, src and sn parameters.
     */
    public void loadStockNewsContent(Context context , String date, String prefix, String postfix) {
        stockNewsContent = NewsContentRequest.request(context, stockNewsContent, FDCRequestUri.getStockNewsContentUrl(date, prefix, postfix),
                5123, 5124, resultListener);
    }

    public void cancelStockNewsContent() {
        stockNewsContent = NewsContentRequest.cancel(stockNewsContent);
    }




    private HotIndustriesRequest hotIndustries;
    public void loadHotIndustries(){
        // A non-null cached value short-circuits the network.
        HotTopIndustriesResult cachedHotIndustries = accountManager.getTopHotIndustry();
        if(null == cachedHotIndustries){
            hotIndustries=HotIndustriesRequest.request(hotIndustries,FDCRequestUri.getHotIndustriesUrl(),5170,5171,resultListener,accountManager);
        }else{
            //cached
            resultListener.onResult(5170,cachedHotIndustries);
        }
    }
    public void cancelHotIndustries(){ hotIndustries= HotIndustriesRequest.cancel(hotIndustries); }

    /**
     * Unlike the other loaders, no previous handle is passed in. Each call creates a new loader
     * and adds it to the list, so several content requests can be outstanding at once.
     */
    public void loadNewStockNews(Context ctx, String ymd, String src, String sn) {
        CloudSettingLoader loader;
        if (newStockNewsList == null) {
            newStockNewsList = new ArrayList<>();
        }

        loader = CloudSettingLoader.request(ctx, FDCRequestUri.getNewStockNewsContentUrl(ymd, src, sn),
                5180, 5181, resultListener);
        newStockNewsList.add(loader);
    }
    /**
     * Stays null until the first loadNewStockNews call, which is why cancelNewStockNews checks for
     * null.
     */
    private ArrayList<CloudSettingLoader> newStockNewsList;
    private QuoteItem aiFluctuation;
    /**
     * Passes every loader ever added to cancel. The return value is ignored and the list is not
     * cleared.
     */
    public void cancelNewStockNews() {
        if(newStockNewsList != null){
            for (CloudSettingLoader re : newStockNewsList) {
                CloudSettingLoader.cancel(re);
            }
        }

    }
    public void loadAiFluctuation(){
        // This follows the same cache-first path as loadHotIndustries, using codes 5174/5175.
        AiFluctuationResult cachedAiFluctuation = accountManager.getAiFluctuation();
        if(null == cachedAiFluctuation){
            aiFluctuation=QuoteItem.request(aiFluctuation,FDCRequestUri.getAiFluctuationUrl(),5174,5175,resultListener,accountManager);
        }else{
            //cached
            resultListener.onResult(5174,cachedAiFluctuation);
        }
    }
    public void cancelAiFluctuation(){ aiFluctuation= QuoteItem.cancel(aiFluctuation); }
}
