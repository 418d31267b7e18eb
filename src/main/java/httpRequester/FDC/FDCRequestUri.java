/*
 * Builds the request URLs for FDCRequestManager. Each static method formats query parameters onto
 * the common prefix returned by baseUrl and returns the result. The URL is logged under the RDTest
 * tag, except on the US branches of the two stock-analysis methods. The prefix comes from the
 * scheme and domain supplied by UrlFragments, and the useTestUrl flag is static, so it is shared
 * by every caller.
 */
package httpRequester.FDC;

import app.endpoints.UrlFragments;
import app.log.DebugLog;

class FDCRequestUri extends UrlFragments {
    private static boolean useTestUrl= false;
    /**
     * Ordinals are sent as the tv parameter: ALL is 0, Financia 1, Market 2, Chips 3, STOCK 4,
     * Global 5, Option 6 and Others 7. Reordering the constants changes the values sent.
     */
    enum NEWS_CATEGORY_ID{
        NEWS_CATEGORY_PARA_ALL,
        NEWS_CATEGORY_PARA_Financia,
        NEWS_CATEGORY_PARA_Market,
        NEWS_CATEGORY_PARA_Chips,
        NEWS_CATEGORY_PARA_STOCK,
        NEWS_CATEGORY_PARA_Global,
        NEWS_CATEGORY_PARA_Option,
        NEWS_CATEGORY_PARA_Others,
    }
    /**
     * Recomputed on every URL build, so scheme() and twDomain() are read each time. The result
     * ends with /p/, and builders append the query string directly after it.
     */
    private static String baseUrl(){
        // test and production currently share the same base URL
        String mock = useTestUrl ? "" : "";
        return mock + String.format("%s://%s%s%s.m%sg%st%sm%s.c%sm.%s/p/"
                                                    , scheme(), "f", "d","c","e","a","i","e","o",twDomain());
    }
    public static void setUseTestUrl(boolean bUseTestUrl){
        useTestUrl = bUseTestUrl;
        DebugLog.info("RDTest", "bUseTestUrl="+useTestUrl);
    }

    static String getAiFluctuationUrl(){

        String url = String.format("%s?G=fdcws2&P=%s_tw", baseUrl(), "stkta02");
        DebugLog.info("RDTest", "getAiFluctuation url=" + url);


        return url;
    }

    static String getHotIndustriesUrl(){

        // The S parameter is left empty.
        String url = String.format("%s?G=fdcws2&P=%s_fl&S=", baseUrl(), "hotind");
        DebugLog.info("RDTest", "getTopHotIndustries url=" + url);


        return url;
    }

    /**
     * ymd is inserted as given, without any encoding.
     */
    static String getTopHotIndustriesByDateUrl(String ymd){
        String url = String.format("%s?G=ne%ss1&ac%s=tw%srsli%st&ymd=%s"
                                , baseUrl(),"w","t","c","s",ymd);
        DebugLog.info("RDTest", "getTopHotIndustries url=" + url);

        return url;
    }

    /**
     * The symbol is sent with a .TW suffix, for example 2330 becomes S=2330.TW.
     */
    static String getBrokerOverBSRankUrl(String symbol){

        String url = String.format("%s?G=%sdcws2&P=%stk004_wtw&S=%s.TW", baseUrl(),"f","s", symbol);
        DebugLog.info("RDTest", "getBrokerOverBSRank url=" + url);


        return url;
    }

    /**
     * type fills tk and tv fills tv; the manager passes the page number and the category ordinal
     * into these.
     */
    static String getDailyLastNewsUrl(String src,int maxver, int type,int tv){

        String url = String.format("%s?G=news2&act=srclistver&src=%s&maxver=%d&tk=%d&tv=%d",baseUrl(),src,maxver,type,tv);
        DebugLog.info("RDTest", "getDailyLastNews url=" + url);


        return url;
    }


    /**
     * The version argument is written as the dir parameter.
     */
    static String getDailyNewsUrl(String src,int sn,int version,int type,int tv){

        String url = String.format("%s?G=news2&act=srclist&src=%s&sn=%d&dir=%d&tk=%d&tv=%d",baseUrl(),src,sn,version,type,tv);
        DebugLog.info("RDTest", "getDailyNews url=" + url);


        return url;
    }

    /**
     * This uses pg and id parameters rather than P and S.
     */
    static String getDividendUrl(String symbol){

        String url = String.format("%s?G=%sdcws2&pg=%sic003_tw&id=%s.TW",baseUrl(),"f","f",symbol);
        DebugLog.info("RDTest", "getDividend url=" + url);

        return url;
    }

    static String getEtfDrUrl(String symbol){

        String url= String.format("%s?G=f%sc%ss%s&P=%sas004_etf&S=%s.TW"
                                                , baseUrl(),"d","w","2","b",symbol);
        DebugLog.info("RDTest", "getETFDR url=" + url);

        return url;
    }

    static String getEtfInfoUrl(byte market,String symbol){

        // For example, market 16 with symbol 0050 gives S=0050.TW, while market 21 gives S=0050.
        // with nothing after the dot.
        String type = 16 == market ? "TW" : "";
        String url= String.format("%s?G=f%sc%ss%s&P=%sas001_%stf&S=%s.%s"
                            , baseUrl(),"d","w","2","b","e",symbol,type);
        DebugLog.info("RDTest", "getETFInfo url=" + url);

        return url;
    }

    static String getEtfRegionUrl(String category_id){

        // category_id is appended with no market suffix.
        String url= String.format("%s?G=f%sc%ss%s&pg=%stf001_wtw&id=%s"
                                                        ,baseUrl(),"d","w","2", "e", category_id);
        DebugLog.info("RDTest", "getETFRegion url=" + url);


        return url;
    }

    static String getEtfRegionCateUrl(){

        String cate = "ETF";
        String url= String.format("%s?G=f%sc%ss%s&P=%stf001_wtw&S=%s"
                                , baseUrl(),"d","w","2", "e", cate);
        DebugLog.info("RDTest", "getETFRegionCate url=" + url);

        return url;
    }

    static String getNewStockNewsContentUrl(String ymd, String src, String sn){

        // The query is identical to getStockNewsContentUrl's, with reqid sent as the literal text
        // null.
        String url= String.format("%s?G=news1&act=content&ymd=%s&src=%s&sn=%s&reqid=null", baseUrl(),ymd,src,sn);
        DebugLog.info("RDTest", "getNewStockNewsContent url=" + url);
        return url;
    }

    static String getStockAnalysisSbUrl(byte market,String symbol){

        // This branch returns before the log call, so US URLs are not logged.
        if(21 == market){
            return String.format("%s?G=fdcws2&P=%s%s%s001_wus&S=%s.US", baseUrl(),"b","a","s", symbol);
        }
        String url= String.format("%s?G=fdcws2&P=%s%s%s001_whk&S=%s.HK", baseUrl(),"b","a","s", symbol);
        DebugLog.info("RDTest", "getStockAnalysisSB url=" + url);


        return url;
    }


    static String getStockAnalysisSbSsrqUrl(byte market,String symbol){

        // Like getStockAnalysisSbUrl, only the HK branch is logged.
        if(21 == market){
            return String.format("%s?G=fdcws2&P=%s%s%s001_wus&S=%s.US", baseUrl(),"r","a","t", symbol);
        }
        String url= String.format("%s?G=fdcws2&P=%s%s%s001_whk&S=%s.HK", baseUrl(),"r","a","t", symbol);
        DebugLog.info("RDTest", "getStockAnalysisSBSSRQ url=" + url);


        return url;
    }






    static String getStockFocusIngredientUrl(String symbol){

        // The symbol is used as given, with no market suffix.
        String url= String.format("%s?G=fdcws2&P=%s%s001_go&S=%s", baseUrl(),"f","l", symbol);
        DebugLog.info("RDTest", "getStockFocusIngredient url=" + url);


        return url;

    }

    static String getStockNewsUrl(String symbol){

        // The symbol fills both symbol and reqid.
        String url= String.format("%s?G=news1&act=twnewslist&symbol=%s&reqid=%s", baseUrl(),symbol,symbol);
        DebugLog.info("RDTest", "getStockNews url=" + url);


        return url;
    }

    static String getStockNewsContentUrl(String ymd, String src, String sn){

        String url= String.format("%s?G=news1&act=content&ymd=%s&src=%s&sn=%s&reqid=null", baseUrl(),ymd,src,sn);
        DebugLog.info("RDTest", "getStockNewsContent url=" + url);


        return url;
    }

    static String getStockNewsLastUrl(String symbol){

        // This matches getStockNewsUrl apart from the extra flag=R parameter.
        String url= String.format("%s?G=news1&act=twnewslist&symbol=%s&flag=R&reqid=%s",baseUrl(),symbol,symbol);
        DebugLog.info("RDTest", "getStockNewsLast url=" + url);


        return url;
    }



}
